package jp.quatenex.common.android.notice;

import android.content.Context;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLException;

/**
 * Settings the host app supplies before it calls the library.
 */
public class LineNoticeConfig {

	private static boolean debug = false;
	private static String serverUrl;
	private static Context context;
	private static AbstractLineNoticeListener listener;
	private static LineNoticeStatListener lineNoticeStatListener;
	private static boolean sendStatisticEnable = false;
	private static String userId;
	private static String userHashCache;

	private static boolean useRetryPolicy = true;
	private static int retryCount = 3;
	private static int connectionTimeout = 10000;
	/** Exception classes that are sent again while retries are left. */
	private static final Set<Class<?>> exceptionWhitelist = new HashSet<Class<?>>(Arrays.<Class<?>> asList(
			UnknownHostException.class, SocketException.class, ConnectException.class));
	/** Exception classes that are never sent again. */
	private static final Set<Class<?>> exceptionBlacklist = new HashSet<Class<?>>(Arrays.<Class<?>> asList(
			InterruptedIOException.class, SocketTimeoutException.class, SSLException.class));

	private LineNoticeConfig() {
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		LineNoticeConfig.debug = debug;
	}

	/**
	 * Base URL of the notice server, such as http://127.0.0.1:8080.
	 */
	public static String getServerUrl() {
		return serverUrl;
	}

	public static void setServerUrl(String serverUrl) {
		LineNoticeConfig.serverUrl = serverUrl;
	}

	/**
	 * @throws IllegalStateException when no context was set
	 */
	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("context is not set");
		}
		return context;
	}

	public static void setContext(Context context) {
		LineNoticeConfig.context = context;
	}

	public static AbstractLineNoticeListener getListener() {
		return listener;
	}

	public static void setListener(AbstractLineNoticeListener listener) {
		LineNoticeConfig.listener = listener;
	}

	public static LineNoticeStatListener getLineNoticeStatListener() {
		return lineNoticeStatListener;
	}

	public static void setLineNoticeStatListener(LineNoticeStatListener lineNoticeStatListener) {
		LineNoticeConfig.lineNoticeStatListener = lineNoticeStatListener;
	}

	public static boolean getSendStatisticEnable() {
		return sendStatisticEnable;
	}

	public static void setSendStatisticEnable(boolean sendStatisticEnable) {
		LineNoticeConfig.sendStatisticEnable = sendStatisticEnable;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		LineNoticeConfig.userId = userId;
	}

	public static String getUserHashCache() {
		return userHashCache;
	}

	public static void setUserHashCache(String userHashCache) {
		LineNoticeConfig.userHashCache = userHashCache;
	}

	public static boolean isUseRetryPolicy() {
		return useRetryPolicy;
	}

	public static void setUseRetryPolicy(boolean useRetryPolicy) {
		LineNoticeConfig.useRetryPolicy = useRetryPolicy;
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static void setRetryCount(int retryCount) {
		LineNoticeConfig.retryCount = retryCount;
	}

	public static int getConnectionTimeout() {
		return connectionTimeout;
	}

	public static void setConnectionTimeout(int connectionTimeout) {
		LineNoticeConfig.connectionTimeout = connectionTimeout;
	}

	/**
	 * Modifiable: the host app adds or removes exception classes.
	 */
	public static Set<Class<?>> getExceptionWhitelist() {
		return exceptionWhitelist;
	}

	public static Set<Class<?>> getExceptionBlacklist() {
		return exceptionBlacklist;
	}
}
