/*
 * Each test starts with a fresh data folder served by NoticeStubServer and with LineNoticeConfig
 * reset to the same settings. The config and the managers' state are static and would carry over
 * from test to test without this reset. A test puts files in the folder with write(), runs a task,
 * and calls idle() to get its callback.
 */
package jp.quatenex.common.android.notice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.quatenex.common.android.notice.notification.NotificationManager;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.NoticeStubServer;

/**
 * The stub server on a data folder of the test's own, and the library's settings as a host app
 * makes them. Tasks run on the calling thread; idle() hands their results over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTestBase {

	/**
	 * A new, empty folder for each test, removed after the test.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	protected NoticeStubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// AsyncTask work runs at once on the calling thread, so only the hand-off to the main
		// looper waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// Serves the files in the data folder.
		server = new NoticeStubServer(data.getRoot());
		LineNoticeConfig.setServerUrl(server.getUrl());
		LineNoticeConfig.setContext(app);
		LineNoticeConfig.setListener(null);
		LineNoticeConfig.setLineNoticeStatListener(null);
		// Statistics are switched off, so no statistic is sent during the tests.
		LineNoticeConfig.setSendStatisticEnable(false);
		LineNoticeConfig.setUserId(null);
		LineNoticeConfig.setUseRetryPolicy(true);
		// The retry tests rely on this count of 3.
		LineNoticeConfig.setRetryCount(3);
		// Clears the state that the notification managers keep between runs.
		NotificationManager.setRunning(false);
		NotificationDataManager.setLastNoticeList(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void write(String name, String content) throws Exception {
		File file = new File(data.getRoot(), name);
		// Creates any folders named in the path, such as marketing/.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	protected static void idle() {
		// Runs everything queued on the main looper, which is where task results are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
