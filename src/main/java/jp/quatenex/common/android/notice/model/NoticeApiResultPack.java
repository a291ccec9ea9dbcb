package jp.quatenex.common.android.notice.model;

/**
 * What an API call gave: its data, or the exception that stopped it.
 */
public class NoticeApiResultPack<T> {

	private T data;
	private NoticeException exception;

	public NoticeApiResultPack(T data) {
		this.data = data;
	}

	public NoticeApiResultPack(NoticeException exception) {
		this.exception = exception;
	}

	public T getData() {
		return data;
	}

	public NoticeException getException() {
		return exception;
	}
}
