/*
 * Defines shared int window identifiers as implicitly public static final interface constants.
 * Top-level windows use three-digit codes from 100 to 121, and sub-windows use four digits formed
 * as a parent code times ten plus a digit: for example, 102 times 10 plus 1 gives 1021. Every
 * value here is distinct.
 */
package com.solvivo.solrinor.activity;

/**
 * 窗口标识常量，给所有Activity使用
 */
public interface IWindow {
	/** 0 首页 **/
	public static final int WINDOW_HOMEPAGE = 100;
	/** 1 楼盘图库 **/
	public static final int WINDOW_BUILDING_PIC = 101;
	/** 2 房源管理 **/
	public static final int WINDOW_HOUSEMGR = 102;
	/** 3 楼盘动态及涨价通知 **/
	public static final int WINDOW_BUILDING_DYNAMIC_STATE = 103;
	/** 4 个人账号管理 **/
	public static final int WINDOW_PERSONAL_ACCOUNT = 104;
	/** 5 私人助理 **/
	public static final int WINDOW_MYSELF_HELPER = 105;
	/** 6 消息 **/
	public static final int WINDOW_MESSAGE = 106;
	/** 7 登陆 **/
	public static final int WINDOW_SIGN_IN = 107;
	/** 8 问答 **/
	public static final int WINDOW_ASK = 108;
	/** 9 选择楼盘 **/
	public static final int WINDOW_CHOOSE_PROJ = 118;
	/**
	 * Declaration order does not follow value order: 116 is listed after 118 and before 117.
	 */
	public static final int WINDOW_OUT = 116;
	/** 11 设置中心更多**/
	public static final int WINDOW_MORE = 117;
	/** 12 出售房信息录入**/
	public static final int WINDOW_HOUSEENTRY_SALE = 1021;
	/** 13 出售房源管理**/
	public static final int WINDOW_HOUSEMGR_SALE = 1022;
	/** 14 楼盘信息录入 **/
	public static final int WINDOW_BUILDING_ENTRY = 1031;
	/** 15 楼盘信息管理 **/
	public static final int WINDOW_BUILDING_MSG = 1032;
	/** 16 基本资料 **/
	public static final int WINDOW_BASIC_INFO = 1041;
	/** 17修改密码 **/
	public static final int WINDOW_UPDATE_PSD = 1042;
	/** 18查看积分 **/
	public static final int WINDOW_LOOK_INTEGRAL = 1043;
	/**
	 * Under the 104 parent, like its neighbours: 104 times 10 plus 4 gives 1044.
	 */
	public static final int WINDOW_SHOP_ANNOUNCEMENT = 1044;
	/**
	 * The code 1045 continues the 104x sequence, between 1044 and 1046.
	 */
	public static final int WINDOW_BIND_HOUSE = 1045;
	/** 21身份认证 **/
	public static final int WINDOW_IDENTITY_AUTHENTICATION = 1046;
	/**
	 * A three-digit top-level code, although it is declared among the four-digit ones.
	 */
	public static final int WINDOW_MESSAGE_SET = 120;
	/** 23登陆后经纪人邀请页**/
	public static final int WINDOW_OUT_HOME = 119;
	
	/** 24,房贷计算器**/
	public static final int WINDOW_HOUSE_CALCULATOR = 1051;
	/** 25 客户管理**/
	public static final int WINDOW_CUSTOMER_MGR = 1052;
	/** 26,房贷税费计算器**/
	public static final int WINDOW_HOUSE_TAX_CALCULATOR = 1053;
	/** 27 日程提醒页面**/
	public static final int WINDOW_CALENDAR_REMIND = 1054;
	/**
	 * The code 121 is the highest three-digit value, so a new top-level code must not reuse any
	 * value from 100 to 121.
	 */
	public static final int WINDOW_BEIFEN = 121;
	

}
