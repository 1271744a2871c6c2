/*
 * Shows the user's 电商积分 total, fetched once from 270.aspx when the screen is created. Rows lead to
 * the points detail and rules screens, and the header's right button opens MyScoreActivity.
 * GetDianshangScoreAsy shows a progress dialog, posts the user id and, on result code 16200,
 * writes totalpoints into the text view. Other codes and failed requests only show a toast.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.Attest;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class DianShangScoreActivity extends BaseActivity{

	private RelativeLayout rl_score_list;
	private RelativeLayout rl_rules;
	private TextView tv_dianshang_score;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setView(R.layout.xfb_dianshang_score, 1);
		initviews();
		registerListener();
		setTitle("返回", "电商积分", "普通积分");
		// Runs only here, not in onResume, so the total is not refreshed when returning from the
		// screens opened below.
		new GetDianshangScoreAsy().execute(new String[]{});
		super.onCreate(savedInstanceState);
	}

	private void initviews() {
		tv_dianshang_score = (TextView) findViewById(R.id.tv_dianshang_score);
		rl_score_list = (RelativeLayout) findViewById(R.id.rl_score_list);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);
	}
	
	private void registerListener() {
		rl_score_list.setOnClickListener(this);
		rl_rules.setOnClickListener(this);
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Only mode 1 is acted on here; other modes get just the base handling.
		if (mode == 1) {
			//标题右侧
			Intent intent = new Intent(mContext, MyScoreActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_score_list:
			Analytics.trackEvent("新房帮app-2.6.1-电商积分", "点击", "积分明细");
			Intent intent = new Intent(mContext, ScoreDetailActivity.class);
			// ScoreDetailActivity gets from as the int 1, while ScoreRulesActivity gets from as a
			// string, so the two screens read the same key with different types.
			intent.putExtra("from", 1);
			startActivity(intent);
			break;
		case R.id.rl_rules:
			Analytics.trackEvent("新房帮app-2.6.1-电商积分", "点击", "积分规则");
			Intent intent1 = new Intent(mContext, ScoreRulesActivity.class);
			intent1.putExtra("flag", 1);
			intent1.putExtra("from","dianshangjifenguize");
			startActivity(intent1);
			break;
		default:
			break;
		}
		// Runs after the switch, so the shared handling in BaseActivity also sees every click.
		super.onClick(v);
	}
	
	class GetDianshangScoreAsy extends AsyncTask<String, Void, Attest>{
		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			// onPostExecute dismisses this without a null check, so it relies on this method
			// having run first.
			dialog = Utils.showProcessDialog(mContext, "正在获取数据...");
			super.onPreExecute();
		}

		@Override
		protected Attest doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The request sends the logged-in user id under the key userid.
			map.put("userid",mApp.getUserInfo_Xfb().userid);
			Attest beanByPullXml;
			try {
				beanByPullXml = HttpApi.getBeanByPullXml("270.aspx", map,Attest.class);
				return beanByPullXml;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Attest result) {
			dialog.dismiss();
			if(result != null){
				// Only 16200 counts as success; any other code shows a generic network error, not
				// the server's message.
				if(result.result.equals("16200")){
					tv_dianshang_score.setText(result.totalpoints);
				}else{
					toast("网络错误!");
				}
			}else{
				toast("请检查您的网络连接!");
			}
			super.onPostExecute(result);
		}
		
	}
}
