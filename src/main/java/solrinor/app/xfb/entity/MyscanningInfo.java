/*
 * Holds the shop QR code URL, shop URL and license URL, together with a result and a message.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 我的二维码信息实体类
 * 
 */
public class MyscanningInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dianpu_qrcode_url, dianpu_url, license_url;
	public String result,message;

}
