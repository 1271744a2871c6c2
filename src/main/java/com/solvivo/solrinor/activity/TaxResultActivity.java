/*
 * Computes cost figures from the price and area passed by TaxComputeActivity and shows them. Rates
 * start from the taxes defaults, are replaced by any values cached in SharedPreferences, and are
 * fetched again by TaxTask when the cache is more than a day old. A successful fetch overwrites
 * the rate fields, saves them and reruns filldata. filldata multiplies price by area, applies each
 * rate and formats every amount into its TextView, so initView must run before display.
 */
package com.solvivo.solrinor.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.app.entity.Tax;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.DecimalFormat;
import java.util.HashMap;

/*
 * 计税结果页
 */
public class TaxResultActivity extends BaseActivity {

	private TextView tv_fangdai;
	private TextView tv_yinhua;
	private TextView tv_gongzheng;
	private TextView tv_qishui;
	private TextView tv_weituo;
	private TextView tv_shouxu;

	/**
	 * Current rates as decimal strings. They hold the defaults, then cached values, then fetched
	 * values, and filldata reads whichever were set last.
	 */
	private String yh_tax;
	private String big_q_tax;
	private String small_q_tax;
	private String gzh_tax;
	/**
	 * Save time of the cached rates in milliseconds; it stays 0 when nothing was cached.
	 */
	private long time;
	private double q;
	private double fw;

