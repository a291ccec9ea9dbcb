package jp.quatenex.common.android.notice.bo;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.commons.CustomAsyncTask;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

/**
 * Runs an API call in the background and hands its result to the callback on the main thread.
 */
public abstract class NoticeAsyncTask<T> extends CustomAsyncTask<Void, Void, NoticeCallbackResult<T>> {

	private final LineNoticeCallback<T> callback;

	public NoticeAsyncTask(LineNoticeCallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * Checked before the call; a non-null result ends the task with it.
	 */
	protected NoticeCallbackResult<T> preApiExecute() {
		return null;
	}

	protected abstract NoticeApiResultPack<T> getApiResult();

	/**
	 * Runs on the main thread before the callback.
	 */
	protected void postExecute(NoticeCallbackResult<T> result) {
	}

	@Override
	protected NoticeCallbackResult<T> doInBackground(Void... params) {
		NoticeCallbackResult<T> result = preApiExecute();
		if (result != null) {
			return result;
		}
		NoticeApiResultPack<T> pack = getApiResult();
		if (pack.getException() != null) {
			return new NoticeCallbackResult<T>(pack.getException());
		}
		return new NoticeCallbackResult<T>(pack.getData());
	}

	@Override
	protected void onPostExecute(NoticeCallbackResult<T> result) {
		postExecute(result);
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
