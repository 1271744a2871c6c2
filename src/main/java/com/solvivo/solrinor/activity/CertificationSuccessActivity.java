/*
 * Shows the result of a real-name check, in one of two modes chosen by the "from" intent extra.
 * With no "from", the "Name" and "ID" extras are shown masked, and a background request then
 * fetches the certified name and ID number and overwrites the views with any non-empty values.
 * With a "from" value, the success line, success panel and add-bank-card button are hidden, and
 * the views are filled from the cached wallet info with no network call. The add-bank-card button
 * opens AddBankCardActivity.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.entity.Success;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

/**
 * 实名认证成功
 */
public class CertificationSuccessActivity extends BaseActivity {
	private TextView tv_name, tv_ID;
	private LinearLayout ll_success;
	private Button bt_add_bankcard;
	private View showline;
	/**
	 * Mask for the name, built in onCreate with one asterisk per character after the first.
	 */
	String num = "";
	String strname, strid;
	//有来源标记时不调接口，直接显示钱包信息
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.certificationsuccess, 1);
		setTitle("返回", "实名认证", "");
		initView();
		registerListener();
		
		from = getIntent().getStringExtra("from");
		if (StringUtils.isNullOrEmpty(from)) {
			strname = getIntent().getStringExtra("Name");
			// Builds one "*" for each character except the first, so "ABC" (length 3) gives "**";
			// a null name leaves num empty.
			for (int i = 0; strname != null && i < strname.length() - 1; i++) {
				num = num + "*";
			}
			strid = getIntent().getStringExtra("ID");
			// Must run after num, strname and strid are set, because it reads all three.
			initData();
			new CertificationSuccess().execute();
		}else {
			showline.setVisibility(View.GONE);
			ll_success.setVisibility(View.GONE);
			bt_add_bankcard.setVisibility(View.GONE);
			if (mApp.getMyWalletInfo()!=null) {
				tv_name.setText(mApp.getMyWalletInfo().UserInfo_Name);
				tv_ID.setText(mApp.getMyWalletInfo().UserInfo_IDNumber);
			}
		}

	}

	/**
	 * 给页面上的两个TextView 绑定数据
	 */
	private void initData() {
		// Names of length 0 or 1 are not shown at all; "ABC" shows as "A**".
		if (!StringUtils.isNullOrEmpty(strname) && strname.length() > 1) {
			tv_name.setText(strname.substring(0, 1) + num);
		}
		// Only IDs longer than 14 characters are shown: the first and last characters around 16
		// fixed asterisks, so an 18-character ID stays 18 characters long.
		if (!StringUtils.isNullOrEmpty(strid) && strid.length() > 14) {
			tv_ID.setText(strid.substring(0, 1) + "****************"
					+ strid.substring(strid.length() - 1, strid.length()));
		}
	}

	private void initView() {
		showline = findViewById(R.id.showline);
		ll_success = (LinearLayout) findViewById(R.id.ll_success);
		bt_add_bankcard = (Button) findViewById(R.id.bt_add_bankcard);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_ID = (TextView) findViewById(R.id.tv_ID);
	}

	private void registerListener() {
		bt_add_bankcard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add_bankcard://添加银行卡
			Intent intent = new Intent(mContext, AddBankCardActivity.class);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 调接口获取实名认证相关信息
	 */
	class CertificationSuccess extends AsyncTask<Void, Void, Success> {
		@Override
		protected Success doInBackground(Void... params) {
			// Any exception leaves this null, and onPostExecute then keeps the masked text.
			Success success = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("PassportID", mApp.getUserInfo().userid);
				success = HttpApi.getBeanByPullXml("284.aspx", map,
						Success.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Success result) {
			if (result != null) {
				// Server values are written as received, unmasked, replacing the masked text only
				// when non-empty.
				if (!StringUtils.isNullOrEmpty(result.Name)) {
					tv_name.setText(result.Name);
				}

				if (!StringUtils.isNullOrEmpty(result.IDNumber)) {
					tv_ID.setText(result.IDNumber);
				}

			}
			super.onPostExecute(result);

		}
	}

}
