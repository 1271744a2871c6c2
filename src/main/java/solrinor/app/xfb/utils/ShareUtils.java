/*
 * Wraps SharedPreferences so that each call opens the named file from the stored context and reads
 * or commits a single value. Entry objects are flattened by reflection: setShareForEntry writes
 * each eligible public field as a string, and getEntryForShare parses those strings back into a
 * fresh instance. isStored decides on both sides which fields take part, which keeps the two in
 * step.
 */
package solrinor.app.xfb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Key/value store over SharedPreferences. The first argument of every method names the
 * preferences file (e.g. "MyWallet", "testUrl"), the second the key inside it.
 *
 * An entry object is kept as one preferences file per name: each public field that holds text, a
 * number or a boolean is stored as text under the field's name, so a single field can also be read
 * back with getStringForShare(name, fieldName). Other fields (lists, objects) are not stored.
 */
public class ShareUtils {
	private Context mContext;

	public ShareUtils(Context context) {
		// 界面在字段里就创建它(尚未 attach),所以这里只记下 context,用时再取
		mContext = context;
	}

	private SharedPreferences getShare(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 取文本, 没有时为 null */
	public String getStringForShare(String name, String key) {
		return getShare(name).getString(key, null);
	}

	/** 存文本, null 时删除该项 */
	public void setStringForShare(String name, String key, String value) {
		SharedPreferences.Editor editor = getShare(name).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	/** 取开关, 没有时为 false */
	public boolean getBooleanForShare(String name, String key) {
		return getShare(name).getBoolean(key, false);
	}

	public void setBooleanForShare(String name, String key, boolean value) {
		getShare(name).edit().putBoolean(key, value).commit();
	}

	/** 清空整个文件 */
	public void clearShare(String name) {
		getShare(name).edit().clear().commit();
	}

	/**
	 * Replaces what is stored under name with the entry's fields. A null entry just clears it.
	 */
	public void setShareForEntry(String name, Object entry) {
		SharedPreferences.Editor editor = getShare(name).edit();
		// Clearing first, in the same commit, drops the keys of fields that are now null or no
		// longer exist, so a stale value cannot be read back.
		editor.clear();
		if (entry != null) {
			for (Field field : entry.getClass().getFields()) {
				if (!isStored(field)) {
					continue;
				}
				try {
					Object value = field.get(entry);
					if (value != null) {
						// Values are stored as text: an int 30 becomes "30" and a Boolean true
						// becomes "true". Null fields are left out and read back as the field's
						// default.
						editor.putString(field.getName(), String.valueOf(value));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		editor.commit();
	}

	/**
	 * Builds a new T (it needs a public no-argument constructor) from what setShareForEntry
	 * stored under name. Null when nothing is stored. A stored value that does not parse into its
	 * field leaves the field at its default.
	 */
	public <T> T getEntryForShare(String name, Class<T> clazz) {
		Map<String, ?> all = getShare(name).getAll();
		if (all == null || all.isEmpty()) {
			return null;
		}
		T entry;
		try {
			entry = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		for (Field field : clazz.getFields()) {
			if (!isStored(field)) {
				continue;
			}
			// The map may also hold values written by setBooleanForShare; String.valueOf turns
			// them into text before parsing.
			Object raw = all.get(field.getName());
			if (raw == null) {
				continue;
			}
			try {
				// A failed parse, such as "abc" for an int field, throws and is caught for that
				// field alone, so the other fields are still filled.
				setField(entry, field, String.valueOf(raw));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entry;
	}

	private static boolean isStored(Field field) {
		int mod = field.getModifiers();
		// Static fields belong to the class rather than the entry, and final fields are skipped on
		// both sides.
		if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
			return false;
		}
		Class<?> t = field.getType();
		return t == String.class || t.isPrimitive() || t == Integer.class || t == Long.class || t == Boolean.class
				|| t == Double.class || t == Float.class || t == Short.class || t == Byte.class || t == Character.class;
	}

	private static void setField(Object entry, Field field, String value) throws IllegalAccessException {
		Class<?> t = field.getType();
		if (t == String.class) {
			field.set(entry, value);
		} else if (t == int.class || t == Integer.class) {
			field.set(entry, Integer.valueOf(value));
		} else if (t == long.class || t == Long.class) {
			field.set(entry, Long.valueOf(value));
		} else if (t == boolean.class || t == Boolean.class) {
			// Boolean.valueOf never fails: any text other than "true", ignoring case, becomes
			// false.
			field.set(entry, Boolean.valueOf(value));
		} else if (t == double.class || t == Double.class) {
			field.set(entry, Double.valueOf(value));
		} else if (t == float.class || t == Float.class) {
			field.set(entry, Float.valueOf(value));
		} else if (t == short.class || t == Short.class) {
			field.set(entry, Short.valueOf(value));
		} else if (t == byte.class || t == Byte.class) {
			field.set(entry, Byte.valueOf(value));
		} else if ((t == char.class || t == Character.class) && value.length() > 0) {
			field.set(entry, value.charAt(0));
		}
	}
}
