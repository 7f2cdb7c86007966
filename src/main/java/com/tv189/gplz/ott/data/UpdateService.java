/*
 * Downloads the package at INSTALL_APK_URL into update.apk in the external cache directory on a
 * new thread, then opens the system installer with an ACTION_VIEW intent and stops the service.
 * The URL is read once per start command, so it must be set before the service starts.
 */
package com.tv189.gplz.ott.data;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 版本更新服务：下载 INSTALL_APK_URL 指向的安装包，完成后启动系统安装界面
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";

	public static String INSTALL_APK_URL = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The value is copied at start, so the thread uses this URL even if the static changes
		// later.
		final String url = INSTALL_APK_URL;
		final File apk = new File(getExternalCacheDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.close();
					in.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// A Service context has no task of its own, so starting an activity from it
					// needs NEW_TASK.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					// On any failure, including a bad URL, the error is only logged and no
					// installer opens.
					Log.e(TAG, "download " + url, e);
				}
				// The service stops after both success and failure.
				stopSelf();
			}
		}).start();
		// NOT_STICKY means the system does not restart the download if the process is killed.
		return START_NOT_STICKY;
	}
}
