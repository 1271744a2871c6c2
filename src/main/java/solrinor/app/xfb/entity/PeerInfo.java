/*
 * Holds one peer post as public strings and renders part of it through toString. Serial warnings
 * are suppressed and no serialVersionUID is declared, so Java derives one from the fields. Adding
 * or removing a field therefore changes that id.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 同行帖子信息
 * 
 * 
 */
@SuppressWarnings("serial")
public class PeerInfo implements Serializable {
	public String tid, userid, username, realname, license_url, sex, newcode,
			projname, content, agree_num, reply_num, my_agreed,is_top, picurls, create_time,
			sharelinkurl, anonymous, begintime, endtime, cueusers,reason;
	public String time;
	public String xfbUserType;

	/**
	 * Lists only some of the fields; is_top, sharelinkurl, anonymous, time and others are left
	 * out. A null field prints as the text null, so an unset tid shows as tid=null.
	 */
	@Override
	public String toString() {
		return "PeerInfo [tid=" + tid + ", userid=" + userid + ", username="
				+ username + ", realname=" + realname + ", license_url="
				+ license_url + ", sex=" + sex + ", newcode=" + newcode
				+ ", projname=" + projname + ", content=" + content
				+ ", agree_num=" + agree_num + ", reply_num=" + reply_num
				+ ", my_agreed=" + my_agreed + ", picurls=" + picurls
				+ ", create_time=" + create_time + "], xfbUserType="
				+ xfbUserType + "]";
	}

}
