/*
 * Lets the user compose a post from a title, body text and up to nine pictures, then sends it to
 * the server. onCreate binds the views, sizes the nine picture slots, registers one shared click
 * listener and draws the empty grid. Pictures come from the camera (request 101) or from
 * AblumsListActivity (request 1); onActivityResult updates the shared infos list and
 * initDatas/setImage redraw the grid from it. send validates the text and then either runs
 * UploadTask followed by SendMsgListAsy, or runs SendMsgListAsy directly. urlsBuilder carries the
 * uploaded picture URLs between those two tasks.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class ShopInfoSpeechActivity extends BaseActivity {
	private ImageView iv_header_left_shop_speech;
	private TextView tv_header_right_shop_speech;
	private EditText et_title_speech;
	private EditText et_build_info;
	private ImageView iv_shop_pic1;
	private ImageView iv_shop_pic2;
	private ImageView iv_shop_pic3;
	private ImageView iv_shop_pic4;
	private ImageView iv_shop_pic5;
	private ImageView iv_shop_pic6;
	private ImageView iv_shop_pic7;
	private ImageView iv_shop_pic8;
	private ImageView iv_shop_pic9;

	private ImageView iv_shop_delete1;
	private ImageView iv_shop_delete2;
	private ImageView iv_shop_delete3;
	private ImageView iv_shop_delete4;
	private ImageView iv_shop_delete5;
	private ImageView iv_shop_delete6;
	private ImageView iv_shop_delete7;
	private ImageView iv_shop_delete8;
	private ImageView iv_shop_delete9;
	
	private TextView tv_shop_show;
	private LinearLayout ll_shop_show;
	private TextView tv_select_shop_pic;
	private LinearLayout ll_shop_info_head;
	
	private String sendtitle;
	private String sendcontent;
	private boolean ishavePic = false;// 默认没有图片
	private String newcode;
	String urls = "";
	private int from;
	private ProjnameList shop_projname;
	/**
	 * Holds the indices, as strings "0" to "n-1", of the slots that currently show a picture.
	 * setImage rebuilds it, and a click on a listed slot opens no picker.
	 */
	private ArrayList<String> picPositionList=new ArrayList<String>();
	Bitmap bitmap;
	/**
	 * The selected pictures in display order; list index i is drawn in slot i+1 and deleted by
	 * delete button i+1. The same list is sent to the album screen and replaced by the list it
	 * returns.
	 */
	private ArrayList<ImageInfo> infos=new ArrayList<ImageInfo>();
	/**
	 * Zero-based slot index of the last clicked picture or delete button; the delete cases pass it
	 * to infos.remove.
	 */
	private int ivPosition=1;
	/**
	 * Set only when a camera result arrives, so initDatas appends the camera photo once; initDatas
	 * clears it straight after, so later redraws such as deletes do not add the same imagePath
	 * again.
	 */
	private boolean isaddCamera=false;
	/**
	 * Target file for the camera shot; after capture it is decoded, recompressed in place and its
	 * path becomes imagePath.
	 */
	public File tempFile;
	/**
	 * Count of selected pictures, refreshed by initDatas and passed to the album screen as
	 * "picnum".
	 */
	private int picNum=0;
	/**
	 * Path of the latest camera photo, kept after it is appended; only isaddCamera decides whether
	 * initDatas adds it.
	 */
	String imagePath;
	/**
	 * Decoded thumbnails keyed by file path; soft references let the runtime reclaim them under
	 * memory pressure. Entries are written by put and not read in this class.
	 */
	private HashMap<String,SoftReference<Bitmap>> imageCache=new HashMap<String,SoftReference<Bitmap>>();
	private DisplayMetrics metrics;
	private Dialog mProcessDialog;
	/**
	 * Comma-joined URLs returned by UploadTask, read by SendMsgListAsy as "picsurl"; it is emptied
	 * on every path that should send no pictures.
	 */
	StringBuilder urlsBuilder;
	float density=1f;
	/**
	 * Sample size for decoding a camera photo; it starts at 1, grows with file size and on each
	 * out-of-memory retry, and is reset to 1 after a successful decode.
	 */
	private int size = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_shop_info_speech);
		// Order matters: initview must fill the view fields before the listener registration, the
		// first grid draw and the slot sizing use them.
		initview();
		registerListener();
		initDatas();
		initPicData();
		urlsBuilder=new StringBuilder();
		Analytics.showPageView("新房帮app-2.6.1-动态发布页");
		// The project code sent with the post comes from the logged-in user's project record; if
		// that code is null or empty, newcode stays unset.
		shop_projname = mApp
				.getShop_projname(mApp.getUserInfo_Xfb());
		if (!StringUtils.isNullOrEmpty(shop_projname.newcode)) {
			newcode = shop_projname.newcode;
		}
	}

	/**
	 * Reads the screen metrics and gives all nine picture slots the same square size so four fit
	 * per row.
	 */
	private void initPicData() {
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density=metrics.density;
		UtilsLog.e("metricswidth---", metrics.widthPixels + "");
		UtilsLog.e("density----", density + "");
		// Screen width minus 90dp, split four ways; for example 1080 px at density 3 gives (1080 -
		// 270) / 4 = 202 px per side.
		int width=(int) ((metrics.widthPixels-90*density)/4);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width, width);
		iv_shop_pic1.setLayoutParams(layoutParams);
		iv_shop_pic2.setLayoutParams(layoutParams);
		iv_shop_pic3.setLayoutParams(layoutParams);
		iv_shop_pic4.setLayoutParams(layoutParams);
		iv_shop_pic5.setLayoutParams(layoutParams);
		iv_shop_pic6.setLayoutParams(layoutParams);
		iv_shop_pic7.setLayoutParams(layoutParams);
		iv_shop_pic8.setLayoutParams(layoutParams);
		iv_shop_pic9.setLayoutParams(layoutParams);
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		iv_header_left_shop_speech.setOnClickListener(onclickListener);
		tv_header_right_shop_speech.setOnClickListener(onclickListener);
		iv_shop_pic1.setOnClickListener(onclickListener);
		iv_shop_pic2.setOnClickListener(onclickListener);
		iv_shop_pic3.setOnClickListener(onclickListener);
		iv_shop_pic4.setOnClickListener(onclickListener);
		iv_shop_pic5.setOnClickListener(onclickListener);
		iv_shop_pic6.setOnClickListener(onclickListener);
		iv_shop_pic7.setOnClickListener(onclickListener);
		iv_shop_pic8.setOnClickListener(onclickListener);
		iv_shop_pic9.setOnClickListener(onclickListener);
		
		iv_shop_delete1.setOnClickListener(onclickListener);
		iv_shop_delete2.setOnClickListener(onclickListener);
		iv_shop_delete3.setOnClickListener(onclickListener);
		iv_shop_delete4.setOnClickListener(onclickListener);
		iv_shop_delete5.setOnClickListener(onclickListener);
		iv_shop_delete6.setOnClickListener(onclickListener);
		iv_shop_delete7.setOnClickListener(onclickListener);
		iv_shop_delete8.setOnClickListener(onclickListener);
		iv_shop_delete9.setOnClickListener(onclickListener);
	}

	/**
	 * One listener serves the back button, the send button, the nine picture slots and the nine
	 * delete buttons, telling them apart by view id.
	 */
	View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_left_shop_speech:// 返回键
				finish();
				break;
			case R.id.tv_header_right_shop_speech:// 发送
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "发送按钮");
				send();
				break;
			case R.id.iv_shop_pic1:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				// Slot clicks open the picker only when that slot has no picture; since setImage
				// fills slots from the start, the only visible empty slot is the one after the
				// last picture.
				ivPosition=0;
				if(!picPositionList.contains("0")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete1:
				// Deletes shift the later pictures down one index, and initDatas then redraws the
				// whole grid from infos.
				ivPosition=0;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic2:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=1;
				if(!picPositionList.contains("1")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete2:
				ivPosition=1;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic3:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=2;
				if(!picPositionList.contains("2")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete3:
				ivPosition=2;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic4:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=3;
				if(!picPositionList.contains("3")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete4:
				ivPosition=3;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic5:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=4;
				if(!picPositionList.contains("4")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete5:
				ivPosition=4;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic6:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=5;
				if(!picPositionList.contains("5")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete6:
				ivPosition=5;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic7:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=6;
				if(!picPositionList.contains("6")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete7:
				ivPosition=6;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic8:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=7;
				if(!picPositionList.contains("7")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete8:
				ivPosition=7;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_shop_pic9:
				Analytics.trackEvent("新房帮app-2.6.1-动态发布页", "点击", "添加图片");
				ivPosition=8;
				if(!picPositionList.contains("8")){
					choosePicDialog();
				}
				break;
			case R.id.iv_shop_delete9:
				ivPosition=8;
				infos.remove(ivPosition);
				initDatas();
				break;
			}
		}

		// Offers camera or album. The camera result comes back under request 101; the album result
		// is told apart by resultCode in onActivityResult.
		private void choosePicDialog() {
			String[] items=new String[]{"拍照","相册"};
			new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// AlbumAndComera.getTempPath yields null when no SD card is usable, so the
						// capture is refused with a toast instead of starting the camera.
						tempFile = AlbumAndComera.getTempPath();
						if (tempFile == null) {
							Utils.toast(mContext, "sd卡不可用");
						} else
							startActivityForResult(IntentUtils
									.createShotIntent(tempFile), 101);
						break;
					case 1:
						// The album screen receives the current count and the current list
						// ("picturelist") so the user can reselect from the existing set, while
						// "isreselect" and "speech" are passed as 1.
						Intent intent = new Intent(ShopInfoSpeechActivity.this, AblumsListActivity.class);
						intent.putExtra("picnum", picNum);
						intent.putExtra("picturelist", infos);
						intent.putExtra("isreselect", 1);
						intent.putExtra("speech", 1);
						startActivityForResult(intent, 1);
						break;

					default:
						break;
					}
				}
			}).show();
		}
	};

	/**
	 * 执行发布操作
	 */
	private void send() {
		// Validates title and content, then chooses between uploading pictures first or posting
		// text alone.
		int titleLength = 0;
		int contentLength = 0;// 初始的长度
		
		sendtitle = et_title_speech.getText()
				.toString().trim();
		sendcontent = et_build_info.getText().toString()
				.trim();
		// If length measuring throws, the lengths stay 0 and the input is reported as empty.
		try {
			titleLength = StringUtils.substring(sendtitle);
			contentLength = StringUtils.substring(sendcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The title is checked first, so when both are empty only the title message is shown.
		if (titleLength==0) {
			toast("标题不能为空");
		} else if (contentLength==0) {
			toast("动态内容不能为空");
		} else {
			// With pictures, SendMsgListAsy is started from UploadTask.onPostExecute only after
			// every upload returned a URL.
			if(infos!=null&&infos.size()>0){//需要上传图片
				ishavePic = true;
				new UploadTask().execute();
			} else {//不需要上传图片
				// Clearing the builder makes SendMsgListAsy send "0" as picsurl, meaning no
				// pictures.
				urlsBuilder.delete(0, urlsBuilder.length());
				new SendMsgListAsy().execute();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		iv_header_left_shop_speech = (ImageView) findViewById(R.id.iv_header_left_shop_speech);
		tv_header_right_shop_speech = (TextView) findViewById(R.id.tv_header_right_shop_speech);
		et_title_speech = (EditText) findViewById(R.id.et_title_speech);
		et_build_info = (EditText) findViewById(R.id.et_build_info);
		iv_shop_pic1 = (ImageView) findViewById(R.id.iv_shop_pic1);
		iv_shop_pic2 = (ImageView) findViewById(R.id.iv_shop_pic2);
		iv_shop_pic3 = (ImageView) findViewById(R.id.iv_shop_pic3);
		iv_shop_pic4 = (ImageView) findViewById(R.id.iv_shop_pic4);
		iv_shop_pic5 = (ImageView) findViewById(R.id.iv_shop_pic5);
		iv_shop_pic6 = (ImageView) findViewById(R.id.iv_shop_pic6);
		iv_shop_pic7 = (ImageView) findViewById(R.id.iv_shop_pic7);
		iv_shop_pic8 = (ImageView) findViewById(R.id.iv_shop_pic8);
		iv_shop_pic9 = (ImageView) findViewById(R.id.iv_shop_pic9);
		
		iv_shop_delete1 = (ImageView) findViewById(R.id.iv_shop_delete1);
		iv_shop_delete2 = (ImageView) findViewById(R.id.iv_shop_delete2);
		iv_shop_delete3 = (ImageView) findViewById(R.id.iv_shop_delete3);
		iv_shop_delete4 = (ImageView) findViewById(R.id.iv_shop_delete4);
		iv_shop_delete5 = (ImageView) findViewById(R.id.iv_shop_delete5);
		iv_shop_delete6 = (ImageView) findViewById(R.id.iv_shop_delete6);
		iv_shop_delete7 = (ImageView) findViewById(R.id.iv_shop_delete7);
		iv_shop_delete8 = (ImageView) findViewById(R.id.iv_shop_delete8);
		iv_shop_delete9 = (ImageView) findViewById(R.id.iv_shop_delete9);
		
		tv_shop_show = (TextView) findViewById(R.id.tv_shop_show);
		ll_shop_show = (LinearLayout) findViewById(R.id.ll_shop_show);
		tv_select_shop_pic = (TextView) findViewById(R.id.tv_select_shop_pic);
		ll_shop_info_head = (LinearLayout) findViewById(R.id.ll_shop_info_head);
	}

	
	/**
	 * Appends a new camera photo when one is pending, records the count in picNum and redraws the
	 * grid; album results arrive as a replaced infos list and only need the redraw.
	 */
	private void initDatas() {
		// Nothing to draw when there is neither a camera photo path nor a list.
		if (StringUtils.isNullOrEmpty(imagePath)&&infos==null) {
			return;
		}else{
			if(!StringUtils.isNullOrEmpty(imagePath)){
				if(infos==null){
					infos=new ArrayList<ImageInfo>();
				}
				ImageInfo info=new ImageInfo();
				info.imagePath=imagePath;
				info.isSelected=true;
				// The ImageInfo is built on every call with an imagePath, but it is added only
				// right after a camera result.
				if(isaddCamera)infos.add(info);
				isaddCamera=false;
			}
			picNum=infos.size();
			UtilsLog.e("picnum=======>", picNum+"");
			setImage();
		}
	}

	/**
	 * Redraws the grid: first every slot gets the add-picture icon, then slots 1 to n get the
	 * decoded pictures, so a slot freed by a delete falls back to the icon.
	 */
	private void setImage() {
		// Rebuilt together with the bitmaps so the click guard matches what is drawn.
		picPositionList.clear();
		int picnumber=infos.size();
		setImageViews(picnumber);
		iv_shop_pic1.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic2.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic3.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic4.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic5.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic6.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic7.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic8.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_shop_pic9.setImageResource(R.drawable.xfb_speech_add_pic);
		// Only indices 0 to 8 map to a slot; any picture past the ninth is decoded but not shown.
		for (int i = 0; i < picnumber; i++) {
			Bitmap bitmap=getBitmapFromSD(infos.get(i));
			picPositionList.add(i+"");
			if(i==0){
				iv_shop_pic1.setImageBitmap(bitmap);
			}else if(i==1){
				iv_shop_pic2.setImageBitmap(bitmap);
			}else if(i==2){
				iv_shop_pic3.setImageBitmap(bitmap);
			}else if(i==3){
				iv_shop_pic4.setImageBitmap(bitmap);
			}else if(i==4){
				iv_shop_pic5.setImageBitmap(bitmap);
			}else if(i==5){
				iv_shop_pic6.setImageBitmap(bitmap);
			}else if(i==6){
				iv_shop_pic7.setImageBitmap(bitmap);
			}else if(i==7){
				iv_shop_pic8.setImageBitmap(bitmap);
			}else if(i==8){
				iv_shop_pic9.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * For n pictures (0 to 9), shows slots 1 to min(n+1, 9), delete buttons 1 to n and a label
	 * giving the count chosen and how many are left out of nine. For example n = 3 shows four
	 * slots, three delete buttons and "3 chosen, 6 left".
	 */
	private void setImageViews(int picnumber) {
		// Each case posts a short delayed invalidate of the header layout so it redraws after the
		// visibility changes.
		switch (picnumber) {
		// With no pictures only the first, empty slot is visible, the hint text tv_shop_show
		// replaces the count label, and no delete buttons show.
		case 0:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.GONE);
			iv_shop_pic3.setVisibility(View.GONE);
			iv_shop_pic4.setVisibility(View.GONE);
			iv_shop_pic5.setVisibility(View.GONE);
			iv_shop_pic6.setVisibility(View.GONE);
			iv_shop_pic7.setVisibility(View.GONE);
			iv_shop_pic8.setVisibility(View.GONE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			iv_shop_delete1.setVisibility(View.GONE);
			iv_shop_delete2.setVisibility(View.GONE);
			iv_shop_delete3.setVisibility(View.GONE);
			iv_shop_delete4.setVisibility(View.GONE);
			iv_shop_delete5.setVisibility(View.GONE);
			iv_shop_delete6.setVisibility(View.GONE);
			iv_shop_delete7.setVisibility(View.GONE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setVisibility(View.GONE);
			break;
		case 1:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.GONE);
			iv_shop_pic4.setVisibility(View.GONE);
			iv_shop_pic5.setVisibility(View.GONE);
			iv_shop_pic6.setVisibility(View.GONE);
			iv_shop_pic7.setVisibility(View.GONE);
			iv_shop_pic8.setVisibility(View.GONE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.GONE);
			iv_shop_delete3.setVisibility(View.GONE);
			iv_shop_delete4.setVisibility(View.GONE);
			iv_shop_delete5.setVisibility(View.GONE);
			iv_shop_delete6.setVisibility(View.GONE);
			iv_shop_delete7.setVisibility(View.GONE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选1张,还可添加8张)");
			break;
		case 2:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.GONE);
			iv_shop_pic5.setVisibility(View.GONE);
			iv_shop_pic6.setVisibility(View.GONE);
			iv_shop_pic7.setVisibility(View.GONE);
			iv_shop_pic8.setVisibility(View.GONE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.GONE);
			iv_shop_delete4.setVisibility(View.GONE);
			iv_shop_delete5.setVisibility(View.GONE);
			iv_shop_delete6.setVisibility(View.GONE);
			iv_shop_delete7.setVisibility(View.GONE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选2张,还可添加7张)");
			break;
		case 3:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.VISIBLE);
			iv_shop_pic5.setVisibility(View.GONE);
			iv_shop_pic6.setVisibility(View.GONE);
			iv_shop_pic7.setVisibility(View.GONE);
			iv_shop_pic8.setVisibility(View.GONE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.VISIBLE);
			iv_shop_delete4.setVisibility(View.GONE);
			iv_shop_delete5.setVisibility(View.GONE);
			iv_shop_delete6.setVisibility(View.GONE);
			iv_shop_delete7.setVisibility(View.GONE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选3张,还可添加6张)");
			break;
		case 4:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.VISIBLE);
			iv_shop_pic5.setVisibility(View.VISIBLE);
			iv_shop_pic6.setVisibility(View.GONE);
			iv_shop_pic7.setVisibility(View.GONE);
			iv_shop_pic8.setVisibility(View.GONE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.VISIBLE);
			iv_shop_delete4.setVisibility(View.VISIBLE);
			iv_shop_delete5.setVisibility(View.GONE);
			iv_shop_delete6.setVisibility(View.GONE);
			iv_shop_delete7.setVisibility(View.GONE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选4张,还可添加5张)");
			break;
		case 5:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.VISIBLE);
			iv_shop_pic5.setVisibility(View.VISIBLE);
			iv_shop_pic6.setVisibility(View.VISIBLE);
			iv_shop_pic7.setVisibility(View.GONE);
			iv_shop_pic8.setVisibility(View.GONE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.VISIBLE);
			iv_shop_delete4.setVisibility(View.VISIBLE);
			iv_shop_delete5.setVisibility(View.VISIBLE);
			iv_shop_delete6.setVisibility(View.GONE);
			iv_shop_delete7.setVisibility(View.GONE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选5张,还可添加4张)");
			break;
		case 6:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.VISIBLE);
			iv_shop_pic5.setVisibility(View.VISIBLE);
			iv_shop_pic6.setVisibility(View.VISIBLE);
			iv_shop_pic7.setVisibility(View.VISIBLE);
			iv_shop_pic8.setVisibility(View.GONE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.VISIBLE);
			iv_shop_delete4.setVisibility(View.VISIBLE);
			iv_shop_delete5.setVisibility(View.VISIBLE);
			iv_shop_delete6.setVisibility(View.VISIBLE);
			iv_shop_delete7.setVisibility(View.GONE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选6张，还可添加3张)");
			break;
		case 7:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.VISIBLE);
			iv_shop_pic5.setVisibility(View.VISIBLE);
			iv_shop_pic6.setVisibility(View.VISIBLE);
			iv_shop_pic7.setVisibility(View.VISIBLE);
			iv_shop_pic8.setVisibility(View.VISIBLE);
			iv_shop_pic9.setVisibility(View.GONE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.VISIBLE);
			iv_shop_delete4.setVisibility(View.VISIBLE);
			iv_shop_delete5.setVisibility(View.VISIBLE);
			iv_shop_delete6.setVisibility(View.VISIBLE);
			iv_shop_delete7.setVisibility(View.VISIBLE);
			iv_shop_delete8.setVisibility(View.GONE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选7张，还可添加2张)");
			break;
		case 8:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.VISIBLE);
			iv_shop_pic5.setVisibility(View.VISIBLE);
			iv_shop_pic6.setVisibility(View.VISIBLE);
			iv_shop_pic7.setVisibility(View.VISIBLE);
			iv_shop_pic8.setVisibility(View.VISIBLE);
			iv_shop_pic9.setVisibility(View.VISIBLE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.VISIBLE);
			iv_shop_delete4.setVisibility(View.VISIBLE);
			iv_shop_delete5.setVisibility(View.VISIBLE);
			iv_shop_delete6.setVisibility(View.VISIBLE);
			iv_shop_delete7.setVisibility(View.VISIBLE);
			iv_shop_delete8.setVisibility(View.VISIBLE);
			iv_shop_delete9.setVisibility(View.GONE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			tv_select_shop_pic.setText("(已选8张，还可添加1张)");
			break;
		case 9:
			ll_shop_info_head.postInvalidateDelayed(10);
			iv_shop_pic1.setVisibility(View.VISIBLE);
			iv_shop_pic2.setVisibility(View.VISIBLE);
			iv_shop_pic3.setVisibility(View.VISIBLE);
			iv_shop_pic4.setVisibility(View.VISIBLE);
			iv_shop_pic5.setVisibility(View.VISIBLE);
			iv_shop_pic6.setVisibility(View.VISIBLE);
			iv_shop_pic7.setVisibility(View.VISIBLE);
			iv_shop_pic8.setVisibility(View.VISIBLE);
			iv_shop_pic9.setVisibility(View.VISIBLE);
			
			tv_shop_show.setVisibility(View.GONE);
			ll_shop_show.setVisibility(View.VISIBLE);
			iv_shop_delete1.setVisibility(View.VISIBLE);
			iv_shop_delete2.setVisibility(View.VISIBLE);
			iv_shop_delete3.setVisibility(View.VISIBLE);
			iv_shop_delete4.setVisibility(View.VISIBLE);
			iv_shop_delete5.setVisibility(View.VISIBLE);
			iv_shop_delete6.setVisibility(View.VISIBLE);
			iv_shop_delete7.setVisibility(View.VISIBLE);
			iv_shop_delete8.setVisibility(View.VISIBLE);
			iv_shop_delete9.setVisibility(View.VISIBLE);
			
			tv_select_shop_pic.setVisibility(View.VISIBLE);
			// At nine pictures every slot holds a picture, so no empty slot remains and the picker
			// cannot be opened.
			tv_select_shop_pic.setText("(已选9张，不可继续添加)");
			break;

		// Counts above nine leave all visibilities as they were.
		default:
			break;
		}
		
	}
	/**
	 * Returns the picture to show for one entry: the stored thumbnail when it decodes, otherwise
	 * the source image downsampled by revitionImageSize; a null entry gives the placeholder
	 * drawable.
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		Bitmap bitmap1=null;
		if (image != null) {
			String thumbpath = image.thumbnailPath;
			String path;
			String sourcePath=image.imagePath;
			boolean isthumbnail=false;
			// The thumbnail path wins over the source path; with neither set the method returns
			// null and the slot keeps the add icon set just before.
			if (!StringUtils.isNullOrEmpty(thumbpath)) {
				isthumbnail = true;
				path = thumbpath;
			}else if(!StringUtils.isNullOrEmpty(sourcePath)){
				path = sourcePath;
			} else {
				return null;
			}
			if (StringUtils.isNullOrEmpty(path)) {
				bitmap1 = ImageUtils
						.drawableToBitmap(this.getResources().getDrawable(
								R.drawable.xfb_chat_not_load_or_upload));
			} else {
					try {
						// A thumbnail that fails to decode falls back to the full source image.
						// Any exception while reading leaves the bitmap null.
						if (isthumbnail) {
							bitmap1 = BitmapFactory.decodeFile(thumbpath);
							if(bitmap1==null){
								bitmap1=revitionImageSize(sourcePath);
							}
						} else {
							bitmap1 = revitionImageSize(sourcePath);
						}
					} catch (Exception e) {
					}
				// The bitmap is cached under the thumbnail path when one was used, otherwise under
				// the source path.
				put(path, bitmap1);
				
			}
		}else{
			bitmap1 = ImageUtils
					.drawableToBitmap(this.getResources().getDrawable(
							R.drawable.xfb_chat_not_load_or_upload));
		}
		return bitmap1;
	}
	/**
	 * Stores a soft reference to the bitmap; empty paths and null bitmaps are ignored.
	 */
	public void put(String path, Bitmap bmp) {
		if (!StringUtils.isNullOrEmpty(path) && bmp != null) {
			imageCache.put(path, new SoftReference<Bitmap>(bmp));
		}
	}
	/**
	 * Decodes the file at path downsampled by a power of two so that both sides come out at most
	 * 256 px; it first reads only the image bounds, then reopens the file for the real decode.
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels; a file that
		// cannot be decoded leaves them at -1, which passes the size test at once.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap;
		// 找到使宽高都不超过256的最小2的幂采样率
		while (true) {
			// Example: a 1000 x 750 image fails at i = 0 (1000) and i = 1 (500) and stops at i = 2
			// (250 x 187), giving inSampleSize 4.
			if ((options.outWidth >> i <= 256)
					&& (options.outHeight >> i <= 256)) {
				break;
			}
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		// 2 to the power i, the shift count found above.
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeStream(in, null, options);

		return bitmap;
	}
	
	/**
	 * Every close of this screen, from the back button or after a successful send, plays the
	 * slide-right exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Request 101 with a non-zero resultCode is a camera capture; resultCodes 2, 11, 12 and 20
	 * carry a replacement picture list under "imageinfo".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 means the capture was cancelled, so nothing is added.
		if (requestCode == 101 && resultCode != 0) {
			isaddCamera=true;
			// onActivityResult runs on the UI thread, where runOnUiThread executes the Runnable at
			// once; imagePath is therefore set before initDatas runs below.
			runOnUiThread(new Runnable() {
				private String photourl;

				public void run() {
					bitmap = null;
					// If the activity was recreated and tempFile was lost, the path is read back
					// from ShareUtils under "tempfilepath".
					if (tempFile == null) {
						ShareUtils shareUtils = new ShareUtils(mContext);
						photourl = shareUtils.getStringForShare(
								"tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					// An empty file is skipped; imagePath then keeps its previous value.
					if(tempFile.length()>0){
					// Files over 1 MB start with a sample size equal to their size in MB, rounded
					// up: a 2.5 MB shot decodes at inSampleSize 3.
					if (tempFile.length() > 1024 * 1024) {
						size =(int) Math.ceil(tempFile.length() * 1f
								/ (1024 * 1024));
					}
					// RGB_565 uses two bytes per pixel, half of ARGB_8888, lowering the chance of
					// running out of memory.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// 内存不足时增大采样率重试
					for (;;) {
						// On OutOfMemoryError the sample size grows by one and the loop repeats;
						// the loop exits only after a successful decode.
						try {
							options.inSampleSize = size;
							bitmap = ImageUtils
									.fitSizeImg(tempFile.getAbsolutePath());
							// This decode with the shared options is the bitmap that is kept and
							// written back.
							bitmap = BitmapFactory.decodeFile(
									tempFile.getAbsolutePath(), options);
							error = null;
							// Resetting size leaves the next camera shot to start from its own
							// file size.
							size = 1;
						} catch (OutOfMemoryError e) {
							error = e;
							size++;
						}
						if (error != null) {
							continue;
						}
						try {
							// Recompresses the decoded, downsampled bitmap as JPEG quality 80 over
							// the original file, so the upload sends the smaller image.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
									new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						break;
					}
					}
				}

			});
			// Appends the camera photo to infos, since isaddCamera was set above, and redraws.
			initDatas();
		}else if(resultCode==2){
			
			// Replaces the list outright, without checking the extra for null.
			infos=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			initDatas();
		}else if(resultCode==11){
			UtilsLog.e("1..............", infos.size()+"");
			// These codes replace the list only when the extra is present, otherwise the current
			// selection is kept.
			if((ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo")!=null)
				infos=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			initDatas();
		}else if(resultCode==12){
			UtilsLog.e("1..............", infos.size()+"");
			if((ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo")!=null)
				infos=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			initDatas();
		}else if(resultCode==20){
			if((ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo")!=null)
				infos=(ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			initDatas();
		}
	}
	/**
	 * Collects each picture's source path, in display order, for upload; a null list gives an
	 * empty result.
	 */
	private ArrayList<String> getUrls() {
		ArrayList<String> imagepath=new ArrayList<String>();
		if(infos!=null){
			for (ImageInfo imageInfo : infos) {
				imagepath.add(imageInfo.imagePath);
			}
			return imagepath;
		}else{
			return imagepath;
		}
		
	}
	/**
	 * Holds the OutOfMemoryError from the last decode attempt; null means it succeeded.
	 */
	private Error error = null;
	/**
	 * Decode options shared across camera captures; inSampleSize is set before every attempt.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * 发布
	 * 
	 */
	private class SendMsgListAsy extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {

		/**
		 * Posts the text, the project code and the picture URLs to "240.aspx" and parses the XML
		 * reply into Result; any exception yields null.
		 */
		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);// 编号
			map.put("title", sendtitle);// 标题
			map.put("content", sendcontent);// 内容
			map.put("newcode", newcode);
			// "0" tells the server there are no pictures whenever the builder is empty.
			if (!StringUtils.isNullOrEmpty(urlsBuilder.toString())) {
				map.put("picsurl", urlsBuilder.toString());
				System.out.println("121212----url--"+urlsBuilder.toString());
			} else {
				map.put("picsurl", "0");
			}
			solrinor.app.xfb.entity.Result result = null;
			try {
				result = HttpApi.getBeanByPullXml("240.aspx", map, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if (result != null) {
				// "13200" is the success code: the caller gets resultCode 10 with extra
				// "send"="send" and the screen closes; any other code shows the server's message.
				if(result.result.equals("13200")){
					toast("发送成功!");
					Intent intent = new Intent();
					intent.putExtra("send", "send");
					ShopInfoSpeechActivity.this.setResult(10, intent);
					finish();
				} else {
					toast(result.message);
				}
			}else{
				Utils.toast(mContext, "网络错误，请检查您的网络连接！");
			}
		}
	}
	/**
	 * 上传图片
	 * 
	 * 
	 */
	private class  UploadTask extends AsyncTask<String, Void, ArrayList<String>> {
		/**
		 * Set in onCancelled and checked in both doInBackground and onPostExecute.
		 */
		private boolean isCancel;


		@Override
		protected ArrayList<String> doInBackground(String... arg0) {
			// Uploads every selected file with the user's city and id and returns one URL per
			// file; an exception gives null.
			if (!isCancel) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("city", mApp.getUserInfo_Xfb().city);
					params.put("agentid", mApp.getUserInfo_Xfb().userid);
					ArrayList<String> list = HttpApi.uploadFiles(params,
							getUrls(), false);
					return list;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog, whether by the user or by onPostExecute, calls
			// cancel(true); after the task has finished that call has no effect.
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							UploadTask.this.cancel(true);
						}
					});
		}

		@Override
		protected void onPostExecute(ArrayList<String> urlArr) {
			super.onPostExecute(urlArr);
			// Dismisses the progress dialog only while it still shows and the activity is still
			// open.
			if (mProcessDialog!=null&&mProcessDialog.isShowing()&&ShopInfoSpeechActivity.this!=null&&!ShopInfoSpeechActivity.this.isFinishing()) {
				mProcessDialog.dismiss();
			}
			boolean isAllsuccess = true;
			if (!isCancel&&!ShopInfoSpeechActivity.this.isFinishing()) {
				// A null or empty reply counts as a failed upload: URLs and imagePath are cleared
				// and a failure toast is shown.
				if (urlArr == null||urlArr.equals("")||urlArr.size()==0) {
					urlsBuilder.delete(0, urlsBuilder.length());
					mProcessDialog.dismiss();
					imagePath = "";
					Utils.toast(mContext, "上传图片失败");
				} else {
					// Joins the URLs with commas and no trailing comma: URLs A, B and C give
					// "A,B,C".
					urlsBuilder.delete(0, urlsBuilder.length());
					for (int i = 0; i <urlArr.size(); i++) {
						if (!urlArr.get(i).startsWith("http://")) {
							isAllsuccess = false;
						}
						if(i==urlArr.size()-1){
							urlsBuilder.append(urlArr.get(i));
						}else{
							urlsBuilder.append(urlArr.get(i)+",");
						}
					}
					// Only when every URL is valid is the post sent; otherwise the builder is
					// cleared and nothing is posted.
					if (isAllsuccess) {
						UtilsLog.e("urls-------", urls);
					new SendMsgListAsy().execute();
					} else {
						urlsBuilder.delete(0, urlsBuilder.length());
						toast("读取图片失败!");

					}
				}

			}
		}

		/**
		 * Marks the task as cancelled so a result that still arrives is ignored.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
}
