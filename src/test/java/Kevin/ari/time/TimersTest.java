/*
 * Drives MActivity's single timer (start_time, end_time, start_stop, preferences AIRTIME) and
 * weekly timer (the z_ views, ZAIRTIME and ZWEEKAIRTIME) under Robolectric. It fires their alarms
 * and reads the airplane-mode setting. The last two tests send ACTION_BOOT_COMPLETED and build
 * BootService from the intent it started. Each test begins with tasks held, airplane mode off and
 * a fresh activity.
 */
package Kevin.ari.time;

import static Kevin.ari.time.Support.DAY;
import static Kevin.ari.time.Support.WEEK;
import static Kevin.ari.time.Support.airplane;
import static Kevin.ari.time.Support.alarm;
import static Kevin.ari.time.Support.alarms;
import static Kevin.ari.time.Support.fire;
import static Kevin.ari.time.Support.pickTime;
import static Kevin.ari.time.Support.prefs;
import static Kevin.ari.time.Support.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 2, 3 and 4: the single timer, the weekly timer and its re-arming after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {
	private MActivity activity;

	@Before
	public void setUp() {
		Support.pauseTasks();
		// Starting from "0" makes each switch to "1" and back observable.
		Support.setAirplane("0");
		activity = Robolectric.setupActivity(MActivity.class);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void singleTimerArmsAcrossMidnightFiresAndCancels() throws Exception {
		pickTime(view(R.id.start_time), 22, 0);
		pickTime(view(R.id.end_time), 6, 30);
		view(R.id.start_stop).performClick();

		ScheduledAlarm start = alarm("sample.air.MY_ACTION_START");
		ScheduledAlarm stop = alarm("sample.air.MY_ACTION_STOP");
		assertEquals(today(22, 0), start.triggerAtTime);
		// 06:30 is earlier than 22:00, so the stop goes to the next day.
		assertEquals(today(6, 30) + DAY, stop.triggerAtTime);
		fire(start);
		assertEquals("1", airplane());
		fire(stop);
		assertEquals("0", airplane());
		// After the stop fires, the single timer's switch is saved as 0.
		assertEquals(0, prefs("AIRTIME").getInt("kg", -1));

		view(R.id.start_stop).performClick();
		fire(alarm("sample.air.MY_ACTION_START"));
		// Cancelling after the start has fired removes both alarms and turns airplane mode back
		// off.
		view(R.id.start_stop).performClick();
		assertTrue(alarms().isEmpty());
		assertEquals("0", airplane());
	}

	@Test
	public void singleTimerComparesWithTheHourOfEachPress() {
		pickTime(view(R.id.start_time), 0, 0);
		pickTime(view(R.id.end_time), 0, 30);
		for (int press = 0; press < 3; press++) {
			// Three presses toggle on, off and on, leaving one armed timer.
			view(R.id.start_stop).performClick();
		}
		// After 00:59 both times have passed today, so the timer starts tomorrow.
		long late = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 0 ? DAY : 0;
		assertEquals(today(0, 0) + late, alarm("sample.air.MY_ACTION_START").triggerAtTime);
	}

	@Test
	public void singleTimerWithoutEndTimeSavesNothing() {
		pickTime(view(R.id.start_time), 8, 0);
		view(R.id.start_stop).performClick();

		// Without an end time the press only shows this toast: no kg key and no alarm.
		assertEquals("请设置结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs("AIRTIME").contains("kg"));
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void weeklyTimerArmsAtTheNextChosenDayAndActsOnChosenDaysOnly() throws Exception {
		int ahead = Support.daysToNextUntickedDay();
		String chosen = WEEK[Support.row(ahead)];
		String todayName = WEEK[Support.row(0)];
		pickTime(view(R.id.z_start_time), 10, 0);
		pickTime(view(R.id.z_end_time), 11, 0);
		view(R.id.z_button).performClick();
		// Row 0 clears the pre-ticked 周一, leaving the day ahead chosen; that day's row is never 0.
		Support.tickDays(0, Support.row(ahead));
		assertTrue(((TextView) view(R.id.textweek)).getText().toString().contains(chosen));
		assertEquals(1, prefs("ZWEEKAIRTIME").getInt(chosen, 0));

		view(R.id.z_start_stop).performClick();
		ScheduledAlarm start = alarm("sample.air.MY_ACTION_ZSTART");
		ScheduledAlarm stop = alarm("sample.air.MY_ACTION_ZSTOP");
		assertEquals(today(10, 0) + ahead * DAY, start.triggerAtTime);
		assertEquals(today(11, 0) + ahead * DAY, stop.triggerAtTime);
		assertEquals(DAY, start.interval);

		// The repeating alarms check the day as they fire. Marking today chosen lets the start
		// act, and announcedState confirms the broadcast said airplane mode is on.
		prefs("ZWEEKAIRTIME").edit().putInt(todayName, 1).commit();
		fire(start);
		assertEquals("1", airplane());
		assertTrue(Support.announcedState());
		prefs("ZWEEKAIRTIME").edit().putInt(todayName, 0).commit();
		fire(stop);
		// With today unchosen again the stop does nothing, so airplane mode stays on.
		assertEquals("1", airplane());

		view(R.id.z_start_stop).performClick();
		assertTrue(alarms().isEmpty());
		assertEquals("0", airplane());
	}

	@Test
	public void weeklyTimerWithSavedDaysEndsAWindowAcrossMidnightTheNextDay() throws Exception {
		// A 22:00 to 06:00 window chosen for tomorrow and three days ahead, with the switch saved
		// off so the click arms it.
		prefs("ZAIRTIME").edit().putInt("z_startHour", 22).putInt("z_startMinute", 0)
				.putInt("z_endHour", 6).putInt("z_endMinute", 0).putInt("zkg", 0).commit();
		prefs("ZWEEKAIRTIME").edit().putInt(WEEK[Support.row(1)], 1).putInt(WEEK[Support.row(3)], 1).commit();
		// A fresh activity reads the saved preferences.
		activity = Robolectric.setupActivity(MActivity.class);

		view(R.id.z_start_stop).performClick();
		assertEquals(today(22, 0) + DAY, alarm("sample.air.MY_ACTION_ZSTART").triggerAtTime);
		ScheduledAlarm stop = alarm("sample.air.MY_ACTION_ZSTOP");
		// The first stop falls two days out at 06:00, when the window starting tomorrow at 22:00
		// ends.
		assertEquals(today(6, 0) + 2 * DAY, stop.triggerAtTime);
		// The window that began on a chosen day yesterday ends today, which is not chosen.
		prefs("ZWEEKAIRTIME").edit().putInt(WEEK[Support.row(6)], 1).commit();
		// Airplane mode is on first, so the stop turning it off shows.
		Support.setAirplane("1");
		fire(stop);
		assertEquals("0", airplane());
	}

	@Test
	public void weekdayChooserConfirmedAsItOpensArmsTheNextMonday() {
		// 23:59 is still ahead on a Monday, so the first start is today when today is 周一.
		pickTime(view(R.id.z_start_time), 23, 59);
		pickTime(view(R.id.z_end_time), 0, 30);
		view(R.id.z_button).performClick();
		// Confirming with no clicks keeps only what the chooser ticks on opening, 周一.
		Support.tickDays();
		view(R.id.z_start_stop).performClick();

		// Days from today's row to 周一's row 0, wrapping: Wednesday, row 2, gives 5, and Monday
		// gives 0.
		int toMonday = (7 - Support.row(0)) % 7;
		assertEquals(today(23, 59) + toMonday * DAY, alarm("sample.air.MY_ACTION_ZSTART").triggerAtTime);
	}

	@Test
	public void bootRearmsWeeklyAlarmsThatTheWeeklySwitchCancels() {
		prefs("ZAIRTIME").edit().putInt("z_startHour", 0).putInt("z_startMinute", 0)
				.putInt("z_endHour", 23).putInt("z_endMinute", 59).putInt("zkg", 1).commit();
		// Boot with zkg 1 is expected to start a service; the test builds BootService from that
		// intent, and create runs it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Support.idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BootService.class, service).create();

		// 00:00 has passed today, so the window starts tomorrow and ends that day.
		assertEquals(today(0, 0) + DAY, alarm("sample.air.MY_ACTION_ZSTART").triggerAtTime);
		assertEquals(today(23, 59) + DAY, alarm("sample.air.MY_ACTION_ZSTOP").triggerAtTime);
		// The weekly switch, on since zkg is 1, cancels the alarms armed at boot.
		view(R.id.z_start_stop).performClick();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void bootWithTheWeeklySwitchOffStartsNothing() {
		prefs("ZAIRTIME").edit().putInt("zkg", 0).commit();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Support.idle();
		// With zkg 0 the boot broadcast starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
