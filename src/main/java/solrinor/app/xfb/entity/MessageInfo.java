/*
 * Serializable reply holder with a result code, a message and a content string.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 文档InfoClass
 * 
 * 
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String content;
}
