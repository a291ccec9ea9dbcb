/*
 * Parses one marketing event from JSON into public fields, a list of targets, a density map and a
 * map of all raw top-level values. parseToModel writes into this same instance and returns it, so
 * the object itself acts as the parser and the result. Nested target objects are serialized back
 * to text and parsed one by one by a static helper. Missing scalar keys fall back to the org.json
 * opt defaults of 0, "" and false.
 */
package jp.quatenex.common.android.notice.marketing;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;
import jp.quatenex.common.android.notice.util.ModeToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class MarketingEventData  extends NoticeJsonParser<MarketingEventData> {

	
	public long id;
	public long revision;
	public String title;
	public long open;
	public long close;
	public String type;
	public String format;
	public boolean immediately;
	public boolean startupOnly;
	public boolean repeat;
	public String status;
	public Map<String, String> dpi; // density key -> value
	public String bgType;
	public long exposureTime;
	public String keywords;
	public String linkUrl;
	
	private static final String NOTIFICATION_JSON_KEY_TARGETS = "targets";
	private static final String NOTIFICATION_TARGET_JSON_KEY_TYPE = "type";
	private static final String NOTIFICATION_TARGET_JSON_KEY_VALUE = "value";
	private static final String NOTIFICATION_TARGET_JSON_KEY_CONDITION = "condition";
	private List<NotificationTarget> targets;

	/**
	 * Filled on each parse with every top-level key, including those already copied into typed
	 * fields, each value as text.
	 */
	public Map<String, String> reserveMap;
	
	/**
	 * getString is strict, so a target missing type, value or condition throws JSONException and
	 * aborts the whole parseToModel call.
	 */
	private static NotificationTarget toNotificationTargetFromJson(String jsonStr)
			throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		NotificationTarget target = new NotificationTarget();
		target.setType(json.getString(NOTIFICATION_TARGET_JSON_KEY_TYPE));
		target.setValue(json.getString(NOTIFICATION_TARGET_JSON_KEY_VALUE));
		target.setCondition(json.getString(NOTIFICATION_TARGET_JSON_KEY_CONDITION));
		return target;
	}
	
	public List<NotificationTarget> getTargets() {
		return targets;
	}
	
	@Override public String toString() {
		 return ModeToString.Mode2String(this);
	}
	
	private static List<NotificationTarget> getTargets(JSONArray jsonArray) throws JSONException {
		List<NotificationTarget> targets = new ArrayList<NotificationTarget>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// The cast assumes each array element is a JSON object; any other element type makes
			// the cast throw ClassCastException.
			JSONObject o = (JSONObject) jsonArray.get(i);
			// The element is turned back into text through the instrumentation wrapper and
			// reparsed by the helper above.
			targets.add(toNotificationTargetFromJson(o instanceof JSONObject ? JSONObjectInstrumentation.toString(o) : o.toString()));
		}
		return targets;
	}

	@Override
	public MarketingEventData parseToModel(String json) throws JSONException {
		
		JSONObject jsonModel = new JSONObject(json);
		
		id			= jsonModel.optLong("id");
		revision	= jsonModel.optLong("revision");
		title		= jsonModel.optString("title");
		open		= jsonModel.optLong("open");
		close		= jsonModel.optLong("close");
		type		= jsonModel.optString("type");
		
		
		format		= jsonModel.optString("format");
		
		
		immediately = jsonModel.optBoolean("immediately");
		
		startupOnly = jsonModel.optBoolean("startupOnly");
		
		repeat = jsonModel.optBoolean("repeat");
		
		status = jsonModel.optString("status");
		
		JSONObject dpiJson	 = jsonModel.optJSONObject("dpi");
		
		// dpi is replaced only when the key is present; otherwise the field keeps whatever it held
		// before, which is null on a new instance.
		if(dpiJson != null) {
			Iterator<String> iterator = dpiJson.keys();
			dpi = new HashMap<String, String>(3);
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = dpiJson.optString(key);
				dpi.put(key, value);
			}
		}
		
		bgType 	= jsonModel.optString("bgType");
		
		exposureTime = jsonModel.optLong("exposureTime");
		
		keywords	= jsonModel.optString("keywords");
		
		linkUrl = jsonModel.optString("linkUrl");

		
		JSONArray targetArray = jsonModel.optJSONArray(NOTIFICATION_JSON_KEY_TARGETS);
	
		// As with dpi, targets stays unchanged when the array is absent, so getTargets can return
		// null.
		if(targetArray != null)
			targets = getTargets(targetArray);
		
		
		// keep every top-level field as a string
		Iterator<String> iterator = jsonModel.keys();
		// For {"id":5,"dpi":{"hdpi":"a"}} this map gets id to "5" and dpi to the nested object's
		// JSON text, because optString stringifies non-string values.
		reserveMap = new HashMap<String, String>(8);
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = jsonModel.optString(key);
			reserveMap.put(key, value);
		}
		
		return this;
	}

	@Override
	public JSONObject parseToJson(MarketingEventData model)
			throws JSONException {
		return null;
	}
	
}