	private String area = "0";
	private String price = "0";
	/**
	 * Fallback rates in the order yh, big_q, small_q, gzh.
	 */
	private String[] taxes = new String[] { "0.0005", "0.03", "0.015", "0.003" };
	private double fkz;
	private double gzh;
	private double yh;
	private Tax tax_info;
	private static final String TAX_INFO = "tax_info";
	SharedPreferences share = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.tax_result, 1);
		setTitle("返回", "计算结果", "", "");
		initData();
		initView();
		display();
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		if (mode == 0) {
			this.finish();
		}
		super.handleHeaderEvent(mode);
	}

	/**
	 * 初始化数据信息 yh_tax,big_q_tax,small_q_tax,gzh_tax:存放税费信息 time:存放税费信息的保存时间
	 */
	private void initData() {
		// 获取上一级页面传过来的数据信息
		share = getSharedPreferences(TAX_INFO, MODE_PRIVATE);
		price = getIntent().getStringExtra("price");
		area = getIntent().getStringExtra("area");
		yh_tax = taxes[0];
		big_q_tax = taxes[1];
		small_q_tax = taxes[2];
		gzh_tax = taxes[3];

		// Runs after the defaults are set, because getEntryForShare uses them as fallback values.
		// On first run it returns the defaults with Time "0", which makes the age check below
		// true.
		tax_info = getEntryForShare();
		if (tax_info != null) {
			time = Long.valueOf(tax_info.Time);
			yh_tax = tax_info.YinHua;
			big_q_tax = tax_info.BigQiShui;
			small_q_tax = tax_info.littleQiShui;
			gzh_tax = tax_info.GongZheng;
		}

		// 本地无记录或已超过一天时重新获取税率
		if (null == tax_info || System.currentTimeMillis() - time > 86400000L) {
			// The fetch is asynchronous, so display first shows the cached or default rates, and
			// TaxTask redraws them only if it succeeds.
			new TaxTask().execute();
		}

	}

	private void display() {
		filldata();
	}

	/**
	 * 填充数据
	 */
	private void filldata() {
		try {
			UtilsLog.d("msg","index:"+price.lastIndexOf(".")+"length:"+price.length());
			// A trailing dot is removed before parsing, so "100." becomes "100". replaceAll drops
			// every dot, but this branch is taken only when the text ends in a dot.
			double dj = Double.valueOf(price.lastIndexOf(".") == price.length() - 1 ? price
					.replaceAll("\\.", "") : price);
			double mj = Double.valueOf(area.lastIndexOf(".") == area.length() - 1 ? area
					.replaceAll("\\.", "") : area);
			// Example: a price of 10000 and an area of 100 give fkz 1,000,000. With the default
			// rates, yh is 500, q uses big_q_tax (the price is above 9432) for 30,000, fw is 500
			// (the area is not over 120), and gzh is 3,000.
			fkz = dj * mj;
			yh = fkz * Double.valueOf(yh_tax);

			if (dj <= 9432) {
				q = fkz * Double.valueOf(small_q_tax);
			} else if (dj > 9432) {
				q = fkz * Double.valueOf(big_q_tax);
			}

			// fw is a flat amount chosen by area band: up to 120 gives 500, above 120 up to 5000
			// gives 1500, and above 5000 gives 5000.
			if (mj <= 120) {
				fw = 500;
			} else if (mj > 120 && mj <= 5000) {
				fw = 1500;
			}
			if (mj > 5000) {
				fw = 5000;
			}
			gzh = fkz * Double.valueOf(gzh_tax);

			tv_fangdai.setText(formatNumber(fkz) + "元");
			tv_yinhua.setText(formatNumber(yh) + "元");
			tv_gongzheng.setText(formatNumber(gzh) + "元");
			tv_qishui.setText(formatNumber(q) + "元");
			tv_weituo.setText(formatNumber(gzh) + "元");
			tv_shouxu.setText(formatNumber(fw) + "元");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 将数据格式化为金额
	 */

	private String formatNumber(double d) throws Exception {
		// Formats with grouping and exactly two decimals, so 1000000 becomes "1,000,000.00" in the
		// default locale.
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(d);
	}

	/*
	 * 读取本地保存的税费信息
	 */
	private Tax getEntryForShare() {
		tax_info = new Tax();
		tax_info.YinHua = share.getString("YinHua", yh_tax);
		tax_info.BigQiShui = share.getString("BigQiShui", big_q_tax);
		tax_info.littleQiShui = share.getString("littleQiShui", small_q_tax);
		tax_info.GongZheng = share.getString("GongZheng", gzh_tax);
		tax_info.Time = share.getString("Time", "0");
		// Also assigns the tax_info field itself. A stored YinHua of "0" counts as no cache. When
		// nothing is stored, the fallback is the current yh_tax, so the result is non-null.
		return "0".equals(tax_info.YinHua) ? null : tax_info;
	}

	/*
	 * 初始化控件信息
	 */
	private void initView() {
		tv_fangdai = (TextView) findViewById(R.id.tv_fangdai);
		tv_yinhua = (TextView) findViewById(R.id.tv_yinhua);
		tv_gongzheng = (TextView) findViewById(R.id.tv_gongzheng);
		tv_qishui = (TextView) findViewById(R.id.tv_qishui);
		tv_weituo = (TextView) findViewById(R.id.tv_weituo);
		tv_shouxu = (TextView) findViewById(R.id.tv_shouxu);
	}

	/**
	 * 保存获取税费记录
	 */
	private void saveTaxInfo() {

		SharedPreferences.Editor edit = share.edit();
		// Clears the file first so it holds only these five keys; commit writes synchronously on
		// the calling thread.
		edit.clear();
		edit.putString("YinHua", yh_tax);
		edit.putString("BigQiShui", big_q_tax);
		edit.putString("littleQiShui", small_q_tax);
		edit.putString("GongZheng", gzh_tax);
		edit.putString("Time",
				String.valueOf(System.currentTimeMillis()));
		edit.commit();
	}

	private class TaxTask extends AsyncTask<Void, Void, Tax> {

		@Override
		protected Tax doInBackground(Void... params) {
			Tax result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "loanrate");
			try {
				result = HttpApi.getBeanByPullXml(map, Tax.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Tax result) {
			super.onPostExecute(result);
			// A failed fetch changes nothing, leaving the cached or default rates on screen.
			if (result != null) {
				yh_tax = result.YinHua;
				big_q_tax = result.BigQiShui;
				small_q_tax = result.littleQiShui;
				gzh_tax = result.GongZheng;
				saveTaxInfo();
				filldata();
			}
		}

	}
}
