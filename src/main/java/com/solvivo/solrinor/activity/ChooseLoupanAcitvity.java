/*
 * Lists the projects bound to the logged-in user, taken from the app's user info, with their
 * count. Tapping one copies its code, name and title picture into the user info as the current
 * bound project. It then opens a screen chosen by the "windowid" extra, passing "from" = 1. The
 * header layout is used only when the "from" extra is non-zero.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.adapter.ChooseLoupanAdapter;
import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;
import solrinor.app.xfb.activity.ScoreListActivity;

/**
 * 选择楼盘页面
 */
public class ChooseLoupanAcitvity extends BaseActivity{
	
	private ListView lv_list;
	private TextView tv_count;
	private List<ProjectInfo> projlist = new ArrayList<ProjectInfo>();
	private ChooseLoupanAdapter adapter ;
	private int type = 0;
	private int window_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Analytics.showPageView("新房帮app-2.6.1-选择楼盘页");

		// A "from" of 0 or a missing extra gives the bare layout with no header.
		type = getIntent().getIntExtra("from", 0);
		if(type == 0){
			setContentView(R.layout.chooseloupan_list);
			}else{
			setView(R.layout.chooseloupan_list, LAYOUT_TYPE_HEADER);
			setTitle("返回", "选择楼盘", "");
			}
		
		initView();
		initData();
			
		registerListener();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Bundle data = getIntent().getExtras();
		if(data != null){
			// Re-read on every resume. A missing extra gives 100, which matches no case below, so
			// taps then open nothing.
			window_id = data.getInt("windowid",100);
		}
		else {
			window_id = 100;
		}
		UtilsLog.e("msg", window_id+"");
		if (lv_list != null && adapter != null) {
			lv_list.setSelection(0);
		}
	}
	
	/**
     * 初始化数据
     */
	private void initData() {
		// The adapter works on the user info's own list, e.g. three projects show "已绑定3个楼盘".
		projlist = mApp.getUserInfo().projectInfos;
		tv_count.setText("已绑定"+projlist.size()+"个楼盘");
		adapter = new ChooseLoupanAdapter(mContext, projlist);
		lv_list.setAdapter(adapter);
	}
	
	
	private void registerListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				ProjectInfo info = projlist.get(position);
				// The bound project fields change before the window check, so they are updated
				// even when no screen opens.
				mApp.getUserInfo().bindnewcode = info.newcode_;
				mApp.getUserInfo().bindprojname = info.projname_;
				mApp.getUserInfo().titlepic = info.titlepic_;
				Intent intent = new Intent();
				intent.putExtra("from", 1);//标记入口
				
				//根据入口，确定跳转到哪个页面
				switch(window_id){
				case 1021:
					intent.setClass(mContext, CSInputActivity.class);
					break;
				case 1022:
					intent.setClass(mContext, CSHouseListActivity.class);
					break;
				case 1031:
					intent.setClass(mContext, PublishDynamicActivity.class);
					break;
				case 1032:
					intent.setClass(mContext, PublishDynamicListActivity.class);
					break;
				case 1043:
					intent.setClass(mContext, ScoreListActivity.class);
					break;
				case 101:
					intent.setClass(mContext, PicManagerActivity.class);
					break;
				default:
					// Unknown ids, including the default 100, end here without starting any
					// activity.
					return;
				}
				startActivityForAnima(intent);
			}
			
		});
	}

	private void initView() {
		tv_count = (TextView) findViewById(R.id.tv_count);
		lv_list = (ListView) findViewById(R.id.lv_list);
	}
	
	
}
