/*
 * Downloads one banner image on a background thread and stores its bytes in the notification
 * preferences database under its URL and notification id. doInBackground reads the whole HTTP
 * response into memory, and onPostExecute saves it only when the download produced bytes. Every
 * failure is logged and turned into a null result rather than thrown.
 */
package jp.quatenex.common.android.notice.notification;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.CustomAsyncTask;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;

@Instrumented
public class ImageDownloadTask extends
		CustomAsyncTask<Void, Void, byte[]> {

	private static LogObject log = new LogObject("LAN-ImageDownloadTask");

	String imageUrl;
	long notiId;

	public ImageDownloadTask(String imageUrl, long notiId) {
		super();
		this.imageUrl = imageUrl;
		this.notiId = notiId;
	}

	/**
	 * Returns the full response body, or null when the URL is empty, cannot be parsed, or any read
	 * fails.
	 */
	private byte[] downloadImage() {
		log.info("downloadImage imageUrl:" + imageUrl);

		if (StringUtils.isEmpty(imageUrl)) {
			LogInstrumentation.e("error", "ImageDownloadTask downloadImage imageUrl is null!");
			return null;
		}

		// Log time
		long before = System.currentTimeMillis();

		byte[] aryImg = null;

		HttpURLConnection urlConnection = null;

		InputStream is = null;

		ByteArrayOutputStream byteStream = null;

		try {
			// Surrounding whitespace is trimmed before parsing, so a padded URL still opens; the
			// original untrimmed string remains the database key.
			URL url = new URL(imageUrl.trim());
			urlConnection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());

			is = new BufferedInputStream(urlConnection.getInputStream());

			byteStream = new ByteArrayOutputStream();

			// read in 1 MB chunks
			byte[] buf = new byte[1024 * 1024 * 1];
			int readSize;

			// read returns -1 at end of stream, which ends the loop; a 2.5 MB image is copied in
			// three passes of 1 MB, 1 MB and 0.5 MB, or more if reads return less.
			while ((readSize = is.read(buf)) > 0) {
				byteStream.write(buf, 0, readSize);
			}

			aryImg = byteStream.toByteArray();

		} catch (MalformedURLException e1) {

			LogInstrumentation.e("error", "ImageDownloadTask e1:" + e1);
		} catch (IOException e2) {

			LogInstrumentation.e("error", "ImageDownloadTask e2:" + e2);

		} finally {
			// Each close has its own try, so a failure closing one stream still lets the other
			// stream and the connection be released.
			try {
				if (byteStream != null)
					byteStream.close();
			} catch (IOException e3) {
				LogInstrumentation.e("error", "ImageDownloadTask e3:" + e3);
			}

			try {

				if (is != null)
					is.close();
			} catch (IOException e4) {
				LogInstrumentation.e("error", "ImageDownloadTask e4:" + e4);
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Elapsed time is logged only in debug mode, measured from before the connection was
		// opened.
		if (LineNoticeConfig.isDebug()) {
			log.info("downloadImage time:"
					+ (System.currentTimeMillis() - before));
		}

		return aryImg;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected byte[] doInBackground(Void... args) {

		return downloadImage();

	}

	// After download completed
	protected void onPostExecute(byte[] aryImg) {

		// A null array means the download failed, so nothing is written and the database is left
		// as it was.
		if (aryImg != null) {
			NotificationPrefDBHelper helper = new NotificationPrefDBHelper(
					LineNoticeConfig.getContext());
			helper.insertBannerImg(imageUrl, notiId, aryImg);
		}

		super.onPostExecute(aryImg);

	}

}
