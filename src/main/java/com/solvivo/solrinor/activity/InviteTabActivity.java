/*
 * Hosts two invite tabs in a TabHost, one running InviteActivity and one NetfriendsActivity, and
 * drives them from two custom text views rather than the tab indicators. Each click switches the
 * tab by tag and swaps the backgrounds and text colours of both views so only the chosen one looks
 * selected. The left image closes the screen, and every finish slides it out to the right.
 */
package com.solvivo.solrinor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.R;

/**
 * 新房帮邀请
 */
public class InviteTabActivity extends TabActivity implements View.OnClickListener {

	public static final String TAB_PARTNER = "tab_partner";
	public static final String TAB_NETFRIENDS = "tab_netfriends";
	private TabHost inviteHost;
	private TextView tv_partner, tv_netfriends;
	private String net_scanning;
	private ImageView iv_invite_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_tab);
		// initView must run first, because initDate sets a background on tv_partner.
		initView();
		initDate();
		Analytics.showPageView("新房帮app-2.4.0-邀请页");
		// The partner tab is added first, so it is the tab shown on entry, matching the highlight
		// set in initDate.
		inviteHost = getTabHost();
		// The tag strings also serve as indicator labels; onClick selects tabs by the same tags,
		// so a renamed tag must change in both places.
		inviteHost.addTab(inviteHost.newTabSpec(TAB_PARTNER).setIndicator(TAB_PARTNER).setContent(new Intent(this, InviteActivity.class)));
		inviteHost.addTab(inviteHost.newTabSpec(TAB_NETFRIENDS).setIndicator(TAB_NETFRIENDS).setContent(new Intent(this, NetfriendsActivity.class)));
	}

	private void initDate() {
		tv_partner.setBackgroundResource(R.drawable.iv_score_selected);
		UtilsLog.e("=====", "initDate");
		
	}

	private void initView() {
		tv_partner = (TextView) findViewById(R.id.tv_partner);
		tv_netfriends = (TextView) findViewById(R.id.tv_netfriends);
		iv_invite_left = (ImageView) findViewById(R.id.iv_invite_left);
		tv_partner.setOnClickListener(this);
		iv_invite_left.setOnClickListener(this);
		tv_netfriends.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_invite_left:
			finish();
			break;
		case R.id.tv_partner:
			Analytics.trackEvent("新房帮app-2.4.0-邀请","点击","邀请同行");
			inviteHost.setCurrentTabByTag(TAB_PARTNER);
			tv_partner.setBackgroundResource(R.drawable.btn_score_selected);
			tv_netfriends.setBackgroundResource(R.drawable.btn_score_unselect);
			tv_partner.setTextColor(getResources().getColor(R.color.item_text_color));
			tv_netfriends.setTextColor(getResources().getColor(R.color.black_other));
			break;
		case R.id.tv_netfriends:
			Analytics.trackEvent("新房帮app-2.4.0-邀请","点击","邀请网友");
			inviteHost.setCurrentTabByTag(TAB_NETFRIENDS);
			// The selected and unselected drawables differ by side: this branch uses the variants
			// ending in 1, the partner branch the plain ones.
			tv_netfriends.setBackgroundResource(R.drawable.btn_score_selected1);
			tv_partner.setBackgroundResource(R.drawable.btn_score_unselect1);
			tv_netfriends.setTextColor(getResources().getColor(R.color.item_text_color));
			tv_partner.setTextColor(getResources().getColor(R.color.black_other));
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the slide-right transition replaces the default exit
		// animation, for the back arrow and for any other finish call.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
