/*
 * Each start command runs on its own thread, which downloads, writes the file, starts the
 * installer and then calls stopSelf with that start's id. Android stops the service only when that
 * id is the latest, so a later download keeps it running. START_NOT_STICKY means the system does
 * not restart a killed service to finish the work.
 */
package com.galribex;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.galribex.interstitial.device.AdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads an ad's app ("adview_url", named by "package") into the app's storage, then hands the
 * file to the installer.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(intent.getStringExtra("adview_url"), intent.getStringExtra("package"));
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String url, String packageName) {
		InputStream in = AdLog.openAsset(this, url);
		// A null stream ends this start with no file written and no installer started.
		if (in == null) {
			return;
		}
		// Named after the package, or download.apk when none is given; an existing file of that
		// name is overwritten.
		File file = new File(getFilesDir(), (packageName != null ? packageName : "download") + ".apk");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(AdLog.readStream(in));
		} catch (IOException e) {
			AdLog.logError("download failed: " + url, e);
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
