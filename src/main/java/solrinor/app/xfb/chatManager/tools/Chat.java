package solrinor.app.xfb.chatManager.tools;

import com.solvivo.solrinor.AgentApp;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONObject;

import solrinor.app.xfb.utils.StringUtils;

/**
 * One parsed chat message. equals and hashCode compare only user_key, so every message in the same
 * conversation counts as equal.
 */
public class Chat implements Serializable {
	private static final long serialVersionUID = 1L;
	public String command;
	public String messageid;
	public String houseid;
	public String form;
	public String sendtime;
	public String sendto;
	public String message;
	public String messagetime;
	public String type;
	public String clienttype;
	public String state = "0";
	public String ip;
	public String typeid;
	public String port;
	public String City;
	public Integer isComMsg = 0;
	public String isanswer;
	public String messagetype;
	public Integer newcount = 0;
	public String username;
	public String tousername;
	public String user_key;
	public String falg = "0";// 目的为0，消息为1
	public String business_id;
	public String token;
	public String projname;
	public String projinfo;
	public String housetype;
	public String name;
	public String customerId;
	public String agentId;

	public String saleorLease;
	public String shopType;//直播商铺类型
	public String shopID;//直播商铺ID
	public String msgPageName;//直播商铺名称（用于页面显示）
	public String mallName;//直播所在商场名称
	public String msgContent;//直播
	public String datetime;
	public String messagekey;// 消息唯一键
	public String housetitle;// 楼盘名称
	public String agentname;// 经纪人名称
	public String msg;
	public String comarea;
	public String houseprice;
	public String housecity;
	public String purpose;//购房目的
	public String callstate;
	public long _id = 0;
	public String videoInfo;
	public String dataname;
	public String form_realname;

	public Chat() {

	}

	/**
	 * Every field is read through getString, so a missing or empty key becomes "" and never null.
	 * A body that is not valid JSON throws here.
	 */
	public Chat(String chat) throws Exception {
		JSONObject obj = new JSONObject(chat);
		command = getString(obj, "command");

		messageid = getString(obj, "messageid");
		houseid = getString(obj, "houseid");

		form = getString(obj, "form");

		sendtime = getString(obj, "sendtime");

		sendto = getString(obj, "sendto");
		// sendto always carries the "x:" prefix. A missing sendto becomes just "x:".
		if (!sendto.startsWith("x:")) {
			sendto = "x:" + sendto;
		}

		message = getString(obj, "message");

		messagetime = getString(obj, "messagetime");
		// Drops everything from the first dot onward, so "10:20:30.500" becomes "10:20:30".
		if (!StringUtils.isNullOrEmpty(messagetime)
				&& messagetime.contains(".") && messagetime.split("\\.").length > 0) {
			messagetime = messagetime.split("\\.")[0];
		}

		type = getString(obj, "type");

		clienttype = getString(obj, "clienttype");

		state = getString(obj, "state");

		ip = getString(obj, "ip");

		typeid = getString(obj, "typeid");

		port = getString(obj, "port");

		City = getString(obj, "City");

		business_id = getString(obj, "business_id");

		token = getString(obj, "token");

		projname = getString(obj, "projname");

		projinfo = getString(obj, "projinfo");

		housetype = getString(obj, "housetype");

		name = getString(obj, "name");

		customerId = getString(obj, "customerId");

		agentId = getString(obj, "agentId");

		saleorLease = getString(obj, "saleorLease");
		
		shopType = getString(obj, "shopType");
		shopID = getString(obj, "shopID");
		msgPageName = getString(obj, "msgPageName");
		mallName = getString(obj, "mallName");
		msgContent = getString(obj, "msgContent");
		

		messagekey = getString(obj, "messagekey");

		housetitle = getString(obj, "housetitle");
		
		agentname = getString(obj, "agentname");
		if (housetitle == null){
			housetitle = getString(obj, "title");
		}
		
		msg = getString(obj, "msg");
		
		comarea = getString(obj, "comarea");

		houseprice = getString(obj, "houseprice");

		housecity = getString(obj, "housecity");

		purpose = getString(obj, "purpose");

		// These override the parsed values. An incoming message is always stored as unread ("1")
		// with a count of one.
		isComMsg = 1;
		state = "1";
		newcount = 1;
		datetime = Tools.getDateTime(messagetime);
		datetime = Tools.getDateTime(messagetime);
		// The roles are swapped: the sender goes into tousername and the recipient into username.
		// user_key relies on this.
		tousername = form;
		username = sendto;
		falg = "1";

		// This must run after agentname is read above, or the "客服" label would be overwritten.
		if (form.startsWith("x:")) {
			String nick = AgentApp.getSelf().getUserInfo_Xfb().service_name;
			String name = form.substring(2);

			if (!StringUtils.isNullOrEmpty(nick) && !StringUtils.isNullOrEmpty(name)) {

				if (nick.equals(name)) {
					agentname = "客服" + name;
				}
			}
		}

		// Notice commands are keyed by command and business_id. img, video and voice use "chat" so
		// they share the text thread. For example, username "x:a", form "x:b" and command "img"
		// give "x:a_;x:b_chat". Other commands join tousername and command with no separator.
		if ("comp_msg".equals(command) || "area_msg".equals(command) || "shop_msg".equals(command) || "solvivo_msg".equals(command) || "short_msg".equals(command)|| "xf_notice".equals(command))
			user_key = username + "_;" + command + "_" + business_id;
		else {
			if ("img".equals(command) || "video".equals(command) || "voice".equals(command))
				user_key = username + "_;" + tousername + "_" + "chat";
			else {
				if ("chat".equals(command))
					user_key = username + "_;" + tousername + "_" + command;
				else
					user_key = username + "_;" + tousername + command + "_" + business_id;
			}
		}

		// This comes after user_key is built so it can replace it. A message from the logged-in
		// service account is keyed by "客服" plus its name.
		if (form.startsWith("x:")) {
			String nick = AgentApp.getSelf().getUserInfo_Xfb().service_name;
			String name = form.substring(2);

			if (!StringUtils.isNullOrEmpty(nick) && !StringUtils.isNullOrEmpty(name)) {

				if (nick.equals(name)) {
					user_key = username + "_;客服" + name + "_chat";
				}
			}
		}
	}

