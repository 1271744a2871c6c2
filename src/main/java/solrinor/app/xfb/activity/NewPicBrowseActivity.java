/*
 * Full-screen image browser that pages through a list of ImageInfo passed in the launching Intent.
 * The user can mark pictures for upload within a count limit, or delete them, and the edited list
 * is returned through setResult. onCreate reads the extras, builds the views, works out the
 * selection state and then binds a gallery adapter whose pages decode bitmaps from local files
 * through a soft-reference cache. The "from" extra picks the mode: 1 shows the activity's own bars
 * with a select toggle and a complete button, and other values use the BaseActivity header with a
 * delete action. A full decode for a gallery page only runs once the selection has stayed on that
 * page for a short delay.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.ImageViewTouchBase;
import solrinor.app.xfb.view.SolvivoDialog;
import solrinor.app.xfb.view.SolvivoGallery;

public class NewPicBrowseActivity extends BaseActivity {
	/**
	 * Pictures selected during this session from allpic; its size is the count shown in tv_picnum
	 * and checked against the limit.
	 */
	private ArrayList<ImageInfo> selectedList = new ArrayList<ImageInfo>();
	/**
	 * All currently selected pictures, both those passed in as already selected and those picked
	 * here; the complete button returns this list.
	 */
	private ArrayList<ImageInfo> selectInfos = new ArrayList<ImageInfo>();
	private SolvivoGallery gallery;
	private SolvivoGalleryAdapter sGalleryAdapter;
	private RelativeLayout rl_top;
	private Button btn_back, btn_select;
	private TextView tv_pictime;
	private RelativeLayout rl_bottom;
	private TextView tv_picnum;
	private Button btn_complete;
	private int from;
	/**
	 * currentPosition is the starting gallery index; when delback is 1, the header back action
	 * returns the list with result code 12.
	 */
	private int currentPosition, delback;
	private ArrayList<ImageInfo> allpic;
	/**
	 * toShowIndex follows the gallery's current selection; showingIndex is the last index the
	 * delayed decode loaded, starting at -1 so the first settled page always loads.
	 */
	private int showingIndex = -1, toShowIndex = 0;
	/**
	 * Decoded bitmaps keyed by file path; soft references let the runtime reclaim them under
	 * memory pressure, so every lookup must check get() for null.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * screenHeight excludes the status bar height measured in initData.
	 */
	public static int screenWidth, screenHeight;
	/**
	 * Bitmap decoded once the gallery rests on a page; being static, it outlives this activity
	 * instance.
	 */
	public static Bitmap currentBitmap = null;
	private int selectnum = 0;
	private boolean isTopShow = true;
	private int havePicNum = 0;
	private ArrayList<ImageInfo> hasSelectedList = new ArrayList<ImageInfo>();// 已经选择的图片
	private int maxPic = 0;
	private int max_Pic = 0;
	private int speech;// 为1时按max_Pic限制可选数量，否则按maxPic
	/**
	 * Milliseconds a gallery selection must stay unchanged before the debounced load runs.
	 */
	private static final int TIME_OUT_DISPLAY = 800;
	/**
	 * Shared by every getBitmapFromSD call; inSampleSize is overwritten before each decode.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delback = getIntent().getIntExtra("delback", 0);
		from = getIntent().getIntExtra("from", -1);// 从哪里进来的，
		hasSelectedList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("imageinfo");
		currentPosition = getIntent().getIntExtra("currentPosition", 0);// 默认在第几个显示
		allpic = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("imagelist");
		havePicNum = getIntent().getIntExtra("havePicNum", 0);
		maxPic = getIntent().getIntExtra("maxpic", 8);
		max_Pic = getIntent().getIntExtra("max_pic", 6);
		speech = getIntent().getIntExtra("speech", 0);
		// requestWindowFeature has to be called before setContentView; other modes use
		// BaseActivity's header with a delete button on the right.
		if (from == 1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.xfb_pic_browse);
		} else {
			setView(R.layout.xfb_pic_browse, 1);
			setTitle("返回", "", "删除");
		}
		// initViews must run before initData and registerListener, which both use the views it
		// finds.
		initViews();
		initData();
		registerListener();
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		sGalleryAdapter = new SolvivoGalleryAdapter(this);
		gallery.setAdapter(sGalleryAdapter);
		gallery.setOnItemSelectedListener(new GalleryChangeListener());
		// Selection callbacks are held back during flings, so onItemSelected fires once the
		// gallery comes to rest.
		gallery.setCallbackDuringFling(false);
		// Fires onItemSelected for the start page, which sets toShowIndex and schedules the first
		// full load.
		gallery.setSelection(currentPosition);
	}

	/**
	 * Mode 0 is the header's back action and is acted on only when delback is 1; mode 1 is the
	 * delete action, which asks for confirmation first.
	 */
	@Override
	protected void handleHeaderEvent(int mode) {
		if (mode == 0 && delback == 1) {
			Intent intent = new Intent();
			intent.putExtra("imageinfo", allpic);
			setResult(12, intent);
			finish();
		}
		if (mode == 1) {
			deleteImaDialog();
		}
	}

	/**
	 * Measures the usable screen, then shows or hides the bars by mode; in mode 1 the time label
	 * reads allpic at currentPosition.
	 */
	private void initData() {
		Rect outRect1 = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
		int statusBarHeight = outRect1.top;
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
		if (from == 0) {
			rl_top.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
		} else if (from == 1) {
			rl_top.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			tv_pictime.setText(allpic.get(currentPosition).updateTime);
		}
		getSelectList();
		setIsselect();
	}

	/**
	 * Rebuilds selectInfos from the incoming selected list and then from allpic, using contains to
	 * skip duplicates. Only selected allpic pictures not already in selectInfos go into
	 * selectedList. Example: if hasSelectedList holds a selected A and allpic holds selected A and
	 * B, selectInfos becomes [A, B] and selectedList [B].
	 */
	private void getSelectList() {
		selectInfos.clear();
		selectInfos = new ArrayList<ImageInfo>();
		if (hasSelectedList != null) {
			for (ImageInfo image : hasSelectedList) {
				if (image.isSelected) {
					if (!selectInfos.contains(image)) {
						selectInfos.add(image);
					}
				}
			}
		}
		for (ImageInfo image : allpic) {
			if (image.isSelected) {
				if (!selectInfos.contains(image)) {
					selectedList.add(image);
					selectInfos.add(image);
				}
			}
		}
	}

	/**
	 * Each pass overwrites the button background, so the final background follows the last picture
	 * in allpic.
	 */
	private void setIsselect() {
		for (int i = 0; i < allpic.size(); i++) {
			if (allpic.get(i).isSelected) {
				btn_select.setBackgroundResource(R.drawable.xfb_selected);
			} else {
				btn_select.setBackgroundResource(R.drawable.xfb_unselected);
			}
		}
		setNum();
	}

	/**
	 * selectnum caches selectedList.size() for the limit check in onClick; the badge is hidden
	 * when the count is zero.
	 */
	private void setNum() {
		selectnum = selectedList.size();
		UtilsLog.e("selectnum", selectnum + "");
		if (selectnum > 0) {
			tv_picnum.setVisibility(View.VISIBLE);
			tv_picnum.setText(selectnum + "");
		} else {
			tv_picnum.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		gallery = (SolvivoGallery) findViewById(R.id.gallery);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_select = (Button) findViewById(R.id.btn_select);
		tv_pictime = (TextView) findViewById(R.id.tv_pictime);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_picnum = (TextView) findViewById(R.id.tv_picnum);
		btn_complete = (Button) findViewById(R.id.btn_complete);
	}

	private void registerListener() {
		btn_back.setOnClickListener(this);
		btn_select.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only mode 1 has bars to toggle; a tap flips both, and isTopShow records which
				// state is showing.
				if (from == 1) {
					if (isTopShow) {
						rl_top.setVisibility(View.GONE);
						rl_bottom.setVisibility(View.GONE);
						isTopShow = false;
					} else {
						rl_top.setVisibility(View.VISIBLE);
						rl_bottom.setVisibility(View.VISIBLE);
						isTopShow = true;
					}
				}
			}
		});
	}

	/**
	 * Back returns code 100 with allpic; complete returns 101 with selectInfos and allpic, and
	 * refuses when nothing is selected.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.putExtra("allpic", allpic);
			setResult(100, intent);
			finish();
			break;

		case R.id.btn_select:
			// Both branches are the same toggle and differ only in the limit, max_Pic or maxPic.
			// Selecting is refused once pictures already held plus those picked here reach the
			// limit. For example, havePicNum 2 and selectnum 4 against max_Pic 6 gives 6 >= 6, so
			// the toast shows.
			if (speech == 1) {
				if (allpic.get(toShowIndex).isSelected) {
					// The picture is selected in this branch, so this sets the flag to false.
					allpic.get(toShowIndex).isSelected = !allpic.get(toShowIndex).isSelected ? true : false;
					btn_select.setBackgroundResource(R.drawable.xfb_unselected);
					selectInfos.remove(allpic.get(toShowIndex));
					selectedList.remove(allpic.get(toShowIndex));
				} else {
					if (havePicNum + selectnum >= max_Pic) {
						toast("一次最多只能上传" + max_Pic + "张图片");
					} else {
						allpic.get(toShowIndex).isSelected = !allpic.get(toShowIndex).isSelected ? true : false;
						btn_select.setBackgroundResource(R.drawable.xfb_selected);
						if (!selectInfos.contains(allpic.get(toShowIndex))) {
							selectInfos.add(allpic.get(toShowIndex));
						}
						// selectedList gets the picture without a contains check, while
						// selectInfos is guarded by one.
						selectedList.add(allpic.get(toShowIndex));
					}
				}
			} else {
				if (allpic.get(toShowIndex).isSelected) {
					allpic.get(toShowIndex).isSelected = !allpic.get(toShowIndex).isSelected ? true : false;
					btn_select.setBackgroundResource(R.drawable.xfb_unselected);
					selectInfos.remove(allpic.get(toShowIndex));
					selectedList.remove(allpic.get(toShowIndex));
				} else {
					if (havePicNum + selectnum >= maxPic) {
						toast("一次最多只能上传" + maxPic + "张图片");
					} else {
						allpic.get(toShowIndex).isSelected = !allpic.get(toShowIndex).isSelected ? true : false;
						btn_select.setBackgroundResource(R.drawable.xfb_selected);
						if (!selectInfos.contains(allpic.get(toShowIndex))) {
							selectInfos.add(allpic.get(toShowIndex));
						}
						selectedList.add(allpic.get(toShowIndex));
					}
				}
			}
			// Refreshes selectnum so the next limit check sees this change.
			setNum();
			break;
		case R.id.btn_complete:
			if (selectInfos.size() > 0) {
				Intent intent1 = new Intent();
				intent1.putExtra("imageinfo", selectInfos);
				intent1.putExtra("allpic", allpic);
				setResult(101, intent1);
				finish();
			} else {
				toast("请选择图片");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mode 1 returns code 100 under "allpic"; other modes return 11 under "imageinfo". The
		// event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from == 1) {
				Intent intent = new Intent();
				intent.putExtra("allpic", allpic);
				setResult(100, intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("imageinfo", allpic);
				setResult(11, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Updates the header or bars for the new page at once, and defers the costly full decode until
	 * the user stops on a page.
	 */
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			toShowIndex = position;
			if (from == 0) {
				setTitle("返回", (toShowIndex + 1) + "/" + allpic.size(), "删除");
			} else {
				tv_pictime.setText(allpic.get(toShowIndex).updateTime);
				if (allpic.get(toShowIndex).isSelected) {
					btn_select.setBackgroundResource(R.drawable.xfb_selected);
				} else {
					btn_select.setBackgroundResource(R.drawable.xfb_unselected);
				}
				setNum();
			}
			// Created on the UI thread inside this callback, so handleMessage runs there and may
			// touch the adapter. The showingIndex check skips a reload when the settled page is
			// already loaded.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (showingIndex != toShowIndex) {
						showingIndex = toShowIndex;
						ImageInfo image = allpic.get(gallery.getSelectedItemPosition());
						currentBitmap = getBitmapFromSD(image);
						sGalleryAdapter.notifyDataSetChanged();
					}
				};
			};
			// 选中项停留一段时间后才加载当前图片
			Thread checkChange = new Thread() {
				public void run() {
					// Captures the index when the thread starts. If a later selection has changed
					// toShowIndex by the end of the sleep, no message is sent, so of several quick
					// selections only the last one loads.
					int myIndex = toShowIndex;
					try {
						sleep(TIME_OUT_DISPLAY);
						if (myIndex == toShowIndex) {
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			};
			checkChange.start();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Serves one page per picture in allpic; each page decodes through getBitmapFromSD, so pages
	 * whose path is still cached reuse that bitmap.
	 */
	class SolvivoGalleryAdapter extends BaseAdapter {
		private Context context;

		public SolvivoGalleryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return allpic.size();
		}

		/**
		 * Clamps out-of-range positions to the ends of the list, e.g. -1 gives the first picture
		 * and size+3 gives the last.
		 */
		@Override
		public Object getItem(int position) {
			if (position <= 0) {
				return allpic.get(0);
			} else if (position >= allpic.size() - 1) {
				return allpic.get(allpic.size() - 1);
			} else {
				return allpic.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view's holder so findViewById runs only when a view is first
			// inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.xfb_soufungallery_item, null);
				holder.siv_bg = (ImageViewTouchBase) convertView.findViewById(R.id.siv_bg);
				holder.pb_headpic = (ProgressBar) convertView.findViewById(R.id.pb_headpic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageInfo image = allpic.get(position);
			Bitmap bitmap = getBitmapFromSD(image);
			holder.siv_bg.setImageBitmapResetBase(bitmap, true);
			return convertView;
		}

		class ViewHolder {
			ImageViewTouchBase siv_bg;
			ProgressBar pb_headpic;
		}
	}

	/**
	 * On confirm, the current picture is removed and, in mode 0, the counter title is refreshed.
	 * When the last picture is removed, the activity ends with code 20 and the empty list.
	 */
	private void deleteImaDialog() {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage("确定删除图片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						allpic.remove(gallery.getSelectedItemPosition());
						if (from == 0) {
							setTitle("返回", (gallery.getSelectedItemPosition() + 1) + "/" + allpic.size(), "删除");
						}
						sGalleryAdapter.notifyDataSetChanged();
						if (allpic.size() == 0) {
							Intent intent = new Intent();
							intent.putExtra("imageinfo", allpic);
							setResult(20, intent);
							finish();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 从本地文件读取图片，内存不足时逐步增大采样率
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		// Prefers imagePath over thumbnailPath, and returns null when both are empty.
		Bitmap bitmap = null;
		if (image != null) {
			String path = image.thumbnailPath;
			String imagePath = image.imagePath;
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				path = imagePath;
			} else {
				if (StringUtils.isNullOrEmpty(path)) {
					return null;
				}
			}
			if (StringUtils.isNullOrEmpty(path)) {
				bitmap = ImageUtils.drawableToBitmap2(NewPicBrowseActivity.this, R.drawable.xfb_chat_not_load_or_upload);
			} else {
				try {
					if (imageCache.containsKey(path) && imageCache.get(path) != null && imageCache.get(path).get() != null) {
						bitmap = imageCache.get(path).get();
					} else {
						// Decodes first with inSampleSize 1; on OutOfMemoryError it retries with
						// the sample size one larger, asking for a smaller bitmap each time.
						for (int mulityScale = 1;; mulityScale++) {
							try {
								options.inSampleSize = mulityScale;
								bitmap = BitmapFactory.decodeFile(path, options);
								break;
							} catch (OutOfMemoryError e) {
								if (e == null) {
									break;
								}
							}

						}

					}
				} catch (Exception e) {
					// Any other exception returns null and leaves the cache untouched.
					return null;
				}
				// put ignores null bitmaps, so a decode that returned nothing is attempted again
				// on the next request.
				put(path, bitmap);
			}
		} else {
			// A null ImageInfo gets the placeholder drawable.
			bitmap = ImageUtils.drawableToBitmap2(NewPicBrowseActivity.this, R.drawable.xfb_chat_not_load_or_upload);
		}

		return bitmap;
	}

	/**
	 * 按宽高不超过256的比例缩小读取图片
	 * */
	public Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the bounds, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		// Finds the smallest power of two that brings both sides to 256 or less. A 1000x800 image
		// fails at shift 0 (1000) and shift 1 (500), passes at shift 2 (250x200), and is decoded
		// with inSampleSize 4.
		while (true) {
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256)) {
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				break;
			}
			i += 1;
		}
		return bitmap;
	}

	/**
	 * 加入缓存
	 */
	public void put(String path, Bitmap bitmap) {
		// Empty paths and null bitmaps are not cached.
		if (!StringUtils.isNullOrEmpty(path) && bitmap != null) {
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
		}
	}
}
