package jp.quatenex.common.android.notice.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;

/**
 * Opens a notice's links: the Play Store, the browser, another app, or the host app itself.
 */
public class LanLinkUtil {

	private static LogObject log = new LogObject("LAN-LanLinkUtil");

	private LanLinkUtil() {
	}

	/**
	 * Opens a market:// link. False when there is none or no app handles it.
	 */
	public static boolean checkAndExecutePlayStore(Activity activity, String market) {
		// A null link, an empty link or any other scheme is refused before an intent is built.
		if (StringUtils.isEmpty(market) || !market.startsWith("market://")) {
			return false;
		}
		return startView(activity, market);
	}

	public static void sendToBrowser(Activity activity, String url) {
		if (StringUtils.isNotEmpty(url)) {
			startView(activity, url);
		}
	}

	/**
	 * Sends an http or https link to the browser.
	 */
	public static boolean checkAndExecuteWebLink(Activity activity, String url) {
		// The result only says that the scheme matched; sendToBrowser drops whether a browser
		// actually opened.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			sendToBrowser(activity, url);
			return true;
		}
		return false;
	}

	/**
	 * Starts another app that handles the link. False when no app does.
	 */
	public static boolean checkAndExecuteLanLink(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Asking the package manager first means a link that no app handles returns false without
		// any attempt to start it.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		return startView(activity, url);
	}

	/**
	 * Hands the link to the host app's listener.
	 */
	public static void sendLinkToApp(String url) {
		AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		// With no listener set, the link goes nowhere.
		if (listener != null) {
			listener.onReceiveLink(url);
		}
	}

	private static boolean startView(Activity activity, String url) {
		try {
			// ACTION_VIEW on the parsed URI lets the system pick the handler by scheme.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			log.error("no app for " + url + " e:" + e);
			return false;
		}
	}
}
