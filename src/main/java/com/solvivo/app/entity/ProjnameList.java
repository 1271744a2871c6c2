/*
 * Plain record of one project: its name, newcode, newcode_score, title picture, company and two
 * is_zygw_house flags.
 */
package com.solvivo.app.entity;

public class ProjnameList {
	public String projname;
	public String newcode;
	public String newcode_score;
	public String titlepic;
	public String company;
	public String is_zygw_house;
	public String is_zygw_house_approve;
}
