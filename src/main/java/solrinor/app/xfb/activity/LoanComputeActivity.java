/*
 * Runs a mortgage calculator screen where the user picks a commercial, housing-fund or combined
 * loan, a term and a rate tier, then computes equal-installment or equal-principal repayments and
 * opens LoanResultActivity with the formatted results. Rate tables start as hard-coded defaults
 * and are then replaced by a list read from SharedPreferences or a bundled asset XML; a background
 * request can replace them again. The fields type, loanType, loanMonth, checked and isYear hold
 * the current choice, and changeRate/onRadioChanged rebuild the shown rates and description text
 * from them after any change. Switching loan tabs stores the outgoing tab's inputs in LoanDataSave
 * and restores the incoming tab's inputs, because the tabs share the same amount and rate fields.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.entity.LoanDataSave;
import solrinor.app.xfb.entity.LoanRateInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 房贷计算器主页
 */
public class LoanComputeActivity extends BaseActivity {
	/**
	 * Term labels from the mortgage resource array; the chosen dialog index i becomes (i + 1) * 12
	 * months, so the array is read as one entry per whole year starting at one year.
	 */
	private String[] mortgage;
	private Button btn_loan_s, btn_loan_g, btn_loan_mix, btn_years, btn_rate, btn_compute;
	private TextView tv_loanrate, tv_ratedirection, tv_loantotal, tv_loanrate_s;
	private EditText et_price_g, et_rate_g, et_price_s, et_rate_s;
	private RelativeLayout rl_loan_s, ll_rate_g, ll_rate_s;
	private LinearLayout ll_bottom;
	private List<LoanRateInfo> loanlist;
	/**
	 * Current loan tab, matching RADIO_S/RADIO_G/RADIO_M: 0 commercial, 1 housing fund, 2
	 * combined; it decides which fields are visible and which rate string compute uses.
	 */
	private int type = 0;
	/**
	 * Default term of 240 months, which matches the "20年(240)期" label the tabs fall back to.
	 */
	private int loanMonth = 240;
	private int screenHeight;
	private View line, line1, line2, line3;
	/**
	 * Short rate-tier labels written onto btn_rate; they share index order with the long labels in
	 * loanrate that the dialog lists, and that index is the value stored in checked (0 base, 1 and
	 * 2 discounts, 3 increase, 4 custom).
	 */
	private String[] loanrate1 = new String[] { "基准利率", "优惠(15%)", "优惠(30%)", "上浮(10%)", "自定义" };
	private String[] loanrate = new String[] { "基准利率", "首套房优惠(15%)利率", "首套房优惠(30%)利率", "第二套房上浮(10%)利率", "自定义利率" };
	/**
	 * Set when a term is picked from the dialog; onRadioChanged then replaces custom rates with
	 * table rates for the new term and clears it again.
	 */
	private boolean isYear;
	/**
	 * loanType follows BENXI/BENJIN; checked is the rate-tier index described for loanrate1.
	 */
	private int loanType = 0, checked = 0;
	/**
	 * rate_s keeps the short label of the last tier shown so a term change can put it back on
	 * btn_rate in place of the custom label.
	 */
	String rate, rate_s = "";
	/**
	 * The _a, _b and _c strings are the base commercial rates times 0.85, 0.7 and 1.1, filled by
	 * onRateChanged; they stay null until that tier has been picked once.
	 */
	private String time, rate_text, commerce_1_a, commerce_1_3_a, commerce_3_5_a, commerce_5_30_a, commerce_1_b,
			commerce_1_3_b, commerce_3_5_b, commerce_5_30_b, commerce_1_c, commerce_1_3_c, commerce_3_5_c, commerce_5_30_c;
	/**
	 * Base annual rates as fractions: commercial for terms of 1 year, up to 3, up to 5 and longer;
	 * fund rates for up to 5 years and longer. commerce_rate and reserve_rate hold the chosen
	 * rates as percent text with two decimals.
	 */
	String name_new, commerce_1, commerce_1_3, commerce_3_5, commerce_5_30, reserve_1_5, reserve_5_30, commerce_rate = "",
			reserve_rate = "", rate_type = "";
	private RadioGroup loan_tyle;
	private RadioButton loan_interest, loan_captial;
	public final static int RADIO_S = 0;// s:即商业贷款
	public final static int RADIO_G = 1;// g：即公积金贷款
	public final static int RADIO_M = 2;// m:即组合贷款
	public final static int BENXI = 0;// 等额本息
	public final static int BENJIN = 1;// 等额本金

	/**
	 * Per-tab saved inputs (amount, term, rate, repayment type) used to restore each tab when the
	 * user switches back to it.
	 */
	private LoanDataSave loandatainfo;

