/*
 * Backup settings menu with two entries, cloud backup and local import/export. Each tap logs an
 * analytics event and then opens the matching screen. On every resume, the last cloud and local
 * backup times for the current user are read from ShareUtils. Each time shows with a prefix, or
 * the label is cleared when nothing is stored.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 备份主页面 设置下一级：云备份、本地备份
 */
public class BackUpActivity extends BaseActivity {
	UserInfo u;
	ShareUtils share = new ShareUtils(this);
	private TextView location_last_backup;
	private TextView yun_last_backup;
	private LinearLayout ll_yun;
	private LinearLayout ll_location;
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ll_yun:
				Analytics.trackEvent("新房帮app-2.6.1-客户备份", "点击", "云备份");
				intent.setClass(mContext, YunBackUpActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_location:
				Analytics.trackEvent("新房帮app-2.6.1-客户备份", "点击", "本地导入导出");
				intent.setClass(mContext, LocationBackUpActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_backup, 1);
		setTitle("返回", "备份设置", "");
		// u must be set here, because onResume builds its storage keys from u.userid.
		u = mApp.getUserInfo_Xfb();
		Analytics.showPageView("新房帮app-2.6.1-客户备份页");
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		// Keys combine a fixed prefix with the user id, so each account keeps its own backup
		// times. A null or empty value clears the label.
		if (StringUtils.isNullOrEmpty(share.getStringForShare("lastlocationbackup" + u.userid,
				u.userid))) {
			location_last_backup.setText("");
		} else {
			location_last_backup.setText("最近备份： "
					+ share.getStringForShare("lastlocationbackup" + u.userid, u.userid));
		}
		if (StringUtils.isNullOrEmpty(share
				.getStringForShare("lastyunbackup" + u.userid, u.userid))) {
			yun_last_backup.setText("");
		} else {
			yun_last_backup.setText("最近备份："
					+ share.getStringForShare("lastyunbackup" + u.userid, u.userid));
		}
		super.onResume();
	}

	private void registerListener() {
		// One shared listener tells the two entries apart by view id.
		ll_yun.setOnClickListener(onClicker);
		ll_location.setOnClickListener(onClicker);
	}

	private void initView() {
		ll_yun = (LinearLayout) findViewById(R.id.ll_yun);
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		location_last_backup = (TextView) findViewById(R.id.location_last_backup);
		yun_last_backup = (TextView) findViewById(R.id.yun_last_backup);
	}
}
