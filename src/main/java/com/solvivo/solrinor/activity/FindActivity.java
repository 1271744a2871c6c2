/*
 * Shows the discovery screen of six tappable rows and sends each tap to its feature screen, after
 * checking four of the rows against the user's certification state. onCreate builds the layout;
 * initViews then finds the rows and registerListener points each one at this activity, so onClick
 * receives every tap. onClick reads the user info and either stops with a toast or builds an
 * Intent for the row and starts it. isShowClose decides which rows need certification and writes
 * the module name into the shared message field that the toasts read.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.activity.RecommenApartmentdActivity;
import solrinor.app.xfb.activity.AskActivity;
import solrinor.app.xfb.activity.CalendarRemindTabActivity;
import solrinor.app.xfb.activity.LoanComputeActivity;
import solrinor.app.xfb.activity.TaxComputeActivity;

public class FindActivity extends BaseActivity {
	
	private RelativeLayout rl_ssp; //随手拍
	private RelativeLayout rl_ask; //问答
	private RelativeLayout rl_remind; //日程提醒
	private RelativeLayout rl_calculator; //房贷计算器
	private RelativeLayout rl_tax; //税费计算器
	private RelativeLayout rl_recommend; //户型推荐
	/**
	 * Module name of the row last checked by isShowClose. It is only valid right after that call,
	 * which is why each toast reads it inside an isShowClose branch.
	 */
	private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityType((byte) 0);
		Analytics.showPageView("新房帮app-2.6.1-发现");
		setView(R.layout.find, LAYOUT_TYPE_HEADER);
		setTitle("发现");
		// initViews must run before registerListener, or the listener calls would dereference null
		// fields.
		initViews();
		registerListener();
	}

	/**
	 * 初始化view组件并且添加属性
	 */
	private void initViews() {
		rl_ssp = (RelativeLayout) findViewById(R.id.rl_ssp);
		rl_ask = (RelativeLayout) findViewById(R.id.rl_ask);
		rl_remind = (RelativeLayout) findViewById(R.id.rl_remind);
		rl_calculator = (RelativeLayout) findViewById(R.id.rl_calculator);
		rl_tax = (RelativeLayout) findViewById(R.id.rl_tax);
		rl_recommend = (RelativeLayout) findViewById(R.id.rl_recommend);
		
		
	}
	
	/**
	 * 注册监听器
	 */
	private void registerListener(){
		rl_ssp.setOnClickListener(this);
		rl_ask.setOnClickListener(this);
		rl_remind.setOnClickListener(this);
		rl_calculator.setOnClickListener(this);
		rl_tax.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		UserInfo userinfo = mApp.getUserInfo();
		// If the isXfbUser flag is missing or not "1", the loan and tax calculators still open,
		// because isShowClose returns false for those rows; the other four rows are blocked with
		// the certification toast.
		if (StringUtils.isNullOrEmpty(userinfo.isXfbUser) || !"1".equals(userinfo.isXfbUser)) {
			if (isShowClose(v.getId())) {
				Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",10000);
				return;
			}
		}else {
			if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
				// These are the unapproved cases: type "0" with isApproved empty or anything but
				// "Y", or any type "2" user. For example, type "0" with isApproved "N" and
				// approveStatus "approving" gets the pending-review toast when tapping the ask
				// row, while the tax row still opens.
				if(("0".equals(userinfo.xfbUserType) && !StringUtils.isNullOrEmpty(userinfo.isApproved) && !"Y".equals(userinfo.isApproved))||
						(("0".equals(userinfo.xfbUserType) && StringUtils.isNullOrEmpty(userinfo.isApproved)))||("2".equals(userinfo.xfbUserType))){
					if(!StringUtils.isNullOrEmpty(userinfo.isApproved) && !StringUtils.isNullOrEmpty(userinfo.approveStatus) && userinfo.approveStatus.equals("approving")){
						if(isShowClose(v.getId())){
							Utils.toast(mContext, "身份认证审核中，请耐心等待！",10000);
							return;
						}
					}else{
						if (isShowClose(v.getId())) {
							Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",10000);
							return;
						}
					}
				}else{
					// Types "1", "3" and "4" are refused only the layout recommendation row, and
					// every other row falls through to the switch.
					if(!StringUtils.isNullOrEmpty(userinfo.xfbUserType)&&("1".equals(userinfo.xfbUserType)||"3".equals(userinfo.xfbUserType)||"4".equals(userinfo.xfbUserType))){
						if (v.getId() == R.id.rl_recommend) {
							Utils.toast(mContext, "您的身份暂不支持该功能哦！",10000);
							return;
						}
					}
				}
			}else{
				// A certified user with no type set is treated as uncertified.
				if (isShowClose(v.getId())) {
					Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",10000);
					return;
				}
			}
		}
		switch (v.getId()) {
		case R.id.rl_recommend://户型推荐
			Analytics.trackEvent("新房帮app-2.6.1-发现", "点击", "户型推荐");
			intent = new Intent(mContext,RecommenApartmentdActivity.class);
			break;
		case R.id.rl_ask:
			Analytics.trackEvent("新房帮app-2.6.1-发现", "点击", "问答");
			intent = new Intent(mContext, AskActivity.class);
			intent.putExtra("from", 1);
			break;
		case R.id.rl_ssp:
			Analytics.trackEvent("新房帮app-2.6.1-发现", "点击", "随手拍");
			intent = new Intent(mContext, PicManagerActivity.class);
			intent.putExtra("from", 1);
			
			break;
		case R.id.rl_remind:
			Analytics.trackEvent("新房帮app-2.6.1-发现", "点击", "日程提醒");
			intent = new Intent(mContext, CalendarRemindTabActivity.class);
			break;
		case R.id.rl_calculator:
			Analytics.trackEvent("新房帮app-2.6.1-发现", "点击", "房贷计算器");
			intent = new Intent(mContext, LoanComputeActivity.class);
			break;
		case R.id.rl_tax:
			Analytics.trackEvent("新房帮app-2.6.1-发现", "点击", "税费计算器");
			intent = new Intent(mContext, TaxComputeActivity.class);
			break;
		default:
			break;
		}
		startActivityForAnima(intent);		
	}
	
	/**
	 * 判断那个模块是需要验证身份的
	 */
	public boolean isShowClose(int flag){
		// Returns true for the photo, ask, reminder and recommendation rows and sets message to
		// that row's name. For the calculator rows or any other id, it returns false and leaves
		// message unchanged.
		boolean isTrue= false;
		if(flag==R.id.rl_ssp){
			message = "随手拍";
			isTrue = true;
		}else if(flag==R.id.rl_ask){
			message = "问答";
			isTrue = true;
		}else if(flag==R.id.rl_remind){
			message = "日程提醒";
			isTrue = true;
		}else if(flag==R.id.rl_recommend){
			message = "户型推荐";
			isTrue = true;
		}
		return isTrue;
	}
}
