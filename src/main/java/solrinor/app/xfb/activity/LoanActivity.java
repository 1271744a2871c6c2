/*
 * A menu screen with two rows that open the loan calculator and the tax calculator. When the
 * "from" extra is 1 it uses BaseActivity's layout with a title bar; otherwise it shows the bare
 * layout. Each click logs an analytics event and then starts the target with from set to 1.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 贷款计算器界面
 * 
 * */
public class LoanActivity extends BaseActivity {

	private RelativeLayout rl_loan, rl_tax;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is absent, which selects the layout without the title bar.
		int from = getIntent().getIntExtra("from", 0);
		if (from == 1) {
			setView(R.layout.xfb_loan, 1);
			setTitle("返回", "房贷计算器", "", "");
		} else {
			setContentView(R.layout.xfb_loan);
		}
		Analytics.showPageView("新房帮app-2.6.1-房贷计算器页");
		
		rl_loan = (RelativeLayout) findViewById(R.id.rl_loan);
		rl_tax = (RelativeLayout) findViewById(R.id.rl_tax);
		// The activity itself is the click listener, so both rows are handled in onClick.
		rl_loan.setOnClickListener(this);
		rl_tax.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_loan:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器页", "点击", "贷款计算器");
			Intent intent = new Intent();
			intent.setClass(this, LoanComputeActivity.class);
			intent.putExtra("from", 1);
			startActivityForAnima(intent);
			break;
		case R.id.rl_tax:
			Analytics.trackEvent("新房帮app-2.6.1-房贷计算器页", "点击", "税费计算器");
			Intent intent2 = new Intent();
			intent2.setClass(this, TaxComputeActivity.class);
			intent2.putExtra("from", 1);
			startActivityForAnima(intent2);
			break;
		default:
			break;
		}
		// Runs after the switch for every click, including the two rows handled above.
		super.onClick(v);
	}
}