	/**
	 * Returns the URL-decoded value, or the raw value if decoding fails. Returns "" for a missing
	 * key or an empty value. Decoding turns "+" into a space.
	 */
	private String getString(JSONObject jo, String key) {
		String json = "";
		try {
			json = jo.getString(key);
			try {
				json = URLDecoder.decode(json, "utf-8");
			} catch (Exception e) {
			}
			if (!StringUtils.isNullOrEmpty(json)) {
				return json;
			}
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public String toString() {
		return "Chat [_id=" + _id + ", command=" + command + ", messageid=" + messageid + ", form=" + form + ", sendto=" + sendto
				+ ", message=" + message + ", messagetime=" + messagetime + ", datetime=" + datetime + ", type=" + type + ", ip=" + ip
				+ ", houseid=" + houseid + ", clienttype=" + clienttype + ", sendtime=" + sendtime + ", state=" + state + ", typeid="
				+ typeid + ", port=" + port + ", City=" + City + ", isComMsg=" + isComMsg + ", newcount=" + newcount + ", username="
				+ username + ", tousername=" + tousername + ", user_key=" + user_key + ", business_id=" + business_id + ", token=" + token
				+ ", projname=" + projname + ", projinfo=" + projinfo + ", housetype=" + housetype + ", name=" + name + ", customerId="
				+ customerId + ", agentId=" + agentId + ", saleorLease=" + saleorLease + ", shopType="
						+ shopType + ", shopID=" + shopID + ", msgPageName=" + msgPageName + ", mallName=" + mallName + ", msgContent=" + msgContent
				+ ", housetitle=" + housetitle + ", comarea=" + comarea + ", houseprice=" + houseprice + ", housecity=" + housecity
				+ ", purpose=" + purpose + ", falg=" + falg + ", messagekey=" + messagekey + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only user_key, matching equals.
		result = prime * result + ((user_key == null) ? 0 : user_key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Chat other = (Chat) obj;
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}
}
