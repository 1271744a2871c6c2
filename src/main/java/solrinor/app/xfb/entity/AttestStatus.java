/*
 * Serializable status record; is_zygw_house_approve keeps its code as a String, so compare it as
 * text, e.g. "1".
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class AttestStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	public String projname;
	public String newcode;
	public String titlepic;
	public String is_zygw_house_approve;// 正在认证中的楼盘状态：（0——未认证，1——已认证，2——
										// 放弃认证）

}
