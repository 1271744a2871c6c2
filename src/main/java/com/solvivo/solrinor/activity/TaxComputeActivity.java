/*
 * Collects a unit price and an area, limits each field as the user types, and passes both strings
 * unchanged to TaxResultActivity when compute is pressed. The two text watchers apply the same
 * rules: at most five decimal places, a lone dot becomes "0.", and negative or redundant-zero
 * values collapse to "0". compute only checks that neither field is blank before it starts the
 * result screen.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

/*
 * 税费计算器
 */
public class TaxComputeActivity extends BaseActivity {

	private EditText et_price;
	private EditText et_area;
	private Button btn_compute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-税费计算器页");
		setView(R.layout.tax_compute, 1);
		setTitle("返回", "税费计算器", "");
		initView();
		registerListener();
	}

	/*
	 * 初始化控件内容
	 */
	private void initView() {
		et_price = (EditText) findViewById(R.id.et_price);
		et_area = (EditText) findViewById(R.id.et_area);
		btn_compute = (Button) findViewById(R.id.btn_compute);
	}

	/*
	 * 添加监听事件 btn_compute:进行计算 et_price、et_area:小数最多5位，最小值为0
	 */
	private void registerListener() {
		btn_compute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				compute();
			}
		});

		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();

				// Only looks at digits after a dot that is not the last character. Typing a sixth
				// decimal drops the last character, so "1.123456" becomes "1.12345". str is
				// updated as well, so the checks below see the trimmed text.
				if (str.indexOf(".") != -1
						&& str.indexOf(".") != (str.length() - 1)) {
					String temp = str.substring(str.indexOf(".") + 1,
							str.length());
					if (temp.length() > 5) {
						str = str.substring(0, str.length() - 1);
						et_price.setText(str);
						et_price.setSelection(str.length());// 游标置最后
						Utils.toast(mContext, "超出最小精度值0.00001");
					}
				}
				// Blank text and a bare dot skip the parse below; a bare dot is also rewritten as
				// "0.".
				if ("".equals(str.trim()) || ".".equals(str.trim())) {
					if (".".equals(str)) {
						et_price.setText("0.");
						et_price.setSelection("0.".length());// 游标置最后
					}
				} else {
					double parseDouble = Double.parseDouble(str);
					if (parseDouble < 0) {
						et_price.setText("0");
						et_price.setSelection("0".length());// 游标置最后
						Utils.toast(mContext, "最小值为0");
					} else if (parseDouble == 0) {
						// A zero value whose last '0' is not its first character is reset. For
						// example, "00" becomes "0", while "0" and "0." are kept because their
						// only '0' is at index 0.
						if (str.lastIndexOf("0") != 0) {
							et_price.setText("0");
							et_price.setSelection("0".length());// 游标置最后
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_area.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Applies the same rules as the price watcher to the area field.
				String str = s.toString();

				if (str.indexOf(".") != -1
						&& str.indexOf(".") != (str.length() - 1)) {
					String temp = str.substring(str.indexOf(".") + 1,
							str.length());
					if (temp.length() > 5) {
						str = str.substring(0, str.length() - 1);
						et_area.setText(str);
						et_area.setSelection(str.length());// 游标置最后
						Utils.toast(mContext, "超出最小精度值0.00001");
					}
				}
				if ("".equals(str.trim()) || ".".equals(str.trim())) {
					if (".".equals(str)) {
						et_area.setText("0.");
						et_area.setSelection("0.".length());// 游标置最后
					}
				} else {

					double parseDouble = Double.parseDouble(str);
					if (parseDouble < 0) {
						et_area.setText("0");
						et_area.setSelection("0".length());// 游标置最后
						Utils.toast(mContext, "最小值为0");
					} else if (parseDouble == 0) {
						if (str.lastIndexOf("0") != 0) {
							et_area.setText("0");
							et_area.setSelection("0".length());// 游标置最后
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/*
	 * 进行税费计算 comput()：判断单价和面积是否是空的
	 */
	private void compute() {
		Analytics.trackEvent("新房帮app-2.6.1-税费计算器", "点击", "开始计算");
		// Checks the price first. If the field is blank, it focuses that field and opens the
		// keyboard, and no result screen starts.
		if ("".equals(et_price.getText().toString().trim())) {
			Utils.toast(mContext, "请输入单价!");
			et_price.requestFocus();
			Utils.showSoftKeyBroad(mContext, et_price);
		} else if ("".equals(et_area.getText().toString().trim())) {
			Utils.toast(mContext, "请输入面积!");
			et_area.requestFocus();
			Utils.showSoftKeyBroad(mContext, et_area);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, TaxResultActivity.class);
			// Passes the raw text, which may still end in a dot such as "100."; TaxResultActivity
			// strips that trailing dot before parsing.
			intent.putExtra("price", et_price.getText().toString());
			intent.putExtra("area", et_area.getText().toString());
			startActivityForAnima(intent);
		}
	}
}
