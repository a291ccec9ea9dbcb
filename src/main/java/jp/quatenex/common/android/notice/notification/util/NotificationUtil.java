/*
 * Static helpers that notices and marketing events share. Reading a notice records its id through
 * NotificationPrefDBHelper unless the notice repeats. White-list maintenance is decided from the
 * notice's targets and the user id held by LineNoticeConfig. Marketing events are pruned to those
 * whose open/close window holds the current time, and filterMarketingEvent relies on isValidDate
 * for that test. The class keeps no state of its own; the context and the user id both come from
 * LineNoticeConfig.
 */
package jp.quatenex.common.android.notice.notification.util;

import java.util.Iterator;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.marketing.MarketingEventData;
import jp.quatenex.common.android.notice.marketing.MarketingEventListData;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;

public class NotificationUtil {

	/**
	 * The single window rule, written out below.
	 */
	public enum ValidDateOption {
		/** open <= now <= close */
		BETWEEN_OPEN_CLOSE
	}

	private static final String TARGET_TYPE_WHITELIST = "whitelist";

	private NotificationUtil() {
	}

	/**
	 * Remembers a non-repeat notice as read, so the next sync leaves it out. A repeat notice is
	 * shown again.
	 */
	public static void notifyReadNotification(long id, boolean repeat) {
		if (!repeat) {
			// The helper is opened on the context held by LineNoticeConfig, so that context must
			// be set before a non-repeat read.
			NotificationPrefDBHelper helper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
			helper.insertReadNotice(id);
			// Closed right after the one insert, so each read opens and closes its own helper.
			helper.close();
		}
	}

	/**
	 * True when the notice has a white-list target naming the configured user.
	 */
	public static boolean isWhiteListMaintenance(NotificationData notification) {
		String userId = LineNoticeConfig.getUserId();
		// An unset or empty user id can match no white-list entry, so the targets are not read at
		// all.
		if (StringUtils.isEmpty(userId)) {
			return false;
		}
		for (NotificationTarget target : notification.getTargets()) {
			// The constant comes first, so a target whose type is null just fails to match.
			if (TARGET_TYPE_WHITELIST.equals(target.getType()) && userId.equals(target.getValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param open milliseconds since the epoch, as close
	 */
	public static boolean isValidDate(long open, long close, ValidDateOption option) {
		long now = System.currentTimeMillis();
		return open <= now && now <= close;
	}

	/**
	 * Removes, in place, the events outside their open/close window.
	 */
	public static void filterMarketingEvent(MarketingEventListData data) {
		// Removing through the iterator changes the list during the walk without a
		// ConcurrentModificationException, and the list changed is the caller's own.
		for (Iterator<MarketingEventData> it = data.getEventList().iterator(); it.hasNext();) {
			MarketingEventData event = it.next();
			// Both ends count as inside the window. An event with open 0 and close 1000 is
			// removed, because now is later than 1000 ms.
			if (!isValidDate(event.open, event.close, ValidDateOption.BETWEEN_OPEN_CLOSE)) {
				it.remove();
			}
		}
	}
}
