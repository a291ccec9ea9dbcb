/*
 * Runs the library's network tasks against the stub server set up by StubServerTestBase. The tests
 * cover sending logs, loading and filtering marketing events, storing banner images, the retry
 * rules and the plain HTTP client. Each task's callback adds to results once idle() delivers it,
 * so a test reads its answer right after idle(). requestsTo swaps in a bare socket server that
 * never answers, in order to count requests and read their heads.
 */
package jp.quatenex.common.android.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.commons.CustomRetryHandler;
import jp.quatenex.common.android.notice.commons.CustomSimpleHttpClient;
import jp.quatenex.common.android.notice.commons.NameValuePair;
import jp.quatenex.common.android.notice.marketing.MarketingEventData;
import jp.quatenex.common.android.notice.marketing.MarketingEventListData;
import jp.quatenex.common.android.notice.marketing.MarketingEventListTask;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.notification.ImageDownloadTask;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;

import org.junit.Test;

public class NetworkTasksTest extends StubServerTestBase {

	/**
	 * Filled by task callbacks on the main looper, in the order they are delivered.
	 */
	private final List<NoticeCallbackResult<?>> results = new ArrayList<NoticeCallbackResult<?>>();

	/**
	 * Runs one event-list task and returns its result. The task's work runs during executeParallel
	 * because of the executor override, and idle() delivers the callback that adds the result.
	 */
	private NoticeCallbackResult<MarketingEventListData> loadEvents(String category) {
		new MarketingEventListTask(category, results::add).executeParallel();
		idle();
		@SuppressWarnings("unchecked")
		NoticeCallbackResult<MarketingEventListData> result = (NoticeCallbackResult<MarketingEventListData>) results
				.remove(0);
		return result;
	}

	@Test
	public void sendLogHandsTheServersAnswerToTheCallback() {
		// The id holds an & so the test can check how the body encodes it.
		LineNotice.sendLog("show notice", "7&8", results::add);
		idle();
		// The server's answer reaches the callback unchanged as the data.
		assertEquals("{\"result\":\"ok\",\"subCategory\":\"show notice\",\"id\":\"7&8\"}", results.get(0).getData());
		// The form body encodes the space as + and the & as %26.
		assertEquals(List.of("subCategory=show+notice&id=7%268"), server.getLogs());
	}

	@Test
	public void sendLogWithoutContextFailsWithoutRequest() {
		// Without a context, the call fails before any request is sent.
		LineNoticeConfig.setContext(null);
		LineNotice.sendLog("notice", "1", results::add);
		idle();
		assertEquals(NoticeException.Type.ILLEGAL_PARAMETER, results.get(0).getException().getType());
		// The server saw no request.
		assertTrue(server.getLogs().isEmpty());
	}

	@Test
	public void marketingEventsAreParsedAndFilteredByTheirWindow() throws Exception {
		// The category names a file under marketing/, so this is what loadEvents("sale") gets.
		// Event 2 closed at 1000 ms, and event 3 opens at the same value where event 1 closes, so
		// only event 1 covers now.
		write("marketing/sale.json", "{\"events\":[{\"id\":1,\"title\":\"now\",\"open\":0,\"close\":4102444800000,"
				+ "\"dpi\":{\"hdpi\":\"h.png\"},\"campaign\":\"c1\","
				+ "\"targets\":[{\"type\":\"country\",\"value\":\"JP\",\"condition\":\"eq\"}]},"
				+ "{\"id\":2,\"open\":0,\"close\":1000},{\"id\":3,\"open\":4102444800000,\"close\":4102444800001}]}");
		List<MarketingEventData> events = loadEvents("sale").getData().getEventList();
		// Only event 1 passes the window filter.
		assertEquals(1, events.size());
		MarketingEventData event = events.get(0);
		assertEquals("now", event.title);
		// The dpi keys map to image names.
		assertEquals("h.png", event.dpi.get("hdpi"));
		// A key the event has no field for, such as campaign, is kept in reserveMap.
		assertEquals("c1", event.reserveMap.get("campaign"));
		assertEquals("JP", event.getTargets().get(0).getValue());
	}

	@Test
	public void marketingFailuresComeBackAsErrors() throws Exception {
		write("marketing/bad.json", "not json");
		// A category with no file gives a server error, text that is not JSON gives a parse error,
		// and a port with nothing listening gives a network error.
		assertEquals(NoticeException.Type.SERVER_ERROR, loadEvents("missing").getException().getType());
		assertEquals(NoticeException.Type.PARSE_ERROR, loadEvents("bad").getException().getType());
		LineNoticeConfig.setServerUrl("http://127.0.0.1:" + closedPort());
		assertEquals(NoticeException.Type.NETWORK_ERROR, loadEvents("sale").getException().getType());
	}

