/*
 * Serializable holder of Message, Content and ServerTime, all Strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class CertificationCheck implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Message;
	public String Content;
	public String ServerTime;
}
