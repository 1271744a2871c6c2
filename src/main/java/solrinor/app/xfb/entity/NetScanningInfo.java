/*
 * Holds an invite QR code URL and an invite URL, together with a result and a message.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 网络二维码信息实体类
 * 
 */
public class NetScanningInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String message, invite_qrcode_url, invite_url;
	public String result;

}
