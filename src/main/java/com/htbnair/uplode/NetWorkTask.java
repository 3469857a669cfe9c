/*
 * Runs off the main thread. When a network is up it reads the launch count and every stored tag
 * and closes the database. It then POSTs them as one form body, such as UseNum=2&content=a1, to
 * <server>/upload, logging the response code or any IOException. Without a network it does
 * nothing.
 */
package com.htbnair.uplode;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htbnair.db.MySqlDb;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把使用记录(启动次数和按键标记)POST到服务器
 */
public class NetWorkTask extends AsyncTask<Void, Void, Void> {

	private Context context;

	public NetWorkTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (Ht_SystemUtil.isNetworkAvailable(context)) {
			MySqlDb mysql = new MySqlDb(context);
			mysql.openSql();
			String record = "UseNum=" + mysql.getCount("UseNum") + "&content="
					+ TextUtils.join(",", mysql.getContents());
			mysql.closeSql();
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(
						Ht_SystemUtil.getServerUrl() + "/upload").openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(record.getBytes("UTF-8"));
				conn.getOutputStream().close();
				// getResponseCode sends the request and waits for the reply.
				Log.i("TAG", "上传使用记录: " + conn.getResponseCode());
				conn.disconnect();
			} catch (IOException e) {
				Log.e("TAG", "上传使用记录失败", e);
			}
		}
		return null;
	}
}
