/*
 * Static helpers for checking and shortening text, hashing, reading streams and formatting server
 * timestamps. The date methods all go through parse and format. parse normalises separators and
 * tries three patterns, from most to least precise. format re-renders a parsed date, or hands back
 * the input unchanged when it cannot be read.
 */
package solrinor.app.xfb.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串、日期格式工具
 */
public class StringUtils {

	/** 服务端时间格式 */
	private static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 是否为空:null、空白串或 "null"
	 */
	public static boolean isNullOrEmpty(String str) {
		// Because the text is trimmed first, "  " and " NULL " are both empty, and the literal
		// "null" counts as empty in any letter case.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 是否为空(旧规则):null 或长度为 0
	 */
	public static boolean isNullOrEmpty_Old(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 为空或为 "0"
	 */
	public static boolean isZeroOrNull(String str) {
		// The text is trimmed here too, so " 0 " counts while "00" does not.
		return isNullOrEmpty(str) || "0".equals(str.trim());
	}

	/**
	 * 读流为字符串(UTF-8)并关闭流
	 * @return 流为 null 或读取失败时返回 null
	 */
	public static String getStringByStream(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4 KB chunks until read returns -1, then decodes the whole buffer at once,
			// so multi-byte characters split across chunks still decode correctly.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, including a failed read, and an error while
			// closing is ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读取文本内容(UTF-8),例如 assets 里的文件
	 */
	public static String getContentByString(InputStream is) {
		return getStringByStream(is);
	}

	/**
	 * 读取文本内容(UTF-8),例如 assets 里的 xml
	 */
	public static String getContentByString1(InputStream is) {
		return getStringByStream(is);
	}

	/**
	 * MD5(UTF-8),32 位小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte unsigned before formatting, so byte -1 becomes
				// "ff". The 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 数字保留至多两位小数,例如 12.345 为 "12.35",180.0 为 "180"
	 */
	public static String formatNumber(double number) {
		return new DecimalFormat("0.##").format(number);
	}

	/**
	 * 是否全是数字
	 */
	public static boolean isAllNumber(String str) {
		// Only ASCII digits match, with no sign, point or spaces.
		return !isNullOrEmpty(str) && str.matches("[0-9]+");
	}

	/**
	 * 是否汉字
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
	}

	/**
	 * 是否由 min~max 个汉字、英文或数字组成
	 */
	public static boolean isChineseNumChar(String str, int min, int max) {
		if (str == null) {
			return false;
		}
		return str.matches("[\\u4e00-\\u9fa5a-zA-Z0-9]{" + min + "," + max + "}");
	}

	/**
	 * 是否不含非法字符(引号、尖括号、&、#、%、反斜杠等)
	 */
	public static boolean validateLegalString(String str) {
		if (str == null) {
			return true;
		}
		// (?s) lets . match line breaks, so a forbidden character after a newline is still found.
		// A null string counts as legal.
		return !str.matches("(?s).*['\"<>&#%\\\\|^~`$].*");
	}

	/**
	 * 字符串长度,汉字算 2 个(GBK 字节数)
	 */
	public static int substring(String str) throws UnsupportedEncodingException {
		// GBK encodes ASCII in one byte and Chinese characters in two, so "ab中" gives 4.
		return str.getBytes("GBK").length;
	}

	/**
	 * 超过 length 个字符时截断并加 "..."
	 */
	public static String getSubString(String str, int length) {
		if (str == null || str.length() <= length) {
			return str;
		}
		// The result is length characters plus the three dots: "abcdef" with 4 gives "abcd...".
		return str.substring(0, length) + "...";
	}

	/**
	 * 当前时间,yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringDate() {
		return new SimpleDateFormat(FULL_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 按 format 格式化时间
	 */
	public static String getCurrentFormatTime(SimpleDateFormat format, Date date) {
		return format.format(date);
	}

	/**
	 * 时间的时分,HH:mm
	 */
	public static String getCurrentFormatTime(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 按 format 解析时间,失败返回 null
	 */
	public static Date getStringToDate(SimpleDateFormat format, String time) {
		try {
			return format.parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 时间串从 src 格式转成 dst 格式,解析失败时原样返回
	 */
	public static String getStringFormatString(SimpleDateFormat src, SimpleDateFormat dst, String time) {
		Date date = getStringToDate(src, time);
		return date == null ? time : dst.format(date);
	}

	/**
	 * 服务端时间(yyyy-MM-dd HH:mm:ss,也可只到分或日)转成相对时间:刚刚、N分钟前、N小时前、
	 * 昨天 HH:mm、当年为 MM-dd,其余为 yyyy-MM-dd。解析失败时原样返回。
	 */
	public static String getStringForDate(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// Future times give a negative diff, skip the three relative branches and fall through to
		// the calendar checks.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		// Reached only when at least an hour has passed on the same calendar day. 150 minutes
		// gives 2 hours, rounded down.
		if (diff >= 0 && isSameDay(now, then)) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Yesterday is matched by calendar day: at 09:00, a time of 20:00 the day before gives "昨天
		// 20:00".
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(yesterday, then)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 问答列表的时间:当天为 HH:mm,其余为 MM-dd
	 */
	public static String getStringForDate1(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		return format(time, isSameDay(Calendar.getInstance(), then) ? "HH:mm" : "MM-dd");
	}

	/**
	 * 服务端时间取日期,yyyy-MM-dd
	 */
	public static String getStringForDate2(String time) {
		return format(time, "yyyy-MM-dd");
	}

	/**
	 * 服务端时间取时分,HH:mm
	 */
	public static String getStringForDateHm(String time) {
		return format(time, "HH:mm");
	}

	/**
	 * 服务端时间取月日时分,MM-dd HH:mm
	 */
	public static String getStringForDatenew(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/**
	 * 服务端时间取到分,yyyy-MM-dd HH:mm
	 */
	public static String getStringFormatDate(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 服务端时间取月日,MM-dd
	 */
	public static String getStringFormatDate2(String time) {
		return format(time, "MM-dd");
	}

	private static String format(String time, String pattern) {
		Date date = parse(time);
		return date == null ? time : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		if (isNullOrEmpty(time)) {
			return null;
		}
		// After normalising, text written with slashes, or with a T between date and time, matches
		// the dash patterns.
		String t = time.trim().replace('/', '-').replace('T', ' ');
		String[] patterns = { FULL_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		// Patterns are tried longest first and parsing is non-lenient, so impossible fields such
		// as month 13 fail. A time without seconds fails the first pattern and matches the second.
		for (String p : patterns) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
				sdf.setLenient(false);
				return sdf.parse(t);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		// Compares both year and day of year, so the same date in different years never matches.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
