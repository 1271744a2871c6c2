/*
 * Shows one transaction record handed over in the launching intent, either a FinancialDetails (tag
 * 0) or a RedBagInfo (tag 1), filling four text views and coloring the amount by the direction of
 * the money. A missing tag calls finish(), yet onCreate keeps running: the views are still looked
 * up, and with neither record set none of them is filled.
 */
package solrinor.app.xfb.activity;

import android.os.Bundle;
import android.widget.TextView;

import solrinor.app.xfb.entity.FinancialDetails;
import solrinor.app.xfb.entity.RedBagInfo;
import solrinor.app.xfb.utils.StringUtils;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

public class FinancialDetailsActivity extends BaseActivity {

	private Object obj;
	private FinancialDetails detailinfo;
	private RedBagInfo redBaginfo;
	private TextView tv_money, tv_type, tv_number, tv_time;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.financialdetail, 1);
		setTitle("返回", "订单详情", "");
		// A missing "tag" extra yields -1, so that value means no record was passed.
		int tag = getIntent().getIntExtra("tag", -1);
		if(tag==-1){
			finish();
		}else if(tag==0){
			obj = getIntent().getSerializableExtra("detailinfo");
			detailinfo = (FinancialDetails)obj;
		}else if(tag==1){
			obj = getIntent().getSerializableExtra("detailinfo");
			redBaginfo = (RedBagInfo)obj;
		}
		tv_money = (TextView)findViewById(R.id.tv_money);
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_number = (TextView)findViewById(R.id.tv_number);
		tv_time = (TextView)findViewById(R.id.tv_time);
		if(detailinfo!=null){
			tv_money.setText(detailinfo.money);
			tv_type.setText("订单类型："+detailinfo.type);
			tv_number.setText("交易单号："+detailinfo.orderNo);
			tv_time.setText("交易时间："+detailinfo.addTime);
			// The first dash-separated part picks the color, e.g. "账内-冻结" splits into ["账内","冻结"];
			// with no dash the array has a single element.
			String[] strs = detailinfo.type.split("-");
			if(!StringUtils.isNullOrEmpty(strs[0])){
				if("入账".equals(strs[0])){
					tv_money.setTextColor(mContext.getResources().getColor(R.color.add_score));
				}else if("出账".equals(strs[0])){
					tv_money.setTextColor(mContext.getResources().getColor(R.color.orange));
				}else if("账内".equals(strs[0])){
					// The length check keeps a bare "账内" from indexing past the array; it then
					// keeps the layout's default color.
					if(strs.length > 1 && !StringUtils.isNullOrEmpty(strs[1])){
						if(strs[1].contains("冻结")){
							tv_money.setTextColor(mContext.getResources().getColor(R.color.orange));
						}else if(strs[1].contains("解冻")){
							tv_money.setTextColor(mContext.getResources().getColor(R.color.add_score));
						}else{
							tv_money.setTextColor(mContext.getResources().getColor(R.color.add_score));
						}
					}
				}
			}
		}else{
			if(redBaginfo!=null){
				tv_money.setText(redBaginfo.money);
				tv_type.setText("订单类型："+redBaginfo.desc);
				// RedBagInfo carries no order number, so the label appears with an empty value.
				tv_number.setText("交易单号："+"");
				tv_time.setText("交易时间："+redBaginfo.addtime);
				// Only "out" and "in" are trimmed before comparing; "frozen" and "unfrozen" must
				// match exactly and both turn gray, while empty keeps the default color.
				if(StringUtils.isNullOrEmpty(redBaginfo.money_action))
					tv_money.setText(redBaginfo.money);
				else if("out".equals(redBaginfo.money_action.trim()))
					tv_money.setTextColor(mContext.getResources().getColor(R.color.orange));
				else if("in".equals(redBaginfo.money_action.trim()))
					tv_money.setTextColor(mContext.getResources().getColor(R.color.add_score));
				else if("frozen".equals(redBaginfo.money_action))
					tv_money.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				else if("unfrozen".equals(redBaginfo.money_action))
					tv_money.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			}
		}
		
	}
}
