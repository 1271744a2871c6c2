/*
 * Shows the device's local photo albums in a grid, built from the list that getAblumListHelper
 * returns, or a "no albums" text when that list is null or empty. Tapping an album starts
 * SelectPicturesActivity with request code 100, passing that album's images and the selection
 * limits read from the launching intent. When it returns with result code 101, the "imageinfo"
 * list is passed back to this activity's caller with result 2 or 10, and the activity finishes.
 * initViews must run before initdata because initdata uses both views.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.GetAblumAdapter;
import com.solvivo.app.entity.AblumInfo;
import com.solvivo.app.entity.ImageInfo;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取所有本地相册的名字和每个相册下的一张图片的缩略图的页面
 */

public class AblumsListActivity extends BaseActivity {
	private GridView gridview;
	private TextView tv_no;
	List<AblumInfo> dataList = new ArrayList<AblumInfo>();
	private int havePicNum = 0;
	private ArrayList<ImageInfo> picturelists = new ArrayList<ImageInfo>();
	private int isReselect = 0;
	private getAblumListHelper helper;
	private int from;
	private int maxpic;
	private int speech = 0;
	/**
	 * Always 9 here and never read from the intent, unlike maxpic; both go to
	 * SelectPicturesActivity.
	 */
	private int max_pic =9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.ablums_list, 1);
		setTitle("", "照片","取消");
		// Views are looked up first because initdata reads gridview and tv_no straight away.
		initViews();
		initdata();
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (1 == mode) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, only result 101. With isReselect 0, from 2 gives result
		// 2 and any other from gives 10, so isreselect 0 and from 1 returns 10. isReselect 1
		// always gives 2, and any other isReselect value returns nothing.
		if (resultCode == 101) {
			if(isReselect==0){
				if (from == 2) {
					Intent intent = new Intent();
					intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data
							.getSerializableExtra("imageinfo"));
					setResult(2, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data
							.getSerializableExtra("imageinfo"));
					setResult(10, intent);
					finish();
				}
			}else if(isReselect == 1){
				Intent intent = new Intent();
				intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data
						.getSerializableExtra("imageinfo"));
				setResult(2, intent);
				finish();
			}
		}
	}

	private void initdata() {
		// Extras that are absent fall back to these defaults: isreselect 0, from 0, picnum 0,
		// maxpic 8, speech 0.
		isReselect = getIntent().getIntExtra("isreselect", 0);
		from = getIntent().getIntExtra("from", 0);
		havePicNum = getIntent().getIntExtra("picnum", 0);
		maxpic = getIntent().getIntExtra("maxpic", 8);
		speech = getIntent().getIntExtra("speech", 0);
        // This replaces the empty list from the field initialiser, and it is null when the caller
        // sent no "picturelist" extra.
        picturelists= (ArrayList<ImageInfo>) getIntent().getSerializableExtra("picturelist");
		helper = new getAblumListHelper();
		helper.init(getApplicationContext());
		dataList = helper.getImagesBucketList(false);
		// A null or empty result hides the grid and shows tv_no instead, and no adapter is set.
		if (dataList == null || dataList.size() == 0) {
			gridview.setVisibility(View.GONE);
			tv_no.setVisibility(View.VISIBLE);
		}else{
			gridview.setVisibility(View.VISIBLE);
			tv_no.setVisibility(View.GONE);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		GetAblumAdapter getAblumAdapter = new GetAblumAdapter(this, dataList,
				getApplicationContext());
		gridview.setAdapter(getAblumAdapter);

		}
		// The listener is attached in both branches, but the grid is GONE when there are no
		// albums. The click position indexes dataList, the same list the adapter was built from.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AblumsListActivity.this,
						SelectPicturesActivity.class);
				intent.putExtra("imagelist", (Serializable) dataList.get(
						position).imageList);
				intent.putExtra("ablumname", dataList.get(position).bucketName);
				intent.putExtra("picnum", havePicNum);
				intent.putExtra("picturelist", picturelists);
				intent.putExtra("maxpic", maxpic);
				intent.putExtra("max_pic", max_pic);
				intent.putExtra("speech", speech);
				startActivityForResult(intent, 100);
			}
		});
	}

	private void initViews() {
		gridview = (GridView) findViewById(R.id.gridview);
		tv_no = (TextView) findViewById(R.id.tv_no);
	}
}
