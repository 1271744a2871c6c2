/*
 * Holds a price range, a result and message, and user and contact ids. UserID and userid are
 * separate fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 楼盘码信息实体类
 * 
 * 
 */
public class Projname implements Serializable {
	private static final long serialVersionUID = 1L;
	public String pricerange, message, result, UserName, UserID, realname,
			contactid, userid, mainid;
}
