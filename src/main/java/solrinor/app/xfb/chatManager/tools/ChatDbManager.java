package solrinor.app.xfb.chatManager.tools;

import android.content.Context;
import android.database.Cursor;

import com.solvivo.solrinor.AgentApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

public class ChatDbManager {

	public static final String tableName = "chat";
	public static final String tableName1 = "chat_trust";
	public static final String tableName2 = "chat_radar";
	public static final String tableName3 = "chat_recommend";
	public static final String tableName4 = "chat_secretary";

	public static final int PAGE_SIZE = 20;
	private DatabaseManager mDBManager;
	public Context mContext;
	String userName;
	private static Object obj;

	public ChatDbManager(Context context) {
		super();
		mContext = context;
		long time = System.currentTimeMillis();
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		mDBManager = DatabaseManager.getInstance(context);
		userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = ChatService.userName;
		}
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - time));
		if (obj == null) {
			obj = new Object();
		}
	}

	public void insert(Chat chat) {
		add("chat", chat);
		if (chat.isComMsg != 0) {
			int count = 0;
			try {
				count = getNewCount(chat.user_key);
				if ("1".equals(chat.state)) {
					count += 1;
					chat.newcount = count;
				} else {
					chat.newcount = 0;
				}
			} catch (Exception e) {
			}

			synchronized (obj) {
				if ("zixun".equals(chat.purpose)) {
					deleteZiXunChat(chat.user_key, tableName1);
				} else {
					deleteNotZiXunChat(chat.user_key, tableName1);
				}
				add("chat_trust", chat);
			}
		}
	}

	public void insertSecretary(Chat chat) {
		if (chat.isComMsg != 0) {
			int count = 0;
			try {
				// 获取秘书未读消息总数
				count = getSecretaryNewCount(chat.user_key, chat.purpose);
				if ("1".equals(chat.state)) {
					count += 1;
					chat.newcount = count;
				} else {
					chat.newcount = 0;
				}
			} catch (Exception e) {
			}
			synchronized (obj) {
				deleteSecretary(chat.user_key, chat.purpose);
				add("chat_secretary", chat);
			}
		}
	}

	public void insertgonggao(Chat chat) {
		add("chat", chat);
		if (chat.isComMsg != 0) {
			int count = 0;
			try {
				count = getAnnounceNewCount(chat.command);
				if ("1".equals(chat.state)) {
					count += 1;

					chat.newcount = count;
				} else {
					chat.newcount = 0;
				}
			} catch (Exception e) {
			}

			synchronized (obj) {
				deleteCommandContact(chat.command);
				String messages;
				messages = chat.message;
				if (messages.length() > 15) {
					messages = messages.substring(0, 15);
					chat.housetitle = messages;
				} else {
					chat.housetitle = messages;
				}
				add("chat_trust", chat);
			}
		}
	}

	/**
	 * 插入消息，返回chat表中新记录的_id
	 * 
	 * @param chat
	 * @return
	 */
	public int insertnew(Chat chat) {
		int tempid = addnew("chat", chat);
		if (chat.isComMsg != 0) {
			int count = 0;
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "comp_msg".equals(chat.command)
					|| "area_msg".equals(chat.command) || "shop_msg".equals(chat.command) || "solvivo_msg".equals(chat.command)
					|| "short_msg".equals(chat.command) || "voice".equals(chat.command)) {
				try {
					count = getNewCount(chat.user_key);
					if ("1".equals(chat.state)) {
						count += 1;
						chat.newcount = count;
					} else {
						chat.newcount = 0;
					}
				} catch (Exception e) {
				}
				// 判断此用户是否存在于华丽转身
				boolean isqianke = getUser_qianke(chat.user_key);
				// 判断此用户是否存在于置业顾问
				boolean isradar = getUser_radar(chat.user_key);
				if (!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype) || isradar) {
					chat.housetype = "callXF";
				} else if (!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype) || isqianke) {
					chat.housetype = "qianke";
				} else {
					chat.housetype = chat.housetype;
				}
				synchronized (obj) {
					if (!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype)) {
						deleteRadarMsg(chat.housetype);
					} else if (!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype)) {
						deleteContactQianke();
					}
					deleteContactNotRadar(chat.user_key);
				}
			}
			add("chat_trust", chat);
		} else {
			int count = 0;
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "voice".equals(chat.command)) {
				try {
					count = getNewCount(chat.user_key);
					if ("1".equals(chat.state)) {
						count += 1;
						chat.newcount = count;
					} else {
						chat.newcount = 0;
					}
				} catch (Exception e) {
				}
				// 判断此用户是否存在于华丽转身
				boolean isqianke = getUser_qianke(chat.user_key);
				// 判断此用户是否存在于置业顾问
				boolean isradar = getUser_radar(chat.user_key);
				if (!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype) || isradar) {
					chat.housetype = "callXF";
				} else if (!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype) || isqianke) {
					chat.housetype = "qianke";
				} else {
					chat.housetype = chat.housetype;
				}
				synchronized (obj) {
					if (!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype)) {
						deleteRadarMsg(chat.housetype);
					} else if (!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype)) {
						deleteContactQianke();
					}
					deleteContactNotRadar(chat.user_key);
					addSend("chat_trust", chat);
				}
			}
		}
		return tempid;
	}

	/**
	 * 置业顾问消息插入
	 * 
	 * @param chat
	 */
	public void insertRadarnew(Chat chat) {
		if (chat.isComMsg != 0) {
			int count = 0;
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "comp_msg".equals(chat.command)
					|| "area_msg".equals(chat.command) || "shop_msg".equals(chat.command) || "solvivo_msg".equals(chat.command)
					|| "short_msg".equals(chat.command) || "voice".equals(chat.command)) {
				try {
					// 获得置业顾问未读消息总数
					count = getNewCount(chat.user_key, "callXF");
					if ("1".equals(chat.state)) {
						count += 1;
						chat.newcount = count;
					} else {
						chat.newcount = 0;
					}
				} catch (Exception e) {
				}
				synchronized (obj) {
					deleteContact2(chat.user_key, "callXF");
					add("chat_radar", chat);
				}
			}
		} else {
			int count = 0;
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "voice".equals(chat.command)) {
				try {
					count = getNewCount(chat.user_key, "callXF");
					if ("1".equals(chat.state)) {
						count += 1;
						chat.newcount = count;
					} else {
						chat.newcount = 0;
					}
				} catch (Exception e) {
				}
				synchronized (obj) {
					deleteContact2(chat.user_key, "callXF");
					addSend("chat_radar", chat);
				}
			}
		}
	}

	/**
	 * 华丽转身消息插入
	 * 
	 * @param chat
	 */
	public void insertQiankenew(Chat chat) {
		if (chat.isComMsg != 0) {
			int count = 0;
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "comp_msg".equals(chat.command)
					|| "area_msg".equals(chat.command) || "shop_msg".equals(chat.command) || "solvivo_msg".equals(chat.command)
					|| "short_msg".equals(chat.command) || "voice".equals(chat.command)) {
				boolean isqianke = getUser_qianke(chat.user_key);
				try {
					if (!StringUtils.isNullOrEmpty(chat.housetype) || isqianke) {
						// 获得华丽转身未读消息总数
						count = getNewCount(chat.user_key, "qianke");
						if ("1".equals(chat.state)) {
							count += 1;
							chat.newcount = count;
						} else {
							chat.newcount = 0;
						}
					}
				} catch (Exception e) {
				}
				synchronized (obj) {
					if (!StringUtils.isNullOrEmpty(chat.housetype) || isqianke) {
						deleteContact2(chat.user_key, "qianke");
						add("chat_recommend", chat);
					}
				}
			}
		} else {
			int count = 0;
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "voice".equals(chat.command)) {
				try {
					if (!StringUtils.isNullOrEmpty(chat.housetype)) {
						count = getNewCount(chat.user_key, "qianke");
						if ("1".equals(chat.state)) {
							count += 1;
							chat.newcount = count;
						} else {
							chat.newcount = 0;
						}
					}
				} catch (Exception e) {
				}
				synchronized (obj) {
					if (!StringUtils.isNullOrEmpty(chat.housetype)) {
						deleteContact2(chat.user_key, "qianke");
						addSend("chat_recommend", chat);
					}
				}
			}
		}
	}

	public void deleteRadarMsg(String housetype) {
		try {

			String sql_delete = "DELETE FROM chat_trust WHERE housetype=? and username=?";
			mDBManager.open()
					.execSQL(sql_delete, new Object[] { housetype, userName });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void addSend(String tableName, Chat chat) {
		try {
			String sql_add = "INSERT INTO "
					+ tableName
					+ "(command,messageid,form,sendto,message,messagetime,datetime,type,ip,houseid,clienttype,sendtime,state,typeid,port,City,isComMsg,newcount,username,tousername,user_key,business_id,token,projname,projinfo,housetype,name,customerId,agentId,saleorLease,shopType,shopID,msgPageName,mallName,msgContent,housetitle,comarea,houseprice,housecity,purpose,falg,messagekey,messagetype,dataname,videoInfo,agentname)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			mDBManager.open()
					.execSQL(
							sql_add,
							new Object[] { chat.command, chat.messageid,
									chat.sendto, chat.form, chat.message,
									chat.messagetime, chat.datetime, chat.type,
									chat.ip, chat.houseid, chat.clienttype,
									chat.sendtime, chat.state, chat.typeid,
									chat.port, chat.City, chat.isComMsg,
									chat.newcount, chat.username,
									chat.tousername, chat.user_key,
									chat.business_id, chat.token,
									chat.projname, chat.projinfo,
									chat.housetype, chat.name,
									chat.customerId, chat.agentId,
									chat.saleorLease, chat.shopType,
									chat.shopID, chat.msgPageName,
									chat.mallName, chat.msgContent,
									chat.housetitle, chat.comarea,
									chat.houseprice, chat.housecity,
									chat.purpose, chat.falg, chat.messagekey,
									chat.messagetype, chat.dataname,
									chat.videoInfo, chat.agentname});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void add(String tableName, Chat chat) {
		try {
			String sql_add = "INSERT INTO "
					+ tableName
					+ "(command,messageid,form,sendto,message,messagetime,datetime,type,ip,houseid,clienttype,sendtime,state,typeid,port,City,isComMsg,newcount,username,tousername,user_key,business_id,token,projname,projinfo,housetype,name,customerId,agentId,saleorLease,shopType,shopID,msgPageName,mallName,msgContent,housetitle,comarea,houseprice,housecity,purpose,falg,messagekey,messagetype,dataname,videoinfo,agentname)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			mDBManager.open()
					.execSQL(
							sql_add,
							new Object[] { chat.command, chat.messageid,
									chat.form, chat.sendto, chat.message,
									chat.messagetime, chat.datetime, chat.type,
									chat.ip, chat.houseid, chat.clienttype,
									chat.sendtime, chat.state, chat.typeid,
									chat.port, chat.City, chat.isComMsg,
									chat.newcount, chat.username,
									chat.tousername, chat.user_key,
									chat.business_id, chat.token,
									chat.projname, chat.projinfo,
									chat.housetype, chat.name,
									chat.customerId, chat.agentId,
									chat.saleorLease, chat.shopType,
									chat.shopID, chat.msgPageName,
									chat.mallName, chat.msgContent,
									chat.housetitle, chat.comarea,
									chat.houseprice, chat.housecity,
									chat.purpose, chat.falg, chat.messagekey,
									chat.messagetype, chat.dataname,
									chat.videoInfo, chat.agentname });

			String sql_getMax = "select last_insert_rowid() from person";
			int id = 0;
			Cursor cursor = mDBManager.open().rawQuery(sql_getMax, null);
			if (cursor.moveToLast()) {
				id = cursor.getInt(0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 插入数据并返回表中最后一行的_id
	 * 
	 * @param tableName
	 * @param chat
	 * @return
	 */
	private int addnew(String tableName, Chat chat) {
		int id = 0;
		try {
			String sql_add = "INSERT INTO "
					+ tableName
					+ "(command,messageid,form,sendto,message,messagetime,datetime,type,ip,houseid,clienttype,sendtime,state,typeid,port,City,isComMsg,newcount,username,tousername,user_key,business_id,token,projname,projinfo,housetype,name,customerId,agentId,saleorLease,shopType,shopID,msgPageName,mallName,msgContent,housetitle,comarea,houseprice,housecity,purpose,falg,messagekey,messagetype,dataname,videoinfo,agentname)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			mDBManager.open()
					.execSQL(
							sql_add,
							new Object[] { chat.command, chat.messageid,
									chat.form, chat.sendto, chat.message,
									chat.messagetime, chat.datetime, chat.type,
									chat.ip, chat.houseid, chat.clienttype,
									chat.sendtime, chat.state, chat.typeid,
									chat.port, chat.City, chat.isComMsg,
									chat.newcount, chat.username,
									chat.tousername, chat.user_key,
									chat.business_id, chat.token,
									chat.projname, chat.projinfo,
									chat.housetype, chat.name,
									chat.customerId, chat.agentId,
									chat.saleorLease, chat.shopType,
									chat.shopID, chat.msgPageName,
									chat.mallName, chat.msgContent,
									chat.housetitle, chat.comarea,
									chat.houseprice, chat.housecity,
									chat.purpose, chat.falg, chat.messagekey,
									chat.messagetype, chat.dataname,
									chat.videoInfo, chat.agentname });

			String sql_getMax = "select * from " + tableName;
			Cursor cursor = mDBManager.open().rawQuery(sql_getMax, null);
			if (cursor.moveToLast()) {
				id = cursor.getInt(0);
				UtilsLog.e("=====", id + "");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}

	/**
	 * 取得聊天列表(不同人,按条件分组)
	 * 
	 * @return
	 */
	public ArrayList<Chat> getDistinctUser(String user_key) {
		String sql = "select * from chat_trust where sendto=? and " + "(command='chat' or command='img' or command='video' or command='voice') and user_key<>?"
				+ " order by _id desc limit " + PAGE_SIZE + " offset 0";
		return getList(sql, new String[] { String.valueOf(userName), String.valueOf(user_key) });
	}
	public ArrayList<Chat> getDistinctUser_New(String user_key) {
		ArrayList<Chat> al=new ArrayList<Chat>();
		List<String>userKey_List=new ArrayList<String>();
		userKey_List.add(user_key);
		String sql = "select * from chat where (command='chat' or command='img' or command='video' or command='voice') and username=? order by _id desc";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[]{userName});
			while (cursor.moveToNext()) {
				String mUser_key = cursor.getString(cursor
						.getColumnIndex("user_key"));
				if(!userKey_List.contains(mUser_key)&&al.size()<=20){
					userKey_List.add(mUser_key);
					Chat chat = new Chat();
					chat._id = cursor.getInt(cursor.getColumnIndex("_id"));
					chat.command = cursor.getString(cursor
							.getColumnIndex("command"));
					chat.messageid = cursor.getString(cursor
							.getColumnIndex("messageid"));
					chat.form = cursor.getString(cursor.getColumnIndex("form"));
					chat.sendto = cursor.getString(cursor
							.getColumnIndex("sendto"));
					chat.message = cursor.getString(cursor
							.getColumnIndex("message"));
					chat.messagetime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					chat.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					chat.houseid = cursor.getString(cursor
							.getColumnIndex("houseid"));
					chat.state = cursor.getString(cursor.getColumnIndex("state"));
					chat.City = cursor.getString(cursor.getColumnIndex("City"));
					chat.isComMsg = cursor.getInt(cursor
							.getColumnIndex("isComMsg"));
					chat.newcount = (int) getAllCountByKey_State(mUser_key);
					chat.user_key = cursor.getString(cursor
							.getColumnIndex("user_key"));
					chat.username = cursor.getString(cursor
							.getColumnIndex("username"));
					chat.tousername = cursor.getString(cursor
							.getColumnIndex("tousername"));
					chat.business_id = cursor.getString(cursor
							.getColumnIndex("business_id"));
					chat.token = cursor.getString(cursor.getColumnIndex("token"));
					chat.projname = cursor.getString(cursor
							.getColumnIndex("projname"));
					chat.projinfo = cursor.getString(cursor
							.getColumnIndex("projinfo"));
					chat.housetype = cursor.getString(cursor
							.getColumnIndex("housetype"));
					chat.name = cursor.getString(cursor.getColumnIndex("name"));
					chat.customerId = cursor.getString(cursor
							.getColumnIndex("customerId"));
					chat.agentId = cursor.getString(cursor
							.getColumnIndex("agentId"));
					chat.saleorLease = cursor.getString(cursor
							.getColumnIndex("saleorLease"));
					chat.shopType = cursor.getString(cursor
							.getColumnIndex("shopType"));
					chat.shopID = cursor.getString(cursor.getColumnIndex("shopID"));
					chat.msgPageName = cursor.getString(cursor
							.getColumnIndex("msgPageName"));
					chat.mallName = cursor.getString(cursor
							.getColumnIndex("mallName"));
					chat.msgContent = cursor.getString(cursor
							.getColumnIndex("msgContent"));
					chat.port = cursor.getString(cursor.getColumnIndex("port"));
					chat.typeid = cursor.getString(cursor.getColumnIndex("typeid"));
					chat.clienttype = cursor.getString(cursor
							.getColumnIndex("clienttype"));
					chat.ip = cursor.getString(cursor.getColumnIndex("ip"));
					chat.type = cursor.getString(cursor.getColumnIndex("type"));
					chat.sendtime = cursor.getString(cursor
							.getColumnIndex("sendtime"));
					chat.housetitle = cursor.getString(cursor.getColumnIndex("housetitle"));
					chat.comarea= cursor.getString(cursor.getColumnIndex("comarea"));
					chat.houseprice= cursor.getString(cursor.getColumnIndex("houseprice"));
					chat.housecity= cursor.getString(cursor.getColumnIndex("housecity"));
					chat.purpose= cursor.getString(cursor.getColumnIndex("purpose"));
					chat.falg= cursor.getString(cursor.getColumnIndex("falg"));
					chat.messagekey= cursor.getString(cursor.getColumnIndex("messagekey"));
					chat.messagetype= cursor.getString(cursor.getColumnIndex("messagetype"));
					chat.dataname= cursor.getString(cursor.getColumnIndex("dataname"));
					chat.videoInfo=cursor.getString(cursor.getColumnIndex("videoinfo"));
					chat.callstate=cursor.getString(cursor.getColumnIndex("callstate"));
					chat.agentname=cursor.getString(cursor.getColumnIndex("agentname"));
					al.add(chat);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return al;
	}

	/**
	 * 取得置业顾问聊天列表(不同人,按条件分组)
	 * 
	 * @return
	 */
	public ArrayList<Chat> getDistinctUserRadar(String user_key) {
		String sql = "select * from chat_radar where sendto=? and " + "(command='chat' or command='img' or command='video' or command='voice') and user_key<>?"
				+ " and housetype='callXF' order by _id desc limit " + PAGE_SIZE + " offset 0";
		return getList(sql, new String[] { String.valueOf(userName), String.valueOf(user_key) });
	}

	public List<String> getUserkey_list(String tableName) {
		List<String> usekeys = new ArrayList<String>();
		String sql = "select * from " + tableName + " where username=?";
		Cursor cursor = null;
		try {

			cursor = mDBManager.open().rawQuery(sql, new String[] { userName });
			while (cursor.moveToNext()) {
				int index = cursor.getColumnIndex("user_key");
				String user_key = cursor.getString(index);
				usekeys.add(user_key);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return usekeys;
	}

	/**
	 * 判断当前用户是否有华丽转身记录
	 * 
	 * @return
	 */
	public boolean getUser_qianke() {
		boolean flag = false;
		int count = 0;
		String sql = "select count(*) from chat_recommend where username=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 判断此用户key是否存在于华丽转身
	 * 
	 * @return
	 */
	public boolean getUser_qianke(String user_key) {
		boolean flag = false;
		int count = 0;
		String sql = "select count(*) from chat_recommend where user_key=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { String.valueOf(user_key) });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 判断此用户key是否存在于雷达中
	 * 
	 * @return
	 */
	public boolean getUser_radar(String user_key) {
		boolean flag = false;
		int count = 0;
		String sql = "select count(*) from chat_radar where user_key=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { String.valueOf(user_key) });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 判断此用户key是否有收到的消息
	 * 
	 * @return
	 */
	public boolean getUser_iscomMsg(String user_key) {
		boolean flag = false;
		int count = 0;
		String sql = "select count(*) from chat where user_key=? and isComMsg='1'";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { String.valueOf(user_key) });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			flag = true;
		}

		return flag;
	}

	public void updateState(String user_key) {
		updateState(user_key, tableName2);
		updateState(user_key, tableName3);
		updateState(user_key, tableName);
		updateStateNum(user_key, tableName1, 0, 0, "");
	}

	private void updateStateNum(String user_key, String table, long num1, long allcount1, String housetype) {
		String sql = "update " + table
				+ " set state='0',newcount=0 where user_key=? and isComMsg=1 and (housetype='' or housetype is null)";
		UtilsLog.e("sql", sql + "");
		try {
			mDBManager.open().execSQL(sql, new Object[] { user_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 点击秘书聊天窗口，改变表chat_secretary未读"1"为"0",
	 * 
	 * @param user_key
	 * @param purpose
	 */
	public void updateState_Secretary(String user_key, String purpose) {
		long secretaryCount = getNewCount_Secretary(user_key, purpose);
		if (secretaryCount > 0) {
			// 若未读消息总数大于0，记录点击的聊天窗口
			updateSecretaryState(user_key, purpose, tableName4);
		}
		updateSecretaryState(user_key, purpose, tableName);

		// 更新secretary消息列表的 消息框，含有未读信息。
		long allcount_secretary = getNewCount_Secretary(user_key, "");
		updateStateNum_Chat_trust(user_key, allcount_secretary);
	}

	public void updateStateNum_Chat_trust(String user_key, long allcount_secretary) {
		String sql = "update " + tableName1 + " set state='1',newcount=" + allcount_secretary
				+ " where user_key=? and isComMsg=1";
		if (allcount_secretary == 0) {
			sql = "update " + tableName1 + " set state='0',newcount=" + allcount_secretary
					+ " where user_key=? and isComMsg=1";
		}
		try {
			mDBManager.open().execSQL(sql, new Object[] { user_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateAnnounceState(String command) {
		updateAnnounceState(command, tableName);
		updateAnnounceState(command, tableName1);
	}

	private void updateAnnounceState(String command, String table) {
		String sql = "update " + table + " set state='0',newcount=0 where username=? and command=?  and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql, new Object[] { userName, command });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public long getAllCountByNameandCommand(String command) {
		String sql = "select count(*) from chat where username = ? and command =?";
		Cursor cursor = null;
		long allcount = 0;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { String.valueOf(userName), String.valueOf(command) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					allcount = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allcount;
	}

	public void deleteCommandContact(String command) {
		try {
			String sql = "DELETE FROM chat_trust WHERE command=? and username =?";
			mDBManager.open().execSQL(sql, new Object[] { command, userName });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateBlacklist(String form, String isblacklist) {
		String sql = "update chat set isblacklist=? where form=? and isComMsg=1 and username=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { isblacklist, form, userName });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateState(String user_key, String table) {
		String sql = "update " + table + " set state='0',newcount=0 where user_key=?  and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql, new Object[] { user_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 修改秘书匹配，"0"为已读，"1"为未读，"whichsecretary"点击的哪一个秘书 */
	public void updateSecretaryState(String user_key, String whichsecretary, String tableName) {
		String sql = "update " + tableName + " set state='0',newcount=0 where user_key=?  and isComMsg=1 and purpose=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { user_key, whichsecretary });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 标记华丽转身的消息已回应
	 */
	public void updateQiankeAnswerState(String user_key) {
		String sql = "update " + tableName3 + " set isanswer='1' where user_key=? and isComMsg=1";
		try {
			mDBManager.open().execSQL(sql, new Object[] { user_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 
	 * 更新lastmessage
	 */
	public void updateLastMessage(String user_key, String housetype) {
		String message = getLastMessageType(housetype);
		String sql = "";
		if ("secretary".equals(housetype) || "zixun".equals(housetype))
			sql = "update " + tableName1 + " set housetitle=? where user_key=?";
		else
			sql = "update " + tableName1 + " set message=? where housetype=? and username=?";
		try {

			if ("secretary".equals(housetype) || "zixun".equals(housetype))
				mDBManager.open().execSQL(sql, new Object[] { message, user_key });
			else
				mDBManager.open().execSQL(sql, new Object[] { message, housetype, userName });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getLastisblacklist(String form) {
		String str = "";
		String sql = "select isblacklist from chat where username=? and form=? and isComMsg=1 order by _id asc limit 0,1";
		Cursor cursor = null;

		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName, form });
			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return str;
	}

	/**
	 * 
	 * 获取该用户该类别最新消息
	 */
	private String getLastMessageType(String housetype) {
		String str = "";
		String sql = "";
		if ("secretary".equals(housetype))
			sql = "select housetitle from chat_secretary where username=? order by _id desc limit 0,1"; // 秘书
		else if ("callXF".equals(housetype))
			sql = "select message from chat_radar where username=? order by _id desc limit 0,1"; // 置业顾问
		else if ("qianke".equals(housetype))
			sql = "select message from chat_recommend where username=? order by _id desc limit 0,1"; // 华丽转身
		else if ("zixun".equals(housetype))
			sql = "select housetitle from chat where username=? and purpose='zixun' order by _id desc limit 0,1"; // 资讯
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName });
			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return str;
	}

	/**
	 * 获得chat中user_key最后一行数据（数据更新）
	 * 
	 * @param user_key
	 * @return
	 */
	public Chat getLastFromChat(String user_key) {
		Chat chat = null;
		Cursor cursor = null;
		String sql = "select * from chat where user_key=? order by _id desc limit 0,1";

		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { user_key });
			if (cursor == null)
				return chat;
			while (cursor.moveToNext()) {
				chat = new Chat();
				chat._id = cursor.getInt(cursor.getColumnIndex("_id"));
				chat.command = cursor.getString(cursor.getColumnIndex("command"));
				chat.messageid = cursor.getString(cursor.getColumnIndex("messageid"));
				chat.form = cursor.getString(cursor.getColumnIndex("form"));
				chat.sendto = cursor.getString(cursor.getColumnIndex("sendto"));
				chat.message = cursor.getString(cursor.getColumnIndex("message"));
				chat.messagetime = cursor.getString(cursor.getColumnIndex("messagetime"));
				chat.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
				chat.houseid = cursor.getString(cursor.getColumnIndex("houseid"));
				chat.state = cursor.getString(cursor.getColumnIndex("state"));
				chat.City = cursor.getString(cursor.getColumnIndex("City"));
				chat.isComMsg = cursor.getInt(cursor.getColumnIndex("isComMsg"));
				chat.newcount = cursor.getInt(cursor.getColumnIndex("newcount"));
				chat.user_key = cursor.getString(cursor.getColumnIndex("user_key"));
				chat.username = cursor.getString(cursor.getColumnIndex("username"));
				chat.tousername = cursor.getString(cursor.getColumnIndex("tousername"));
				chat.business_id = cursor.getString(cursor.getColumnIndex("business_id"));
				chat.token = cursor.getString(cursor.getColumnIndex("token"));
				chat.projname = cursor.getString(cursor.getColumnIndex("projname"));
				chat.projinfo = cursor.getString(cursor.getColumnIndex("projinfo"));
				chat.housetype = cursor.getString(cursor.getColumnIndex("housetype"));
				chat.name = cursor.getString(cursor.getColumnIndex("name"));
				chat.customerId = cursor.getString(cursor.getColumnIndex("customerId"));
				chat.agentId = cursor.getString(cursor.getColumnIndex("agentId"));
				chat.saleorLease = cursor.getString(cursor.getColumnIndex("saleorLease"));
				chat.shopType = cursor.getString(cursor.getColumnIndex("shopType"));
				chat.shopID = cursor.getString(cursor.getColumnIndex("shopID"));
				chat.msgPageName = cursor.getString(cursor.getColumnIndex("msgPageName"));
				chat.mallName = cursor.getString(cursor.getColumnIndex("mallName"));
				chat.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
				chat.port = cursor.getString(cursor.getColumnIndex("port"));
				chat.typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				chat.clienttype = cursor.getString(cursor.getColumnIndex("clienttype"));
				chat.ip = cursor.getString(cursor.getColumnIndex("ip"));
				chat.type = cursor.getString(cursor.getColumnIndex("type"));
				chat.sendtime = cursor.getString(cursor.getColumnIndex("sendtime"));
				chat.housetitle = cursor.getString(cursor.getColumnIndex("housetitle"));
				chat.comarea= cursor.getString(cursor.getColumnIndex("comarea"));
				chat.houseprice= cursor.getString(cursor.getColumnIndex("houseprice"));
				chat.housecity= cursor.getString(cursor.getColumnIndex("housecity"));
				chat.purpose= cursor.getString(cursor.getColumnIndex("purpose"));
				chat.falg= cursor.getString(cursor.getColumnIndex("falg"));
				chat.messagekey= cursor.getString(cursor.getColumnIndex("messagekey"));
				chat.messagetype= cursor.getString(cursor.getColumnIndex("messagetype"));
				chat.dataname= cursor.getString(cursor.getColumnIndex("dataname"));
				chat.videoInfo=cursor.getString(cursor.getColumnIndex("videoinfo"));
				chat.callstate=cursor.getString(cursor.getColumnIndex("callstate"));
				chat.agentname=cursor.getString(cursor.getColumnIndex("agentname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chat;
	}

	/**
	 * 更改chat表里的发送状态
	 */
	public void updateSendSecess(String messagekey) {
		upddateSendState(messagekey, "1");
	}

	private void updateSendFail(String messagekey) {
		upddateSendState(messagekey, "2");
	}

	public void upddateSendState(String messagekey, String state) {
		String sql = "update " + tableName + " set falg=? where messagekey=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { state, messagekey });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 查看数据库是否存在还在发送的messagekey
	 * 
	 * @return
	 */
	private boolean isRunSend(String messagekey) {
		boolean flag = false;
		int count = 0;
		String sql = "select count(*) from chat where messagekey=?  and falg=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { messagekey, "0" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			flag = true;
		}
		return flag;
	}

	public boolean isFail(String messageid) {
		boolean flag = isRunSend(messageid);
		if (flag) {
			updateSendFail(messageid);
		}
		return flag;
	}

	/**
	 * 更新新消息
	 * 
	 * @param _id
	 */
	public void updateLiuyan(long _id) {
		updateLiuyan(_id, tableName);
		updateLiuyan(_id, tableName1);
	}

	public void updateLiuyan(long _id, String table) {
		String sql = "update " + table + " set state='0',newcount=0 where _id=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { _id });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Integer getAllNewCount() {
		int count = 0;
		String sql = "select count(1) from " + tableName
				+ " where username=? and state=? and isComMsg=1 and (command=? or command=? or command=? or command=?) ";
		Cursor cursor = null;
		UtilsLog.e("sql", sql);
		try {
			if (StringUtils.isNullOrEmpty(userName)) {
				userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
			}
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName, "1", "chat",
					"img", "video", "voice" });
			UtilsLog.e("username", userName);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 人数汇总
	 * 
	 * @return
	 */
	public Integer getCountPerson() {
		int count = 0;
		List<String> formlist = new ArrayList<String>();
		List<String> nameList = new ArrayList<String>();
		HashSet<String> formSet = new HashSet<String>();
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
		}
		String sql = "select form from " + tableName + " where username=?"
				+ " and state='1' and isComMsg='1' and (command='chat' or command='img' or command='video' or command='voice') ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { String.valueOf(userName) });
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("form"));
				formlist.add(name);
			}
			for (int i = 0; i < formlist.size(); i++) {
				formSet.add(formlist.get(i));
			}
			count = formSet.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return count;
	}

	/**
	 * 取置业顾问或华丽转身的新消息数
	 */
	public Integer getNewCount(String user_key, String housetype) {
		int count = 0;
		String sql = "";
		if ("callXF".equals(housetype))
			sql = "select newcount from " + tableName2 + " where user_key=? and state=? and isComMsg=1 ";
		else if ("qianke".equals(housetype))
			sql = "select newcount from " + tableName3 + " where user_key=? and state=? and isComMsg=1 ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { user_key, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 取秘书chat表里的新消息总数
	 */
	public Integer getNewCount_Secretary(String user_key, String whichsecretary) {
		int count = 0;
		String sql = "";
		if (StringUtils.isNullOrEmpty(whichsecretary))
			sql = "select count(*) from " + tableName + " where user_key=? and state=? and isComMsg=1";
		else
			sql = "select count(*) from " + tableName + " where user_key=? and state=? and isComMsg=1 and purpose=?";
		Cursor cursor = null;
		try {
			if (StringUtils.isNullOrEmpty(whichsecretary))
				cursor = mDBManager.open().rawQuery(sql, new String[] { user_key, "1" });
			else
				cursor = mDBManager.open().rawQuery(sql, new String[] { user_key, "1", whichsecretary });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 取得公告未读消息总数
	 */
	public Integer getAnnounceNewCount(String command) {
		int count = 0;
		String sql = "select count(newcount) from " + tableName1
				+ " where username=? and command=? and state=? and isComMsg=1 and (housetype='' or housetype is null)";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName, command, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 取聊天窗口未读消息总数
	 */
	public Integer getNewCount(String user_key) {
		int count = 0;
		String sql = "select newcount from " + tableName1
				+ " where user_key=? and state=? and isComMsg=1 and (housetype='' or housetype is null)";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { user_key, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 取秘书未读消息总数
	 */
	public Integer getSecretaryNewCount(String user_key, String whichsecretary) {
		int count = 0;
		String sql = "select newcount from " + tableName4 + " where user_key=? and state=? and isComMsg=1 and purpose=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { user_key, "1", whichsecretary });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public ArrayList<Chat> getNewMessage(String user_key) {
		String sql = "select * from " + tableName + " where state='1' and user_key=?"
				+ " order by _id asc";
		return getList(sql, new String[] { String.valueOf(user_key) });
	}

	/**
	 * 取得_id最大的20条
	 * 
	 * @return
	 */
	public ArrayList<Chat> getChatList(String user_key, long _id) {
		String sql = "select * from  (select * from " + tableName + " where  user_key=? and _id<"
				+ _id + " order by _id desc limit " + PAGE_SIZE + " offset 0) order by _id asc";
		return getList(sql, new String[] { String.valueOf(user_key) });
	}

	// 搜信记录(降序)
	public ArrayList<Chat> getChatList1(String user_key, long _id) {
		String sql = "select * from  (select * from " + tableName + " where  user_key=? and _id<"
				+ _id + " order by _id desc limit " + PAGE_SIZE + " offset 0) order by _id desc";
		return getList(sql, new String[] { String.valueOf(user_key) });
	}

	// 秘书聊天记录(降序)
	public ArrayList<Chat> getChatList2(String user_key, long _id, String whichsecretary) {
		String sql = "select * from  (select * from " + tableName + " where  user_key=? and _id<"
				+ _id + " and purpose=? order by _id desc limit " + PAGE_SIZE
				+ " offset 0) order by _id desc";
		return getList(sql, new String[] { String.valueOf(user_key), String.valueOf(whichsecretary) });
	}

	public long getAllCountByKey(String user_key) {
		String sql = "select count(*) from " + tableName + " where user_key = ? and username=?";
		Cursor cursor = null;
		long allcount = 0;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { String.valueOf(user_key), userName });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					allcount = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allcount;
	}

	public long getAllCountByKey_State(String user_key) {
		String sql = "select count(*) from " + tableName + " where user_key = ?"
				+ " and username=? and state='1'";
		Cursor cursor = null;
		long allcount = 0;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { String.valueOf(user_key), userName });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					allcount = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return allcount;
	}

	/**
	 * 取得所有聊天列表（同一用户取最新）
	 * 
	 * @param _id
	 * @return
	 */
	public ArrayList<Chat> getAllList(long _id) {
		long time = System.currentTimeMillis();
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		String sql = "select * from " + tableName1 + " where sendto=? and _id<" + _id
				+ " order by _id desc limit " + PAGE_SIZE + " offset 0";
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - time));
		return getList(sql, new String[] { String.valueOf(userName) });
	}

	/**
	 * 获取chat_trust中message不为空的数据
	 * 
	 * @param _id
	 * @return
	 */
	public ArrayList<Chat> getAllListNotBackup(long _id) {
		long time = System.currentTimeMillis();
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
		}
		String sql = "select * from " + tableName1 + " where sendto=? and message is not null and _id<" + _id
				+ " order by _id desc limit " + PAGE_SIZE + " offset 0";
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - time));
		return getList(sql, new String[] { String.valueOf(userName) });
	}

	/**
	 * 按关键字(名称、发送人或消息内容)搜索chat_trust中message不为空的数据
	 * 
	 * @param _id
	 * @param keyword
	 * @return
	 */
	public ArrayList<Chat> getAllSearchListNotBackup(long _id, String keyword) {
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
		}
		String like = "%" + keyword + "%";
		String sql = "select * from " + tableName1 + " where sendto=? and message is not null and _id<?"
				+ " and (agentname like ? or form like ? or message like ? or housetitle like ?)"
				+ " order by _id desc limit " + PAGE_SIZE + " offset 0";
		return getList(sql, new String[] { String.valueOf(userName), String.valueOf(_id), like, like, like, like });
	}

	public ArrayList<Chat> getAllListRecommendorRadar(long _id, String housetype) {
		long time = System.currentTimeMillis();
		String sql = "";
		String[] args = null;
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
		}
		if ("callXF".equals(housetype)) {
			sql = "select * from " + tableName2 + " where sendto=? and message is not null and _id<"
					+ _id + " order by _id desc limit " + PAGE_SIZE + " offset 0";
			args = new String[] { String.valueOf(userName) };
		} else if ("qianke".equals(housetype)) {
			sql = "select * from " + tableName3 + " where (sendto=? OR form=?"
					+ ") and message is not null and _id<" + _id + " order by _id desc limit " + PAGE_SIZE
					+ " offset 0";
			args = new String[] { String.valueOf(userName), String.valueOf(userName) };
		} else if ("secretary".equals(housetype)) {
			sql = "select * from " + tableName4 + " where (sendto=? OR form=?"
					+ ") and message is not null and _id<" + _id + " order by _id desc limit " + PAGE_SIZE
					+ " offset 0";
			args = new String[] { String.valueOf(userName), String.valueOf(userName) };
		}
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - time));
		return getList(sql, args);
	}

	/**
	 * 通过SQL返回List集合
	 * 
	 * @param sql
	 * @return
	 */
	public ArrayList<Chat> getList(String sql) {
		return getList(sql, null);
	}

	// 带绑定参数的查询
	private ArrayList<Chat> getList(String sql, String[] args) {
		long time = System.currentTimeMillis();
		UtilsLog.e("time", "starttimeparse====" + System.currentTimeMillis());
		UtilsLog.e("url", sql);
		ArrayList<Chat> al = null;
		Cursor cursor = null;
		try {
			al = new ArrayList<Chat>();
			cursor = mDBManager.open().rawQuery(sql, args);
			if (cursor == null)
				return al;
			while (cursor.moveToNext()) {
				Chat chat = new Chat();
				chat._id = cursor.getInt(cursor.getColumnIndex("_id"));
				chat.command = cursor.getString(cursor.getColumnIndex("command"));
				chat.messageid = cursor.getString(cursor.getColumnIndex("messageid"));
				chat.form = cursor.getString(cursor.getColumnIndex("form"));
				chat.sendto = cursor.getString(cursor.getColumnIndex("sendto"));
				chat.message = cursor.getString(cursor.getColumnIndex("message"));
				chat.messagetime = cursor.getString(cursor.getColumnIndex("messagetime"));
				chat.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
				chat.houseid = cursor.getString(cursor.getColumnIndex("houseid"));
				chat.state = cursor.getString(cursor.getColumnIndex("state"));
				chat.City = cursor.getString(cursor.getColumnIndex("City"));
				chat.isComMsg = cursor.getInt(cursor.getColumnIndex("isComMsg"));
				chat.newcount = cursor.getInt(cursor.getColumnIndex("newcount"));
				chat.user_key = cursor.getString(cursor.getColumnIndex("user_key"));
				chat.username = cursor.getString(cursor.getColumnIndex("username"));
				chat.tousername = cursor.getString(cursor.getColumnIndex("tousername"));
				chat.business_id = cursor.getString(cursor.getColumnIndex("business_id"));
				chat.token = cursor.getString(cursor.getColumnIndex("token"));
				chat.projname = cursor.getString(cursor.getColumnIndex("projname"));
				chat.projinfo = cursor.getString(cursor.getColumnIndex("projinfo"));
				chat.housetype = cursor.getString(cursor.getColumnIndex("housetype"));
				chat.name = cursor.getString(cursor.getColumnIndex("name"));
				chat.customerId = cursor.getString(cursor.getColumnIndex("customerId"));
				chat.agentId = cursor.getString(cursor.getColumnIndex("agentId"));
				chat.saleorLease = cursor.getString(cursor.getColumnIndex("saleorLease"));
				chat.shopType = cursor.getString(cursor.getColumnIndex("shopType"));
				chat.shopID = cursor.getString(cursor.getColumnIndex("shopID"));
				chat.msgPageName = cursor.getString(cursor.getColumnIndex("msgPageName"));
				chat.mallName = cursor.getString(cursor.getColumnIndex("mallName"));
				chat.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
				chat.port = cursor.getString(cursor.getColumnIndex("port"));
				chat.typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				chat.clienttype = cursor.getString(cursor.getColumnIndex("clienttype"));
				chat.ip = cursor.getString(cursor.getColumnIndex("ip"));
				chat.type = cursor.getString(cursor.getColumnIndex("type"));
				chat.sendtime = cursor.getString(cursor.getColumnIndex("sendtime"));
				chat.housetitle = cursor.getString(cursor.getColumnIndex("housetitle"));
				chat.comarea= cursor.getString(cursor.getColumnIndex("comarea"));
				chat.houseprice= cursor.getString(cursor.getColumnIndex("houseprice"));
				chat.housecity= cursor.getString(cursor.getColumnIndex("housecity"));
				chat.purpose= cursor.getString(cursor.getColumnIndex("purpose"));
				chat.falg= cursor.getString(cursor.getColumnIndex("falg"));
				chat.messagekey= cursor.getString(cursor.getColumnIndex("messagekey"));
				chat.messagetype= cursor.getString(cursor.getColumnIndex("messagetype"));
				chat.dataname= cursor.getString(cursor.getColumnIndex("dataname"));
				chat.videoInfo=cursor.getString(cursor.getColumnIndex("videoinfo"));
				chat.callstate=cursor.getString(cursor.getColumnIndex("callstate"));
				chat.agentname=cursor.getString(cursor.getColumnIndex("agentname"));
				al.add(chat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		UtilsLog.e("time", "endtimeparse====" + (System.currentTimeMillis() - time));
		UtilsLog.e("=====", sql + "=====" + al.size());
		return al;
	}

	/**
	 * 删除聊天列表
	 */
	public void deleteContact(String user_key) {
		try {

			String sql_delete = "DELETE FROM " + tableName1 + " WHERE user_key=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 删除秘书聊天列表
	 */
	public void deleteSecretary(String user_key, String purpose) {
		try {
			String sql_delete = "DELETE FROM " + tableName4 + " WHERE user_key=? and purpose=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key, purpose });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除聊天列表
	 */
	public void deleteContactNotRadar(String user_key) {
		try {
			String sql_delete = "DELETE FROM " + tableName1 + " WHERE user_key=? and (housetype='' or housetype is null)";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteContactQianke() {
		try {
			String sql_delete = "DELETE FROM " + tableName1 + " where housetype='qianke' and username=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { userName });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/***
	 * 删除华丽转身与置业顾问
	 * 
	 * @param user_key
	 * @param housetype 华丽转身与置业顾问
	 */
	public void deleteContact2(String user_key, String housetype) {
		try {
			if ("callXF".equals(housetype)) {
				String sql_delete = "DELETE FROM " + tableName2 + " WHERE user_key=?";
				mDBManager.open().execSQL(sql_delete, new Object[] { user_key });
			} else if ("qianke".equals(housetype)) {
				String sql_delete = "DELETE FROM " + tableName3 + " WHERE user_key=?";
				mDBManager.open().execSQL(sql_delete, new Object[] { user_key });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除消息内容
	 * 
	 * @param user_key
	 */
	public void deleteUserChat(String user_key) {
		deleteUserChat(user_key, tableName);
		deleteUserChat(user_key, tableName1);
	}

	public void deleteUserChat(String user_key, String table) {
		try {
			String sql_delete = "DELETE FROM " + table + " WHERE user_key=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteUserChatType(String housetype, String table) {
		try {
			String sql_delete = "DELETE FROM " + table + " WHERE housetype=? and username=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { housetype, userName });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteUserChatType(String table) {
		try {
			String sql_delete = "DELETE FROM " + table + " where username=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { userName });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteUserChat_Secretary(String user_key, String table, String purpose) {
		try {
			String sql_delete = "DELETE FROM " + table + " WHERE user_key=? and purpose=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key, purpose });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除资讯消息(purpose为zixun)
	 */
	public void deleteZiXunChat(String user_key, String table) {
		try {
			String sql_delete = "DELETE FROM " + table + " WHERE user_key=? and purpose=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key, "zixun" });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除资讯以外的消息(小秘书)
	 */
	public void deleteNotZiXunChat(String user_key, String table) {
		try {
			String sql_delete = "DELETE FROM " + table + " WHERE user_key=? and (purpose is null or purpose<>?)";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key, "zixun" });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除一条资讯
	 */
	public void deleteZixun(String user_key, String purpose, String messageid) {
		try {
			String sql_delete = "DELETE FROM " + tableName + " WHERE user_key=? and purpose=? and messageid=?";
			mDBManager.open().execSQL(sql_delete, new Object[] { user_key, purpose, messageid });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除单条消息内容
	 * 
	 * @param id
	 */
	public void deleteChat(Integer id) {
		try {

			String sql_delete = "DELETE FROM " + tableName + " WHERE _id=? ";
			mDBManager.open().execSQL(sql_delete, new Object[] { id });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除单条消息内容(存在表chat_trust里)
	 * 
	 * @param _id
	 */
	public void deleteChatContact(long _id) {
		try {

			String sql_delete = "DELETE FROM " + tableName1 + " WHERE _id=? ";
			mDBManager.open().execSQL(sql_delete, new Object[] { _id });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 取聊天列表条数
	 * 
	 * @return
	 */
	public long getCountContact() {
		long count = 0;
		String sql = "select count(1) from " + tableName1 + " where username=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName });
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 取指定表中当前用户的所有记录
	 */
	public List<Chat> getChatUserKeyInfo(String tableName) {
		ArrayList<Chat> aList = null;
		String sql = "select * from " + tableName + " where username=?";
		aList = getList(sql, new String[] { String.valueOf(userName) });
		if (aList.size() <= 0) {
			aList = null;
		}
		return aList;
	}

	public List<Chat> getCommandChatMessage(String command, String user_key) {
		ArrayList<Chat> aList = null;
		String sql = "select * from " + tableName + " where command=? and user_key=?"
				+ " order by _id";
		aList = getList(sql, new String[] { String.valueOf(command), String.valueOf(user_key) });
		if (aList.size() <= 0) {
			aList = null;
		}
		return aList;
	}

	/**
	 * 给该用户发出的消息条数
	 */
	public int getQiankeSendCount(String user_key) {
		int count = 0;
		String sql = "select count(*) from " + tableName + " where user_key=? and isComMsg=0";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { user_key });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 取所有新消息条数
	 * 
	 * @return
	 */
	public long getALLNewCountContact() {
		long count = 0;
		String sql = "select count(1) from " + tableName + " where username=? and state=?";
		Cursor cursor = null;
		UtilsLog.e("chat", "dbManager11");
		try {
			UtilsLog.e("chat", "dbManager" + userName + 1);
			cursor = mDBManager.open().rawQuery(sql, new String[] { userName, "1" });
			UtilsLog.e("chat", "dbManager" + userName);
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 取所有新消息条数
	 * 
	 * @return
	 */
	public long getALLNewCountContact(String username) {
		long count = 0;
		String sql = "select count(1) from " + tableName + " where username=? and state=?";
		Cursor cursor = null;
		try {
			UtilsLog.e("chat", "dbManager" + username + 1);
			UtilsLog.e("chat", "select count(1) from " + tableName + " where username=" + username + " and state="
					+ "1");
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public long getALLNewCountContact2(String housetype) {
		long count = 0;
		Cursor cursor = null;
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
		}
		try {
			if ("callXF".equals(housetype)) {
				UtilsLog.e("chat", "select SUM(newcount) from " + tableName2 + " where username=" + userName
						+ " and state=" + "1");
				cursor = mDBManager.open().rawQuery(
						"select SUM(newcount) from " + tableName2 + " where username=? and state=?",
						new String[] { userName, "1" });
			} else if ("qianke".equals(housetype)) {
				UtilsLog.e("chat", "select SUM(newcount) from " + tableName3 + " where username=" + userName
						+ " and state=" + "1");
				cursor = mDBManager.open().rawQuery(
						"select SUM(newcount) from " + tableName3 + " where username=? and state=?",
						new String[] { userName, "1" });
			} else if ("secretary".equals(housetype)) {
				UtilsLog.e("chat", "select SUM(newcount) from " + tableName4 + " where username=" + userName
						+ " and state=" + "1");
				cursor = mDBManager.open().rawQuery(
						"select SUM(newcount) from " + tableName4 + " where username=? and state=?",
						new String[] { userName, "1" });
			} else if ("zixun".equals(housetype)) {
				cursor = mDBManager.open().rawQuery("select count(*) from " + tableName + " where username=? and purpose=? and state=?",
						new String[] { userName, "zixun", "1" });
			}

			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public long getALLNewLastCount(String housetype) {
		long count = 0;
		Cursor cursor = null;
		if (StringUtils.isNullOrEmpty(userName)) {
			userName = "x:" + AgentApp.getSelf().getUserInfo_Xfb().username;
		}
		try {
			if ("callXF".equals(housetype)) {
				UtilsLog.e("chat", "select count(*) from " + tableName2 + " where username=" + userName);
				cursor = mDBManager.open().rawQuery("select count(*) from " + tableName2 + " where username=?",
						new String[] { userName });
			} else if ("qianke".equals(housetype)) {
				UtilsLog.e("chat", "select count(*) from " + tableName3 + " where username=" + userName);
				cursor = mDBManager.open().rawQuery("select count(*) from " + tableName3 + " where username=?",
						new String[] { userName });
			} else if ("secretary".equals(housetype)) {
				UtilsLog.e("chat", "select count(*) from " + tableName4 + " where username=" + userName + " and state="
						+ "1");
				cursor = mDBManager.open().rawQuery("select count(*) from " + tableName4 + " where username=?",
						new String[] { userName });
			} else if ("zixun".equals(housetype)) {
				cursor = mDBManager.open().rawQuery("select count(*) from " + tableName + " where username=? and purpose=?",
						new String[] { userName, "zixun" });
			}
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	public void updateColum(long _id, String Colum, String value) {
		updateColum(tableName, _id, Colum, value);
		updateColum(tableName1, _id, Colum, value);
	}

	public void updateColum(String Colum, String value, String Colum1, String value1) {
		updateColum(tableName, Colum, value, Colum1, value1);
		updateColum(tableName1, Colum, value, Colum1, value1);
	}

	public void updateColum(String tablename, long _id, String Colum, String value) {
		String sql = "update " + tablename + " set " + Colum + "=? where _id=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { String.valueOf(value), _id });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	public void updateColum(String tablename, String Colum, String value, String Colum1, String value1) {
		String sql = "update " + tablename + " set " + Colum + "=? where " + Colum1 + "=?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { String.valueOf(value), value1 });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	public void updateColum(long _id, String Colum, String value, int i) {
		switch (i) {
		case 1:
			updateColum(tableName, _id, Colum, value);
			break;

		case 2:
			updateColum(tableName1, _id, Colum, value);
			break;

		default:
			updateColum(tableName, _id, Colum, value);
			updateColum(tableName1, _id, Colum, value);
			break;
		}
	}

	public void updateColum(long _id, String Colum, String value, String Colum1, String value1, int i) {
		switch (i) {
		case 1:
			updateColum(tableName, Colum, value, Colum1, value1);
			break;

		case 2:
			updateColum(tableName1, Colum, value, Colum1, value1);
			break;

		default:
			updateColum(tableName, Colum, value, Colum1, value1);
			updateColum(tableName1, Colum, value, Colum1, value1);
			break;
		}
	}
}
