/*
 * Serializable record of twenty-four public String fields, each null until set.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Assess implements Serializable {
	private static final long serialVersionUID = 1L;
	public String projtype;
	public String coverImg;
	public String address;
	public String area;
	public String projname;
	public String trendurl;
	public String purposeArea;
	public String createtime;
	public String city;
	public String monthadd;
	public String yearadd;
	/**
	 * Several names below reappear with a p prefix (yule and pyule, for example); the class keeps
	 * each pair as separate, independent fields.
	 */
	public String yiliao;
	public String yule;
	public String jiaoyu;
	public String jinron;
	public String jiaotong;
	public String pjinrong;
	public String pyule;
	public String pjiaotong;
	public String pyiliao;
	public String pjiaoyu;
	public String newcode;
	public String chanquan;
	public String swatchprice;
}
