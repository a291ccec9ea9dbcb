package jp.quatenex.common.android.notice.notification;

import android.content.pm.ActivityInfo;

/**
 * Settings of the notice screen.
 */
public class NotificationConfig {

	private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	private NotificationConfig() {
	}

	/**
	 * An ActivityInfo.SCREEN_ORIENTATION_* value; UNSPECIFIED requests none.
	 */
	public static int getOrientation() {
		return orientation;
	}

	public static void setOrientation(int orientation) {
		NotificationConfig.orientation = orientation;
	}
}
