/*
 * Lets the user type a whole number of points and shows its price as points × 0.01, switching the
 * buy button between an active and a grey style as the box fills or empties. Tapping the buy
 * button shows a centered success toast built from a custom layout. registerListener runs after
 * initViews because it attaches to the bound views, and it routes the button's clicks to this
 * activity's onClick.
 */
package solrinor.app.xfb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.StringUtils;

/**
 * 购买积分
 */

public class BuyScoreActivity extends BaseActivity {

	private TextView tv_account;
	private TextView tv_balance;
	private EditText et_score;
	private Button btn_buy;
	private TextView tv_money;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_buy_score, 1);
		setTitle("返回", "购买积分", "");
		initViews();
		initdatas();
		registerListener();
	}

	private void initdatas() {
		setTitle("返回", "购买积分", "");

	}

	private void initViews() {
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		et_score = (EditText) findViewById(R.id.et_score);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		tv_money = (TextView) findViewById(R.id.tv_money);

	}

	private void registerListener() {

		// Number-only input keeps the text parseable by Integer.valueOf below, since no sign or
		// decimal point can be typed.
		et_score.setInputType(InputType.TYPE_CLASS_NUMBER);
		btn_buy.setOnClickListener(this);
		et_score.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text counts as 0 points and gets the grey style; any non-empty text
				// switches to the active style.
				int score_number = 0;
				if (!StringUtils.isNullOrEmpty(et_score.getText().toString().trim())) {
					score_number = Integer.valueOf(et_score.getText().toString().trim());
					btn_buy.setBackgroundResource(R.drawable.xfb_btn_buy_score);
					btn_buy.setTextColor(Color.WHITE);
				} else {
					btn_buy.setBackgroundResource(R.drawable.xfb_iv_buy_score);
					btn_buy.setTextColor(getResources().getColor(R.color.btn_buy_score));
				}
				// The price is points times 0.01 as a double, e.g. 250 points shows '2.5' and 0
				// shows '0.0'.
				tv_balance.setText(score_number * 0.01 + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; this switch acts only on btn_buy.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_buy:
			showSuccess();
			break;

		default:
			break;
		}
	}

	private void showSuccess() {
		// The toast's text is empty because its view is replaced by the inflated success layout
		// wrapped in a LinearLayout.
		Toast toast1 = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		toast1.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout ll = new LinearLayout(this);
		view = LayoutInflater.from(mContext).inflate(R.layout.xfb_buy_score_success, null);
		ll.addView(view);
		toast1.setView(ll);
		toast1.show();
	}
}
