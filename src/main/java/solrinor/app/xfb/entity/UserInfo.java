/*
 * Holds one account's profile, binding, approval, agent statistics, wallet and session data,
 * mostly as nullable strings. Four fields get explicit defaults: xml is empty, size is 0,
 * isLogined is false and projectInfos starts as an empty list, so code can append to it or test
 * login with no null check. Serializing an instance also writes projectInfos, so every ProjectInfo
 * in it must be serializable or the write fails.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户详细消息Entity
 * 
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public  String result;
	public  String message;
	public  String username;
	public  String password; 
	public  String realname; 
	public  String sex; 
	public  String telephone; 
	public  String email; 
	public  String city; 
	public  String citysuo; 
	public  String level; 
	public  String score; 
	public  String titlepic; 
	public  String scorelevel;
	public  String scorelevel_new;
	public  String newcode;
	public  String projname;
	public  String hasbind;
	public  String verifycode; 
	public  String ismobilevalid; 
	public  String bindnewcode; 
	public  String bindprojname;
	public  String userid; 
	public  String agentid; 
	/**
	 * Starts as an empty string, not null, so appending or length checks work before any
	 * assignment.
	 */
	public  String xml=""; 
	public  String emptyFieldStr; 
	public  String license_url;
	
	public  String usertype_desc; 
	public  String approveStatus; 
	public  String isApproved; 
	public  String isAllowBid; 
	public  String type;
	
	//我的客翼客翼经纪人信息
	public  String xfbUserType; 
	public String xfbUserTypeCn; 
	
	public int size = 0;
	
	
	//经济人信息
	public  String tao_all;
	/**
	 * Each statistic comes as an all, today and yesterday triple of strings, for tao, pic, blog,
	 * click and score.
	 */
	public  String tao_today;
	public  String tao_yesterday;
	
	public  String pic_all;
	public  String pic_today;
	public  String pic_yesterday;
	
	public  String blog_all;
	public  String blog_today;
	public  String blog_yesterday;
	
	public  String click_all;
	public  String click_today;
	public  String click_yesterday;
	
	public  String guwen_channel;
	
	public  String score_all;
	public  String score_today;
	public  String score_yesterday;
	
	public  String is_qdds;
	
	
	//互动卷
	public  String ds_qrcode;
	public  String ds_wuxiao;
	
	public  String isXfbUser; 
	
	/**
	 * The _hb amounts are held apart from the plain wallet fields and are not derived from them.
	 */
	public String wallet_info_avaliable_money_hb;
	public String wallet_info_frozen_money_hb;

	//保存登录状态
	public boolean isLogined = false;
	
	//临时保存在UserInfo信息里边的projectInfos
	public ArrayList<ProjectInfo> projectInfos = new ArrayList<ProjectInfo>();
	
	public String wallet_info_avaliable_money;
	public String service_name;
	public String service_phone;
	
	
	public  String myinfo_frozen_money; 
	
	/**
	 * These sit beside emptyFieldStr as three independent strings.
	 */
	public String notEmptyField;
	public String emptyField;

	//关键验证信息字符
	public String passportResultCode; 
	public String passportResultMsg; 
	
	//联盟参数
	public String sfut_cookie;
	
	/**
	 * A primitive int, so an unset value reads 0 and cannot be told apart from an explicit 0.
	 */
	public int UserStatus;
	
	

}
