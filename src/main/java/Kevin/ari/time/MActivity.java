/*
 * Runs a screen with two timers, each with a start time and an end time: a one-off pair, and a
 * weekly pair limited to chosen weekdays. The time buttons open 24-hour pickers that save hours
 * and minutes into the AIRTIME or ZAIRTIME preferences, and the weekday dialog saves per-day flags
 * into ZWEEKAIRTIME and rebuilds repeatString2. Each switch button reads those values and flips
 * its stored kg or zkg state. Switching on schedules start and stop broadcasts to AirBr or ZAirBr
 * through AlarmManager; switching off cancels them and writes airplane mode off. onCreate restores
 * button labels, switch images and weekday text from the three preference files, and each press is
 * also recorded through MySqlDb.
 */
package Kevin.ari.time;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.htbnair.db.MySqlDb;
import com.htbnair.uplode.Ht_SystemUtil;
import com.htbnair.uplode.NetWorkTask;

import java.util.Calendar;

public class MActivity extends Activity {
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static MActivity instance;

	
	private Context context;

	private Button start_time;
	private Button end_time;
	private Button start_stop;
	private Button z_start_time;
	private Button z_end_time;
	private Button z_start_stop;
	private TextView textweek;
	private Button d_bt;
	private LinearLayout z_button;

	private Calendar calendar;

	/**
	 * The action strings, together with the receiver class and the request code, tell the four
	 * PendingIntents apart; the cancel branches rebuild the same three values so that AlarmManager
	 * matches the scheduled alarms.
	 */
	private static final String MY_ACTION_START = "sample.air.MY_ACTION_START";
	private static final String MY_ACTION_STOP = "sample.air.MY_ACTION_STOP";
	private static final String MY_ACTION_ZSTART = "sample.air.MY_ACTION_ZSTART";
	private static final String MY_ACTION_ZSTOP = "sample.air.MY_ACTION_ZSTOP";

	/**
	 * Both toggles are reloaded from the stored kg or zkg on each press, and only their parity
	 * matters.
	 */
	int startToggle = 0;
	int zToggle = 0;

	/**
	 * Delays are milliseconds added to today's start or end time; 24 * 60 * 60 * 1000 moves a time
	 * one day ahead.
	 */
	int startDelay = 0;
	int stopDelay = 0;

	int zStartDelay = 0;
	int zStopDelay = 0;
	/**
	 * Index 0 to 6 runs from Monday to Sunday, and the labels double as the keys in ZWEEKAIRTIME
	 * and as the dialog's items.
	 */
	private String[] week = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * Initial check marks for the weekday dialog, refilled in onCreate from the saved flags.
	 */
	private boolean[] bweek = { true, false, false, false, false, false, false };
	private ListView listweek;
	/**
	 * Space-separated names of the saved days, built once in onCreate for textweek.
	 */
	String zweek = "";

	/**
	 * This exact placeholder text tells ZButton that no weekday has been saved or confirmed yet.
	 */
	private String repeatString2 = "目前无设置";
	/**
	 * Saved weekday flags as read in onCreate, with 0 for a day that has no entry.
	 */
	private int[] zws;

	

