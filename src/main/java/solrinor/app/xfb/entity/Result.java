/*
 * Holds one server reply as public String fields, all null until assigned, so any reader must
 * null-check before use; it covers status codes and messages, account and city details, sign-in
 * data, a config value and a block of promoted-project fields below.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Result implements Serializable{
	/**
	 * Fixed at 1L so serialized forms match on this value and not on a computed hash; fields added
	 * later deserialize as null instead of failing.
	 */
	private static final long serialVersionUID =1L;
	public  String code;
	public  String result;
	public  String message;
	/**
	 * Held as text, so callers compare it with equals against these codes, not numerically.
	 */
	public  String outcode;// 请注意这个参数的值，0成功，1,无优惠卷，2无此活动编号，3无活动效果30000网络不给力
	public  String outmessage;
	public  String newcode;
	public  String realname;
	public  String username;
	public  String tel400;
	public  String citysuo;
	public  String addscore;
	public  String license_url;
	public  String continue_days;
	public  String city;
	public  String token;
	
	public  String qrimg;
	public  String signdate;
	/**
	 * Separate from code above because Java names are case-sensitive; a value set in one never
	 * shows in the other.
	 */
	public  String Code;
	public  String picid;
	public  String signdate_type;
	public  String hint1;
	public  String hint2;
	public String configvalue;
	
	//推广楼盘
	public String projname;
    /**
     * Every project metric here, including the scores and counts, is text and needs parsing before
     * arithmetic.
     */
    public String projAddress;
    public String projPrice;
    public String projPic;
    public String experience;
    public String manyi_score;
    public String zhuanye_score;
    public String zhenshi_score;
    public String kaidian ;
    public String saledhouse;
    public String confirm_sales;
    public String comment_count;
    public String huxing_count;
    public String projDistrict ;
    public String blogid;
    public String dongtai_count;
    public String comment_good_per;
    
    
    
    public String allowdate ;
    public String district ;
    public String scorelevel ;
    public String scorelevellink ;
    public String tel400_prefix ;
    public String evaluation ;
    public String scorelevel_new ;

}
