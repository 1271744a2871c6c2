/*
 * Converts a Gregorian day to a lunar month, day and leap flag, and formats dates for the reminder
 * screens. The constructor counts days since 1900-01-31, then subtracts whole lunar years and then
 * whole months until fewer days remain than the next span. Year, month and leap-month lengths come
 * from LUNAR_INFO through yearDays, monthDays and leapDays, and the remainder is the day within
 * the month. monthName and dayName turn the result into Chinese text for toString and
 * getCurrentWeekChineseDay. The static SimpleDateFormat helpers use the default time zone and
 * locale.
 */
package solrinor.app.xfb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 日程提醒的日期: 农历(阴历)日期, and the text forms the reminder screens use
 * ("yyyy年MM月dd日", "yyyy-MM-dd", "HH:mm", 星期).
 *
 * An instance is the lunar date of one day: toString() gives what the month grid shows under the
 * day number, the lunar day ("初五", "廿三") or, on the first day of a lunar month, the month
 * ("正月", "闰四月"). Lunar years 1900 to 2100 are covered (from 1900-01-31).
 */
public class CalendarUtils {

	/**
	 * Indexed by DAY_OF_WEEK minus SUNDAY, so Sunday (1) maps to index 0.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	/**
	 * The tens prefix is picked by lunarDay / 10: days 1-9 use index 0, days 11-19 index 1 and
	 * days 21-29 index 2. Index 3 would come only from day 30, which dayName returns earlier.
	 */
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * One entry per lunar year from 1900 (computed from the astronomical Chinese calendar, China
	 * time): bits 15..4 are months 1..12, set for a 30-day month and clear for 29 days; bits 3..0
	 * are the month followed by a leap month (0 for none); bit 16 is set when that leap month has
	 * 30 days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};
	private static final int BASE_YEAR = 1900;
	/** 1900-01-31, 农历1900年正月初一, as days since 1970-01-01 */
	private static final long BASE_DAY = daysSinceEpoch(1900, Calendar.JANUARY, 31);

	/**
	 * Only the constructor sets these. lunarMonth is 1 to 12 and lunarDay is 1 to 30; leapMonth
	 * marks the inserted month that follows the regular month with the same number.
	 */
	private int lunarMonth;
	private int lunarDay;
	private boolean leapMonth;

	/**
	 * The lunar date of the calendar's day (its year, month and day fields). Throws
	 * IllegalArgumentException for a day outside the covered years.
	 */
	public CalendarUtils(Calendar calendar) {
		// Only the calendar's year, month and day fields are used, and they are counted on a UTC
		// calendar. The time of day and the calendar's own zone therefore cannot shift the count.
		long offset = daysSinceEpoch(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)) - BASE_DAY;
		if (offset < 0) {
			throw new IllegalArgumentException("date before lunar " + BASE_YEAR);
		}
		int year = BASE_YEAR;
		while (true) {
			// This check runs before yearDays, so the table is never read past its end. Passing
			// the last table year means the day lies beyond the covered range.
			if (year >= BASE_YEAR + LUNAR_INFO.length) {
				throw new IllegalArgumentException("date after lunar " + (year - 1));
			}
			// Whole lunar years are skipped while the remaining offset is at least their length.
			// Afterwards offset is the 0-based day within the year.
			int days = yearDays(year);
			if (offset < days) {
				break;
			}
			offset -= days;
			year++;
		}
		int leap = leapMonthOf(year);
		int month = 1;
		boolean isLeap = false;
		// Months are walked in order, with the leap month, if any, right after the regular month
		// of the same number. With leap 4 the order is 4, leap 4, 5.
		while (true) {
			int days = isLeap ? leapDays(year) : monthDays(year, month);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (!isLeap && month == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				month++;
			}
		}
		lunarMonth = month;
		// offset is 0-based, so zero days left means the 1st of the month.
		lunarDay = (int) offset + 1;
		leapMonth = isLeap;
	}

	/**
	 * The lunar day ("初一" to "三十"), or on the first day of a month the month ("正月",
	 * "闰四月", "腊月").
	 */
	@Override
	public String toString() {
		return lunarDay == 1 ? monthName() : dayName();
	}

	private String monthName() {
		return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
	}

	private String dayName() {
		// Whole tens are handled apart because the general formula gets them wrong: day 10 would
		// give DAY_TENS[1] + DAY_UNITS[9], that is "十十".
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		// Worked examples: day 5 gives DAY_TENS[0] + DAY_UNITS[4] = "初五", day 23 gives DAY_TENS[2]
		// + DAY_UNITS[2] = "廿三", and day 11 gives "十一".
		return DAY_TENS[lunarDay / 10] + DAY_UNITS[(lunarDay - 1) % 10];
	}

	private static int yearDays(int year) {
		// Starts from twelve 29-day months (348 days) and adds one day for each set flag from
		// 0x8000 down to 0x10, the twelve month bits, then adds the leap month. The loop stops
		// before 0x8 so the leap-month nibble is not counted.
		int days = 12 * 29;
		int info = LUNAR_INFO[year - BASE_YEAR];
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((info & bit) != 0) {
				days++;
			}
		}
		return days + leapDays(year);
	}

	private static int leapMonthOf(int year) {
		// The low four bits; 0 means the year has no leap month.
		return LUNAR_INFO[year - BASE_YEAR] & 0xf;
	}

	private static int leapDays(int year) {
		if (leapMonthOf(year) == 0) {
			return 0;
		}
		// Bit 16 matters only when the year has a leap month; otherwise the year has 12 months and
		// this returns 0.
		return (LUNAR_INFO[year - BASE_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int year, int month) {
		// Month 1 tests 0x10000 >> 1 = 0x8000 and month 12 tests 0x10, the same bits that yearDays
		// counts.
		return (LUNAR_INFO[year - BASE_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/** Days from 1970-01-01 to the given day, counted on the calendar alone (no time zone). */
	private static long daysSinceEpoch(int year, int month, int day) {
		// The calendar is cleared first so no current time or zone offset remains, which makes the
		// division exact. For example, 1970-01-02 gives 86400000 ms, which is day 1.
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(year, month, day);
		return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
	}

	/**
	 * Parses a date written as "2024年03月05日" (one-digit month and day also work).
	 */
	public static Date getChineseDate(String chineseDate) throws ParseException {
		// Each call makes a new formatter, so calls on different threads share none. Parsing uses
		// the default time zone, and text after the date is ignored.
		return new SimpleDateFormat("yyyy年MM月dd日").parse(chineseDate);
	}

	/** "HH:mm", e.g. "09:05" */
	public static String getTime(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/** "yyyy-MM-dd", e.g. "2024-03-05" */
	public static String getDay(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * The weekday and the lunar date of the day, e.g. "星期六 农历正月初一"; only the weekday for a
	 * day outside the covered years.
	 */
	public static String getCurrentWeekChineseDay(Calendar calendar) {
		String week = WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
		try {
			CalendarUtils lunar = new CalendarUtils(calendar);
			// Unlike toString, this joins monthName and dayName, so the first day of a month reads
			// "正月初一" rather than just "正月".
			return week + " 农历" + lunar.monthName() + lunar.dayName();
		} catch (IllegalArgumentException e) {
			return week;
		}
	}
}
