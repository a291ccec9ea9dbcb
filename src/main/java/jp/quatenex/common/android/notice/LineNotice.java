package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.log.SendLogTask;

public class LineNotice {

	private LineNotice() {
	}

	/**
	 * Sends a statistics log. The callback may be null.
	 */
	public static void sendLog(String subCategory, String id, LineNoticeCallback<String> callback) {
		new SendLogTask(subCategory, id, callback).executeParallel();
	}
}
