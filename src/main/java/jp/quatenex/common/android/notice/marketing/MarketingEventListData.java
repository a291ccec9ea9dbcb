package jp.quatenex.common.android.notice.marketing;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category's marketing events: {"events":[{...}, ...]}, each event read by
 * {@link MarketingEventData#parseToModel(String)}.
 */
public class MarketingEventListData extends NoticeJsonParser<MarketingEventListData> {

	private List<MarketingEventData> eventList = new ArrayList<MarketingEventData>();

	public List<MarketingEventData> getEventList() {
		return eventList;
	}

	@Override
	public MarketingEventListData parseToModel(String json) throws JSONException {
		JSONArray events = new JSONObject(json).getJSONArray("events");
		eventList = new ArrayList<MarketingEventData>(events.length());
		for (int i = 0; i < events.length(); i++) {
			eventList.add(new MarketingEventData().parseToModel(events.getJSONObject(i).toString()));
		}
		return this;
	}

	@Override
	public JSONObject parseToJson(MarketingEventListData model) throws JSONException {
		return null;
	}

	@Override
	public String toString() {
		return eventList.toString();
	}
}
