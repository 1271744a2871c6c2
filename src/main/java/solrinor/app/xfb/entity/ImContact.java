/*
 * Serializable chat contact record. It can be built from explicit values, left empty, or copied
 * from a FriendAgentInfo, and toAgentInfo turns it back into one. Identity rests on username:
 * hashCode uses only that field, and equals compares usernames when this side has one, otherwise
 * it falls back to userid.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ImContact implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The only int field, so it defaults to 0 while every other field defaults to null.
	 */
	public int _id;
	public String sort_key;
	public String username;
	public String userid;
	public String photourl;
	public String potrait;
	public String mobilecode;
	public String realname;
	public String online;
	public String city;
	public String platform;
	public String isdelete;
	public String contact_group_id;


	public String provelevelnum;
	public String registdate;
	public String allcomarea;
	public String dealcount;
	public String paystatus;
	public String lastlogindate;
	public String ispay;
	public String agentlevel;
	public String agentscore;
	public String agentname;
	public String agenttype;



	public String managerid;
	public String managername;
	public String entrancecount;

	public String comname;
	public String address;
	public String birthplace;
	public String currentlevel;
	public String certificationstatus;
	public String agentcardflag;
	public String idcardflag;
	public String callingcardflag;
	public String isDeleteFriend;
	public String sex;
	public String addtime;
	public String newcode;
	public String projname;

	public ImContact(String realname, String userid, String username,
			String potrait, String online, String city, String platform,
			String isdelete, String contact_group_id, String sex, String addtime,String newcode,String projname) {
		super();
		this.realname = realname;
		this.userid = userid;
		this.username = username;
		this.potrait = potrait;
		this.online = online;
		this.city = city;
		this.platform = platform;
		this.isdelete = isdelete;
		this.contact_group_id = contact_group_id;
		this.sex = sex;
		this.addtime = addtime;
		this.newcode = newcode;
		this.projname = projname;
	}

	public ImContact() {
	}

	/**
	 * Copies the agent's fields, mapping license_url to potrait and user_id to userid. It always
	 * sets isdelete to "1" and leaves photourl and mobilecode null.
	 */
	public ImContact(FriendAgentInfo agentInfo, String online, String group) {
		this.online = online;
		contact_group_id = group;
		this.isdelete = "1";
		userid = agentInfo.user_id;
		username = agentInfo.username;
		realname = agentInfo.realname;
		city = agentInfo.city;
		potrait = agentInfo.license_url;
		sex = agentInfo.sex;
		addtime = agentInfo.addtime;
		newcode = agentInfo.newcode;
		projname = agentInfo.projname;
	}

	// 覆盖equals方法和hashcode保证contact去重
	@Override
	public int hashCode() {
		// Hashes username alone plus 31, so a contact with a null username hashes to exactly 31.
		return (username == null ? 0 : username.hashCode()) + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ImContact))
			return false;
		ImContact i = (ImContact) obj;
		// When this username is null, userid decides. If both userids are null, the other
		// contact's realname must also be null to match, and the other's username is never
		// checked.
		if (username == null) {
			if (userid != null) {
				return userid.equals(i.userid);
			} else if (i.userid != null || i.realname != null) {
				return false;
			}
		} else {
			return username.equals(i.username);
		}

		return true;
	}

	public FriendAgentInfo toAgentInfo() {
		if (this == null) {
			return null;
		}
		// Reverses the FriendAgentInfo constructor's mapping: potrait goes back to license_url and
		// userid to user_id. Online state and contact group are not carried over.
		FriendAgentInfo agentInfo = new FriendAgentInfo();
		agentInfo.username = username;
		agentInfo.realname = realname;
		agentInfo.license_url = potrait;
		agentInfo.city = city;
		agentInfo.user_id = userid;
		agentInfo.sex = sex;
		agentInfo.addtime = addtime;
		agentInfo.newcode = newcode;
		agentInfo.projname = projname;
		return agentInfo;
	}
}
