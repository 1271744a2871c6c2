/*
 * Serializable holder of two String settings, root and sendflag, with no logic.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class AnswerSettingInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String root; 
	public String sendflag;

}
