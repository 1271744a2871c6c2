/*
 * Stores reminder entities as rows and maps them by reflection over the public fields of
 * CalendarRemindInfo. toValues turns an entity into text column values for insert and update.
 * fromCursor matches each column to a field by name, ignoring case, and parses the text back into
 * a String, int, long or boolean. Lookups go by eventId or, for the full list, by the userid of
 * the logged-in agent. Each call gets its database from the one DBHelper, and every read closes
 * its cursor before it returns.
 */
package solrinor.app.xfb.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.solrinor.AgentApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import solrinor.app.xfb.db.DBHelper;
import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 日程提醒的本地存储: table CalendarRemindInfo of the app database (DBHelper builds it with one
 * TEXT column per public field of the entity, plus _ID). Rows are read back into the entity by
 * column name; _ID fills _id.
 */
public class CalendarRemindInfoDbManager {
	/**
	 * The table name is the simple class name, so renaming the entity class points these queries
	 * at a different table.
	 */
	private static final String TABLE = CalendarRemindInfo.class.getSimpleName();

	private DBHelper mHelper;

	public CalendarRemindInfoDbManager(Context context) {
		// The helper keeps the application context whenever there is one, rather than whatever
		// context was passed in.
		mHelper = new DBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	/** 新增一条提醒 */
	public long insert(CalendarRemindInfo info) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert
		// does.
		return db.insert(TABLE, null, toValues(info));
	}

	/**
	 * Overwrites, with info's fields, the rows whose column equals value (e.g. "eventId" and the
	 * reminder's eventId). Returns the number of rows changed.
	 */
	public int updateRemind(String column, String value, CalendarRemindInfo info) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// The column name goes into the WHERE clause as text, so it must be a real column; value
		// is bound as a parameter. Every field is written, so fields left null in info overwrite
		// the stored values with NULL.
		return db.update(TABLE, toValues(info), column + " = ?", new String[] { value });
	}

	/**
	 * Deletes the rows whose column equals value. Returns the number of rows deleted.
	 */
	public int deleteRemind(String column, String value) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		return db.delete(TABLE, column + " = ?", new String[] { value });
	}

	/**
	 * The reminder with this eventId, or null.
	 */
	public CalendarRemindInfo queryForEventId(String eventId) {
		// A null eventId returns at once and never reaches the query as a selection argument.
		if (eventId == null) {
			return null;
		}
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, null, "eventId = ?", new String[] { eventId }, null, null, null);
		try {
			// When several rows share the eventId, only the first row the cursor yields is
			// returned.
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Every reminder of the agent now logged in (agentid = the user's userid), by time (enddate,
	 * "yyyy-MM-dd HH:mm") ascending. Empty without a logged-in user.
	 */
	public ArrayList<CalendarRemindInfo> queryAllRecords() {
		ArrayList<CalendarRemindInfo> list = new ArrayList<CalendarRemindInfo>();
		AgentApp app = AgentApp.getSelf();
		UserInfo user = app == null ? null : app.getUserInfo_Xfb();
		if (user == null || StringUtils.isNullOrEmpty(user.userid)) {
			return list;
		}
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// The sort works on TEXT, so it matches time order only while every enddate uses the same
		// zero-padded pattern; for example "… 09:05" sorts before "… 10:00".
		Cursor cursor = db.query(TABLE, null, "agentid = ?", new String[] { user.userid }, null, null, "enddate ASC");
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Public instance fields as text, the way DBHelper made the columns; _id is the row key and
	 * not written, null fields are stored as NULL.
	 */
	private static ContentValues toValues(CalendarRemindInfo info) {
		ContentValues values = new ContentValues();
		// getFields also returns public fields inherited from superclasses, and each one becomes a
		// column name.
		for (Field field : CalendarRemindInfo.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || "_id".equals(field.getName())) {
				continue;
			}
			try {
				Object value = field.get(info);
				if (value == null) {
					values.putNull(field.getName());
				} else {
					// Each non-null value is stored as its String.valueOf text, for example int 5
					// as "5" and true as "true"; fromCursor parses that text back.
					values.put(field.getName(), String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	private static CalendarRemindInfo fromCursor(Cursor cursor) {
		CalendarRemindInfo info = new CalendarRemindInfo();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String column = cursor.getColumnName(i);
			String text = cursor.getString(i);
			// A NULL column leaves the field at the value the no-argument constructor gave it.
			if (text == null) {
				continue;
			}
			for (Field field : CalendarRemindInfo.class.getFields()) {
				// Case-insensitive matching lets column names differ in case from field names. The
				// first matching field takes the value, and the break ends the search for this
				// column.
				if (Modifier.isStatic(field.getModifiers()) || !field.getName().equalsIgnoreCase(column)) {
					continue;
				}
				try {
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(info, text);
					} else if (type == int.class) {
						field.setInt(info, Integer.parseInt(text));
					} else if (type == long.class) {
						field.setLong(info, Long.parseLong(text));
					} else if (type == boolean.class) {
						field.setBoolean(info, Boolean.parseBoolean(text));
					}
				} catch (Exception e) {
					// Text that does not parse as the field's number type is logged here, and the
					// field keeps its default.
					e.printStackTrace();
				}
				break;
			}
		}
		return info;
	}
}
