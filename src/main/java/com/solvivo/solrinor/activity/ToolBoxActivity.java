/*
 * Shows a tool menu of five rows, each of which opens another screen. Every row uses this activity
 * as its click listener, and onClick picks the target activity by view id and starts it through
 * startActivityForAnima.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

/*
 * 工具箱
 */

public class ToolBoxActivity extends BaseActivity {

	private RelativeLayout rl_contacts;
	private RelativeLayout rl_compute;
	private RelativeLayout rl_tax;
	private RelativeLayout rl_redmine;
	private RelativeLayout rl_scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.toolbox, 1);
		setTitle("返回", "工具箱", "");
		initViews();
		registerlisner();
	}

	private void registerlisner() {
		// Passing this requires BaseActivity to act as a View.OnClickListener; its onClick is
		// overridden below.
		rl_contacts.setOnClickListener(this);
		rl_compute.setOnClickListener(this);
		rl_tax.setOnClickListener(this);
		rl_redmine.setOnClickListener(this);
		rl_scan.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first. Ids that are not listed fall through to default
		// and start nothing.
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {

		// 税费计算器
		case R.id.rl_tax:
			intent = new Intent(mContext, TaxComputeActivity.class);
			startActivityForAnima(intent);
			break;
		// 扫一扫
		case R.id.rl_scan:
			intent = new Intent(mContext, CaptureActivity.class);
			startActivityForAnima(intent);
			break;
		// 通讯录
		case R.id.rl_contacts:
			intent = new Intent(mContext, CustomerListActivity.class);
			startActivityForAnima(intent);
			break;

		// 贷款计算器
		case R.id.rl_compute:
			intent = new Intent(mContext, LoanComputeActivity.class);
			startActivityForAnima(intent);
			break;
		// 我的提醒
		case R.id.rl_redmine:
			intent = new Intent(mContext, CalendarRemindTabActivity.class);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		rl_compute = (RelativeLayout) findViewById(R.id.rl_compute);
		rl_tax = (RelativeLayout) findViewById(R.id.rl_tax);
		rl_redmine = (RelativeLayout) findViewById(R.id.rl_redmine);
		rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
	}
}
