/*
 * Answers whether a network is connected and picks a directory for cached files. It prefers
 * external storage when it is mounted and otherwise falls back to the app's cache directory.
 */
package org.codechimp.apprater;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Network state and the library's cache folders.
 */
public class RateUtils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Android/data/<packageName>/files/<dir> on mounted external storage, else
	 * <cache dir>/files/<dir>; made on demand.
	 */
	public static File dirCache(Context context, String dir, String packageName) {
		File storageDir;
		// Only the fully mounted state uses external storage; any other state, read-only included,
		// uses the internal cache.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// For example, dir "images" with packageName "apps" gives
			// <external>/Android/data/apps/files/images.
			storageDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/files/" + dir);
		} else {
			storageDir = new File(context.getCacheDir(), "files/" + dir);
		}
		if (!storageDir.exists()) {
			// The result of mkdirs is not checked, so the returned directory may still be missing;
			// callers only notice when they write into it.
			storageDir.mkdirs();
		}
		return storageDir;
	}
}
