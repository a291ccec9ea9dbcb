/*
 * Requests the send-log URL built from a sub-category and an id as a background notice task.
 * preApiExecute first checks that a context can be obtained, getApiResult then fetches the URL and
 * keeps the response body as a raw string, and postExecute only writes the result to the debug
 * log.
 */
package jp.quatenex.common.android.notice.log;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogTask extends NoticeAsyncTask<String> {

	private static LogObject log	= new LogObject("LAN-SendLogTask");
	
	private String subCategory;
	private String id;
	
	public SendLogTask(String subCategory, String id,LineNoticeCallback<String> callback) {
		super(callback);
		this.subCategory = subCategory;
		this.id = id;
	}

	@Override
	protected NoticeApiResultPack<String> getApiResult() {
		LineNoticeGetter<Object, Object, String> getter = new LineNoticeGetter<Object, Object, String>();
		// The parser passes the response text through unchanged as the model; parseToJson wraps a
		// string in a JSONObject, which throws JSONException if the text is not a JSON object.
		getter.setJsonHandler(new NoticeJsonHandler<String>(
				new NoticeJsonParser<String>() {

					@Override
					public JSONObject parseToJson(String model)
							throws JSONException {
						return new JSONObject(model);
					}

					@Override
					public String parseToModel(String json) throws JSONException {
						return json;
					}

				}));
		
		
		return  getter.getData(ApiHelper.getSendLogUrl(subCategory, id));
	
	}
	@Override
	protected void postExecute(NoticeCallbackResult<String> result) {

		// The result is only logged; the value handed to the callback comes from the base task.
		log.debug(result);
	}
	
	@Override
	protected NoticeCallbackResult<String> preApiExecute() {
		
		// getContext is called only as a probe: any exception becomes a NoticeCallbackResult
		// carrying an ILLEGAL_PARAMETER error.
		try {
			LineNoticeConfig.getContext();
		}catch(Exception e)  {
			 
			 log.error("AppInfoTask context is null");
			 
			 NoticeException e1	= new NoticeException(NoticeException.Type.ILLEGAL_PARAMETER, "context is null");
			 
			 return new NoticeCallbackResult<String>(e1);
		}
		// Null here means the context check found nothing wrong.
		return null;
	}
}
