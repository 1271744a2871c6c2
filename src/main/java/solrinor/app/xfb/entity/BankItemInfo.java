/*
 * Serializable entry of five Strings; ShowOrder is text, so sorting it as a String puts "10"
 * before "9".
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class BankItemInfo implements Serializable {

	public String ID;
	public String Name;
	public String Code;
	public String Icon;
	public String ShowOrder;

}
