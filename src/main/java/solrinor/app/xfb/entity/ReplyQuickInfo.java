/*
 * Holds a quick reply's content, id and edit time as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ReplyQuickInfo implements Serializable {
	private static final long serialVersionUID = -5703842318854962745L;
	public String content, replyid, edittime;
}
