package Kevin.ari.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

/** What the tests do to the app as a person or the phone would. */
final class Support {
	static final long DAY = 24 * 60 * 60 * 1000L;
	static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Holds the app's AsyncTasks until the test runs them. */
	static PausedExecutorService pauseTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setAirplane(String on) {
		Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, on);
	}

	static String airplane() {
		return Settings.Global.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON);
	}

	/** The state extra of the last broadcast sent, which must announce airplane mode. */
	static boolean announcedState() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		if (!Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(last.getAction())) {
			throw new AssertionError("last broadcast " + last);
		}
		return last.getBooleanExtra("state", false);
	}

	static void pickTime(View button, int hour, int minute) {
		button.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** Ticks the given rows (0 = 周一) of the open weekday chooser and confirms it. */
	static void tickDays(int... rows) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		for (int row : rows) {
			shadowOf(chooser.getListView()).performItemClick(row);
		}
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Days from today to the next weekday that the chooser does not tick in advance (周一 is). */
	static int daysToNextUntickedDay() {
		return row(1) == 0 ? 2 : 1;
	}

	/** The chooser's row (0 = 周一) of the day that many days from today. */
	static int row(int daysAhead) {
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5 + daysAhead) % 7;
	}

	static long today(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm alarm : alarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm " + action + " in " + alarms());
	}

	static void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		idle();
	}
}
