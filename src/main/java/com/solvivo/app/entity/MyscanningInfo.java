/*
 * Serializable reply holder with a result code, a message and three address strings: dianpu_url,
 * dianpu_qrcode_url and license_url.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class MyscanningInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	// 租赁页
	public String dianpu_url;
	public String dianpu_qrcode_url;
	public String license_url;
}
