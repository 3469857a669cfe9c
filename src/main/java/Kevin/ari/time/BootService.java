/*
 * Re-arms the daily repeating alarms for the weekly airplane-mode window from the ZAIRTIME
 * preferences, then stops itself. onCreate calls bootStart, which builds two broadcasts to ZAirBr.
 * The start one carries z_Start_air=1 under request code 0 and the stop one carries z_Stop_air=1
 * under request code 1. Each is set to repeat every day at the stored start or end time.
 */
package Kevin.ari.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class BootService extends Service{

	private Context con ;
	private Calendar calendar;
	
	private static final String MY_ACTION_ZSTART = "sample.air.MY_ACTION_ZSTART";// 自定义Action
	private static final String MY_ACTION_ZSTOP = "sample.air.MY_ACTION_ZSTOP";// 自定义Action
	
	
    int i=0;
    int j=0;
    String zweek="";
	
	//返回当前服务绑定的 IBinder，如果客户端不能绑定此服务，服务应当返回null。
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {

		Log.i("TAG", "===========开机监听到了~==================");
	    bootStart();
	    super.onCreate();
	    //闹钟设好后服务就结束
	    stopSelf();
	}
	
public void bootStart()
{
	calendar = Calendar.getInstance();
	/****************判断周定时期任务 是否开启**********************/
	Log.i("TAG", "今天是：" +calendar.get(Calendar.DAY_OF_WEEK));	
	SharedPreferences zpreferences = getSharedPreferences("ZAIRTIME",Context.MODE_PRIVATE);
	int zstarth=zpreferences.getInt("z_startHour", -1);
	int zstartm=zpreferences.getInt("z_startMinute", -1);
	Log.i("TAG", zstarth+":"+zstartm);
	// A -1 means the key was never saved. A missing start or end time leaves every alarm
	// untouched.
	if (zstarth!=-1&&zstartm!=-1) {
			    int zendh=zpreferences.getInt("z_endHour", -1);
			    int zendm=zpreferences.getInt("z_endMinute", -1);
			    Log.i("TAG", zendh+":"+zendm);
			    if (zendh!=-1&&zendm!=-1) {
			    	
				    
			    	
					// The calendar is reset to now and given the stored hour and minute with zero
					// seconds and milliseconds. For example, a start of 22:30 gives today at
					// 22:30:00.000.
					calendar.setTimeInMillis(System.currentTimeMillis());
			    	Log.i("TAG", "-----------------------1-----------------------");
					calendar.set(Calendar.HOUR_OF_DAY, zstarth);
			    	Log.i("TAG", "------------------------2----------------------");
					calendar.set(Calendar.MINUTE, zstartm);
			    	Log.i("TAG", "-----------------------3-----------------------");
					calendar.set(Calendar.SECOND, 0);
					Log.i("TAG", "------------------------4----------------------");
					calendar.set(Calendar.MILLISECOND, 0);
					Log.i("TAG", "------------------------5----------------------");
					Log.i("TAG", "--------开机-----发出周期start广播--------------");

					Intent zstartintent=new Intent(this,ZAirBr.class);
					zstartintent.setAction(MY_ACTION_ZSTART);
					zstartintent.putExtra("z_Start_air", 1);
					//注册一个`ZAirBr.java`
					PendingIntent zstartPendingIntent = PendingIntent.getBroadcast(this, 0, zstartintent, PendingIntent. FLAG_UPDATE_CURRENT);
					// 设置定时器开启
					AlarmManager zstartalarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					//今天的时间已过就从明天开始, 结束跟在开始的那天
					if (!Contants.differSetTimeAndNowTime(calendar.getTimeInMillis())) calendar.add(Calendar.DATE, 1);
					// The two PendingIntents stay separate because they use different request
					// codes. FLAG_UPDATE_CURRENT with the same code replaces an earlier alarm
					// rather than adding another.
					zstartalarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, zstartPendingIntent);
					Log.i("TAG", "--------开机-------发出周期stop广播---------------");
					Intent zstopIntent = new Intent(this,ZAirBr.class);
					//注册一个`ZAirBr.java`
					zstopIntent.setAction(MY_ACTION_ZSTOP);
					zstopIntent.putExtra("z_Stop_air", 1);
					PendingIntent zstopPendingIntent = PendingIntent.getBroadcast(this,1, zstopIntent, PendingIntent. FLAG_UPDATE_CURRENT);
					// 设置定时器关闭
					calendar.set(Calendar.HOUR_OF_DAY, zendh);
					calendar.set(Calendar.MINUTE, zendm);
					if (!Contants.differSetTimeAndNowTime(calendar.getTimeInMillis())) calendar.add(Calendar.DATE, 1);
					zstartalarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, zstopPendingIntent);
				}		 
	} 
}

}
