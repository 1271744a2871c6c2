/*
 * Generic SQLite access that maps rows to public fields by reflection. Inserts read the table's
 * actual column names and write only the public fields that match them. Queries copy every column
 * back into a new instance through setFieldValue, which converts the text to the field's type.
 * Writes made through add and addList run on one background thread in submission order, while the
 * other methods run on the calling thread against the same DBHelper. Failures are printed and
 * turned into -1, 0, null or an empty or partial list instead of being thrown.
 */
package solrinor.app.xfb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 本地数据库操作。表由 DBHelper 按实体类建立:表名是类的简单名,列是公有字段(TEXT),
 * 主键 _ID 读回到实体的 _id 字段。查询按 _ID 倒序(新插入的在前)。
 * where 条件由调用方给出(不含 "where" 关键字)。
 */
public class DB {

	private static final String TAG = "DB";
	/**
	 * One shared instance per application context; getInstance replaces it when a different
	 * context is supplied.
	 */
	private static DB instance;

	private final Context mContext;
	private final DBHelper helper;
	/** add/addList 的后台写入线程(守护线程),按提交顺序执行 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DB-add");
			t.setDaemon(true);
			return t;
		}
	});

	public DB(Context context) {
		// The application context is kept, when there is one, so that holding the DB does not keep
		// an Activity alive.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		helper = new DBHelper(mContext);
	}

	public static synchronized DB getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The comparison is by reference, so a different application context causes a new DB and a
		// new helper to be built.
		if (instance == null || instance.mContext != app) {
			instance = new DB(app);
		}
		return instance;
	}

	private SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}

	/* ---------------- 写入 ---------------- */

	/**
	 * 后台线程插入一条,表名为实体类名
	 */
	public void add(final Object obj) {
		// A null obj throws a NullPointerException here on the caller's thread, before anything is
		// queued.
		add(obj, obj.getClass().getSimpleName());
	}

