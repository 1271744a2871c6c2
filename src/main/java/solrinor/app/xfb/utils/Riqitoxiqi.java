/*
 * Works out the weekday of a "year-month-day" date string and names it in Chinese. Callers must
 * run input, then CalcDay, then output, because they share the y, m, d and week fields. input
 * needs at least three dash-separated integer parts.
 */
package solrinor.app.xfb.utils;

import java.io.IOException;

public class Riqitoxiqi {
	public int y, m, d, week;
	final int YEAR = 1901;
	final int MONTH = 1;
	final int DAY = 6;

	public void input(String dateString) throws IOException {
		String spStr[] = dateString.split("-");
		for (int i = 0; i < spStr.length; i++) {
			y = Integer.parseInt(spStr[0]);
			m = Integer.parseInt(spStr[1]);
			d = Integer.parseInt(spStr[2]);
		}
	}

	/**
	 * Maps week 0 to Sunday and 1 to 6 to Monday through Saturday. Any other value returns an
	 * empty string.
	 */
	public String output() {
		String ret = "";
		switch (this.week) {
		case 1:
			ret = "星期一";
			break;
		case 2:
			ret = "星期二";
			break;
		case 3:
			ret = "星期三";
			break;
		case 4:
			ret = "星期四";
			break;
		case 5:
			ret = "星期五";
			break;
		case 6:
			ret = "星期六";
			break;
		case 0:
			ret = "星期日";
			break;
		}
		return ret;
	}

	// 计算星期几
	public void CalcDay() {
		int count_ShuRun = 0, count_PingNian = 0, count_Day = 0;
		for (int i = 1; i < m; i++) {
			switch (i) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				count_Day += 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				count_Day += 30;
				break;
			case 2:
				count_Day += 28;
				break;
			}
		}
		count_Day += d;
		for (int i = 1901; i < y; i++) {
			if (i % 400 == 0 || (i % 100 != 0 && i % 4 == 0)) {
				count_ShuRun++;
			} else {
				count_PingNian++;
			}
		}
		// A common year moves the weekday by 1 (365 % 7) and a leap year by 2, so only those
		// shifts are summed. For 2013-06-06 that is 28*2 + 84 + 157 - 6 = 291, and 291 % 7 = 4,
		// which is Thursday.
		count_Day = count_ShuRun * 2 + count_PingNian + count_Day
				- DAY;
		// 闰年二月之后多一天
		if (m > 2) {
			if (y % 400 == 0 || (y % 100 != 0 && y % 4 == 0)) {
				count_Day += 1;
			}
		}
		this.week = count_Day % 7;
	}

	public static void main(String[] args) {
		Riqitoxiqi m = new Riqitoxiqi();
		try {
			m.input("2013-06-06");
			m.CalcDay();
			System.out.println("-------" + m.output());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
