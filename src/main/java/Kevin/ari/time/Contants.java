/*
 * Turns chosen weekday names into numbers 1 to 7 and does the day and millisecond arithmetic the
 * weekly timers need. Every method is static and keeps no state.
 */
package Kevin.ari.time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Weekday arithmetic for the weekly timers. Days are numbered 1 (周一) to 7 (周日).
 */
public class Contants {

	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	// 星期名称转换为数字, 不是星期的文字(如"无设置")忽略
	public static int[] getDayOfNum(String[] names) {
		List<Integer> days = new ArrayList<Integer>();
		for (String name : names) {
			for (int i = 0; i < WEEK.length; i++) {
				if (WEEK[i].equals(name.trim())) {
					days.add(i + 1);
				}
			}
		}
		int[] result = new int[days.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = days.get(i);
		}
		return result;
	}

	// 今天是星期几
	public static int getNowWeek() {
		// Calendar counts Sunday 1 to Saturday 7; adding 5, taking mod 7 and adding 1 maps Sunday
		// (6, then 7) to 7 and Monday (7, then 0, then 1) to 1.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	// 从今天起最先到来的设置的星期, 没有设置时为今天
	public static int getResultDifferDay(int[] days, int nowDay) {
		int result = nowDay;
		// 7 is larger than any gap of 0 to 6, so the first listed day always wins the first
		// comparison; an empty array leaves nowDay as the result.
		int min = 7;
		for (int day : days) {
			int differ = compareDayNowToNext(nowDay, day);
			if (differ < min) {
				min = differ;
				result = day;
			}
		}
		return result;
	}

	// 从nowDay到setDay相差的天数, 0到6
	public static int compareDayNowToNext(int nowDay, int setDay) {
		return (setDay - nowDay + 7) % 7;
	}

	public static long getDifferMillis(int days) {
		// The 24L makes the product long; in int arithmetic 25 days would already pass
		// Integer.MAX_VALUE.
		return days * 24L * 60 * 60 * 1000;
	}

	// 设置的时间是否还没到
	public static boolean differSetTimeAndNowTime(long time) {
		return System.currentTimeMillis() <= time;
	}
}
