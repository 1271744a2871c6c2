/*
 * Serializable bidding-detail record made of flat String fields, in which values that look nested
 * are flattened into prefixed names. mybidinfo_, myinfo_ and bidres_ each follow a field named by
 * the bare prefix, while tip_tiptext stands alone.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class BiddingInfo implements Serializable {
	private static final long serialVersionUID = 7578914027411351524L;
	/**竞价详情
     */
     public String result; 
     public String message; 
     public String serverCurrentTime; 
     public String bidDate; 
     public String bidBeginTime; 
     public String bidEndTime; 
     public String bidResultTime; 
     public String coupon_id; 
     public String coupon_type; 
     public String coupon_value; 
     public String coupon_desc; 
     public String minScore; 
     public String scorePerMoney; 
     public String minMoney; 
     public String allowNow; 
     public String coupons_num; 
     /**
      * mybidinfo and its mybidinfo_ fields are separate Strings; setting the prefixed ones does
      * not set mybidinfo, and the reverse holds too.
      */
     public String mybidinfo; 
     public String mybidinfo_bidstatus; 
     public String mybidinfo_score; 
     public String mybidinfo_money; 
     public String mybidinfo_biddate; 
     /**
      * myinfo follows the same flattening; each _hb variant is a field separate from its plain
      * money counterpart.
      */
     public String myinfo; 
     public String myinfo_score; 
     public String myinfo_score_all; 
     public String myinfo_avaliable_money; 
     public String myinfo_avaliable_money_hb; 
     public String myinfo_frozen_money; 
     public String myinfo_frozen_money_hb; 
     public String myinfo_money_out_sum_ing; 
     public String myinfo_money_out_sum_ed; 
     public String myinfo_wallet_status; 
     public String tip_tiptext; 
     /**
      * bidres and its bidres_ fields follow the same pattern.
      */
     public String bidres; 
     public String bidres_score; 
     public String bidres_money; 
     public String bidres_userid; 
     public String bidres_username; 
     public String bidres_biddate; 
     public String bidres_realname; 
}
