/*
 * Carries old-customer pool data: result, message and count strings, one customer's profile
 * fields, and a typed list of T.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 老客户池请求数据
 * 
 * 
 */
public class QueryLaoKeResult<T> implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	public String result, message, contactid, count, realname, mobile,projname,oneweekcallcount,
			gender, intent_circle, intent_area, require_price_max,isothernewcode,
			require_price_min, require_huxing, buy_motive, biaoshi, customer_intent,
			customer_source,giveupreason,income,pay_ability ,family_structure,

            qualification,live_area,focus,
            profession,house_pattern,hukou;
    /**
     * The list is null until setList is called. getList returns the stored reference, so edits
     * made through it change this object. Serializing succeeds only if every element is
     * serializable.
     */
    private ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }
}
