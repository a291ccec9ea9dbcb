package jp.quatenex.common.android.notice.api;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.EscapeUtils;

/**
 * The server's API URLs, on {@link LineNoticeConfig#getServerUrl()}.
 */
public class ApiHelper {

	private ApiHelper() {
	}

	public static String getNoticeListUrl() {
		return LineNoticeConfig.getServerUrl() + "/notice/list";
	}

	public static String getSendLogUrl(String subCategory, String id) {
		return LineNoticeConfig.getServerUrl() + "/log?subCategory=" + EscapeUtils.encodeUrl(subCategory) + "&id="
				+ EscapeUtils.encodeUrl(id);
	}

	public static String getMarketingEventListUrl(String category) {
		return LineNoticeConfig.getServerUrl() + "/marketing/list?category=" + EscapeUtils.encodeUrl(category);
	}
}
