/*
 * Shows the account screen with the user's score total and two rows that open the score and wallet
 * screens. onCreate sets the layout and title, finds the views, routes row clicks to this
 * activity's onClick, and finally fills in the score when user info is loaded.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

public class MyAccountActivity extends BaseActivity {
	
	private RelativeLayout rl_score;//积分
	private RelativeLayout rl_packet;//红包
	
	private TextView tv_score_number;//积分数目
	private TextView tv_money;//红包利益金额数目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_account,1);
		setTitle("返回","我的账户","");
		initviews();
		registerListener();
		initdatas();
	}
	/**
	 * 控件初始化
	 */
	private void initviews() {
		rl_score = (RelativeLayout) findViewById(R.id.rl_score);
		rl_packet = (RelativeLayout) findViewById(R.id.rl_packet);
		tv_score_number = (TextView) findViewById(R.id.tv_score_number);
		tv_money = (TextView) findViewById(R.id.tv_money);
	}
	/**
	 * 控件注册监听
	 */
	private void registerListener() {
		rl_score.setOnClickListener(this);
		rl_packet.setOnClickListener(this);
	}
	/**
	 * 给控件填充数据
	 */
	private void initdatas() {
		// Without user info, the score text keeps whatever the layout gives it.
		if(mApp.getUserInfo() != null){
			tv_score_number.setText(mApp.getUserInfo().score_all);
		}
	}
	@Override
	public void onClick(View v) {
		// The base activity's onClick runs first for every click. Then the two rows open their
		// screens, and any other id does nothing here.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_score:
			intent = new Intent(mContext,MyScoreActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_packet:
			intent = new Intent(mContext,MyWalletActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
