package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

/**
 * Receives a task's result on the main thread.
 */
public interface LineNoticeCallback<T> {

	void onResult(NoticeCallbackResult<T> result);
}
