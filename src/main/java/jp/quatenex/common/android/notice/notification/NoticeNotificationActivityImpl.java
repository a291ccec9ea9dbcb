/*
 * Shows the pending notices held in NotificationDataManager's last notice list one at a time, on
 * behalf of the Activity passed to the constructor. Its onCreate, onResume, onPause, onDestroy and
 * onKeyDown take the arguments of the Activity callbacks with the same names. showNoticesByOrder
 * picks the first notice whose open/close window holds the current time and shows it either as a
 * full-screen event page or as a dialog. Most button and cancel listeners mark the notice read,
 * remove it from the shared list and call showNoticesByOrder again, so the list drains until
 * finishWithEvent ends the activity. Force-update and maintenance actions instead move the task to
 * the background.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeStatListener;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.util.NotificationUtil;
import jp.quatenex.common.android.notice.notification.view.DialogBuilder;
import jp.quatenex.common.android.notice.notification.view.EventPageBaseView;
import jp.quatenex.common.android.notice.notification.view.EventPageView;
import jp.quatenex.common.android.notice.notification.view.SystemDialogBuilder;
import jp.quatenex.common.android.notice.res.NoticeLanguage;
import jp.quatenex.common.android.notice.util.LanLinkUtil;

/**
 * onCreate should run first, because it registers the activity with NotificationManager and the
 * listeners below fetch it from there to open links.
 */
public class NoticeNotificationActivityImpl {
	private static LogObject log = new LogObject("LAN-Activity");

	/**
	 * Set by showNoticesByOrder and read by the event page close and read callbacks; it is cleared
	 * in onDestroy.
	 */
	private NotificationData currentNotification = null;

	/**
	 * Holds the last popup shown; onPause dismisses it if it is still on screen.
	 */
	private Dialog mCurrentDialog = null;
	
	private Activity activity;

	/**
	 * Used by maintenance dialogs. A cancel sends the app to the background without marking the
	 * notice read or removing it, so the same notice is picked again on the next resume while its
	 * date window holds.
	 */
	private class ForceFinishCancelListener implements OnCancelListener {
		public ForceFinishCancelListener(NotificationData notification) {
		}

		public void onCancel(DialogInterface dialog) {
			forceFinishApplication();
		}
	}

	/**
	 * Tries the Play Store with the market link first. If that does not start, it opens linkUrl in
	 * the browser, or the market link when linkUrl is empty. The app is backgrounded in both
	 * cases, and the notice stays in the list, so a forced update keeps coming back.
	 */
	private class ForceUpdateClickListener implements OnClickListener {
		private NotificationData notification;

		public ForceUpdateClickListener(NotificationData notification) {
			this.notification = notification;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			String linkUrl = notification.getLinkUrl();
			String market = notification.getMarketAppLink();
			
			log.debug("ForceUpdateLinkButtonListener linkUrl:" + linkUrl + " market:" + market);

			boolean playStoreStart = LanLinkUtil.checkAndExecutePlayStore(NotificationManager.getNotificationInstance(),
					market);
			if (playStoreStart == false) {
				String url = linkUrl;
				if (StringUtils.isEmpty(url)) {
					url = market;
				}

				LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), url);

			}

