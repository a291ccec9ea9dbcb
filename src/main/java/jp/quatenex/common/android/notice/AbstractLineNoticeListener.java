package jp.quatenex.common.android.notice;

/**
 * Events of the notice screen. The host app overrides what it needs.
 */
public abstract class AbstractLineNoticeListener {

	/** The notice screen has no notice left to show and finishes. */
	public void onFinishShowNotifications() {
	}

	/** A force update or maintenance notice sent the task to the back. */
	public void onMoveTaskToBack() {
	}

	/** A notice link that neither a browser nor another app handles, for the app itself. */
	public void onReceiveLink(String url) {
	}
}