	@Test
	public void bannerImageIsStoredUnderUrlAndNoticeId() throws Exception {
		// A few bytes stand for the image; the test only compares them.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		data.newFolder("images");
		java.nio.file.Files.write(data.getRoot().toPath().resolve("images/b.png"), png);
		String url = server.getUrl() + "/images/b.png";
		// One download that works, one the server lacks, and one whose URL can't be fetched.
		new ImageDownloadTask(url, 5).executeParallel();
		new ImageDownloadTask(server.getUrl() + "/images/none.png", 6).executeParallel();
		new ImageDownloadTask("not a url", 7).executeParallel();
		idle();

		// Reads the table directly, so the url, notice id and bytes are checked as they were
		// stored.
		Cursor cursor = new NotificationPrefDBHelper(app).getReadableDatabase()
				.rawQuery("SELECT url, noti_id, img FROM banner_img", null);
		assertTrue(cursor.moveToFirst());
		assertEquals(url, cursor.getString(0));
		assertEquals(5, cursor.getLong(1));
		assertArrayEquals(png, cursor.getBlob(2));
		// The failed downloads add no row.
		assertFalse(cursor.moveToNext());
		cursor.close();
	}

	@Test
	public void retryPolicyDecidesByCountListsAndSwitch() {
		CustomRetryHandler handler = new CustomRetryHandler();
		// The retry count is 3 from the setup, so attempt 2 is retried and attempt 3 is not.
		assertTrue(handler.retryRequest(new ConnectException(), 2));
		assertFalse(handler.retryRequest(new ConnectException(), 3));
		// Timeouts and plain IOExceptions are not retried.
		assertFalse(handler.retryRequest(new SocketTimeoutException(), 1));
		assertFalse(handler.retryRequest(new IOException(), 1));
		// An exception class on this list is never retried. The finally removes it again, so other
		// tests see the list as it was.
		LineNoticeConfig.getExceptionBlacklist().add(ConnectException.class);
		try {
			assertFalse(handler.retryRequest(new ConnectException(), 1));
		} finally {
			LineNoticeConfig.getExceptionBlacklist().remove(ConnectException.class);
		}
		// With the policy off, nothing is retried.
		LineNoticeConfig.setUseRetryPolicy(false);
		assertFalse(handler.retryRequest(new ConnectException(), 1));
	}

	@Test
	public void getterSendsAFailedRequestAgainAsThePolicySays() throws Exception {
		LineNoticeConfig.setUseRetryPolicy(false);
		// requestsTo counts requests to a server that never answers. The load fails both times,
		// the second time after its retries.
		int once = requestsTo(new ArrayList<String>(), () -> loadEvents("sale"));
		LineNoticeConfig.setUseRetryPolicy(true);
		int retried = requestsTo(new ArrayList<String>(), () -> loadEvents("sale"));
		assertTrue(once > 0);
		// With retries on, each request goes out three times in all, matching the retry count of
		// 3.
		assertEquals(3 * once, retried);
	}

	@Test
	public void clientSendsEscapedParametersAndUserAgent() throws Exception {
		List<String> heads = new ArrayList<String>();
		// The argument is the User-Agent sent with each request.
		CustomSimpleHttpClient client = new CustomSimpleHttpClient("agent/1");
		requestsTo(heads, () -> {
			try {
				// The server never answers, so the failure is expected and ignored; only the
				// request head matters.
				client.get(LineNoticeConfig.getServerUrl() + "/p?k=1", List.of(new NameValuePair("q", "a b&c")));
			} catch (Exception expected) {
			}
		});
		// The parameter is joined with & because the URL already has a query, and it is encoded
		// with the space as + and the & as %26.
		assertTrue(heads.get(0), heads.get(0).startsWith("GET /p?k=1&q=a+b%26c "));
		assertTrue(heads.get(0), heads.get(0).contains("User-Agent: agent/1"));
		client.close();
		// No answer was ever read, and the status code reads -1.
		assertEquals(-1, client.getStatusCode());

		// A null agent is accepted.
		CustomSimpleHttpClient missing = new CustomSimpleHttpClient(null);
		try {
			// No file backs this path, so get throws, but the 404 status is still kept.
			missing.get(server.getUrl() + "/notice/list", new ArrayList<NameValuePair>());
		} catch (IOException expected) {
		}
		assertEquals(404, missing.getStatusCode());
		missing.close();
	}

	/**
	 * Points the library at a server that reads each request's head and closes without an
	 * answer, runs the call, and gives the number of requests.
	 */
	private int requestsTo(List<String> heads, Runnable call) throws Exception {
		// Port 0 takes any free port, and try-with-resources closes the socket again if the call
		// throws.
		try (ServerSocket socket = new ServerSocket(0)) {
			Thread thread = new Thread(() -> {
				// Serves one connection after another until the socket is closed.
				while (true) {
					try (Socket s = socket.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						StringBuilder head = new StringBuilder();
						// Reads the request line and the headers up to the blank line, then closes
						// without answering.
						for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
							head.append(line).append('\n');
						}
						// Shared with the test thread, which reads the list after join.
						synchronized (heads) {
							heads.add(head.toString());
						}
					} catch (IOException closed) {
						// accept throws once the server socket is closed, and that ends the
						// thread.
						return;
					}
				}
			});
			thread.start();
			LineNoticeConfig.setServerUrl("http://127.0.0.1:" + socket.getLocalPort());
			call.run();
			// Closing first ends the accept loop; without it, join would wait forever.
			socket.close();
			thread.join();
			// Counted after join, so every request has been recorded.
			return heads.size();
		}
	}

	/**
	 * Binds a free port and closes it at once, which leaves a port with nothing listening unless
	 * something else takes it.
	 */
	private static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
