package jp.quatenex.common.android.notice.model;

public class NoticeException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum Type {
		/** A required setting or argument is missing. */
		ILLEGAL_PARAMETER,
		/** The server could not be reached or the connection failed. */
		NETWORK_ERROR,
		/** The server answered with a status other than 200. */
		SERVER_ERROR,
		/** The response could not be parsed. */
		PARSE_ERROR
	}

	private final Type type;

	public NoticeException(Type type, String message) {
		super(message);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + ": " + getMessage();
	}
}
