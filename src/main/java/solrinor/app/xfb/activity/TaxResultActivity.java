/*
 * Turns the price and area extras into a set of purchase costs: the total (price × area), stamp
 * tax, a deed tax whose rate depends on whether the unit price is above 9432, a notary fee, and a
 * fee tiered by area. Rates start from built-in defaults and are overridden by values cached in
 * the "tax_info" SharedPreferences. A background TaxTask refetches them when the cache is older
 * than a day. On success the new rates are saved and filldata recomputes the display. onCreate
 * must run initData and initView before display, because filldata reads the rate strings and
 * writes the TextViews.
 */
package solrinor.app.xfb.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import solrinor.app.xfb.entity.Tax;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.UtilsLog;

public class TaxResultActivity extends BaseActivity {
	private String price = "0";// 单价
	private String area = "0";// 面积

	private String yh_tax;// 印花税税率
	private String big_q_tax;// 平米大于9432
	private String small_q_tax;// 平米小于9432
	private String gzh_tax;// 公证费税率

	private TextView tv_fangdai;
	private TextView tv_yinhua;
	private TextView tv_gongzheng;
	private TextView tv_qishui;
	private TextView tv_weituo;
	private TextView tv_shouxu;

	/**
	 * The order is stamp, large-price deed, small-price deed, notary. initData copies indexes 0 to
	 * 3 into the four rate fields in that order.
	 */
	private String[] taxes = { "0.0005", "0.03", "0.015", "0.003" };// 默认税率，缓存和服务器都没有数据时使用

	private double fkz;
	private double yh;
	private double q;
	private double gzh;
	private double fw;

	SharedPreferences share = null;
	private static final String TAX_INFO = "tax_info";// SharedPreferences 名称
	/**
	 * This is the time of the last cache write, in milliseconds. When nothing was cached, it is
	 * read from the stored default "0".
	 */
	private long time;
	private Tax tax_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_tax_result, 1);
		setTitle("返回", "计算结果", "", "");
		initData();
		initView();
		display();
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Mode 0 closes the screen, and every mode is still passed on to the base class.
		if (mode == 0) {
			finish();
		}
		super.handleHeaderEvent(mode);
	}

	// 补充从，SharedPreferences获取的数据
	private void initData() {
		share = getSharedPreferences(TAX_INFO, MODE_PRIVATE);
		price = getIntent().getStringExtra("price");
		area = getIntent().getStringExtra("area");
		yh_tax = taxes[0];
		big_q_tax = taxes[1];
		small_q_tax = taxes[2];
		gzh_tax = taxes[3];

		// getEntryForShare uses the current rate fields as its fallbacks, so the defaults must be
		// assigned first. With an empty cache it returns those defaults plus Time "0", which makes
		// the age check below start a fetch.
		tax_info = getEntryForShare();
		if (tax_info != null) {
			time = Long.valueOf(tax_info.Time);
			yh_tax = tax_info.YinHua;
			big_q_tax = tax_info.BigQiShui;
			small_q_tax = tax_info.littleQiShui;
			gzh_tax = tax_info.GongZheng;
		}
		// 缓存超过一天则重新从服务器获取
		if (tax_info == null || System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
			new TaxTask().execute((Void[]) null);
		}
	}

	private void display() {
		// 初始化的时候就先用默认值或者缓存值计算
		filldata();
	}

	private void filldata() {
		try {
			// 单价和面积转double
			UtilsLog.d("msg", "index:" + price.lastIndexOf(".") + "length:" + price.length());
			// A trailing dot is removed before parsing, so "120." becomes 120. For example, price
			// "10000" and area "100" give fkz 1,000,000, stamp tax 500 at 0.0005, deed tax 30,000
			// at the large rate 0.03 (10000 > 9432), notary fee 3,000 at 0.003, and fee 500.
			double dj = Double.valueOf(price.lastIndexOf(".") == price.length() - 1 ? price.replaceAll("\\.", "") : price);
			double mj = Double.valueOf(area.lastIndexOf(".") == area.length() - 1 ? area.replaceAll("\\.", "") : area);

			fkz = dj * mj;
			yh = fkz * Double.valueOf(yh_tax);
			if (dj <= 9432)
				q = fkz * Double.valueOf(small_q_tax);
			else if (dj > 9432)
				q = fkz * Double.valueOf(big_q_tax);
			// 手续费按面积分档
			if (mj <= 120)
				fw = 500;
			else if (mj > 120 && mj <= 5000)
				fw = 1500;
			if (mj > 5000)
				fw = 5000;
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

	// #,##0.00 数字保留两位小数，每隔3位用逗号隔开
	private String formatNumber(double d) throws Exception {
		// For example, 1234567.891 is formatted as "1,234,567.89".
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(d);
	}

	private Tax getEntryForShare() {
		// Besides returning the entry, this also overwrites the tax_info field.
		tax_info = new Tax();
		tax_info.YinHua = share.getString("YinHua", yh_tax);
		tax_info.BigQiShui = share.getString("BigQiShui", big_q_tax);
		tax_info.littleQiShui = share.getString("littleQiShui", small_q_tax);
		tax_info.GongZheng = share.getString("GongZheng", gzh_tax);
		tax_info.Time = share.getString("Time", "0");
		return "0".equals(tax_info.YinHua) ? null : tax_info;
	}

	private void initView() {
		tv_fangdai = (TextView) findViewById(R.id.tv_fangdai);
		tv_yinhua = (TextView) findViewById(R.id.tv_yinhua);
		tv_gongzheng = (TextView) findViewById(R.id.tv_gongzheng);
		tv_qishui = (TextView) findViewById(R.id.tv_qishui);
		tv_weituo = (TextView) findViewById(R.id.tv_weituo);
		tv_shouxu = (TextView) findViewById(R.id.tv_shouxu);
	}

	private void saveTaxInfo() {

		SharedPreferences.Editor editor = share.edit();
		// The old entries are cleared, then all four rates and the current time are written
		// together. commit writes synchronously.
		editor.clear();
		editor.putString("YinHua", yh_tax);
		editor.putString("BigQiShui", big_q_tax);
		editor.putString("littleQiShui", small_q_tax);
		editor.putString("GongZheng", gzh_tax);
		editor.putString("Time", String.valueOf(System.currentTimeMillis()));

		editor.commit();
	}

	/**
	 * TaxTask fetches the rates with messagename "loanrate". A failed request yields null, so
	 * onPostExecute, which runs on the UI thread, leaves the current rates and figures unchanged.
	 */
	private class TaxTask extends AsyncTask<Void, Void, Tax> {

		@Override
		protected Tax doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "loanrate");

			Tax tax = null;
			try {
				tax = HttpApi.getBeanByPullXml(map, Tax.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tax;
		}

		@Override
		protected void onPostExecute(Tax result) {
			super.onPostExecute(result);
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
