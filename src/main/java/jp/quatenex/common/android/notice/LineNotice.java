package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.commons.CustomAsyncTask;
import jp.quatenex.common.android.notice.log.SendLogTask;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

public class LineNotice {

	private LineNotice() {
	}

	/**
	 * Sends a statistics log. The callback may be null.
	 */
	public static CustomAsyncTask<Void, Void, NoticeCallbackResult<String>> sendLog(String subCategory, String id,
			LineNoticeCallback<String> callback) {
		return new SendLogTask(subCategory, id, callback).executeParallel();
	}
}
