/*
 * Drives DActivaty under Robolectric through both slot rows, ddiyi for slot 1 and ddier for slot
 * 2. Times are set with the slot dialog's pickers and days with its weekday chooser, and
 * dz_start_stop toggles the slot. The tests read back the scheduled alarms and their dz_slot
 * extra, plus each slot's DZAIRTIME and DZWEEKAIRTIME preferences. They also check the
 * airplane-mode setting after alarms fire, the clock notification, and the row's text and image.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 5: the two weekly slots, from their rows through their dialogs to DZAirBr. */
@RunWith(RobolectricTestRunner.class)
public class DActivatyTest {

	/**
	 * Resource id the second row's image was created from: clock while slot 2 is armed,
	 * alarm_dialog once it is off, as asserted below.
	 */
	private static int rowImage(DActivaty activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.dkgimage2)).getDrawable()).getCreatedFromResId();
	}

	/** Each scheduled alarm as its action and the slot number in its intent, sorted. */
	private static List<String> armedSlots() {
		List<String> armed = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// A missing extra reads as 0, so an alarm without a slot would show as "... 0".
			armed.add(intent.getAction() + " " + intent.getIntExtra("dz_slot", 0));
		}
		// Sorting makes the comparison independent of the order in which alarms were scheduled.
		Collections.sort(armed);
		return armed;
	}

	@Test
	public void eachSlotKeepsItsOwnAlarms() {
		Support.setAirplane("0");
		DActivaty activity = Robolectric.setupActivity(DActivaty.class);
		for (int row : new int[] { R.id.ddiyi, R.id.ddier }) {
			activity.findViewById(row).performClick();
			AlertDialog slot = ShadowAlertDialog.getLatestAlertDialog();
			pickTime(slot.findViewById(R.id.dz_start_time), 10, 0);
			pickTime(slot.findViewById(R.id.dz_end_time), 11, 0);
			slot.findViewById(R.id.dz_button).performClick();
			// row(daysToNextUntickedDay()) is never 0, so this click ticks a new day rather than
			// clearing the 周一 the chooser starts with.
			Support.tickDays(Support.row(Support.daysToNextUntickedDay()));
			slot.findViewById(R.id.dz_start_stop).performClick();
		}
		assertEquals(Arrays.asList("kevin.air.MY_ACTION_DZSTART 1", "kevin.air.MY_ACTION_DZSTART 2",
				"kevin.air.MY_ACTION_DZSTOP 1", "kevin.air.MY_ACTION_DZSTOP 2"), armedSlots());

		activity.findViewById(R.id.ddiyi).performClick();
		// Toggling slot 1 again leaves slot 2's pair, so each slot cancels only alarms carrying
		// its own number.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dz_start_stop).performClick();
		assertEquals(Arrays.asList("kevin.air.MY_ACTION_DZSTART 2", "kevin.air.MY_ACTION_DZSTOP 2"), armedSlots());
	}

	@Test
	public void slotDialogOpenedWithSavedDaysArmsBothAlarmsAndEndsAcrossMidnight() throws Exception {
		// A 22:00 to 06:00 window saved for slot 1, with tomorrow as its only chosen day.
		prefs("DZAIRTIME1").edit().putInt("dz_startHour", 22).putInt("dz_startMinute", 0)
				.putInt("dz_endHour", 6).putInt("dz_endMinute", 0).commit();
		prefs("DZWEEKAIRTIME1").edit().putInt(WEEK[Support.row(1)], 1).commit();
		DActivaty activity = Robolectric.setupActivity(DActivaty.class);

		activity.findViewById(R.id.ddiyi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dz_start_stop).performClick();
		// Both first triggers fall tomorrow at their own clock times, 22:00 and 06:00, even though
		// 06:00 comes before 22:00.
		assertEquals(today(22, 0) + DAY, alarm("kevin.air.MY_ACTION_DZSTART").triggerAtTime);
		ScheduledAlarm stop = alarm("kevin.air.MY_ACTION_DZSTOP");
		assertEquals(today(6, 0) + DAY, stop.triggerAtTime);
		// The window that began on the slot's day yesterday ends today, which is not chosen.
		prefs("DZWEEKAIRTIME1").edit().putInt(WEEK[Support.row(6)], 1).commit();
		// Airplane mode is on beforehand, so turning it off shows as "0".
		Support.setAirplane("1");
		fire(stop);
		assertEquals("0", airplane());
	}

	@Test
	public void slotDialogArmsFiresOnTheSlotsDaysAndCancels() throws Exception {
		Support.setAirplane("0");
		DActivaty activity = Robolectric.setupActivity(DActivaty.class);
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// 1 or 2 days ahead, on a day whose chooser row is not 周一.
		int ahead = Support.daysToNextUntickedDay();

		activity.findViewById(R.id.ddier).performClick();
		AlertDialog slot = ShadowAlertDialog.getLatestAlertDialog();
		pickTime(slot.findViewById(R.id.dz_start_time), 10, 0);
		pickTime(slot.findViewById(R.id.dz_end_time), 11, 0);
		slot.findViewById(R.id.dz_button).performClick();
		// Row 0 clears the pre-ticked 周一, so the day ahead is the one chosen here.
		Support.tickDays(0, Support.row(ahead));
		assertEquals(1, prefs("DZWEEKAIRTIME2").getInt(WEEK[Support.row(ahead)], 0));
		slot.findViewById(R.id.dz_start_stop).performClick();

		assertNotNull(notifications.getNotification(R.drawable.clock));
		ScheduledAlarm start = alarm("kevin.air.MY_ACTION_DZSTART");
		assertEquals(today(10, 0) + ahead * DAY, start.triggerAtTime);
		assertEquals(DAY, start.interval);
		// The daily start checks the day as it fires, so marking today chosen makes this firing
		// turn airplane mode on.
		prefs("DZWEEKAIRTIME2").edit().putInt(WEEK[Support.row(0)], 1).commit();
		fire(start);
		assertEquals("1", airplane());

		// Closing the dialog refreshes the row with the range and the armed image.
		slot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Support.idle();
		assertEquals("10 : 00---11 : 00", ((TextView) activity.findViewById(R.id.dtimes2)).getText().toString());
		assertEquals(R.drawable.clock, rowImage(activity));

		activity.findViewById(R.id.ddier).performClick();
		slot = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the switch again cancels both alarms, turns airplane mode back off and removes
		// the clock notification.
		slot.findViewById(R.id.dz_start_stop).performClick();
		assertTrue(alarms().isEmpty());
		assertEquals("0", airplane());
		assertNull(notifications.getNotification(R.drawable.clock));
		slot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Support.idle();
		assertEquals(R.drawable.alarm_dialog, rowImage(activity));
	}
}
