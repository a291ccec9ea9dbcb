package jp.quatenex.common.android.notice.notification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's own database: banner images and the ids of notices already read.
 */
public class NotificationPrefDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lan_notification.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_BANNER_IMG = "banner_img";
	public static final String TABLE_READ_NOTICE = "read_notice";

	public NotificationPrefDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_BANNER_IMG
				+ " (url TEXT NOT NULL, noti_id INTEGER NOT NULL, img BLOB, PRIMARY KEY (url, noti_id))");
		db.execSQL("CREATE TABLE " + TABLE_READ_NOTICE + " (id INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the image under url and notiId, replacing an earlier one.
	 */
	public void insertBannerImg(String url, long notiId, byte[] img) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("noti_id", notiId);
		values.put("img", img);
		getWritableDatabase().replace(TABLE_BANNER_IMG, null, values);
	}

	public void insertReadNotice(long id) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		getWritableDatabase().replace(TABLE_READ_NOTICE, null, values);
	}

	public boolean isReadNotice(long id) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE_READ_NOTICE + " WHERE id = ?",
				new String[] { String.valueOf(id) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
