package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.marketing.MarketingEventListTask;
import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;
import jp.quatenex.common.android.notice.notification.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.NoticeStubServer;

/**
 * README's example: the host app's part. Robolectric stands in for Android and
 * stubs/NoticeStubServer for the notice server. Run with
 * mvn -B test -Dtest=NoticeExample [-Dnotice.data=stubs/data] [-Dnotice.category=sale]
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeExample {

	private boolean movedToBack;

	@Test
	public void run() throws Exception {
		// tasks run at once on the calling thread, so each result is there when the looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NoticeStubServer server = new NoticeStubServer(new File(System.getProperty("notice.data", "stubs/data")));
		Application app = RuntimeEnvironment.getApplication();
		LineNoticeConfig.setServerUrl(server.getUrl());
		LineNoticeConfig.setContext(app);
		LineNoticeConfig.setUserId("user1");
		LineNoticeConfig.setSendStatisticEnable(true);
		LineNoticeConfig.setLineNoticeStatListener((id, type) -> System.out.println("stat: shown " + type + " " + id));
		LineNoticeConfig.setListener(new AbstractLineNoticeListener() {
			public void onFinishShowNotifications() {
				System.out.println("listener: notice screen finished");
			}

			public void onMoveTaskToBack() {
				System.out.println("listener: task moved to back");
				movedToBack = true;
			}

			public void onReceiveLink(String url) {
				System.out.println("listener: link for the app " + url);
			}
		});

		NotificationManager.syncNoticeWithServer();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null) {
			System.out.println("no notice to show");
		} else {
			NoticeNotificationActivity activity = Robolectric.buildActivity(NoticeNotificationActivity.class, started)
					.setup().get();
			while (!activity.isFinishing() && !movedToBack) {
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("popup: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
					Button button = pick(dialog);
					System.out.println("  press: " + button.getText());
					button.performClick();
				} else {
					ViewGroup page = activity.findViewById(android.R.id.content);
					ViewGroup eventPage = (ViewGroup) page.getChildAt(0);
					WebView webView = (WebView) eventPage.getChildAt(0);
					String url = shadowOf(webView).getLastLoadedUrl();
					System.out.println("page: " + url);
					shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
					System.out.println("  press: " + ((Button) eventPage.getChildAt(1)).getText());
					eventPage.getChildAt(1).performClick();
				}
				idle();
				for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
					System.out.println("  opened: " + intent.getData());
				}
			}
		}
		System.out.println("server logs: " + server.getLogs());

		LineNotice.sendLog("example", "42", result -> System.out.println("sendLog: " + result));
		idle();
		new MarketingEventListTask(System.getProperty("notice.category", "sale"),
				result -> System.out.println("marketing events: " + result)).executeParallel();
		idle();
		server.stop();
	}

	/** Later, or the white-list button, where there is one; else the first button. */
	private static Button pick(AlertDialog dialog) {
		Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		return neutral != null && neutral.getVisibility() == View.VISIBLE ? neutral
				: dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
