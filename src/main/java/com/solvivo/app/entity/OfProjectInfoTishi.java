/*
 * Serializable record of a project's newcode, name and address, with the operastion and
 * operastion_cn strings.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class OfProjectInfoTishi implements Serializable {
	private static final long serialVersionUID = 1L;

	public String newcode;
	public String projname;
	public String address;
	public String operastion;
	public String operastion_cn;
}
