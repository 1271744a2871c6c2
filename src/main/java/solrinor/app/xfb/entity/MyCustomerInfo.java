/*
 * Holds customer record fields as public strings, plus a typed list of T reached through getList
 * and setList. Nothing is checked or converted, so each field stays null until it is assigned.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的客户相关实体类
 * 
 * 
 */
public class MyCustomerInfo<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * saleStatus and salestatus differ only in case, so they are two separate fields and each
	 * keeps its own value; origin and orgin below work the same way.
	 */
	public String realname, gender, mobile, _newcode, projname, profession,
			family_structure, hukou, saleStatus,salestatus;
	public String customer_intent, buy_motive, house_pattern, car_type,
			pay_ability, qualification, live_area;
	public String intent_circle, intent_area, createtime, require_huxing,
			require_price_min, require_price_max;
	/**
	 * The list is null until setList is called. getList returns this same reference and setList
	 * stores the caller's list without copying, so later edits on either side are shared.
	 * Serializing succeeds only if every element is itself serializable.
	 */
	private ArrayList<T> list;
	public String message, result,ishaveloan,isbanka,iscangiveup;
	public String mainid, contactid, bindtime, status, mallid, c_username,
			agent_username, agent_realname, agent_company, zygwid;
    //成交
	public String  chargepattern,servicemoney,qkdimg;
	// 客户动态
	public String updatename, agent_id, agent_mobile,deny_source;
	public String city, aid, customer_source, customer_character, known_way,
			contact_type, newcode, focus, trail_count, add_time,
			require_purpose, require_trail, require_projname, income_min,
			income_max, require_price, require_louceng, require_remark,
			income, origin,orgin, yeji_status, yeji_paystatus,
			yeji_backstatus, yeji_type;
	public String fangyuaninfo;

	public String huxing_desc;
	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}


}
