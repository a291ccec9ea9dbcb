/*
 * Holds one notice board document: its id, revision, registration and update timestamps with a
 * preformatted registration string, a new badge flag, title, body, an open to close display
 * window, and an optional LgAtcAttr. LgAtcAttr converts between a JSON attribute object and Java
 * fields. generateLgAtcAttr reads seven fixed keys into public fields and keeps any other
 * non-empty key in reserveMap, and getJSON writes both back. Builder returns instances filled with
 * fixed values at three levels of detail: no attributes, fixed attributes only, and fixed
 * attributes plus three reserve entries.
 */
package jp.quatenex.common.android.notice.board.model;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 문서컨텐츠 정보. 
 */
public class DocumentContent {
	/**
	 * 문서 아이디.
	 */
	private String id;
	
	/**
	 * 문서 리비전.
	 */
	private long revision;
	
	/**
	 * 게시 시간
	 * timestamp 값만 
	 */
	private long registered;

	/**
	 * 등록일시 문자열
	 */
	private String fmtRegistered;
	
	/**
	 * 최종 수정 시간
	 * timestamp 값만 
	 */
	private long updated;
	
	
	/**
	 * new 표시
	 */
	private boolean newBadge;
	
	/**
	 * title.
	 */
	private String title;
	
	/**
	 * body. 
	 */
	private String body;

	/**
	 * 게시기간 시작값. 
	 */
	private long open;

	/**
	 * 게시기간 종료값.
	 */
	private long close;
	
	/**
	 * Null unless set through setLgAtcAttr, buildAttri or buildAttriReserve; generateLgAtcAttr
	 * returns null for a null JSON object, so storing its result can leave this null.
	 */
	private LgAtcAttr lgAtcAttr;
	
	public String getBody() {
		return body;
	}
	public long getClose() {
		return close;
	}
	public String getFmtRegistered() {
		return fmtRegistered;
	}
	public String getId() {
		return id;
	}
	public LgAtcAttr getLgAtcAttr() {
		return lgAtcAttr;
	}
	public long getOpen() {
		return open;
	}
	
	public long getRegistered() {
		return registered;
	}
	
