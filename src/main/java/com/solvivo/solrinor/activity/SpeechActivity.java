/*
 * Editor screen where the user writes a text post, attaches up to nine pictures from the camera or
 * an album picker, and publishes it. onCreate binds the views, sizes the nine picture slots from
 * the screen width, and loads any pictures passed in by the starting Intent. initDatas is the one
 * refresh point: it adds a pending camera path to infos, turns the send button on or off, and
 * redraws the slots through setImage and setImageViews. Picture lists returned through
 * onActivityResult replace infos. When pictures exist, UploadTask runs first and its comma-joined
 * URLs feed SendInfoAsk; otherwise SendInfoAsk runs alone.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.entity.BidResult;
import com.solvivo.app.entity.ImageInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.AlbumAndComera;
import com.solvivo.app.utils.ImageUtils;
import com.solvivo.app.utils.IntentUtils;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 发言编辑页面
 */
public class SpeechActivity extends BaseActivity {
	private EditText et_speech;
	/**
	 * The nine picture slots, in display order; slot k shows infos.get(k-1), and the first empty
	 * slot keeps the add-picture drawable.
	 */
	private ImageView iv_speech_pic1, iv_speech_pic2, iv_speech_pic3,
			iv_speech_pic4, iv_speech_pic5, iv_speech_pic6, iv_speech_pic7,
			iv_speech_pic8, iv_speech_pic9;
	private ImageView iv_header_left_speech;
	private TextView tv_header_right_speech, tv_speech_show, tv_select_pic;
	private LinearLayout ll_speech_show, ll_head;
	/**
	 * When true, the next initDatas appends imagePath to infos once and then clears the flag, so
	 * later refreshes do not add the same photo again.
	 */
	private boolean isaddCamera = false;
	/**
	 * Camera output file; it is set before the shot intent is sent and re-read from ShareUtils
	 * when it is null on return.
	 */
	public File tempFile;
	/**
	 * Written by the camera-result runnable, which decodes the photo into it and re-encodes it.
	 */
	Bitmap bitmap;
	/**
	 * Path of the latest camera photo, or the path passed in by the starting Intent.
	 */
	String imagePath;
	/**
	 * Trimmed text captured by send() and read later by SendInfoAsk on its background thread.
	 */
	String speech_content;
	/**
	 * Progress dialog shared by UploadTask and SendInfoAsk; each task replaces it with its own
	 * dialog when it starts.
	 */
	private Dialog mProcessDialog;
	/**
	 * Set by the camera decode loop; non-null means the last attempt ran out of memory and must be
	 * retried at a larger sample size.
	 */
	private Error error = null;
	// 解码拍照图片时使用的参数
	BitmapFactory.Options options = new BitmapFactory.Options();
	// 密度，用来将图片控件按比例进行缩放
	float density = 1;
	/**
	 * Filled in initPicData; only its width and density are used.
	 */
	private DisplayMetrics metrics;
	// 用来控制采样倍数
	private int size = 1;
	/**
	 * Delete buttons; button k removes infos element k-1 and is shown only while slot k holds a
	 * picture.
	 */
	private ImageView iv_speech_delete1, iv_speech_delete2, iv_speech_delete3,
			iv_speech_delete4, iv_speech_delete5, iv_speech_delete6,
			iv_speech_delete7, iv_speech_delete8, iv_speech_delete9;

