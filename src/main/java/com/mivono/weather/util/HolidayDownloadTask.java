/*
 * The download runs on a background thread, and its boolean reaches onPostExecute on the main
 * thread; that records the download in AdConfig and drops DataCleaner's held holidays, so the next
 * getHolidays reads the new file.
 */
package com.mivono.weather.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.mivono.weather.ad.AdConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the holiday data to <external storage>/Calendar/holiday.json. The data goes to a
 * temporary file first and replaces holiday.json only when it arrived whole; then it is marked
 * downloaded and the calendar reads it again.
 */
public class HolidayDownloadTask extends AsyncTask<Void, Void, Boolean> {
	private String url;
	private Context context;

	public HolidayDownloadTask(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Calendar");
		File part = new File(dir, "holiday.json.part");
		try {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			long length;
			long count = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				// A length of -1 means the server sent none, and then any read that ends normally
				// is accepted.
				length = conn.getContentLengthLong();
				byte[] buffer = new byte[2048];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
				}
			} finally {
				conn.disconnect();
			}
			// A short read is rejected: with Content-Length 5000 and only 4096 bytes received, the
			// check fails and the partial file is deleted below.
			if ((length < 0 || count == length) && part.renameTo(new File(dir, "holiday.json"))) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on a short read, a failed rename or an IOException; holiday.json is left as it
		// was.
		part.delete();
		return false;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (done) {
			AdConfig.setHolidayNewDownloaded(true);
			DataCleaner.clean(context, true);
		}
	}
}
