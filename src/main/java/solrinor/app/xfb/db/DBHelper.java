/*
 * Creates and migrates the local SQLite database, with one table per entity class and one TEXT
 * column per public field of that class. onCreate and onUpgrade both build tables through
 * createTable and then patch older tables one column at a time through the add*Colum helpers. Each
 * helper asks isColumnExist before it issues an ALTER TABLE. Every step either uses "if not
 * exists" or checks first, so the same sequence runs against a new file or an older schema. Each
 * lifecycle method does its work inside one transaction, so a failure leaves the schema as it was.
 */
package solrinor.app.xfb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.CustomerServicePhone;
import solrinor.app.xfb.entity.LicenseInfo;
import solrinor.app.xfb.entity.RecieveWenDaInfo;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.entity.ReplyQuickInfo;
import solrinor.app.xfb.entity.TemplateInfo;

public class DBHelper extends SQLiteOpenHelper {
	public final static String DB_NAME = "solrinor.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
	 * existing installs run onUpgrade on their next open.
	 */
	public final static int DB_VERSION = 10;
	@SuppressWarnings("unused")
	private Context mContext;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Work commits only if setTransactionSuccessful is reached; an exception jumps to the
		// catch, endTransaction then rolls back every table already created, and the method still
		// returns normally.
		db.beginTransaction();
		try {
			db.execSQL(this.createTable(RecieveWenDaInfo.class));
			db.execSQL(this.createTable(Customer.class));
			db.execSQL(this.createTable(LicenseInfo.class));
			db.execSQL(this.createTable(TemplateInfo.class));
			db.execSQL(this.createTable(CustomerServicePhone.class));
			db.execSQL(this.createTable(CustomerLog.class));
			db.execSQL(this.createTable(ReplyQuickInfo.class));
			// 快捷回复固定五行(EditReplyActivity 的修改和新增都是更新这五行);按 _ID 倒序读出,第 i 位是 replyid i+1
			for (int i = 5; i >= 1; i--) {
				db.execSQL("insert into ReplyQuickInfo (replyid, content) values (?, '')", new Object[] { String.valueOf(i) });
			}
			// The five placeholder rows are written only here; onUpgrade creates ReplyQuickInfo
			// when it is missing but inserts no rows.
			db.execSQL(this.createTable(CalendarRemindInfo.class));
			db.execSQL(this.createTable(RemindInfo.class));
			// Each call adds its column only when the table's stored CREATE text does not already
			// contain the name.
			this.addCustomerColum(db, "userstate");
			this.addCustomerColum(db, "type");
			this.addCustomerColum(db, "follow");
			this.addCustomerColum(db, "room");
			this.addCustomerColum(db, "floor");
			this.addCustomerColum(db, "fromtype");
			this.addCustomerColum(db, "customerID");
			this.addCustomerColum(db, "userid");
			this.addCustomerColum(db, "price_min");
			this.addCustomerColum(db, "price_max");
			this.addCustomerColum(db, "user_key");
			this.addCustomerColum(db, "last_fllow_time");
			this.addCustomerColum(db, "input_time");
			this.addCustomerColum(db, "category");
			this.addCustomerColum(db, "user_key");
			this.addCustomerColum(db, "isback");
			this.addCustomerLogColum(db, "userID");
			this.addCustomerLogColum(db, "fid");
			this.addBeanColum(db, "finished", RemindInfo.class);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no catch here, so an exception rolls the transaction back and propagates out of
		// onUpgrade.
		db.beginTransaction();
		try {
			// An upgrade from any older version replays the whole create-and-patch sequence
			// instead of stepping version by version; existing tables stay as they are and only
			// missing columns are added.
			if (oldVersion < newVersion) {
				db.execSQL(this.createTable(RecieveWenDaInfo.class));
				db.execSQL(this.createTable(Customer.class));
				db.execSQL(this.createTable(LicenseInfo.class));
				db.execSQL(this.createTable(TemplateInfo.class));
				db.execSQL(this.createTable(CustomerServicePhone.class));
				db.execSQL(this.createTable(CustomerLog.class));
				db.execSQL(this.createTable(ReplyQuickInfo.class));
				db.execSQL(this.createTable(CalendarRemindInfo.class));
				db.execSQL(this.createTable(RemindInfo.class));

				this.addCustomerColum(db, "userstate");
				this.addCustomerColum(db, "type");
				this.addCustomerColum(db, "follow");
				this.addCustomerColum(db, "room");
				this.addCustomerColum(db, "customerID");
				this.addCustomerColum(db, "user_key");
				this.addCustomerColum(db, "userid");
				this.addCustomerColum(db, "floor");
				this.addCustomerColum(db, "fromtype");
				this.addCustomerColum(db, "price_min");
				this.addCustomerColum(db, "price_max");
				this.addCustomerColum(db, "last_fllow_time");
				this.addCustomerColum(db, "input_time");
				this.addCustomerColum(db, "category");
				this.addCustomerColum(db, "isback");
				this.addCustomerLogColum(db, "userID");
				this.addCustomerLogColum(db, "fid");
				this.addBeanColum(db, "finished", RemindInfo.class);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private String drop(Class c) {
		return "DROP TABLE IF EXISTS " + c.getSimpleName();
	}

	private String drop(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	private <T> String createTable(Class<T> c) {
		return createTable(c, c.getSimpleName());
	}

	/**
	 * getFields() returns only public fields, inherited ones included, so private members such as
	 * serialVersionUID never become columns; a class X with public fields a and b yields "create
	 * table if not exists X (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,a TEXT,b TEXT);".
	 */
	private <T> String createTable(Class<T> c, String tableName) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("create table if not exists "
				+ tableName
				+ " (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		Field[] fields = c.getFields();
		for (Field field : fields) {
			// _id is skipped because SQLite column names ignore case and it would clash with _ID;
			// the other three names are the static constants that Parcelable classes expose.
			if (!field.getName().equals("_id")
					&& !"CREATOR".equals(field.getName())
					&& !"CONTENTS_FILE_DESCRIPTOR".equals(field.getName())
					&& !"PARCELABLE_WRITE_RETURN_VALUE".equals(field.getName()))
				sBuffer.append(field.getName() + " TEXT,");
		}
		// Removes the trailing comma; with no eligible fields it removes the comma after NOT NULL,
		// which still leaves a valid one-column table.
		sBuffer.deleteCharAt(sBuffer.length() - 1);
		sBuffer.append(");");
		return sBuffer.toString();
	}

	/**
	 * Adds columnName to the table named after myClass only when isColumnExist reports it absent,
	 * so repeated calls add the column once.
	 */
	private void addBeanColum(SQLiteDatabase db, String columnName,Class myClass) {
		if (!isColumnExist(db, myClass.getSimpleName(), columnName)) {
			db.execSQL(updateBrowseHouseTable(myClass.getSimpleName(), columnName));
		}
	}
	
	private void addCustomerColum(SQLiteDatabase db, String columnName) {
		if (!isColumnExist(db, Customer.class.getSimpleName(), columnName)) {
			db.execSQL(updateBrowseHouseTable(Customer.class.getSimpleName(),
					columnName));
		}
	}

	private void addCustomerLogColum(SQLiteDatabase db, String columnName) {
		if (!isColumnExist(db, CustomerLog.class.getSimpleName(), columnName)) {
			db.execSQL(updateBrowseHouseTable(CustomerLog.class.getSimpleName(),
					columnName));
		}
	}
	
	/**
	 * Returns, e.g., "alter table Customer add isback varchar"; SQLite gives a varchar column text
	 * affinity.
	 */
	private <T> String updateBrowseHouseTable(String tableName, String colum) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("alter table " + tableName + " add " + colum + " varchar");
		return sBuffer.toString();
	}

	/**
	 * 检查数据表是否存在某列
	 * 
	 * @param db
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            列名
	 * @return
	 */
	public boolean isColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean isColumnExist = false;
		if (tableName == null){
			return isColumnExist;
		}
		Cursor cursor;
		try {
			// Matches the name as a substring of the table's stored CREATE text, which SQLite
			// rewrites after each ALTER TABLE ADD; (Customer, floor) counts 1 once floor appears
			// anywhere in that text, and LIKE ignores ASCII case.
			String sql = "select count(1) as c from sqlite_master where type ='table' and name ='"
					+ tableName.trim()
					+ "' and sql like '%"
					+ columnName.trim() + "%'";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isColumnExist = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		// Any exception, such as a null columnName failing at trim(), leaves the answer false.
		return isColumnExist;
	}
}
