/*
 * Keeps one process-wide DatabaseManager that holds a writable handle to the chat database built
 * by DatabaseHelper. getInstance creates it on the first call and opens the database; open returns
 * the handle, reopening it if close had closed it.
 */
package solrinor.app.xfb.chatManager.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.solrinor.SolvivoConstants;

public class DatabaseManager {
	private static DatabaseManager mDbManager = null;
	private static Object obj = null;
	private DatabaseHelper mDatabaseHelper = null;
	private SQLiteDatabase mSqLiteDatabase = null;

	private DatabaseManager(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		try {
			// On a new instance the field is still null, so this opens at once; if opening throws,
			// the trace is printed and the handle stays null.
			if (null == mSqLiteDatabase || !mSqLiteDatabase.isOpen()) {
				synchronized (SolvivoConstants.chatObj) {
					// getWritableDatabase may run onCreate or onUpgrade. Opening is serialized on
					// the shared SolvivoConstants.chatObj lock.
					mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null == obj) {
			obj = new Object();
		}
	}

	/**
	 * 获取DatabaseManager实例
	 */
	public static DatabaseManager getInstance(Context context) {
		// Once the instance exists, the context passed on later calls is ignored.
		if (null == mDbManager) {
			mDbManager = new DatabaseManager(context);
		}
		return mDbManager;
	}

	/**
	 * 打开数据库
	 */
	public SQLiteDatabase open() {
		if (!mSqLiteDatabase.isOpen()) {
			synchronized (SolvivoConstants.chatObj) {
				mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
			}
		}
		return mSqLiteDatabase;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// The closed handle stays in the field; a later open sees isOpen false and fetches a fresh
		// one.
		if (null != mSqLiteDatabase) {
			mSqLiteDatabase.close();
		}
	}
}