	// 利率SharePreference
	private SharedPreferences loanRateShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The rate strings below are set before initData so they remain in force when no stored or
		// bundled entry is marked as the default; initView must follow initData and precede
		// registerListener, which attaches listeners to the views it finds.
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-房贷计算器页");
		setView(R.layout.xfb_loan_compute, 1);
		setTitle("返回", "房贷计算器", "");
		name_new = "";
		// Fractions are shown as percents via formatNumber2(x * 100), so "0.0510" becomes "5.10".
		commerce_1 = "0.0510";
		commerce_1_3 = "0.0550";
		commerce_3_5 = "0.0550";
		commerce_5_30 = "0.0565";
		reserve_1_5 = "0.03250";
		reserve_5_30 = "0.03750";
		loandatainfo = new LoanDataSave();
		// Lets the layout resize above the keyboard and keeps the keyboard hidden when the screen
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		type = 0;// 默认是商业贷款
		initData();
		initView();
		registerListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start this runs after onCreate, so the first rate text and description are
		// filled here and refreshed whenever the screen returns.
		changeRate();
	}

	private void changeRate() {
		// Picks the rate set matching the current tier; checked 0 and the custom value 4 both use
		// the base rates.
		if (checked == 1) {
			onRadioChanged(type, commerce_1_a, commerce_1_3_a, commerce_3_5_a, commerce_5_30_a, reserve_1_5,
					reserve_5_30);
		} else if (checked == 2) {
			onRadioChanged(type, commerce_1_b, commerce_1_3_b, commerce_3_5_b, commerce_5_30_b, reserve_1_5,
					reserve_5_30);
		} else if (checked == 3) {
			onRadioChanged(type, commerce_1_c, commerce_1_3_c, commerce_3_5_c, commerce_5_30_c, reserve_1_5,
					reserve_5_30);
		} else {
			onRadioChanged(type, commerce_1, commerce_1_3, commerce_3_5, commerce_5_30, reserve_1_5, reserve_5_30);
		}
	}

	private void initData() {
		// Reads the term labels and the stored rate table; the "loan_time" value "1" is the marker
		// saveLoanInfo writes, so a stored table is used only after one has been saved, and the
		// asset file is used otherwise.
		mortgage = getResources().getStringArray(R.array.mortgage);
		loanRateShare = getSharedPreferences("loan_info", MODE_PRIVATE);
		loanlist = new ArrayList<LoanRateInfo>();
		if (loanRateShare != null && loanlist != null) {
			try {
				// getString throws ClassCastException if the key holds a non-string value; the key
				// is then removed and the asset path is taken.
				time = loanRateShare.getString("loan_time", "");
			} catch (Exception e) {
				e.printStackTrace();
				time = "";
				loanRateShare.edit().remove("loan_time").commit();
			}
			if ("1".equals(time)) {
				loadRateFromShare();
			} else {
				loadRateFromXml();
			}
		}
		// Copies the rates of the entry marked as default into the base fields before any rate
		// text is built.
		initRateData();
		// Asynchronous fetch; its result arrives on the main thread after onCreate has bound the
		// views, and replaces and persists the rate table.
		new RequestRateAsy().execute("78.aspx");
	}

	private void registerListener() {
		btn_years.setOnClickListener(this);
		btn_rate.setOnClickListener(this);
		btn_loan_s.setOnClickListener(this);
		btn_loan_g.setOnClickListener(this);
		btn_loan_mix.setOnClickListener(this);
		btn_compute.setOnClickListener(this);
		// Records the repayment type both for compute and in the current tab's slot of
		// loandatainfo, so switching tabs restores it.
		loan_tyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == loan_interest.getId()) {
					Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "点击", "等额本息");
					loanType = 0;
					if (type == 0) {
						loandatainfo.s_loanType = 0;
					} else if (type == 1) {
						loandatainfo.g_loanType = 0;
					} else if (type == 2) {
						loandatainfo.m_loanType = 0;
					}
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "点击", "等额本金");
					loanType = 1;
					if (type == 0) {
						loandatainfo.s_loanType = 1;
					} else if (type == 1) {
						loandatainfo.g_loanType = 1;
					} else if (type == 2) {
						loandatainfo.m_loanType = 1;
					}
				}
			}
		});
		et_rate_s.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text equal to commerce_rate is text that onRadioChanged itself wrote; any other
				// text is a user edit, which marks the tier as custom, trims to two decimals and
				// refreshes the description.
				String str = s.toString();
				if (!str.equals(commerce_rate)) {
					btn_rate.setText("自定义");
					decimal(s, et_rate_s);
					changeRate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_rate_g.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike the commercial field, editing the fund rate does not change btn_rate; it
				// only trims decimals and refreshes when the text differs from the table rate.
				decimal(s, et_rate_g);
				if (!reserve_rate.equals(et_rate_g.getText().toString())) {
					changeRate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_price_g.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (type == 0) {
					loandatainfo.commerce_data = s.toString();
				} else if (type == 1) {
					loandatainfo.reserve_data = s.toString();
				} else if (type == 2) {
					loandatainfo.mix_data = s.toString();
				}
			}
		});
	}

	/**
	 * 输入两位小数
	 */
	private void decimal(CharSequence s, EditText v) {
		// Keeps at most two digits after the dot: "5.678" splits into "5" and "678", the tail has
		// three digits, so the text becomes "5.67"; ".123" has an empty integer part and becomes
		// "0.12". Text such as "5." has an empty tail and is left alone. The setText call fires
		// the watcher again, but the new text already has two decimals, so it stops there.
		String str = s.toString();
		if (!StringUtils.isNullOrEmpty(str) && str.contains(".") && str.length() > 1) {
			String[] strs = str.split("\\.");
			int length = strs[0].length();
			str = str.substring(length + 1);
			if (!"".equals(str) && str.length() > 2) {
				String text = null;
				if (StringUtils.isNullOrEmpty(strs[0])) {
					text = "0." + strs[1].substring(0, 2);
				} else {
					text = strs[0] + "." + strs[1].substring(0, 2);
				}
				v.setText(text);
				v.setSelection(text.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab branch first saves the outgoing tab's rate fields, because the shared EditTexts
		// are overwritten below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_loan_s:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "点击", "商业贷款");
			btn_loan_s.setSelected(true);
			btn_loan_g.setSelected(false);
			btn_loan_mix.setSelected(false);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			if (type == 2) {
				loandatainfo.mix_rate_s = et_rate_s.getText().toString();
				loandatainfo.mix_rate_g = et_rate_g.getText().toString();
				loandatainfo.mix_rate_type = btn_rate.getText().toString();
			} else if (type == 1) {
				loandatainfo.reserve_rate = et_rate_g.getText().toString();
			}
			// type is set before loan_tyle.check so the radio listener stores the restored
			// repayment type under the new tab.
			type = 0;
			if (loandatainfo.s_loanType == 0) {
				loan_tyle.check(loan_interest.getId());
				loanType = 0;
			} else {
				loan_tyle.check(loan_captial.getId());
				loanType = 1;
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.commerce_data)) {
				et_price_g.setText(loandatainfo.commerce_data);
			} else {
				// Amounts are in units of ten thousand yuan (compute multiplies by 10000), so the
				// default "100" means one million.
				et_price_g.setText("100");
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.commerce_years)) {
				btn_years.setText(loandatainfo.commerce_years);
			} else {
				btn_years.setText("20年(240)期");
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.commerce_rate_type)) {
				// checked is rebuilt from the saved short label so changeRate uses the same tier
				// the tab showed before.
				btn_rate.setText(loandatainfo.commerce_rate_type);
				if ("优惠(15%)".equals(loandatainfo.commerce_rate_type)) {
					checked = 1;
				} else if ("优惠(30%)".equals(loandatainfo.commerce_rate_type)) {
					checked = 2;
				} else if ("上浮(10%)".equals(loandatainfo.commerce_rate_type)) {
					checked = 3;
				} else {
					checked = 0;
				}
			} else {
				btn_rate.setText("基准利率");
				checked = 0;
			}
			loanMonth = loandatainfo.loanMonth_s;
			// changeRate writes the table rate into et_rate_s first; the restored text set next
			// wins, and if it differs from commerce_rate the watcher switches btn_rate to custom.
			changeRate();
			if (!StringUtils.isNullOrEmpty(loandatainfo.commerce_rate)) {
				et_rate_s.setText(loandatainfo.commerce_rate);
			} else {
				et_rate_s.setText("6.55");
			}
			break;
		case R.id.btn_loan_g:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "点击", "公积金贷款");
			btn_loan_g.setSelected(true);
			btn_loan_s.setSelected(false);
			btn_loan_mix.setSelected(false);
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			if (type == 0) {
				loandatainfo.commerce_rate = et_rate_s.getText().toString();
				loandatainfo.commerce_rate_type = btn_rate.getText().toString();
			} else if (type == 2) {
				loandatainfo.mix_rate_s = et_rate_s.getText().toString();
				loandatainfo.mix_rate_g = et_rate_g.getText().toString();
				loandatainfo.mix_rate_type = btn_rate.getText().toString();
			}
			type = 1;
			if (loandatainfo.g_loanType == 0) {
				loan_tyle.check(loan_interest.getId());
				loanType = 0;
			} else {
				loan_tyle.check(loan_captial.getId());
				loanType = 1;
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.reserve_data)) {
				et_price_g.setText(loandatainfo.reserve_data);
			} else {
				et_price_g.setText("100");
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.reserve_years)) {
				btn_years.setText(loandatainfo.reserve_years);
			} else {
				btn_years.setText("20年(240)期");
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.reserve_rate)) {
				et_rate_g.setText(loandatainfo.reserve_rate);
			} else {
				try {
					// With no saved fund rate, the long-term fund rate is shown, e.g. "0.03750"
					// becomes "3.75".
					et_rate_g.setText(formatNumber2(Double.valueOf(reserve_5_30) * 100));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loanMonth = loandatainfo.loanMonth_g;
			changeRate();
			break;
		case R.id.btn_loan_mix:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "点击", "组合贷款");
			btn_loan_mix.setSelected(true);
			btn_loan_s.setSelected(false);
			btn_loan_g.setSelected(false);
			line3.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			if (type == 0) {
				loandatainfo.commerce_rate = et_rate_s.getText().toString();
				loandatainfo.commerce_rate_type = btn_rate.getText().toString();
			} else if (type == 1) {
				loandatainfo.reserve_rate = et_rate_g.getText().toString();
			}
			type = 2;
			if (loandatainfo.m_loanType == 0) {
				loan_tyle.check(loan_interest.getId());
				loanType = 0;
			} else {
				loan_tyle.check(loan_captial.getId());
				loanType = 1;
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.mix_data)) {
				et_price_g.setText(loandatainfo.mix_data);
			} else {
				et_price_g.setText("100");
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.mix_years)) {
				btn_years.setText(loandatainfo.mix_years);
			} else {
				btn_years.setText("20年(240)期");
			}
			if (!StringUtils.isNullOrEmpty(loandatainfo.mix_rate_type)) {
				btn_rate.setText(loandatainfo.mix_rate_type);
				if ("优惠(15%)".equals(loandatainfo.mix_rate_type)) {
					checked = 1;
				} else if ("优惠(30%)".equals(loandatainfo.mix_rate_type)) {
					checked = 2;
				} else if ("上浮(10%)".equals(loandatainfo.mix_rate_type)) {
					checked = 3;
				} else {
					checked = 0;
				}
			} else {
				btn_rate.setText("基准利率");
				checked = 0;
			}

			// Combined mode needs both rates: the fund rate is restored before changeRate and the
			// commercial rate after it, so saved values override the table values that changeRate
			// writes.
			try {
				if (!StringUtils.isNullOrEmpty(loandatainfo.mix_rate_g)) {
					et_rate_g.setText(loandatainfo.mix_rate_g);
				} else {
					et_rate_g.setText(formatNumber2(Double.valueOf(reserve_5_30) * 100));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loanMonth = loandatainfo.loanMonth_mix;
			changeRate();
			try {
				if (!StringUtils.isNullOrEmpty(loandatainfo.mix_rate_s)) {
					et_rate_s.setText(loandatainfo.mix_rate_s);
				} else {
					et_rate_s.setText(formatNumber2(Double.valueOf(commerce_5_30) * 100));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_years:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "下拉框选择", "按揭年数");
			// Opens the term picker with the current label preselected.
			showDialog("按揭年数", mortgage, btn_years);
			break;
		case R.id.btn_rate:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "下拉框选择", "贷款利率");
			// The dialog lists the long labels while the button shows the short ones from
			// loanrate1.
			showDialog("贷款利率", loanrate, btn_rate);
			break;
		case R.id.btn_compute:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器", "点击", "开始计算");
			compute();
			break;
		}
	}

	private void showDialog(String title, String[] arr, Button btn) {
		// Hides the keyboard first so the dialog is not covered, then preselects the entry
		// matching the button's current text.
		Utils.hideSoftKeyBoard(this);
		String s = btn.getText().toString();
		int position = getItemPosition(arr, s, btn);
		showDialog(title, arr, btn, position);
	}

	public int getItemPosition(String[] arr, String s, Button btn) {
		// Returns -1 when nothing matches, which leaves the dialog without a preselected item. For
		// btn_rate the search array is swapped to loanrate1 because the button shows short labels;
		// the index is the same in both arrays, so "优惠(30%)" gives 2.
		int position = -1;
		if (arr != null && s != null) {
			for (int i = 0; i < arr.length; i++) {
				if (btn == btn_rate) {
					arr = loanrate1;
				}
				if (s.equals(arr[i])) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	private void showDialog(String title, final String[] arr, final Button btn, int which) {
		new AlertDialog.Builder(mContext).setTitle(title)
				.setSingleChoiceItems(arr, which, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// For the rate picker only the short label and tier are updated; for the
						// term picker the chosen term is stored per tab and the rates are rebuilt
						// for the new term band.
						if (which > -1) {
							if (btn == btn_rate) {
								btn.setText(loanrate1[which]);
								onRateChanged(which);
							} else {
								if (type == 0) {
									loandatainfo.commerce_years = arr[which];
									// Index to months: index 0 gives 12, index 19 gives 240.
									loandatainfo.loanMonth_s = (which + 1) * 12;
								} else if (type == 1) {
									loandatainfo.reserve_years = arr[which];
									// Clearing the saved fund rate makes the next tab restore use
									// the table rate for the new term instead of an older value.
									loandatainfo.reserve_rate = "";
									loandatainfo.loanMonth_g = (which + 1) * 12;
								} else if (type == 2) {
									loandatainfo.mix_years = arr[which];
									loandatainfo.mix_rate_g = "";
									loandatainfo.loanMonth_mix = (which + 1) * 12;
								}
								loanMonth = (which + 1) * 12;
								btn.setText(arr[which]);
								// Tells onRadioChanged to replace any custom rate with the table
								// rate for the newly chosen term.
								isYear = true;
								changeRate();
							}
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 利率的修改
	 * */
	private void onRateChanged(int item) {
		// Tiers 1 to 3 scale all four base commercial rates (×0.85, ×0.7, ×1.1) and cache the
		// results for changeRate and compute; fund rates are never scaled. Custom (4) shows the
		// base rates, and the user's typed rate is then used by compute.
		try {
			if (item > -1 && loanrate1 != null) {
				switch (item) {
				case 0:
					checked = 0;
					onRadioChanged(type, commerce_1, commerce_1_3, commerce_3_5, commerce_5_30, reserve_1_5,
							reserve_5_30);
					break;
				case 1:
					checked = 1;
					// For example a base of "0.0565" scaled by 0.85 is about 0.0480, shown as
					// "4.80".
					commerce_1_a = String.valueOf(Double.valueOf(commerce_1) * 0.85);
					commerce_1_3_a = String.valueOf(Double.valueOf(commerce_1_3) * 0.85);
					commerce_3_5_a = String.valueOf(Double.valueOf(commerce_3_5) * 0.85);
					commerce_5_30_a = String.valueOf(Double.valueOf(commerce_5_30) * 0.85);
					onRadioChanged(type, commerce_1_a, commerce_1_3_a, commerce_3_5_a, commerce_5_30_a, reserve_1_5,
							reserve_5_30);
					break;
				case 2:
					checked = 2;
					commerce_1_b = String.valueOf(Double.valueOf(commerce_1) * 0.7);
					commerce_1_3_b = String.valueOf(Double.valueOf(commerce_1_3) * 0.7);
					commerce_3_5_b = String.valueOf(Double.valueOf(commerce_3_5) * 0.7);
					commerce_5_30_b = String.valueOf(Double.valueOf(commerce_5_30) * 0.7);
					onRadioChanged(type, commerce_1_b, commerce_1_3_b, commerce_3_5_b, commerce_5_30_b, reserve_1_5,
							reserve_5_30);
					break;
				case 3:
					checked = 3;
					commerce_1_c = String.valueOf(Double.valueOf(commerce_1) * 1.1);
					commerce_1_3_c = String.valueOf(Double.valueOf(commerce_1_3) * 1.1);
					commerce_3_5_c = String.valueOf(Double.valueOf(commerce_3_5) * 1.1);
					commerce_5_30_c = String.valueOf(Double.valueOf(commerce_5_30) * 1.1);
					onRadioChanged(type, commerce_1_c, commerce_1_3_c, commerce_3_5_c, commerce_5_30_c, reserve_1_5,
							reserve_5_30);
					break;
				case 4:
					checked = 4;
					onRadioChanged(type, commerce_1, commerce_1_3, commerce_3_5, commerce_5_30, reserve_1_5,
							reserve_5_30);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String formatNumber2(double d) throws Exception {
		// Adds 1e-8 before rounding so a value meant to sit on a .xx5 tie but held just below it
		// in binary, such as 4.33499999…, is pushed past the tie and formats as 4.34.
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(d + 0.00000001);
	}

	/**
	 * 校验输入并计算，结果交给LoanResultActivity显示
	 */
	private void compute() {
		// Amounts above 10000 (ten-thousand-yuan units) and rates above 100 are refused. A lone
		// "." is tested first because Double.valueOf cannot parse it.
		if (type != 2) {
			if (!StringUtils.isNullOrEmpty(et_price_g.getText().toString())) {
				if (".".equals(et_price_g.getText().toString())) {
					Utils.toast(mContext, "请输入正确的贷款总额");
					return;
				} else if (Double.valueOf(et_price_g.getText().toString()) > 10000) {
					Utils.toast(mContext, "您输入的贷款总额太大，请重新输入");
					return;
				}

			}
		} else {
			if (!StringUtils.isNullOrEmpty(et_price_g.getText().toString())) {
				if (".".equals(et_price_g.getText().toString())) {
					Utils.toast(mContext, "请输入正确的贷款总额");
					return;
				} else if (Double.valueOf(et_price_g.getText().toString()) > 10000) {
					Utils.toast(mContext, "您输入的贷款总额太大，请重新输入");
					return;
				}
			}
			if (!StringUtils.isNullOrEmpty(et_price_s.getText().toString())) {
				if (".".equals(et_price_s.getText().toString())) {
					Utils.toast(mContext, "请输入正确的贷款总额");
					return;
				} else if (Double.valueOf(et_price_s.getText().toString()) > 10000) {
					Utils.toast(mContext, "您输入的贷款总额太大，请重新输入");
					return;
				}
			}
			if (StringUtils.isNullOrEmpty(et_rate_g.getText().toString())) {
				Utils.toast(mContext, "贷款利率不能为空");
				return;
			} else if (".".equals(et_rate_g.getText().toString())) {
				Utils.toast(mContext, "请输入正确的利率");
				return;
			} else if (Double.valueOf(et_rate_g.getText().toString()) > 100) {
				Utils.toast(mContext, "您输入的利率太高,请重新输入");
				return;
			}
			if (StringUtils.isNullOrEmpty(et_rate_s.getText().toString())) {
				Utils.toast(mContext, "贷款利率不能为空");
				return;
			} else if (".".equals(et_rate_s.getText().toString())) {
				Utils.toast(mContext, "请输入正确的利率");
				return;
			} else if (Double.valueOf(et_rate_s.getText().toString()) > 100) {
				Utils.toast(mContext, "您输入的利率太高,请重新输入");
				return;
			}
		}
		// Single-loan tabs check only the rate field their tab uses; combined mode checked both
		// above.
		if (type == 1) {
			if (StringUtils.isNullOrEmpty(et_rate_g.getText().toString())) {
				Utils.toast(mContext, "贷款利率不能为空");
				return;
			} else if (".".equals(et_rate_g.getText().toString())) {
				Utils.toast(mContext, "请输入正确的利率");
				return;
			} else if (Double.valueOf(et_rate_g.getText().toString()) > 100) {
				Utils.toast(mContext, "您输入的利率太高,请重新输入");
				return;
			}
		} else if (type == 0) {
			if (StringUtils.isNullOrEmpty(et_rate_s.getText().toString())) {
				Utils.toast(mContext, "贷款利率不能为空");
				return;
			} else if (".".equals(et_rate_s.getText().toString())) {
				Utils.toast(mContext, "请输入正确的利率");
				return;
			} else if (Double.valueOf(et_rate_s.getText().toString()) > 100) {
				Utils.toast(mContext, "您输入的利率太高,请重新输入");
				return;
			}
		}
		try {
			// Term bands: exactly 12 months, 13–36, 37–60 and longer. The fund rate uses the
			// short-term fund rate up to 60 months; the commercial rate comes from the tier-scaled
			// set chosen by checked, and checked 4 leaves commerce_rate unchanged here.
			if (loanMonth == 12) {
				if (checked == 0) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 1) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1_a) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 2) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1_b) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 3) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1_c) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				}
			} else if (loanMonth > 12 && loanMonth <= 36) {
				if (checked == 0) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1_3) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 1) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1_3_a) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 2) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1_3_b) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 3) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_1_3_c) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				}
			} else if (loanMonth > 36 && loanMonth <= 60) {
				if (checked == 0) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_3_5) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 1) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_3_5_a) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 2) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_3_5_b) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				} else if (checked == 3) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_3_5_c) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100) + "%";
				}
			} else {
				if (checked == 0) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_5_30) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_5_30) * 100) + "%";
				} else if (checked == 1) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_5_30_a) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_5_30) * 100) + "%";
				} else if (checked == 2) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_5_30_b) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_5_30) * 100) + "%";
				} else if (checked == 3) {
					commerce_rate = formatNumber2(Double.valueOf(commerce_5_30_c) * 100) + "%";
					reserve_rate = formatNumber2(Double.valueOf(reserve_5_30) * 100) + "%";
				}
			}
			// For a custom tier the commercial rate is whatever the field shows.
			if ("自定义".equals(btn_rate.getText().toString())) {
				commerce_rate = et_rate_s.getText().toString() + "%";
			}
			// When the band's fund rate does not match the field text, the field text is used, so
			// a typed fund rate takes effect.
			if (!reserve_rate.equals(et_rate_g.getText().toString())) {
				reserve_rate = et_rate_g.getText().toString() + "%";
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// These stay empty if a calculation step throws, and the result screen is still opened
		// with them.
		String payTotalMoney = "", loanTotalMoney = "", interest = "";
		ArrayList<String> avg = new ArrayList<String>();
		try {
			if (type == 0) {// 商业贷款计算
				if ("".equals(et_price_g.getText().toString().trim())) {
					Utils.toast(mContext, "请填写贷款总额!");
					et_price_g.requestFocus();
					Utils.showSoftKeyBroad(mContext, et_price_g);
					return;
				}
				ComputeResult cr;
				// Equal installment returns one payment used for every month and has "元" appended;
				// equal principal returns one payment per month without the unit.
				if (loanType == BENXI) {
					cr = getComputeResult(loanMonth, et_price_g, commerce_rate, false);
					for (int i = 0; i < cr.avg.length; i++) {
						avg.add(formatNumber(cr.avg[i]) + "元");
					}
				} else {
					cr = getComputeResult(loanMonth, et_price_g, commerce_rate);
					for (int i = 0; i < cr.avg.length; i++) {
						avg.add(formatNumber(cr.avg[i]));
					}
				}
				payTotalMoney = formatNumber1(cr.total);
				loanTotalMoney = formatNumber1(cr.loanCeiling);
				// Interest is total repaid minus principal, both converted to ten-thousand-yuan
				// text.
				interest = formatNumber1(cr.total - cr.loanCeiling);
			} else if (type == 1) {// 公积金贷款计算
				if ("".equals(et_price_g.getText().toString().trim())) {
					Utils.toast(mContext, "请填写贷款总额!");
					et_price_g.requestFocus();
					Utils.showSoftKeyBroad(mContext, et_price_g);
					return;
				}
				ComputeResult cr;
				if (loanType == BENXI) {
					cr = getComputeResult(loanMonth, et_price_g, reserve_rate, false);
					for (int i = 0; i < cr.avg.length; i++) {
						avg.add(formatNumber(cr.avg[i]) + "元");
					}
				} else {
					cr = getComputeResult(loanMonth, et_price_g, reserve_rate);
					for (int i = 0; i < cr.avg.length; i++) {
						avg.add(formatNumber(cr.avg[i]));
					}
				}

				payTotalMoney = formatNumber1(cr.total);
				loanTotalMoney = formatNumber1(cr.loanCeiling);
				interest = formatNumber1(cr.total - cr.loanCeiling);
			} else {// 组合贷款计算
				if ("".equals(et_price_g.getText().toString().trim())) {
					Utils.toast(mContext, "请填写公积金贷款总额!");
					et_price_g.requestFocus();
					Utils.showSoftKeyBroad(mContext, et_price_g);
					return;
				}
				if ("".equals(et_price_s.getText().toString().trim())) {
					Utils.toast(mContext, "请填写商业贷款总额!");
					et_price_s.requestFocus();
					Utils.showSoftKeyBroad(mContext, et_price_s);
					return;
				}
				ComputeResult cr_1, cr_2;
				if (loanType == BENXI) {
					// The fund part uses et_price_g and the commercial part uses et_price_s;
					// monthly figures are summed index by index, and in equal-installment mode
					// each array has one element.
					cr_1 = getComputeResult(loanMonth, et_price_g, reserve_rate, false);
					cr_2 = getComputeResult(loanMonth, et_price_s, commerce_rate, false);
					for (int i = 0; i < cr_1.avg.length; i++) {
						avg.add(formatNumber(cr_1.avg[i] + cr_2.avg[i]) + "元");
					}
				} else {
					cr_1 = getComputeResult(loanMonth, et_price_g, reserve_rate);
					cr_2 = getComputeResult(loanMonth, et_price_s, commerce_rate);
					for (int i = 0; i < cr_1.avg.length; i++) {
						avg.add(formatNumber(cr_1.avg[i] + cr_2.avg[i]));
					}
				}

				payTotalMoney = formatNumber1(cr_1.total + cr_2.total);
				loanTotalMoney = formatNumber1(cr_1.loanCeiling + cr_2.loanCeiling);
				interest = formatNumber1(cr_1.total + cr_2.total - (cr_1.loanCeiling + cr_2.loanCeiling));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rates are passed as the raw field text plus "%", not the band rates worked out above.
		Intent intent = new Intent();
		intent.setClass(mContext, LoanResultActivity.class);
		intent.putExtra("payTotalMoney", payTotalMoney);
		intent.putExtra("loanTotalMoney", loanTotalMoney);
		intent.putExtra("interest", interest);
		intent.putExtra("loanType", loanType);
		intent.putExtra("month", loanMonth + "");
		intent.putExtra("rate_g", et_rate_g.getText().toString() + "%");
		intent.putExtra("type", type);
		intent.putExtra("rate_s", et_rate_s.getText().toString() + "%");
		intent.putStringArrayListExtra("avg", avg);
		startActivity(intent);
	}

	/**
	 * 等额本金 计算 每月还款额、还款总额
	 * 
	 * @param month
	 * @param total
	 * @param rate
	 * @return
	 */
	private ComputeResult getComputeResult(int month, double total, double rate) {
		// Equal principal: the loan in yuan is split into equal principal parts and each month
		// adds interest on what remains. With 100 (one million yuan), 4.9% and 240 months: the
		// monthly rate is 4.9 / 1200 ≈ 0.0040833, the principal part is 4166.67, month 0 pays
		// 4083.33 + 4166.67 = 8250.00, and the last month pays about 4183.68.
		ComputeResult cr = new ComputeResult(month);
		double loanCeiling = total * 10000;
		double lilv_month = rate / 1200;
		double benjin_money = loanCeiling * 1.0 / month;
		try {
			for (int i = 0; i < month; i++) {
				cr.avg[i] = getMonthMoney2(lilv_month, loanCeiling, benjin_money, i);
				cr.total += cr.avg[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cr.loanCeiling = loanCeiling;
		return cr;
	}

	/**
	 * 等额本息
	 */
	private ComputeResult getComputeResult(int month, double total, double rate, boolean b) {
		// Equal installment: payment = P·r·(1+r)^n / ((1+r)^n − 1). One million yuan at 4.9% over
		// 240 months gives about 6544.44 a month and about 1,570,666 in total. A zero rate makes
		// the formula 0/0, which yields NaN.
		ComputeResult cr = new ComputeResult(1);
		double loanCeiling = total * 10000;
		double lilv_month = rate / 1200;
		cr.avg[0] = (loanCeiling * lilv_month * Math.pow(1 + lilv_month, month)) / (Math.pow(1 + lilv_month, month) - 1);
		cr.loanCeiling = loanCeiling;
		cr.total = cr.avg[0] * month;
		return cr;
	}

	/**
	 * 等额本金
	 */
	private ComputeResult getComputeResult(int month, EditText et_total, String strRate) {
		// A trailing dot is removed before parsing, so "100." is read as 100.
		String totalText = et_total.getText().toString();
		if (totalText.lastIndexOf(".") == totalText.length() - 1) {
			totalText = totalText.replaceAll("\\.", "");
		}
		double total = Double.parseDouble(totalText);
		// The rate text must end with exactly one character to drop, the "%" added in compute:
		// "4.90%" gives 4.90.
		double ratePercent = Double.valueOf(strRate.substring(0, strRate.length() - 1));
		return getComputeResult(month, total, ratePercent);
	}

	/**
	 * 等额本息
	 */
	private ComputeResult getComputeResult(int month, EditText et_total, String strRate, boolean b) {
		String totalText = et_total.getText().toString();
		if (totalText.lastIndexOf(".") == totalText.length() - 1) {
			totalText = totalText.replaceAll("\\.", "");
		}
		double total = Double.parseDouble(totalText);
		double ratePercent = Double.valueOf(strRate.substring(0, strRate.length() - 1));
		return getComputeResult(month, total, ratePercent, b);
	}

	/**
	 * 四舍五入保留2位小数
	 */
	public String formatNumber(double d) throws Exception {
		// Two decimals with grouping, e.g. 6544.4387 gives "6,544.44".
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(d);
	}

	/**
	 * 换算为万元，四舍五入保留3位小数
	 */
	public String formatNumber1(double d) throws Exception {
		// Converts yuan to ten-thousand-yuan units with three decimals, e.g. 1570665.6 gives
		// "157.067".
		DecimalFormat df = new DecimalFormat("#,##0.000");
		return df.format(d / 10000);
	}

	/**
	 * 等额本金 计算第cur_month期的月还款额
	 * 
	 * @param lilv_month
	 * @param total
	 * @param benjin_money
	 * @param cur_month
	 * @return
	 * @throws Exception
	 */
	private double getMonthMoney2(double lilv_month, double total, double benjin_money, int cur_month) throws Exception {
		// Remaining principal after cur_month payments, times the monthly rate, plus the fixed
		// principal part; cur_month 0 charges interest on the full loan.
		return (total - cur_month * benjin_money) * lilv_month + benjin_money;
	}

	/**
	 * Holds one payment per month for equal principal or a single payment for equal installment,
	 * plus the total repaid and the principal in yuan.
	 */
	class ComputeResult {
		public double avg[] = null;
		public double total = 0;
		public double loanCeiling = 0;

		public ComputeResult(int month) {
			avg = new double[month];
		}
	}

	/**
	 * 利率的判断
	 */
	private void onRadioChanged(int type, String commerce_1, String commerce_1_3, String commerce_3_5,
			String commerce_5_30, String reserve_1_5, String reserve_5_30) {
		// The parameters shadow the base-rate fields, so the caller's tier-scaled set is used. The
		// chosen band is written to commerce_rate and reserve_rate as two-decimal percent text
		// without "%".
		try {
			if (loanMonth == 12) {
				commerce_rate = formatNumber2(Double.valueOf(commerce_1) * 100);
				reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100);
			} else if (loanMonth > 12 && loanMonth <= 36) {
				commerce_rate = formatNumber2(Double.valueOf(commerce_1_3) * 100);
				reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100);
			} else if (loanMonth > 36 && loanMonth <= 60) {
				commerce_rate = formatNumber2(Double.valueOf(commerce_3_5) * 100);
				reserve_rate = formatNumber2(Double.valueOf(reserve_1_5) * 100);
			} else {
				commerce_rate = formatNumber2(Double.valueOf(commerce_5_30) * 100);
				reserve_rate = formatNumber2(Double.valueOf(reserve_5_30) * 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Picks the long and short tier labels; for checked 4 the previous labels remain.
		if (checked == 0) {
			rate_type = "基准利率";
			rate_s = "基准利率";
		} else if (checked == 1) {
			rate_type = "首套房优惠(15%)利率";
			rate_s = "优惠(15%)";
		} else if (checked == 2) {
			rate_type = "首套房优惠(30%)利率";
			rate_s = "优惠(30%)";
		} else if (checked == 3) {
			rate_type = "第二套房上浮(10%)利率";
			rate_s = "上浮(10%)";
		}
		if (type == 0) {// 商业贷款
			line.setVisibility(View.GONE);
			rl_loan_s.setVisibility(View.GONE);
			ll_rate_g.setVisibility(View.GONE);
			ll_rate_s.setVisibility(View.VISIBLE);
			tv_loanrate_s.setText("贷款利率");
			tv_loantotal.setText("贷款总额");
			// A custom commercial rate is kept and described as-is unless a term was just picked;
			// otherwise the table rate is written into the field, which the watcher recognises as
			// not a user edit.
			if ("自定义".equals(btn_rate.getText().toString()) && !isYear) {
				tv_ratedirection.setText((loanMonth / 12) + "年" + "商业贷款自定义利率" + et_rate_s.getText().toString()
						+ "%，其他利率请到更多中修改或者直接输入。");
			} else {
				et_rate_s.setText(commerce_rate);
				tv_ratedirection.setText(rate_text + (loanMonth / 12) + "年" + "商业贷款" + rate_type + commerce_rate
						+ "%，其他利率请到更多中修改或者直接输入。");
			}

		} else if (type == 1) {// 公积金贷款
			line.setVisibility(View.GONE);
			rl_loan_s.setVisibility(View.GONE);
			ll_rate_s.setVisibility(View.GONE);
			ll_rate_g.setVisibility(View.VISIBLE);
			tv_loanrate.setText("贷款利率");
			tv_loantotal.setText("贷款总额");
			// In the fund tab a fund rate that differs from the table counts as custom, since fund
			// rates have no tier button.
			if (!reserve_rate.equals(et_rate_g.getText().toString()) && !isYear) {
				tv_ratedirection.setText((loanMonth / 12) + "年" + "公积金贷款自定义利率" + et_rate_g.getText().toString()
						+ "%，其他利率请到更多中修改或者直接输入。");
			} else {
				et_rate_g.setText(reserve_rate);
				tv_ratedirection.setText(rate_text + (loanMonth / 12) + "年" + "公积金贷款利率" + reserve_rate
						+ "%，其他利率请到更多中修改或者直接输入。");
			}
		} else {
			// Combined mode shows both rate rows and the second amount row and describes both
			// rates, naming each as custom or table-based.
			line.setVisibility(View.VISIBLE);
			ll_rate_g.setVisibility(View.VISIBLE);
			ll_rate_s.setVisibility(View.VISIBLE);
			rl_loan_s.setVisibility(View.VISIBLE);
			tv_loanrate_s.setText("商业贷款利率");
			tv_loanrate.setText("公积金贷款利率");
			tv_loantotal.setText("公积金贷款总额");
			if ("自定义".equals(btn_rate.getText().toString()) && !isYear) {
				if (reserve_rate.equals(et_rate_g.getText().toString())) {
					tv_ratedirection.setText((loanMonth / 12) + "年" + "商业贷款自定义利率" + et_rate_s.getText().toString()
							+ "%、" + rate_text + (loanMonth / 12) + "年公积金贷款利率" + reserve_rate
							+ "%，其他利率请到更多中修改或者直接输入。");
				} else {
					tv_ratedirection.setText((loanMonth / 12) + "年" + "商业贷款自定义利率" + et_rate_s.getText().toString()
							+ "%、" + "公积金贷款自定义利率" + et_rate_g.getText().toString() + "%，其他利率请到更多中修改或者直接输入。");
				}
			} else {
				et_rate_s.setText(commerce_rate);
				if (reserve_rate.equals(et_rate_g.getText().toString()) || isYear) {
					tv_ratedirection.setText(rate_text + (loanMonth / 12) + "年" + "商业贷款" + rate_type + commerce_rate
							+ "%、" + "公积金贷款利率" + reserve_rate + "%，其他利率请到更多中修改或者直接输入。");
				} else {
					tv_ratedirection
							.setText(rate_text + (loanMonth / 12) + "年" + "商业贷款" + rate_type + commerce_rate + "%、"
									+ "公积金贷款自定义利率" + et_rate_g.getText().toString() + "%，其他利率请到更多中修改或者直接输入。");
				}

			}
			// The fund field is overwritten only when it already matches the table rate or a new
			// term was picked, so a typed fund rate survives other refreshes.
			if (reserve_rate.equals(et_rate_g.getText().toString()) || isYear) {
				et_rate_g.setText(reserve_rate);
			}
		}
		// After a term change on a custom commercial rate, the last tier label is restored and its
		// index looked up; isYear is cleared before changeRate so the nested call keeps the rates
		// instead of repeating this step.
		if ("自定义".equals(btn_rate.getText().toString())) {
			if (isYear) {
				btn_rate.setText(rate_s);
				checked = getItemPosition(loanrate1, rate_s, btn_rate);
				isYear = false;
				changeRate();
			}
		}
		isYear = false;

	}

	private void initRateData() {
		try {
			// If several entries are marked "1" the last one wins; rate_text is the entry name
			// without its final four characters. Fields already copied stay set if a later step
			// throws.
			for (int i = 0; i < loanlist.size(); i++) {
				if ("1".equals(loanlist.get(i).defaultshow)) {
					commerce_1 = loanlist.get(i).commercefirst;
					commerce_1_3 = loanlist.get(i).commercesecond;
					commerce_3_5 = loanlist.get(i).commerceone;
					commerce_5_30 = loanlist.get(i).commerceten;
					reserve_1_5 = loanlist.get(i).fundone;
					reserve_5_30 = loanlist.get(i).fundten;
					rate_text = loanlist.get(i).calculatename.substring(0, loanlist.get(i).calculatename.length() - 4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class RequestRateAsy extends AsyncTask<String, Void, List<LoanRateInfo>> {

		@Override
		protected void onPostExecute(List<LoanRateInfo> result) {
			// A null result (fetch failed) leaves the current rates in place; on success the table
			// is saved, the default is picked again and the display is rebuilt with base rates.
			if (result != null) {
				UtilsLog.e("msg", result.size() + "");
				if (!result.isEmpty()) {
					UtilsLog.e("msg", result.get(0).calculatename);
				}
				loanlist = result;
				saveLoanInfo();
				initRateData();
				onRadioChanged(type, commerce_1, commerce_1_3, commerce_3_5, commerce_5_30, reserve_1_5, reserve_5_30);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<LoanRateInfo> doInBackground(String... params) {
			List<LoanRateInfo> list = null;
			try {
				// Parses each "item" element of the response into a LoanRateInfo; any exception
				// leaves null for onPostExecute.
				list = HttpApi.getListByPullXml(params[0], null, "item", LoanRateInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return list;
		}

	}

	/**
	 * 从assest加载利率
	 * */
	private void loadRateFromXml() {
		InputStream inStream = null;
		try {
			// The bundled table is used on first run; on success it is also saved so later starts
			// read the stored copy.
			inStream = getResources().getAssets().open("loan_info.xml");
			String xmls = StringUtils.getContentByString1(inStream);

			loanlist = XmlParserManager.getBeanList(xmls, "item", LoanRateInfo.class);
			if (loanlist == null) {
				loanlist = new ArrayList<LoanRateInfo>();
			}
			saveLoanInfo();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reused as the loop variable in loadRateFromShare; each pass assigns a new instance before
	 * adding it.
	 */
	private LoanRateInfo loanRateInfo;

	/**
	 * 从SharedPreferences加载利率
	 * */
	private void loadRateFromShare() {
		try {

			// Each key holds one comma-joined column written by saveLoanInfo; split drops the
			// trailing empty element, so entry i is rebuilt from index i of every column. A column
			// shorter than the names throws, leaving the entries built so far. The "big" and
			// "small" keys map back to the ten and one fields in the same way saveLoanInfo wrote
			// them.
			String[] name = loanRateShare.getString("loan_name", "").split(",");
			String[] commerce_first = loanRateShare.getString("loan_commerce_first", "").split(",");
			String[] commerce_second = loanRateShare.getString("loan_commerce_second", "").split(",");
			String[] commerce_big = loanRateShare.getString("loan_commerce_big", "").split(",");
			String[] commerce_small = loanRateShare.getString("loan_commerce_small", "").split(",");
			String[] reserve_big = loanRateShare.getString("loan_reserve_big", "").split(",");
			String[] reserve_small = loanRateShare.getString("loan_reserve_small", "").split(",");
			String[] state = loanRateShare.getString("loan_state", "").split(",");

			for (int i = 0; i < name.length; i++) {
				loanRateInfo = new LoanRateInfo();
				loanRateInfo.calculatename = name[i];
				loanRateInfo.commercefirst = commerce_first[i];
				loanRateInfo.commercesecond = commerce_second[i];
				loanRateInfo.commerceone = commerce_small[i];
				loanRateInfo.commerceten = commerce_big[i];
				loanRateInfo.fundone = reserve_small[i];
				loanRateInfo.fundten = reserve_big[i];
				loanRateInfo.defaultshow = state[i];
				loanlist.add(loanRateInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存利率到SharedPreferences
	 * */
	private void saveLoanInfo() {
		try {
			String name = "";
			String commercefirst = "";
			String commercesecond = "";
			String commerceten = "";
			String commerceone = "";
			String fundten = "";
			String fundone = "";
			String defaultshow = "";
			if (loanRateShare != null && loanlist != null) {
				// Clears and commits first so no keys from an older table remain, then writes each
				// column with a trailing comma (two entries A and B give "A,B,") and sets the
				// "loan_time" marker that initData checks.
				SharedPreferences.Editor editor = loanRateShare.edit();
				editor.clear();
				editor.commit();
				for (int i = 0; i < loanlist.size(); i++) {
					name += loanlist.get(i).calculatename + ",";
					commercefirst += loanlist.get(i).commercefirst + ",";
					commercesecond += loanlist.get(i).commercesecond + ",";
					commerceten += loanlist.get(i).commerceten + ",";
					commerceone += loanlist.get(i).commerceone + ",";
					fundten += loanlist.get(i).fundten + ",";
					fundone += loanlist.get(i).fundone + ",";
					defaultshow += loanlist.get(i).defaultshow + ",";
				}
				editor.putString("loan_name", name);
				editor.putString("loan_commerce_first", commercefirst);
				editor.putString("loan_commerce_second", commercesecond);
				editor.putString("loan_commerce_big", commerceten);
				editor.putString("loan_commerce_small", commerceone);
				editor.putString("loan_reserve_big", fundten);
				editor.putString("loan_reserve_small", fundone);
				editor.putString("loan_state", defaultshow);
				editor.putString("loan_time", "1");
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		btn_loan_s = (Button) findViewById(R.id.btn_loan_s);
		btn_loan_g = (Button) findViewById(R.id.btn_loan_g);
		btn_loan_mix = (Button) findViewById(R.id.btn_loan_mix);
		tv_loantotal = (TextView) findViewById(R.id.tv_loantotal);
		et_price_g = (EditText) findViewById(R.id.et_price_g);
		et_price_s = (EditText) findViewById(R.id.et_price_s);
		rl_loan_s = (RelativeLayout) findViewById(R.id.rl_loan_s);
		btn_years = (Button) findViewById(R.id.btn_years);
		tv_loanrate = (TextView) findViewById(R.id.tv_loanrate);
		tv_loanrate_s = (TextView) findViewById(R.id.tv_loanrate_s);
		btn_rate = (Button) findViewById(R.id.btn_rate);
		et_rate_g = (EditText) findViewById(R.id.et_rate_g);
		et_rate_s = (EditText) findViewById(R.id.et_rate_s);
		tv_ratedirection = (TextView) findViewById(R.id.tv_ratedirection);
		btn_compute = (Button) findViewById(R.id.btn_compute);
		ll_rate_s = (RelativeLayout) findViewById(R.id.ll_rate_s);
		ll_rate_g = (RelativeLayout) findViewById(R.id.ll_rate_g);
		line = findViewById(R.id.line);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		loan_tyle = (RadioGroup) findViewById(R.id.loan_tyle);
		loan_interest = (RadioButton) findViewById(R.id.loan_interest);
		loan_captial = (RadioButton) findViewById(R.id.loan_captial);
		// Marks the commercial tab as selected to match the default type of 0.
		btn_loan_s.setSelected(true);
	}
}
