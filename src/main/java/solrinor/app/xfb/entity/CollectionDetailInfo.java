package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * Serializable holder with no declared serialVersionUID, so the runtime derives one from the
 * fields and any field change alters it.
 */
public class CollectionDetailInfo  implements  Serializable{

	/**
	 * 收藏的文档/问答/问答详情
	 */

	public String result;
	public String message;

	public String add_time;

	public String c_body;

	public String c_from;

	public String c_type;

	public String c_userid;

	public String c_tempname;

	public String userid;// 收藏者
	
	public String iconurl;// 头像
}
