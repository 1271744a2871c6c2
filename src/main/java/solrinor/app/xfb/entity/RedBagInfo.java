/*
 * Holds one money entry's action, description, amount and add time.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class RedBagInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String money_action, desc;

	/**
	 * Because the type is CharSequence, serialization works only if the assigned value is
	 * serializable, as a String is.
	 */
	public CharSequence addtime;

	public String money;

}
