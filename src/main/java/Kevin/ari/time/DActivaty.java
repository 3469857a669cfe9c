/*
 * Drives a screen with two alarm slots that switch airplane mode on a schedule, storing each
 * slot's times and on/off state in DZAIRTIME1 or DZAIRTIME2 and its weekdays in DZWEEKAIRTIME1 or
 * DZWEEKAIRTIME2. onCreate reads both slots and fills the two summary rows. Tapping a row opens a
 * slot dialog, whose time buttons, weekday chooser and on/off switch each write their own
 * preferences at once. Confirming the dialog only re-reads those values into the row. The switch
 * turns the saved times and days into repeating start and stop broadcasts to DZAirBr, or cancels
 * them. The activity fields hold the views of the most recently opened dialog and the weekday
 * state shared between the chooser and the switch.
 */
package Kevin.ari.time;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class DActivaty extends Activity {

	/**
	 * Scratch array of 1/0 day flags read from a week file in onCreate. It is filled for slot 1
	 * and then rebuilt for slot 2.
	 */
	private int[] zws;

	/**
	 * This and the other dz_ view fields belong to the last dialog built by showfxDialog and are
	 * replaced each time a row is tapped.
	 */
	private Button dz_start_stop;
 
	/**
	 * Supplies the time the picker opens at. ZButton later moves it to the saved end time, so the
	 * picker starts from there afterwards.
	 */
	private Calendar calendar;//日历

	private LinearLayout dz_button;
	private Button dz_end_time;
	private Button dz_start_time;
 
	/**
	 * These names are the chooser's labels, the keys in the DZWEEKAIRTIME files and the tokens
	 * joined into repeatString2. Changing one changes all three uses.
	 */
	private String[] week = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * Checked state handed to the chooser. DLayoutyi reloads it from the tapped slot's saved days
	 * before the chooser can open.
	 */
	private boolean[] bweek = { true, false, false, false, false, false, false };
	/**
	 * One 1/0 entry per day in week order, kept in step with the chooser's clicks and read when
	 * the chooser is confirmed.
	 */
	private int[] zweekxzs = { 1, 0, 0, 0, 0, 0, 0 };
 
	private TextView dtextweek;
	/**
	 * List view of the chooser created last, read by that chooser's confirm button.
	 */
	private ListView listweek;

	CheckBox time1CheckBox;

	private TextView dtimes;
	private TextView dweeks;
	private ImageView dkgimage;

	private TextView dtimesx;
	private TextView dweeksx;
	private ImageView dkgimagex;

	private static final String MY_ACTION_DZSTART = "kevin.air.MY_ACTION_DZSTART";
	private static final String MY_ACTION_DZSTOP = "kevin.air.MY_ACTION_DZSTOP";

	/**
	 * Space-joined days for the open slot, e.g. "周一 周三 ". The value "目前无设置" means no days are
	 * saved, and ZButton then sets no start alarm.
	 */
	private String repeatString2 = "目前无设置";

	/**
	 * Working copy of the stored dzkg value, incremented by ZButton to pick its branch.
	 */
	int dzToggle = 0;
	/**
	 * Day text built in onCreate. It must be reset between the two slots.
	 */
	String zweek = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock);

		LinearLayout dLayout1 = (LinearLayout) findViewById(R.id.ddiyi);
		LinearLayout dLayout2 = (LinearLayout) findViewById(R.id.ddier);

		// The number given here is the slot number passed on to the dialog and its buttons, and it
		// selects the preference files used.
		dLayout1.setOnClickListener(new DLayoutyi(dLayout1, 1));
		dLayout2.setOnClickListener(new DLayoutyi(dLayout2, 2));

		calendar = Calendar.getInstance();

		/* 第一组 */

		dtimes = (TextView) findViewById(R.id.dtimes);
		dweeks = (TextView) findViewById(R.id.dweeks);
		dkgimage = (ImageView) findViewById(R.id.dkgimage);

		/* 第二组 */

		dtimesx = (TextView) findViewById(R.id.dtimes2);
		dweeksx = (TextView) findViewById(R.id.dweeks2);
		dkgimagex = (ImageView) findViewById(R.id.dkgimage2);

		SharedPreferences sPreferences = getSharedPreferences("DZAIRTIME1",
				MODE_PRIVATE);
		// -1 is the default for a time that was never picked.
		int dz_starth = sPreferences.getInt("dz_startHour", -1);
		int dz_startm = sPreferences.getInt("dz_startMinute", -1);
		int dz_endh = sPreferences.getInt("dz_endHour", -1);
		int dz_endm = sPreferences.getInt("dz_endMinute", -1);

		// Example: start 8:00 and end 17:30 show "08 : 00---17 : 30". If any part is missing, the
		// layout's own text stays.
		if (dz_starth != -1 && dz_startm != -1 && dz_endh != -1
				&& dz_endm != -1) {
			dtimes.setText(formatTime(dz_starth, dz_startm) + "---"
					+ formatTime(dz_endh, dz_endm));
		}

		/* 第二组时间 */

		SharedPreferences sPreferencesx = getSharedPreferences("DZAIRTIME2",
				MODE_PRIVATE);
		int dz_starthx = sPreferencesx.getInt("dz_startHour", -1);
		int dz_startmx = sPreferencesx.getInt("dz_startMinute", -1);
		int dz_endhx = sPreferencesx.getInt("dz_endHour", -1);
		int dz_endmx = sPreferencesx.getInt("dz_endMinute", -1);

		if (dz_starthx != -1 && dz_startmx != -1 && dz_endhx != -1
				&& dz_endmx != -1) {
			dtimesx.setText(formatTime(dz_starthx, dz_startmx) + "---"
					+ formatTime(dz_endhx, dz_endmx));
		}

		SharedPreferences zwpreferences = getSharedPreferences("DZWEEKAIRTIME1",
				MODE_PRIVATE);// 得到设置的星期
		zws = new int[7];

		for (int z = 0; z < zws.length; z++) {
			zws[z] = zwpreferences.getInt(week[z], 0);// 得到七天的中哪几天启动
			Log.i("TAG", zws[z] + "");
		}
		// Example: 周一 and 周三 stored as 1 give "周一 周三 ".
		for (int z = 0; z < 7; z++) {
			if (zws[z] == 1)
				zweek = zweek + week[z] + " ";
		}
		dweeks.setText(zweek);

		// dzkg is kept in the time file, not the week file. 1 shows the clock icon, 0 shows
		// alarm_dialog, and -1 (never switched) leaves the layout's image.
		int dzkg = sPreferences.getInt("dzkg", -1);
		Log.i("TAG", dzkg + "--------------------");

		if (dzkg == 1) {
			dkgimage.setImageResource(R.drawable.clock);
		} else if (dzkg == 0) {
			dkgimage.setImageResource(R.drawable.alarm_dialog);
		}

		/* 第二组 */

		SharedPreferences zwpreferencesx = getSharedPreferences(
				"DZWEEKAIRTIME2", MODE_PRIVATE);// 得到设置的星期
		zws = new int[7];

		for (int z = 0; z < zws.length; z++) {
			zws[z] = zwpreferencesx.getInt(week[z], 0);// 得到七天的中哪几天启动
			Log.i("TAG", zws[z] + "");
		}
		// Without this reset, slot 2's text would begin with slot 1's days.
		zweek = "";
		for (int z = 0; z < 7; z++) {
			if (zws[z] == 1)
				zweek = zweek + week[z] + " ";
		}
		dweeksx.setText(zweek);

		int dzkgx = sPreferencesx.getInt("dzkg", -1);
		Log.i("TAG", dzkgx + "--------------------");

		if (dzkgx == 1) {
			dkgimagex.setImageResource(R.drawable.clock);
		} else if (dzkgx == 0) {
			dkgimagex.setImageResource(R.drawable.alarm_dialog);
		}


	}

	/**
	 * Opens a 24-hour time picker for one end of a slot's range and stores the picked time at
	 * once.
	 */
	class DZTimeButton implements View.OnClickListener {

		private Button zbutton;
		private boolean zflag;
		private int i;

		/**
		 * flag true means start time, false means end time. i is the slot number, 1 or 2.
		 */
		public DZTimeButton(Button button, boolean flag, int i) {
			this.zbutton = button;
			this.zflag = flag;
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			new TimePickerDialog(DActivaty.this,
					new TimePickerDialog.OnTimeSetListener() {
					
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							SharedPreferences preferences = null;
							if (i == 1) {
								preferences = getSharedPreferences(
										"DZAIRTIME1", MODE_PRIVATE);
							} else if (i == 2) {
								preferences = getSharedPreferences(
										"DZAIRTIME2", MODE_PRIVATE);
							}
							SharedPreferences.Editor editor = preferences
									.edit();
							// Records which end was set last: 1 for start, 0 for end.
							editor.putInt("flag", zflag ? 1 : 0);
							if (zflag) {

								editor.putInt("dz_startHour", hourOfDay);
								editor.putInt("dz_startMinute", minute);
							} else {
								editor.putInt("dz_endHour", hourOfDay);
								editor.putInt("dz_endMinute", minute);
							}
							// commit writes synchronously, so ZButton and the dialog's confirm
							// button see the new time right away.
							editor.commit();
							// Only the dialog button changes here. The row's range text changes
							// when the dialog is confirmed.
							zbutton.setText(formatTime(hourOfDay, minute));
						}

					}, calendar.get(Calendar.HOUR_OF_DAY), calendar
							.get(Calendar.MINUTE), true).show();
		}
	}

	/* 获取恢复存储的数据 */

	class DLayoutyi implements View.OnClickListener {

		private int i;
		private LinearLayout layout;

		public DLayoutyi(LinearLayout layout, int i) {
			this.i = i;
			this.layout = layout;
		}

		@Override
		public void onClick(View v) {
			// showfxDialog must run first because it assigns dz_start_time, dz_end_time and
			// dz_start_stop, which the lines below fill.
			showfxDialog(i);

			SharedPreferences zpreferences = null;
			if (i == 1) {
				zpreferences = getSharedPreferences("DZAIRTIME1", MODE_PRIVATE);
			} else if (i == 2) {
				zpreferences = getSharedPreferences("DZAIRTIME2", MODE_PRIVATE);
			}

			int dz_starth = zpreferences.getInt("dz_startHour", -1);
			int dz_startm = zpreferences.getInt("dz_startMinute", -1);

			int dz_endh = zpreferences.getInt("dz_endHour", -1);
			int dz_endm = zpreferences.getInt("dz_endMinute", -1);
			Log.i("TAG", "---dz_starth---" + dz_starth + "----dz_startm--"
					+ dz_startm + "---dz_endh--" + dz_endh + "--dz_endm---"
					+ dz_endm);
			
			// Each end is filled on its own, so a slot with only a start time shows just that.
			if (dz_starth != -1 && dz_startm != -1) {
				dz_start_time.setText(formatTime(dz_starth, dz_startm));
			}

			if (dz_endh != -1 && dz_endm != -1) {

				dz_end_time.setText(formatTime(dz_endh, dz_endm));
			}

			// The slot's saved days in the chooser's form, e.g. "周一 周三 ", for ZButton.
			SharedPreferences wpreferences = getSharedPreferences(
					"DZWEEKAIRTIME" + i, MODE_PRIVATE);
			repeatString2 = "";
			for (int d = 0; d < week.length; d++) {
				if (wpreferences.getInt(week[d], 0) == 1) {
					repeatString2 += week[d] + " ";
				}
				// The chooser opens with the slot's saved days, or with 周一 while none were ever
				// saved.
				zweekxzs[d] = wpreferences.getInt(week[d], d == 0 ? 1 : 0);
				bweek[d] = zweekxzs[d] == 1;
			}
			if (repeatString2.equals("")) {
				repeatString2 = "目前无设置";
			}
			
			// The switch background shows the stored state: start for 1, stop for 0. With -1 the
			// layout's background stays.
			int dzkg = zpreferences.getInt("dzkg", -1);
			Log.i("TAG", dzkg + "--------------------");

			if (dzkg == 1) {
				dz_start_stop.setBackgroundResource(R.drawable.start);
				if (i == 1) {
					dkgimage.setImageResource(R.drawable.clock);
				} else if (i == 2) {
					dkgimagex.setImageResource(R.drawable.clock);
				}
			} else if (dzkg == 0) {
				dz_start_stop.setBackgroundResource(R.drawable.stop);
				if (i == 1) {
					dkgimage.setImageResource(R.drawable.alarm_dialog);
				} else if (i == 2) {
					dkgimagex.setImageResource(R.drawable.alarm_dialog);
				}
			}
		}
	}

	/**
	 * Builds the slot dialog from a fresh layout and wires its controls to slot i. The time
	 * buttons, day chooser and switch save their changes as they are used.
	 */
	private void showfxDialog(final int i) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dtime_repeat_dialog, null);

		// The fields are overwritten with this dialog's views, which is how the listeners and
		// DLayoutyi reach the dialog just built.
		dz_end_time = (Button) view.findViewById(R.id.dz_end_time);
		dz_start_time = (Button) view.findViewById(R.id.dz_start_time);
		dz_button = (LinearLayout) view.findViewById(R.id.dz_button);
		dtextweek = (TextView) view.findViewById(R.id.dtextweek);
		dz_start_stop = (Button) view.findViewById(R.id.dz_start_stop);

		dz_start_time.setOnClickListener(new DZTimeButton(dz_start_time, true,
				i));
		dz_end_time.setOnClickListener(new DZTimeButton(dz_end_time, false, i));
		dz_button.setOnClickListener(new DChooesClickLisener(i));
		dz_start_stop.setOnClickListener(new ZButton(i));

		// Cancel only closes the dialog. Times, days and switch state chosen inside it stay saved,
		// and the row shows them the next time it is refreshed.
		new AlertDialog.Builder(this).setTitle(
				"第" + i + "个飞行设置").setView(view).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sPreferences = null;
						if (i == 1) {
							sPreferences = getSharedPreferences("DZAIRTIME1",
									MODE_PRIVATE);
						} else if (i == 2) {
							sPreferences = getSharedPreferences("DZAIRTIME2",
									MODE_PRIVATE);
						}

						// Values are read back from preferences because the inner controls commit
						// directly and keep no copy here.
						int dzkg = sPreferences.getInt("dzkg", -1);
						Log.i("TAG", dzkg + "--------------------");

						int dz_starth = sPreferences.getInt("dz_startHour", -1);
						int dz_startm = sPreferences
								.getInt("dz_startMinute", -1);
						int dz_endh = sPreferences.getInt("dz_endHour", -1);
						int dz_endm = sPreferences.getInt("dz_endMinute", -1);
						// As in onCreate, the range is shown only when all four values were saved.
						boolean timesSet = dz_starth != -1 && dz_startm != -1
								&& dz_endh != -1 && dz_endm != -1;

						if (i == 1) {
							if (timesSet)
								dtimes.setText(formatTime(dz_starth, dz_startm)
										+ "---" + formatTime(dz_endh, dz_endm));

							if (dzkg == 1) {
								dkgimage.setImageResource(R.drawable.clock);
							} else if (dzkg == 0) {
								dkgimage
										.setImageResource(R.drawable.alarm_dialog);
							}

						} else if (i == 2) {
							if (timesSet)
								dtimesx.setText(formatTime(dz_starth, dz_startm)
										+ "---" + formatTime(dz_endh, dz_endm));

							if (dzkg == 1) {
								dkgimagex
										.setImageResource(R.drawable.clock);
							} else if (dzkg == 0) {
								dkgimagex
										.setImageResource(R.drawable.alarm_dialog);
							}
						}

						dialog.dismiss();

					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Opens the weekday chooser for slot i. On confirm it writes every day to the week file and
	 * rebuilds repeatString2.
	 */
	class DChooesClickLisener implements View.OnClickListener {

		private int i;

		public DChooesClickLisener(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			// The chooser opens with bweek as its checked items, i.e. the slot's saved days or
			// Monday.
			AlertDialog ad = new AlertDialog.Builder(DActivaty.this)
					.setTitle("选择星期").setMultiChoiceItems(week, bweek,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									// Each click sets that day's entry in zweekxzs to 1 if checked
									// or 0 if unchecked, e.g. unchecking 周一 (which 0) sets
									// zweekxzs[0] to 0.
									switch (which) {
									case 0:
										if (isChecked)
											zweekxzs[0] = 1;
										else
											zweekxzs[0] = 0;
										break;
									case 1:
										if (isChecked)
											zweekxzs[1] = 1;
										else
											zweekxzs[1] = 0;
										break;
									case 2:
										if (isChecked)
											zweekxzs[2] = 1;
										else
											zweekxzs[2] = 0;
										break;
									case 3:
										if (isChecked)
											zweekxzs[3] = 1;
										else
											zweekxzs[3] = 0;
										break;
									case 4:
										if (isChecked)
											zweekxzs[4] = 1;
										else
											zweekxzs[4] = 0;
										break;
									case 5:
										if (isChecked)
											zweekxzs[5] = 1;
										else
											zweekxzs[5] = 0;
										break;
									case 6:
										if (isChecked)
											zweekxzs[6] = 1;
										else
											zweekxzs[6] = 0;
										break;
									}
								}
							}).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences preferences = null;

									if (i == 1) {
										preferences = getSharedPreferences(
												"DZWEEKAIRTIME1", MODE_PRIVATE);
									} else if (i == 2) {
										preferences = getSharedPreferences(
												"DZWEEKAIRTIME2", MODE_PRIVATE);
									}

									SharedPreferences.Editor editor = preferences
											.edit();
									String s = "";
									// Inside this loop i is the day index and hides the slot
									// number. After the loop, i again means the slot.
									for (int i = 0; i < week.length; i++) {
										// Every day is written as 1 or 0, so days unchecked this
										// time are cleared in the file.
										if (listweek.getCheckedItemPositions()
												.get(i)) {
											editor.putInt(week[i], 1);
											s += week[i] + " ";

										} else {
											listweek.getCheckedItemPositions()
													.get(i, false);
											editor.putInt(week[i], 0);
										}
									}
									editor.commit();
									// The dialog text and the slot's row change only while the
									// checked-position array holds entries.
									if (listweek.getCheckedItemPositions()
											.size() > 0) {
										dtextweek.setText(s);

										if (i == 1) {
											dweeks.setText(s);
										} else if (i == 2) {
											dweeksx.setText(s);
										}
									}

									dialog.dismiss();
									// repeatString2 is rebuilt from zweekxzs so that a later
									// switch press uses these days.
									repeatString2 = "";
									// zweekxzs starts as bweek does, with the slot's saved days
									// or Monday checked, and follows each click in the list.
									if (zweekxzs[0] == 1) {
										repeatString2 = repeatString2 + "周一 ";
									}
									if (zweekxzs[1] == 1) {
										repeatString2 = repeatString2 + "周二 ";
									}
									if (zweekxzs[2] == 1) {
										repeatString2 = repeatString2 + "周三 ";
									}
									if (zweekxzs[3] == 1) {
										repeatString2 = repeatString2 + "周四 ";
									}
									if (zweekxzs[4] == 1) {
										repeatString2 = repeatString2 + "周五 ";
									}
									if (zweekxzs[5] == 1) {
										repeatString2 = repeatString2 + "周六 ";
									}
									
									if (zweekxzs[6] == 1) {
										repeatString2 = repeatString2 + "周日 ";
									}

									if (zweekxzs[0] == 0 && zweekxzs[1] == 0
											&& zweekxzs[2] == 0
											&& zweekxzs[3] == 0
											&& zweekxzs[4] == 0
											&& zweekxzs[5] == 0
											&& zweekxzs[6] == 0) {
										// With no day checked the text becomes "无设置".
										repeatString2 = "无设置";
									}

								}
							}).setNegativeButton("取消", null).create();

			// The list is captured before show so the confirm button can read its checked
			// positions.
			listweek = ad.getListView();
			ad.show();
		}
	}

	/**
	 * On/off button of the slot dialog. Turning on stores dzkg 1, shows a notification and sets
	 * daily start and stop alarms for DZAirBr. Turning off cancels them.
	 */
	class ZButton implements View.OnClickListener {
		/**
		 * Day offset from the start-alarm step, reused for the stop alarm. It keeps its last value
		 * between presses of this listener.
		 */
		private int differDay;
		private boolean flag;
		private NotificationManager notifmanag;
		private int i;

		public ZButton(int i) {
			this.i = i;

		}

		@Override
		public void onClick(View v) {

			SharedPreferences zPreferences = null;
			if (i == 1) {
				zPreferences = getSharedPreferences("DZAIRTIME1",
						Context.MODE_PRIVATE);
			} else if (i == 2) {
				zPreferences = getSharedPreferences("DZAIRTIME2",
						Context.MODE_PRIVATE);
			}

			// One editor serves both branches and is committed at the end.
			SharedPreferences.Editor editor = zPreferences.edit();
			// With no stored dzkg the default 0 becomes 1 here, so the first press on a slot
			// switches on. After that the value alternates between 1 and 0.
			dzToggle = zPreferences.getInt("dzkg", 0);
			dzToggle = dzToggle + 1;
			Log.i("TAG", (dzToggle % 2) + "");
			if (dzToggle % 2 == 1) {
				// dzkg 1 is only put into the editor. If a time is missing, the return below skips
				// the commit, so the stored state and alarms stay as they were.
				editor.putInt("dzkg", 1);

				Log.i("TAG", "--------------周期启动定时器---------------");

				int dzstarth = zPreferences.getInt("dz_startHour", -1);
				int dzstartm = zPreferences.getInt("dz_startMinute", -1);
				Log.i("TAG", dzstarth + ":" + dzstartm);
				if (dzstarth == -1 || dzstartm == -1) {
					Toast.makeText(DActivaty.this, "请设置开始时间",

					Toast.LENGTH_SHORT).show();
					return;
				}

				int dzendh = zPreferences.getInt("dz_endHour", -1);
				int dzendm = zPreferences.getInt("dz_endMinute", -1);
				Log.i("TAG", dzendh + ":" + dzendm);
				if (dzendh == -1 || dzendm == -1) {
					Toast.makeText(DActivaty.this, "请设置结束时间",

					Toast.LENGTH_SHORT).show();
					return;
				}
				// The switch shows running only once both times are set.
				dz_start_stop.setBackgroundResource(R.drawable.start);
				Toast.makeText(DActivaty.this, "周期启动定时器", Toast.LENGTH_SHORT)
						.show();
				/* 通知指示栏 */
				notifmanag = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// The notification uses the icon resource and opens MActivity when tapped.
				Notification notification = new Notification(R.drawable.icon,
						"飞行模式已启动", System.currentTimeMillis());
				Intent intent = new Intent(DActivaty.this, MActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(
						DActivaty.this, 0, intent, 0);
				notification.setLatestEventInfo(DActivaty.this, "互通飞行器",
						"飞行模式已经启动", contentIntent);

				// R.drawable.clock is used as the notification id. The off branch cancels by the
				// same id.
				notifmanag.notify(R.drawable.clock, notification);

				

				// Today's date at the start time, seconds cleared. Example: at 10:00 with start
				// 08:30 it is 08:30 today, already past.
				Calendar calendar1 = Calendar.getInstance();
				calendar1.setTimeInMillis(System.currentTimeMillis());
				calendar1.set(Calendar.HOUR_OF_DAY, dzstarth);
				calendar1.set(Calendar.MINUTE, dzstartm);
				calendar1.set(Calendar.SECOND, 0);
				calendar1.set(Calendar.MILLISECOND, 0);
				Log
						.i("TAG",
								"-------------发出设置多个周期start广播--------------");
				Intent zstartintent = new Intent(DActivaty.this,
						DZAirBr.class);
				zstartintent.setAction(MY_ACTION_DZSTART);
				zstartintent.putExtra("dz_Start_air", 1);
				zstartintent.putExtra("dz_slot", i);
               
				// Each slot has its own request codes, 2 * i for the start and 2 * i + 1 for the
				// stop, so arming one slot leaves the other slot's alarms. The off branch must keep
				// the same action, component and request code, or its cancel matches nothing.
				PendingIntent zstartPendingIntent = PendingIntent
						.getBroadcast(DActivaty.this, 2 * i, zstartintent,
								PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarmManager = (AlarmManager) DActivaty.this
						.getSystemService(Context.ALARM_SERVICE);

				Log.d("TAG", "repeatString2=" + repeatString2);
				// repeatString2 holds the slot's saved days, or those confirmed in the weekday
				// dialog. While no day is saved no start alarm is set, while the stop alarm below
				// still is.
				if (!repeatString2.equals("目前无设置")) {
					// split drops the trailing empty token, so "周一 周三 " gives {"周一", "周三"} for
					// Contants.getDayOfNum.
					int days[] = Contants.getDayOfNum(repeatString2.split(" "));
					int nowDay = Contants.getNowWeek();
					int setDay = Contants.getResultDifferDay(days, nowDay);
					Log.d("TAG", "设置了当前天setDay =" + setDay);
					

				
					// The result is used as an offset in days for the first trigger. The value 0
					// is handled as the chosen day being today.
					differDay = Contants.compareDayNowToNext(nowDay, setDay);
					Log.d("TAG", "differDay =" + differDay);
					if (differDay == 0) {// 设置了当前天
												
						Log.i("TAG", System.currentTimeMillis()+"<"+ calendar1.getTimeInMillis()+""+flag);
						

						 //System.currentTimeMillis表示当前时间的毫秒数
					flag = Contants.differSetTimeAndNowTime(calendar1
								.getTimeInMillis());
						// A start time still ahead today is the first run. One already past is
						// pushed to the next day. Either way it repeats every day, as in
						// BootService, and DZAirBr acts on the slot's days only.
						if (System.currentTimeMillis() <= calendar1
								.getTimeInMillis()) {
							Log
									.i("TAG",
											"-------------发出多个周期start广播-------2-------");
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
									calendar1.getTimeInMillis(),
									AlarmManager.INTERVAL_DAY, 
									zstartPendingIntent);
							Log
									.i("TAG",
											"-------------发出多个周期start广播-------3-------");
						} else {
							
							Log
									.i("TAG",
											"-------------发出多个周期start广播-------4-------");
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
									calendar1.getTimeInMillis()
											+ Contants.getDifferMillis(1),
									AlarmManager.INTERVAL_DAY,
									zstartPendingIntent);
						}
					} else {
						// For another day, the first trigger is today's start time plus
						// getDifferMillis(differDay), and it repeats daily from there.
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								calendar1.getTimeInMillis()
										+ Contants.getDifferMillis(differDay),
								AlarmManager.INTERVAL_DAY,
								zstartPendingIntent);
					}
				}

				Log.i("TAG", "---------------发出多个周期stop广播---------------");
				// Stop broadcast for this slot, carrying dz_Stop_air and the slot number.
				Intent zstopIntent = new Intent(DActivaty.this,
						DZAirBr.class);
				zstopIntent.setAction(MY_ACTION_DZSTOP);
				zstopIntent.putExtra("dz_Stop_air", 1);
				zstopIntent.putExtra("dz_slot", i);

				PendingIntent zstopPendingIntent = PendingIntent.getBroadcast(
						DActivaty.this, 2 * i + 1, zstopIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				
				// calendar is set to today's date at the end time. It is also the picker's initial
				// time in DZTimeButton, so the picker opens at this end time afterwards.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.HOUR_OF_DAY, dzendh);
				calendar.set(Calendar.MINUTE, dzendm);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// The stop alarm uses the same day offset as the start alarm, so both begin on the
				// same day.
				if (differDay == 0) {// 设置了当前天

					// Example: at 22:00 with end 07:00, today's 07:00 has passed, so the first
					// stop is moved one day ahead.
					if (System.currentTimeMillis() <=

					calendar.getTimeInMillis()) {
						Log.i("TAG", System.currentTimeMillis() + "<"
								+ calendar.getTimeInMillis());
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								calendar.getTimeInMillis(),
								AlarmManager.INTERVAL_DAY, zstopPendingIntent);
						Log
								.i("TAG",
										"---------------发出多个周期stop广播------2---------");

					} else {
						Log
								.i("TAG",
										"---------------发出多个周期stop广播------3---------");

						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								calendar.getTimeInMillis()
										+ Contants.getDifferMillis(1),
								AlarmManager.INTERVAL_DAY, zstopPendingIntent);
					}
				} else {
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar
							.getTimeInMillis()
							+ Contants.getDifferMillis(differDay),
							AlarmManager.INTERVAL_DAY, zstopPendingIntent);
				}

			} else if (dzToggle % 2 == 0) {// 关闭周期定时器
				// Off branch: stores 0, shows the stop background and cancels both alarms of this
				// slot.
				editor.putInt("dzkg", 0);
				dzToggle = zPreferences.getInt("dzkg", 0);
				dz_start_stop.setBackgroundResource(R.drawable.stop);
				Log.i("TAG", "--------------关闭多个周期定时器---------------");

				// The cancel intent carries no extras. PendingIntent matching ignores extras, so
				// only action, component and request code must match those of the on branch.
				Intent zintent = new Intent(DActivaty.this, DZAirBr.class);
				zintent.setAction(MY_ACTION_DZSTART);
				PendingIntent zpendingIntent = PendingIntent.getBroadcast(
						DActivaty.this, 2 * i, zintent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(zpendingIntent);

				Intent zintent2 = new Intent(DActivaty.this, DZAirBr.class);
				zintent2.setAction(MY_ACTION_DZSTOP);
				PendingIntent zpendingIntent2 = PendingIntent.getBroadcast(
						DActivaty.this, 2 * i + 1, zintent2, 0);
				alarmManager.cancel(zpendingIntent2);

				// Turning a slot off also sets airplane mode off and announces it with the state
				// extra false. 写入要有WRITE_SECURE_SETTINGS权限, 状态广播只有系统能发, 见DZAirBr
				try {
					Settings.Global.putString(getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, "0");
					Intent flyIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					flyIntent.putExtra("state", false);
					sendBroadcast(flyIntent);
				} catch (SecurityException e) {
					Log.w("TAG", "无权修改飞行模式", e);
				}
				Toast.makeText(DActivaty.this, "多个周期定时器关闭---默认关闭飞行模式",
						Toast.LENGTH_SHORT).show();

				// showfxDialog makes a new ZButton each time the dialog opens, so the on branch that
				// posted the notification may have been another listener's.
				notifmanag = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notifmanag.cancel(R.drawable.clock);
			}
			// Commits the dzkg change made by whichever branch ran. The early returns above skip
			// it.
			editor.commit();
		}
	}

	/*
	 * 时间显示
	 */
	public String formatTime(int hour, int minute) {

		// Pads both parts to two digits, e.g. (7, 5) gives "07 : 05" and (13, 30) gives "13 : 30".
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

}
