package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 首页的实体类
 * 
 * 
 */
public class IndexInfo implements Serializable {
	/**
	 * serialVersionUID stays 1L, so copies serialized before a field was added still load, with
	 * the new field left null. Flags such as guwen_channel and is_qdds are strings ("0"/"1"), not
	 * ints.
	 */
	private static final long serialVersionUID = 1L;
	/** 是否认证通过 */
	public String isApproved;
	/** 新是否认证通过 */
	public String NewisApproved;
	/** 是否提交 */
	public String isSubmited;
	/** 审核状态 */
	public String approveStatus;
	/** 消息 */
	public String message;
	/** 结果码 */
	public String result;
	/** 用户昵称 */
	public String username;

	public String realname;

	/** 我的反估价 */
	public String myinfo_frozen_money;

	/** 头像地址 */
	public String license_url;

	/** 用户信息里的可用余额：元 */
	public String wallet_info_avaliable_money;
	/** 用户信息里的可用余额：淘豆 */
	public String wallet_info_avaliable_money_hb;
	/** 用户信息里的冻结余额1：淘豆 */
	public String wallet_info_frozen_money_hb;

	/** 分值 */
	public String wallet_info_score;

	/** 钱包状态 */
	public String wallet_info_wallet_status;

	/** 是否已添加置业顾问网址，0：未添加，1：已添加 */
	public String guwen_channel;

	/** 新房销佣宝会员专享返佣 */
	public String xfbUserType;

	/** 新房销佣宝会员专享返佣率 */
	public String xfbUserTypeCn;

	/** 是否转店代开关 0隐藏，1显示 */
	public String is_qdds;

	/** 客户跟踪-二维码 */
	public String ds_qrcode;

	/** 客户跟踪-置业顾问到期日 */
	public String ds_wuxiao;

	/** 客服电话 */
	public String service_phone;
	/** 客服名称 */
	public String service_name;
	/** 所在城市 */
	public String city;
}