	/**
	 * 后台线程插入一条到 tableName
	 */
	public void add(final Object obj, final String tableName) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				addNoThread(obj, tableName);
			}
		});
	}

	/**
	 * 后台线程插入多条到 tableName
	 */
	public void addList(final List<?> list, final String tableName) {
		if (list == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getDb();
				// All rows are inserted in one transaction. insert catches its own errors and
				// returns -1, so a failed row is skipped while the rest are still committed.
				db.beginTransaction();
				try {
					for (Object obj : list) {
						insert(db, obj, tableName);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		});
	}

	/**
	 * 当前线程插入一条,表名为实体类名
	 * @return 新行的 _ID,失败为 -1
	 */
	public long addNoThread(Object obj) {
		return addNoThread(obj, obj.getClass().getSimpleName());
	}

	/**
	 * 当前线程插入一条到 tableName
	 * @return 新行的 _ID,失败为 -1
	 */
	public synchronized long addNoThread(Object obj, String tableName) {
		// Synchronized on this DB, so concurrent calls to addNoThread do not interleave.
		return insert(getDb(), obj, tableName);
	}

	/**
	 * 执行给定的 sql(update/insert/delete)
	 */
	public void updateData(String sql) {
		try {
			getDb().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按条件删除
	 */
	public int delete(Class<?> c, String where) {
		return delete(c.getSimpleName(), where);
	}

	/**
	 * 清空表
	 */
	public int delete(String tableName) {
		return delete(tableName, null);
	}

	private int delete(String tableName, String where) {
		try {
			// With a null where clause, SQLite deletes every row; the return value is the number
			// of rows removed, or 0 on error.
			return getDb().delete(tableName, where, null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/* ---------------- 查询 ---------------- */

	public <T> ArrayList<T> queryAll(Class<T> c) {
		return query(c, null, null, null);
	}

	public <T> ArrayList<T> queryAll(Class<T> c, String where) {
		return query(c, where, null, null);
	}

	/**
	 * 分页查询
	 * @param pageSize 每页条数
	 * @param page 页序号,从 0 开始
	 */
	public <T> ArrayList<T> queryAll(Class<T> c, String where, int pageSize, int page) {
		// Page numbers start at 0 here. For example, page 2 with pageSize 20 produces the limit
		// "40,20", which is offset 40 and count 20.
		return query(c, where, null, (page * pageSize) + "," + pageSize);
	}

	/**
	 * 最新的一条(_ID 最大)
	 */
	public <T> T queryFirst(Class<T> c) {
		return queryFirst(c, null);
	}

	/**
	 * 满足条件的最新一条
	 */
	public <T> T queryFirst(Class<T> c, String where) {
		// Because of the default "_ID desc" ordering, limit "1" returns the row with the highest
		// _ID.
		ArrayList<T> list = query(c, where, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 满足条件的一条,没有时为 null
	 */
	public <T> T queryObj(Class<T> c, String where) {
		return queryFirst(c, where);
	}

	public long getCount(Class<?> c, String where) {
		try {
			// The where clause is used as given with no bind args. On error this returns 0, so
			// isExist then reports false.
			return DatabaseUtils.queryNumEntries(getDb(), c.getSimpleName(), where);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isExist(Class<?> c, String where) {
		return getCount(c, where) > 0;
	}

	/**
	 * 满足条件的第一行的 column 列
	 */
	public String queryString(Class<?> c, String where, String column) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(c.getSimpleName(), new String[] { column }, where, null, null, null,
					"_ID desc", "1");
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 表中所有行的 column 列
	 */
	public ArrayList<String> queryStrings(Class<?> c, String column) {
		return queryStrings(c.getSimpleName(), column);
	}

	public ArrayList<String> queryStrings(String tableName, String column) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getDb().query(tableName, new String[] { column }, null, null, null, null, "_ID desc");
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 聊天对象在本地客户中的名字(按 user_key 查)
	 */
	public String queryForChat(String userKey) {
		return queryForChat(userKey, null);
	}

	/**
	 * 聊天对象在该经纪人本地客户中的名字(按 user_key 和 userid 查),没有时为 null
	 */
	public String queryForChat(String userKey, String userid) {
		if (StringUtils.isNullOrEmpty(userKey)) {
			return null;
		}
		Cursor cursor = null;
		try {
			if (userid == null) {
				// Looks in the Customer table; without a userid, customers of every agent are
				// searched.
				cursor = getDb().rawQuery("select name from Customer where user_key = ? order by _ID desc limit 1",
						new String[] { userKey });
			} else {
				cursor = getDb().rawQuery(
						"select name from Customer where user_key = ? and userid = ? order by _ID desc limit 1",
						new String[] { userKey, userid });
			}
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 客户列表的组合条件分页查询
	 * @param bean 条件值来源(attributeNames 和 attributeScope 的字段从它取值),可为 null
	 * @param attributeNames 精确匹配的字段
	 * @param attributeScope 下限字段:该列(按整数)不小于 bean 的同名字段,例如"四室以上"
	 * @param attributeTimeName 排序字段
	 * @param desc 是否倒序
	 * @param attributeValue 关键字,在 attributeName1 或 attributeName2 中模糊匹配
	 * @param pageSize 每页条数
	 * @param page 页码,从 1 开始
	 * @param userinfo 不为 null 时只查该经纪人的客户
	 */
	public <T> ArrayList<T> queryAllForPagination(Class<T> c, T bean, List<String> attributeNames,
			String attributeScope, String attributeTimeName, boolean desc, String attributeValue,
			String attributeName1, String attributeName2, int pageSize, int page, UserInfo userinfo) {
		// Conditions are joined with " and ", and the bind args are collected in the same order as
		// the "?" placeholders. Example: userinfo.userid 7, attributeNames ["room"] with bean.room
		// "3", and keyword "Li" on realname and mobile give "userid = ? and room = ? and (realname
		// like ? or mobile like ?)" with args ["7","3","%Li%","%Li%"].
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		if (userinfo != null) {
			and(where).append("userid = ?");
			args.add(String.valueOf(userinfo.userid));
		}
		if (bean != null && attributeNames != null) {
			for (String name : attributeNames) {
				// Only names matching the identifier pattern are placed into the SQL text; any
				// other name is skipped silently.
				if (isIdentifier(name)) {
					and(where).append(name).append(" = ?");
					args.add(String.valueOf(getFieldValue(bean, name)));
				}
			}
		}
		if (bean != null && isIdentifier(attributeScope) && getFieldValue(bean, attributeScope) != null) {
			// Both sides are cast to integers so that the comparison is numeric. For example, with
			// bean value "4", a row with "10" matches, although as text "10" sorts before "4".
			and(where).append("cast(").append(attributeScope).append(" as integer) >= cast(? as integer)");
			args.add(String.valueOf(getFieldValue(bean, attributeScope)));
		}
		if (!StringUtils.isNullOrEmpty(attributeValue)
				&& (isIdentifier(attributeName1) || isIdentifier(attributeName2))) {
			and(where).append("(");
			boolean first = true;
			// Whichever of the two names is a valid identifier is joined with " or " inside the
			// parentheses, so a single valid name yields "(name like ?)".
			for (String name : new String[] { attributeName1, attributeName2 }) {
				if (isIdentifier(name)) {
					if (!first) {
						where.append(" or ");
					}
					where.append(name).append(" like ?");
					args.add("%" + attributeValue + "%");
					first = false;
				}
			}
			where.append(")");
		}
		// When no valid sort field is given, query falls back to "_ID desc"; otherwise "_ID desc"
		// is added after it as a tie-breaker.
		String orderBy = isIdentifier(attributeTimeName) ? attributeTimeName + (desc ? " desc" : " asc") : null;
		// Page numbers start at 1 here, unlike queryAll. Page 1 gives offset 0, and page 0 or a
		// negative page is clamped to offset 0.
		int offset = Math.max(page - 1, 0) * pageSize;
		return query(c, where.length() == 0 ? null : where.toString(), args.toArray(new String[args.size()]),
				orderBy, offset + "," + pageSize);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		helper.close();
	}

	/* ---------------- 内部实现 ---------------- */

	private <T> ArrayList<T> query(Class<T> c, String where, String[] args, String limit) {
		return query(c, where, args, null, limit);
	}

	private <T> ArrayList<T> query(Class<T> c, String where, String[] args, String orderBy, String limit) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// The table name is the simple class name, and all columns are selected.
			cursor = getDb().query(c.getSimpleName(), null, where, args, null, null,
					orderBy == null ? "_ID desc" : orderBy + ", _ID desc", limit);
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				// Requires an accessible no-arg constructor; if there is none, the exception is
				// caught and an empty list is returned.
				T bean = c.newInstance();
				for (int i = 0; i < columns.length; i++) {
					// The primary-key column is renamed so that it fills the entity's _id field.
					String name = "_ID".equalsIgnoreCase(columns[i]) ? "_id" : columns[i];
					setFieldValue(bean, name, cursor.getString(i));
				}
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private long insert(SQLiteDatabase db, Object obj, String tableName) {
		try {
			// Only fields that have a matching column are written, so extra public fields are
			// ignored. A missing table makes this throw, and the method returns -1.
			Set<String> columns = getColumns(db, tableName);
			ContentValues values = new ContentValues();
			for (Field field : obj.getClass().getFields()) {
				String name = field.getName();
				// Column names are compared in lowercase, so a field named Contact_group_id
				// matches the column contact_group_id. _id is skipped so that SQLite assigns the
				// key.
				if (Modifier.isStatic(field.getModifiers()) || "_id".equals(name) || !columns.contains(name.toLowerCase())) {
					continue;
				}
				Object value = field.get(obj);
				if (value == null) {
					values.putNull(name);
				} else {
					// Every non-null value is stored as its String.valueOf text; for example, an
					// int 3 becomes "3".
					values.put(name, String.valueOf(value));
				}
			}
			return db.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** 表的列名(小写) */
	private Set<String> getColumns(SQLiteDatabase db, String tableName) {
		Set<String> columns = new HashSet<String>();
		// A limit of "0" returns no rows but still reports the column names.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, "0");
		try {
			for (String name : cursor.getColumnNames()) {
				columns.add(name.toLowerCase());
			}
		} finally {
			cursor.close();
		}
		return columns;
	}

	/**
	 * Adds " and " only when a condition already exists, so the first condition gets no leading
	 * connector.
	 */
	private static StringBuilder and(StringBuilder where) {
		if (where.length() > 0) {
			where.append(" and ");
		}
		return where;
	}

	private static boolean isIdentifier(String name) {
		// Accepts a letter or underscore followed by letters, digits or underscores; for example
		// "room_2" passes and "room desc" does not.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	private static Object getFieldValue(Object bean, String name) {
		try {
			// Only public fields are found, including inherited ones; a missing field yields null.
			return bean.getClass().getField(name).get(bean);
		} catch (Exception e) {
			return null;
		}
	}

	private static void setFieldValue(Object bean, String name, String value) {
		Field field;
		try {
			field = bean.getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		// A null column value, a missing field, or a static or final field leaves the bean's
		// default value unchanged.
		if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || value == null) {
			return;
		}
		Class<?> type = field.getType();
		try {
			if (type == String.class || type == CharSequence.class) {
				field.set(bean, value);
			} else if (type == int.class || type == Integer.class) {
				// Text that does not parse, such as "abc" into an int field, throws here; the
				// exception is logged and the field keeps its default.
				field.set(bean, Integer.valueOf(value));
			} else if (type == long.class || type == Long.class) {
				field.set(bean, Long.valueOf(value));
			} else if (type == double.class || type == Double.class) {
				field.set(bean, Double.valueOf(value));
			} else if (type == float.class || type == Float.class) {
				field.set(bean, Float.valueOf(value));
			} else if (type == boolean.class || type == Boolean.class) {
				// Only "1" or "true" (in any case) becomes true; every other text becomes false.
				field.set(bean, Boolean.valueOf("1".equals(value) || "true".equalsIgnoreCase(value)));
			}
		} catch (Exception e) {
			UtilsLog.e(TAG, "字段 " + name + " 取值失败: " + value);
		}
	}
}
