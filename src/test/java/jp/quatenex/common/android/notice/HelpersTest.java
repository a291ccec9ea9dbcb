/*
 * Robolectric tests for the small helpers. They cover parsing and writing document attributes, the
 * hidden inputs injected into a contact form's WebView, network and device-id checks, contact-form
 * URL matching, hashing and Base64, ModeToString, and CustomAsyncTask.executeParallel. Several
 * tests change shared LineNoticeConfig values and Robolectric shadows of system services. Each
 * test sets what a step needs just before that step's call.
 */
package jp.quatenex.common.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentContent.LgAtcAttr;
import jp.quatenex.common.android.notice.commons.CustomAsyncTask;
import jp.quatenex.common.android.notice.util.DeviceParameterInjectionUtils;
import jp.quatenex.common.android.notice.util.ModeToString;
import jp.quatenex.common.android.notice.util.codec.Base64Utils;
import jp.quatenex.common.android.notice.util.security.MessageDigestUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void documentAttributesParseIntoNamedFieldsAndReserveMap() throws Exception {
		// The JSON holds a named field, an ordinary extra key, an extra key with an empty value,
		// and an empty key with a value.
		LgAtcAttr attr = LgAtcAttr.generateLgAtcAttr(new JSONObject("{\"subText\":\"a\",\"x\":\"1\",\"y\":\"\",\"\":\"z\"}"));
		assertEquals("a", attr.subText);
		// landingUrl is missing from the JSON, yet it reads as an empty string.
		assertEquals("", attr.landingUrl);
		// Only x lands in the reserve map; the empty value and the empty key are both left out.
		assertEquals(1, attr.reserveMap.size());
		assertEquals("1", attr.reserveMap.get("x"));
		// No JSON gives no attribute object, not an empty one.
		assertNull(LgAtcAttr.generateLgAtcAttr(null));
		// A content built without attributes carries none.
		assertNull(DocumentContent.Builder.build().getLgAtcAttr());
	}

	@Test
	public void documentAttributesWriteReserveEntriesAfterNamedOnes() throws Exception {
		LgAtcAttr attr = DocumentContent.Builder.buildAttriReserve().getLgAtcAttr();
		// toString writes the named fields in this fixed order as "name :value" with no separator,
		// then the reserve map in braces.
		assertEquals("{noticeCategory :600listDisplayType :700bannerImageUrl1 :800bannerImageUrl2 :900subText :600"
				+ "linkType :700landingUrl :800reserveMap :{reserve1:r100reserve2:r200reserve3:r300}}", attr.toString());
		// A reserve key that repeats a named field's name is written after that field, so its
		// value wins in the JSON.
		attr.reserveMap.put("subText", "override");
		// An empty reserve value is dropped from the JSON, as the check below shows.
		attr.reserveMap.put("empty", "");
		JSONObject json = LgAtcAttr.getJSON(attr);
		assertEquals("override", json.getString("subText"));
		assertEquals("r200", json.getString("reserve2"));
		assertFalse(json.has("empty"));
		// Seven named fields plus reserve1 to reserve3 make 10. The subText override only replaces
		// a key, and the empty entry adds none.
		assertEquals(10, json.length());

		JSONObject plain = LgAtcAttr.getJSON(new LgAtcAttr());
		// A fresh attribute with nothing set writes no keys at all.
		assertEquals(0, plain.length());
	}

	@Test
	public void contactFormGetsThreeEscapedHiddenInputs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no token passed, the form hashes this id into field 4.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network is what makes field 7 read WIFI.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LineNoticeConfig.setUserId("config-user");
		// The cached user hash shows up unchanged as field 5.
		LineNoticeConfig.setUserHashCache("hash-1");
		List<String> scripts = new ArrayList<String>();
		// Records each script instead of running it, so the test reads exactly what would be
		// injected.
		WebView webView = new WebView(app) {
			@Override
			public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
				scripts.add(script);
			}
		};

		// Only the phone argument is set, and its text holds a single quote and a backslash so the
		// escaping gets tested.
		DeviceParameterInjectionUtils.injectDeviceParameterToCsForm(webView, null, "it's \\", null, null, null);

		// There is one script per hidden input: lineInfo first, then phone, then mail.
		assertEquals(3, scripts.size());
		// The quote and the backslash each get a backslash in front, so the value stays inside the
		// JavaScript string literal.
		assertTrue(scripts.get(1).contains("i.name='phone';i.value='it\\'s \\\\';"));
		// A null mail becomes an empty value and is not left out.
		assertTrue(scripts.get(2).contains("i.name='mail';i.value='';"));
		// Every script ends by appending its input to the first form named inquiryForm.
		assertTrue(scripts.get(0).endsWith("document.getElementsByName('inquiryForm')[0];f.appendChild(i);"));
		// Pulls the lineInfo value out of the first script.
		String value = scripts.get(0).replaceAll(".*i.name='lineInfo';i.value='([^']*)'.*", "$1");
		// The value is Base64 of tab-separated UTF-8 text. The limit -1 keeps trailing empty
		// fields, so the count stays at nine.
		String[] fields = new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8).split("\t", -1);
		assertEquals(9, fields.length);
		assertEquals("config-user", fields[0]);
		// With no token passed, field 4 is the MD5 hash of ANDROID_ID.
		assertEquals(MessageDigestUtils.getMD5Hash("device-1"), fields[4]);
		assertEquals("hash-1", fields[5]);
		// This is field 6 while no SIM is set up; it changes once an operator is set below.
		assertEquals("VU5LTk9XTg==", fields[6]);
		assertEquals("WIFI", fields[7]);
		String ip = DeviceParameterInjectionUtils.getLocalIPAddress();
		assertEquals(ip == null ? "127.0.0.1" : ip, fields[8]);

		// Without a user id, field 0 reads "unknown". The token in the last argument takes field 4
		// in place of the device hash.
		LineNoticeConfig.setUserId(null);
		scripts.clear();
		DeviceParameterInjectionUtils.injectDeviceParameterToCsForm(webView, null, null, null, null, "token-1");
		// A looser pattern is enough here, because the first script holds a single i.value.
		value = scripts.get(0).replaceAll(".*i.value='([^']*)'.*", "$1");
		fields = new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8).split("\t", -1);
		assertEquals("unknown", fields[0]);
		assertEquals("token-1", fields[4]);

		// A ready SIM with no active network (airplane mode) still fills the form.
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSimOperatorName("Op");
		shadowOf(connectivity).setActiveNetworkInfo(null);
		scripts.clear();
		DeviceParameterInjectionUtils.injectDeviceParameterToCsForm(webView, null, null, null, null, "token-1");
		assertEquals(3, scripts.size());
		value = scripts.get(0).replaceAll(".*i.value='([^']*)'.*", "$1");
		fields = new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8).split("\t", -1);
		// Field 6 now differs, following the operator name set above. With no active network,
		// field 7 reads UNKNOWN.
		assertEquals("T3A=", fields[6]);
		assertEquals("UNKNOWN", fields[7]);
	}

	@Test
	public void deviceTokenAndNetworkType() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A connected mobile network counts as mobile and not as Wi-Fi.
		assertTrue(DeviceParameterInjectionUtils.isMobileNetwork(app));
		assertFalse(DeviceParameterInjectionUtils.isWifi(app));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network, the check reports no mobile network.
		assertFalse(DeviceParameterInjectionUtils.isMobileNetwork(app));

		// An empty ANDROID_ID counts as no device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		try {
			DeviceParameterInjectionUtils.getDeviceTokenNew(app);
			// AssertionError is an Error and not a RuntimeException, so the catch below can't
			// swallow this failure.
			throw new AssertionError("no token without ANDROID_ID");
		} catch (RuntimeException expected) {
			// Only this message passes, so any other RuntimeException fails the test.
			assertEquals("device id is null...!!!", expected.getMessage());
		}
	}

	@Test
	public void contactFormUrlsAreRecognised() throws Exception {
		// The hosts are read from the class's own Uri constants, so the test follows them if they
		// change.
		String host = csForm20Host("CS_FORM_2_0_URL_REAL");
		// The older form host, which is the same name without the -cc part.
		String legacyHost = host.replace("contact-cc.", "contact.");
		assertTrue(DeviceParameterInjectionUtils.isCsForm20Url("https://" + host + "/form?x=1"));
		assertTrue(DeviceParameterInjectionUtils.isCsFormUrl("https://" + csForm20Host("CS_FORM_2_0_URL_BETA") + "/"));
		// Plain http is refused even on the right host.
		assertFalse(DeviceParameterInjectionUtils.isCsFormUrl("http://" + host + "/"));
		// Having the right host only as a prefix of a longer name does not count.
		assertFalse(DeviceParameterInjectionUtils.isCsFormUrl("https://" + host + ".example.com/"));
		// The older host still counts as a contact form, but not as a 2.0 one.
		assertTrue(DeviceParameterInjectionUtils.isCsFormUrl("https://" + legacyHost + "/inquiry"));
		assertFalse(DeviceParameterInjectionUtils.isCsForm20Url("https://" + legacyHost + "/inquiry"));
		// The older host needs https too.
		assertFalse(DeviceParameterInjectionUtils.isCsFormUrl("http://" + legacyHost + "/inquiry"));
	}

	/**
	 * Reads a private static Uri field by name. setAccessible gets past the private access, and
	 * getAuthority gives the host, with a port if the Uri has one.
	 */
	private static String csForm20Host(String fieldName) throws Exception {
		Field field = DeviceParameterInjectionUtils.class.getDeclaredField(fieldName);
		field.setAccessible(true);
		return ((Uri) field.get(null)).getAuthority();
	}

	@Test
	public void hashesAndBase64() {
		// The known digest of "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MessageDigestUtils.getMD5Hash("abc"));
		// Hashing the string and hashing its bytes give the same digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MessageDigestUtils.getMD5Hash("abc".getBytes()));
		// the input is hashed before the salt
		assertEquals("1e21f6da01c5047e4bf45b0496bd6937", MessageDigestUtils.getMD5HashWithSalt("abc", "salt".getBytes()));
		assertEquals("169b3a2b0977ebee2eb1fd392c6aa470a3281d439ff32f20baea7309d7f40eec",
				MessageDigestUtils.getSHA256HashWithSalt("abc".getBytes(), "salt".getBytes()));

		// 100 bytes, valued 0 to 99.
		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		String encoded = Base64Utils.encodeToString(bytes);
		// The encoding comes out as one line, with no line breaks however long it gets.
		assertFalse(encoded.contains("\n"));
		// 100 bytes make 33 groups of three plus one leftover byte, so the text ends in two
		// padding characters.
		assertTrue(encoded.endsWith("YGFiYw=="));
		// Every byte is below 128, so the round trip through String is exact in any
		// ASCII-compatible charset.
		assertEquals(new String(bytes), Base64Utils.decodeToString(encoded));
		// A line break inside the input is skipped while decoding.
		assertEquals("abc", Base64Utils.decodeToString("YW\nJj"));
	}

	/**
	 * Two fields with set values, used to check how they are rendered.
	 */
	static class Sample {
		int count = 3;
		String name = "n";
	}

	@Test
	public void modeToStringListsTheClassesFields() {
		// Each field comes out as name:value on its own line between braces, with line breaks
		// around the block.
		assertEquals("\n{\ncount:3\nname:n\n}\n", ModeToString.Mode2String(new Sample()));
		// Null still gives the empty braces and does not throw.
		assertEquals("\n{\n}\n", ModeToString.Mode2String(null));
	}

	@Test
	public void executeParallelRunsTasksSideBySideOnThePool() throws Exception {
		// If the tasks ran one after another, waiting would hold the thread, time out and return
		// false. A true result proves that both ran at the same time.
		CountDownLatch latch = new CountDownLatch(1);
		CustomAsyncTask<Void, Void, Boolean> waiting = new CustomAsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return latch.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return false;
				}
			}
		};
		CustomAsyncTask<Thread, Void, Thread> releasing = new CustomAsyncTask<Thread, Void, Thread>() {
			@Override
			protected Thread doInBackground(Thread... params) {
				latch.countDown();
				return Thread.currentThread();
			}
		};
		// executeParallel returns the task itself.
		assertSame(waiting, waiting.executeParallel());
		assertSame(releasing, releasing.executeParallel(Thread.currentThread()));
		// releasing ran on a pool thread, not on the test thread that passed itself in.
		assertNotSame(Thread.currentThread(), releasing.get(5, TimeUnit.SECONDS));
		// True means the latch opened while waiting was still blocked.
		assertTrue(waiting.get(5, TimeUnit.SECONDS));
	}
}
