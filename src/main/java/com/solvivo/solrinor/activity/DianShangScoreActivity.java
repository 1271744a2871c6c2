/*
 * Shows the user's e-commerce points total. On creation it finds two clickable rows and sets the
 * header, then starts a background request that posts the user id to 270.aspx and writes the
 * returned total into the text view. Clicking a row logs an analytics event and opens either the
 * points detail screen or the rules screen. Header mode 1 opens MyScoreActivity.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.entity.Attest;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

/**
 *电商积分
 */
public class DianShangScoreActivity extends BaseActivity {

	private TextView tv_dianshang_score;
	private RelativeLayout rl_score_list,rl_rules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setView must come first so that findViewById in initviews has a layout to search, and
		// the views must be found before registerListener and the task use them.
		setView(R.layout.dianshang_score, 1);
		initviews();
		registerListener();
		setTitle("返回", "电商积分", "普通积分");
		new GetDianshangScoreAsy().execute();
		super.onCreate(savedInstanceState);
	}
	
	private void initviews(){
		tv_dianshang_score = (TextView) findViewById(R.id.tv_dianshang_score);
		rl_score_list = (RelativeLayout) findViewById(R.id.rl_score_list);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);
	}

	private void registerListener() {
		rl_score_list.setOnClickListener(this);
		rl_rules.setOnClickListener(this);
	}

	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Only header mode 1 opens MyScoreActivity; every mode still gets the base class handling
		// first.
		if (mode == 1) {
			Intent intent = new Intent(mContext, MyScoreActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_score_list:// 积分明细
			Analytics.trackEvent(
					"新房帮app-2.6.1-电商积分",
					"点击",
					"积分明细");
			Intent intent = new Intent(mContext,ScoreDetailActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
			break;
		case R.id.rl_rules:// 积分规则
			Analytics.trackEvent(
					"新房帮app-2.6.1-电商积分",
					"点击",
					"积分规则");
			Intent intent1 = new Intent(mContext,ScoreRulesActivity.class);
			intent1.putExtra("flag", 1);
			intent1.putExtra("from", "dianshangjifenguize");
			startActivity(intent1);
			break;
		}
		// The base class's onClick runs after either case, and on its own for any other view id.
		super.onClick(v);
	}
	
	class GetDianshangScoreAsy extends AsyncTask<String, Void, Attest>{
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog=Utils.showProcessDialog(mContext,"正在获取数据...");
			super.onPreExecute();
		}

		@Override
		protected Attest doInBackground(String... params) {
			Attest attest = null;
			HashMap<String, String> map = new HashMap<String, String>();
			// The request carries only the user id. Any exception leaves attest null, and
			// onPostExecute reports that as a connectivity problem.
			map.put("userid", mApp.getUserInfo().userid);

			try {
				attest = HttpApi.getBeanByPullXml(
						"270.aspx",
						map, Attest.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return attest;
		}

		@Override
		protected void onPostExecute(Attest result) {
			dialog.dismiss();
			  if (result != null) {
				// Only result code 16200 puts totalpoints on screen. A non-null reply with any
				// other code shows a generic network error toast instead.
				if (result.result.equals("16200")) {
					tv_dianshang_score.setText(result.totalpoints);
				} else {
					toast("网络错误!");
				}
			} else {
				toast("请检查您的网络连接!");
			}
			super.onPostExecute(result);
		}
		
	}

}
