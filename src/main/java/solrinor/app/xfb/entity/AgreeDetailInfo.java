/*
 * Serializable pair of Strings, license_url and user_id, with no behaviour.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class AgreeDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String license_url;
	public String user_id;

}
