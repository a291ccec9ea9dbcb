/*
 * Fetches the marketing event list for one category as a background notice task. Each call builds
 * a fresh MarketingEventListData as the JSON handler's parser, fetches the list URL, and passes
 * any parsed data through NotificationUtil's filter before the pack goes back to the base task.
 */
package jp.quatenex.common.android.notice.marketing;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.notification.util.NotificationUtil;

public class MarketingEventListTask extends NoticeAsyncTask<MarketingEventListData> {

	private String category;
	
	public MarketingEventListTask(String category, LineNoticeCallback<MarketingEventListData> callback) {
		super(callback);
		this.category = category;
	}

	@Override
	protected NoticeApiResultPack<MarketingEventListData> getApiResult() {
		LineNoticeGetter<Object, Object, MarketingEventListData> getter = new LineNoticeGetter<Object, Object, MarketingEventListData>();
		getter.setJsonHandler(new NoticeJsonHandler<MarketingEventListData>(new MarketingEventListData()));
		
		NoticeApiResultPack<MarketingEventListData> pack = getter.getData(ApiHelper.getMarketingEventListUrl(category));
		
		// Filtering runs only when both the pack and its data exist; otherwise the pack, possibly
		// null, is returned as it came from the getter.
		if(pack != null && pack.getData() != null ) {
			NotificationUtil.filterMarketingEvent(pack.getData());
		}
		
		return  pack;
	}

}
