/*
 * Shows five fixed bank rows; a tap maps the tapped row's view id to a Chinese bank name, hands
 * that name back to the calling screen under the "backname" extra with result code 100, and closes
 * this screen.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

/**
 * 选择银行卡名
 */
public class SelectBackNameActivity extends BaseActivity {
	private RelativeLayout rl_gongshagn_bank,rl_jianhang_bank,rl_zhongguo_bank,rl_nongye_bank,rl_jiaotong_bank;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_backname,LAYOUT_TYPE_HEADER);
		setTitle("返回","选择银行卡", "");
		// initview must run after setView, because findViewById only finds the rows once the
		// layout is inflated.
		initview();
		// Listeners are attached after initview so that all five row fields are already set.
		registerListener();
	}
	private void registerListener() {
		// The activity is the listener for every row, so every tap goes through onClick below.
		rl_gongshagn_bank.setOnClickListener(this);
		rl_jianhang_bank.setOnClickListener(this);
		rl_zhongguo_bank.setOnClickListener(this);
		rl_nongye_bank.setOnClickListener(this);
		rl_jiaotong_bank.setOnClickListener(this);
	}
	private void initview() {
		rl_gongshagn_bank=(RelativeLayout) findViewById(R.id.rl_gongshagn_bank);
		rl_jianhang_bank=(RelativeLayout) findViewById(R.id.rl_jianhang_bank);
		rl_zhongguo_bank=(RelativeLayout) findViewById(R.id.rl_zhongguo_bank);
		rl_nongye_bank=(RelativeLayout) findViewById(R.id.rl_nongye_bank);
		rl_jiaotong_bank=(RelativeLayout) findViewById(R.id.rl_jiaotong_bank);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Starts at the first bank's name, so an id the switch does not match still returns that
		// name.
		String backname="中国工商银行";
		switch (id) {
		case R.id.rl_gongshagn_bank:
			backname="中国工商银行";
			break;
		case R.id.rl_jianhang_bank:
			backname="中国建设银行";
			break;
		case R.id.rl_zhongguo_bank:
			backname="中国银行";
			break;
		case R.id.rl_nongye_bank:
			backname="中国农业银行";
			break;
		case R.id.rl_jiaotong_bank:
			backname="交通银行";
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("backname", backname);
		// The caller must check for result code 100 and read the name from the "backname" extra.
		setResult(100, intent);
		finish();
	}
}
