/*
 * Shows the result of a mortgage calculation from Intent extras: onCreate runs initData,
 * initTitle, initView, display and registerListener in that order, so the title and views can use
 * the fields read first. For equal-principal loans (loanType 1) it shows the first and last
 * monthly payments and lists the months in between in a ListView whose height is set by hand.
 * Tapping the first-month row shows or hides that list. For any other loanType it shows one
 * average payment and hides the expandable part.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.utils.StringUtils;

/*房贷计算结果页*/
public class LoanResultActivity extends BaseActivity {
  
	private TextView tv_loantotal;//贷款总额
	private TextView tv_paytotal;//还款总额
	private TextView tv_interest;//支付利息
	private TextView tv_years;//还款年限
	private TextView tv_first_pay;//首月还款
	private TextView tv_last_pay;//尾月还款
	private TextView tv_month_pay;//月还款额
	private TextView tv_rate_g;//公积金利率
	private TextView tv_rate_s;//商贷利率
	private TextView tv_loanrate;//利率
	private TextView tv_type;//贷款类型
	private ImageView iv;
	
	private String loanTotalMoney,payTotalMoney,interest,rate_g,rate_s;
	private int years,loanType,type;//loanType:1-等额本金，其他-等额本息;type:0,商业;1,公积金；其他，组合
	/**
	 * avg holds the raw monthly amounts from the Intent; avg1 holds the same amounts with month
	 * labels, in the same order.
	 */
	private ArrayList<String> avg,avg1=new ArrayList<String>();
	private List<String> avg2=new ArrayList<String>();
	