	// 当前点击的图片位置，iv_speech_pic1 对应 0，iv_speech_pic9 对应 8
	private int ivPosition = 1;
	/**
	 * Indices of the slots that hold a picture, stored as strings "0" to "8"; setImage rebuilds it
	 * and the click handler checks it to decide whether a tap opens the chooser.
	 */
	private ArrayList<String> picPositionList = new ArrayList<String>();
	/**
	 * Selected images in slot order. It can become null when the Intent or a result carries no
	 * list, and initDatas then does nothing.
	 */
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	/**
	 * Count of pictures at the last refresh; the album picker receives it.
	 */
	private int picNum = 0;
	/**
	 * Passed to the browse screen and not changed elsewhere in this class.
	 */
	private int from = 0;
	private int delback = 1;
	/**
	 * Bitmaps held through soft references, keyed by the path they were decoded from, so the
	 * garbage collector can reclaim them under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Once true, SendInfoAsk skips its own progress dialog because UploadTask already showed one.
	 */
	private boolean ishavePic = false;
	/**
	 * Comma-joined URLs of the uploaded pictures, or empty for a text-only post. It is created in
	 * onCreate, so send() must not run before onCreate.
	 */
	StringBuilder urlsBuilder;
	/**
	 * Only logged; the URLs that are sent come from urlsBuilder.
	 */
	String urls = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initview must run before registerListener and initPicData, because both use the view
		// fields it fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_speech);
		initview();
		registerListener();
		initPicData();
		// This first call sees the empty field list, so it lays out the empty state: only the
		// first slot is visible and the send button is gray.
		initDatas();
		Analytics.showPageView("新房帮app-2.4.0-发言编辑页");
		urlsBuilder = new StringBuilder();
		@SuppressWarnings("unchecked")
		ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) getIntent()
				.getSerializableExtra("imageinfo");
		// The cast list can be null when the Intent has no "imageinfo" extra; initDatas then has
		// no work to do unless imagePath is also present.
		infos = list;
		imagePath = getIntent().getStringExtra("imagePath");
		if (!StringUtils.isNullOrEmpty(imagePath)) {
			// Arms the one-time append so that the second initDatas call adds the passed-in photo
			// after the passed-in list.
			isaddCamera = true;
		}
		// Disables the send button so that the second refresh decides its state from the data just
		// loaded.
		tv_header_right_speech.setClickable(false);
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UtilsLog.e("msg", "onResume()");
	}

	private void initDatas() {
		// Skips all work only when there is neither a pending path nor a list. With imagePath set,
		// infos is created if needed, so infos is non-null below.
		if (!StringUtils.isNullOrEmpty(imagePath) || infos != null) {
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				if (infos == null)
					infos = new ArrayList<ImageInfo>();
				ImageInfo info = new ImageInfo();
				info.imagePath = imagePath;
				info.isSelected = true;
				// Without this guard every refresh would re-add the last camera photo; for
				// example, a delete tap calls initDatas again with the same imagePath.
				if (isaddCamera) {
					infos.add(info);
				}
				isaddCamera = false;
			}
			picNum = infos.size();
			UtilsLog.e("picnum=======>", picNum + "");
			// The send button is enabled when there is at least one picture or the trimmed text is
			// non-empty; the TextWatcher keeps the same rule while typing.
			if ((infos != null && infos.size() > 0)
					|| et_speech.getText().toString().trim().length() > 0) {
				System.out.println(et_speech.getText().toString().trim()
						.length());
				tv_header_right_speech.setTextColor(getResources().getColor(
						R.color.white));
				tv_header_right_speech.setClickable(true);
			} else {
				tv_header_right_speech.setTextColor(getResources().getColor(
						R.color.gray));
				tv_header_right_speech.setClickable(false);
			}
			setImage();
		}
	}

	// 初始化图片控件大小，根据屏幕的尺寸来处理
	private void initPicData() {
		// Slot size is (screen width - 90dp) / 4 in pixels. For example, a width of 1080 at
		// density 3 gives (1080 - 270) / 4 = 202.5, truncated to 202.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		UtilsLog.e("metricswidth---", metrics.widthPixels + "");
		UtilsLog.e("density----", density + "");
		int wh = (int) ((metrics.widthPixels - 45.0f * 2 * density) / 4);
		// One params object is shared by all nine slots, so changing it later resizes every slot
		// at once.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				wh, wh);
		iv_speech_pic1.setLayoutParams(layoutParams);
		iv_speech_pic2.setLayoutParams(layoutParams);
		iv_speech_pic3.setLayoutParams(layoutParams);
		iv_speech_pic4.setLayoutParams(layoutParams);
		iv_speech_pic5.setLayoutParams(layoutParams);
		iv_speech_pic6.setLayoutParams(layoutParams);
		iv_speech_pic7.setLayoutParams(layoutParams);
		iv_speech_pic8.setLayoutParams(layoutParams);
		iv_speech_pic9.setLayoutParams(layoutParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UtilsLog.e("code...", resultCode + "");
		// Handles the camera request started with code 101. Any non-zero result code counts as a
		// shot, because RESULT_CANCELED is 0.
		if (requestCode == 101 && 0 != resultCode) {
			isaddCamera = true;
			// onActivityResult already runs on the UI thread, so runOnUiThread runs this block at
			// once, before initDatas below reads imagePath.
			runOnUiThread(new Runnable() {
				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					// tempFile can be null when the activity was recreated while the camera was
					// open; the path is then read back from ShareUtils.
					if (tempFile == null) {
						ShareUtils shareUtils = new ShareUtils(mContext);
						photourl = shareUtils.getStringForShare("tempfilepath",
								"tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					// 开始压缩
					if (tempFile.length() > 0) {
						// Files over 1 MiB start at a sample size of ceil(length / 1 MiB). For
						// example, 2.5 MiB gives 3, which decodes about a third of the width and
						// height; smaller files keep size 1.
						if (tempFile.length() > 1048576) {
							size = (int) Math.ceil((1.0f * tempFile.length())
									/ 1048576);
						}
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Each OutOfMemoryError raises the sample size by one and retries. On
						// success, size goes back to 1 so the next photo starts fresh.
						do {
							try {
								options.inSampleSize = size;
								bitmap = ImageUtils.fitSizeImg(tempFile
										.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(
										tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
							} catch (OutOfMemoryError e) {
								error = e;
								size += 1;
							}
						} while (error != null);
						// Overwrites the camera file with a JPEG at quality 80 and records its
						// path for the append in initDatas. An empty file skips all of this and
						// leaves imagePath as it was.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Appends the photo, because isaddCamera was set above, and redraws the slots.
			initDatas();
		} else if (resultCode == 2) {
			@SuppressWarnings("unchecked")
			ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) data
					.getSerializableExtra("imageinfo");
			infos = list;
			initDatas();
		}else if (resultCode==11) {
			UtilsLog.e("1..............", (infos == null ? 0 : infos.size())+"");
			ArrayList<ImageInfo> imageinfolist=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			if (imageinfolist!=null) {
				infos=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			}
			initDatas();
		}else if (resultCode==12) {
			UtilsLog.e("1..............", (infos == null ? 0 : infos.size())+"");
			ArrayList<ImageInfo> imageinfolist=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			if (imageinfolist!=null) {
				infos=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			}
			initDatas();
		}else if (resultCode==20) {
			
			ArrayList<ImageInfo> imageinfolist=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			if (imageinfolist!=null) {
				infos=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			}
			initDatas();
		}
	}

	/**
	 * 设置图片
	 */
	private void setImage() {
		// Rebuilt from scratch on every refresh, because deletes shift the later pictures down one
		// slot.
		picPositionList.clear();// 清空已有图片的位置集合
		int picnumber = infos.size();
		setImageViews(picnumber);
		// Resets every slot to the add-picture drawable first. After that, the first slot past the
		// last picture shows the add icon without extra handling.
		iv_speech_pic1.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic2.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic3.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic4.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic5.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic6.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic7.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic8.setImageResource(R.drawable.speech_add_pic);
		iv_speech_pic9.setImageResource(R.drawable.speech_add_pic);
		for (int i = 0; i < picnumber; i++) {
			// Decodes synchronously on the UI thread, one bitmap per picture; a null result clears
			// that slot's image.
			Bitmap bitmap = getBitmapFromSD(infos.get(i));
			picPositionList.add(i + "");
			if (i == 0) {
				iv_speech_pic1.setImageBitmap(bitmap);
			} else if (i == 1) {
				iv_speech_pic2.setImageBitmap(bitmap);
			} else if (i == 2) {
				iv_speech_pic3.setImageBitmap(bitmap);
			} else if (i == 3) {
				iv_speech_pic4.setImageBitmap(bitmap);
			} else if (i == 4) {
				iv_speech_pic5.setImageBitmap(bitmap);
			} else if (i == 5) {
				iv_speech_pic6.setImageBitmap(bitmap);
			} else if (i == 6) {
				iv_speech_pic7.setImageBitmap(bitmap);
			} else if (i == 7) {
				iv_speech_pic8.setImageBitmap(bitmap);
			} else if (i == 8) {
				iv_speech_pic9.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 设置图片显示
	 */
	private void setImageViews(int picnumber) {
		// For n pictures (0 to 8), slots 1..n+1 are visible, so one empty slot can take a new
		// picture, and delete buttons 1..n are shown. At 9, all slots show pictures and no add
		// slot remains. Counts above 9 match no branch and leave visibility unchanged.
		if (picnumber == 0) {
			// Asks the header layout to redraw 10 ms later, after the visibility changes.
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.GONE);
			iv_speech_pic3.setVisibility(View.GONE);
			iv_speech_pic4.setVisibility(View.GONE);
			iv_speech_pic5.setVisibility(View.GONE);
			iv_speech_pic6.setVisibility(View.GONE);
			iv_speech_pic7.setVisibility(View.GONE);
			iv_speech_pic8.setVisibility(View.GONE);
			iv_speech_pic9.setVisibility(View.GONE);
			iv_speech_delete1.setVisibility(View.GONE);
			iv_speech_delete2.setVisibility(View.GONE);
			iv_speech_delete3.setVisibility(View.GONE);
			iv_speech_delete4.setVisibility(View.GONE);
			iv_speech_delete5.setVisibility(View.GONE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			// With no pictures, the hint text is shown and the count label hidden. ll_speech_show
			// is not changed in this branch.
			tv_speech_show.setVisibility(View.VISIBLE);
			tv_select_pic.setVisibility(View.GONE);
		} else if (picnumber == 1) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.GONE);
			iv_speech_pic4.setVisibility(View.GONE);
			iv_speech_pic5.setVisibility(View.GONE);
			iv_speech_pic6.setVisibility(View.GONE);
			iv_speech_pic7.setVisibility(View.GONE);
			iv_speech_pic8.setVisibility(View.GONE);
			iv_speech_pic9.setVisibility(View.GONE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.GONE);
			iv_speech_delete3.setVisibility(View.GONE);
			iv_speech_delete4.setVisibility(View.GONE);
			iv_speech_delete5.setVisibility(View.GONE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			// The label reads "chosen n, m more allowed", with n + m = 9.
			tv_select_pic.setText("(已选1张,还可添加8张)");
		} else if (picnumber == 2) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.GONE);
			iv_speech_pic5.setVisibility(View.GONE);
			iv_speech_pic6.setVisibility(View.GONE);
			iv_speech_pic7.setVisibility(View.GONE);
			iv_speech_pic8.setVisibility(View.GONE);
			iv_speech_pic9.setVisibility(View.GONE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.GONE);
			iv_speech_delete4.setVisibility(View.GONE);
			iv_speech_delete5.setVisibility(View.GONE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选2张,还可添加7张)");
		} else if (picnumber == 3) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.VISIBLE);
			iv_speech_pic5.setVisibility(View.GONE);
			iv_speech_pic6.setVisibility(View.GONE);
			iv_speech_pic7.setVisibility(View.GONE);
			iv_speech_pic8.setVisibility(View.GONE);
			iv_speech_pic9.setVisibility(View.GONE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.VISIBLE);
			iv_speech_delete4.setVisibility(View.GONE);
			iv_speech_delete5.setVisibility(View.GONE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选3张,还可添加6张)");
		} else if (picnumber == 4) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.VISIBLE);
			iv_speech_pic5.setVisibility(View.VISIBLE);
			iv_speech_pic6.setVisibility(View.GONE);
			iv_speech_pic7.setVisibility(View.GONE);
			iv_speech_pic8.setVisibility(View.GONE);
			iv_speech_pic9.setVisibility(View.GONE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.VISIBLE);
			iv_speech_delete4.setVisibility(View.VISIBLE);
			iv_speech_delete5.setVisibility(View.GONE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选4张,还可添加5张)");
		} else if (picnumber == 5) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.VISIBLE);
			iv_speech_pic5.setVisibility(View.VISIBLE);
			iv_speech_pic6.setVisibility(View.VISIBLE);
			iv_speech_pic7.setVisibility(View.GONE);
			iv_speech_pic8.setVisibility(View.GONE);
			iv_speech_pic9.setVisibility(View.GONE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.VISIBLE);
			iv_speech_delete4.setVisibility(View.VISIBLE);
			iv_speech_delete5.setVisibility(View.VISIBLE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选5张,还可添加4张)");
		} else if (picnumber == 6) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.VISIBLE);
			iv_speech_pic5.setVisibility(View.VISIBLE);
			iv_speech_pic6.setVisibility(View.VISIBLE);
			iv_speech_pic7.setVisibility(View.VISIBLE);
			iv_speech_pic8.setVisibility(View.GONE);
			iv_speech_pic9.setVisibility(View.GONE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.VISIBLE);
			iv_speech_delete4.setVisibility(View.VISIBLE);
			iv_speech_delete5.setVisibility(View.VISIBLE);
			iv_speech_delete6.setVisibility(View.VISIBLE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选6张，还可添加3张)");
		} else if (picnumber == 7) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.VISIBLE);
			iv_speech_pic5.setVisibility(View.VISIBLE);
			iv_speech_pic6.setVisibility(View.VISIBLE);
			iv_speech_pic7.setVisibility(View.VISIBLE);
			iv_speech_pic8.setVisibility(View.VISIBLE);
			iv_speech_pic9.setVisibility(View.GONE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.VISIBLE);
			iv_speech_delete4.setVisibility(View.VISIBLE);
			iv_speech_delete5.setVisibility(View.VISIBLE);
			iv_speech_delete6.setVisibility(View.VISIBLE);
			iv_speech_delete7.setVisibility(View.VISIBLE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选7张，还可添加2张)");
		} else if (picnumber == 8) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.VISIBLE);
			iv_speech_pic5.setVisibility(View.VISIBLE);
			iv_speech_pic6.setVisibility(View.VISIBLE);
			iv_speech_pic7.setVisibility(View.VISIBLE);
			iv_speech_pic8.setVisibility(View.VISIBLE);
			iv_speech_pic9.setVisibility(View.VISIBLE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.VISIBLE);
			iv_speech_delete4.setVisibility(View.VISIBLE);
			iv_speech_delete5.setVisibility(View.VISIBLE);
			iv_speech_delete6.setVisibility(View.VISIBLE);
			iv_speech_delete7.setVisibility(View.VISIBLE);
			iv_speech_delete8.setVisibility(View.VISIBLE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选8张，还可添加1张)");
		} else if (picnumber == 9) {
			ll_head.postInvalidateDelayed(10L);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.VISIBLE);
			iv_speech_pic3.setVisibility(View.VISIBLE);
			iv_speech_pic4.setVisibility(View.VISIBLE);
			iv_speech_pic5.setVisibility(View.VISIBLE);
			iv_speech_pic6.setVisibility(View.VISIBLE);
			iv_speech_pic7.setVisibility(View.VISIBLE);
			iv_speech_pic8.setVisibility(View.VISIBLE);
			iv_speech_pic9.setVisibility(View.VISIBLE);
			tv_speech_show.setVisibility(View.GONE);
			ll_speech_show.setVisibility(View.VISIBLE);
			iv_speech_delete1.setVisibility(View.VISIBLE);
			iv_speech_delete2.setVisibility(View.VISIBLE);
			iv_speech_delete3.setVisibility(View.VISIBLE);
			iv_speech_delete4.setVisibility(View.VISIBLE);
			iv_speech_delete5.setVisibility(View.VISIBLE);
			iv_speech_delete6.setVisibility(View.VISIBLE);
			iv_speech_delete7.setVisibility(View.VISIBLE);
			iv_speech_delete8.setVisibility(View.VISIBLE);
			iv_speech_delete9.setVisibility(View.VISIBLE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选9张，不可继续添加)");
		}
	}

	/**
	 * Binds every view field. All of them must be non-null before listeners, slot sizing or
	 * refreshes run.
	 */
	private void initview() {
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		et_speech = (EditText) findViewById(R.id.et_speech);
		iv_speech_pic1 = (ImageView) findViewById(R.id.iv_speech_pic1);
		iv_speech_pic2 = (ImageView) findViewById(R.id.iv_speech_pic2);
		iv_speech_pic3 = (ImageView) findViewById(R.id.iv_speech_pic3);
		iv_speech_pic4 = (ImageView) findViewById(R.id.iv_speech_pic4);
		iv_speech_pic5 = (ImageView) findViewById(R.id.iv_speech_pic5);
		iv_speech_pic6 = (ImageView) findViewById(R.id.iv_speech_pic6);
		iv_speech_pic7 = (ImageView) findViewById(R.id.iv_speech_pic7);
		iv_speech_pic8 = (ImageView) findViewById(R.id.iv_speech_pic8);
		iv_speech_pic9 = (ImageView) findViewById(R.id.iv_speech_pic9);
		tv_speech_show = (TextView) findViewById(R.id.tv_speech_show);
		tv_select_pic = (TextView) findViewById(R.id.tv_select_pic);
		ll_speech_show = (LinearLayout) findViewById(R.id.ll_speech_show);
		iv_header_left_speech = (ImageView) findViewById(R.id.iv_header_left_speech);
		tv_header_right_speech = (TextView) findViewById(R.id.tv_header_right_speech);
		iv_speech_delete1 = (ImageView) findViewById(R.id.iv_speech_delete1);
		iv_speech_delete2 = (ImageView) findViewById(R.id.iv_speech_delete2);
		iv_speech_delete3 = (ImageView) findViewById(R.id.iv_speech_delete3);
		iv_speech_delete4 = (ImageView) findViewById(R.id.iv_speech_delete4);
		iv_speech_delete5 = (ImageView) findViewById(R.id.iv_speech_delete5);
		iv_speech_delete6 = (ImageView) findViewById(R.id.iv_speech_delete6);
		iv_speech_delete7 = (ImageView) findViewById(R.id.iv_speech_delete7);
		iv_speech_delete8 = (ImageView) findViewById(R.id.iv_speech_delete8);
		iv_speech_delete9 = (ImageView) findViewById(R.id.iv_speech_delete9);
	}

	/**
	 * One click listener handles slots, delete buttons and header buttons by view id; the text
	 * watcher keeps the send button in step with the typed text.
	 */
	private void registerListener() {
		iv_speech_pic1.setOnClickListener(clickListener);
		iv_speech_pic2.setOnClickListener(clickListener);
		iv_speech_pic3.setOnClickListener(clickListener);
		iv_speech_pic4.setOnClickListener(clickListener);
		iv_speech_pic5.setOnClickListener(clickListener);
		iv_speech_pic6.setOnClickListener(clickListener);
		iv_speech_pic7.setOnClickListener(clickListener);
		iv_speech_pic8.setOnClickListener(clickListener);
		iv_speech_pic9.setOnClickListener(clickListener);
		tv_header_right_speech.setOnClickListener(clickListener);
		iv_header_left_speech.setOnClickListener(clickListener);
		et_speech.addTextChangedListener(watcher);
		iv_speech_delete1.setOnClickListener(clickListener);
		iv_speech_delete2.setOnClickListener(clickListener);
		iv_speech_delete3.setOnClickListener(clickListener);
		iv_speech_delete4.setOnClickListener(clickListener);
		iv_speech_delete5.setOnClickListener(clickListener);
		iv_speech_delete6.setOnClickListener(clickListener);
		iv_speech_delete7.setOnClickListener(clickListener);
		iv_speech_delete8.setOnClickListener(clickListener);
		iv_speech_delete9.setOnClickListener(clickListener);
	}

	/**
	 * Opens the picture browser with request code 10, passing the list, the tapped position and
	 * the two mode fields.
	 */
	private void browsePic() {
		Intent intent = new Intent();
		intent.setClass(mContext, NewPicBrowseActivity.class);
		intent.putExtra("imagelist", infos);
		intent.putExtra("currentPosition", ivPosition);
		intent.putExtra("from", from);
		intent.putExtra("delback", delback);
		startActivityForResult(intent, 10);
	}

	/**
	 * 选择图片
	 */
	private void choosePicDialog() {
		// Item 0 starts the camera and item 1 starts the album list; the dialog's which index
		// selects the branch.
		final String[] items = { "拍照", "相册" };
		new AlertDialog.Builder(mContext)
				.setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							tempFile = AlbumAndComera.getTempPath();
							// With no temp file to write to, the camera is not started and the
							// user sees an SD-card error.
							if (tempFile == null) {
								Utils.toast(mContext, "sd卡不可用");
								return;
							}
							// Request code 101 routes the result to the decode-and-compress branch
							// of onActivityResult.
							startActivityForResult(
									IntentUtils.createShotIntent(tempFile),
									101);
							break;
						case 1:
							Intent i = new Intent(SpeechActivity.this,
									AblumsListActivity.class);
							// The picker receives the current count and list so it can show
							// existing selections and limit the total; its reply comes back
							// through the result-code branches.
							i.putExtra("picnum", picNum);
							i.putExtra("picturelist", infos);
							i.putExtra("isreselect", 1);
							i.putExtra("speech", 1);

							startActivityForResult(i, 1);
							break;
						}
					}
				}).show();
	}

	/**
	 * 从SD卡中读取图片，优先使用缩略图
	 * 
	 * @param image
	 *            图片信息
	 * @return 位图
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		// Prefers the thumbnail. If the thumbnail does not decode, it falls back to a downsampled
		// decode of the source file. With neither path it returns null, and with a null image it
		// returns the placeholder bitmap.
		Bitmap bitmap = null;
		if (image != null) {
			String path = image.thumbnailPath;
			boolean isShowWater = false;
			// 得到源文件路径
			String srcPath = image.imagePath;
			if (!StringUtils.isNullOrEmpty(path)) {
				isShowWater = true;
			} else if (!StringUtils.isNullOrEmpty(srcPath)) {
				path = srcPath;
			} else {
				return null;
			}
			if (StringUtils.isNullOrEmpty(path)) {
				Drawable d = getResources().getDrawable(
						R.drawable.chat_not_load_or_upload);
				return ImageUtils.drawableToBitmap(d);
			}
			// Any failure, including a missing file in revitionImageSize, leaves bitmap null, so
			// the slot shows no image.
			try {
				if (isShowWater) {
					bitmap = BitmapFactory.decodeFile(path);
					if (bitmap == null) {
						bitmap = revitionImageSize(srcPath);
					}
				} else {
					bitmap = revitionImageSize(srcPath);
				}
			} catch (Exception exception) {
			}
			// Caches under the thumbnail path when one exists, otherwise under the source path;
			// put ignores a null bitmap.
			put(path, bitmap);
		} else {
			Drawable d = getResources().getDrawable(
					R.drawable.chat_not_load_or_upload);
			return ImageUtils.drawableToBitmap(d);
		}

		return bitmap;
	}

	/**
	 * 压缩图片
	 * 
	 * @param path
	 *            图片的路径
	 * @return 位图
	 * @throws IOException
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		// 得到文件流
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		// 读取图片的高宽
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions. The stream is consumed after that, which is
		// why the file is opened again for the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest shift i that brings both sides to 256 or less. For example, 4000x3000
		// needs i = 4 (250x187), so inSampleSize = 16. These local options and size are separate
		// from the fields of the same names.
		while (true) {
			// 期望的最大宽高
			int size = 256;
			if ((options.outWidth >> i <= size)
					&& (options.outHeight >> i <= size)) {
				break;
			}
			i += 1;
		}
		// 解码文件
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(in, null, options);

	}

	/**
	 * Stores only when both a non-empty path and a bitmap are present; a repeated path replaces
	 * the earlier entry.
	 */
	public void put(String path, Bitmap bmp) {
		if (!StringUtils.isNullOrEmpty(path) && bmp != null) {
			imageCache.put(path, new SoftReference<Bitmap>(bmp));
		}
	}

	/**
	 * 文件名为name0,name1... 获取提交的文件
	 * 
	 * @return
	 */
	private Map<String, String> getFileInfos() {
		// Keys come from each image's name, or from "name" + its index in the list. For example,
		// [unnamed, "x", unnamed] gives name0, x, name2; two images with the same name keep only
		// the later path.
		final Map<String, String> hashMap = new HashMap<String, String>();
		if (infos != null) {
			int i = 0;
			for (ImageInfo info : infos) {
				if (StringUtils.isNullOrEmpty(info.name)) {
					hashMap.put("name" + i, info.imagePath);
				} else {
					hashMap.put(info.name, info.imagePath);
				}
				i++;
			}
		}
		return hashMap;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch ((v.getId())) {
			case R.id.iv_header_left_speech:
				finish();
				break;
			case R.id.tv_header_right_speech:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑", "点击", "发送");
				send();
				break;
			case R.id.iv_speech_pic1:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				// Tapping a slot that holds a picture does nothing. Only the empty add slot opens
				// the chooser.
				ivPosition = 0;

				if (picPositionList.contains("0")) {
				} else {
					choosePicDialog();
				}

				break;
			case R.id.iv_speech_delete1:
				ivPosition = 0;
				// remove(int) deletes by index because ivPosition is an int; the later pictures
				// then move up one slot when initDatas redraws.
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic2:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 1;
				if (picPositionList.contains("1")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete2:
				ivPosition = 1;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic3:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 2;
				if (picPositionList.contains("2")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete3:
				ivPosition = 2;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic4:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 3;
				if (picPositionList.contains("3")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete4:
				ivPosition = 3;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic5:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 4;
				if (picPositionList.contains("4")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete5:
				ivPosition = 4;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic6:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 5;
				if (picPositionList.contains("5")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete6:
				ivPosition = 5;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic7:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 6;
				if (picPositionList.contains("6")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete7:
				ivPosition = 6;
				infos.remove(ivPosition);
				initDatas();
				break;

			case R.id.iv_speech_pic8:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 7;
				if (picPositionList.contains("7")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete8:
				ivPosition = 7;
				infos.remove(ivPosition);
				initDatas();
				break;

			case R.id.iv_speech_pic9:
				Analytics.trackEvent("新房帮app-2.4.0-同行圈-发言内容编辑",
						"下滑", "添加图片按钮");
				ivPosition = 8;
				if (picPositionList.contains("8")) {
				} else {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete9:
				ivPosition = 8;
				infos.remove(ivPosition);
				initDatas();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送发言
	 */
	private void send() {

		// Captured here on the UI thread so that the background task reads a fixed copy of the
		// text.
		speech_content = et_speech.getText().toString().trim();
		if (infos != null && infos.size() > 0) {
			ishavePic = true;
			// With pictures, the upload runs first and starts SendInfoAsk only when every upload
			// succeeds.
			new UploadTask().execute();
		} else {
			// Clears the URLs left from an earlier attempt so a text-only post sends "0" for pics.
			urlsBuilder.setLength(0);
			new SendInfoAsk().execute();
		}

	}

	private class SendInfoAsk extends AsyncTask<String, Void, BidResult> {

		@Override
		protected void onPreExecute() {
			// In the picture path, UploadTask's dialog has already covered the wait, so no second
			// dialog is shown.
			if (!ishavePic) {
				mProcessDialog = Utils.showProcessDialog(mContext, "正在发表...");
			}
			super.onPreExecute();
		}

		@Override
		protected BidResult doInBackground(String... params) {
			BidResult result = null;
			try {
				HashMap<String, String> paramsfriend = new HashMap<String, String>();
				// userid is always sent; content is sent only when non-empty; pics holds the
				// comma-joined URLs or "0" when there are none.
				paramsfriend.put("userid", mApp.getUserInfo().userid);// 发表用户id
				if (!StringUtils.isNullOrEmpty(speech_content)) {
					paramsfriend.put("content", speech_content);// 发言内容
				}
				paramsfriend.put("channel", "android");
				if (!StringUtils.isNullOrEmpty(urlsBuilder.toString())) {
					paramsfriend.put("pics", urlsBuilder.toString());
				} else {
					paramsfriend.put("pics", "0");
				}
				// Any exception, from the network or from reading the user info, makes the result
				// null, which onPostExecute reports as a network error.
				result = HttpApi.getBeanByPullXml("201.aspx", paramsfriend,
						BidResult.class);
			} catch (Exception ex) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(BidResult result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result != null) {
				// Only "10300" counts as success. The caller then gets result code 10 with
				// send="send", and the screen closes; any other code shows the server's message.
				if (result.result.equals("10300")) {
					toast("发送成功!");
					Intent intent = new Intent();
					intent.putExtra("send", "send");
					setResult(10, intent);
					finish();
				} else {
					toast(result.message);
				}
			} else {
				Utils.toast(mContext, "网络错误，请检查您的网络连接！");
			}
		}

	}

	/**
	 * Local file paths in slot order; the upload sends them in this order.
	 */
	private ArrayList<String> getUrls() {
		ArrayList<String> urlsList = new ArrayList<String>();
		if (infos != null) {
			for (ImageInfo info : infos) {
				urlsList.add(info.imagePath);
			}
		}
		return urlsList;
	}

	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {
		private boolean isCancel;

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> str = null;
			// isCancel is set in onCancelled, so this check skips the upload only when the task
			// was cancelled before this point.
			if (!isCancel) {
				try {

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("city", mApp.getUserInfo().city);
					param.put("agentid", mApp.getUserInfo().userid);

					// The upload carries the user's city and id along with every file path; a
					// thrown exception leaves the result null.
					str = HttpApi.uploadFiles(param, getUrls(), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return str;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			// Dismissing the dialog, by the user or by onPostExecute, calls cancel(true) on this
			// task.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					UploadTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			boolean isAllsuccess = true;
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (!isCancel && !SpeechActivity.this.isFinishing()) {
				if (result != null && !result.equals("")
						&& result.size() != 0) {
					// 重新发送时不保留上一次的地址
					urlsBuilder.setLength(0);
					for (int i = 0; i < result.size(); i++) {
						if (!result.get(i).startsWith("http://")) {
							isAllsuccess = false;
						}
						if (i == result.size() - 1) {
							urlsBuilder.append(result.get(i));
						} else {
							urlsBuilder.append(result.get(i) + ",");
						}
					}
					if (isAllsuccess) {
						UtilsLog.e("urls-------", urls);
						new SendInfoAsk().execute();
					} else {
						toast("图片上传失败");
					}
				} else {
					// An empty or null result counts as a failed upload; imagePath is cleared and
					// an error toast is shown.
					mProcessDialog.dismiss();
					imagePath = "";
					Utils.toast(mContext, "上传图片失败");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// Marks the task cancelled so that a late doInBackground or onPostExecute does no
			// work.
			isCancel = true;
		}
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Turning the length into a string and parsing it back gives the length itself.
			// Non-empty trimmed text enables the send button.
			if (!(Integer.parseInt(s.toString().trim().length() + "") == 0)) {
				tv_header_right_speech.setTextColor(getResources().getColor(
						R.color.white));
				tv_header_right_speech.setClickable(true);
			} else {
				tv_header_right_speech.setTextColor(getResources().getColor(
						R.color.gray));
				tv_header_right_speech.setClickable(false);
			}
			// Empty text still leaves the button enabled while pictures are attached, the same
			// rule that initDatas applies.
			if ((Integer.parseInt(s.toString().trim().length() + "") == 0)
					&& (infos != null) && (infos.size() > 0)) {
				tv_header_right_speech.setTextColor(getResources().getColor(
						R.color.white));
				tv_header_right_speech.setClickable(true);
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		// The slide-out animation runs on every close, including after a successful send and on
		// the back button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
