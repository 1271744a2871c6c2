/*
 * A serializable holder of one string field, mainid.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 捞客客户主信息
 */
public class Maininfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mainid;
}
