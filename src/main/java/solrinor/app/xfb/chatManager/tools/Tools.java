/*
 * Static helpers used by the chat code: posting a transit request, encoding a message map into
 * JSON, formatting message timestamps for display, and checking connectivity. The two display
 * formatters share parse, which accepts slash or dash dates with or without a time and with or
 * without a trailing fraction. Unparseable input is returned unchanged rather than rejected.
 */
package solrinor.app.xfb.chatManager.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 聊天用的静态工具:中转请求、消息JSON、时间格式、网络状态
 */
public class Tools {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 中转请求:把参数以表单POST到UtilsLog.CHAT_URL，返回服务器的JSON文本
	 * (ChatMessage解析wsurl、publickey等)。没有返回内容时抛异常。
	 */
	public static String getJson(Map<String, String> map) throws Exception {
		// A new NetManager is created for each call and closed in finally, whether the request
		// succeeds or throws.
		NetManager manager = new NetManager();
		try {
			String json = manager.getContentByString(manager.createPostRequest(UtilsLog.CHAT_URL, map));
			// An empty or null response is turned into an exception, so callers never receive an
			// empty string.
			if (StringUtils.isNullOrEmpty(json)) {
				throw new Exception("transit no response");
			}
			UtilsLog.e("chat", "transit=" + json);
			return json;
		} finally {
			manager.close();
		}
	}

	/**
	 * 消息转成JSON文本，每个值按UTF-8做URL编码(收到时Chat逐个解码)，null值当作空串
	 */
	public static String getJsonForMap(Map<String, String> map) throws Exception {
		JSONObject obj = new JSONObject();
		if (map != null) {
			for (Entry<String, String> entry : map.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				// Each value is URL-encoded before being put into the JSON. For example, "a b" is
				// stored as "a+b", and a null value is stored as "".
				obj.put(entry.getKey(), URLEncoder.encode(value, "utf-8"));
			}
		}
		return obj.toString();
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate() {
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		return formatter.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 消息时间(yyyy-MM-dd HH:mm:ss)转成显示用的 yyyy-MM-dd HH:mm；不能解析时原样返回，null返回""
	 */
	public static String getDateTime(String time) {
		if (StringUtils.isNullOrEmpty(time)) {
			return "";
		}
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 列表中的时间：今天显示 HH:mm，昨天显示"昨天"，今年显示 MM-dd，更早显示 yyyy-MM-dd；
	 * 不能解析时原样返回，null返回""
	 */
	public static String getChatListTime(String time) {
		if (StringUtils.isNullOrEmpty(time)) {
			return "";
		}
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar msg = Calendar.getInstance();
		msg.setTime(date);
		if (now.get(Calendar.YEAR) == msg.get(Calendar.YEAR)) {
			// Compares day-of-year within the same year. A message from the previous day gives 1
			// and shows "昨天". A message from Dec 31 viewed on Jan 1 falls in a different year and
			// takes the yyyy-MM-dd branch. A later date in the same year gives a negative count
			// and shows MM-dd.
			int days = now.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm").format(date);
			} else if (days == 1) {
				return "昨天";
			}
			return new SimpleDateFormat("MM-dd").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 发消息的是经纪人(xf、agent)或搜房帮(sfb)用户
	 */
	public static boolean isAgentOrSfb(String type) {
		if (StringUtils.isNullOrEmpty(type)) {
			return false;
		}
		// The match ignores case, so "XF" and "Agent" also count.
		return "xf".equalsIgnoreCase(type) || "agent".equalsIgnoreCase(type) || "sfb".equalsIgnoreCase(type);
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetConn(Context context) {
		try {
			// Any exception here, for example from a null context, is reported as no connection.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 斜杠日期(2014/5/6 12:00:00)也能解析；只有日期时按当天0点
	 */
	private static Date parse(String time) {
		// Slashes become dashes so that all three dash patterns below can be tried.
		String t = time.trim().replace("/", "-");
		if (t.contains(".")) {
			// Drops everything after the first dot, for example a fractional-seconds suffix such
			// as ".0".
			t = t.split("\\.")[0];
		}
		try {
			// Patterns are tried from longest to shortest. Parsing stops at the end of the
			// pattern, so trying "yyyy-MM-dd" first would succeed on a full timestamp and lose the
			// time.
			return new SimpleDateFormat(DATE_FORMAT).parse(t);
		} catch (Exception e) {
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t);
		} catch (Exception e) {
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(t);
		} catch (Exception e) {
		}
		return null;
	}
}
