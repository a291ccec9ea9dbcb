/*
 * Gathers device, app, carrier, network and address details into one tab-separated record. It then
 * passes that record, with phone and mail values, to a loaded support form page by running
 * JavaScript that adds hidden inputs to the form named inquiryForm. injectDeviceParameterToCsForm
 * drives the flow: it fills missing user values from LineNoticeConfig, builds the record through
 * getDeviceStatusInfo, Base64-encodes it and runs one script per field. Helpers classify the
 * active connection, choose a carrier label, hash the Android ID into a device token and find the
 * first non-loopback, non-link-local address. Two URL checks tell whether a page is a known form
 * host.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.util.security.MessageDigestUtils;

@Instrumented
public class DeviceParameterInjectionUtils {
	/**
	 * Fallback carrier label, used when no SIM is ready or the operator name is empty.
	 */
	static final String OPERATOR_NAME_UNKNOWN = "UNKNOWN";
	/**
	 * Compared against the active connection's extra info in isMaybeLineMobile.
	 */
	private static final String ACCESS_POINT_NAME_MVNO_LINE_MOBILE_JP = "line.me";

	private static final String TAG = DeviceParameterInjectionUtils.class
			.getSimpleName();

	/**
	 * Used with matches(), which must match the whole URL, so the trailing .* lets any path follow
	 * the listed prefixes.
	 */
	@Deprecated
	private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_BETA = Pattern
			.compile("^https://((line|line-web)[.]beta[.]naver[.]jp/cs/|contact[.]line-beta[.]me/|beta[.]m[.]help[.]naver[.]com/lineapp/).*");
	@Deprecated
	private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_REAL = Pattern
			.compile("^https://((line|line-web)[.]naver[.]jp/cs/|contact[.]line[.]me/|m[.]help[.]naver[.]com/lineapp/).*");

	/**
	 * Only the scheme and authority of these are read, in isCsForm20Url; their paths are ignored.
	 */
	private static final Uri CS_FORM_2_0_URL_BETA = Uri
			.parse("https://contact-cc.line-beta.me/");
	private static final Uri CS_FORM_2_0_URL_REAL = Uri
			.parse("https://contact-cc.line.me/");

	/**
	 * The label is the text written as the network field of the device record.
	 */
	enum NetworkType {
		CELLULAR("CELLULAR"), WIFI("WIFI"), UNKNOWN("UNKNOWN");

		NetworkType(String label) {
			this.label = label;
		}

		private final String label;

		String getLabel() {
			return this.label;
		}
	}

	private DeviceParameterInjectionUtils() {
		super();
	}

	private static void executeJavascript(final WebView webView,
			final String code) {
		// evaluateJavascript exists only from KITKAT on, so older versions run the script as a
		// javascript: URL through loadUrl. That is why makeCsParameterValueInjectionJs adds that
		// prefix.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(code, null);
		} else {
			webView.loadUrl(code);
		}
	}

	private static String getCarrierName(Context context) {
		String carrierName = null;
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The carrier is read only when the SIM is ready; otherwise carrierName stays null and
		// becomes UNKNOWN below. A match in isMaybeLineMobile replaces the SIM operator name with
		// a fixed label.
		if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			if (isMaybeLineMobile(context)) {
				carrierName = "LINE Mobile";
			} else {
				carrierName = manager.getSimOperatorName();
			}
		}
		if (TextUtils.isEmpty(carrierName)) {
			carrierName = OPERATOR_NAME_UNKNOWN;
		}
		return carrierName;
	}

	/**
	 * Returns nine tab-joined fields in a fixed order: userId, OS release, model, app version,
	 * device token, user hash, Base64 carrier, network label and IP. Tabs are stripped from the
	 * model and the carrier is Base64-encoded, so neither can add a field separator.
	 */
	static String getDeviceStatusInfo(Context context, String userId,
			String userHash, String deviceToken) {
		if (TextUtils.isEmpty(userHash)) {
			userHash = "";
		}
		String osVersion = Build.VERSION.RELEASE;
		String deviceModel = Build.MODEL.replaceAll("\t", "");
		String appVersion = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// An empty token is replaced by the hashed ANDROID_ID, which throws when that ID is empty.
		if (TextUtils.isEmpty(deviceToken)) {
			deviceToken = DeviceParameterInjectionUtils
					.getDeviceTokenNew(context);
		}
		String carrierName = getCarrierName(context);
		// Every Java platform must support UTF-8, so this catch is not expected to run.
		try {
			carrierName = Base64.encodeToString(
					carrierName.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// Wi-Fi is checked first; no active connection, or any type other than Wi-Fi, mobile or
		// WiMAX, stays UNKNOWN.
		NetworkType networkType = NetworkType.UNKNOWN;
		if (isWifi(context)) {
			networkType = NetworkType.WIFI;
		} else if (isMobileNetwork(context)) {
			networkType = NetworkType.CELLULAR;
		}

		String ipAddress = getIpAddress();

		return userId + '\t' + osVersion + '\t' + deviceModel + '\t'
				+ appVersion + '\t' + deviceToken + '\t'
				+ userHash + '\t' + carrierName + '\t' + networkType.getLabel()
				+ '\t' + ipAddress;
	}

	/**
	 * Returns the MD5 hex of the ANDROID_ID string; when StringUtils.isNotEmpty rejects the ID, it
	 * throws instead of returning a value.
	 */
	public static String getDeviceTokenNew(Context context) {
		String deviceToken = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (StringUtils.isNotEmpty(deviceToken)) {
			return MessageDigestUtils.getMD5Hash(deviceToken);
		} else {
			throw new RuntimeException("device id is null...!!!");
		}

	}

	private static String getIpAddress() {
		String ip = getLocalIPAddress();
		// Falls back to loopback text so the record's last field is never empty.
		if (TextUtils.isEmpty(ip)) {
			ip = "127.0.0.1";
		}
		return ip;
	}

	/**
	 * Walks interfaces and addresses in enumeration order and returns the first address that is
	 * not a wildcard, loopback or link-local address, IPv4 or IPv6. Returns null when none is
	 * found or when listing the interfaces throws SocketException.
	 */
	public static String getLocalIPAddress() {
		try {
			for (Enumeration<NetworkInterface> iterNetwork = NetworkInterface
					.getNetworkInterfaces(); iterNetwork.hasMoreElements();) {
				for (Enumeration<InetAddress> iterAddr = iterNetwork
						.nextElement().getInetAddresses(); iterAddr
						.hasMoreElements();) {
					InetAddress inetAddress = iterAddr.nextElement();
					if (!inetAddress.isAnyLocalAddress()
							&& !inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			if (LineNoticeConfig.isDebug()) {
				Log.w(TAG, e);
			}
		}

		return null;
	}

	public static void injectDeviceParameterToCsForm(WebView webView,
			String userId, String phone, String mail, String userHash,
			String regUserId) {
		if (webView == null) {
			return;
		}
		// Example: an empty userId with no configured ID gives "unknown" as the record's first
		// field.
		if (TextUtils.isEmpty(userId)) {
			String lineId = LineNoticeConfig.getUserId();
			userId = TextUtils.isEmpty(lineId) ? "unknown" : lineId;
		}
		if (TextUtils.isEmpty(userHash)) {
			userHash = LineNoticeConfig.getUserHashCache();
		}
		// regUserId goes in as the device token; an empty one is replaced by the hashed
		// ANDROID_ID.
		String deviceStatusInfo = getDeviceStatusInfo(webView.getContext(),
				userId, userHash, regUserId);
		if (LineNoticeConfig.isDebug()) {
			LogInstrumentation.d(TAG, "Device Info: " + deviceStatusInfo);
		}
		try {
			// The whole record is Base64-encoded again, so the carrier field ends up encoded
			// twice. The result holds only Base64 characters, so it has no tabs or quotes when
			// placed in the script.
			deviceStatusInfo = Base64.encodeToString(
					deviceStatusInfo.getBytes("UTF-8"),
					Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		executeJavascript(
				webView,
				makeCsParameterValueInjectionJs("lineInfo", deviceStatusInfo));

		// Null becomes "" because makeCsParameterValueInjectionJs calls replace on the value and
		// would throw on null.
		if (TextUtils.isEmpty(phone)) {
			phone = "";
		}
		if (LineNoticeConfig.isDebug()) {
			LogInstrumentation.v(TAG, "Phone number: " + phone);
		}
		executeJavascript(webView,
				makeCsParameterValueInjectionJs("phone", phone));

		if (TextUtils.isEmpty(mail)) {
			mail = "";
		}
		if (LineNoticeConfig.isDebug()) {
			LogInstrumentation.v(TAG, "Mail address: " + mail);
		}
		executeJavascript(webView,
				makeCsParameterValueInjectionJs("mail", mail));
	}

	/**
	 * Matches when both the scheme and the authority equal one of the two form URLs; the path and
	 * query are ignored. The authority includes any port or user info, so a URL that carries
	 * either does not match.
	 */
	public static boolean isCsForm20Url(String url) {
		boolean isCsForm20Url = false;
		Uri uri = Uri.parse(url);
		if (CS_FORM_2_0_URL_REAL.getScheme().equals(uri.getScheme())
				&& CS_FORM_2_0_URL_REAL.getAuthority().equals(uri.getAuthority())) {
			isCsForm20Url = true;
		} else if (CS_FORM_2_0_URL_BETA.getScheme().equals(uri.getScheme())
				&& CS_FORM_2_0_URL_BETA.getAuthority().equals(
						uri.getAuthority())) {
			isCsForm20Url = true;
		}
		return isCsForm20Url;
	}

	public static boolean isCsFormUrl(String url) {
		boolean isContactUsUrl = LEGACY_CONTACT_US_URL_PATTERN_BETA
				.matcher(url).matches()
				|| LEGACY_CONTACT_US_URL_PATTERN_REAL.matcher(url).matches();
		// The legacy patterns are tried first; the host check runs only when both fail.
		if (!isContactUsUrl) {
			isContactUsUrl = isCsForm20Url(url);
		}
		return isContactUsUrl;
	}

	/**
	 * True only on an active mobile or WiMAX connection whose APN extra info equals "line.me".
	 */
	private static boolean isMaybeLineMobile(Context context) {
		ConnectivityManager cmgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = cmgr.getActiveNetworkInfo();
		if (nwInfo == null) {
			return false;
		}
		int networkType = nwInfo.getType();
		if (networkType != ConnectivityManager.TYPE_MOBILE
				&& networkType != ConnectivityManager.TYPE_WIMAX) {
			return false;
		}
		// getExtraInfo can return null; calling equals on the constant then gives false instead of
		// throwing.
		String apnName = nwInfo.getExtraInfo();
		return ACCESS_POINT_NAME_MVNO_LINE_MOBILE_JP.equals(apnName);
	}

	public static final boolean isMobileNetwork(Context context) {
		boolean isMobileNetwork = false;

		ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// Both mobile and WiMAX count as cellular here.
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
						|| activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
					isMobileNetwork = true;
				}
			}
		}

		return isMobileNetwork;
	}

	public static boolean isWifi(Context context) {
		boolean isWifi = false;
		ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// Only TYPE_WIFI counts; Ethernet and other types return false.
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				}
			}
		}
		return isWifi;
	}

	private static String makeCsParameterValueInjectionJs(String name,
			String value) {
		// escape the value so it cannot break out of the JavaScript string literal
		String escapedValue = value.replace("\\", "\\\\").replace("'", "\\'");
		// Example: name "phone" with value O'Neil gives i.value='O\'Neil'. If the page has no
		// element named inquiryForm, f is undefined and appendChild fails in the page, so no input
		// is added.
		return "javascript:var i = document.createElement('input');i.type='hidden';i.name='"
				+ name
				+ "';i.value='"
				+ escapedValue
				+ "';var f = document.getElementsByName('inquiryForm')[0];f.appendChild(i);";
	}
}
