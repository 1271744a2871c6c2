package solrinor.app.xfb.activity;

/**
 * Window ids must stay unique. Four-digit ids share the leading three digits of a related window,
 * e.g. 1031 and 1032 with 103.
 */
public interface IWindow {

	int WINDOW_HOMEPAGE = 100; // 首页
	int WINDOW_BUILDING_PIC = 101; // 楼盘图片
	int WINDOW_HOUSEMGR = 102;// 房源管理
	int WINDOW_BUILDING_DYNAMIC_STATE = 103;// 楼盘动态(楼盘状态)
	int WINDOW_PERSONAL_ACCOUNT = 104;// 个人账户
	int WINDOW_MYSELF_HELPER = 105;// 我的帮手
	int WINDOW_MESSAGE = 106;// 消息
	int WINDOW_SIGN_IN = 107; // 签到
	int WINDOW_ASK = 108; // 问答

	int WINDOW_BUILDING_ENTRY = 1031;// 楼盘录入
	int WINDOW_BUILDING_MSG = 1032; // 楼盘信息

	int WINDOW_HOUSEENTRY_SALE = 1021; // 房源录入出售
	int WINDOW_HOUSEMGR_SALE = 1022; // 房源管理出售

	int WINDOW_BASIC_INFO = 1041; // 基本信息
	int WINDOW_UPDATE_PSD = 1042; // 修改密码
	int WINDOW_LOOK_INTEGRAL = 1043; // 我的积分
	int WINDOW_SHOP_ANNOUNCEMENT = 1044; // 公告详情
	int WINDOW_BIND_HOUSE = 1045; // 绑定楼盘
	int WINDOW_IDENTITY_AUTHENTICATION = 1046;// 认证
	
	int WINDOW_HOUSE_CALCULATOR = 1051;	//房贷计算器
	int WINDOW_CUSTOMER_MGR = 1052;	//客户管理
	int WINDOW_CALENDAR_REMIND = 1054;//日历提醒
	/**
	 * 1053 is declared after 1054. Order does not matter, only uniqueness.
	 */
	int WINDOW_HOUSE_TAX_CALCULATOR = 1053;//二手房涉税计算器

	int WINDOW_OUT = 116; // 关闭
	int WINDOW_MORE = 117; // 更多
	int WINDOW_CHOOSE_PROJ = 118; // 选择接待楼盘

	int WINDOW_OUT_HOME = 119; // 退出登录

	int WINDOW_MESSAGE_SET = 120;// 消息(设置)

	int WINDOW_BEIFEN = 121;// 别人备份
}
