/*
 * Lets the user pick a mortgage or tax calculator and opens it, logging each choice to analytics.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

public class LoanActivity extends BaseActivity {

	private RelativeLayout rl_loan, rl_tax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// from == 1 uses BaseActivity's setView with a titled bar; any other value, including a
		// missing extra, shows the bare layout.
		int from = getIntent().getIntExtra("from", 0);
		if (from == 1) {
			setView(R.layout.loan,1);
			setTitle("返回", "房贷计算器", "", "");
		} else {
			setContentView(R.layout.loan);
		}
		Analytics.showPageView("新房帮app-2.4.0-房贷计算器页");
		rl_loan = (RelativeLayout) findViewById(R.id.rl_loan);
		rl_tax = (RelativeLayout) findViewById(R.id.rl_tax);
		rl_loan.setOnClickListener(this);
		rl_tax.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_tax:
			Analytics.trackEvent("新房帮app-2.4.0-房贷计算器页", "点击", "税费计算器");
			intent = new Intent();
			intent.setClass(LoanActivity.this, TaxComputeActivity.class);
			// Both calculators receive from = 1, the same value this screen checks for its titled
			// layout.
			intent.putExtra("from", 1);
			startActivityForAnima(intent);
			break;
		case R.id.rl_loan:
			Analytics.trackEvent("新房帮app-2.4.0-房贷计算器页", "点击", "贷款计算器");
			intent = new Intent();
			intent.setClass(LoanActivity.this, LoanComputeActivity.class);
			intent.putExtra("from", 1);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
		// The base handler runs after the switch, so it also sees clicks on these two rows.
		super.onClick(v);
	}
}
