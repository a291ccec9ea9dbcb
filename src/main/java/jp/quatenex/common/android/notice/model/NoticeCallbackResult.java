package jp.quatenex.common.android.notice.model;

/**
 * What a callback receives: the data on success, the exception on failure.
 */
public class NoticeCallbackResult<T> {

	private T data;
	private NoticeException exception;

	public NoticeCallbackResult(T data) {
		this.data = data;
	}

	public NoticeCallbackResult(NoticeException exception) {
		this.exception = exception;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public T getData() {
		return data;
	}

	public NoticeException getException() {
		return exception;
	}

	@Override
	public String toString() {
		return isSuccess() ? "success: " + data : "error: " + exception;
	}
}
