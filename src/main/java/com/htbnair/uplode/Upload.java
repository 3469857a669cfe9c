/*
 * Queues a NetWorkTask and returns without waiting for the upload.
 */
package com.htbnair.uplode;

import android.content.Context;

public class Upload {

	// 在后台上传使用记录
	public static void UploadData(Context context) {
		new NetWorkTask(context).execute();
	}
}
