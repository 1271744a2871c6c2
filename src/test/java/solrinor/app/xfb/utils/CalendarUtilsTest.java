/*
 * Checks CalendarUtils. An instance's toString is the lunar text for a date: the month name on the
 * first day of a lunar month (leap months included), otherwise the day name. Dates before
 * 1900-01-31 are refused, and the static helpers format and parse Gregorian dates.
 */
package solrinor.app.xfb.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class CalendarUtilsTest {

	/**
	 * month is 1-based here and shifted to Calendar's 0-based field; clear() first zeroes the
	 * time, so only the date matters.
	 */
	private static Calendar day(int year, int month, int date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, date);
		return c;
	}

	@Test
	public void lunarDayUnderTheDate() {
		assertEquals("正月", new CalendarUtils(day(2024, 2, 10)).toString());
		assertEquals("十五", new CalendarUtils(day(2024, 9, 17)).toString());
		assertEquals("闰二月", new CalendarUtils(day(2023, 3, 22)).toString());
		assertEquals("廿三", new CalendarUtils(day(2024, 2, 2)).toString());
		// 1900-01-31 is the first accepted day; the next test expects one day earlier to throw.
		assertEquals("正月", new CalendarUtils(day(1900, 1, 31)).toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void beforeTheTableIsRefused() {
		new CalendarUtils(day(1900, 1, 30));
	}

	@Test
	public void textForms() throws Exception {
		assertEquals("星期六 农历正月初一", CalendarUtils.getCurrentWeekChineseDay(day(2024, 2, 10)));
		assertEquals("2024-03-05", CalendarUtils.getDay(day(2024, 3, 5)));
		Calendar parsed = Calendar.getInstance();
		parsed.setTime(CalendarUtils.getChineseDate("2024年03月05日"));
		assertEquals("2024-03-05", CalendarUtils.getDay(parsed));
		Calendar nine = day(2024, 3, 5);
		nine.set(Calendar.HOUR_OF_DAY, 9);
		nine.set(Calendar.MINUTE, 5);
		// Hour and minute are zero-padded: 9:05 gives "09:05".
		assertEquals("09:05", CalendarUtils.getTime(nine.getTime()));
	}
}
