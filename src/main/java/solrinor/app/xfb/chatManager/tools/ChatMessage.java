package solrinor.app.xfb.chatManager.tools;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Socket connection details parsed from a JSON reply.
 */
public class ChatMessage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String wsurl;
	public String desc;
	public String publickey;
	public String ip;
	public String port;
	public String state;
	public String username;

	/**
	 * getString throws if any of the seven keys is missing, so all of them are required.
	 */
	public ChatMessage(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		wsurl = obj.getString("wsurl");
		desc = obj.getString("desc");
		publickey = obj.getString("publickey");
		ip = obj.getString("ip");
		port = obj.getString("port");
		state = obj.getString("state");
		username = obj.getString("username");
	}
	
}
