/*
 * Lets the user pick images from one album in a grid and returns the picks to the caller.
 * Selection lives in each ImageInfo's isSelected flag, and getSelectedInfos rebuilds infoss and
 * totalCount from those flags. Tapping a tick toggles a flag within a limit that counts pictures
 * the caller already has. Tapping a thumbnail opens NewPicBrowseActivity with request 100, and its
 * result either refreshes the grid or is forwarded straight back as result 101. The complete
 * button returns the selected images, appended to the caller's picture list when one was sent.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;

import solrinor.app.xfb.entity.ImageInfo;

/**
 * 选择相册照片
 * 
 */
public class SelectPicturesActivity extends BaseActivity {
	// 用户所有图片和添加的图片
	private ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	/**
	 * Pictures the caller already holds, taken from "picturelist". It may be null, and when
	 * present it receives the new picks appended in place.
	 */
	private ArrayList<ImageInfo> picturelists = new ArrayList<ImageInfo>();
	private GridAdapter gridAdapter;
	private LayoutInflater mInflater;
	private String ablumname;
	float density = 1;
	private DisplayMetrics metrics;
	public static Bitmap bimap;
	BitmapFactory.Options options = new BitmapFactory.Options();
	Bitmap myBitmap;
	SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(myBitmap);
	BitmapCache cache;
	private GridView gv_piclist;
	private TextView tv_picnum;
	private Button btn_complete;
	private int from = 1;
	/**
	 * Count of pictures the caller already has. It is added to totalCount when checking the upload
	 * limit.
	 */
	private int havePicNum = 0;
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	private int totalCount = 0;
	/**
	 * maxPic is the limit when speech is not 1, and max_Pic is the limit when speech is 1.
	 */
	private int maxPic = 8;
	private int max_Pic = 9;
	private int speech;// 0为录入页发起;1为详细页

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_select_pictures, 1);
		havePicNum = getIntent().getIntExtra("picnum", 0);
		picturelists = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("picturelist");
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.xfb_unselected);
		imageInfos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("imagelist");
		// The "imagelist" extra must be present, since the list is reversed in place and a null
		// list makes reverse throw.
		Collections.reverse(imageInfos);
		maxPic = getIntent().getIntExtra("maxpic", 8);
		max_Pic = getIntent().getIntExtra("max_pic", 9);
		speech = getIntent().getIntExtra("speech", 0);
		initView();
		initdata();
		// Must follow initdata, which is what loads ablumname for the title.
		setTitle("返回", ablumname, "取消");
		registerListener();
		gridAdapter = new GridAdapter();
		gv_piclist.setSelector(new ColorDrawable(0));
		gv_piclist.setAdapter(gridAdapter);
	}

	/**
	 * Also called after each toggle and after a refresh from the browser, so it re-reads the album
	 * name and recounts selections from the flags each time.
	 */
	private void initdata() {
		ablumname = getIntent().getStringExtra("ablumname");
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		mInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
		getSelectedInfos();
		if (totalCount != 0) {
			tv_picnum.setVisibility(View.VISIBLE);
			// The badge counts only selections in this grid, not havePicNum.
			tv_picnum.setText(new StringBuilder().append(totalCount).toString());
		} else {
			tv_picnum.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// The browser sends back the whole list as "allpic", so selections made there arrive
			// as isSelected flags on the replacement list.
			if (data.getSerializableExtra("allpic") != null) {
				imageInfos.clear();
				imageInfos = (ArrayList<ImageInfo>) data.getSerializableExtra("allpic");
			}
			// Result 100 means keep picking here, so counts and ticks are redrawn. Result 101
			// means the browser finished the pick, so its "imageinfo" is forwarded unchanged as
			// this screen's result.
			if (resultCode == 100) {
				initdata();
				gridAdapter.notifyDataSetChanged();
			} else if (resultCode == 101) {
				Intent intent = new Intent();
				intent.putExtra("imageinfo", (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo"));
				setResult(101, intent);
				finish();
			}
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Header mode 1 closes the screen without setting a result.
		if (1 == mode) {
			finish();
		}
	}

	private void registerListener() {
		btn_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_complete:
			// The result is built from infoss, which holds every image flagged isSelected.
			// When the caller sent a picture list, they are appended to it.
			if (totalCount == 0) {
				toast("请选择图片");
			} else {
				Intent intent = new Intent();
				// Rebuilds infoss from the current flags so the result matches what is ticked on
				// screen.
				getSelectedInfos();
				if (picturelists!=null) {
					for (int i = 0; i < infoss.size(); i++) {
						picturelists.add(infoss.get(i));
					}
					intent.putExtra("imageinfo", picturelists);
				}else {
					intent.putExtra("imageinfo", infoss);
				}
				setResult(101, intent);
				finish();
			}
			break;
		}
	}

	private void initView() {
		gv_piclist = (GridView) findViewById(R.id.gv_piclist);
		tv_picnum = (TextView) findViewById(R.id.tv_picnum);
		btn_complete = (Button) findViewById(R.id.btn_complete);
	}

	private ArrayList<ImageInfo> infoss;

	/**
	 * Example: with 5 images of which 2 are flagged, infoss holds those 2 and totalCount becomes
	 * 2.
	 */
	private void getSelectedInfos() {
		infoss = new ArrayList<ImageInfo>();
		for (ImageInfo info : imageInfos) {
			if (info.isSelected) {
				infoss.add(info);
			}
		}
		totalCount = infoss.size();
	}

	class GridAdapter extends BaseAdapter {
		public class ViewHolder {
			public ImageView img_view;
			public ImageView iv_select;
		}

		public GridAdapter() {
			// The cache is created with the adapter and kept in the activity field used by
			// getView.
			cache = new BitmapCache();
		}

		@Override
		public int getCount() {
			return imageInfos == null ? 0 : imageInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return imageInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
				// Rows are recycled, so a bitmap is applied only when params[0] equals the path
				// currently tagged on the view. A late load for a row that now shows another image
				// is ignored.
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals((String) imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.xfb_image_item, null);
				viewHolder.img_view = (ImageView) convertView.findViewById(R.id.img_view);
				viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ImageInfo imageInfo = imageInfos.get(position);
			viewHolder.img_view.setTag(imageInfo.imagePath);
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
			// Square cell side in pixels. For example, a width of 1080 at density 3 gives (1080 -
			// 180) / 4 = 225.
			int hw = (int) ((metrics.widthPixels - 60 * density) / 4);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(hw, hw);
			viewHolder.img_view.setLayoutParams(layoutParams);
			cache.displyImage(viewHolder.img_view, imageInfo.thumbnailPath, imageInfo.imagePath, callback);
			// The tick reflects infoss membership, which mirrors the isSelected flags as of the
			// last getSelectedInfos call.
			if (!infoss.contains(imageInfo)) {
				viewHolder.iv_select.setBackgroundResource(R.drawable.xfb_unselected);
			} else {
				if (!infoss.contains(imageInfo)) {
					infoss.add(imageInfo);
				}
				viewHolder.iv_select.setBackgroundResource(R.drawable.xfb_selected);
			}
			// 进入浏览图片界面
			viewHolder.img_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole list, the tapped position and both limits, so the browser
					// can apply the same selection rules and return them under request 100.
					Intent intent = new Intent();
					intent.setClass(mContext, NewPicBrowseActivity.class);
					if (picturelists!=null) {
						intent.putExtra("imageinfo", picturelists);
					}
					intent.putExtra("imagelist", imageInfos);
					intent.putExtra("currentPosition", position);
					intent.putExtra("from", from);
					intent.putExtra("havePicNum", havePicNum);
					intent.putExtra("maxpic",maxPic);
					intent.putExtra("max_pic", max_Pic);
					intent.putExtra("speech", speech);
					startActivityForResult(intent, 100);
				}
			});
			// 选择，是否选择图片
			viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (speech==1) {//为详细页
						// Blocks only new selections, and deselecting is always allowed. For
						// example, with max_Pic 9, havePicNum 4 and totalCount 5, the sum is 9 >=
						// 9, so selecting another image shows the toast.
						if (totalCount + havePicNum >= max_Pic && !imageInfo.isSelected) {
							toast("一次最多只能上传" + max_Pic + "张图片");
						}  else {
							if (imageInfo.isSelected) {
								// Flips the flag to false. The decrement to totalCount is then
								// replaced by the recount in initdata.
								imageInfo.isSelected = !imageInfo.isSelected ? true : false;
								infos.remove(imageInfo);
								totalCount--;
							} else {
								imageInfo.isSelected = !imageInfo.isSelected ? true : false;
								infos.add(imageInfo);
								totalCount++;
							}
							// Recounts from the flags and refreshes the badge, then redraws every
							// tick.
							initdata();
							gridAdapter.notifyDataSetChanged();
						}
					}else {
						// Same rule as the detail-page branch, with maxPic as the limit. For
						// example, maxPic 8, havePicNum 3 and totalCount 5 reject a sixth pick.
						if (totalCount + havePicNum >= maxPic && !imageInfo.isSelected) {
							toast("一次最多只能上传" + maxPic + "张图片");
						}  else {
							if (imageInfo.isSelected) {
								imageInfo.isSelected = !imageInfo.isSelected ? true : false;
								infos.remove(imageInfo);
								totalCount--;
							} else {
								imageInfo.isSelected = !imageInfo.isSelected ? true : false;
								infos.add(imageInfo);
								totalCount++;
							}
							initdata();
							gridAdapter.notifyDataSetChanged();
						}
					}
				
				}
			});
			return convertView;
		}

	}
}
