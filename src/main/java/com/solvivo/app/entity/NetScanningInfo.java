/*
 * Serializable reply holder with a result code, a message, an invite address and the address of
 * that invite's QR code image.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 网络课程：二维码信息类
 * 
 *
 */
public class NetScanningInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String invite_url;
	public String invite_qrcode_url;
}
