/*
 * Collects a unit price and an area in two text fields, keeps each field's text in range as the
 * user types, and on the compute button checks that both are filled before passing the raw strings
 * as the "price" and "area" extras to TaxResultActivity. onCreate sets the layout and title, then
 * calls initView before registerListener, since the listeners attach to the views that initView
 * looks up. The two text watchers apply the same rules, each to its own field.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class TaxComputeActivity extends BaseActivity {
	private EditText et_price;
	private EditText et_area;
	private Button btn_compute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-税费计算器页");
		setView(R.layout.xfb_tax_compute, 1);
		setTitle("返回", "税费计算器", "");

		initView();
		registerListener();
	}

	private void initView() {
		et_price = (EditText) findViewById(R.id.et_price);
		et_area = (EditText) findViewById(R.id.et_area);
		btn_compute = (Button) findViewById(R.id.btn_compute);
	}

	private void registerListener() {
		// Clicking the button only calls compute, which does the validation and the navigation.
		btn_compute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compute();

			}

		});
		et_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// The precision check runs only when a dot exists and is not the last character.
				// For example, "12.345678" has the six-character decimal part "345678", so the
				// last character is dropped, giving "12.34567".
				if (str.indexOf(".") != -1 && str.indexOf(".") != str.length() - 1) {
					String decimals = str.substring(str.indexOf(".") + 1, str.length());
					// 不能超过小数点后5位的只能输入到小数点后5位
					if (decimals.length() > 5) {
						str = str.substring(0, str.length() - 1);
						// setText from inside onTextChanged notifies this watcher again with the
						// shortened text, which then goes through the same checks.
						et_price.setText(str);
						// setText moves the cursor, so it is put back at the end of the new text.
						et_price.setSelection(str.length());
						Utils.toast(mContext, "超出最小精度值0.00001");
					}
				}

				// Empty text and a lone "." are skipped here because Double.parseDouble throws
				// NumberFormatException on both.
				if ("".equals(str.trim()) == false && ".".equals(str.trim()) == false) {
					double d = Double.parseDouble(str);
					// 大小不能小于0
					if (d < 0) {
						et_price.setText("0");
						et_price.setSelection("0".length());
						Utils.toast(mContext, "最小值为0");
					}
					else if (d == 0 && str.lastIndexOf("0") != 0) {
						et_price.setText("0");
						et_price.setSelection("0".length());
					}

				}
				else if (".".equals(str)) {
					et_price.setText("0.");
					et_price.setSelection("0.".length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// These are the same precision, negative, zero and lone-dot rules as the price watcher,
		// applied to the area field.
		et_area.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				if (str.indexOf(".") != -1 && str.indexOf(".") != str.length() - 1) {
					String decimals = str.substring(str.indexOf(".") + 1, str.length());
					// 不能超过小数点后5位的只能输入到小数点后5位
					if (decimals.length() > 5) {
						str = str.substring(0, str.length() - 1);
						et_area.setText(str);
						et_area.setSelection(str.length());
						Utils.toast(mContext, "超出最小精度值0.00001");
					}
				}

				if ("".equals(str.trim()) == false && ".".equals(str.trim()) == false) {
					double d = Double.parseDouble(str);
					// 大小不能小于0
					if (d < 0) {
						et_area.setText("0");
						et_area.setSelection("0".length());
						Utils.toast(mContext, "最小值为0");
					}
					else if (d == 0 && str.lastIndexOf("0") != 0) {
						et_area.setText("0");
						et_area.setSelection("0".length());
					}

				}
				else if (".".equals(str)) {
					et_area.setText("0.");
					et_area.setSelection("0.".length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Price is checked before area, and only the first empty field gets focus and the soft
	 * keyboard. Trimming is used only for the emptiness test. The untrimmed text is sent, and the
	 * result screen does the number parsing.
	 */
	private void compute() {
		Analytics.trackEvent("新房帮app-2.6.1-税费计算器", "点击", "开始计算");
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
			intent.putExtra("price", et_price.getText().toString());
			intent.putExtra("area", et_area.getText().toString());
			startActivityForAnima(intent);
		}
	}

}
