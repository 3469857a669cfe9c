/*
 * Checks a server for a newer version in the background and offers to download it. onPreExecute
 * may show a spinner. doInBackground reads the first entry of the "ary" array from the update JSON
 * into an AppBaseInfo and compares its versionCode with the installed one. onPostExecute then
 * shows the prepared dialog or an up-to-date toast, and the boolean fields carry the outcome from
 * the background thread to the UI thread.
 */
package Kevin.ari.time;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.htbnair.uplode.DownLoadAllAppActivity;
import com.htbnair.uplode.Ht_SystemUtil;
import com.htbnair.uplode.Upload;

import org.json.JSONException;
import org.json.JSONObject;

//自动更新启动器版本异步任务更新
class GetHt_WriteUpadteAppBaseInfoUpdateTask extends
		AsyncTask<Void, Void, Void> {
	ProgressDialog pd;
	AlertDialog.Builder updateDlg;
	/**
	 * isPd starts true and is cleared in three cases: there is no network, the JSON fails to
	 * parse, or a newer version is found.
	 */
	boolean isPd = true;
	boolean isUpdateDlg = false;
	boolean pdshow = false;
	boolean VersionUpdate = false;
	Context context;

	public GetHt_WriteUpadteAppBaseInfoUpdateTask(Context context,boolean pdshow) {
		super();
		this.pdshow = pdshow;
		this.context = context;
		// The dialog objects are created up front with the given context. pdshow only controls
		// whether the spinner and the toast appear.
		pd = new ProgressDialog(context);
		updateDlg = new AlertDialog.Builder(context);

	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (pdshow) {
			pd.dismiss();
		}
		if (isUpdateDlg) {
			// The dialog's title, message and buttons are filled in on the background thread but
			// shown only here, on the UI thread.
			updateDlg.create();
			updateDlg.show();
		}
		// isPd stays true only when the server answered and offered nothing newer.
		if (!VersionUpdate && isPd) {
			if (pdshow) {
				Toast.makeText(context, "当前已经是最新版,无须更新.", Toast.LENGTH_SHORT)
						.show();
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (pdshow) {
			pd.setTitle("正在更新");
			pd.setMessage("正在更新，请稍后...");
			pd.setCancelable(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		if (!Ht_SystemUtil.isNetworkAvailable(context)) {
			isPd = false;
		} else {
			JSONObject jsonobj;
			AppBaseInfo launcher = new AppBaseInfo();
			try {
				jsonobj = new JSONObject(Ht_SystemUtil
						.getLauncherUpdateJSONString().trim()).getJSONArray(
						"ary").getJSONObject(0);
				launcher.setAppName(jsonobj.getString("appName"));
				launcher.setDownloadUrl(jsonobj.getString("downloadUrl"));
				launcher.setVersionCode(jsonobj.getInt("versionCode"));
				launcher.setVersionName(jsonobj.getString("versionName"));
				launcher.setAuthor(jsonobj.getString("detailDec"));
			} catch (JSONException e) {
				isPd = false;
				Log.e("UpdateTask", "无法解释更新JSON");
			}
			final String downurl = launcher.getDownloadUrl();

			// A higher remote versionCode, such as 12 against an installed 10, prepares the dialog
			// and sets the flags. An equal or lower one leaves the toast path open.
			if (launcher.getVersionCode() > Ht_SystemUtil
					.getVersionCode(context)) {
				updateDlg
						.setTitle("发现新版?")
						.setMessage(
								"发现新版本" + launcher.getVersionName()
										+ "，是否下载？\n\r"
										+ launcher.getAuthor())
						.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										downLauncher(context, downurl);
										Upload.UploadData(context);
																			
									}
								}).setNegativeButton("取消", null);
				isUpdateDlg = true;
				isPd = false;
				VersionUpdate = true;
			} else {
				VersionUpdate = false;
			}
		}
		return null;
	}

	// 下载新版本
	void downLauncher(Context context, String url) {
		new DownLoadAllAppActivity(context, url);
	}
}
