/*
 * Shows the user's bound project name straight from the app's user info. It then loads the score
 * and the city and project rankings from 173.aspx, using the user id, city and bound project code.
 * The fetched data is display only. The two rows open the score list and heroes screens whether or
 * not the fetch succeeds.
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

import solrinor.app.xfb.entity.RankInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 我的排名：我的积分、在本城市和本楼盘的排名,可进入楼盘积分榜和英雄榜
 */
public class MyRankActivity extends BaseActivity {
	private TextView tv_projname, tv_score, tv_city_rank, tv_newcode_rank;
	private RelativeLayout rl_score_list, rl_heroes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_my_rank, 1);
		setTitle("返回", "我的排名", "");
		Analytics.showPageView("新房帮app-2.6.1-我的排名");
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_city_rank = (TextView) findViewById(R.id.tv_city_rank);
		tv_newcode_rank = (TextView) findViewById(R.id.tv_newcode_rank);
		rl_score_list = (RelativeLayout) findViewById(R.id.rl_score_list);
		rl_heroes = (RelativeLayout) findViewById(R.id.rl_heroes);
		rl_score_list.setOnClickListener(this);
		rl_heroes.setOnClickListener(this);
		// Set from local data at once, so the name shows even if the request fails.
		tv_projname.setText(mApp.getUserInfo_Xfb().bindprojname);
		new GetRankAsy().execute("173.aspx");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_score_list:
			Analytics.trackEvent("新房帮app-2.6.1-我的排名", "点击", "楼盘积分榜");
			startActivityForAnima(new Intent(mContext, ScoreListActivity.class));
			break;
		case R.id.rl_heroes:
			Analytics.trackEvent("新房帮app-2.6.1-我的排名", "点击", "英雄榜");
			startActivityForAnima(new Intent(mContext, HeroesActivity.class));
			break;
		}
	}

	class GetRankAsy extends AsyncTask<String, Void, RankInfo> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected RankInfo doInBackground(String... params) {
			RankInfo info = null;
			// One user snapshot supplies all three request parameters.
			UserInfo user = mApp.getUserInfo_Xfb();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", user.userid);
			map.put("city", user.city);
			map.put("newcode", user.bindnewcode);
			try {
				info = HttpApi.getBeanByPullXml(params[0], map, RankInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(RankInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null) {
				toast("网络连接超时，请稍后再试!");
			} else if ("100".equals(result.result)) {
				// An empty score is shown as "0".
				tv_score.setText(StringUtils.isNullOrEmpty(result.num) ? "0" : result.num);
				tv_city_rank.setText(rankText(result.city_rank));
				tv_newcode_rank.setText(rankText(result.newcode_rank));
			} else {
				toast(StringUtils.isNullOrEmpty(result.message) ? "获取排名失败" : result.message);
			}
		}
	}

	private String rankText(String rank) {
		// An empty or "0" rank shows as no ranking; any other value is wrapped, e.g. "12" becomes
		// "第12名".
		return StringUtils.isNullOrEmpty(rank) || "0".equals(rank) ? "暂无排名" : "第" + rank + "名";
	}
}
