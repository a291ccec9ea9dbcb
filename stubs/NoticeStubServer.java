package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the notice server, which can't be had here. Serves from a data folder on
 * 127.0.0.1 (a free port):
 * GET /notice/list                  -> notices.json
 * GET /marketing/list?category=C    -> marketing/C.json
 * GET /log?subCategory=S&id=I       -> records the request, answers {"result":"ok","subCategory":S,"id":I}
 * GET /images/NAME                  -> images/NAME
 * Anything else, or a file the folder lacks, is a 404.
 */
public class NoticeStubServer {

	private final File dataDir;
	private final HttpServer server;
	private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

	public NoticeStubServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Each log request's query, as "subCategory=S&id=I" in the order received. */
	public List<String> getLogs() {
		return new ArrayList<String>(logs);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		File file = null;
		byte[] body = null;
		if (path.equals("/notice/list")) {
			file = new File(dataDir, "notices.json");
		} else if (path.equals("/marketing/list") && query.containsKey("category")) {
			file = new File(dataDir, "marketing/" + new File(query.get("category")).getName() + ".json");
		} else if (path.startsWith("/images/")) {
			file = new File(dataDir, "images/" + new File(path).getName());
		} else if (path.equals("/log")) {
			logs.add(exchange.getRequestURI().getRawQuery());
			body = ("{\"result\":\"ok\",\"subCategory\":\"" + jsonEscape(query.get("subCategory")) + "\",\"id\":\""
					+ jsonEscape(query.get("id")) + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		if (file != null && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static String jsonEscape(String value) {
		return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
