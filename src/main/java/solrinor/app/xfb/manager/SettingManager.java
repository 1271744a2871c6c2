/*
 * Wraps one private SharedPreferences file in typed getters and setters, and each setter commits
 * its single key. Plain keys hold the login account, the message and reminder switches and the
 * message hours. Keys that end in an underscore get the agent's userid appended, so each agent on
 * the device keeps separate bid notices, emotion and hint flag. Every getter supplies its own
 * default, so no key needs setting up first.
 */
package solrinor.app.xfb.manager;

import android.content.Context;
import android.content.SharedPreferences;

import solrinor.app.xfb.utils.StringUtils;

/**
 * 用户设置: 登录账号、消息和提醒开关、消息时段、竞价通知、签到心情、抢单提示。
 * Kept in the preferences file "setting"; settings that belong to one agent are keyed by userid.
 */
public class SettingManager {
	private static final String SETTING = "setting";
	private static final String LOGIN_USERNAME = "login_username";
	private static final String LOGIN_PASSWORD = "login_password";
	private static final String MSG_BOX = "msg_box";
	private static final String MSG_SHAKE = "msg_shake";
	private static final String MSG_SOUND = "msg_sound";
	private static final String REMIND = "remind";
	private static final String MSG_SET_TIME = "msg_set_time";
	private static final String MSG_RECEIVE_MODEL = "msg_receive_model";
	/**
	 * A prefix key plus userid "123" becomes "bid_box_123"; a null userid becomes "bid_box_null"
	 * through string concatenation.
	 */
	private static final String BID_BOX = "bid_box_";
	private static final String BID_RESULT_BOX = "bid_result_box_";
	private static final String EMOTION = "emotion_";
	private static final String IS_TISHI = "is_tishi_";

	private SharedPreferences mShare;

	public SettingManager(Context context) {
		mShare = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}

	/**
	 * { username, password } as last saved, or null when no username is stored. The password is
	 * "" when it was not kept.
	 */
	public String[] getLoginInfo() {
		String username = mShare.getString(LOGIN_USERNAME, null);
		// An empty stored username counts as none, so callers get null instead of an empty
		// account.
		if (StringUtils.isNullOrEmpty(username)) {
			return null;
		}
		return new String[] { username, mShare.getString(LOGIN_PASSWORD, "") };
	}

	/**
	 * Stores the account for the login screen; the password only when savePassword is true,
	 * otherwise a stored one is dropped.
	 */
	public void saveLoginInfo(String username, String password, boolean savePassword) {
		SharedPreferences.Editor editor = mShare.edit();
		editor.putString(LOGIN_USERNAME, username);
		if (savePassword) {
			editor.putString(LOGIN_PASSWORD, password);
		} else {
			// Removing the key drops any password saved earlier, so getLoginInfo then falls back
			// to its "" default.
			editor.remove(LOGIN_PASSWORD);
		}
		// commit writes the change to disk before it returns, on the calling thread.
		editor.commit();
	}

	/** 新消息通知栏, 默认开 */
	public boolean isMsgBoxOn() {
		return mShare.getBoolean(MSG_BOX, true);
	}

	public void setMsgBox(boolean on) {
		// Each setter commits separately, so changing several switches writes the file once for
		// each switch.
		mShare.edit().putBoolean(MSG_BOX, on).commit();
	}

	/** 震动, 默认开 */
	public boolean isMsgShakeOn() {
		return mShare.getBoolean(MSG_SHAKE, true);
	}

	public void setMsgShakeOn(boolean on) {
		mShare.edit().putBoolean(MSG_SHAKE, on).commit();
	}

	/** 提示音, 默认开 */
	public boolean isMsgSoundOn() {
		return mShare.getBoolean(MSG_SOUND, true);
	}

	public void setMsgSoundOn(boolean on) {
		mShare.edit().putBoolean(MSG_SOUND, on).commit();
	}

	/** 日程和待办提醒, 默认开 */
	public boolean isRemindOn() {
		return mShare.getBoolean(REMIND, true);
	}

	public void setRemindOn(boolean on) {
		mShare.edit().putBoolean(REMIND, on).commit();
	}

	/**
	 * Hours in which messages are announced, as "<begin hour>-<end hour>" (e.g. "09-21"); ""
	 * until one is set.
	 */
	public String getMsgSetTime() {
		// The text is stored and returned exactly as given; this class does not check its format.
		return mShare.getString(MSG_SET_TIME, "");
	}

	public void setMsgSetTime(String time) {
		mShare.edit().putString(MSG_SET_TIME, time).commit();
	}

	/**
	 * 免打扰模式: 0 (default) always reminds; for any other value RemindService keeps reminders
	 * quiet from midnight until 08:00.
	 */
	public int getMsgReceiveModel() {
		return mShare.getInt(MSG_RECEIVE_MODEL, 0);
	}

	/** 竞标成功通知, 默认开 */
	public boolean isBidBoxOn(String userid) {
		return mShare.getBoolean(BID_BOX + userid, true);
	}

	public void setBidBox(boolean on, String userid) {
		mShare.edit().putBoolean(BID_BOX + userid, on).commit();
	}

	/** 中标结果通知, 默认开 */
	public boolean isBidResultBoxOn(String userid) {
		return mShare.getBoolean(BID_RESULT_BOX + userid, true);
	}

	/** 签到心情(表情序号), 没有时为 -1 */
	public int getEmotion(String userid) {
		return mShare.getInt(EMOTION + userid, -1);
	}

	public void setEmotion(int emotion, String userid) {
		mShare.edit().putInt(EMOTION + userid, emotion).commit();
	}

	/** 抢单页的操作提示是否还要显示, 默认显示 */
	public boolean getIsTishi(String userid) {
		// The flag is kept per userid, so hiding the hint for one agent leaves it shown for the
		// others.
		return mShare.getBoolean(IS_TISHI + userid, true);
	}

	public void setIsTishi(boolean show, String userid) {
		mShare.edit().putBoolean(IS_TISHI + userid, show).commit();
	}
}
