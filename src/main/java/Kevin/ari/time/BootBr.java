/*
 * Starts BootService on each broadcast it receives, but only when the zkg value in the ZAIRTIME
 * preferences is 1. A missing key reads as -1, and then it only logs that the weekly timer is off.
 */
package Kevin.ari.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootBr extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		//自启动	
		//判断周期定时器是否打开
		SharedPreferences dw_sp = context.getSharedPreferences("ZAIRTIME",Context.MODE_PRIVATE);
		int z_zkg=dw_sp.getInt("zkg", -1);
		Log.i("TAG", "z_zkg==========="+z_zkg);
		//判断星期总开关是否打开
		if (z_zkg==1) {				
			//开启服务
			Intent start = new Intent(context, BootService.class);
			context.startService(start);
			Log.i("TAG", "开机自动服务自动启动.....");
		}else
		{
			Log.i("TAG", "z_zkg==========="+z_zkg+"没打开周期定时器");
		}
	}

}
