/*
 * Shows the user's invite code, fetched from the server each time the screen resumes, and offers
 * two ways to invite: a message screen that receives the code and a QR scanning screen.
 * GetInvitecodeAsy stores the fetched code in invite_code, which the message-invite click passes
 * along. A click before a successful fetch therefore sends null.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.entity.InviteCodeInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

/**
 * 新房帮邀请
 */
public class InviteActivity extends BaseActivity {

	private RelativeLayout rl_messageinvite,rl_scan;
	private TextView tv_myinvitecode;
	private String invite_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		Analytics.showPageView("新房帮app-2.4.0-邀请");
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The code is fetched on every resume, not once in onCreate, so the shown code follows the
		// server.
		new GetInvitecodeAsy().execute();
	}

	private void registerListener() {
		rl_messageinvite.setOnClickListener(this);
		rl_scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_messageinvite:
			Analytics.trackEvent("新房帮app-2.4.0-邀请", "点击", "短信邀请");
			intent.setClass(mContext, MessageInviteActivity.class);
			// invite_code stays null until a fetch has returned result "5000".
			intent.putExtra("invite_code", invite_code);
			startActivityForAnima(intent);
			break;
		case R.id.rl_scan:
			Analytics.trackEvent("新房帮app-2.4.0-邀请", "点击", "扫描二维码");
			intent.setClass(mContext, ScanningActivity.class);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rl_messageinvite = (RelativeLayout) findViewById(R.id.rl_messageinvite);
		rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
		tv_myinvitecode = (TextView) findViewById(R.id.tv_myinvitecode);
	}

	/**
	 * 获取我的邀请码异步类
	 */
	class GetInvitecodeAsy extends AsyncTask<Void, Void, InviteCodeInfo> {

		@Override
		protected InviteCodeInfo doInBackground(Void... params) {
			// Any failure, including null user info or a network or parse error, is caught and
			// ends in a null result, which onPostExecute shows as no code.
			InviteCodeInfo inviteCodeInfo=null;
			HashMap<String, String> map=new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo().userid);
				return (InviteCodeInfo) HttpApi.getBeanByPullXml("105.aspx", map, InviteCodeInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				return inviteCodeInfo;
			}
		}

		@Override
		protected void onPostExecute(InviteCodeInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only result code "5000" counts as having a code; any other code shows the
				// placeholder, and invite_code keeps its previous value.
				if(result.result.equals("5000")){
					invite_code = result.invite_code;
					tv_myinvitecode.setText("我的邀请码：" + result.invite_code);					
				}else {
					tv_myinvitecode.setText("我的邀请码：暂无");
				}
			} else {
				tv_myinvitecode.setText("我的邀请码：暂无");
			}
		}
	}
}
