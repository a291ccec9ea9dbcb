package jp.quatenex.common.android.notice.notification.control;

import java.util.List;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

/**
 * Holds the notice list of the last sync, which the notice screen works through.
 */
public class NotificationDataManager {

	private static List<NotificationData> lastNoticeList;

	private NotificationDataManager() {
	}

	public static List<NotificationData> getLastNoticeList() {
		return lastNoticeList;
	}

	public static void setLastNoticeList(List<NotificationData> noticeList) {
		lastNoticeList = noticeList;
	}
}
