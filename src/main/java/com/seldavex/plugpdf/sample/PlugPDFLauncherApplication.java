/*
 * At app start, refreshes a downloaded license file at most once per day, then initializes PlugPDF
 * with the key from that file, or with a built-in key when the file is absent or unreadable.
 * onCreate calls updateKey before getKey. The download runs on a thread pool and getKey does not
 * wait for it, so getKey reads whichever file is on storage at that moment.
 */
package com.seldavex.plugpdf.sample;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.seldavex.plugpdf.core.PlugPDF;
import com.seldavex.plugpdf.sample.utils.DownloadFileFromURL;
import com.seldavex.plugpdf.sample.utils.MyConstant;
import com.seldavex.plugpdf.sample.utils.Utils;

import java.io.File;

import org.json.JSONObject;

public class PlugPDFLauncherApplication extends Application {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate() {
		super.onCreate();
		updateKey();
		getKey();
	}

	private void updateKey() {
		sharedPreferences = getSharedPreferences("PDFWriter", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		long time = sharedPreferences.getLong("time", 0);
		// Whole days since the epoch: integer division drops the remainder, so 1.9 days' worth of
		// milliseconds gives 1.
		long CURRENT_TIME = System.currentTimeMillis() / 86400000L;

		Log.e("PDFWriterApp", "CURRENT_TIME: " + CURRENT_TIME + " | time: " + time);

		// Runs only when at least one whole day has passed since the stored day and a day was ever
		// stored; with the default 0 nothing is downloaded and no day is written here.
		if (CURRENT_TIME - time >= 1 && time != 0) {
			if (Utils.checkNetwork(getApplicationContext())) {
				// The stored day moves forward before the download starts, so a later start on the
				// same day skips the download even if this one fails.
				time = System.currentTimeMillis() / 86400000L;
				editor.putLong("time", time);
				editor.apply();

				new DownloadFileFromURL(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[]{"https://files.example/pdf_writer.json?dl=1", "pdf_writer.json"});
			}
		}
	}

	private void getKey() {
		boolean fileExist = new File(MyConstant.PATH_PDF_WRITER + "pdf_writer.json").exists();

		if (fileExist) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String key) {
					super.onPostExecute(key);
					// A null key means the file could not be read or parsed; both branches run the
					// same four init calls and differ only in the key.
					if (key != null) {
						try {
							PlugPDF.init(getApplicationContext(), key);
							PlugPDF.deployAssetFontResource(getApplicationContext());
							PlugPDF.enableUncaughtExceptionHandler();
							PlugPDF.setUpdateCheckEnabled(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							PlugPDF.init(getApplicationContext(), "YOUR_PLUGPDF_LICENSE_KEY");
							PlugPDF.deployAssetFontResource(getApplicationContext());
							PlugPDF.enableUncaughtExceptionHandler();
							PlugPDF.setUpdateCheckEnabled(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected String doInBackground(Void... voids) {
					try {
						String jsonData = Utils.readFileFromES(MyConstant.PATH_PDF_WRITER + "pdf_writer.json");

						if (jsonData != null) {
							JSONObject objectKey = new JSONObject(jsonData);
							// getString throws when a field is missing, so a file lacking either
							// "key" or "date" yields null and the built-in key is used.
							String key = objectKey.getString("key");
							String date = objectKey.getString("date");
							Log.e("PDFWriterApp", "DATE: " + date);
							return key;
						}
					} catch (Exception e) {
						// unreadable or incomplete file: fall back to the default key
					}

					return null;
				}
			}.execute();
		} else {
			try {
				PlugPDF.init(getApplicationContext(), "YOUR_PLUGPDF_LICENSE_KEY");
				PlugPDF.deployAssetFontResource(getApplicationContext());
				PlugPDF.enableUncaughtExceptionHandler();
				PlugPDF.setUpdateCheckEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
