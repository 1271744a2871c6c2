/*
 * Serializable holder for an image upload reply: a message, a result code and the image address.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class ImageUploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String message;
	public String result;
	public String imgurl;
}
