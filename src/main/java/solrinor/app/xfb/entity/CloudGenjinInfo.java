package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * Serializable record made only of String fields, grouped by name. It has several images fields,
 * several money fields, is-prefixed flags and a block of t_-prefixed fields, and none of them are
 * parsed or checked here.
 */
public class CloudGenjinInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ac_userid;

	public String ac_email;

	public String fieldusername;

	public String total;

	public String qianyueimages;

	public String dangfangimages;

	public String rengouimages;

	public String tuirengouimages;

	public String servicemoney;

	public String rengou_time;

	public String qianyue_time;

	public String isOnline;

	public String voice;
	public String commission;

	public String remarks;

	public String mallid;

	public String draft;

	/**
	 * images and t_images are distinct Strings; nothing here copies one into the other.
	 */
	public String images;

	/**
	 * The t_ fields below form their own group; t_id is independent of mallid and of every other
	 * id above.
	 */
	public String t_id;

	public String t_text;

	public String t_voice;

	public String t_call_time;

	public String t_date;

	public String t_datetime;

	public String t_daofangmoney;

	public String t_status;

	public String t_images;

	public String t_audit_status;
	public String t_editable;

	public String t_editor;

	public String t_audit_name;

	/**
	 * Each is-prefixed field comes before a same-named field without the prefix (islounum, then
	 * lounum, and so on); both are plain Strings and nothing links them.
	 */
	public String islounum;

	public String islouceng;

	public String isfangnum;

	public String isdanyuan;

	public String lounum;

	public String louceng;
	public String fangnum;

	public String danyuan;

	public String paymoney;

	public String dangfangmoney;

	public String rengoumoney;

	public String is_other;

	public String is_rengou;

	public String butie;

	public String dealmoney;

	public String com_huxing;

	public String HuXing_Combo;

	public String ying_butie;

	public String butie_huxing;

	public String chargepattern;

	public String ChannelEnterpriseIncome;

	public String ChannelMemberIncome;

	public String ChannelActualIncome;

	public String area;

	public String paytype;

	public String calltime;

	public String special_img;

	public String rengou_message;

}
