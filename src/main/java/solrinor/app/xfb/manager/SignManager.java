/*
 * Stores one text per key in a DetailCache named "sign", which each SignManager creates for
 * itself.
 */
package solrinor.app.xfb.manager;

import android.content.Context;

import solrinor.app.xfb.manager.cache.DetailCache;

/**
 * Keeps the cached detail texts of the agent (AgentApp.setDetail/setDetail1), one text per key,
 * as files in the text cache (DetailCache), so they outlive the process.
 */
public class SignManager {
	private DetailCache mCache;

	public SignManager(Context context) {
		mCache = new DetailCache(context, "sign");
	}

	/** 按 key 取出保存的文本, 没有时为 null */
	public String getUserInfo(String key) {
		return mCache.get(key);
	}

	/** 按 key 保存文本, 覆盖旧值 */
	public void saveUserInfo(String key, String detail) {
		// A null detail is saved as an empty string, so null never reaches the cache.
		mCache.put(key, detail == null ? "" : detail);
	}
}
