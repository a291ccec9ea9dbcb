package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;
import jp.quatenex.common.android.notice.notification.model.NotificationData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the notice screen's state and syncs the notice list with the server.
 */
public class NotificationManager {

	private static LogObject log = new LogObject("LAN-NotificationManager");

	private static boolean running = false;
	private static Activity notificationInstance;

	private NotificationManager() {
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		NotificationManager.running = running;
	}

	public static Activity getNotificationInstance() {
		return notificationInstance;
	}

	public static void setNotificationInstance(Activity activity) {
		notificationInstance = activity;
	}

	/**
	 * Fetches the notice list {"notices":[{...}, ...]}, leaves out the notices already read, keeps
	 * the rest in {@link NotificationDataManager} and, when the notice screen is not running and
	 * notices remain, starts it.
	 */
	public static void syncNoticeWithServer() {
		new NoticeSyncTask().executeParallel();
	}

	private static class NoticeSyncTask extends NoticeAsyncTask<List<NotificationData>> {

		NoticeSyncTask() {
			super(null);
		}

		@Override
		protected NoticeApiResultPack<List<NotificationData>> getApiResult() {
			LineNoticeGetter<Object, Object, List<NotificationData>> getter = new LineNoticeGetter<Object, Object, List<NotificationData>>();
			getter.setJsonHandler(new NoticeJsonHandler<List<NotificationData>>(
					new NoticeJsonParser<List<NotificationData>>() {

						@Override
						public JSONObject parseToJson(List<NotificationData> model) throws JSONException {
							return null;
						}

						@Override
						public List<NotificationData> parseToModel(String json) throws JSONException {
							JSONArray notices = new JSONObject(json).getJSONArray("notices");
							List<NotificationData> list = new ArrayList<NotificationData>(notices.length());
							for (int i = 0; i < notices.length(); i++) {
								list.add(new NotificationData().parseToModel(notices.getJSONObject(i).toString()));
							}
							return list;
						}
					}));
			NoticeApiResultPack<List<NotificationData>> pack = getter.getData(ApiHelper.getNoticeListUrl());
			if (pack.getData() != null) {
				NotificationPrefDBHelper helper = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
				for (Iterator<NotificationData> it = pack.getData().iterator(); it.hasNext();) {
					if (helper.isReadNotice(it.next().getId())) {
						it.remove();
					}
				}
				helper.close();
			}
			return pack;
		}

		@Override
		protected void postExecute(NoticeCallbackResult<List<NotificationData>> result) {
			if (!result.isSuccess()) {
				log.error("syncNoticeWithServer " + result.getException());
				return;
			}
			List<NotificationData> list = result.getData();
			NotificationDataManager.setLastNoticeList(list);
			log.debug("syncNoticeWithServer notices:" + list.size());
			if (!running && !list.isEmpty()) {
				Context context = LineNoticeConfig.getContext();
				Intent intent = new Intent(context, NoticeNotificationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
}
