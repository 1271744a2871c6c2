package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * Serializable summary of a picture type, with pictype and pictype_cn, a piccount and a firstpic,
 * all as strings.
 */
public class PicManager implements Serializable {
	private static final long serialVersionUID = 8414828176624567511L;
	public String piccount;
	public String pictype_cn;
	public String firstpic;
	public String pictype;
}
