/*
 * Network helpers for the upload and update code. They give the server base address from the
 * htbnair.server system property and a connectivity check. They also give the text of
 * <server>/update read as UTF-8, with "" on any IOException, and the installed versionCode, with 0
 * if the package is not found. A buffered stream copy completes the set.
 */
package com.htbnair.uplode;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Ht_SystemUtil {

	// 服务器地址: 系统属性htbnair.server, 默认本机
	static String getServerUrl() {
		return System.getProperty("htbnair.server", "http://localhost:8080");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	// 从服务器取最新版本的JSON, 取不到时为""
	public static String getLauncherUpdateJSONString() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(new URL(getServerUrl() + "/update").openStream(), out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// Both streams are closed once the input ends, so callers hand over streams they will not
		// reuse.
		in.close();
		out.close();
	}
}
