/*
 * Checks MActivity under Robolectric. It covers the single and weekly timers shown from saved
 * preferences, the launch counter in MySqlDb, and the confirmation before the back key closes the
 * screen. It also covers the bt_duoge button opening DActivaty with slot 2's saved range and day.
 */
package Kevin.ari.time;

import static Kevin.ari.time.Support.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.htbnair.db.MySqlDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 8, and the way into the two weekly slots. */
@RunWith(RobolectricTestRunner.class)
public class MActivityTest {

	@Before
	public void setUp() {
		// Holds the app's background tasks unrun, so neither the usage upload nor the update check
		// touches the network.
		Support.pauseTasks();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Resource id the view's background drawable was created from.
	 */
	private static int background(android.app.Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsSavedTimersAndCountsEachLaunch() {
		prefs("AIRTIME").edit().putInt("startHour", 7).putInt("startMinute", 5)
				.putInt("endHour", 22).putInt("endMinute", 30).putInt("kg", 1).commit();
		prefs("ZAIRTIME").edit().putInt("z_startHour", 9).putInt("z_startMinute", 0)
				.putInt("z_endHour", 17).putInt("z_endMinute", 45).putInt("zkg", 0).commit();
		prefs("ZWEEKAIRTIME").edit().putInt("周一", 1).putInt("周三", 1).commit();

		MActivity activity = Robolectric.setupActivity(MActivity.class);
		// A second launch, kept only for its effect: the counter goes from the seeded "0" to "2".
		Robolectric.setupActivity(MActivity.class);

		// Hours and minutes are shown two digits wide with " : " between, so 7:05 reads "07 : 05".
		assertEquals("07 : 05", text(activity, R.id.start_time));
		assertEquals("22 : 30", text(activity, R.id.end_time));
		assertEquals("09 : 00", text(activity, R.id.z_start_time));
		assertEquals("17 : 45", text(activity, R.id.z_end_time));
		assertEquals(R.drawable.start, background(activity, R.id.start_stop));
		assertEquals(R.drawable.stop, background(activity, R.id.z_start_stop));
		// Chosen days appear in week order, each followed by one space.
		assertEquals("周一 周三 ", text(activity, R.id.textweek));
		MySqlDb db = new MySqlDb(activity);
		db.openSql();
		assertEquals("2", db.getCount("UseNum"));
		db.closeSql();
	}

	private static void pressBack(MActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idle runs anything the key events posted to the main looper before the test looks.
		Support.idle();
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		MActivity activity = Robolectric.setupActivity(MActivity.class);

		pressBack(activity);
		// The first back press only opens the question dialog.
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出", shadowOf(dialog).getTitle());
		// The negative button dismisses it and the screen stays.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Support.idle();
		assertFalse(activity.isFinishing());

		pressBack(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Support.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void duogeOpensTheSlotsWithTheirSavedRanges() {
		prefs("DZAIRTIME2").edit().putInt("dz_startHour", 7).putInt("dz_startMinute", 0)
				.putInt("dz_endHour", 8).putInt("dz_endMinute", 30).putInt("dzkg", 1).commit();
		prefs("DZWEEKAIRTIME2").edit().putInt("周六", 1).commit();
		MActivity main = Robolectric.setupActivity(MActivity.class);

		main.findViewById(R.id.bt_duoge).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The intent bt_duoge started is used to build DActivaty, as the system would.
		DActivaty slots = Robolectric.buildActivity(DActivaty.class, next).setup().get();

		assertEquals("07 : 00---08 : 30", text(slots, R.id.dtimes2));
		assertEquals("周六 ", text(slots, R.id.dweeks2));
		// dzkg 1 makes slot 2's row show the clock image.
		assertEquals(R.drawable.clock,
				shadowOf(((ImageView) slots.findViewById(R.id.dkgimage2)).getDrawable()).getCreatedFromResId());
	}
}
