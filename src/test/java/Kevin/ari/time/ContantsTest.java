/*
 * Checks the weekday arithmetic with fixed day numbers, plus today's number and the now-or-later
 * check against the clock.
 */
package Kevin.ari.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The weekday rules that place the first weekly alarm. */
public class ContantsTest {

	@Test
	public void namesGiveTheirDayNumbersAndOtherTextNone() {
		// split drops the trailing empty piece, and each name keeps its input order.
		assertArrayEquals(new int[] { 1, 3, 7 }, Contants.getDayOfNum("周一,周三,周日,".split(",")));
		assertArrayEquals(new int[] { 2, 6 }, Contants.getDayOfNum("周二 周六 ".split(" ")));
		assertArrayEquals(new int[0], Contants.getDayOfNum("无设置".split(" ")));
		// Pattern "u" formats the ISO day number, Monday 1 to Sunday 7, the same numbering.
		assertEquals(Integer.parseInt(new SimpleDateFormat("u").format(new Date())), Contants.getNowWeek());
	}

	@Test
	public void nextChosenDayWrapsRoundTheWeek() {
		int[] monWed = { 1, 3 };
		assertEquals(3, Contants.getResultDifferDay(monWed, 2));
		// From 6, Monday is (1-6+7)%7=2 days ahead and Wednesday 4, so Monday wins.
		assertEquals(1, Contants.getResultDifferDay(monWed, 6));
		assertEquals(2, Contants.compareDayNowToNext(6, 1));
		assertEquals(6, Contants.compareDayNowToNext(4, 3));
	}

	@Test
	public void todayChosenIsZeroDaysAheadAndNoDayChosenGivesToday() {
		// Today's own day is 0 days ahead, so it beats Monday's (1-3+7)%7=5.
		assertEquals(3, Contants.getResultDifferDay(new int[] { 1, 3 }, 3));
		assertEquals(0, Contants.compareDayNowToNext(3, 3));
		assertEquals(5, Contants.getResultDifferDay(new int[0], 5));
	}

	@Test
	public void timeAheadOfNowAndDaysInMillis() {
		// 7 × 86,400,000 ms.
		assertEquals(604800000L, Contants.getDifferMillis(7));
		assertTrue(Contants.differSetTimeAndNowTime(System.currentTimeMillis() + 60000));
		assertFalse(Contants.differSetTimeAndNowTime(System.currentTimeMillis() - 60000));
	}
}
