/*
 * Performs a GET request over HttpURLConnection and returns the buffered response stream. The
 * connection and stream stay in fields so getStatusCode can read the response code and close can
 * release both; callers run get, read the stream, optionally call getStatusCode, then close.
 */
package jp.quatenex.common.android.notice.commons;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.quatenex.common.android.notice.LineNoticeConfig;

@Instrumented
public class CustomSimpleHttpClient implements Closeable {
	
	private static final String USER_AGENT = "User-Agent";
	
	/**
	 * Read timeout in milliseconds; the connect timeout comes from LineNoticeConfig instead.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 20000; //20초정도 설정해 놓기로... 
	private URL url;
	private InputStream inputStream;
	private HttpURLConnection httpURLConnection;
	private HttpRequestRetryHandler httpRequestRetryHandler = null;
	
	private String userAgent;
	
	private static final LogObject log = new LogObject("CustomSimpleHttpClient");
	
	public CustomSimpleHttpClient(String userAgent){
		this.userAgent = userAgent;
		log.info("user-agent:" + userAgent);
	}

	/**
	 * url과 NamedValues 조합하여 최종 Get형식의 url을 만들어 낸다.
	 * @param url
	 * @param values
	 */
	protected static String makeUrl(String url, List<NameValuePair> values) {
		// check to see if url has existing parameters
		boolean first = url.indexOf('?') > 0;
		// make GET parameters based on values
		StringBuilder buf = new StringBuilder(url.length() + values.size() * 30);
		buf.append(url);
		for (int i = 0, len = values.size(); i < len; i++) {
			NameValuePair pair = values.get(i);
			if (!first) {
				buf.append('?');
				first = true;
			} else {
				buf.append('&');
			}
			buf.append(pair.getName());
			buf.append('=');
			buf.append(EscapeUtils.encodeUrl(pair.getValue()));
		}

		return buf.toString();
	}
	
	/**
	 * Get 리퀘스트
	 * @param url
	 * @param values url의 get 파라미터 
	 * @return InputStream
	 * @throws Exception
	 */
	public InputStream get(String url, List<NameValuePair> values) throws Exception{
		log.info("get before make url:" + url);
		String makeUrl = makeUrl(url, values);
		log.info("get after make url:" + makeUrl);
		this.url = new URL(makeUrl);
		httpURLConnection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(this.url.openConnection());
		httpURLConnection.setRequestMethod("GET");
		httpURLConnection.setConnectTimeout(LineNoticeConfig.getConnectionTimeout());
		httpURLConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);
		// An empty user agent is replaced by the system default and stored in the field for later
		// requests; the header is set only when a non-empty value results.
		if(StringUtils.isEmpty(userAgent)){
			userAgent = HttpURLConnection.getDefaultRequestProperty(USER_AGENT);
		}
		if(!StringUtils.isEmpty(userAgent)){
			httpURLConnection.setRequestProperty(USER_AGENT, userAgent);
		}
		if(LineNoticeConfig.isDebug()){
			log.info("get confirm user-agent:" + httpURLConnection.getRequestProperty(USER_AGENT));
		}
		// getInputStream sends the request and throws an IOException on failure or an error
		// status, so get propagates it instead of returning a stream.
		inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
		return inputStream;
	}

	/**
	 * 상태 코드를 얻는다. 연결이 없거나 오류가 나면 -1을 반환한다.
	 */
	public int getStatusCode(){
		// The connection field is null before get and after close, giving -1 in both cases.
		int result = -1;
		if(httpURLConnection != null){
			try {
				result = httpURLConnection.getResponseCode();
			} catch (IOException e) {
				LogInstrumentation.e("error", "getStatusCode e:", e);
			}
		}
		log.info("get status code:" + result);
		return result;
	}
	
	/**
	 * 스트림을 닫고 연결을 끊는다.
	 */
	@Override
	public void close() throws IOException {
		// Each resource has its own try with a finally that clears its field, so a failing stream
		// close still disconnects and a second close does nothing.
		if(inputStream != null){
			try{
				log.info("close inputstream");
				inputStream.close();
			}catch(Exception e){
				LogInstrumentation.e("error", "CustomSimpleHttpClient close e:" + e);
			}finally{
				inputStream = null;
			}
		}
		if(httpURLConnection != null){
			try{
				log.info("connection disconnect");
				httpURLConnection.disconnect();
			}catch(Exception e){
				LogInstrumentation.e("error", "CustomSimpleHttpClient close e1:" + e);
			}finally{
				httpURLConnection = null;
			}
		}
	}

	public HttpRequestRetryHandler getHttpRequestRetryHandler() {
		return httpRequestRetryHandler;
	}

	public void setHttpRequestRetryHandler(
			HttpRequestRetryHandler httpRequestRetryHandler) {
		this.httpRequestRetryHandler = httpRequestRetryHandler;
	}
}
