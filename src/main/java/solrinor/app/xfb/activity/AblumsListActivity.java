/*
 * Lists the device's image albums in a grid, opens SelectPicturesActivity for the tapped album,
 * and passes that screen's selected images back to its own caller. onCreate must call initViews
 * before initdata, because initdata fills and wires the grid and the empty-state text that
 * initViews looks up. The intent extras read in initdata are kept in fields and forwarded with
 * each album click. onActivityResult then returns the list with result code 2 or 10, chosen by the
 * isreselect and from extras.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.adapter.GetAblumAdapter;
import solrinor.app.xfb.entity.AblumInfo;
import solrinor.app.xfb.entity.ImageInfo;

public class AblumsListActivity extends BaseActivity {

	private GridView gridview;
	private TextView tv_no;
	List<AblumInfo> dataList=new ArrayList<AblumInfo>();// 用来装载数据源的列表
	private getAblumListHelper helper;
	private int havePicNum = 0;
	private int maxpic;
	private ArrayList<ImageInfo> picturelists = new ArrayList<ImageInfo>();
	private int isReselect = 0; 
	private int from;
	private int speech =0;
	/**
	 * Always 9 and sent on as max_pic, next to the caller-supplied maxpic, which defaults to 8.
	 */
	private int max_pic = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_ablums_list, 1);
		setTitle("", "照片", "取消");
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
		// Only result code 101 is handled, and the request code is not checked. Code 2 is returned
		// when isreselect is 1, or when it is 0 and from is 2; otherwise it is 10. Any other
		// isreselect value returns nothing and leaves the screen open.
		if (resultCode == 101) {
			if (isReselect == 0) {
				if (from == 2) {
					Intent intent = new Intent();
					intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo"));
					setResult(2, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo"));
					setResult(10, intent);
					finish();
				}
			} else if (isReselect == 1) {
				Intent intent = new Intent();
				intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo"));
				setResult(2, intent);
				finish();
			}
		}
	
	}
		private void initdata() {
			isReselect = getIntent().getIntExtra("isreselect", 0);
			from = getIntent().getIntExtra("from", 0);
			havePicNum = getIntent().getIntExtra("picnum", 0);
			maxpic = getIntent().getIntExtra("maxpic", 8);
			speech= getIntent().getIntExtra("speech", 0);
			
			// Replaces the empty starting list, and is null when the caller passes no picturelist
			// extra.
			picturelists = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(
					"picturelist");
			
			helper = new getAblumListHelper();
			helper.init(getApplicationContext());
			dataList = helper.getImagesBucketList(false);
			if(dataList != null && dataList.size()!= 0)
			{
				gridview.setVisibility(View.VISIBLE);
				tv_no.setVisibility(View.GONE);
				// Color 0 is fully transparent, so tapped cells show no selector highlight.
				gridview.setSelector(new ColorDrawable(0));
				GetAblumAdapter getAblumAdapter =new GetAblumAdapter(AblumsListActivity.this, dataList,getApplicationContext());
				gridview.setAdapter(getAblumAdapter);
				
			}else {
				gridview.setVisibility(View.GONE);
				tv_no.setVisibility(View.VISIBLE);
			}
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(); 
				intent.setClass(AblumsListActivity.this,SelectPicturesActivity.class);
				// position indexes dataList directly, which lines up with the adapter because the
				// adapter was built from the same list.
				intent.putExtra("imagelist", (Serializable)dataList.get(position).imageList);
				intent.putExtra("ablumname", dataList.get(position).bucketName);
				intent.putExtra("picnum", havePicNum);
				intent.putExtra("picturelist", picturelists);
				intent.putExtra("maxpic", maxpic);
				intent.putExtra("max_pic", max_pic);
				intent.putExtra("speech", speech);
				// Uses request code 100. The reply arrives in onActivityResult, which looks only
				// at the result code.
				startActivityForResult(intent, 100);
				
			}
		});
	}

	private void initViews() {
		gridview = (GridView) findViewById(R.id.gridview);
		tv_no = (TextView) findViewById(R.id.tv_no);
	}
}
