package jp.quatenex.common.android.notice.notification.model;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.util.ModeToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice of the server's list. Two notices are equal when their ids are.
 */
public class NotificationData extends NoticeJsonParser<NotificationData> {

	private long id;
	private String title;
	private String body;
	private NotificationType type;
	private int format;
	private long open;
	private long close;
	private boolean repeat;
	private String linkUrl;
	private String marketAppLink;
	private String contentUrl;
	private List<NotificationTarget> targets = new ArrayList<NotificationTarget>();

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public NotificationType getType() {
		return type;
	}

	public int getFormat() {
		return format;
	}

	public long getOpen() {
		return open;
	}

	public long getClose() {
		return close;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getMarketAppLink() {
		return marketAppLink;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public List<NotificationTarget> getTargets() {
		return targets;
	}

	/**
	 * Fills this instance from one notice object. type must name a {@link NotificationType}.
	 */
	@Override
	public NotificationData parseToModel(String json) throws JSONException {
		JSONObject jsonModel = new JSONObject(json);
		id = jsonModel.optLong("id");
		title = jsonModel.optString("title");
		body = jsonModel.optString("body");
		type = NotificationType.valueOf(jsonModel.getString("type"));
		format = jsonModel.optInt("format");
		open = jsonModel.optLong("open");
		close = jsonModel.optLong("close");
		repeat = jsonModel.optBoolean("repeat");
		linkUrl = jsonModel.optString("linkUrl");
		marketAppLink = jsonModel.optString("marketAppLink");
		contentUrl = jsonModel.optString("contentUrl");
		JSONArray targetArray = jsonModel.optJSONArray("targets");
		for (int i = 0; targetArray != null && i < targetArray.length(); i++) {
			JSONObject o = targetArray.getJSONObject(i);
			NotificationTarget target = new NotificationTarget();
			target.setType(o.getString("type"));
			target.setValue(o.getString("value"));
			target.setCondition(o.getString("condition"));
			targets.add(target);
		}
		return this;
	}

	@Override
	public JSONObject parseToJson(NotificationData model) throws JSONException {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NotificationData && ((NotificationData) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return ModeToString.Mode2String(this);
	}
}
