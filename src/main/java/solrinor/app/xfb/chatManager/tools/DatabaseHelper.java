/*
 * Builds and migrates the local chat SQLite database: it creates five message tables that share
 * one column layout plus an im_contact table, then adds any later columns that are missing. Both
 * lifecycle callbacks run the same three steps inside one transaction, so each step is written to
 * be repeatable: tables use CREATE TABLE IF NOT EXISTS, and each ALTER runs only after
 * isColumnExist reports the column absent. If any statement throws, endTransaction runs without
 * the success mark and the whole batch rolls back.
 */
package solrinor.app.xfb.chatManager.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import solrinor.app.xfb.utils.UtilsLog;

/**
 * 数据库操作辅助类
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes the next open call onUpgrade. CREATE IF NOT EXISTS leaves existing tables
	 * untouched, so a new column reaches old installs only through a check in addChatColum.
	 */
	public final static int DB_VERSION = 8; // 只能增加，不能减少。增加时在下面方法中加入字段内容
	public final static String DB_NAME = "solrinor_chat.db";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		UtilsLog.e("=====", "solrinor_chat_oncreate");
		db.beginTransaction();
		try {
			UtilsLog.e("=====", "solrinor_chat_oncreate");
			createChat(db);
			creatImContact(db);
			// Runs after the CREATE statements because it reads the stored table SQL. On a fresh
			// install falg and messagekey are already in the chat layout, so only the later
			// columns are altered in.
			addChatColum(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int olddb, int newdb) {
		// olddb and newdb are not read: every upgrade reruns the same repeatable steps, so a jump
		// from 5 to 8 ends with the same schema as stepping through each version.
		db.beginTransaction();
		try {
			createChat(db);
			creatImContact(db);
			addChatColum(db);
			db.setTransactionSuccessful();
			UtilsLog.e("=====", "addChatColum");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Every field except _id is varchar, so flags such as isDelete and isDeleteFriend and times
	 * such as addtime are stored and compared as text.
	 */
	private void creatImContact(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS im_contact" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name varchar(30)," // 名称
				+ "realname varchar(30)," + "username varchar(30)," + "userid varchar(30)," + "potrait varchar(100)," + "online varchar(100)," + "city varchar(50)," + "platform varchar(100)," + "isDelete varchar(30),"// 是否为聊天列表删除的联系人
				+ "sex varchar(30)," + "addtime varchar(100)," + "newcode varchar(100)," + "projname varchar(100)," + "isDeleteFriend varchar(100)," + "Contact_group_id varchar(50))");
		db.execSQL(sb.toString());
	}

	/**
	 * All five tables get the identical column set from chat, so one reader layout fits any of
	 * them; addChatColum repeats its checks for these same five names.
	 */
	private void createChat(SQLiteDatabase db) {
		chat(db, "chat");
		chat(db, "chat_trust");
		chat(db, "chat_radar");
		chat(db, "chat_recommend");
		chat(db, "chat_secretary");
	}

	/**
	 * tableName is concatenated into the SQL, so it must be a fixed identifier like the constants
	 * in createChat. The CREATE text stored in sqlite_master from here is what isColumnExist
	 * searches.
	 */
	private void chat(SQLiteDatabase db, String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,command varchar(20)," + "messageid varchar(20), " + "form varchar(20), " + "sendto varchar(20)," + "message TEXT, " + "messagetime varchar(30)," + "datetime varchar(30)," + "type varchar(30)," + "ip varchar(30)," + "houseid varchar(30)," + "clienttype varchar(30)," + "sendtime varchar(30)," + // 讯息发送时间
				"state integer default 0," + // 0代表正在发送中，2代表发送失败，1代表已发送成功,区分消息不通
				"typeid varchar(20)," + "port integer," + // 用于判断信使,与之间接口有联系
				"City varchar(10)," + "isComMsg integer default 0," + // 用于区分，用户讯息与系统时间参数
				"newcount integer default 0," + // 区分系统讯息，是否用新消息。
				"username varchar(20)," + "tousername varchar(20)," + "user_key varchar(200)," + "business_id varchar(20)," + "token varchar(100),"// 移动商铺所必传的字段
				+ "projname varchar(100)," + "projinfo TEXT," + // 聊天详情页展示，用projjson转换projinfo
				"housetype varchar(20)," + "name varchar(20)," + "customerId varchar(20)," + "agentId varchar(20),"
				+ "saleorLease varchar(20)," // 租售类型
				+ "shopType varchar(50)," // 商铺类型
				+ "shopID varchar(20)," // 商铺编号
				+ "msgPageName varchar(200)," // 请求来源名称
				+ "mallName varchar(20),"// 商城名称
				+ "msgContent TEXT," // 消息
				+ "housetitle varchar(50)," // 标题
				+ "comarea varchar(50)," // 小区或商圈
				+ "houseprice varchar(50)," // 租价或总价
				+ "housecity varchar(20),"// 城市
				+ "purpose varchar(20)," // 住宅或商务
				
				+ "falg varchar(4)," // 判断是否点击了当前推荐房源
				+"messagekey varchar(50)," // 扫描二维码返回的key 
				+ "callstate varchar(50)"+ ")"); // 外呼的-是否有回拨 状态
		db.execSQL(sb.toString());
	}

	/**
	 * 初始化数据，即将表的字段条件添加进去
	 * 
	 * @param db
	 */
	private void addChatColum(SQLiteDatabase db) {

		// Each block checks one column on one table and adds it only when absent. The blocks do
		// not depend on each other, so their order does not matter, and a new column needs one
		// block per table.
		if (!isColumnExist(db, "chat", "falg")) {

			UtilsLog.e("=====", "falg");

			db.execSQL(updateChatTable("chat", "falg"));

		} 
		if (!isColumnExist(db, "chat_trust", "falg")) {

			UtilsLog.e("=====", "falg");

			db.execSQL(updateChatTable("chat_trust", "falg"));

		} 
		
		if (!isColumnExist(db, "chat_radar", "falg")) {

			UtilsLog.e("=====", "falg");

			db.execSQL(updateChatTable("chat_radar", "falg"));

		} 
		
		if (!isColumnExist(db, "chat_recommend", "falg")) {

			UtilsLog.e("=====", "falg");

			db.execSQL(updateChatTable("chat_recommend", "falg"));

		} 
		
		if (!isColumnExist(db, "chat_secretary", "falg")) {

			UtilsLog.e("=====", "falg");

			db.execSQL(updateChatTable("chat_secretary", "falg"));

		} 
		
		if (!isColumnExist(db, "chat", "messagekey")) {

			UtilsLog.e("=====", "messagekey");

			db.execSQL(updateChatTable("chat", "messagekey"));

		} 
		if (!isColumnExist(db, "chat_trust", "messagekey")) {

			UtilsLog.e("=====", "messagekey");

			db.execSQL(updateChatTable("chat_trust", "messagekey"));

		} 
		
		if (!isColumnExist(db, "chat_radar", "messagekey")) {

			UtilsLog.e("=====", "messagekey");

			db.execSQL(updateChatTable("chat_radar", "messagekey"));

		} 
		
		if (!isColumnExist(db, "chat_recommend", "messagekey")) {

			UtilsLog.e("=====", "messagekey");

			db.execSQL(updateChatTable("chat_recommend", "messagekey"));

		} 
		
		if (!isColumnExist(db, "chat_secretary", "messagekey")) {

			UtilsLog.e("=====", "messagekey");

			db.execSQL(updateChatTable("chat_secretary", "messagekey"));

		} 

		// This name and those that follow are not in the chat CREATE text, so on a fresh database
		// these ALTERs always run.
		if (!isColumnExist(db, "chat", "messagetype")) {

			db.execSQL(updateChatTable("chat", "messagetype"));

			UtilsLog.e("=====", "messagetype");

		}

		if (!isColumnExist(db, "chat_trust", "messagetype")) {

			db.execSQL(updateChatTable("chat_trust", "messagetype"));

			UtilsLog.e("=====", "messagetype");

		}

		if (!isColumnExist(db, "chat_radar", "messagetype")) {

			db.execSQL(updateChatTable("chat_radar", "messagetype"));

			UtilsLog.e("=====", "messagetype");

		}

		if (!isColumnExist(db, "chat_recommend", "messagetype")) {

			db.execSQL(updateChatTable("chat_recommend", "messagetype"));

			UtilsLog.e("=====", "messagetype");

		}

		if (!isColumnExist(db, "chat_secretary", "messagetype")) {

			db.execSQL(updateChatTable("chat_secretary", "messagetype"));

			UtilsLog.e("=====", "messagetype");

		}

		if (!isColumnExist(db, "chat", "dataname")) {

			db.execSQL(updateChatTable("chat", "dataname"));

			UtilsLog.e("=====", "dataname");

		}

		if (!isColumnExist(db, "chat_trust", "dataname")) {

			db.execSQL(updateChatTable("chat_trust", "dataname"));

			UtilsLog.e("=====", "dataname");

		}

		if (!isColumnExist(db, "chat_radar", "dataname")) {

			db.execSQL(updateChatTable("chat_radar", "dataname"));

			UtilsLog.e("=====", "dataname");

		}

		if (!isColumnExist(db, "chat_recommend", "dataname")) {

			db.execSQL(updateChatTable("chat_recommend", "dataname"));

			UtilsLog.e("=====", "dataname");

		}

		if (!isColumnExist(db, "chat_secretary", "dataname")) {

			db.execSQL(updateChatTable("chat_secretary", "dataname"));

			UtilsLog.e("=====", "dataname");

		}
		
		
		if (!isColumnExist(db, "chat", "videoinfo")) {

			db.execSQL(updateChatTable("chat", "videoinfo"));

			UtilsLog.e("=====", "videoinfo");

		}

		if (!isColumnExist(db, "chat_trust", "videoinfo")) {

			db.execSQL(updateChatTable("chat_trust", "videoinfo"));

			UtilsLog.e("=====", "videoinfo");

		}

		if (!isColumnExist(db, "chat_radar", "videoinfo")) {

			db.execSQL(updateChatTable("chat_radar", "videoinfo"));

			UtilsLog.e("=====", "videoinfo");

		}

		if (!isColumnExist(db, "chat_recommend", "videoinfo")) {

			db.execSQL(updateChatTable("chat_recommend", "videoinfo"));

			UtilsLog.e("=====", "videoinfo");

		}

		if (!isColumnExist(db, "chat_secretary", "videoinfo")) {

			db.execSQL(updateChatTable("chat_secretary", "videoinfo"));

		}


		if (!isColumnExist(db, "chat", "agentname")) {

			db.execSQL(updateChatTable("chat", "agentname"));

		}

		if (!isColumnExist(db, "chat_trust", "agentname")) {

			db.execSQL(updateChatTable("chat_trust", "agentname"));

		}

		if (!isColumnExist(db, "chat_radar", "agentname")) {

			db.execSQL(updateChatTable("chat_radar", "agentname"));

		}

		if (!isColumnExist(db, "chat_recommend", "agentname")) {

			db.execSQL(updateChatTable("chat_recommend", "agentname"));

		}

		if (!isColumnExist(db, "chat_secretary", "agentname")) {

			db.execSQL(updateChatTable("chat_secretary", "agentname"));

		}
		
	
		
		
		// isblacklist is added only to chat; the other four tables never get this column.
		if (!isColumnExist(db, "chat", "isblacklist")) {

			db.execSQL(updateChatTable("chat", "isblacklist"));

		}
		if (!isColumnExist(db, "chat", "isanswer")) {

			db.execSQL(updateChatTable("chat", "isanswer"));
			    
			UtilsLog.e("=====", "isanswer");

		}
		
		if (!isColumnExist(db, "chat_trust", "isanswer")) {

			db.execSQL(updateChatTable("chat_trust", "isanswer"));

			UtilsLog.e("=====", "isanswer");

		}
		
		if (!isColumnExist(db, "chat_radar", "isanswer")) {

			db.execSQL(updateChatTable("chat_radar", "isanswer"));

			UtilsLog.e("=====", "isanswer");

		}
		
		if (!isColumnExist(db, "chat_recommend", "isanswer")) {

			db.execSQL(updateChatTable("chat_recommend", "isanswer"));

			UtilsLog.e("=====", "isanswer");

		}
		
		if (!isColumnExist(db, "chat_secretary", "isanswer")) {

			db.execSQL(updateChatTable("chat_secretary", "isanswer"));

		}

	}

	/**
	 * For ("chat", "falg") this returns "alter table chat add falg varchar". Names are
	 * concatenated rather than bound, and rows that existed before the ALTER hold NULL in the new
	 * column.
	 */
	private String updateChatTable(String tb, String clons) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("alter table " + tb + " add " + clons + " varchar");
		return stringBuffer.toString();
	}

	/**
	 * 
	 * 判断某张表中是否存在某列
	 * 
	 * 
	 * 
	 * @param db
	 * 
	 *            数据库对象
	 * 
	 * @param tableName
	 * 
	 *            表名
	 * 
	 * @param columnName
	 * 
	 *            列名
	 * 
	 * @return boolean
	 */
	public boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		// Stays false for a null table name, a null column name (its trim throws inside the try)
		// or any failed query, so in each case addChatColum goes on to attempt the ALTER.
		boolean result = false;
		if (tableName == null) {
			return false;
		}

		try {
			// Searches the table's stored CREATE text, not its live column list; SQLite rewrites
			// that text on ADD COLUMN, so added columns are found later. For ("chat", "isanswer")
			// the bound values are "chat" and "%isanswer%", and any occurrence of the name in that
			// text, even inside a longer name, counts.
			String sql = "select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ?";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim(), "%" + columnName.trim() + "%" });
			int count;
			// count(1) always yields one row, holding 1 when the table's row matched and 0
			// otherwise.
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return result;
	}
}
