package jp.quatenex.common.android.notice.notification;

/**
 * Settings of the notice screen.
 */
public class NotificationConfig {

	private static int orientation = -1;

	private NotificationConfig() {
	}

	/**
	 * An ActivityInfo.SCREEN_ORIENTATION_* value, or -1 for none.
	 */
	public static int getOrientation() {
		return orientation;
	}

	public static void setOrientation(int orientation) {
		NotificationConfig.orientation = orientation;
	}
}
