/*
 * Account management page with two rows, basic info and identity verification. Each row logs a
 * click event and opens its screen with from set to 1 through startActivityForAnima.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.AttestStatusActivity;

/** 账户管理 */
public class AccountActivity extends BaseActivity{
	private RelativeLayout rl_info, rl_attest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With from 1 the page gets the base header layout and a back title. Any other value,
		// including an absent extra, uses the bare layout with no header.
		int from = getIntent().getIntExtra("from", 0);
		if (from == 1) {
			setView(R.layout.account, LAYOUT_TYPE_HEADER);
			setTitle("返回", "账户管理", "", "");
		} else
			setContentView(R.layout.account);
        Analytics.showPageView( "新房帮app-2.6.1-账户管理页");
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		rl_attest = (RelativeLayout) findViewById(R.id.rl_attest);
		
		rl_info.setOnClickListener(this);
		rl_attest.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_info:
			Analytics.trackEvent( "新房帮app-2.6.1-基本资料页", "点击", "基本资料");
			Intent intent = new Intent();
			intent.putExtra("from", 1);
			intent.setClass(this, UserInfoActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_attest:
			Analytics.trackEvent( "新房帮app-2.6.1-身份认证页", "点击", "身份认证");
			Intent intent0 = new Intent();
			intent0.putExtra("from", 1);
			intent0.setClass(this, AttestStatusActivity.class);
			startActivityForAnima(intent0);
			break;
		}
		// The base class's onClick runs after either row is handled, and also for any other
		// clicked id.
		super.onClick(v);
	}
}
