/*
 * Serializable holder that pairs a QR image with a project name and newcode.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class QRCodeInfo implements Serializable {
	public String qrimg;
	public String projname;
	public String newcode;
}
