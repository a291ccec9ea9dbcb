package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;

/**
 * Turns a response body into a model through its parser.
 */
public class NoticeJsonHandler<T> {

	private final NoticeJsonParser<T> parser;

	public NoticeJsonHandler(NoticeJsonParser<T> parser) {
		this.parser = parser;
	}

	public T handle(String response) throws JSONException {
		return parser.parseToModel(response);
	}
}
