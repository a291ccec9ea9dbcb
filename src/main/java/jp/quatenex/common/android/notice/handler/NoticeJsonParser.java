package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a model to and from the server's JSON.
 */
public abstract class NoticeJsonParser<T> {

	public abstract JSONObject parseToJson(T model) throws JSONException;

	public abstract T parseToModel(String json) throws JSONException;
}
