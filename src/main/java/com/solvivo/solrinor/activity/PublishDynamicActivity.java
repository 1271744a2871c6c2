/*
 * Lets a user write a project post with a title, a body and up to five pictures, then sends it to
 * the server as a new post or as an update of the post passed in the intent. onCreate picks the
 * mode from the "from" extra, binds the views, and then either clears the form or fills it from
 * the existing post. Each picture slot is one of five fixed image views, and its uploaded URL is
 * kept in picsUrls under the slot index 0 to 4. Tapping an empty slot records its index in
 * photoNum, takes a camera or album image, rotates and recompresses it, and uploads it in the
 * background; the returned URL is stored and setPics redraws the slots. Deleting renumbers
 * picsUrls so its keys stay contiguous, and publishing validates the text, joins the URLs with
 * commas and posts them in an AsyncTask whose result goes back to the caller through setResult.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.DynamicInfo;
import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 发布动态页面(动态总) 每个楼盘的图片部分存放规则: iv_room1对应picsUrls(0) iv_room2对应picsUrls(1)
 * iv_room3对应picsUrls(2) iv_room4对应picsUrls(3) iv_room5对应picsUrls(4) 每个楼盘的图片布局位置
 * iv_room1 iv_room2 iv_room3 iv_room4 iv_room5
 * 
 * */
