/*
 * Reads and writes the chat contact table through the shared DatabaseManager connection, and keeps
 * at most one row per username by deleting before every insert. Every query goes through getList,
 * which maps each cursor row back into an ImContact, so adding a column means changing both the
 * INSERT column list and getList. The sort_key computed on save is stored in the "name" column and
 * read back into sort_key. Write methods print their exceptions instead of throwing, and read
 * methods return an empty list or null on failure.
 */
package solrinor.app.xfb.chatManager.tools;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.activity.ReadContactActivity;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 聊天联系人(好友)表 im_contact 的读写。username 不带 "x:" 前缀，一个 username 只存一行。
 */
public class ImDbManager {

	/**
	 * Concatenated into every SQL string below; the table must already exist with the columns
	 * named in insertContact and getList.
	 */
	public static final String tableName = "im_contact";

	/**
	 * Every statement calls open() again rather than holding a database handle here.
	 */
	private DatabaseManager mDBManager;
	public Context mContext;

	public ImDbManager(Context context) {
		super();
		mContext = context;
		mDBManager = DatabaseManager.getInstance(context);
	}

	/**
	 * 保存联系人：同一 username 的旧行先删掉再插入
	 */
	public void insertContact(ImContact contact) {
		// A contact without a username cannot be keyed, so it is neither saved nor deleted.
		if (contact == null || StringUtils.isNullOrEmpty(contact.username)) {
			return;
		}
		try {
			// Deleting first means saving the same username twice replaces the row instead of
			// adding a second one. The two statements are not in a transaction, so if the INSERT
			// then throws, no row remains for that username.
			mDBManager.open().execSQL("DELETE FROM " + tableName + " WHERE username=?", new Object[] { contact.username });
			// 排序用的拼音：好友列表显示的名字(realname，为空时username)
			contact.sort_key = ReadContactActivity.getPinYin(StringUtils.isNullOrEmpty(contact.realname) ? contact.username : contact.realname);
			// The sort key is written to the "name" column, and getList reads "name" back into
			// sort_key.
			String sql = "INSERT INTO " + tableName
					+ "(realname,username,userid,potrait,online,city,platform,isDelete,sex,addtime,newcode,projname,isDeleteFriend,Contact_group_id,name)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The values are bound by position, so they must stay in the same order as the 15
			// columns listed above.
			mDBManager.open().execSQL(sql, new Object[] { contact.realname, contact.username, contact.userid, contact.potrait,
					contact.online, contact.city, contact.platform, contact.isdelete, contact.sex, contact.addtime, contact.newcode,
					contact.projname, contact.isDeleteFriend, contact.contact_group_id, contact.sort_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除联系人(按 username)
	 */
	public void daleteContact(ImContact contact) {
		if (contact == null || StringUtils.isNullOrEmpty(contact.username)) {
			return;
		}
		try {
			mDBManager.open().execSQL("DELETE FROM " + tableName + " WHERE username=?", new Object[] { contact.username });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 分组中在线(online为"1")的联系人
	 */
	public List<ImContact> getOnlineListContact(String group) {
		// Newest rows come first because rows are ordered by _id descending.
		return getList("select * from " + tableName + " where Contact_group_id=? and online='1' order by _id desc",
				new String[] { group });
	}

	/**
	 * 分组中不在线的联系人
	 */
	public List<ImContact> getdownlineListContact(String group) {
		// SQL treats online<>'1' as unknown when online is NULL, so the "is null" branch is
		// needed. With it, every row in the group lands in exactly one of this list and the online
		// list.
		return getList("select * from " + tableName
				+ " where Contact_group_id=? and (online is null or online<>'1') order by _id desc", new String[] { group });
	}

	/**
	 * 按用户名或姓名模糊查找联系人
	 */
	public List<ImContact> searchImcontact(String keyword) {
		// A null keyword becomes "%%", which matches every row whose username or realname is not
		// NULL. A % or _ inside the keyword acts as a LIKE wildcard.
		String like = "%" + (keyword == null ? "" : keyword) + "%";
		return getList("select * from " + tableName + " where username like ? or realname like ? order by _id desc",
				new String[] { like, like });
	}

	/**
	 * "我的好友"分组的联系人，以 username 为键
	 */
	public HashMap<String, ImContact> getFriendMapContent() {
		HashMap<String, ImContact> map = new HashMap<String, ImContact>();
		// The group id is matched as this exact literal text.
		List<ImContact> list = getList("select * from " + tableName + " where Contact_group_id=?", new String[] { "我的好友" });
		for (ImContact contact : list) {
			// If two rows share a username, the one read later replaces the earlier entry in the
			// map.
			map.put(contact.username, contact);
		}
		return map;
	}

	/**
	 * 按 username 取一个联系人，没有时返回null
	 */
	public ImContact getImContactContent(String username) {
		// "limit 0,1" means offset 0 and count 1, so at most one row is mapped.
		List<ImContact> list = getList("select * from " + tableName + " where username=? limit 0,1", new String[] { username });
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 同 getImContactContent：取任何分组里的这个联系人
	 */
	public ImContact getAllContact(String username) {
		return getImContactContent(username);
	}

	/**
	 * 改联系人的 isDeleteFriend 标记("2"时不再接收他的消息)
	 */
	public void updateisDeleteFriend(String username, String isDeleteFriend) {
		try {
			// Only updates an existing row; when no row has this username, nothing is inserted.
			mDBManager.open().execSQL("update " + tableName + " set isDeleteFriend=? where username=?",
					new Object[] { isDeleteFriend, username });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 联系人的 isDeleteFriend 标记；没有这个联系人时返回null
	 */
	public String GetisDeleteFriend(String username) {
		ImContact contact = getImContactContent(username);
		if (contact == null) {
			return null;
		}
		return contact.isDeleteFriend;
	}

	/**
	 * Runs the query with string bind args and copies each column into a new ImContact. On any
	 * exception, the rows already collected are returned, so a failure can yield a partial list.
	 */
	private List<ImContact> getList(String sql, String[] args) {
		List<ImContact> list = new ArrayList<ImContact>();
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				ImContact contact = new ImContact();
				contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
				contact.realname = cursor.getString(cursor.getColumnIndex("realname"));
				contact.username = cursor.getString(cursor.getColumnIndex("username"));
				contact.userid = cursor.getString(cursor.getColumnIndex("userid"));
				contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
				contact.online = cursor.getString(cursor.getColumnIndex("online"));
				contact.city = cursor.getString(cursor.getColumnIndex("city"));
				contact.platform = cursor.getString(cursor.getColumnIndex("platform"));
				contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
				contact.sex = cursor.getString(cursor.getColumnIndex("sex"));
				contact.addtime = cursor.getString(cursor.getColumnIndex("addtime"));
				contact.newcode = cursor.getString(cursor.getColumnIndex("newcode"));
				contact.projname = cursor.getString(cursor.getColumnIndex("projname"));
				contact.isDeleteFriend = cursor.getString(cursor.getColumnIndex("isDeleteFriend"));
				contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
				// The "name" column holds the pinyin sort key written by insertContact, not a
				// display name.
				contact.sort_key = cursor.getString(cursor.getColumnIndex("name"));
				list.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// The cursor is closed in finally, so it is released even when mapping a row
				// throws.
				cursor.close();
			}
		}
		return list;
	}
}
