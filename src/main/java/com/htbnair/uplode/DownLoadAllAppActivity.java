/*
 * Constructing it starts the work. A background task saves the file at url into the app's external
 * files directory, and the main-thread step hands a saved file to the package installer through an
 * ACTION_VIEW intent. An IOException is only logged, and then nothing is opened.
 */
package com.htbnair.uplode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * 在后台下载新版本到应用的存储, 然后交给系统安装
 */
public class DownLoadAllAppActivity {

	public DownLoadAllAppActivity(final Context context, final String url) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				File file = new File(context.getExternalFilesDir(null),
						url.substring(url.lastIndexOf('/') + 1));
				try {
					Ht_SystemUtil.copy(new URL(url).openStream(), new FileOutputStream(file));
					return file;
				} catch (IOException e) {
					Log.e("TAG", "下载失败", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}.execute();
	}
}
