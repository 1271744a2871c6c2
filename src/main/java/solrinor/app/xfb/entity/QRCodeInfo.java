/*
 * Holds a project code, name and QR image. newcode/Newcode and projname/ProjName are separate
 * fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 楼盘码信息实体类
 *
 *
 */
public class QRCodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String newcode, projname, qrimg,Newcode, ProjName;
}
