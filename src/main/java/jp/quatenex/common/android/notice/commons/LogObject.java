package jp.quatenex.common.android.notice.commons;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * Logger with a fixed tag. debug and info are written only in debug mode; errors always.
 */
public class LogObject {

	private final String tag;

	public LogObject(String tag) {
		this.tag = tag;
	}

	public void debug(Object message) {
		if (LineNoticeConfig.isDebug()) {
			LogInstrumentation.d(tag, String.valueOf(message));
		}
	}

	public void info(String message) {
		if (LineNoticeConfig.isDebug()) {
			LogInstrumentation.i(tag, message);
		}
	}

	public void error(String message) {
		LogInstrumentation.e(tag, message);
	}
}