	/**
	 * One 0/1 flag per weekday, in the same order as week; repeatString2 is rebuilt from these
	 * flags.
	 */
	private int[] zweekxzs = { 1, 0, 0, 0, 0, 0, 0 };

	

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.m);
		context=this;
		instance = this; 
		
		// Reads the stored "UseNum" count and writes it back one higher; Integer.parseInt throws
		// NumberFormatException if the stored value is not a decimal integer.
		MySqlDb mysql= new MySqlDb(this);
		mysql.openSql();
		String useNum = mysql.getCount("UseNum");
		mysql.update("UseNum", (Integer.parseInt(useNum)+1)+"");
		mysql.closeSql();
		
		// Started asynchronously, so the rest of onCreate does not wait for it.
		new NetWorkTask(this).execute();
		
		
		// The shared calendar supplies the initial hour and minute of both time pickers. ButtonRB
		// and ZButton later move it to a saved end time, so after a switch-on the pickers open at
		// that time.
		calendar = Calendar.getInstance();
		start_time = (Button) findViewById(R.id.start_time);
		end_time = (Button) findViewById(R.id.end_time);
		start_stop = (Button) findViewById(R.id.start_stop);
		d_bt = (Button) findViewById(R.id.bt_duoge);
		z_button = (LinearLayout) findViewById(R.id.z_button);
		textweek = (TextView) findViewById(R.id.textweek);
		z_start_time = (Button) findViewById(R.id.z_start_time);
		z_end_time = (Button) findViewById(R.id.z_end_time);
		z_start_stop = (Button) findViewById(R.id.z_start_stop);

		start_time.setOnClickListener(new TimeButton(start_time, true));
		end_time.setOnClickListener(new TimeButton(end_time, false));
		z_start_time.setOnClickListener(new ZTimeButton(z_start_time, true));
		z_end_time.setOnClickListener(new ZTimeButton(z_end_time, false));

		d_bt.setOnClickListener(new DTimeButton(d_bt));

		// 单次定时设置存储在AIRTIME中
		SharedPreferences preferences = this.getSharedPreferences("AIRTIME", Context.MODE_PRIVATE);
		// -1 means the value was never picked; the button then keeps its layout text.
		int starth = preferences.getInt("startHour", -1);
		int startm = preferences.getInt("startMinute", -1);
		int endh = preferences.getInt("endHour", -1);
		int endm = preferences.getInt("endMinute", -1);
		Log.i("TAG", "---starth---" + starth + "----startm--" + startm
				+ "---endh--" + endh + "--endm---" + endm);
		if (starth != -1 && startm != -1) {
			start_time.setText(formatTime(starth, startm));
		}
		if (endh != -1 && endm != -1) {
			end_time.setText(formatTime(endh, endm));
		}
		// kg is 1 for on and 0 for off; with no stored value (-1) the switch keeps its layout
		// background.
		int kg = preferences.getInt("kg", -1);
		if (kg == 1) {
			start_stop.setBackgroundResource(R.drawable.start);
		} else if (kg == 0) {
			start_stop.setBackgroundResource(R.drawable.stop);
		}
		// 周期定时设置存储在ZAIRTIME中
		SharedPreferences zpreferences = this.getSharedPreferences("ZAIRTIME",
				Context.MODE_PRIVATE);
		int z_starth = zpreferences.getInt("z_startHour", -1);
		int z_startm = zpreferences.getInt("z_startMinute", -1);
		int z_endh = zpreferences.getInt("z_endHour", -1);
		int z_endm = zpreferences.getInt("z_endMinute", -1);
		Log.i("TAG", "---z_starth---" + z_starth + "----z_startm--" + z_startm
				+ "---z_endh--" + z_endh + "--z_endm---" + z_endm);
		if (z_starth != -1 && z_startm != -1) {
			z_start_time.setText(formatTime(z_starth, z_startm));
		}
		if (z_endh != -1 && z_endm != -1) {
			z_end_time.setText(formatTime(z_endh, z_endm));
		}
		int zkg = zpreferences.getInt("zkg", -1);
		Log.i("TAG", zkg + "--------------------");
		if (zkg == 1) {
			z_start_stop.setBackgroundResource(R.drawable.start);
		} else if (zkg == 0) {
			z_start_stop.setBackgroundResource(R.drawable.stop);
		}
		// 选中的星期存储在ZWEEKAIRTIME中
		SharedPreferences zwpreferences = this.getSharedPreferences(
				"ZWEEKAIRTIME", Context.MODE_PRIVATE);
		// zws keeps 0 for missing days, while zweekxzs defaults Monday to 1 just below.
		zws = new int[7];
		for (int i = 0; i < zws.length; i++) {
			zws[i] = zwpreferences.getInt(week[i], 0);
			Log.i("TAG", zws[i] + "");
			// The chooser opens with the saved days, or with 周一 while none were ever saved.
			zweekxzs[i] = zwpreferences.getInt(week[i], i == 0 ? 1 : 0);
			bweek[i] = zweekxzs[i] == 1;
		}
		// For example, saved flags for Monday and Wednesday give "周一 周三 ", with a trailing space.
		for (int j = 0; j < zws.length; j++) {
			if (zws[j] == 1) {
				zweek += week[j] + " ";
			}
		}
		textweek.setText(zweek);
		// The saved days in the chooser's form, e.g. "周一,周三,", for ZButton.
		if (!zweek.equals("")) {
			repeatString2 = zweek.replace(' ', ',');
		}
		start_stop.setOnClickListener(new ButtonRB());
		z_button.setOnClickListener(new ChooesClickLisener());
		z_start_stop.setOnClickListener(new ZButton());

		// Runs after the UI is set up; it starts the update check only when a network is
		// available.
		this.checkVersion();
	}

	/**
	 * Switches the one-off timer: an odd count turns it on and schedules one start and one stop
	 * alarm, and an even count cancels both.
	 */
	class ButtonRB implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			
			// Records the tag "a1" for this press before any other work.
			MySqlDb mysql= new MySqlDb(context);
			mysql.openSql();
			mysql.addContent("a1");
			mysql.closeSql();
			
			SharedPreferences preferences = MActivity.this.getSharedPreferences(
					"AIRTIME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// For example, no stored kg gives 0 + 1 = 1, so the first press switches on; a stored
			// 1 gives 2, which switches off.
			startToggle = preferences.getInt("kg", 0);
			startToggle++;
			
			
			
			
			
			
			Log.i("TAG", startToggle % 2 + "");
			if (startToggle % 2 == 1) {
				// kg = 1 is only put in the editor here. The returns for a missing time skip
				// editor.commit(), so kg stays unchanged and the next press again tries to switch
				// on.
				editor.putInt("kg", 1);
				
				Log.i("TAG", "--------------启动单次定时器---------------");

				int starth = preferences.getInt("startHour", -1);
				int startm = preferences.getInt("startMinute", -1);
				Log.i("TAG", starth + ":" + startm);
				if (!(starth == -1 || startm == -1)) {
					int endh = preferences.getInt("endHour", -1);
					int endm = preferences.getInt("endMinute", -1);
					Log.i("TAG", endh + ":" + endm);
					if (!(endh == -1 || endm == -1)) {
						// The switch shows running only once both times are set.
						start_stop.setBackgroundResource(R.drawable.start);
						Toast.makeText(MActivity.this, "启动定时器", Toast.LENGTH_SHORT).show();
						// The hour below is compared with the time of this press.
						calendar.setTimeInMillis(System.currentTimeMillis());
						Log.i("TAG", calendar.get(Calendar.HOUR_OF_DAY)
								+ "-----------------");
						// Both delays are reset on each press, so values left from an earlier
						// press are not reused.
						startDelay = 0;
						stopDelay = 0;
						// A window that crosses midnight keeps its start today and moves its stop
						// to tomorrow; for example, 22:00 to 06:00 fires at 22:00 today and 06:00
						// tomorrow.
						if (starth > endh) {
							startDelay = 0;
							stopDelay = 24 * 60 * 60 * 1000;
						} else if (starth == endh && startm > endm) {
							startDelay = 0;
							stopDelay = 24 * 60 * 60 * 1000;
						} else if (calendar.get(Calendar.HOUR_OF_DAY) > starth) {
							if (calendar.get(Calendar.HOUR_OF_DAY) > endh) {
								startDelay = 24 * 60 * 60 * 1000;
								stopDelay = 24 * 60 * 60 * 1000;
							}
						}

						// The calendar is reset to today before setting the start time, with
						// seconds and milliseconds cleared, so alarms fall exactly on the minute.
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.HOUR_OF_DAY, starth);
						calendar.set(Calendar.MINUTE, startm);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						Log.i("TAG", "-------------发出单次start广播--------------");
						Intent startintent = new Intent(MActivity.this,
								AirBr.class);
						startintent.setAction(MY_ACTION_START);
						startintent.putExtra("Start_air", 1);
						PendingIntent startPendingIntent = PendingIntent
								.getBroadcast(MActivity.this, 0, startintent, 0);
						AlarmManager alarmManager = (AlarmManager) MActivity.this
								.getSystemService(Context.ALARM_SERVICE);
						// set() schedules a single alarm, so this timer fires once per switch-on.
						alarmManager.set(AlarmManager.RTC_WAKEUP, calendar
								.getTimeInMillis() + startDelay,
								startPendingIntent);

						Log.i("TAG", "---------------发出单次stop广播---------------");
						Intent stopIntent = new Intent(MActivity.this,
								AirBr.class);
						stopIntent.setAction(MY_ACTION_STOP);
						stopIntent.putExtra("Stop_air", 1);
						PendingIntent stopPendingIntent = PendingIntent
								.getBroadcast(MActivity.this, 1, stopIntent, 0);
						// Only the hour and minute change; the date and the zeroed seconds are
						// kept from the start-time setup above.
						calendar.set(Calendar.HOUR_OF_DAY, endh);
						calendar.set(Calendar.MINUTE, endm);
						alarmManager.set(AlarmManager.RTC_WAKEUP, calendar
								.getTimeInMillis() + stopDelay,
								stopPendingIntent);
					} else {
						Toast.makeText(MActivity.this, "请设置结束时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(MActivity.this, "请设置开始时间",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (startToggle % 2 == 0) {
				startToggle = preferences.getInt("kg", 0);
				editor.putInt("kg", 0);
				
				start_stop.setBackgroundResource(R.drawable.stop);
				Log.i("TAG", "--------------关闭定时器---------------");
				// The cancel intents carry no extras, because PendingIntent matching ignores
				// extras and compares action, component and request code.
				Intent intent = new Intent(MActivity.this, AirBr.class);
				intent.setAction(MY_ACTION_START);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						MActivity.this, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) MActivity.this
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				Intent intent2 = new Intent(MActivity.this, AirBr.class);
				intent2.setAction(MY_ACTION_STOP);
				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
						MActivity.this, 1, intent2, 0);
				alarmManager.cancel(pendingIntent2);
				
				// 关闭飞行模式
				// 写入要有WRITE_SECURE_SETTINGS权限, 状态广播只有系统能发, 见AirBr
				try {
					Settings.Global.putString(getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, "0");
					Intent flyIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					flyIntent.putExtra("state", false);
					MActivity.this.sendBroadcast(flyIntent);
				} catch (SecurityException e) {
					Log.w("TAG", "无权修改飞行模式", e);
				}
				
				Toast.makeText(MActivity.this, "定时器关闭---默认关闭飞行模式",
						Toast.LENGTH_SHORT).show();
			}
			// Writes the new kg; the switch-on path reaches this commit only when both times are
			// set.
			editor.commit();
		}
	}

	/**
	 * Opens a 24-hour time picker for the one-off start time (flag true) or end time (flag false)
	 * and saves the choice in AIRTIME.
	 */
	class TimeButton implements View.OnClickListener {
		private Button button;
		private boolean flag;

		public TimeButton(Button button, boolean start_time) {
			this.button = button;
			this.flag = start_time;
		}

		@Override
		public void onClick(View v) {
			new TimePickerDialog(MActivity.this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							SharedPreferences preferences = MActivity.this
									.getSharedPreferences("AIRTIME",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences
									.edit();
							// Records which of the two times was set last.
							editor.putInt("flag", TimeButton.this.flag ? 1 : 0);
							if (TimeButton.this.flag) {
								editor.putInt("startHour", hourOfDay);
								editor.putInt("startMinute", minute);
							} else {
								editor.putInt("endHour", hourOfDay);
								editor.putInt("endMinute", minute);
							}
							// Only the preference and the label change here; alarms that are
							// already scheduled keep their old times until the switch is pressed
							// again.
							editor.commit();

							button.setText(formatTime(hourOfDay, minute));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true).show();
		}

	}

	/**
	 * Pads hour and minute to two digits around " : "; for example, 9 and 5 give "09 : 05", and 14
	 * and 30 give "14 : 30". Callers pass only values from the picker or stored values other than
	 * -1.
	 */
	public String formatTime(int hour, int minute) {
		StringBuffer buf = new StringBuffer();
		if (hour < 10) {
			buf.append("0" + hour);
		} else {
			buf.append(hour);
		}
		buf.append(" : ");
		if (minute < 10) {
			buf.append("0" + minute);
		} else {
			buf.append(minute);
		}
		return buf.toString();
	}

	/**
	 * 周期，星期
	 * 
	 */
	class ZButton implements View.OnClickListener {
		/**
		 * Set from Contants.differSetTimeAndNowTime and used only in a log line; at the first
		 * press the log shows its default false.
		 */
		private boolean flag;
		/**
		 * Kept between presses of this listener, which matters for the stop alarm below.
		 */
		private int differDay;
		
		
		
		@Override
		public void onClick(View v) {
			
			
			// Records the tag "a2" for this press.
			MySqlDb mysql= new MySqlDb(context);
			mysql.openSql();
			mysql.addContent("a2");
			mysql.closeSql();
			
			
			SharedPreferences zPreferences = MActivity.this
					.getSharedPreferences("ZAIRTIME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = zPreferences.edit();
			// With no stored zkg the default 0 becomes 1 here, so the very first press switches on;
			// after that the stored value alternates between 0 and 1.
			zToggle = zPreferences.getInt("zkg", 0);
			zToggle++;
			
			
			
			
			Log.i("TAG", zToggle % 2 + "");
			if (zToggle % 2 == 1) {
				editor.putInt("zkg", 1);
				
				
				Log.i("TAG", "--------------周期启动定时器---------------");
				int zstarth = zPreferences.getInt("z_startHour", -1);
				int zstartm = zPreferences.getInt("z_startMinute", -1);
				Log.i("TAG", zstarth + ":" + zstartm);
				if (!(zstarth == -1 || zstartm == -1)) {
					int zendh = zPreferences.getInt("z_endHour", -1);
					int zendm = zPreferences.getInt("z_endMinute", -1);
					Log.i("TAG", zendh + ":" + zendm);
					if (!(zendh == -1 || zendm == -1)) {
						// The switch shows running only once both times are set.
						z_start_stop.setBackgroundResource(R.drawable.start);
						Toast.makeText(MActivity.this, "周期启动定时器", Toast.LENGTH_SHORT)
								.show();
						// Only a window that crosses midnight moves the stop; whether today's time
						// has passed is decided later from differDay. For example, 23:00 to 07:00
						// sets zStopDelay to one day.
						zStartDelay = 0;
						zStopDelay = 0;
						if (zstarth > zendh) {
							zStartDelay = 0;
							zStopDelay = 24 * 60 * 60 * 1000;
						} else if (zstarth == zendh) {
							if (zstartm > zendm) {
								zStartDelay = 0;
								zStopDelay = 24 * 60 * 60 * 1000;
							}
						}

						// This local calendar shadows the field and holds the start time on
						// today's date.
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.HOUR_OF_DAY, zstarth);
						calendar.set(Calendar.MINUTE, zstartm);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						Log.i("TAG", "-------------发出周期start广播--------------");
						Intent zstartintent = new Intent(MActivity.this,
								ZAirBr.class);
						zstartintent.setAction(MY_ACTION_ZSTART);
						zstartintent.putExtra("z_Start_air", 1);
						// FLAG_UPDATE_CURRENT keeps any existing matching PendingIntent and
						// replaces its extras. It does not clash with AirBr's request code 0,
						// because the component and action differ.
						PendingIntent zstartPendingIntent = PendingIntent
								.getBroadcast(MActivity.this, 0, zstartintent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager alarmManager = (AlarmManager) MActivity.this
								.getSystemService(Context.ALARM_SERVICE);

						Log.d("TAG", "repeatString2=" + repeatString2); 
						// repeatString2 holds the days saved in ZWEEKAIRTIME or confirmed in the
						// weekday dialog. While no day is saved it keeps this placeholder and no
						// start alarm is scheduled, but the stop alarm below still is.
						if (!repeatString2.equals("目前无设置")) {
							// split(",") drops the trailing empty element, so "周一,周三," becomes
							// {"周一", "周三"}. After the dialog is confirmed with no day checked, the
							// text is "无设置", which differs from the placeholder, so this branch
							// runs with that single element.
							int[] dayOfNum = Contants.getDayOfNum(repeatString2
									.split(","));
							int nowDay = Contants.getNowWeek();
							int setDay = Contants.getResultDifferDay(dayOfNum,
									nowDay);
							Log.d("TAG", "设置了当前天setDay =" + setDay);
							differDay = Contants.compareDayNowToNext(nowDay,
									setDay);
							Log.d("TAG", "differDay =" + differDay);
							// differDay 0 means today is a chosen day. If today's start time is
							// still ahead, the alarm fires today, otherwise the next day. Like
							// BootService's, the alarms repeat every day and ZAirBr acts on the
							// chosen days only.
							if (differDay == 0) {
								Log.i("TAG",
										System.currentTimeMillis()
												+ "<"
												+ calendar
														.getTimeInMillis()
												+ flag);
								// 判断今天时间和设置时间比较
								flag = Contants
										.differSetTimeAndNowTime(calendar
												.getTimeInMillis());
								// For example, at 07:00 with a start of 08:00 the alarm begins at
								// 08:00 today; at 09:00 it begins on the following day.
								if (System.currentTimeMillis() <= calendar
										.getTimeInMillis()) {
									Log.i("TAG", "-------------发出周期start广播-------2-------");
									alarmManager
											.setRepeating(
													AlarmManager.RTC_WAKEUP,
													calendar.getTimeInMillis(),
													AlarmManager.INTERVAL_DAY,
													zstartPendingIntent);
									Log.i("TAG", "-------------发出周期start广播-------3-------");
								} else {
									Log.i("TAG", "-------------发出周期start广播-------4-------");
									alarmManager
											.setRepeating(
													AlarmManager.RTC_WAKEUP,
													calendar.getTimeInMillis()
															+ Contants.getDifferMillis(1),
													AlarmManager.INTERVAL_DAY,
													zstartPendingIntent);
								}
							} else {
								
								//真正设置的闹钟start
								alarmManager.setRepeating(
										AlarmManager.RTC_WAKEUP,
										calendar.getTimeInMillis()
												+ Contants
														.getDifferMillis(differDay),
										AlarmManager.INTERVAL_DAY,
										zstartPendingIntent);
							}
						}
						Log.i("TAG", "---------------发出周期stop广播---------------");
						Intent zstopIntent = new Intent(MActivity.this,
								ZAirBr.class);
						zstopIntent.setAction(MY_ACTION_ZSTOP);
						zstopIntent.putExtra("z_Stop_air", 1);
						PendingIntent zstopPendingIntent = PendingIntent
								.getBroadcast(MActivity.this, 1, zstopIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						// differDay is a field of this listener. When no start alarm was computed
						// on this press, it keeps its value from an earlier press, or 0 at first.
						// The end time is set on today's date, and zStopDelay moves it a day further
						// when the window crosses midnight.
						MActivity.this.calendar.setTimeInMillis(System.currentTimeMillis());
						if (differDay == 0) {
							MActivity.this.calendar.set(Calendar.HOUR_OF_DAY, zendh);
							MActivity.this.calendar.set(Calendar.MINUTE, zendm);
							MActivity.this.calendar.set(Calendar.SECOND, 0);
							MActivity.this.calendar.set(Calendar.MILLISECOND, 0);
							// The comparison includes zStopDelay, so a stop that zStopDelay moves
							// to tomorrow is always still ahead. For example, 23:00 to 07:00
							// checked at 10:00 schedules 07:00 tomorrow.
							if (System.currentTimeMillis() <= MActivity.this.calendar
									.getTimeInMillis() + zStopDelay) {
								Log.i("TAG", System.currentTimeMillis() + "<"
										+ MActivity.this.calendar.getTimeInMillis());
								alarmManager.setRepeating(
										AlarmManager.RTC_WAKEUP,
										MActivity.this.calendar.getTimeInMillis()
												+ zStopDelay,
										AlarmManager.INTERVAL_DAY,
										zstopPendingIntent);
								Log.i("TAG", "---------------发出周期stop广播------2---------");
							} else {
								Log.i("TAG", "---------------发出周期stop广播------3---------");
								alarmManager.setRepeating(
										AlarmManager.RTC_WAKEUP,
										MActivity.this.calendar.getTimeInMillis()
												+ zStopDelay + Contants.getDifferMillis(1),
										AlarmManager.INTERVAL_DAY,
										zstopPendingIntent);
							}
						} else {
							// On another chosen day, the stop lands differDay days ahead at the
							// end time, plus zStopDelay for a window that crosses midnight.
							MActivity.this.calendar.set(Calendar.HOUR_OF_DAY, zendh);
							MActivity.this.calendar.set(Calendar.MINUTE, zendm);
							MActivity.this.calendar.set(Calendar.SECOND, 0);
							MActivity.this.calendar.set(Calendar.MILLISECOND, 0);
							//真正设置的闹钟  stop
							alarmManager.setRepeating(
									AlarmManager.RTC_WAKEUP,
									MActivity.this.calendar.getTimeInMillis()
											+ Contants
													.getDifferMillis(differDay)
											+ zStopDelay,
									AlarmManager.INTERVAL_DAY, zstopPendingIntent);
						}
					} else {
						Toast.makeText(MActivity.this, "请设置结束时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(MActivity.this, "请设置开始时间",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (zToggle % 2 == 0) {
				// zkg returns to 0 so that the next press counts 1 and switches on again.
				editor.putInt("zkg", 0);
				zToggle = zPreferences.getInt("zkg", 0);
				z_start_stop.setBackgroundResource(R.drawable.stop);
				Log.i("TAG", "--------------关闭周期定时器---------------");
				// These cancels use flags 0, which still match the alarms created with
				// FLAG_UPDATE_CURRENT, because flags do not take part in matching.
				Intent zintent = new Intent(MActivity.this, ZAirBr.class);
				zintent.setAction(MY_ACTION_ZSTART);
				PendingIntent zpendingIntent = PendingIntent.getBroadcast(
						MActivity.this, 0, zintent, 0);
				AlarmManager alarmManager = (AlarmManager) MActivity.this
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(zpendingIntent);
				Intent zintent2 = new Intent(MActivity.this, ZAirBr.class);
				zintent2.setAction(MY_ACTION_ZSTOP);
				PendingIntent zpendingIntent2 = PendingIntent.getBroadcast(
						MActivity.this, 1, zintent2, 0);
				alarmManager.cancel(zpendingIntent2);
				
				// 关闭飞行模式
				// 写入要有WRITE_SECURE_SETTINGS权限, 状态广播只有系统能发, 见AirBr
				try {
					Settings.Global.putString(getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, "0");
					Intent flyIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					flyIntent.putExtra("state", false);
					MActivity.this.sendBroadcast(flyIntent);
				} catch (SecurityException e) {
					Log.w("TAG", "无权修改飞行模式", e);
				}
				
				
				Toast.makeText(MActivity.this, "周期定时器关闭---默认关闭飞行模式",
						Toast.LENGTH_SHORT).show();
			}
			// Writes the new zkg; the returns for a missing time skip this commit, so zkg stays
			// unchanged.
			editor.commit();
		}
	}

	/**
	 * Same as TimeButton, but it saves into ZAIRTIME under z_-prefixed keys. A running weekly
	 * timer is not rescheduled, so new times apply from the next switch-on.
	 */
	class ZTimeButton implements View.OnClickListener {
		private Button zbutton;
		private boolean zflag;

		public ZTimeButton(Button zbutton, boolean zstart_time) {
			this.zbutton = zbutton;
			this.zflag = zstart_time;
		}

		@Override
		public void onClick(View v) {
			new TimePickerDialog(MActivity.this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							SharedPreferences preferences = MActivity.this
									.getSharedPreferences("ZAIRTIME",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putInt("flag", ZTimeButton.this.zflag ? 1 : 0);
							if (ZTimeButton.this.zflag) {
								editor.putInt("z_startHour", hourOfDay);
								editor.putInt("z_startMinute", minute);
							} else {
								editor.putInt("z_endHour", hourOfDay);
								editor.putInt("z_endMinute", minute);
							}
							editor.commit();

							zbutton.setText(formatTime(hourOfDay, minute));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true).show();
		}

	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	/**
	 * Only the back key is intercepted; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("是否要退出")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton(R.string.cancle, null).show();
			// The key is handled here, so only the dialog's OK finishes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the weekday multi-choice dialog. On confirm it saves each day's flag to ZWEEKAIRTIME,
	 * updates textweek and rebuilds repeatString2 for the next ZButton press.
	 */
	class ChooesClickLisener implements View.OnClickListener {

		

		@Override
		public void onClick(View v) {
			
			// Records the tag "a4" each time the dialog is opened.
			MySqlDb mysql= new MySqlDb(context);
			mysql.openSql();
			mysql.addContent("a4");
			mysql.closeSql();
			
			
			final AlertDialog ad = new AlertDialog.Builder(MActivity.this)
					.setTitle("选择星期")
					.setMultiChoiceItems(week, bweek,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {

									// zweekxzs starts as bweek does, with the saved days or
									// 周一 checked, and follows each tap.
									switch (which) {
									case 0:
										if (isChecked) {
											zweekxzs[0] = 1;
										} else {
											zweekxzs[0] = 0;
										}
										break;
									case 1:
										if (isChecked) {
											zweekxzs[1] = 1;
										} else {
											zweekxzs[1] = 0;
										}
										break;
									case 2:
										if (isChecked) {
											zweekxzs[2] = 1;
										} else {
											zweekxzs[2] = 0;
										}
										break;
									case 3:
										if (isChecked) {
											zweekxzs[3] = 1;
										} else {
											zweekxzs[3] = 0;
										}
										break;
									case 4:
										if (isChecked) {
											zweekxzs[4] = 1;
										} else {
											zweekxzs[4] = 0;
										}
										break;
									case 5:
										if (isChecked) {
											zweekxzs[5] = 1;
										} else {
											zweekxzs[5] = 0;
										}
										break;
									case 6:
										if (isChecked) {
											zweekxzs[6] = 1;
										} else {
											zweekxzs[6] = 0;
										}
										break;
									}
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// The preferences editor is created once for each dialog, when
								// this listener is built.
								SharedPreferences preferences = MActivity.this
										.getSharedPreferences("ZWEEKAIRTIME",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences
										.edit();

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String string = "";
									// The saved flags and textweek come from the ListView's
									// checked positions, while repeatString2 below comes from
									// zweekxzs; both follow the same taps.
									for (int i = 0; i < week.length; i++) {
										if (listweek.getCheckedItemPositions()
												.get(i)) {
											{
												editor.putInt(
														week[i], 1);
												string += week[i]
														+ " ";
											}
										} else {
											listweek.getCheckedItemPositions()
													.get(i, false);
											editor.putInt(week[i], 0);
										}
									}
									editor.commit();
									// When the list reports no checked-state entries, textweek
									// keeps its previous text.
									if (listweek.getCheckedItemPositions()
											.size() > 0) {
										textweek.setText(string);
									}
									dialog.dismiss();
									// For example, Monday and Wednesday checked give "周一,周三,".
									// Alarms that are already running keep their days until
									// ZButton is pressed again.
									repeatString2 = "";
									if (zweekxzs[0] == 1) {
										repeatString2 += "周一,";
									}
									if (zweekxzs[1] == 1) {
										repeatString2 += "周二,";
									}
									if (zweekxzs[2] == 1) {
										repeatString2 += "周三,";
									}
									if (zweekxzs[3] == 1) {
										repeatString2 += "周四,";
									}
									if (zweekxzs[4] == 1) {
										repeatString2 += "周五,";
									}
									if (zweekxzs[5] == 1) {
										repeatString2 += "周六,";
									}
									if (zweekxzs[6] == 1) {
										repeatString2 += "周日,";
									}
									if (zweekxzs[0] == 0 && zweekxzs[1] == 0
											&& zweekxzs[2] == 0
											&& zweekxzs[3] == 0
											&& zweekxzs[4] == 0
											&& zweekxzs[5] == 0
											&& zweekxzs[6] == 0) {
										repeatString2 = "无设置";
									}
								}
							}).setNegativeButton("取消", null).create();
			// listweek must be assigned before the dialog is shown, because the confirm handler
			// reads its checked positions.
			listweek = ad.getListView();
			ad.show();
		}
	}

	/**
	 * Records the tag "a3" and opens DActivaty.
	 */
	class DTimeButton implements View.OnClickListener {
		private Button button;

		public DTimeButton(Button button) {
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			
			MySqlDb mysql= new MySqlDb(context);
			mysql.openSql();
			mysql.addContent("a3");
			mysql.closeSql();
			
			Intent intent = new Intent();
			intent.setClass(MActivity.this, DActivaty.class);
			startActivity(intent);
		}

	}

	/**
	 * Starts the update task only when Ht_SystemUtil reports an available network; otherwise
	 * nothing is checked.
	 */
	private void checkVersion() {
		if (Ht_SystemUtil.isNetworkAvailable(this)) {
			new GetHt_WriteUpadteAppBaseInfoUpdateTask(this, false).execute();
		}
	}

}
