/*
 * Shows one type of picture for the user's bound project as a list loaded from the server 20 at a
 * time, and lets the user open a picture, upload new ones by camera or album, and leave with a
 * result. GetPicTask fetches page PAGE_INDEX and either replaces picList (page 1) or appends to
 * it. The footer row moreView is shown only while the server total exceeds what is loaded.
 * onActivityResult keeps picList, count and the footer in step with the detail, album and publish
 * screens. Back and the left header button both return the title, the first URL and the count to
 * the caller.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.adapter.PicListAdapter;
import solrinor.app.xfb.entity.PicList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import solrinor.app.xfb.activity.AblumsListActivity;

/**
 * 图片列表界面
 */
public class PicListActivity extends BaseActivity {
	Activity activity;
	ListView lv_pic;
	View loading_error;
	View moreView;
	public File tempFile;
	PicListAdapter adapter;
	LayoutInflater mInflater;
	List<PicList> picList;
	Bitmap bitmap;
	TextView tv_no, tv_title;
	LinearLayout ll_bottom;
	/**
	 * Total number of pictures, taken from the server's count and then adjusted locally on delete
	 * and add; returned to the caller as the "picCount" string.
	 */
	int count;
	String title, pictype,newcode;
	/**
	 * Next page to request. It is raised only when the server total still exceeds the loaded list,
	 * so a finished list keeps asking for its last page.
	 */
	int PAGE_INDEX = 1;
	final int PIC_DETAILS = 11;
	/**
	 * Request code shared by the album list and the publish screen; their result codes 8 and 2 are
	 * told apart in onActivityResult.
	 */
	final int PUBLICSHPIC = 1;
	/**
	 * Path of the image prepared in onActivityResult; only a path that passes
	 * AlbumAndComera.isImage starts the publish screen.
	 */
	String imagePath;
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Last OutOfMemoryError from a decode attempt; the decode loops repeat while this is non-null.
	 */
	private Error error = null;
	/**
	 * Sample size for decoding; each success resets it to 1 so the next picture starts fresh.
	 */
	private int size = 1;
	private int from=2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.pic_list, LAYOUT_TYPE_HEADER);
		activity = this;
		initViews();
		// The title must be read before setTitle and initGA use it below.
		initDatas();
		setTitle("返回", title, "上传");
		loading_error.setOnClickListener(onClickListener);
		lv_pic.setOnItemClickListener(itemClickListener);
		
		initGA();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including returns from the camera and other screens, and requests
		// whatever PAGE_INDEX currently holds.
		new GetPicTask().execute();
		super.onResume();
	}

	/**
	 * 初始化Views
	 */

	private void initViews() {
		// Screen size is stored in the application only the first time, while its width is still
		// 0.
		if(mApp.getWidth() == 0){
			Display display = getWindowManager().getDefaultDisplay();
			mApp.setDisplay(display.getWidth(), display.getHeight());
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_pic = (ListView) findViewById(R.id.lv_pic);
		loading_error = findViewById(R.id.loading_error);
		loading_error.setVisibility(View.GONE);
		// Footer row that loads the next page when tapped; it is added only when more pages
		// remain.
		moreView = mInflater.inflate(R.layout.more, null);
		tv_no = (TextView) findViewById(R.id.tv_no);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

	}

	/**
	 * 获取上一个界面传过来的值
	 */

	private void initDatas() {
		title = getIntent().getStringExtra("title");
		pictype = getIntent().getStringExtra("pictype");
	}
	
	/**
	 * Maps each known title to its page-view name; an unknown or empty title records nothing.
	 */
	private void initGA(){
		if(!StringUtils.isNullOrEmpty(title)){
			if("户型图".equals(title)){
				 Analytics.showPageView("新房帮app-2.6.1-列表页-户型图列表页");
			 }else if("交通图".equals(title)){
				 Analytics.showPageView("新房帮app-2.6.1-列表页-交通图列表页");
			 }else if ("外景图".equals(title)) {
				 Analytics.showPageView("新房帮app-2.6.1-列表页-外景图列表页");
			} else if ("实景图".equals(title)) {
				Analytics.showPageView("新房帮app-2.6.1-列表页-实景图列表页");
			} else if ("效果图".equals(title)) {
				Analytics.showPageView("新房帮app-2.6.1-列表页-效果图列表页");
			} else if ("样板间".equals(title)) {
				Analytics.showPageView("新房帮app-2.6.1-列表页-样板间列表页");
			} else if ("规划图".equals(title)) {
				Analytics.showPageView("新房帮app-2.6.1-列表页-规划图列表页");
			} else if ("周边配套图".equals(title)) {
				Analytics.showPageView("新房帮app-2.6.1-列表页-周边配套图列表页");
			} else if ("其它".equals(title)) {
				Analytics.showPageView("新房帮app-2.6.1-列表页-其他图列表页");
			}
		}
	}
	@Override
	protected void handleHeaderEvent(int mode) {
		// The left button returns the same result as the back key: title, first picture URL if
		// any, and count.
		if (mode == HEAD_LEFT) {
			Intent intent = new Intent(mContext, PicManagerActivity.class);
			intent.putExtra("title", title);
			if (picList != null && picList.size() > 0) {
				intent.putExtra("picUrl", picList.get(0).url);
			}
			intent.putExtra("picCount", count + "");
			setResult(RESULT_OK, intent);
			super.handleHeaderEvent(mode);
		} else if (HEAD_RIGHT == mode) {
			showDialog();
			if(!StringUtils.isNullOrEmpty(title)){
				if("户型图".equals(title)){
					Analytics.trackEvent("新房帮app-2.6.1-列表页-户型图列表页","点击","上传");
				 }else if("交通图".equals(title)){
					 Analytics.trackEvent("新房帮app-2.6.1-列表页-交通图列表页","点击","上传");
				 }else if ("外景图".equals(title)) {
					 Analytics.trackEvent("新房帮app-2.6.1-列表页-外景图列表页","点击","上传");
				} else if ("实景图".equals(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-列表页-实景图列表页","点击","上传");
				} else if ("效果图".equals(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-列表页-效果图列表页","点击","上传");
				} else if ("样板间".equals(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-列表页-样板间列表页","点击","上传");
				} else if ("规划图".equals(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-列表页-规划图列表页","点击","上传");
				} else if ("周边配套图".equals(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-列表页-周边配套图列表页","点击","上传");
				} else if ("其它".equals(title)) {
					Analytics.trackEvent("新房帮app-2.6.1-列表页-其他图列表页","点击","上传");
				}
			}
		}
	}

	/**
	 * 显示从相机中选取照片还是从相册中选取照片的对话框
	 */
	private void showDialog() {
		String[] items = new String[] { "拍照", "相册" };
		new AlertDialog.Builder(mContext)
				.setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 拍照
						case 0:
							// A null temp file is reported as an unusable SD card and no camera is
							// started.
							tempFile = AlbumAndComera.getTempPath();
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
							} else {
								// Request code 101 is handled by the camera branch of
								// onActivityResult.
								startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
								if(!StringUtils.isNullOrEmpty(title)){
									if("户型图".equals(title)){
										Analytics.trackEvent("新房帮app-2.6.1-列表页-户型图列表页","点击","拍照");
									 }else if("交通图".equals(title)){
										 Analytics.trackEvent("新房帮app-2.6.1-列表页-交通图列表页","点击","拍照");
									 }else if ("外景图".equals(title)) {
										 Analytics.trackEvent("新房帮app-2.6.1-列表页-外景图列表页","点击","拍照");
									} else if ("实景图".equals(title)) {
										Analytics.trackEvent("新房帮app-2.6.1-列表页-实景图列表页","点击","拍照");
									} else if ("效果图".equals(title)) {
										Analytics.trackEvent("新房帮app-2.6.1-列表页-效果图列表页","点击","拍照");
									} else if ("样板间".equals(title)) {
										Analytics.trackEvent("新房帮app-2.6.1-列表页-样板间列表页","点击","拍照");
									} else if ("规划图".equals(title)) {
										Analytics.trackEvent("新房帮app-2.6.1-列表页-规划图列表页","点击","拍照");
									} else if ("周边配套图".equals(title)) {
										Analytics.trackEvent("新房帮app-2.6.1-列表页-周边配套图列表页","点击","拍照");
									} else if ("其它".equals(title)) {
										Analytics.trackEvent("新房帮app-2.6.1-列表页-其他图列表页","点击","拍照");
									}
								}
							}
							break;
						// 相册
						case 1:
							Intent intent = new Intent(PicListActivity.this,
									AblumsListActivity.class);
							// Started with PUBLICSHPIC, so its results arrive as result code 8 or
							// 2 in onActivityResult.
							intent.putExtra("from", from);
							startActivityForResult(intent,PUBLICSHPIC);
							if(!StringUtils.isNullOrEmpty(title)){
								if("户型图".equals(title)){
									Analytics.trackEvent("新房帮app-2.6.1-列表页-户型图列表页","点击","手机相册");
								 }else if("交通图".equals(title)){
									 Analytics.trackEvent("新房帮app-2.6.1-列表页-交通图列表页","点击","手机相册");
								 }else if ("外景图".equals(title)) {
									 Analytics.trackEvent("新房帮app-2.6.1-列表页-外景图列表页","点击","手机相册");
								} else if ("实景图".equals(title)) {
									Analytics.trackEvent("新房帮app-2.6.1-列表页-实景图列表页","点击","手机相册");
								} else if ("效果图".equals(title)) {
									Analytics.trackEvent("新房帮app-2.6.1-列表页-效果图列表页","点击","手机相册");
								} else if ("样板间".equals(title)) {
									Analytics.trackEvent("新房帮app-2.6.1-列表页-样板间列表页","点击","手机相册");
								} else if ("规划图".equals(title)) {
									Analytics.trackEvent("新房帮app-2.6.1-列表页-规划图列表页","点击","手机相册");
								} else if ("周边配套图".equals(title)) {
									Analytics.trackEvent("新房帮app-2.6.1-列表页-周边配套图列表页","点击","手机相册");
								} else if ("其它".equals(title)) {
									Analytics.trackEvent("新房帮app-2.6.1-列表页-其他图列表页","点击","手机相册");
								}
							}
							
							break;
						}
					}
				}).show();
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 加载数据失败，点击重新加载
			case R.id.loading_error:
				new GetPicTask().execute();
				break;
			}
		}
	};

	/**
	 * listview的item的点击事件监听
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is checked first because its position equals picList.size(), which would
			// be out of range for picList.get.
			if (moreView.equals(view)) {
				new GetPicTask().execute();
			} else {
				Intent intent = new Intent(mContext, PicDetailsActivity.class);
				intent.putExtra("PicList", picList.get(position));
				intent.putExtra("title", title);
				// The position comes back with the detail result so that entry can be removed or
				// replaced.
				intent.putExtra("position", position);
				startActivityForResult(intent, PIC_DETAILS);
				
				if(!StringUtils.isNullOrEmpty(title)){
					if("户型图".equals(title)){
						Analytics.trackEvent("新房帮app-2.6.1-列表页-户型图列表页","点击","查看详情");
					 }else if("交通图".equals(title)){
						 Analytics.trackEvent("新房帮app-2.6.1-列表页-交通图列表页","点击","查看详情");
					 }else if ("外景图".equals(title)) {
						 Analytics.trackEvent("新房帮app-2.6.1-列表页-外景图列表页","点击","查看详情");
					} else if ("实景图".equals(title)) {
						Analytics.trackEvent("新房帮app-2.6.1-列表页-实景图列表页","点击","查看详情");
					} else if ("效果图".equals(title)) {
						Analytics.trackEvent("新房帮app-2.6.1-列表页-效果图列表页","点击","查看详情");
					} else if ("样板间".equals(title)) {
						Analytics.trackEvent("新房帮app-2.6.1-列表页-样板间列表页","点击","查看详情");
					} else if ("规划图".equals(title)) {
						Analytics.trackEvent("新房帮app-2.6.1-列表页-规划图列表页","点击","查看详情");
					} else if ("周边配套图".equals(title)) {
						Analytics.trackEvent("新房帮app-2.6.1-列表页-周边配套图列表页","点击","查看详情");
					} else if ("其它".equals(title)) {
						Analytics.trackEvent("新房帮app-2.6.1-列表页-其他图列表页","点击","查看详情");
					}
				}
				
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, not key repeats; the result is set before finish, and
		// super still receives the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent(mContext, PicManagerActivity.class);
			intent.putExtra("title", title);
			if (picList != null && picList.size() > 0) {
				intent.putExtra("picUrl", picList.get(0).url);
			}
			intent.putExtra("picCount", count + "");
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Reset so the publish check at the end reacts only to an image prepared during this
			// call.
			imagePath = "";
			// Any result code other than 0 (RESULT_CANCELED) is treated as a taken photo.
			if (requestCode == 101 && resultCode != 0) {
				// onActivityResult runs on the UI thread, so this Runnable runs at once, before
				// imagePath is checked below.
				runOnUiThread(new Runnable() {
					private String photourl;
					@Override
					public void run() {
						bitmap = null;
						// If tempFile is null, the path stored under "tempfilepath" in ShareUtils
						// is used instead.
						if (tempFile == null) {
							photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
							tempFile = new File(photourl);
							UtilsLog.e("msg", tempFile.getAbsolutePath());
						}

						if (tempFile.length() > 0) {
							// Sample size grows with file size in whole megabytes, e.g. a 2.5 MB
							// file gives ceil(2.5) = 3; files up to 1 MB keep the current size.
							if (tempFile.length() > 1024 * 1024) {
								size = (int) Math.ceil((float) tempFile.length() / (1024 * 1024));
							}
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							// 内存不足时加大采样率重试
							do {
								try {
									options.inSampleSize = size;
									bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
									bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
									error = null;
									size = 1;
								} catch (OutOfMemoryError e) {
									error = e;
									size++;
								}
							} while (error != null);
							try {
								// The decoded bitmap overwrites the temp file as JPEG quality 80;
								// an empty file leaves imagePath as "".
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
								imagePath = tempFile.getAbsolutePath();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				});

			} else if (requestCode == 102 && data != null) {
				Uri uri = data.getData();
				// The picked URI must look like an image, or the method returns without
				// publishing.
				if (!AlbumAndComera.isImage(uri.toString())) {
					Utils.toast(mContext, "图片格式不正确!");
					return;
				}
				String filePath;
				bitmap = null;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				do {
					try {
						ContentResolver cr = mContext.getContentResolver();
						// The content is copied to a local file first, and size is computed from
						// that file's length only while size is still 1.
						filePath = AlbumAndComera.convertStream2File(cr.openInputStream(uri));
						if (size == 1 && new File(filePath).length() > 1024 * 1024) {
							size = (int) Math.ceil((float) new File(filePath).length() / (1024 * 1024));
						}
						options.inSampleSize = size;
						try {
							AlbumAndComera.compressForupload(filePath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						bitmap = BitmapFactory.decodeFile(filePath, options);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(filePath));
						imagePath = filePath;
						error = null;
						size = 1;
					} catch (OutOfMemoryError e) {
						error = e;
						size++;

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} while (error != null);
			} else if (PIC_DETAILS == requestCode && resultCode == RESULT_OK) {
				int position = data.getIntExtra("position", 0);
				picList.remove(position);
				adapter.notifyDataSetChanged();
				count--;
				if (count > 0) {
					tv_title.setText("共" + count + "张");
					ll_bottom.setVisibility(View.VISIBLE);
					tv_no.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					int pagesize = Integer.parseInt("20");
					// Pages needed for the remaining count, rounded up: 41 gives 3 and 40 gives 2;
					// with PAGE_INDEX 3 and count 40 the footer is removed.
					int pagecount = count % pagesize == 0 ? count / pagesize : count / pagesize + 1;
					if (pagecount < PAGE_INDEX) {
						lv_pic.removeFooterView(moreView);
					}
				} else if (count <= 0) {
					ll_bottom.setVisibility(View.GONE);
					tv_no.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.GONE);
				}
			} else if (PUBLICSHPIC == requestCode && resultCode == 8) {
				String reselecttitle = data.getStringExtra("title");
				// New pictures are merged only when the returned title matches this list.
				if(title.equals(reselecttitle)){
					ll_bottom.setVisibility(View.VISIBLE);
					tv_no.setVisibility(View.GONE);
					tv_title.setVisibility(View.VISIBLE);
					ArrayList<PicList> pic = (ArrayList<PicList>) data.getSerializableExtra("PicList");
					if (pic != null) {
						// Published pictures are inserted at the front in their returned order,
						// and each one adds 1 to count.
						for (int i = 0; i < pic.size(); i++) {
							picList.add(i, pic.get(i));
							count++;
						}
					}
					adapter.notifyDataSetChanged();
					tv_title.setText("共" + count + "张");
				}
				
			} else if (PIC_DETAILS == requestCode && resultCode == 99) {
				// Result code 99 replaces the edited picture in place, and only if the position is
				// still inside the list.
				int p = data.getIntExtra("position", 0);
				if (p < picList.size()) {
					PicList pic = (PicList) data.getSerializableExtra("PicList");
					picList.remove(p);
					picList.add(p, pic);
					adapter.notifyDataSetChanged();
				}
			} else if(resultCode==2&&requestCode==PUBLICSHPIC)
			{
				new Thread(new Runnable() {
					public void run() {
							try {
								Intent intent = new Intent(mContext, PicPublishActivity.class);
								intent.putExtra("imageinfo", (ArrayList) data.getSerializableExtra("imageinfo"));
								intent.putExtra("title", title);
								Thread.sleep(10);
								startActivityForResult(intent, PUBLICSHPIC);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}).start();
			}
			// A prepared camera or gallery image opens the publish screen for this title.
			if (AlbumAndComera.isImage(imagePath)) {
				new Thread(new Runnable() {
					public void run() {
							try {
								Intent intent = new Intent(mContext, PicPublishActivity.class);
								intent.putExtra("imagePath", imagePath);
								intent.putExtra("title", title);
								Thread.sleep(10);
								startActivityForResult(intent, PUBLICSHPIC);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}).start();
			} else {
				Utils.toast(mContext, imagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads page PAGE_INDEX with page size 20 for this pictype and the user's bound newcode,
	 * parsing "list" elements into PicList. A network or parse failure yields null.
	 */
	private class GetPicTask extends AsyncTask<String, Void, QueryResult<PicList>> {
		private boolean isCancel;
		private Dialog mProcessDialog;

		@Override
		protected QueryResult<PicList> doInBackground(String... params) {
			QueryResult<PicList> result = null;
			if (!isCancel) {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("messagename", "piclist");
					map.put("userid", mApp.getUserInfo().userid);
					map.put("pictype", pictype);
					map.put("newcode", mApp.getUserInfo().bindnewcode);
					map.put("page", PAGE_INDEX + "");
					map.put("pagesize", "20");
					result = HttpApi.getQueryResultByPullXml(map, "list", PicList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_error.setVisibility(View.GONE);
			mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据...");
			// Dismissing the progress dialog cancels the task; after onPostExecute dismisses it,
			// that cancel has no effect because the task has already finished.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
			// Cancelling the dialog, for example with back, also closes this screen.
			mProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mProcessDialog.dismiss();
					finish();
				}
			});
		}

		@Override
		protected void onPostExecute(QueryResult<PicList> result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			// isCancel is set in onCancelled, so no results are applied after a cancel.
			if (isCancel)
				return;
			if (isFinishing())
				return;
			if (result != null) {
				if (result.getList() != null) {
					loading_error.setVisibility(View.GONE);
					loading_error.setFocusable(false);
					// An empty count from the server leaves count and the labels unchanged.
					if (!StringUtils.isNullOrEmpty(result.count)) {
						count = Integer.parseInt(result.count);
						if (count == 0) {
							ll_bottom.setVisibility(View.GONE);
							tv_no.setVisibility(View.VISIBLE);
							tv_title.setVisibility(View.GONE);
						} else if (count > 0) {
							tv_title.setText("共" + result.count + "张");
						}
					}
					// Page 1 replaces the list and builds a new adapter; the footer is added
					// before setAdapter.
					if (1 == PAGE_INDEX) {
						picList = result.getList();
						if (!StringUtils.isNullOrEmpty(result.count) && Integer.parseInt(result.count) > picList.size()) {
							lv_pic.addFooterView(moreView);
							PAGE_INDEX++;
						}
						adapter = new PicListAdapter(mContext, title, picList);
						lv_pic.setAdapter(adapter);
					} else if (PAGE_INDEX > 1) {
						int size = Integer.parseInt("20");
						// 列表已多于已加载的页数时，去掉新一页开头重复的条目
						if (picList.size() > (PAGE_INDEX - 1) * size) {
							int i = (picList.size() - 1) % size + 1;
							if (i > 0) {
								// Up to a whole page is dropped; a page shorter than that keeps
								// its last item.
								if (i > result.getList().size()) {
									i = result.getList().size() - 1;
								}
								for (int j = 0; j < i; j++) {
									result.getList().remove(0);
								}
							}
						}
						picList.addAll(result.getList());
						// The footer is removed and added again only while more remain, so it
						// appears at most once and stays last.
						lv_pic.removeFooterView(moreView);
						if (!StringUtils.isNullOrEmpty(result.count) && Integer.parseInt(result.count) > picList.size()) {
							lv_pic.addFooterView(moreView);
							PAGE_INDEX++;
						}
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// A failed first page shows the tap-to-reload view, while a failed later page only
				// shows a toast.
				if (1 == PAGE_INDEX) {
					loading_error.setVisibility(View.VISIBLE);
					loading_error.setFocusable(true);
				} else if (PAGE_INDEX > 1) {
					Utils.toast(mContext, "加载数据失败");
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Sets isCancel so that any later onPostExecute path returns early.
			mProcessDialog.dismiss();
			cancel(true);
			isCancel = true;
		}

	}
}
