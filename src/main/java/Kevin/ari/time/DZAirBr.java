/*
 * Handles one slot of the scheduled airplane-mode broadcasts. The dz_slot extra, default 1,
 * selects the DZAIRTIME<slot> times and the DZWEEKAIRTIME<slot> weekday ticks. Action is taken
 * only when the chosen weekday's entry is 1. Then dz_Start_air=1 turns airplane mode on and
 * dz_Stop_air=1 turns it off through setAir, which uses the context field stored by onReceive.
 */
package Kevin.ari.time;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.Calendar;

public class DZAirBr extends BroadcastReceiver{
	//上下文
		private Context con;
		private Calendar calendar;
		/**
		 * zw and xq are parallel arrays. Each xq value is a Calendar.DAY_OF_WEEK number, where 1
		 * is Sunday, and zw at the same index is that day's preference key.
		 */
		String[] zw={"周日","周一","周二","周三","周四","周五","周六"};
		int[] xq={1,2,3,4,5,6,7};
		//当接收到广播的时候就会关闭或者开启飞行模式
		@Override
		public void onReceive(Context context, Intent intent) {
			calendar = Calendar.getInstance();
			con=context;
			Log.i("TAG", "今天是：" +calendar.get(Calendar.DAY_OF_WEEK));
			//跨过午夜的时段在次日结束, 结束时按开始的那天判断
			SharedPreferences tpreferences = con.getSharedPreferences("DZAIRTIME"+intent.getIntExtra("dz_slot", 1),Context.MODE_PRIVATE);
			// Times are compared as minutes since midnight. With start 23:00 (1380) and end 01:00
			// (60) the end is smaller, so a stop on Wednesday checks Tuesday's tick. Missing keys
			// read 0, which makes the values equal and causes no shift.
			if (intent.getIntExtra("dz_Stop_air", -1)==1
					&&tpreferences.getInt("dz_endHour", 0)*60+tpreferences.getInt("dz_endMinute", 0)
					<tpreferences.getInt("dz_startHour", 0)*60+tpreferences.getInt("dz_startMinute", 0)) {
				calendar.add(Calendar.DATE, -1);
			}
			//只有今天在设置中被勾选时才处理广播
			SharedPreferences spreferences = con.getSharedPreferences("DZWEEKAIRTIME"+intent.getIntExtra("dz_slot", 1),Context.MODE_PRIVATE);
			// At most one index matches the day, so setAir runs at most once for each extra.
			for (int i = 0; i < xq.length; i++) {
				Log.i("TAG", "--------------------------"+xq[i]);
				if (xq[i]==calendar.get(Calendar.DAY_OF_WEEK)) {
					Log.i("TAG", "22222--------------------------"+xq[i]);
					int f=spreferences.getInt(zw[i], 0);
					Log.i("TAG", "22222--------------------------"+zw[i]);
					Log.i("TAG", "22222--------------------------"+f);
					if (f==1) {
						Log.i("TAG", "3333333--------------------------"+f);
						int dz_Start_air=intent.getIntExtra("dz_Start_air", -1);
						int dz_Stop_air=intent.getIntExtra("dz_Stop_air", -1);
						Log.i("TAG", "dz_Start_air:"+dz_Start_air);
						Log.i("TAG", "dz_Stop_air:"+dz_Stop_air);
						if (dz_Start_air==1) {
							Log.i("TAG", "----周期-------BR---------TTTTTTTTTTT------");
							setAir(true);
						}
						if(dz_Stop_air==1)
						{				
							Log.i("TAG", "-----周期------BR---------FFFFFFFFFFF------");
							setAir(false);				
						}
					}
				}
					
			}			
		}
		//当需要进行飞行模式关闭和打开得时候调用该函数，传一个布尔值-->true：开启  false：关闭
		public void setAir(Boolean flag)
		{
			//获取内容提供者对象,并关闭或者开启飞行模式.
			ContentResolver cr = con.getContentResolver();
			
			//在关闭或者开启飞行模式的时候对flag的值进行判断只有是true并且当前的飞行模式为关闭时才开启飞行模式；或者flag是false并且当前的飞行模式状态为开启是才关闭飞行模式
			//飞行模式的设置在Settings.Global中, 写入要有WRITE_SECURE_SETTINGS权限, 状态广播只有系统能发; 没有权限时只记下日志
			if (flag&&Settings.Global.getString(cr, Settings.Global.AIRPLANE_MODE_ON).equals("0"))
			{
				//打开飞行模式
				try {
					// A write happens only when the current value is exactly "0" or "1" and
					// differs from the target, so repeated triggers leave a matching mode alone.
					Settings.Global.putString(cr, Settings.Global.AIRPLANE_MODE_ON, "1");
					Intent vintent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					vintent.putExtra("state", true);
					con.sendBroadcast(vintent);
				} catch (SecurityException e) {
					Log.w("TAG", "无权修改飞行模式", e);
				}
				
			}else if (!flag&&Settings.Global.getString(cr, Settings.Global.AIRPLANE_MODE_ON).equals("1"))
					  {
						//关闭  
						try {
							Settings.Global.putString(cr, Settings.Global.AIRPLANE_MODE_ON, "0");
							Intent vintent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
							vintent.putExtra("state", false);
							con.sendBroadcast(vintent);
						} catch (SecurityException e) {
							Log.w("TAG", "无权修改飞行模式", e);
						}
					  }
		}
}
