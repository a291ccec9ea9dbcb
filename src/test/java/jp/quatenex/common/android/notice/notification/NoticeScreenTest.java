/*
 * These tests drive NoticeNotificationActivity under Robolectric against a local notice server.
 * Each test writes a notices.json list, runs the same sync the host app runs, and builds the
 * activity from the intent that sync started. It then presses dialog buttons in a fixed order.
 * Assertions check the button labels, the intents started, the listener events, the log requests
 * the server received, and which notice ids NotificationDataManager holds in its last list.
 * Several tests sync again after finishing, to see which notices come back.
 */
package jp.quatenex.common.android.notice.notification;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.StubServerTestBase;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.res.NoticeLanguage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NoticeScreenTest extends StubServerTestBase {

	/**
	 * Listener callbacks are stored here in firing order. JUnit creates a new test instance for
	 * each test method, so every test starts with an empty list.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Set by sync(). It stays null until then, and the finish and pause/resume steps rely on it.
	 */
	private NoticeNotificationActivity activity;

	@Before
	public void listen() {
		LineNoticeConfig.setListener(new AbstractLineNoticeListener() {
			public void onFinishShowNotifications() {
				events.add("finished");
			}

			public void onMoveTaskToBack() {
				events.add("back");
			}

			public void onReceiveLink(String url) {
				events.add("link " + url);
			}
		});
	}

	/**
	 * Title and body are "T" and "B" followed by the id, so dialog("T3") finds notice 3. The value
	 * of more is appended raw and must begin with a comma. A key in it that repeats a fixed one
	 * appears twice: notice(2, "system", 1, ",\"close\":1000") ends with
	 * "close":4102444800000,"close":1000}.
	 */
	private static String notice(long id, String type, int format, String more) {
		return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"format\":" + format + ",\"title\":\"T" + id
				+ "\",\"body\":\"B" + id + "\",\"open\":0,\"close\":4102444800000" + more + "}";
	}

	private void notices(String... notices) throws Exception {
		// With no arguments, this writes {"notices":[]}.
		write("notices.json", "{\"notices\":[" + String.join(",", notices) + "]}");
	}

	/** Syncs as the host app does and lets Android start the screen the sync asked for. */
	private void sync() {
		NotificationManager.syncNoticeWithServer();
		// Runs the work the sync posted; without it, no started activity may be recorded yet and
		// the assertion below would fail.
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("screen started", started);
		// setup() takes the activity through create, start and resume, which is where its first
		// dialog appears.
		activity = Robolectric.buildActivity(NoticeNotificationActivity.class, started).setup().get();
	}

	private AlertDialog dialog(String title) {
		// Only the newest dialog is checked, so the title shows which notice the previous press
		// moved on to.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	private void press(AlertDialog dialog, int which, String word) {
		// The label is compared with the localized string for the key before clicking, and idle()
		// then lets the next dialog or intent appear.
		assertEquals(NoticeLanguage.getString(word), dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		idle();
	}

	private String opened() {
		// getNextStartedActivity removes the intent from the queue. Each call therefore reports a
		// new start, and null means nothing was started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getData().toString();
	}

	private List<Long> noticeIds() {
		List<Long> ids = new ArrayList<Long>();
		for (NotificationData n : NotificationDataManager.getLastNoticeList()) {
			ids.add(n.getId());
		}
		return ids;
	}

	@Test
	public void showsEachNoticeInOrderThenFinishes() throws Exception {
		List<String> shown = new ArrayList<String>();
		// Each call records type and id. At the end only the two page notices are expected here
		// and in the server log.
		LineNoticeConfig.setLineNoticeStatListener((id, type) -> shown.add(type + " " + id));
		LineNoticeConfig.setSendStatisticEnable(true);
		notices(notice(1, "system", 1, ""), notice(2, "system", 1, ",\"close\":1000"), notice(3, "banner2", 0, ""),
				notice(4, "page", 0, ",\"contentUrl\":\"https://example.com/p4\""),
				notice(5, "page", 0, ",\"contentUrl\":\"https://example.com/p5\""));
		sync();

		press(dialog("T1"), BUTTON_POSITIVE, "ok");

		// The page view is the first child of the content frame, and its first child is the
		// WebView loaded with contentUrl.
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) page.getChildAt(0);
		assertEquals("https://example.com/p4", shadowOf(webView).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the page-finished callback is called by hand.
		// The log then expects "notice" for id 4.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/p4");
		// Back returns true and moves on to notice 5 instead of ending the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		idle();

		page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Clicking child 1 of page 5 logs "close" for id 5 and finishes the activity, which fires
		// onFinishShowNotifications once.
		page.getChildAt(1).performClick();
		idle();

		assertTrue(activity.isFinishing());
		assertEquals(List.of("finished"), events);
		assertEquals(List.of("page 4", "page 5"), shown);
		assertEquals(List.of("subCategory=showNotice&id=4", "subCategory=notice&id=4", "subCategory=showNotice&id=5",
				"subCategory=close&id=5"), server.getLogs());
		// the expired notice is still listed, banner2 was dropped unread
		assertEquals(List.of(2L), noticeIds());

		activity.finish();
		NotificationManager.syncNoticeWithServer();
		idle();
		// After the second sync, notice 3 is listed again next to 2.
		assertEquals(List.of(2L, 3L), noticeIds());
	}

	@Test
	public void systemFormatButtonsOpenLinksAndMarkRead() throws Exception {
		Intent otherApp = new Intent(Intent.ACTION_VIEW, Uri.parse("sample://y"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.other";
		info.activityInfo.name = "Other";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(otherApp, info);
		notices(notice(1, "system", 2, ",\"linkUrl\":\"https://example.com/a\""),
				notice(2, "system", 4, ",\"linkUrl\":\"sample://x\",\"repeat\":true"),
				notice(3, "system", 4, ",\"linkUrl\":\"sample://y\""),
				notice(4, "system", 3, ",\"repeat\":true"), notice(5, "system", 4, ""), notice(6, "system", 2, ""));
		sync();

		AlertDialog dialog = dialog("T1");
		assertEquals(NoticeLanguage.getString("close"), dialog.getButton(BUTTON_NEGATIVE).getText().toString());
		press(dialog, BUTTON_POSITIVE, "go_link");
		assertEquals("https://example.com/a", opened());
		press(dialog("T2"), BUTTON_POSITIVE, "go_link");
		assertNull(opened());
		assertEquals(List.of("link sample://x"), events);
		press(dialog("T3"), BUTTON_POSITIVE, "go_link");
		assertEquals("sample://y", opened());
		// Notice 4 has repeat set but is dismissed with do_not_show, so it does not come back.
		press(dialog("T4"), BUTTON_NEGATIVE, "do_not_show");
		press(dialog("T5"), BUTTON_NEUTRAL, "later");
		press(dialog("T6"), BUTTON_NEGATIVE, "close");
		// The close button on the last notice ends the screen.
		assertTrue(activity.isFinishing());

		// only the repeat notice dismissed without do-not-show comes back
		activity.finish();
		NotificationManager.syncNoticeWithServer();
		idle();
		assertEquals(List.of(2L), noticeIds());
	}

	@Test
	public void updateOpensTheStoreAndForceUpdateSendsTheTaskBack() throws Exception {
		String market = ",\"marketAppLink\":\"market://details?id=com.example\"";
		// Notice 1 has a store link, notice 2 only a linkUrl, and notice 3 is a forced update.
		notices(notice(1, "update", 2, market), notice(2, "update", 1, ",\"linkUrl\":\"https://example.com/u\""),
				notice(3, "forceupdate", 1, market));
		sync();

		AlertDialog dialog = dialog("T1");
		assertEquals(NoticeLanguage.getString("later"), dialog.getButton(BUTTON_NEUTRAL).getText().toString());
		assertEquals(NoticeLanguage.getString("do_not_show"), dialog.getButton(BUTTON_NEGATIVE).getText().toString());
		press(dialog, BUTTON_POSITIVE, "update");
		// The positive button opens marketAppLink rather than a web URL.
		assertEquals("market://details?id=com.example", opened());
		dialog = dialog("T2");
		assertEquals(NoticeLanguage.getString("close"), dialog.getButton(BUTTON_NEGATIVE).getText().toString());
		press(dialog, BUTTON_POSITIVE, "update");
		// With no marketAppLink, update opens linkUrl, and the negative button reads close instead
		// of do_not_show.
		assertEquals("https://example.com/u", opened());

		dialog = dialog("T3");
		// The forced update cannot be cancelled. Pressing update opens the store, fires
		// onMoveTaskToBack, and leaves notice 3 listed.
		assertFalse(shadowOf(dialog).isCancelable());
		press(dialog, BUTTON_POSITIVE, "update");
		assertEquals("market://details?id=com.example", opened());
		assertEquals(List.of("back"), events);
		assertEquals(List.of(3L), noticeIds());
	}

	@Test
	public void maintenanceLetsOnlyListedUsersThrough() throws Exception {
		// The user id is matched against each whitelist target's value.
		LineNoticeConfig.setUserId("user1");
		String listed = ",\"targets\":[{\"type\":\"whitelist\",\"value\":\"user1\",\"condition\":\"\"}]";
		notices(notice(1, "maintenance", 1, listed),
				notice(2, "maintenance", 2, ",\"linkUrl\":\"https://example.com/m\"" + listed.replace("user1", "user2")),
				notice(3, "maintenance", 1, ""));
		sync();

		AlertDialog dialog = dialog("T1");
		// The listed user gets a neutral button with a literal label rather than a NoticeLanguage
		// string, and clicking it passes on to the next notice.
		assertEquals("WhiteListUser", dialog.getButton(BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(BUTTON_NEUTRAL).performClick();
		idle();

		dialog = dialog("T2");
		// The whitelist names user2, so the neutral button is hidden and the user cannot pass.
		assertEquals(View.GONE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
		press(dialog, BUTTON_POSITIVE, "show_contents");
		assertEquals("https://example.com/m", opened());
		assertEquals(List.of("back"), events);

		// still listed: the maintenance notice is shown again, terminate sends the task back
		activity.onPause();
		// Pausing and resuming shows the maintenance notice again, since this user is still not
		// listed.
		activity.onResume();
		idle();
		press(dialog("T2"), BUTTON_NEGATIVE, "terminate");
		assertEquals(List.of("back", "back"), events);
		// Notice 1, whose whitelist matched, is not in the list; notices 2 and 3 are.
		assertEquals(List.of(2L, 3L), noticeIds());
	}
}