			forceFinishApplication();
		}
	}

	/**
	 * super.onClick runs first, so the notice is already read and the next notice may be on screen
	 * before the store or browser opens.
	 */
	private class UpdateClickListener extends DismissClickListener {
		public UpdateClickListener(NotificationData notification) {
			super(notification);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			String linkUrl = notification.getLinkUrl();
			String marketUrl = notification.getMarketAppLink();
			
			log.debug("UpdateLinkButtonClickListener linkUrl:" + linkUrl + " marketUrl:" + marketUrl);
			boolean playStoreStart = LanLinkUtil.checkAndExecutePlayStore(NotificationManager.getNotificationInstance(),
					marketUrl);
			if (playStoreStart) {
				return;
			}
			if (StringUtils.isEmpty(linkUrl)) {
				linkUrl = marketUrl;
			}
			LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), linkUrl);
		}
	}

	/**
	 * The terminate button of maintenance dialogs: it dismisses the dialog and backgrounds the
	 * app, leaving the notice in the list.
	 */
	private class ExitClickListener implements OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			forceFinishApplication();
		}
	}

	/**
	 * Opens linkUrl with no market fallback, then backgrounds the app without marking the notice
	 * read.
	 */
	private class MaintenanceLinkClickListener implements OnClickListener {
		private NotificationData notification;

		public MaintenanceLinkClickListener(NotificationData notification) {
			this.notification = notification;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), notification.getLinkUrl());
			forceFinishApplication();
		}
	}

	/**
	 * After the usual dismiss, it tries the URL as a web link, then as a LAN link, and otherwise
	 * hands it to the app, stopping at the first that starts. An empty URL does nothing beyond the
	 * dismiss.
	 */
	private class NormalLinkClickListener extends DismissClickListener {
		public NormalLinkClickListener(NotificationData notification) {
			super(notification);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			String url = notification.getLinkUrl();
			log.debug("NormalLinkButton url -> " + url);
			if (StringUtils.isEmpty(url)) {
				return;
			}

			boolean started = LanLinkUtil
					.checkAndExecuteWebLink(NotificationManager.getNotificationInstance(), url);
			if (started) {
				return;
			}

			started = LanLinkUtil.checkAndExecuteLanLink(NotificationManager.getNotificationInstance(), url);
			if (started) {
				return;
			}
			LanLinkUtil.sendLinkToApp(url);
		}
	}

	/**
	 * Same steps as DismissClickListener, except that notifyReadNotification gets false where the
	 * dismiss path passes isRepeat().
	 */
	private class DoNotShowClickListener implements OnClickListener {
		private NotificationData notification;

		public DoNotShowClickListener(NotificationData notification) {
			this.notification = notification;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			NotificationUtil.notifyReadNotification(notification.getId(), false);
			NotificationDataManager.getLastNoticeList().remove(notification);
			showNoticesByOrder();
		}
	}

	/**
	 * Base click behaviour: dismiss, mark read with the notice's repeat flag, drop it from the
	 * list and show the next notice. The protected field is used by its subclasses.
	 */
	private class DismissClickListener implements OnClickListener {
		protected NotificationData notification;

		public DismissClickListener(NotificationData notification) {
			this.notification = notification;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			NotificationUtil.notifyReadNotification(notification.getId(), notification.isRepeat());
			NotificationDataManager.getLastNoticeList().remove(notification);
			showNoticesByOrder();
		}
	}

	/**
	 * Same as DismissClickListener minus dismiss(), since a cancelled dialog is already closing.
	 */
	private class ReadOnCancelListener implements OnCancelListener {
		private NotificationData notification;

		public ReadOnCancelListener(NotificationData notification) {
			this.notification = notification;
		}

		public void onCancel(DialogInterface dialog) {
			NotificationUtil.notifyReadNotification(notification.getId(), notification.isRepeat());
			NotificationDataManager.getLastNoticeList().remove(notification);
			showNoticesByOrder();
		}
	}

	/**
	 * True only when onResume finds the shared running flag false, as it is after onPause.
	 * Example: create then resume leaves it false, so no server sync happens; pause then resume
	 * sets it true, so the next force-update or maintenance popup syncs first.
	 */
	private boolean mIsShowingResumed = false;

	public NoticeNotificationActivityImpl(Activity activity) {
		this.activity = activity;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		log.debug("NoticeNotificationActivity onCreate");

		NotificationManager.setRunning(true);
		NotificationManager.setNotificationInstance(activity);

		// The orientation is applied only when one has been configured.
		if (NotificationConfig.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			activity.setRequestedOrientation(NotificationConfig.getOrientation());
		}
	}

	public void onDestroy() {
		log.debug("NoticeNotificationActivity onDestroy");

		// Clears the shared instance and releases the page views; the list in
		// NotificationDataManager is left as it is.
		NotificationManager.setNotificationInstance(null);
		if (eventPage != null) {
			eventPage.removeAllViews();
		}

		eventPage = null;
		mCurrentDialog = null;
		currentNotification = null;

	}

	/**
	 * Back is always consumed here. It closes any event page, marking that notice read, then shows
	 * the next notice or finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeEventWebView();
			return true;
		}

		return false;
	}

	public void onPause() {
		log.debug("NoticeNotificationActivity onPause");

		// Clearing the running flag here is what lets the next onResume set mIsShowingResumed.
		NotificationManager.setRunning(false);
		mIsShowingResumed = false;
		
		if (mCurrentDialog != null) {
			if (mCurrentDialog.isShowing()) {
				mCurrentDialog.dismiss();
			}
		}
	}

	public void onResume() {
		log.debug("NoticeNotificationActivity onResume");

		if (!NotificationManager.isRunning()) {
			NotificationManager.setRunning(true);
			mIsShowingResumed = true;
		}

		List<NotificationData> noticeList = NotificationDataManager.getLastNoticeList();
		// With nothing to show, the activity finishes at once.
		if (noticeList == null || noticeList.isEmpty()) {
			finishWithEvent();
			return;
		}

		log.debug("onResume noticeList cnt:" + noticeList.size());

		showNoticesByOrder();
	}

	/**
	 * With no page open, this only re-runs showNoticesByOrder. It relies on currentNotification
	 * being non-null whenever eventPage is, which showPageNotice ensures by setting both.
	 */
	private synchronized void closeEventWebView() {
		if (eventPage != null) {
			NotificationUtil.notifyReadNotification(currentNotification.getId(), currentNotification.isRepeat());
			NotificationDataManager.getLastNoticeList().remove(currentNotification);

			eventPage.setVisibility(View.GONE);
			eventPage.removeAllViews();
		}

		showNoticesByOrder();
	}

	/**
	 * Marks the page read and drops it from the list but keeps it on screen. A later close repeats
	 * both steps, and the second remove finds nothing to remove.
	 */
	private synchronized void readEventWebView() {
		NotificationUtil.notifyReadNotification(currentNotification.getId(), currentNotification.isRepeat());
		NotificationDataManager.getLastNoticeList().remove(currentNotification);
	}

	/**
	 * Tells the configured listener, if any, that display is over, then finishes the activity.
	 */
	private void finishWithEvent() {
		AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		if (listener != null) {
			listener.onFinishShowNotifications();
		}
		activity.finish();
	}

	/**
	 * Moves the task back instead of finishing, so the activity and the remaining list survive for
	 * the next resume.
	 */
	private void forceFinishApplication() {
		activity.moveTaskToBack(true);
		AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		if (listener != null) {
			listener.onMoveTaskToBack();
		}
	}

	private DialogBuilder selectDialogBuilder() {
		return new SystemDialogBuilder(activity);
	}

	/**
	 * A force update is not cancelable and offers only the update button. Other updates get update
	 * plus later and do-not-show buttons for format 2, or update plus close otherwise, and
	 * cancelling marks them read.
	 */
	private Dialog makeUpdateNotice(NotificationData notification) {
		DialogBuilder builder = selectDialogBuilder();
		builder.setTitle(notification.getTitle());
		builder.setMessage(notification.getBody());

		if (notification.getType() == NotificationType.forceupdate) {
			/**
			 * 강제업데이트//
			 **/
			builder.setCancelable(false);
			builder.setPositiveButton(NoticeLanguage.getString("update"), new ForceUpdateClickListener(notification));
		} else {
			/**
			 * 일반 업데이트//
			 **/
			builder.setCancelable(true);
			builder.setPositiveButton(NoticeLanguage.getString("update"), new UpdateClickListener(notification));

			if (notification.getFormat() == 2) {
				builder.setNeutralButton(NoticeLanguage.getString("later"), new DismissClickListener(notification));
				builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), new DoNotShowClickListener(
						notification));
			} else {
				builder.setNegativeButton(NoticeLanguage.getString("close"), new DismissClickListener(notification));
			}
			builder.setOnCancelListener(new ReadOnCancelListener(notification));
		}

		return builder.create();
	}

	/**
	 * Terminate is always offered, and format 2 adds a content link. Only a whitelist match adds a
	 * button that dismisses normally and lets the app continue; cancelling backgrounds the app.
	 */
	private Dialog makeMaintenanceNotice(NotificationData notification) {
		boolean isHtmlFormat = notification.getFormat() == 2;

		DialogBuilder builder = selectDialogBuilder();
		builder.setTitle(notification.getTitle());
		builder.setMessage(notification.getBody());
		builder.setCancelable(true);

		if (isHtmlFormat) {
			builder.setPositiveButton(NoticeLanguage.getString("show_contents"), new MaintenanceLinkClickListener(
					notification));
		}

		builder.setNegativeButton(NoticeLanguage.getString("terminate"), new ExitClickListener());

		if (NotificationUtil.isWhiteListMaintenance(notification)) {
			builder.setNeutralButton("WhiteListUser", new DismissClickListener(notification));
		}

		builder.setOnCancelListener(new ForceFinishCancelListener(notification));

		return builder.create();
	}

	/**
	 * Buttons by format: 2 gives link and close, 3 gives later and do-not-show, 4 gives all three,
	 * and any other format gives a single OK. Every choice except do-not-show marks the notice
	 * read with its repeat flag.
	 */
	private Dialog makeNormalNotice(NotificationData notification) {
		DialogBuilder builder = selectDialogBuilder();
		builder.setTitle(notification.getTitle());
		builder.setMessage(notification.getBody());
		builder.setCancelable(true);
		if (notification.getFormat() == 2) {
			builder.setPositiveButton(NoticeLanguage.getString("go_link"), new NormalLinkClickListener(notification));
			builder.setNegativeButton(NoticeLanguage.getString("close"), new DismissClickListener(notification));
		} else if (notification.getFormat() == 3) {
			builder.setPositiveButton(NoticeLanguage.getString("later"), new DismissClickListener(notification));
			builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), new DoNotShowClickListener(notification));
		} else if (notification.getFormat() == 4) {
			builder.setPositiveButton(NoticeLanguage.getString("go_link"), new NormalLinkClickListener(notification));
			builder.setNeutralButton(NoticeLanguage.getString("later"), new DismissClickListener(notification));
			builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), new DoNotShowClickListener(notification));
		} else {
			builder.setPositiveButton(NoticeLanguage.getString("ok"), new DismissClickListener(notification));
		}

		builder.setOnCancelListener(new ReadOnCancelListener(notification));

		return builder.create();
	}

	private synchronized void showNoticesByOrder() {
		List<NotificationData> l = NotificationDataManager.getLastNoticeList();

		if (l == null || l.isEmpty()) {
			finishWithEvent();
			return;
		}
		NotificationData notification = null;
		// Notices outside their date window are skipped but stay in the list. If only such notices
		// remain, the activity finishes with them unread.
		for (NotificationData item : l) {
			if (NotificationUtil.isValidDate(item.getOpen(), item.getClose(),
					NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE)) {
				notification = item;
				break;
			}
		}

		if (notification == null) {
			finishWithEvent();
			return;
		}

		// 현재 공지를 저장
		log.debug("show notice id:" + notification.getId() + " type:" + notification.getType() + " title:"
				+ notification.getTitle());
		// Each path that removes a notice calls this method again, so the call depth grows with
		// the number of notices handled without user input.
		currentNotification = notification;
		NotificationType type = notification.getType();
		switch (type) {
		case page:
			showPageNotice(notification);
			break;
		case banner2:
			showBannerNotice2(notification);
			break;
		default:
			showPopupNotice(notification);
			break;
		}
	}

	/**
	 * banner2 notices are dropped from the list without being displayed or marked read.
	 */
	private void showBannerNotice2(NotificationData notification) {
		NotificationDataManager.getLastNoticeList().remove(notification);
		showNoticesByOrder();
	}

	/**
	 * Replaces the activity's whole content with a new EventPageView and reports the display to
	 * the statistics log and to the stat listener when they are enabled.
	 */
	private void showPageNotice(NotificationData notification) {
		if (eventPage != null) {
			eventPage.removeAllViews();
		}
		final String idString = String.valueOf(notification.getId());
		eventPage = new EventPageView(activity);
		((EventPageView) eventPage).setId(notification.getId());
		((EventPageView) eventPage).setType(notification.getType());
		eventPage.setEventListener(new EventPageBaseView.EventPageListener() {
			// Makes the "notice" statistic go out once per page, even if onReadEvent fires
			// repeatedly.
			boolean readLogged = false;

			public void onClickClose() {
				closeEventWebView();
				if (LineNoticeConfig.getSendStatisticEnable()) {
					LineNotice.sendLog("close", idString, null);
				}
			}

			public void onReadEvent() {
				readEventWebView();
				if (!readLogged) {
					readLogged = true;
					if (LineNoticeConfig.getSendStatisticEnable()) {
						LineNotice.sendLog("notice", idString, null);
					}
				}
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		activity.setContentView(eventPage, params);

		eventPage.showView(notification.getContentUrl());
		if (LineNoticeConfig.getSendStatisticEnable()) {
			LineNotice.sendLog("showNotice", idString, null);
		}
		
		LineNoticeStatListener lineNoticeStatListener = LineNoticeConfig.getLineNoticeStatListener();
		if (lineNoticeStatListener != null) {
			lineNoticeStatListener.onDisplayPopup(notification.getId(), notification.getType());
		}
	}

	/**
	 * Non-null only while a page notice has been built; both closeEventWebView and onDestroy test
	 * it before use.
	 */
	private EventPageBaseView eventPage = null;

	/**
	 * Force-update and maintenance notices may sync with the server first. Unknown types produce
	 * no dialog.
	 */
	private void showPopupNotice(NotificationData notification) {
		Dialog dialog = null;
		NotificationType type = notification.getType();
		switch (type) {
		case forceupdate:
			updateNotifications();
			dialog = makeUpdateNotice(notification);
			break;
		case update:
			dialog = makeUpdateNotice(notification);
			break;
		case system:
			dialog = makeNormalNotice(notification);
			break;
		case maintenance:
			updateNotifications();
			dialog = makeMaintenanceNotice(notification);
			break;
		default:
			log.debug("showPopupNotice unknown type " + type.name());
			break;
		}

		// A notice with no dialog is removed without being marked read, and the next one is tried.
		if (dialog == null) {
			NotificationDataManager.getLastNoticeList().remove(notification);
			showNoticesByOrder();
			return;
		}

		// Touching outside never cancels the dialog; a back press still cancels it when the
		// builder made it cancelable.
		dialog.setCanceledOnTouchOutside(false);
		mCurrentDialog = dialog;

		// If show() throws, the error is only logged. The notice stays current and in the list,
		// and nothing advances until the next resume.
		try {
			dialog.show();
		} catch (Exception e) {
			log.error("showPopupNotice e:" + e);
		}
	}

	/**
	 * Syncs only after a pause/resume cycle, keyed on mIsShowingResumed.
	 */
	private void updateNotifications() {
		log.debug("updateNotifications mIsShowingResumed " + mIsShowingResumed);
		if (mIsShowingResumed) {
			NotificationManager.syncNoticeWithServer();
		}
	}
}