public class PublishDynamicActivity extends BaseActivity implements
		MainActivity.OnClickRightBtnListener {
	Bitmap bitmap;
	/**
	 * Post being edited, read from the "dynamicInfo" intent extra; the edit-mode paths in setData,
	 * isInputMessage and the update task read it, so mode 2 expects the extra to be present.
	 */
	DynamicInfo dynamicInfo;
	/**
	 * Requested thumbnail size in pixels, computed from 200 x 180 dp in initDatas and passed to
	 * ImageUtils.getImgPath for every slot download.
	 */
	int imgWidth;
	int imgHeight;
	/**
	 * Loads remote thumbnails into the slot views; it is created in initDatas, so it exists before
	 * setData, initPics or setPics use it.
	 */
	RemoteImageManager manager;
	/**
	 * Screen size in pixels, captured in initDatas; static, so it is shared by every instance, and
	 * zoomBitmap reads screenWidth.
	 */
	public static int screenWidth;
	public static int screenHeight;
	// 抬头的按钮
	private ImageView iv;
	/**
	 * Header row that shows the project name; it gets a click listener only when the user is bound
	 * to more than one project.
	 */
	private RelativeLayout rl_top;
	private DisplayMetrics metrics;
	// 所选楼盘newcode
	private String newcode;
	// 拍照
	public static final int CHOOSE_COMERA = 0;
	// 相册
	public static final int CHOOSE_ALBUM = 1;
	// 切图
	public static final int CHOOSE_CUT = 106;
	/**
	 * Destination file for the camera shot, set by checkSDCard. It is static, so a later check
	 * replaces it only when the card is present; otherwise the previous file, or null, stays.
	 */
	private static File tempFile;
	// 获取SD卡图片 临时文件夹
	public static final String TEMP_FILE_DIR = "temp_file";
	// 发布
	private Button btn_publish;
	// 楼盘信息
	private TextView tv_loupan_name;
	// 所属楼盘
	private ArrayList<ProjectInfo> projlist;
	// title
	private EditText et_title;
	// 内容
	private EditText et_content;
	// 所选图片
	private RemoteImageView iv_room1;
	private RemoteImageView iv_room2;
	private RemoteImageView iv_room3;
	private RemoteImageView iv_room4;
	private RemoteImageView iv_room5;

	/**
	 * 删除图片
	 * */
	private ImageView iv_delete1;
	private ImageView iv_delete2;
	private ImageView iv_delete3;
	private ImageView iv_delete4;
	private ImageView iv_delete5;

	/**
	 * 图片布局
	 * */
	private View rl_room1;
	private View rl_room2;
	private View rl_room3;
	private View rl_room4;
	private View rl_room5;
	/**
	 * 提示标题输入框输入不合法
	 */
	private TextView tv_notitle;
	/***
	 * 提示内容为输入不合法
	 */
	private TextView tv_nocontent;
	/**
	 * Mode switch read throughout the class: 1 publishes a new post and 2 edits the loaded one. It
	 * stays at 1 for any "from" value other than 2.
	 */
	private int FLAG = 1;
	/**
	 * Set true after any successful upload or confirmed delete; isInputMessage uses it to tell
	 * whether the pictures changed.
	 */
	private boolean is_modify = false;

	/**
	 * Slot index 0 to 4 of the last tapped picture or delete button. The upload result is stored
	 * under this key and a delete removes it; it is static, so all instances share it.
	 */
	private static int photoNum;
	/**
	 * Trimmed title and body captured by checkMessage just before a task starts; the background
	 * tasks read these fields rather than the EditTexts.
	 */
	private String content, title;

	float density = 1;// 屏幕密度

	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Path of the prepared image that setWhichPhoto uploads; it holds the most recent assignment
	 * from onActivityResult and is empty before the first pick.
	 */
	String filePath = "";

	/**
	 * The order matters here. initDatas sets the layout and FLAG, initViews can only find views
	 * after that, listeners need the views, display may clear the form in publish mode, and
	 * setData runs last to fill it from the post or lay out the empty slots.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initDatas();
		initViews();
		registerListener();
		display();
		setData();
	}

	/**
	 * Clears the form in publish mode and shows the bound project's name. When the user has more
	 * than one project, it shows the arrow, makes the header row clickable, and builds
	 * projnameList plus the name-to-newcode map used by the picker. If two projects share a name,
	 * the map keeps only the later newcode.
	 */
	private void display() {

		if (FLAG == 1) {
			setMessageEmpty();
		}
		// Shows the bound project; the picker may later change both this label and newcode.
		this.tv_loupan_name.setText(mApp.getUserInfo().bindprojname);
		projlist = mApp.getUserInfo().projectInfos;

		if (projlist == null || projlist.size() <= 1) {
		} else {
			// 绑定多个楼盘
			this.iv.setVisibility(View.VISIBLE);
			this.rl_top.setOnClickListener(onClicker);
			for (int i = 0; i < projlist.size(); i++) {
				projnameList.add(projlist.get(i).projname_);
				map.put(projlist.get(i).projname_, projlist.get(i).newcode_);
			}
		}

	}

	// 获取数据
	private void initDatas() {
		// Defaults the target project to the bound one; a choice in the project picker overwrites
		// it.
		newcode = mApp.getUserInfo().bindnewcode;
		dynamicInfo = (DynamicInfo) getIntent().getSerializableExtra(
				"dynamicInfo");
		from = getIntent().getIntExtra("from", 0);
		// FLAG=1 表示发布动态 ,FLAG=2 表示编辑动态
		if (from == 1) {
			FLAG = 1;
			setView(R.layout.publish_dynamic, LAYOUT_TYPE_HEADER);
			setTitle("返回", "发布楼盘动态", "发布");
			Analytics.showPageView("新房帮app-2.6.1-发布页-发布楼盘动态页");
		} else if (from == 2) {
			FLAG = 2;
			setView(R.layout.publish_dynamic, LAYOUT_TYPE_HEADER);
			setTitle("返回", "编辑楼盘动态", "发布");
			Analytics.showPageView("新房帮app-2.6.1-编辑页-编辑楼盘动态页");
		} else {
			setContentView(R.layout.publish_dynamic);
			Analytics.showPageView("新房帮app-2.6.1-发布页-发布楼盘动态页");
		}
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		manager = new RemoteImageManager(mContext);

		this.metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		// Thumbnail size is 200 x 180 dp converted to pixels; at density 2.0 this gives 400 x 360.
		imgWidth = (int) (200 * density);
		imgHeight = (int) (180 * density);
	}

	// 刷新图片list 选择图片
	private void notifyList() {
		if (picsUrls.size() == 0) {
			this.iv_room1.setImageResource(R.drawable.houseinput_add);
			this.iv_room1.setVisibility(View.VISIBLE);
			this.iv_room2.setVisibility(View.GONE);
			this.rl_room1.setVisibility(View.VISIBLE);
			this.iv_delete1.setVisibility(View.INVISIBLE);
		}
		if (picsUrls.size() == 1) {
			this.iv_room1.setImage(picsUrls.get(0), R.drawable.dynamic_default,
					0f);
			this.iv_room1.setVisibility(View.VISIBLE);
			this.iv_room2.setImageResource(R.drawable.houseinput_add);
			this.iv_room2.setVisibility(View.VISIBLE);
			this.iv_delete2.setVisibility(View.INVISIBLE);
			this.rl_room2.setVisibility(View.VISIBLE);
		}
		if (picsUrls.size() == 2) {
			this.iv_room2.setVisibility(View.VISIBLE);
			this.rl_room2.setVisibility(View.VISIBLE);
			this.iv_room2.setImage(picsUrls.get(1), R.drawable.dynamic_default,
					0f);
		}
		if (picsUrls.size() == 3) {
			this.iv_room3.setVisibility(View.VISIBLE);
			this.rl_room3.setVisibility(View.VISIBLE);
			this.iv_room3.setImage(picsUrls.get(2), R.drawable.dynamic_default,
					0f);
		}
		if (picsUrls.size() >= 4) {
			this.iv_room4.setVisibility(View.VISIBLE);
			this.rl_room4.setVisibility(View.VISIBLE);
			this.iv_room4.setImage(picsUrls.get(3), R.drawable.dynamic_default,
					0f);
		}
		if (picsUrls.size() == 5) {

			this.rl_room5.setVisibility(View.VISIBLE);
			this.iv_room5.setVisibility(View.VISIBLE);
			this.iv_room5.setImage(picsUrls.get(4), R.drawable.dynamic_default,
					0f);
		}
	}

	// 设置编辑动态信息,如果是编辑动态，则加载之前数据
	private void setData() {
		if (FLAG == 2) {
			this.et_title.setText(dynamicInfo.title);
			this.et_content.setText(dynamicInfo.new_info);
			initPics();
		} else {
			notifyList();
		}
	}

	// 置空消息
	public void setMessageEmpty() {
		this.iv_room1.setImageBitmap(null);
		this.iv_room2.setImageBitmap(null);
		this.iv_room3.setImageBitmap(null);
		this.iv_room4.setImageBitmap(null);
		this.iv_room5.setImageBitmap(null);

		this.iv_room1.setClickable(true);
		this.iv_room2.setClickable(true);
		this.iv_room3.setClickable(true);
		this.iv_room4.setClickable(true);
		this.iv_room5.setClickable(true);

		this.iv_room2.setVisibility(View.GONE);
		this.iv_room3.setVisibility(View.GONE);
		this.iv_room4.setVisibility(View.GONE);
		this.iv_room5.setVisibility(View.GONE);
		this.iv_delete1.setVisibility(View.GONE);
		this.iv_delete2.setVisibility(View.GONE);
		this.iv_delete3.setVisibility(View.GONE);
		this.iv_delete4.setVisibility(View.GONE);
		this.iv_delete5.setVisibility(View.GONE);
		this.et_title.setText("");
		this.et_content.setText("");
	}

	// 如果FLAG=1代表发布 FLAG =2 代表编辑,没有编辑信息时候点击回退按钮直接退回
	public boolean isInputMessage() {
		if (FLAG == 1) {// 发布
			if (StringUtils.isNullOrEmpty(et_title.getText().toString())
					&& StringUtils.isNullOrEmpty(this.et_content.getText()
							.toString())
					&& (is_modify == false || picsUrls.size() == 0 || picsUrls == null)) {
				return false;
			} else {
				return true;
			}
		} else {// 编辑
			if (dynamicInfo != null
					&& (!dynamicInfo.title.equals(et_title.getText().toString())
							|| !dynamicInfo.new_info.equals(et_content
									.getText().toString()) || is_modify == true)) {
				return true;
			} else {
				return false;
			}
		}
	}

	// 设置图片 1为添加图片 2 为删除图片
	private void setPics(int flag) {
		if (picsUrls != null) {
			switch (picsUrls.size()) {
			case 0:
				this.iv_room1.setImageResource(R.drawable.houseinput_add);
				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				// INVISIBLE, unlike GONE, keeps the delete icon's space in the layout while the
				// icon cannot be seen or tapped.
				this.iv_delete1.setVisibility(View.INVISIBLE);
				iv_room1.setClickable(true);
				this.iv_room2.setVisibility(View.GONE);
				this.rl_room2.setVisibility(View.GONE);
				iv_room2.setClickable(false);

				this.iv_room3.setVisibility(View.GONE);
				this.rl_room3.setVisibility(View.GONE);
				iv_room3.setClickable(false);

				this.iv_room4.setVisibility(View.GONE);
				this.rl_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);

				this.iv_room5.setVisibility(View.GONE);
				this.rl_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				break;
			case 1:
				// With one URL, both flags reload slot 1, since after a delete from two URLs the
				// remaining one has moved into slot 1.
				manager.download(
						ImageUtils.getImgPath(picsUrls.get(0), imgWidth,
								imgHeight), iv_room1, R.drawable.dynamic_default);
				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				this.iv_delete1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);

				this.iv_room2.setImageResource(R.drawable.houseinput_add);
				this.iv_room2.setVisibility(View.VISIBLE);
				this.rl_room2.setVisibility(View.VISIBLE);
				this.iv_delete2.setVisibility(View.INVISIBLE);
				iv_room2.setClickable(true);

				this.iv_room3.setVisibility(View.GONE);
				this.rl_room3.setVisibility(View.GONE);
				iv_room3.setClickable(false);

				rl_room4.setVisibility(View.GONE);
				this.iv_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);

				this.rl_room5.setVisibility(View.GONE);
				this.iv_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				break;
			case 2:
				if (flag == 1) {
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(1), imgWidth,
									imgHeight), iv_room2,
							R.drawable.dynamic_default);
					this.iv_room2.setVisibility(View.VISIBLE);
					this.rl_room2.setVisibility(View.VISIBLE);
					this.iv_delete2.setVisibility(View.VISIBLE);
					iv_room2.setClickable(false);
				} else {
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(0), imgWidth,
									imgHeight), iv_room1,
							R.drawable.dynamic_default);
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(1), imgWidth,
									imgHeight), iv_room2,
							R.drawable.dynamic_default);
					this.iv_room1.setVisibility(View.VISIBLE);
					this.rl_room1.setVisibility(View.VISIBLE);
					this.iv_delete1.setVisibility(View.VISIBLE);
					iv_room1.setClickable(false);

					this.iv_room2.setVisibility(View.VISIBLE);
					this.rl_room2.setVisibility(View.VISIBLE);
					this.iv_delete2.setVisibility(View.VISIBLE);
					iv_room2.setClickable(false);
				}

				this.iv_room3.setImageResource(R.drawable.houseinput_add);
				this.iv_room3.setVisibility(View.VISIBLE);
				this.rl_room3.setVisibility(View.VISIBLE);
				this.iv_delete3.setVisibility(View.INVISIBLE);
				iv_room3.setClickable(true);

				this.iv_room4.setVisibility(View.GONE);
				this.rl_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);

				this.iv_room5.setVisibility(View.GONE);
				this.rl_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				break;
			case 3:
				if (flag == 1) {
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(2), imgWidth,
									imgHeight), iv_room3,
							R.drawable.dynamic_default);
					this.iv_room3.setVisibility(View.VISIBLE);
					this.rl_room3.setVisibility(View.VISIBLE);
					this.iv_delete3.setVisibility(View.VISIBLE);
					iv_room3.setClickable(false);
				} else {
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(0), imgWidth,
									imgHeight), iv_room1,
							R.drawable.dynamic_default);
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(1), imgWidth,
									imgHeight), iv_room2,
							R.drawable.dynamic_default);
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(2), imgWidth,
									imgHeight), iv_room3,
							R.drawable.dynamic_default);
					this.iv_room1.setVisibility(View.VISIBLE);
					this.rl_room1.setVisibility(View.VISIBLE);
					this.iv_delete1.setVisibility(View.VISIBLE);
					iv_room1.setClickable(false);

					this.iv_room2.setVisibility(View.VISIBLE);
					this.rl_room2.setVisibility(View.VISIBLE);
					this.iv_delete2.setVisibility(View.VISIBLE);
					iv_room2.setClickable(false);

					this.iv_room3.setVisibility(View.VISIBLE);
					this.rl_room3.setVisibility(View.VISIBLE);
					this.iv_delete3.setVisibility(View.VISIBLE);
					iv_room3.setClickable(false);
				}

				this.iv_room4.setImageResource(R.drawable.houseinput_add);
				this.iv_room4.setVisibility(View.VISIBLE);
				this.rl_room4.setVisibility(View.VISIBLE);
				this.iv_delete4.setVisibility(View.INVISIBLE);
				iv_room4.setClickable(true);

				this.rl_room5.setVisibility(View.GONE);
				this.iv_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				break;
			case 4:

				if (flag == 1) {
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(3), imgWidth,
									imgHeight), iv_room4,
							R.drawable.dynamic_default);
					this.iv_room4.setVisibility(View.VISIBLE);
					this.rl_room4.setVisibility(View.VISIBLE);
					this.iv_delete4.setVisibility(View.VISIBLE);
					iv_room4.setClickable(false);
				} else {
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(0), imgWidth,
									imgHeight), iv_room1,
							R.drawable.dynamic_default);
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(1), imgWidth,
									imgHeight), iv_room2,
							R.drawable.dynamic_default);
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(2), imgWidth,
									imgHeight), iv_room3,
							R.drawable.dynamic_default);
					manager.download(
							ImageUtils.getImgPath(picsUrls.get(3), imgWidth,
									imgHeight), iv_room4,
							R.drawable.dynamic_default);
					this.iv_room1.setVisibility(View.VISIBLE);
					this.rl_room1.setVisibility(View.VISIBLE);
					this.iv_delete1.setVisibility(View.VISIBLE);
					iv_room1.setClickable(false);

					this.iv_room2.setVisibility(View.VISIBLE);
					this.rl_room2.setVisibility(View.VISIBLE);
					this.iv_delete2.setVisibility(View.VISIBLE);
					iv_room2.setClickable(false);

					this.iv_room3.setVisibility(View.VISIBLE);
					this.rl_room3.setVisibility(View.VISIBLE);
					this.iv_delete3.setVisibility(View.VISIBLE);
					iv_room3.setClickable(false);

					this.iv_room4.setVisibility(View.VISIBLE);
					this.rl_room4.setVisibility(View.VISIBLE);
					this.iv_delete4.setVisibility(View.VISIBLE);
					iv_room4.setClickable(false);
				}

				this.iv_room5.setImageResource(R.drawable.houseinput_add);
				this.iv_room5.setVisibility(View.VISIBLE);
				this.rl_room5.setVisibility(View.VISIBLE);
				this.iv_delete5.setVisibility(View.INVISIBLE);
				iv_room5.setClickable(true);
				break;
			// Five URLs fill every slot, so there is no add slot, and all five are reloaded
			// whichever flag was passed.
			case 5:
				manager.download(
						ImageUtils.getImgPath(picsUrls.get(0), imgWidth,
								imgHeight), iv_room1, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picsUrls.get(1), imgWidth,
								imgHeight), iv_room2, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picsUrls.get(2), imgWidth,
								imgHeight), iv_room3, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picsUrls.get(3), imgWidth,
								imgHeight), iv_room4, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picsUrls.get(4), imgWidth,
								imgHeight), iv_room5, R.drawable.dynamic_default);
				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				this.iv_delete1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);

				this.iv_room2.setVisibility(View.VISIBLE);
				this.rl_room2.setVisibility(View.VISIBLE);
				this.iv_delete2.setVisibility(View.VISIBLE);
				iv_room2.setClickable(false);

				this.iv_room3.setVisibility(View.VISIBLE);
				this.rl_room3.setVisibility(View.VISIBLE);
				this.iv_delete3.setVisibility(View.VISIBLE);
				iv_room3.setClickable(false);

				this.iv_room4.setVisibility(View.VISIBLE);
				this.rl_room4.setVisibility(View.VISIBLE);
				this.iv_delete4.setVisibility(View.VISIBLE);
				iv_room4.setClickable(false);

				this.iv_room5.setVisibility(View.VISIBLE);
				this.rl_room5.setVisibility(View.VISIBLE);
				this.iv_delete5.setVisibility(View.VISIBLE);
				iv_room5.setClickable(false);
				break;
			default:
				break;
			}
		} else {
			notifyList();
		}
	}

	// 编辑动态时候初始化图片
	private void initPics() {
		if (!StringUtils.isNullOrEmpty(dynamicInfo.picurls)) {
			String[] picUrls = dynamicInfo.picurls.split(",");
			switch (picUrls.length) {
			case 1:
				manager.download(
						ImageUtils.getImgPath(picUrls[0], imgWidth, imgHeight),
						iv_room1, R.drawable.dynamic_default);
				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				this.iv_delete1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);

				this.iv_room2.setVisibility(View.VISIBLE);
				this.rl_room2.setVisibility(View.VISIBLE);
				this.iv_room2.setBackgroundResource(R.drawable.houseinput_add);
				iv_room2.setClickable(true);

				this.iv_room3.setVisibility(View.GONE);
				this.rl_room3.setVisibility(View.GONE);
				iv_room3.setClickable(false);

				this.iv_room4.setVisibility(View.GONE);
				this.rl_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);

				this.iv_room5.setVisibility(View.GONE);
				this.rl_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				picsUrls.put(0, picUrls[0]);
				break;
			case 2:
				manager.download(
						ImageUtils.getImgPath(picUrls[0], imgWidth, imgHeight),
						iv_room1, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[1], imgWidth, imgHeight),
						iv_room2, R.drawable.dynamic_default);
				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				this.iv_delete1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);

				this.rl_room2.setVisibility(View.VISIBLE);
				this.iv_room2.setVisibility(View.VISIBLE);
				this.iv_delete2.setVisibility(View.VISIBLE);
				iv_room2.setClickable(false);

				this.iv_room3.setBackgroundResource(R.drawable.houseinput_add);
				this.iv_room3.setVisibility(View.VISIBLE);
				this.rl_room3.setVisibility(View.VISIBLE);
				iv_room3.setClickable(true);

				this.iv_room4.setVisibility(View.GONE);
				this.rl_room4.setVisibility(View.GONE);
				iv_room4.setClickable(false);

				this.iv_room5.setVisibility(View.GONE);
				this.rl_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				picsUrls.put(0, picUrls[0]);
				picsUrls.put(1, picUrls[1]);
				break;
			case 3:
				manager.download(
						ImageUtils.getImgPath(picUrls[0], imgWidth, imgHeight),
						iv_room1, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[1], imgWidth, imgHeight),
						iv_room2, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[2], imgWidth, imgHeight),
						iv_room3, R.drawable.dynamic_default);
				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				this.iv_delete1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);

				this.iv_room2.setVisibility(View.VISIBLE);
				this.rl_room2.setVisibility(View.VISIBLE);
				this.iv_delete2.setVisibility(View.VISIBLE);
				iv_room2.setClickable(false);

				this.rl_room3.setVisibility(View.VISIBLE);
				this.iv_room3.setVisibility(View.VISIBLE);
				this.iv_delete3.setVisibility(View.VISIBLE);
				iv_room3.setClickable(false);

				this.iv_room4.setBackgroundResource(R.drawable.houseinput_add);
				this.iv_room4.setVisibility(View.VISIBLE);
				this.rl_room4.setVisibility(View.VISIBLE);
				iv_room4.setClickable(true);

				this.iv_room5.setVisibility(View.GONE);
				this.rl_room5.setVisibility(View.GONE);
				iv_room5.setClickable(false);
				picsUrls.put(0, picUrls[0]);
				picsUrls.put(1, picUrls[1]);
				picsUrls.put(2, picUrls[2]);
				break;

			case 4:
				manager.download(
						ImageUtils.getImgPath(picUrls[0], imgWidth, imgHeight),
						iv_room1, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[1], imgWidth, imgHeight),
						iv_room2, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[2], imgWidth, imgHeight),
						iv_room3, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[3], imgWidth, imgHeight),
						iv_room4, R.drawable.dynamic_default);

				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				this.iv_delete1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);

				this.iv_room2.setVisibility(View.VISIBLE);
				this.rl_room2.setVisibility(View.VISIBLE);
				this.iv_delete2.setVisibility(View.VISIBLE);
				iv_room2.setClickable(false);

				this.iv_room3.setVisibility(View.VISIBLE);
				this.rl_room3.setVisibility(View.VISIBLE);
				this.iv_delete3.setVisibility(View.VISIBLE);
				iv_room3.setClickable(false);

				this.rl_room4.setVisibility(View.VISIBLE);
				this.iv_room4.setVisibility(View.VISIBLE);
				this.iv_delete4.setVisibility(View.VISIBLE);
				iv_room4.setClickable(false);

				this.iv_room5.setBackgroundResource(R.drawable.houseinput_add);
				this.iv_room5.setVisibility(View.VISIBLE);
				this.rl_room5.setVisibility(View.VISIBLE);
				iv_room5.setClickable(true);
				picsUrls.put(0, picUrls[0]);
				picsUrls.put(1, picUrls[1]);
				picsUrls.put(2, picUrls[2]);
				picsUrls.put(3, picUrls[3]);
				break;
			case 5:
				manager.download(
						ImageUtils.getImgPath(picUrls[0], imgWidth, imgHeight),
						iv_room1, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[1], imgWidth, imgHeight),
						iv_room2, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[2], imgWidth, imgHeight),
						iv_room3, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[3], imgWidth, imgHeight),
						iv_room4, R.drawable.dynamic_default);
				manager.download(
						ImageUtils.getImgPath(picUrls[4], imgWidth, imgHeight),
						iv_room5, R.drawable.dynamic_default);

				this.iv_room1.setVisibility(View.VISIBLE);
				this.rl_room1.setVisibility(View.VISIBLE);
				this.iv_delete1.setVisibility(View.VISIBLE);
				iv_room1.setClickable(false);

				this.rl_room2.setVisibility(View.VISIBLE);
				this.iv_room2.setVisibility(View.VISIBLE);
				this.iv_delete2.setVisibility(View.VISIBLE);
				iv_room2.setClickable(false);

				this.rl_room3.setVisibility(View.VISIBLE);
				this.iv_room3.setVisibility(View.VISIBLE);
				this.iv_delete3.setVisibility(View.VISIBLE);
				iv_room3.setClickable(false);

				this.rl_room4.setVisibility(View.VISIBLE);
				this.iv_room4.setVisibility(View.VISIBLE);
				this.iv_delete4.setVisibility(View.VISIBLE);
				iv_room4.setClickable(false);

				this.rl_room5.setVisibility(View.VISIBLE);
				this.iv_room5.setVisibility(View.VISIBLE);
				this.iv_delete5.setVisibility(View.VISIBLE);
				iv_room5.setClickable(false);
				picsUrls.put(0, picUrls[0]);
				picsUrls.put(1, picUrls[1]);
				picsUrls.put(2, picUrls[2]);
				picsUrls.put(3, picUrls[3]);
				picsUrls.put(4, picUrls[4]);
				break;
			}

		} else {
			notifyList();
		}
	}

	// 监听
	private void registerListener() {
		this.btn_publish.setOnClickListener(onClicker);
		this.iv_room1.setOnClickListener(onClicker);
		this.iv_room2.setOnClickListener(onClicker);
		this.iv_room3.setOnClickListener(onClicker);
		this.iv_room4.setOnClickListener(onClicker);
		this.iv_room5.setOnClickListener(onClicker);
		this.iv_delete1.setOnClickListener(onClicker);
		this.iv_delete2.setOnClickListener(onClicker);
		this.iv_delete3.setOnClickListener(onClicker);
		this.iv_delete4.setOnClickListener(onClicker);
		this.iv_delete5.setOnClickListener(onClicker);
	}

	// 获取
	private void initViews() {
		this.btn_publish = (Button) findViewById(R.id.btn_publish);
		this.tv_loupan_name = (TextView) findViewById(R.id.tv_loupan_name);
		this.et_title = (EditText) findViewById(R.id.et_title);
		this.et_content = (EditText) findViewById(R.id.et_content);
		this.iv_room1 = (RemoteImageView) findViewById(R.id.iv_room1);
		this.iv_room2 = (RemoteImageView) findViewById(R.id.iv_room2);
		this.iv_room3 = (RemoteImageView) findViewById(R.id.iv_room3);
		this.iv_room4 = (RemoteImageView) findViewById(R.id.iv_room4);
		this.iv_room5 = (RemoteImageView) findViewById(R.id.iv_room5);

		this.iv_delete1 = (ImageView) findViewById(R.id.iv_delete1);
		this.iv_delete2 = (ImageView) findViewById(R.id.iv_delete2);
		this.iv_delete3 = (ImageView) findViewById(R.id.iv_delete3);
		this.iv_delete4 = (ImageView) findViewById(R.id.iv_delete4);
		this.iv_delete5 = (ImageView) findViewById(R.id.iv_delete5);
		this.rl_room1 = findViewById(R.id.rl_room1);
		this.rl_room2 = findViewById(R.id.rl_room2);
		this.rl_room3 = findViewById(R.id.rl_room3);
		this.rl_room4 = findViewById(R.id.rl_room4);
		this.rl_room5 = findViewById(R.id.rl_room5);
		this.tv_notitle = (TextView) findViewById(R.id.tv_notitle);
		this.tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
		this.iv = (ImageView) findViewById(R.id.iv);
		this.rl_top = (RelativeLayout) findViewById(R.id.rl_top);
	}

	// 多楼盘选择事件
	private void showDialog(String title, final String[] arr, TextView tv) {
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		int position = getItemPosition(arr, s);
		showDialog(title, arr, tv, position);
	}

	// 多楼盘具体事件
	private void showDialog(String title, final String[] arr,
			final TextView tv, int which) {// 点击事件
		new AlertDialog.Builder(mContext).setTitle(title).setSingleChoiceItems(
				arr, which, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which > -1) {
							tv.setText(arr[which]);
							Set<Map.Entry<String, String>> entrySet = map
									.entrySet();
							Iterator<Map.Entry<String, String>> iter = entrySet
									.iterator();
							while (iter.hasNext()) {
								Map.Entry e = (Map.Entry) iter.next();
								if (arr[which].equals(e.getKey())) {
									newcode = (String) e.getValue();
									UtilsLog.e("msg", (String) e.getValue());
									UtilsLog.e("msg", (String) e.getKey());
								}
							}
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Returns the index of the first element equal to s, or -1 when either argument is null or
	 * nothing matches; for example, {"A","B","A"} with "A" gives 0.
	 */
	public static int getItemPosition(String[] arr, String s) {// 设置单选默认选项
		int position = -1;
		if (arr == null || s == null)
			return position;
		for (int i = 0; i < arr.length; i++) {
			if (s.equals(arr[i])) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Refreshes tempFile first so both choices can check it, then offers camera or album. Camera
	 * output goes to tempFile and comes back with CHOOSE_COMERA; the album comes back with
	 * CHOOSE_ALBUM. Both choices refuse to start while tempFile is null. The caller sets photoNum
	 * right after this returns, which is still before any choice is made, because this only shows
	 * the dialog.
	 */
	private void choosePhoto() {
		checkSDCard();
		final String[] items = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("请选择").setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i;
								switch (which) {
								case 0:// 拍照
									if (FLAG == 1) {
										Analytics
												.trackEvent(
														"新房帮app-2.6.1-发布-发布楼盘动态页",
														"点击", "拍照");
									} else {
										Analytics
												.trackEvent(
														"新房帮app-2.6.1-编辑-编辑楼盘动态页",
														"点击", "拍照");
									}
									if (tempFile == null) {
										Utils.toast(mContext, "sd卡不可用");
										return;
									}
									i = IntentUtils.createShotIntent(tempFile);
									startActivityForResult(i, CHOOSE_COMERA);
									break;
								case 1:
									if (FLAG == 1) {
										Analytics
												.trackEvent(
														"新房帮app-2.6.1-发布-发布楼盘动态页",
														"点击", "手机相册");
									} else {
										Analytics
												.trackEvent(
														"新房帮app-2.6.1-编辑-编辑楼盘动态页",
														"点击", "手机相册");
									}
									if (tempFile == null) {
										Utils.toast(mContext, "sd卡不可用");
										return;
									}
									i = IntentUtils.createAlbumIntent();
									startActivityForResult(i, CHOOSE_ALBUM);
									break;
								}

							}
						});
		builder.create().show();
	}

	// 检测SD卡，并创建相关文件夹
	public static File checkSDCard() {
		if (Utils.checkSDCardPresent()) {
			File dirFile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + ".solvivo" + File.separator
					+ TEMP_FILE_DIR);
			tempFile = new File(dirFile, "" + System.currentTimeMillis()
					+ ".jpg");
			if (!tempFile.getParentFile().exists())
				tempFile.getParentFile().mkdirs();

		}
		return tempFile;
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		switch (mode) {
		case HEAD_LEFT:// 左侧返回按钮
			if (isInputMessage() && from == 1) {
				showDrop();
			} else
				super.handleHeaderEvent(mode);

			break;
		case HEAD_RIGHT:// 右侧发布按钮
			Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页", "点击", "发布");
			checkMessage();
			break;

		}
	}

	/**
	 * Consumes the back key and shows the confirmation under the same condition as the left header
	 * button; every other case goes to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 退出时候
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isInputMessage() && from == 1) {
			showDrop();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	// 放弃提示框
	private void showDrop() {
		String message = "您确定要放弃发布吗？";
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext).setTitle(
				"提示").setMessage(message).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();

	}

	/**
	 * Validates before any network call. The title is checked first and the body only once the
	 * title is present, so at most one error label shows and focus moves to the failing input.
	 * When both pass, the labels are hidden and the add task starts in mode 1, the update task
	 * otherwise.
	 */
	private void checkMessage() {
		title = this.et_title.getText().toString().trim();
		content = this.et_content.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(title)) {

			this.tv_notitle.setVisibility(View.VISIBLE);
			et_title.requestFocus();
		} else {
			this.tv_notitle.setVisibility(View.GONE);
			if (StringUtils.isNullOrEmpty(content)) {

				this.tv_nocontent.setVisibility(View.VISIBLE);
				et_content.requestFocus();
			} else {
				this.tv_nocontent.setVisibility(View.GONE);
				if (FLAG == 1) {
					// 上传
					new DynamicAsyncTask().execute();
				} else {
					new DynamicUpdateAsyncTask().execute();
				}

			}
		}
	}

	class HolderView {
		RemoteImageView img;
		String nativeUrl, url, id;
		ImageView iv_delete;
	}

	/**
	 * Creates a new post. The request map carries the user, the selected newcode, the trimmed
	 * title and body, and the joined picture URLs, and the parsed Result decides whether the new
	 * post is returned to the caller.
	 */
	private class DynamicAsyncTask extends AsyncTask<Void, Void, Result> {

		private Dialog mProcessDialog;
		private Exception mException;
		String picurls2;

		@Override
		protected Result doInBackground(Void... arg0) {
			Result result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "addblog");
			map.put("userid", mApp.getUserInfo().userid);
			map.put("newcode", newcode);
			map.put("title", title);
			map.put("new_info", content);
			// Joins the URLs in slot order with commas and no trailing comma, so {0:"a", 1:"b"}
			// gives "a,b". It reads keys 0 to size-1, which relies on the picsUrls keys being
			// contiguous.
			StringBuffer urls = new StringBuffer();
			for (int i = 0; i < picsUrls.size(); i++) {
				if (i == picsUrls.size() - 1) {
					urls.append(picsUrls.get(i));
					continue;
				}
				urls.append(picsUrls.get(i)).append(",");
			}
			picurls2 = urls.toString();
			// The picurls parameter is left out entirely when there are no pictures.
			if (StringUtils.isNullOrEmpty(picurls2) == false) {
				map.put("picurls", picurls2);
			}

			// Any exception is stored instead of thrown, so onPostExecute can show the timeout
			// toast on the UI thread.
			try {
				result = HttpApi.getBeanByPullXml(map, Result.class);
			} catch (Exception e) {
				mException = e;
			}
			return result;
		}

		/**
		 * Dismissing the progress dialog, including by the user, cancels the task, and
		 * onPostExecute then stops at isCancelled.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DynamicAsyncTask.this.cancel(true);
				}
			});

		}

		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (isCancelled())
				return;

			mProcessDialog.dismiss();
			if (mException != null || result == null) {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
				return;
			}
			// Only the result code "1000" takes the success branch; the server's message is
			// toasted whether or not that branch runs.
			if ("1000".equals(result.result)) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd   HH:mm:ss      ");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String time = formatter.format(curDate);

				// Builds the new post locally with the blogid returned by the server and the
				// current time, so the caller can show it without reloading.
				DynamicInfo dynamicInfo = new DynamicInfo();
				dynamicInfo.title = title;
				dynamicInfo.addtime = time;
				dynamicInfo.blogid = result.blogid;
				dynamicInfo.new_info = content;
				dynamicInfo.picurls = picurls2;

				// 发布成功，将页面值清空
				setMessageEmpty();
				// putExtra returns the same Intent, so the launching intent itself carries the new
				// post back as the result.
				Intent intent = getIntent().putExtra("dynamicInfo", dynamicInfo);

				setResult(RESULT_OK, intent);
				// Started with from 1, the screen closes itself. Otherwise it casts its parent
				// activity to MainActivity and calls handlerWindow(100), so that path requires
				// being hosted inside MainActivity.
				if (from == 1) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}else{
					((MainActivity)getParent()).handlerWindow(100);
				}

			}
			Utils.toast(mContext, result.message);

		}
	}

	/**
	 * Same request flow as the add task, but with messagename "updateblog" and the loaded post's
	 * blogid. On result "1100", the loaded post object is updated in place with the new text, time
	 * and URLs, returned through setResult, and the activity closes.
	 */
	private class DynamicUpdateAsyncTask extends
			AsyncTask<Void, Void, Result> {

		private Dialog mProcessDialog;
		private Exception mException;
		String picurls2;

		@Override
		protected Result doInBackground(Void... arg0) {
			Result result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "updateblog");
			map.put("userid", mApp.getUserInfo().userid);
			map.put("newcode", newcode);
			map.put("title", title);
			map.put("new_info", content);
			// The blogid comes from the post passed in, so the update targets that post.
			map.put("blogid", dynamicInfo.blogid);
			StringBuffer urls = new StringBuffer();
			for (int i = 0; i < picsUrls.size(); i++) {
				if (i == picsUrls.size() - 1) {
					urls.append(picsUrls.get(i));
					continue;
				}
				urls.append(picsUrls.get(i)).append(",");
			}
			picurls2 = urls.toString();
			if (StringUtils.isNullOrEmpty(picurls2) == false) {
				map.put("picurls", picurls2);
				UtilsLog.i("url", picurls2);
			}

			try {
				result = HttpApi.getBeanByPullXml(map, Result.class);
			} catch (Exception e) {
				mException = e;
			}
			return result;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					DynamicUpdateAsyncTask.this.cancel(true);
				}
			});

		}

		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (isCancelled())
				return;

			mProcessDialog.dismiss();
			if (mException != null || result == null) {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
				return;
			}
			if ("1100".equals(result.result)) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String time = formatter.format(curDate);
				dynamicInfo.title = title;
				dynamicInfo.new_info = content;
				dynamicInfo.updatetime = time;
				dynamicInfo.picurls = picurls2;
				Intent intent = getIntent().putExtra("dynamicInfo", dynamicInfo);

				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
			Utils.toast(mContext, result.message);

		}
	}

	// 来自于哪个页面
	int from = 0;

	/**
	 * Both picture sources go through the same steps: read the EXIF orientation, decode, rewrite
	 * the file as JPEG at quality 80, and then upload the file at filePath after the switch. A
	 * cancelled camera or a null album result returns early, so no upload starts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOOSE_COMERA:// 照相
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			try {
				// The camera wrote its photo into tempFile, the path passed in the capture intent.
				filePath = tempFile.getAbsolutePath();
				String orientation = new ExifInterface(filePath)
						.getAttribute(ExifInterface.TAG_ORIENTATION);
				Bitmap bitmap = null;
				// 内存不足时加大采样率重试
				while (true) {
					// getBitmap drives this loop: an OutOfMemoryError sets exception and raises
					// size, so the next pass decodes at a larger inSampleSize, and a successful
					// decode clears exception and ends the loop.
					bitmap = getBitmap(filePath, orientation, true);
					if (bitmap != null || exception == null)
						break;
				}
				// Overwrites the source file with the re-encoded, possibly rotated JPEG, so the
				// uploaded file carries the corrected orientation.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
						new FileOutputStream(filePath));
				zoomBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CHOOSE_ALBUM:// 相册
			if (data == null) {
				return;
			}
			Uri uri = null;
			uri = data.getData();
			// The format check runs on the content URI string through AlbumAndComera.isImage,
			// before any stream is opened.
			if (!AlbumAndComera.isImage(uri.toString())) {
				Utils.toast(mContext, "图片格式不正确!");
				return;
			}
			try {
				ContentResolver cr = mContext.getContentResolver();
				// Copies the picked image into a local file so ExifInterface and BitmapFactory can
				// work on a file path.
				filePath = AlbumAndComera.convertStream2File(cr
						.openInputStream(uri));
				String orientation = new ExifInterface(filePath)
						.getAttribute(ExifInterface.TAG_ORIENTATION);
				Bitmap bitmap = null;
				// 内存不足时加大采样率重试
				while (true) {
					bitmap = getBitmap(filePath, orientation, true);
					if (bitmap != null || exception == null)
						break;
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
						new FileOutputStream(filePath));
				zoomBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		setWhichPhoto(filePath);
	}

	/**
	 * Shrinks the bitmap so its larger side fits within half the screen width, measuring both
	 * sides against screenWidth. For a 1080 x 1920 bitmap on a 720-pixel-wide screen, ratio is
	 * max(3.0, 5.33) = 5.33 and the result is about 202 x 360. A ratio of 1 or less returns the
	 * input unchanged. The input is recycled when a scaled copy is made, and null gives null.
	 */
	private Bitmap zoomBitmap(Bitmap res) {
		Bitmap b = null;
		if (res != null) {
			int w = res.getWidth();
			int h = res.getHeight();
			float ratio = (float) Math.max(2.0 * w / screenWidth,
					2.0 * h / screenWidth);
			if (ratio > 1) {
				Matrix matrix = new Matrix();
				matrix.postScale(1 / ratio, 1 / ratio);
				b = Bitmap.createBitmap(res, 0, 0, w, h, matrix, true);
				res.recycle();
			} else {
				b = res;
			}
		}
		return b;
	}

	/**
	 * Current BitmapFactory inSampleSize. Each OutOfMemoryError adds one and a successful decode
	 * sets it back to 1; at 2, each side is decoded at half size.
	 */
	int size = 1;
	/**
	 * Last OutOfMemoryError from getBitmap, or null after a successful decode; the retry loops in
	 * onActivityResult stop once this is null.
	 */
	Error exception = null;

	/**
	 * Decodes at the current sample size in RGB_565, which uses two bytes per pixel, and turns the
	 * image 90 degrees when rotate is set and the orientation value is "6". Any Error caught
	 * during the decode returns null, but only an OutOfMemoryError is recorded and raises the
	 * sample size.
	 */
	public Bitmap getBitmap(String file, String orientation, boolean rotate) {
		Bitmap b = null;
		BitmapFactory.Options opts;
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = size;
		try {
			Bitmap res = BitmapFactory.decodeFile(file, opts);
			// EXIF orientation "6" is rotated 90 degrees here; size and exception go back to their
			// start values after this rotation succeeds or after an unrotated decode returns.
			if ("6".equals(orientation) && rotate) {
				int w = res.getWidth();
				int h = res.getHeight();
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				b = Bitmap.createBitmap(res, 0, 0, w, h, matrix, true);
				// The unrotated source is recycled once the rotated copy exists.
				res.recycle();
				if (exception != null)
					exception = null;
				size = 1;
			} else {
				b = res;
				exception = null;
				size = 1;
			}
		} catch (Error e) {
			if (e instanceof OutOfMemoryError) {
				exception = e;
				size++;
			}
			b = null;
		}
		return b;
	}

	/**
	 * Accepts null, any string containing "images", and any string ending in .jpg or .png; the
	 * check is case-sensitive, so ".JPG" fails.
	 */
	public static boolean isImage(String url) {
		if (url == null || url.indexOf("images") >= 0 || url.endsWith(".jpg")
				|| url.endsWith(".png")) {
			return true;
		}
		return false;
	}

	/**
	 * Starts an upload only for a non-empty path.
	 */
	private void setWhichPhoto(String filePath) {
		if (!StringUtils.isNullOrEmpty(filePath)) {
			new UploadTask().execute(filePath);
		}
	}

	/**
	 * Uploads one image file and yields the string the server returns, or null when the upload
	 * throws. A success stores the URL under photoNum, redraws the slots with setPics(1) and marks
	 * the pictures as changed.
	 */
	private class UploadTask extends AsyncTask<String, Void, String> {

		private Dialog mProcessDialog;
		private boolean isCancel;

		@Override
		protected String doInBackground(String... params) {
			String imgUrl = null;
			if (!isCancel) {
				try {
					String filePath = params[0];
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("city", mApp.getUserInfo().city);
					hashMap.put("agentid", mApp.getUserInfo().userid);
					boolean isZip = false;
					if (!StringUtils.isNullOrEmpty(filePath)) {
						File file = new File(filePath);
						long fileLength = file.length();
						// Files over 512 KB (524,288 bytes) are sent with isZip true; a missing
						// file has length 0 and is sent without it.
						if (fileLength > 1024 * 512)
							isZip = true;
					}
					imgUrl = HttpApi.uploadFile(hashMap, filePath, isZip);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return imgUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					UploadTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			// Nothing is stored after a cancel or once the activity is finishing.
			if (isCancel || isFinishing())
				return;
			if (result == null || result.equals("")) {
				Utils.toast(mContext, "上传图片失败");
			} else if (result.startsWith("http://")) {
				picsUrls.put(photoNum, result);
				setPics(1);
				is_modify = true;

				Utils.toast(mContext, "上传图片成功");
			} else {
				Utils.toast(mContext, "图片尺寸小于800x600像素，请重新上传");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Confirms deleting the picture in slot photoNum. On confirm, it marks the pictures as
	 * changed, removes the URL at that slot and renumbers the rest, then redraws with flag 2 so
	 * every shifted slot is reloaded.
	 */
	private void setDialog() {
		String message = "您确定要删除已上传的图片？";
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext).setTitle("提示")
				.setMessage(message).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								is_modify = true;
								deletePicUrls(photoNum + 1);
								setPics(2);
								dialog.dismiss();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Takes a 1-based position, removes that key and renumbers the rest to 0..n-1 in order. For
	 * example, {0:a,1:b,2:c} with position 2 removes key 1, leaving keys 0 and 2 with size 2. The
	 * loop over 0..2 then skips index 1 and collects a and c, and the map is rebuilt as {0:a,1:c}.
	 * The field gets a new map object rather than being changed in place.
	 */
	private void deletePicUrls(int position) {
		ArrayList<String> urlList = new ArrayList<String>();
		if (picsUrls.size() >= position) {
			picsUrls.remove(position - 1);
		}
		for (int i = 0; i <= picsUrls.size(); i++) {
			if (i != position - 1) {
				urlList.add(picsUrls.get(i));
			}
		}
		picsUrls = new HashMap<Integer, String>();
		for (int j = 0; j < urlList.size(); j++) {
			picsUrls.put(j, urlList.get(j));
		}
	}

	public final int Id_1 = 34, Id_2 = 1048577;

	/**
	 * Uploaded picture URLs keyed by slot index; the layout and joining code read keys 0 to
	 * size-1, so the keys are kept contiguous from 0.
	 */
	private Map<Integer, String> picsUrls = new HashMap<Integer, String>();

	public final int ADD = 1, UPDATE = 2;

	/**
	 * Single listener for every clickable view, switched on view id. Slot taps log an event for
	 * the current mode, open the chooser and set photoNum to the slot index. Delete taps set
	 * photoNum and open the confirmation, and the header row opens the project picker.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_publish:
				if (FLAG == 1) {
					Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页",
							"点击", "发布");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-编辑-编辑楼盘动态页",
							"点击", "发布");
				}
				checkMessage();
				break;
			case R.id.iv_room1:
				if (FLAG == 1) {
					Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页",
							"点击", "添加图片");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-编辑-编辑楼盘动态页",
							"点击", "添加图片");
				}
				choosePhoto();
				photoNum = 0;
				break;
			case R.id.iv_delete1:
				photoNum = 0;
				setDialog();
				break;
			case R.id.iv_room2:
				if (FLAG == 1) {
					Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页",
							"点击", "添加图片");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-编辑-编辑楼盘动态页",
							"点击", "添加图片");
				}
				choosePhoto();
				photoNum = 1;
				break;
			case R.id.iv_delete2:
				photoNum = 1;
				setDialog();
				break;
			case R.id.iv_room3:
				if (FLAG == 1) {
					Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页",
							"点击", "添加图片");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-编辑-编辑楼盘动态页",
							"点击", "添加图片");
				}
				choosePhoto();

				photoNum = 2;
				break;
			case R.id.iv_delete3:
				photoNum = 2;
				setDialog();
				break;
			case R.id.iv_room4:
				if (FLAG == 1) {
					Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页",
							"点击", "添加图片");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-编辑-编辑楼盘动态页",
							"点击", "添加图片");
				}
				choosePhoto();
				photoNum = 3;
				break;
			case R.id.iv_delete4:
				photoNum = 3;
				setDialog();
				break;
			case R.id.iv_room5:
				if (FLAG == 1) {
					Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页",
							"点击", "添加图片");
				} else {
					Analytics.trackEvent("新房帮app-2.6.1-编辑-编辑楼盘动态页",
							"点击", "添加图片");
				}
				choosePhoto();
				photoNum = 4;
				break;
			case R.id.iv_delete5:
				photoNum = 4;
				setDialog();
				break;
			case R.id.rl_top:
				Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页", "点击",
						"选择楼盘");
				showDialog("请选择楼盘", projnameList
						.toArray(new String[projnameList.size()]),
						tv_loupan_name);
				break;
			}
		}
	};
	/**
	 * Project names in the order of the user's project list; the picker shows them, so a tapped
	 * index lines up with an entry here.
	 */
	private ArrayList<String> projnameList = new ArrayList<String>();/* 拿到当前绑定楼盘的名字 */
	/**
	 * Maps each project name to its newcode; it is filled in display and searched by the picker to
	 * set newcode.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();/* 名字--编码 */

	/**
	 * Called through MainActivity's right-button listener; it logs the event and runs the same
	 * validation and submit as the publish button.
	 */
	@Override
	public void handlerRightBtn() {
		Analytics.trackEvent("新房帮app-2.6.1-发布-发布楼盘动态页",
				"点击", "发布");
		checkMessage();

	}

	@Override
	public void handlerRightBtn2() {

	}

}
