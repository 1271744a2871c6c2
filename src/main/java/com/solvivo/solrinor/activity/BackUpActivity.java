/*
 * Shows the time of the last local backup and the last cloud backup for the logged-in user, and
 * opens the cloud or local backup page when the matching row is tapped. onCreate stores the user
 * from mApp in u, and onResume reads it. This needs a logged-in user, because onResume uses
 * u.userid.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

public class BackUpActivity extends BaseActivity {
	private LinearLayout ll_yun,ll_location;
    UserInfo u;
    private TextView location_last_backup,yun_last_backup;
    /**
     * Both labels read from this helper, using the key prefix plus the user id, with the user id
     * as the second argument.
     */
    ShareUtils share = new ShareUtils(this)  ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.backup, 1);
		setTitle("返回", "备份设置", "");
		u = mApp.getUserInfo();
		Analytics.showPageView("新房帮app-2.4.0-客户备份页");
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		 // Read on every resume, so a backup made on a child page shows up on return; a missing or
		 // empty value clears the label.
		 if (StringUtils.isNullOrEmpty(share.getStringForShare(
					"lastlocationbackup"+u.userid, u.userid)))
		 {
			 		location_last_backup.setText("");
		 		}
		 else location_last_backup.setText("最近备份： "+share
					.getStringForShare("lastlocationbackup"+u.userid, u.userid));
		 
		 if (StringUtils.isNullOrEmpty(share.getStringForShare(
					"lastyunbackup"+u.userid, u.userid))) 
					yun_last_backup.setText("");
		 else yun_last_backup.setText("最近备份："+share
					.getStringForShare("lastyunbackup"+u.userid, u.userid));
		 	super.onResume();
	}

	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row opens its own backup page; the time labels are refreshed by onResume when
			// the user comes back.
			switch (v.getId()) {
			case R.id.ll_yun:
				Intent intent = new Intent();
				Analytics.trackEvent("新房帮app-2.4.0-客户备份", "点击", "云备份");
				intent.setClass(mContext, YunBackUpActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_location:
				Intent intent1 = new Intent();
				Analytics.trackEvent("新房帮app-2.4.0-客户备份", "点击", "本地导入导出");
				intent1.setClass(mContext, LocationBackUpActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
			}

		}
	};

	private void registerListener() {
		ll_yun.setOnClickListener(onClicker);
		ll_location.setOnClickListener(onClicker);
	}

	private void initView() {
		ll_yun = (LinearLayout) findViewById(R.id.ll_yun);
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		
		location_last_backup=(TextView) findViewById(R.id.location_last_backup);
		yun_last_backup=(TextView) findViewById(R.id.yun_last_backup);
	}

}