	public long getRevision() {
		return revision;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdated() {
		return updated;
	}
	public boolean isNewBadge() {
		return newBadge;
	}
	public void setBody(String body) {
		this.body = body;
	}

	public void setClose(long close) {
		this.close = close;
	}
	public void setFmtRegistered(String fmtRegistered) {
		this.fmtRegistered = fmtRegistered;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setLgAtcAttr(LgAtcAttr lgAtcAttr) {
		this.lgAtcAttr = lgAtcAttr;
	}
	public void setNewBadge(boolean newBadge) {
		this.newBadge = newBadge;
	}
	
	public void setOpen(long open) {
		this.open = open;
	}


	public void setRegistered(long registered) {
		this.registered = registered;
	}
	
	public void setRevision(long revision) {
		this.revision = revision;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		// Prints every field except open and close, then appends LgAtcAttr's own toString, which
		// prints null when no attributes are set.
		return "DocumentContent [id=" + id + ", revision=" + revision
				+ ", registered=" + registered + ", fmtRegistered="
				+ fmtRegistered + ", updated=" + updated + ", newBadge="
				+ newBadge + ", title=" + title + ", body=" + body + "]"
				+ "lgAtcAttr:" + lgAtcAttr;
	}

	/**
	 * The seven named fields mirror JSON keys of the same name and reserveMap carries every other
	 * key, so unknown keys with non-empty values survive a round trip through generateLgAtcAttr
	 * and getJSON.
	 */
	@Instrumented
	public final static class LgAtcAttr {
		public String noticeCategory;
		public String listDisplayType;
		public String bannerImageUrl1;
		public String bannerImageUrl2;
		public String subText;
		public String linkType;
		public String landingUrl;
		public HashMap<String, String> reserveMap;
		

		
		/**
		 * Used only as a set of the seven fixed key names: the values are this and are never read,
		 * only containsKey matters.
		 */
		private HashMap<String, Object> basicFields = new HashMap<String, Object>(7);
		
		/**
		 * The fixed key names are registered here so generateLgAtcAttr can tell fixed keys from
		 * extras; a new fixed field must be added here as well as to the parsing and writing code.
		 */
		public LgAtcAttr(){
			basicFields.put("noticeCategory", this);
			basicFields.put("listDisplayType", this);
			basicFields.put("bannerImageUrl1", this);
			basicFields.put("bannerImageUrl2", this);
			basicFields.put("subText", this);
			basicFields.put("linkType", this);
			basicFields.put("landingUrl", this);
		}
		
		/**
		 * Returns null for null input. optString yields an empty string for a missing key and the
		 * string form of a non-string value, so the seven fixed fields are never null after
		 * parsing. Example: {noticeCategory: A, color: red, x: empty string} gives noticeCategory
		 * A, the other six fields empty, and reserveMap holding only color=red.
		 */
		public static final LgAtcAttr generateLgAtcAttr(JSONObject attrJSON){
			LgAtcAttr lgAtcAttr = null;
			if(attrJSON != null){
				lgAtcAttr = new LgAtcAttr();
				lgAtcAttr.noticeCategory = attrJSON.optString("noticeCategory");
				lgAtcAttr.listDisplayType = attrJSON.optString("listDisplayType");
				lgAtcAttr.bannerImageUrl1 = attrJSON.optString("bannerImageUrl1");
				lgAtcAttr.bannerImageUrl2 = attrJSON.optString("bannerImageUrl2");
				lgAtcAttr.subText = attrJSON.optString("subText");
				lgAtcAttr.linkType = attrJSON.optString("linkType");
				lgAtcAttr.landingUrl = attrJSON.optString("landingUrl");
				Iterator<String> iterator = attrJSON.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					// Empty keys are dropped; any other key not in basicFields is kept as an extra
					// attribute.
					if(StringUtils.isNotEmpty(key)){
						if(lgAtcAttr.basicFields.containsKey(key) == false){
							// The map is created on the first extra key before its value is
							// checked, so extra keys that all have empty values leave reserveMap
							// empty but not null; with no extra keys it stays null.
							if(lgAtcAttr.reserveMap == null){
								lgAtcAttr.reserveMap = new HashMap<String, String>(3);
							}
							String fieldVal = attrJSON.optString(key);
							if(StringUtils.isNotEmpty(fieldVal)){
								lgAtcAttr.reserveMap.put(key, fieldVal);
							}
						}
					}
				}
			}else{
				lgAtcAttr = null;
			}
			return lgAtcAttr;
		}
		
		
		/**
		 * Writes the seven fixed fields, then reserve entries whose key and value are both
		 * non-empty, so a reserve entry named like a fixed key overwrites it. org.json's put
		 * removes a key given null, so fixed fields left null are absent while empty strings are
		 * written. A JSONException is logged and the object filled so far is still returned.
		 */
		public static final JSONObject getJSON(LgAtcAttr lgAtcAttr){
			JSONObject json = new JSONObject();
			try {
				json.put("noticeCategory", lgAtcAttr.noticeCategory);
				json.put("listDisplayType", lgAtcAttr.listDisplayType);
				json.put("bannerImageUrl1", lgAtcAttr.bannerImageUrl1);
				json.put("bannerImageUrl2", lgAtcAttr.bannerImageUrl2);
				json.put("subText", lgAtcAttr.subText);
				json.put("linkType", lgAtcAttr.linkType);
				json.put("landingUrl", lgAtcAttr.landingUrl);
				
				if(lgAtcAttr.reserveMap != null){
					Iterator<String> iterator = lgAtcAttr.reserveMap
							.keySet().iterator();
					while(iterator.hasNext()){
						String key = iterator.next();
						String val = lgAtcAttr.reserveMap.get(key);
						if(StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(val)){
							json.put(key, val);
						}
					}
				}
			} catch (JSONException e) {
				LogInstrumentation.e("error", "getJSON:" + e);
			}
			if(LineNoticeConfig.isDebug()){
				LogInstrumentation.d("lan", "LgAtcAttr getJSON:" + JSONObjectInstrumentation.toString(json));
			}
			return json;
		}
		
		
		/**
		 * Prints fixed fields, then reserveMap inside nested braces; with no reserveMap the inner
		 * braces are empty.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("{");
			builder.append("noticeCategory :").append(noticeCategory);
			builder.append("listDisplayType :").append(listDisplayType);
			builder.append("bannerImageUrl1 :").append(bannerImageUrl1);
			builder.append("bannerImageUrl2 :").append(bannerImageUrl2);

			builder.append("subText :").append(subText);

			builder.append("linkType :").append(linkType);

			builder.append("landingUrl :").append(landingUrl);

			
			builder.append("reserveMap :");
			builder.append("{");
			if(reserveMap != null){
				Iterator<String> iterator = reserveMap.keySet().iterator();
				ArrayList<String> keyList = new ArrayList<String>();
				while(iterator.hasNext()){
					keyList.add(iterator.next());
				}
				// Keys are ordered by ascending String hashCode instead of HashMap iteration
				// order.
				Collections.sort(keyList, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						return lhs.hashCode() > rhs.hashCode() ? 1 : -1;
					}
				});
				for(String key:keyList){
					String val = reserveMap.get(key);
					builder.append(key).append(":").append(val);
				}
			}
			builder.append("}");
			builder.append("}");
			return builder.toString();
		}
	}
	
	
	/**
	 * Static factories that write DocumentContent's private fields directly, as a nested class
	 * may; each call returns a new instance.
	 */
	public final static class Builder {
		public static DocumentContent build(){
			DocumentContent result = new DocumentContent();
			result.id ="123456";
			result.revision = 100;
			result.registered = 200;
			result.fmtRegistered = "300";
			result.updated = 400;
			result.newBadge = true;
			result.title = "document title";
			result.body = "document body";
			result.open  = 500;
			result.close = 600;
			return result;
		}
		
		/**
		 * Same values as build, plus an LgAtcAttr with all seven fixed fields set and reserveMap
		 * null.
		 */
		public static DocumentContent buildAttri(){
			DocumentContent result = new DocumentContent();
			result.id ="123456";
			result.revision = 100;
			result.registered = 200;
			result.fmtRegistered = "300";
			result.updated = 400;
			result.newBadge = true;
			result.title = "document title";
			result.body = "document body";
			result.open  = 500;
			result.close = 600;

			result.lgAtcAttr = new LgAtcAttr();
			result.lgAtcAttr.noticeCategory = "600";
			result.lgAtcAttr.listDisplayType="700";			
			result.lgAtcAttr.bannerImageUrl1="800";
			result.lgAtcAttr.bannerImageUrl2="900";
			result.lgAtcAttr.subText = "600";
			result.lgAtcAttr.linkType="700";			
			result.lgAtcAttr.landingUrl="800";
			return result;
		}
		
		/**
		 * Same as buildAttri plus three reserve entries, so getJSON and toString both emit extra
		 * keys.
		 */
		public static DocumentContent buildAttriReserve(){
			DocumentContent result = new DocumentContent();
			result.id ="123456";
			result.revision = 100;
			result.registered = 200;
			result.fmtRegistered = "300";
			result.updated = 400;
			result.newBadge = true;
			result.title = "document title";
			result.body = "document body";
			result.open  = 500;
			result.close = 600;

			result.lgAtcAttr = new LgAtcAttr();
			result.lgAtcAttr.noticeCategory = "600";
			result.lgAtcAttr.listDisplayType="700";			
			result.lgAtcAttr.bannerImageUrl1="800";
			result.lgAtcAttr.bannerImageUrl2="900";
			result.lgAtcAttr.subText = "600";
			result.lgAtcAttr.linkType="700";			
			result.lgAtcAttr.landingUrl="800";
			result.lgAtcAttr.reserveMap = new HashMap<String, String>();
			result.lgAtcAttr.reserveMap.put("reserve1", "r100");
			result.lgAtcAttr.reserveMap.put("reserve2", "r200");
			result.lgAtcAttr.reserveMap.put("reserve3", "r300");
			return result;
		}
		
	}
	
}