	private boolean isClick;//展开按钮的点击状态，默认为false
	private ListView lv_month_pay;//每月还款额列表
	private String month;
	private MyArrayAdapter adapter;
	private RelativeLayout rl_firstmonth,rl_rate_s;
	private View line;//横线
	private View line1;//细横线
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_loan_compute_result, 1);
		// initData must run before initTitle and display, because both branch on type and
		// loanType; initView must run before display, which writes into the found views.
		initData();
		initTitle();
		initView();
		display();
		registerListener();
	}
	
	private void initTitle() {
		if (type==0) {
			setTitle("返回", "商业贷款计算结果", "", "");
		}else if (type==1) {
			setTitle("返回", "公积金贷款计算结果", "", "");
		}else {
			setTitle("返回", "组合贷款计算结果", "", "");
		}
	}

	private void registerListener() {
		rl_firstmonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isClick flips on each tap, so taps alternate between showing the list with the
				// up arrow and hiding it with the down arrow.
				if (!isClick) {
					lv_month_pay.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
					iv.setBackgroundResource(R.drawable.xfb_up);
					isClick=true;
				}else {
					lv_month_pay.setVisibility(View.GONE);
					line1.setVisibility(View.GONE);
					iv.setBackgroundResource(R.drawable.xfb_down);
					isClick=false;
				}
			}
		});
	}

	private void initData() {
		Intent intent=getIntent();
		payTotalMoney=intent.getStringExtra("payTotalMoney");
		loanTotalMoney=intent.getStringExtra("loanTotalMoney");
		interest=intent.getStringExtra("interest");
		month=intent.getStringExtra("month");
		avg=intent.getStringArrayListExtra("avg");
		// A missing extra gives 0, so loanType falls back to equal installment and type falls back
		// to commercial.
		loanType=intent.getIntExtra("loanType", 0);
		type=intent.getIntExtra("type", 0);
		rate_g=intent.getStringExtra("rate_g");
		rate_s=intent.getStringExtra("rate_s");
		//字符串处理
		if (avg!=null&&avg.size()>1) {
			// Integer division: 240 amounts give 20 years. Months past the last full year are
			// never labelled, so with 245 amounts only the first 240 reach avg1.
			years=avg.size()/12;
			for(int i=0;i<years;i++){
				for(int j=0;j<12;j++){
					if (i==0) {
						avg1.add((j+1)+"月"+avg.get(i*12+j)+"元");
					}else {
						// For i=1, j=2 the label reads "第2年3月…元". First-year entries carry only
						// the month, e.g. "3月…元".
						avg1.add("第"+(i+1)+"年"+(j+1)+"月"+avg.get(i*12+j)+"元");
					}
				}
			}
			//去除第一个和最后一个元素
			avg2=avg1.subList(1, avg1.size()-1);
		}
		
	}
	
	private void display() {
		tv_loantotal.setText(loanTotalMoney+"万元");
		tv_paytotal.setText(payTotalMoney+"万元");
		tv_interest.setText(interest+"万元");
		if(!StringUtils.isNullOrEmpty(month))
		tv_years.setText(Integer.valueOf(month)/12+"年("+month+"期)");
		//商贷率
		if (type==0) {
			// For a commercial loan the commercial rate goes into the tv_rate_g row, and the
			// second rate row is hidden. Only a combined loan shows both rates.
			tv_rate_g.setText(rate_s);
			tv_loanrate.setText("贷款利率");
			rl_rate_s.setVisibility(View.GONE);
		//公积率
		}else if (type==1) {
			tv_rate_g.setText(rate_g);
			tv_loanrate.setText("贷款利率");
			rl_rate_s.setVisibility(View.GONE);
		//组合
		}else {
			tv_rate_g.setText(rate_g);
			tv_rate_s.setText(rate_s);
		}
		//等额本金
		if (loanType==1) {
			tv_type.setText("等额本金");
			tv_first_pay.setText(avg.get(0)+"元");
			tv_last_pay.setText(avg.get(avg.size()-1)+"元");
			adapter=new MyArrayAdapter(mContext, avg2);
			lv_month_pay.setAdapter(adapter);
			//动态设置listView高度
			View item_view=((LayoutInflater)LayoutInflater.from(mContext)).inflate(R.layout.xfb_ll_item, null);
			// measure(0, 0) measures the row with no size limits, so getMeasuredHeight returns the
			// row's natural height.
			item_view.measure(0, 0);
			int item_h=item_view.getMeasuredHeight();//item条目的高度
			int item_line=convertDipOrPx(mContext, 1);//Item条目中间下划线的高度
			// The height is rows × item height plus one 1dp divider between each pair of rows, so
			// the list lays out every row at once. With 238 rows of 40px at density 2, that is
			// 238×40 + 237×2 = 9994px.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, avg2.size()*item_h+(avg2.size()-1)*item_line);
			lv_month_pay.setLayoutParams(params);
		} else {//等额本息
			tv_month_pay.setText("月均还款");
			// Only avg.get(0) is used here. It goes into the last-payment field, which is
			// relabelled as the monthly average.
			tv_last_pay.setText(avg.get(0));
			//隐藏首月展开部分
			line.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			rl_firstmonth.setVisibility(View.GONE);
			tv_type.setText("等额本息");
		}
	}
	
	/**
	 * Rounds to the nearest pixel by adding ±0.5 before truncating: 1dp at density 1.5 gives
	 * 1.5+0.5 = 2, and -1dp gives -2.
	 */
	public  int convertDipOrPx(Context context, int dip) {  
	    return (int) (dip * context.getResources().getDisplayMetrics().density  
	            + (dip >= 0 ? 0.5f : -0.5f));  
	}  

	private void initView() {
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_loantotal=(TextView) findViewById(R.id.tv_loantotal);
		tv_loanrate=(TextView) findViewById(R.id.tv_loanrate);
		rl_rate_s=(RelativeLayout) findViewById(R.id.rl_rate_s);
		tv_years=(TextView) findViewById(R.id.tv_years);
		tv_interest=(TextView) findViewById(R.id.tv_interest);
		lv_month_pay=(ListView) findViewById(R.id.lv);
		tv_paytotal=(TextView) findViewById(R.id.tv_paytotal);
		rl_firstmonth=(RelativeLayout) findViewById(R.id.rl_firstmonth);
		tv_month_pay=(TextView) findViewById(R.id.tv_month_pay);
		tv_last_pay=(TextView) findViewById(R.id.tv_last_pay);
		line=findViewById(R.id.line);
		line1=findViewById(R.id.line1);
		tv_rate_g=(TextView) findViewById(R.id.tv_rate_g);
		tv_rate_s=(TextView) findViewById(R.id.tv_rate_s);
		tv_first_pay=(TextView) findViewById(R.id.tv_first_pay);
		iv=(ImageView) findViewById(R.id.iv);
	}
	
	class MyArrayAdapter extends BaseAdapter{
		  List<String> list = null;
		  LayoutInflater inflater = null;
		  
		  
		  public MyArrayAdapter(Context context, List<String> list){
			  // Keeps the list reference it is given. With avg2 this is a subList view backed by
			  // avg1.
			  this.list = list;
		      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  }

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the TextView cached in their tag. Only new rows are inflated and
			// looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=inflater.inflate(R.layout.xfb_ll_item, null);
				holder.tv_item_text=(TextView) convertView.findViewById(R.id.tv_item_text);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_item_text.setText(list.get(position));
			return convertView;
		}
		
		public  class ViewHolder {
			public  TextView tv_item_text;
		 }
		
	}
}
