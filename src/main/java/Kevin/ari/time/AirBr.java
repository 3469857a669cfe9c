/*
 * Receives a broadcast carrying the integer extras Start_air and Stop_air and turns airplane mode
 * on or off to match. onReceive stores the context in a field that setAir then reads, so setAir
 * only works after onReceive has run. A stop request also resets the "kg" value in the AIRTIME
 * preferences to 0 before the mode is changed.
 */
package Kevin.ari.time;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

//自己创建BroadcastReceiver 必须继承BroadcastReceiver 并复写onReceive方法
public class AirBr extends BroadcastReceiver {

	//上下文
	private Context con;
	
	//当接收到广播的时候就会关闭或者开启飞行模式
	@Override
	public void onReceive(Context context, Intent intent) {
		con=context;
		
		// Missing extras read as -1, so only an explicit 1 triggers an action. An intent with both
		// extras set to 1 turns the mode on and then off again.
		int Start_air=intent.getIntExtra("Start_air", -1);
		int Stop_air=intent.getIntExtra("Stop_air", -1);
		Log.i("TAG", "Start_air:"+Start_air);
		Log.i("TAG", "Stop_air:"+Stop_air);
		if (Start_air==1) {
			Log.i("TAG", "-----------BR---------TTTTTTTTTTT------");
			setAir(true);
		}
		
		if(Stop_air==1)
		{
			//关闭时把"kg"开关清零
			SharedPreferences kg = con.getSharedPreferences("AIRTIME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = kg.edit();//存入数据
			editor.putInt("kg", 0);
			// commit writes synchronously, so the reset is already stored when setAir runs.
			editor.commit();
			
			Log.i("TAG", "-----------BR---------FFFFFFFFFFF------");
			setAir(false);				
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
				// The setting is written as the string "1" or "0", the same values the guards
				// above compare against. The state extra of the broadcast matches the value just
				// written.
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
