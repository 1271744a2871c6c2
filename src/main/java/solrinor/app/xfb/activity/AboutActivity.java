/*
 * Shows the installed app's version name and three entries, logging an analytics event for each
 * tap. The entries open ScoreRulesActivity with from set to ishelp, the share screen, or the app's
 * store listing. onCreate reads the version before initViews because initViews writes it into the
 * text view. Two private helpers look up a customer-service city and phone number in the
 * CustomerServicePhone table, falling back to Beijing and a fixed number.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.CustomerServicePhone;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class AboutActivity extends BaseActivity {
	private TextView tv_versionName;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_share;
	private RelativeLayout rl_like;
	private String from = "ishelp";
	private String version;
	private DB db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = mApp.getDb_Xfb(); 
		//统计
		Analytics.showPageView("新房帮app-2.6.1-关于新房帮页");	
		setView(R.layout.xfb_about, 1);
		try {
			version = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initViews();
		setTitle("返回", "关于新房帮", "", "");
	}

	private void initViews() {
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_like = (RelativeLayout) findViewById(R.id.rl_like);
		tv_versionName=(TextView) findViewById(R.id.tv_versionName);
		tv_versionName.setText(version);
		rl_feedback.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_like.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_feedback:
			Analytics.trackEvent("新房帮app-2.6.1-关于新房帮", "点击", "帮助与反馈");
			intent.setClass(mContext, ScoreRulesActivity.class);
			intent.putExtra("from", from);
			startActivity(intent);
			break;
		case R.id.rl_share:
			Analytics.trackEvent("新房帮app-2.6.1-关于新房帮", "点击", "软件分享");
			intent.setClass(mContext, ShareActivity.class);
			intent.putExtra("title", "软件分享");
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.rl_like:
			Analytics.trackEvent("新房帮app-2.6.1-关于新房帮", "点击", "喜欢新房帮？打分鼓励一下吧");
			Uri uri=Uri.parse("market://details?id="+getPackageName());
			Intent market=new Intent( "android.intent.action.VIEW",uri); 
			PackageManager pm=getPackageManager(); 
			// If no app can handle the market URI, a toast is shown and startActivity is skipped,
			// which avoids ActivityNotFoundException.
			if(pm.resolveActivity(market, 0)==null){
				Utils.toast(this, "打开市场失败");
				break;
			}
			startActivity(market);
			break;
		default:
			break;
		}
		// Runs after every branch, including the early break when the market is missing.
		super.onClick(v);
	}

	private String getServicePhone(String city) {
		String phone=db.queryString(CustomerServicePhone.class,"city='"+city+"'","phonenum");
		if(!StringUtils.isNullOrEmpty(phone)){
			// A stored value such as "a,b" yields only "a".
			phone=phone.split(",")[0];
		}else{
			phone="010-55550100";
		}
		return phone;
	}

	private String getLocationCity() {
		String city="";
		if(mApp.getInfo()!=null){
				city=mApp.getInfo().getCity();
		}else{
			city="北京";
		}
		
		// Reads back the city column only to test whether a row exists for this city; without one,
		// Beijing is used.
		String phoneCity=db.queryString(CustomerServicePhone.class,"city='"+city+"'","city");
		if(StringUtils.isNullOrEmpty(phoneCity)){
			city="北京";
		}
		return city;
	}
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Only mode 0 finishes the screen; other modes are left to the base class.
		if (mode == 0) {
			finish();
		}
	}
}
