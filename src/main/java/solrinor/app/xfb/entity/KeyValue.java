/*
 * Serializable entry that pairs one key string with two value strings, value_0 and value_1.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class KeyValue implements Serializable {

	private static final long serialVersionUID = 1L;

	public String key;

	public String value_0;

	public String value_1;

}
