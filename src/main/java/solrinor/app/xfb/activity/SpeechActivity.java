/*
 * Runs a compose screen where the user writes a post, attaches up to nine pictures from the camera
 * or the album, mentions friends with @ and topics with #, can post anonymously, and sends it to
 * the server. The attached pictures live in infos; onCreate, onActivityResult and the delete icons
 * change that list and redraw through initDatas, setImage and setImageViews. send checks the text,
 * matches the @ mentions against friendlist, then runs UploadTask, which chains into SendInfoAsk,
 * or runs SendInfoAsk directly. friendlist is filled in the background by getUsernames,
 * getbuddyStart, AsycnTaskForBatchIm and FriendListTask, in that order.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ImDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.BidResult;
import solrinor.app.xfb.entity.FriendAgentInfo;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class SpeechActivity extends BaseActivity {
	private ImDbManager imDbManager;
	private RelativeLayout ll_head;
	private ImageView iv_speech_pic1;
	Bitmap bitmap;
	private ImageView iv_speech_pic2;
	private ImageView iv_speech_pic3;
	private ImageView iv_speech_pic4;
	private ImageView iv_speech_pic5;
	private ImageView iv_speech_pic6;
	private ImageView iv_speech_pic7;
	private ImageView iv_speech_pic8;
	private ImageView iv_speech_pic9;
	private TextView tv_speech_show;
	private TextView tv_select_pic;
	private LinearLayout ll_speech_show;
	private EditText et_speech;
	private EditText et_url;
	private ImageView iv_header_left_speech;
	private TextView tv_header_right_speech;
	private ImageView iv_speech_delete1;
	private ImageView iv_speech_delete2;
	private ImageView iv_speech_delete3;
	private ImageView iv_speech_delete4;
	private ImageView iv_speech_delete5;
	private ImageView iv_speech_delete6;
	private ImageView iv_speech_delete7;
	private ImageView iv_speech_delete8;
	private ImageView iv_speech_delete9;
	private ImageView iv_speech_select;
	private ImageView iv_speech_camera;
	private TextView tv_public;
	private CheckBox cb_noname;
	private ImageView iv_speech_huati;
	int startIndex = 0;
	int endIndex = 0;
	int count = 0;
	/**
	 * File the camera writes into. choosePicDialog sets it before the capture, and
	 * onActivityResult restores it from ShareUtils when it is null.
	 */
	public File tempFile;// 临时文件
	StringBuilder sb1 = new StringBuilder();
	StringBuilder sb = new StringBuilder();
	private DisplayMetrics metrics;
	private boolean isaddCamera = false;
	private Error error = null;
	/**
	 * Decode options shared by every camera result; inPreferredConfig and inSampleSize are
	 * overwritten on each decode.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	private DB db;
	private String filePath;
	HashMap<String, ImContact> maps;
	float density = 1.0f;
	/**
	 * Sample size for decoding a captured photo. It starts at 1, is raised from the file size and
	 * after each OutOfMemoryError, and goes back to 1 after a decode succeeds.
	 */
	private int size = 1;
	/**
	 * Zero-based index of the picture slot or delete icon tapped last.
	 */
	private int ivPosition = 1;
	/**
	 * Indexes of the filled slots as strings, "0" up to one less than the picture count; rebuilt
	 * by setImage and read by the slot click handlers.
	 */
	private ArrayList<String> picPositionList = new ArrayList<String>();
	/**
	 * Pictures attached to the post, in slot order. It can be replaced by intent or result extras
	 * and can be null when such an extra is missing.
	 */
	private ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
	/**
	 * Picture count at the last initDatas, passed to the album picker.
	 */
	private int picNum = 0;
	private Dialog mProcessDialog;
	private TextView tv_word_count;
	private LinearLayout ll_speech_select;
	private LinearLayout ll_speech_camera;
	private LinearLayout ll_speech_huati;
	private int from = 0;
	private int delback = 1;
	String imagePath;
	/**
	 * Decoded thumbnails keyed by file path. SoftReference lets the garbage collector clear them
	 * under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Set by send when pictures are attached and read by SendInfoAsk to reuse the upload progress
	 * dialog; cleared when an upload returns a non-http value.
	 */
	private boolean ishavePic = false;//是否已经选择图片
	private String topic;
	String urls = "";
	/**
	 * Sent as is_anonymous; kept in step by both the checkbox and the ll_public toggle.
	 */
	private Boolean isanonymous = false;
	private TextView tv_select_public;
	private ImageView iv_public;
	private LinearLayout ll_public;
	/**
	 * Comma-joined URLs returned by UploadTask; emptied at the start of each send and after a
	 * failed upload.
	 */
	StringBuilder urlsBuilder;
	/**
	 * Running friend-list load, kept so getNativeData can cancel it before starting another.
	 */
	FriendListTask flistTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_friends_speech);
		// The views must be looked up before registerListener, initPicData and initDatas use them.
		initview();
		registerListener();
		initPicData();
		// This first initDatas runs before the intent extras are read, while infos is still the
		// empty list from its field, so it only hides the picture slots.
		initDatas();
		Analytics.showPageView("新房帮app-2.6.1-发言编辑页");
		urlsBuilder = new StringBuilder();
		// infos becomes null when the extra is missing, since getSerializableExtra returns null
		// for an absent key.
		infos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("imageinfo");
		imagePath = getIntent().getStringExtra("imagePath"); //相机返回来的路径
		topic = getIntent().getStringExtra("intent_speech");
		// A topic passed in is placed in the text with the cursor at its end.
		if (!StringUtils.isNullOrEmpty(topic)) {
			et_speech.setText(topic);
			et_speech.setSelection(topic.length());
		}
		// A photo path from the intent sets isaddCamera, so the second initDatas appends that
		// photo to infos once.
		if (!StringUtils.isNullOrEmpty(imagePath)) {
			isaddCamera = true;
		}
		if (!StringUtils.isNullOrEmpty(et_speech.getText().toString().trim())) {
			tv_header_right_speech.setClickable(true);
		} else {
			tv_header_right_speech.setClickable(false);
		}
		// The second initDatas draws the pictures that came with the intent and sets the send
		// button from both the pictures and the preset text.
		initDatas();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		db = mApp.getDb_Xfb();
		// imDbManager must exist before FriendListTask runs, and getUsernames can lead to that
		// task.
		imDbManager = new ImDbManager(mContext);
		// Starts the friend-list fetch that fills friendlist for @ mentions.
		getUsernames();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UtilsLog.e("msg", "onResume()");
	}

	/**
	 * 别的地方传递过来的照片
	 */
	private void initDatas() {
		// Does nothing when there is no photo path and infos is null. Otherwise it appends a
		// pending camera photo, stores the count in picNum, sets the send button and redraws the
		// slots.
		if (!StringUtils.isNullOrEmpty(imagePath) || infos != null) {
			if (!StringUtils.isNullOrEmpty(imagePath)) {
				if (infos == null) {
					infos = new ArrayList<ImageInfo>();
				}
				ImageInfo info = new ImageInfo();
				info.imagePath = imagePath;
				info.isSelected = true;
				// Clearing isaddCamera stops later calls, such as after a deletion, from appending
				// the same imagePath again, because imagePath itself stays set.
				if (isaddCamera) {//如果是相机拍摄的
					infos.add(info);
				}
				isaddCamera = false;
			}
			picNum = infos.size();
			UtilsLog.e("picnum=======>", "" + picNum);
			// The send button is enabled when at least one picture is attached or the trimmed text
			// is non-empty, and grey and disabled otherwise.
			if ((infos != null && infos.size() > 0) || et_speech.getText().toString().trim().length() > 0) {
				System.out.println(et_speech.getText().toString().trim().length());
				tv_header_right_speech.setTextColor(getResources().getColor(R.color.white));
				tv_header_right_speech.setClickable(true);
			} else {
				tv_header_right_speech.setTextColor(getResources().getColor(R.color.gray));
				tv_header_right_speech.setClickable(false);
			}
			setImage();
		}

	}

	/**
	 * 获取屏幕宽度 去计算图片大小
	 */
	private void initPicData() {
		// Sizes every picture slot as a square of (screen width - 90 dp) / 4. Example: a 1080 px
		// wide screen with density 3 gives (1080 - 270) / 4 = 202 px. All nine views share one
		// LayoutParams object.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		UtilsLog.e("metricswidth---", metrics.widthPixels + "");
		UtilsLog.e("density----", density + "");
		int hw = (int) ((metrics.widthPixels - 90 * density) / 4);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(hw, hw);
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
		// Request 101 is the camera capture started in choosePicDialog. A result code of 0 is
		// Activity.RESULT_CANCELED, so a cancelled capture adds nothing.
		if (requestCode == 101 && resultCode != 0) {
			isaddCamera = true;
			// onActivityResult runs on the UI thread, and runOnUiThread runs the Runnable at once
			// in that case. The photo is therefore decoded and rewritten before initDatas below
			// reads imagePath.
			runOnUiThread(new Runnable() {
				private String photourl;

				@Override
				public void run() {
					bitmap = null;
					// tempFile can be null when the activity was recreated while the camera was
					// open; the path stored under "tempfilepath" restores it.
					if (tempFile == null) {
						photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
						tempFile = new File(photourl);
						UtilsLog.e("msg", tempFile.getAbsolutePath());
					}
					// An empty or missing file skips the decode and leaves imagePath as it was.
					if (tempFile.length() > 0) {
						// A file above 1 MB starts with a sample size equal to its size in
						// megabytes, rounded up. Example: a 2.5 MB file gives ceil(2.5) = 3, so
						// only every third pixel in each direction is read.
						if (tempFile.length() > 1024 * 1024) {
							size = (int) Math.ceil(1.0f * tempFile.length() / (1024 * 1024));
						}
						// RGB_565 stores two bytes per pixel instead of four, which halves the
						// decoded size.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// 内存不足时加大采样率重试
						while (true) {
							// Each pass rotates the file and decodes it again. An OutOfMemoryError
							// raises the sample size by one and loops, so the loop ends only at
							// the first decode that does not throw.
							try {
								options.inSampleSize = size;
								try {
									AlbumAndComera.rotate90(tempFile.getAbsolutePath());
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
								bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
								error = null;
								size = 1;
								break;
							} catch (OutOfMemoryError e) {
								error = e;
								size += 1;
							}

						}
						// The decoded bitmap is written back over the captured file as JPEG at
						// quality 80. The picture uploaded later is this re-encoded file, and
						// imagePath points at it for initDatas.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
							imagePath = tempFile.getAbsolutePath();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}

				}
			});

			// Appends the new photo through initDatas, because isaddCamera was set above.
			initDatas();

		} else if (resultCode == 2) {
			infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			initDatas();
		} else if (resultCode == 11) {
			UtilsLog.e("1..............", (infos == null ? 0 : infos.size()) + "");

			if ((ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo") != null) {
				infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			}

			initDatas();

		} else if (resultCode == 12) {
			UtilsLog.e("1..............", (infos == null ? 0 : infos.size()) + "");
			if ((ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo") != null) {
				infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			}

			initDatas();
		} else if (resultCode == 20) {
			if ((ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo") != null) {
				infos = (ArrayList<ImageInfo>) data.getSerializableExtra("imageinfo");
			}

			initDatas();
		} else if (resultCode == 10086) {
			String strForAt = "";
			List<ImContact> tempList = (List<ImContact>) data.getSerializableExtra("data");
			if (resultList == null) {
				resultList = tempList;
			} else {
				resultList.addAll(tempList);
			}
			for (ImContact imContact : tempList) {
				strForAt = strForAt + "@" + imContact.realname + " ";
			}
			int curIndex = et_speech.getSelectionStart();
			String finalContent = et_speech.getText().toString();
			String leftTxt = finalContent.substring(0, curIndex);
			String rightTxt = finalContent.substring(curIndex);
			et_speech.setText(leftTxt + strForAt + rightTxt);

			et_speech.setSelection(curIndex + strForAt.length());
		}
	}

	/**
	 * 显示图片
	 */
	private void setImage() {
		// picPositionList is cleared and rebuilt so that it matches the new list; the click
		// handlers use it to tell filled slots from empty ones.
		picPositionList.clear();
		int picnumber = infos.size();
		setImageViews(picnumber);
		// Every slot is reset to the add-picture drawable first, so a slot emptied by a deletion
		// does not keep its old bitmap.
		iv_speech_pic1.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic2.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic3.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic4.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic5.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic6.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic7.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic8.setImageResource(R.drawable.xfb_speech_add_pic);
		iv_speech_pic9.setImageResource(R.drawable.xfb_speech_add_pic);
		for (int i = 0; i < picnumber; i++) {
			// Slot i shows entry i of infos. getBitmapFromSD can return null, which leaves that
			// view without an image.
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
	 * Shows the first picnumber picture views and their delete icons and hides the rest. The label
	 * gives how many of the nine slots are used and how many are left. With 0 the label and every
	 * slot are hidden, and a count above 9 matches no branch and leaves the views unchanged. Each
	 * branch schedules a redraw of ll_head after 10 ms.
	 */
	private void setImageViews(int picnumber) {
		if (picnumber == 0) {
			ll_head.postInvalidateDelayed(10);
			iv_speech_pic1.setVisibility(View.GONE);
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
			tv_speech_show.setVisibility(View.GONE);

			tv_select_pic.setVisibility(View.GONE);
		} else if (picnumber == 1) {
			ll_head.postInvalidateDelayed(10);
			iv_speech_pic1.setVisibility(View.VISIBLE);
			iv_speech_pic2.setVisibility(View.GONE);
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
			tv_select_pic.setText("(已选1张,还可添加8张)");
		} else if (picnumber == 2) {
			ll_head.postInvalidateDelayed(10);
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
			ll_head.postInvalidateDelayed(10);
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
			ll_head.postInvalidateDelayed(10);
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
			iv_speech_delete4.setVisibility(View.VISIBLE);
			iv_speech_delete5.setVisibility(View.GONE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选4张,还可添加5张)");
		} else if (picnumber == 5) {
			ll_head.postInvalidateDelayed(10);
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
			iv_speech_delete5.setVisibility(View.VISIBLE);
			iv_speech_delete6.setVisibility(View.GONE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选5张,还可添加4张)");
		} else if (picnumber == 6) {
			ll_head.postInvalidateDelayed(10);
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
			iv_speech_delete6.setVisibility(View.VISIBLE);
			iv_speech_delete7.setVisibility(View.GONE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选6张，还可添加3张)");
		} else if (picnumber == 7) {
			ll_head.postInvalidateDelayed(10);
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
			iv_speech_delete7.setVisibility(View.VISIBLE);
			iv_speech_delete8.setVisibility(View.GONE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选7张，还可添加2张)");
		} else if (picnumber == 8) {
			ll_head.postInvalidateDelayed(10);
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
			iv_speech_delete8.setVisibility(View.VISIBLE);
			iv_speech_delete9.setVisibility(View.GONE);
			tv_select_pic.setVisibility(View.VISIBLE);
			tv_select_pic.setText("(已选8张，还可添加1张)");
		} else if (picnumber == 9) {
			ll_head.postInvalidateDelayed(10);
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
	 * 初始化界面
	 */
	private void initview() {
		ll_head = (RelativeLayout) findViewById(R.id.ll_head);
		et_speech = (EditText) findViewById(R.id.et_speech);
		et_url = (EditText) findViewById(R.id.et_url);
		iv_speech_pic1 = (ImageView) this.findViewById(R.id.iv_speech_pic1);
		iv_speech_pic2 = (ImageView) this.findViewById(R.id.iv_speech_pic2);
		iv_speech_pic3 = (ImageView) this.findViewById(R.id.iv_speech_pic3);
		iv_speech_pic4 = (ImageView) this.findViewById(R.id.iv_speech_pic4);
		iv_speech_pic5 = (ImageView) this.findViewById(R.id.iv_speech_pic5);
		iv_speech_pic6 = (ImageView) this.findViewById(R.id.iv_speech_pic6);
		iv_speech_pic7 = (ImageView) this.findViewById(R.id.iv_speech_pic7);
		iv_speech_pic8 = (ImageView) this.findViewById(R.id.iv_speech_pic8);
		iv_speech_pic9 = (ImageView) this.findViewById(R.id.iv_speech_pic9);

		tv_speech_show = (TextView) this.findViewById(R.id.tv_speech_show);
		tv_select_pic = (TextView) this.findViewById(R.id.tv_select_pic);
		ll_speech_show = (LinearLayout) this.findViewById(R.id.ll_speech_show);
		iv_header_left_speech = (ImageView) this.findViewById(R.id.iv_header_left_speech);
		tv_header_right_speech = (TextView) this.findViewById(R.id.tv_header_right_speech);
		iv_speech_delete1 = (ImageView) this.findViewById(R.id.iv_speech_delete1);
		iv_speech_delete2 = (ImageView) this.findViewById(R.id.iv_speech_delete2);
		iv_speech_delete3 = (ImageView) this.findViewById(R.id.iv_speech_delete3);
		iv_speech_delete4 = (ImageView) this.findViewById(R.id.iv_speech_delete4);
		iv_speech_delete5 = (ImageView) this.findViewById(R.id.iv_speech_delete5);
		iv_speech_delete6 = (ImageView) this.findViewById(R.id.iv_speech_delete6);
		iv_speech_delete7 = (ImageView) this.findViewById(R.id.iv_speech_delete7);
		iv_speech_delete8 = (ImageView) this.findViewById(R.id.iv_speech_delete8);
		iv_speech_delete9 = (ImageView) this.findViewById(R.id.iv_speech_delete9);
		cb_noname = (CheckBox) this.findViewById(R.id.cb_noname);
		iv_speech_camera = (ImageView) this.findViewById(R.id.iv_speech_camera);
		iv_speech_huati = (ImageView) this.findViewById(R.id.iv_speech_huati);
		iv_speech_select = (ImageView) this.findViewById(R.id.iv_speech_select);
		tv_public = (TextView) this.findViewById(R.id.tv_public);
		tv_word_count = (TextView) this.findViewById(R.id.tv_word_count);
		ll_speech_select = (LinearLayout) this.findViewById(R.id.ll_speech_select);
		ll_speech_camera = (LinearLayout) this.findViewById(R.id.ll_speech_camera);
		ll_speech_huati = (LinearLayout) this.findViewById(R.id.ll_speech_huati);
		tv_select_public = (TextView) findViewById(R.id.tv_select_public);
		iv_public = (ImageView) findViewById(R.id.iv_public);
		ll_public = (LinearLayout) findViewById(R.id.ll_public);
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
		// Every tap goes to the shared clickListener, which dispatches on the view id.
		ll_public.setOnClickListener(clickListener);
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
		et_url.addTextChangedListener(watcher1);
		iv_speech_delete1.setOnClickListener(clickListener);
		iv_speech_delete2.setOnClickListener(clickListener);
		iv_speech_delete3.setOnClickListener(clickListener);
		iv_speech_delete4.setOnClickListener(clickListener);
		iv_speech_delete5.setOnClickListener(clickListener);
		iv_speech_delete6.setOnClickListener(clickListener);
		iv_speech_delete7.setOnClickListener(clickListener);
		iv_speech_delete8.setOnClickListener(clickListener);
		iv_speech_delete9.setOnClickListener(clickListener);
		ll_speech_select.setOnClickListener(clickListener);
		ll_speech_huati.setOnClickListener(clickListener);
		ll_speech_camera.setOnClickListener(clickListener);

		// The anonymous checkbox keeps isanonymous and the input hint in step.
		cb_noname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					et_speech.setHint("匿名发表…");
					isanonymous = true;
				} else {
					et_speech.setHint("说点什么吧…");
					isanonymous = false;
				}

			}
		});
	}

	/**
	 * Keeps the send button's color and clickability in step with the post text. It is enabled
	 * when the trimmed text is non-empty, or when the text is empty but a picture is attached. It
	 * also shows the trimmed length in tv_word_count.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Integer.parseInt of the length turned into a string just gives back the length.
			if (Integer.parseInt(s.toString().trim().length() + "") == 0) {
				tv_header_right_speech.setTextColor(getResources().getColor(R.color.gray));
				tv_header_right_speech.setClickable(false);
			} else {
				tv_header_right_speech.setTextColor(getResources().getColor(R.color.white));
				tv_header_right_speech.setClickable(true);
			}
			// This overrides the disabled state when pictures exist, so a post with only pictures
			// stays sendable.
			if (Integer.parseInt(s.toString().trim().length() + "") == 0 && infos != null && infos.size() > 0) {

				tv_header_right_speech.setTextColor(getResources().getColor(R.color.white));
				tv_header_right_speech.setClickable(true);
			}
			tv_word_count.setText(s.toString().trim().length() + "");
		}
	};
	/**
	 * 监听输入的URL来确定编辑框的状态
	 */
	TextWatcher watcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Applies the same rule to the link field alone, so whichever field changed last
			// decides the button. An empty link disables sending even when the post text is
			// filled, unless pictures are attached.
			if (Integer.parseInt(s.toString().trim().length() + "") == 0) {
				tv_header_right_speech.setTextColor(getResources().getColor(R.color.gray));
				tv_header_right_speech.setClickable(false);
			} else {
				tv_header_right_speech.setTextColor(getResources().getColor(R.color.white));
				tv_header_right_speech.setClickable(true);
			}
			if (Integer.parseInt(s.toString().trim().length() + "") == 0 && infos != null && infos.size() > 0) {

				tv_header_right_speech.setTextColor(getResources().getColor(R.color.white));
				tv_header_right_speech.setClickable(true);
			}
		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_left_speech:
				finish();
				break;
			case R.id.tv_header_right_speech:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "点击", "发送");
				send();
				break;
			// Tapping the first slot does nothing. When no picture is attached every slot is
			// hidden, so adding starts from ll_speech_camera.
			case R.id.iv_speech_pic1:
				break;
			// Delete icon n removes entry n-1 of infos. Later entries move down one place, and
			// initDatas redraws so that each slot shows its new list position.
			case R.id.iv_speech_delete1:
				ivPosition = 0;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic2:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 1;
				// picPositionList holds the filled indexes, so the chooser opens only from an
				// empty slot and a tap on a filled slot is ignored.
				if (!picPositionList.contains("1")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete2:
				ivPosition = 1;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic3:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 2;
				if (!picPositionList.contains("2")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete3:
				ivPosition = 2;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic4:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 3;
				if (!picPositionList.contains("3")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete4:
				ivPosition = 3;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic5:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 4;
				if (!picPositionList.contains("4")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete5:
				ivPosition = 4;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic6:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 5;
				if (!picPositionList.contains("5")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete6:
				ivPosition = 5;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic7:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 6;
				if (!picPositionList.contains("6")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete7:
				ivPosition = 6;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic8:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 7;
				if (!picPositionList.contains("7")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete8:
				ivPosition = 7;
				infos.remove(ivPosition);
				initDatas();
				break;
			case R.id.iv_speech_pic9:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				ivPosition = 8;
				if (!picPositionList.contains("8")) {
					choosePicDialog();
				}
				break;
			case R.id.iv_speech_delete9:
				ivPosition = 8;
				infos.remove(ivPosition);
				initDatas();
				break;
			// Rebuilds the mention list from the current text, the same way send does, and hands
			// it to the contact picker with request code 120. The picked contacts come back under
			// result code 10086.
			case R.id.ll_speech_select:
				Analytics.trackEvent("新房帮app-2.6.1-发言", "点击", "@");
				Intent intent = new Intent(mContext, ContactPersonActivity.class);
				speech_content = et_speech.getText().toString();
				//计算联系人个数
				List<ImContact> tempList = new ArrayList<ImContact>();
				// The limit -1 keeps trailing empty parts. Part 0 is the text before the first @
				// and is skipped, so each later part is checked for a friend name at its start.
				String[] strArry = speech_content.split("@", -1);
				List<String> hasStrinList = new ArrayList<String>();
				if (friendlist != null) {
					for (int i = 0; i < strArry.length; i++) {
						if (i > 0) {
							String longRealNameString = "";
							ImContact toAddBean = null;
							// Picks the longest real name that the part starts with. Example: with
							// friends "Al" and "Alan", the part "Alan hi" matches both and "Alan"
							// wins.
							for (ImContact bean : friendlist) {
								if (bean.realname != null && strArry[i].indexOf(bean.realname) == 0
										&& bean.realname.length() > longRealNameString.length()) {
									longRealNameString = bean.realname;
									toAddBean = bean;
								}
							}
							// A friend named several times is listed once, and a part that matches
							// no friend adds nothing.
							if (!(StringUtils.isNullOrEmpty(longRealNameString)) && !hasStrinList.contains(longRealNameString)) {
								hasStrinList.add(longRealNameString);
								tempList.add(toAddBean);
							}

						}
					}

				}
				resultList = tempList;
				intent.putExtra("count", resultList.size());
				intent.putExtra("resultList", (Serializable) resultList);
				startActivityForResult(intent, 120);
				break;
			case R.id.ll_speech_camera:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言内容编辑", "下滑", "添加图片按钮");
				choosePicDialog();
				break;
			case R.id.ll_speech_huati:
				Analytics.trackEvent("新房帮app-2.6.1-同行圈-发言", "点击", "#");
				// Inserts "##" at the cursor and puts the cursor between the two marks, so the
				// topic is typed inside them. Example: "ab" with the cursor at 1 becomes "a##b"
				// with the cursor at 2.
				Utils.showKeyBoardLater(mContext, et_speech);
				String content = et_speech.getText().toString();
				int curIndex = et_speech.getSelectionStart();
				String subStrLeft = content.substring(0, curIndex);
				String subStrRight = content.substring(curIndex);
				et_speech.setText(subStrLeft + "##" + subStrRight);
				et_speech.setSelection(curIndex + 1);
				break;
			case R.id.ll_public:
				// isPublic true goes with the anonymous state. When it is true, this tap switches
				// back to the public label and clears isanonymous; otherwise it turns anonymous
				// on. It does not change cb_noname.
				if (isPublic) {
					Analytics.trackEvent("新房帮app-2.6.1-发言","点击","公开");
					et_speech.setHint("说点什么吧…");
					iv_public.setBackgroundResource(R.drawable.xfb_speech_public_l);
					tv_select_public.setText("公开");
					tv_select_public.setTextColor(getResources().getColor(R.color.blue_peer));
					isanonymous = false;
					isPublic = false;
				} else {
				    et_speech.setHint("匿名发表…");
					isanonymous = true;
					iv_public.setBackgroundResource(R.drawable.xfb_speech_public_h);
					tv_select_public.setText("匿名");
					tv_select_public.setTextColor(getResources().getColor(R.color.gray_text));
					isPublic = true;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Friends used to match @ mentions. AsycnTaskForBatchIm appends to it and FriendListTask
	 * replaces it.
	 */
	ArrayList<ImContact> friendlist = new ArrayList<ImContact>();
	private Boolean isPublic = false;
	/**
	 * Friends currently mentioned. It is rebuilt from the text by send and by the @ button,
	 * extended by the picker result, and read by SendInfoAsk to build cueusers.
	 */
	private List<ImContact> resultList = new ArrayList<ImContact>();
	/**
	 * Snapshot of the text taken by send and by the @ handler; SendInfoAsk reads it on its worker
	 * thread.
	 */
	String speech_content;

	/**
	 * Opens the picture browser at ivPosition with request code 10, passing the current list and
	 * the from and delback values.
	 */
	private void browsePic() {
		Intent intent = new Intent(mContext, NewPicBrowseActivity.class);
		intent.putExtra("imagelist", infos);
		intent.putExtra("currentPosition", ivPosition);
		intent.putExtra("from", from);
		intent.putExtra("delback", delback);
		startActivityForResult(intent, 10);
	}

	/**
	 * 选择照片
	 */
	private void choosePicDialog() {
		final String[] items = new String[] { "拍照", "相册" };

		new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// A null temp file from getTempPath is reported as the SD card being
					// unavailable, and the camera is not started.
					tempFile = AlbumAndComera.getTempPath();
					if (tempFile == null) {
						Utils.toast(mContext, "sd卡不可用");
					} else {
						startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
					}
					break;
				case 1:
					// Opens the album picker with request code 1, passing picNum and the current
					// list. Its result codes are handled in onActivityResult.
					Intent intent = new Intent(SpeechActivity.this, AblumsListActivity.class);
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

	/**
	 * 获取本地图片
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap getBitmapFromSD(ImageInfo image) {
		// Returns a small bitmap for one picture: the stored thumbnail when it decodes, and
		// otherwise the source image scaled down by revitionImageSize. A null image gives the
		// placeholder drawable, and an image with neither path gives null. Any exception while
		// loading is swallowed and leaves thumb null.
		if (image != null) {
			Bitmap thumb = null;
			String thumbPath = image.thumbnailPath;
			String sourcePath = image.imagePath;
			String path;
			boolean isThumbPath;
			// 判断是否有缩略图
			if (!StringUtils.isNullOrEmpty(thumbPath)) {
				path = thumbPath;
				isThumbPath = true;
			} else if (!StringUtils.isNullOrEmpty(sourcePath)) {
				path = sourcePath;
				isThumbPath = false;
			} else {
				return null;
			}
			if (StringUtils.isNullOrEmpty(path)) {
				thumb = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
			} else {
				// 有缩略图时直接加载，否则进行缩放得到缩略图
				try {
					if (isThumbPath) {
						thumb = BitmapFactory.decodeFile(thumbPath);
						if (thumb == null) {
							// 若缩略图路径不存在缩略图文件，再进行对原图处理得到缩略图并保存到内存中
							thumb = revitionImageSize(sourcePath);
						}
					} else {
						thumb = revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
				}
				// put skips null bitmaps, so a failed load is not cached.
				put(path, thumb);
			}
			return thumb;
		} else {
			return ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.xfb_chat_not_load_or_upload));
		}
	}

	/**
	 * Reads only the image bounds first, then picks the smallest power-of-two sample that brings
	 * both sides to 256 px or less. Example: a 1000x600 image fails at i=0 (1000x600) and i=1
	 * (500x300) and passes at i=2 (250x150), so it decodes with inSampleSize 4. The file is opened
	 * twice because the bounds pass uses up the first stream.
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			// Shifting right by i divides by 2 to the power i, rounding down.
			if ((options.outWidth >> i <= 256) && (options.outHeight >> i <= 256)) {
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				break;
			}
			i += 1;
		}
		return bitmap;
	}

	public void put(String path, Bitmap bitmap) {
		if (!StringUtils.isNullOrEmpty(path) && bitmap != null) {
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * 获取文件信息
	 * 
	 * @return
	 */
	private Map<String, String> getFileInfos() {
		// Maps each picture's name to its path, or uses "name" plus the list index when the name
		// is empty, so the third unnamed picture is "name2". Two pictures with the same name end
		// up as one entry.
		Map<String, String> files = new HashMap<String, String>();
		int i = 0;
		if (infos != null) {

			for (ImageInfo info : infos) {
				if (StringUtils.isNullOrEmpty(info.name)) {
					files.put("name" + i, info.imagePath);
				} else {
					files.put(info.name, info.imagePath);
				}
				i++;
			}
		}
		return files;
	}

	/**
	 * 发送
	 */
	private void send() {
		speech_content = et_speech.getText().toString();
		// Both text checks run only on non-empty text, so an empty post with pictures skips them.
		if (!StringUtils.isNullOrEmpty(speech_content)) {
			String[] jingStr = speech_content.split("#", -1);//此过程是判断#xxx#的字数不能大于30
			// Only a post that starts with # and contains a second # has its topic checked. The
			// limit counts both marks: "#" + 28 characters + "#" is 30 and passes, while 29
			// characters give 31 and are rejected.
			if (jingStr.length >= 3 && speech_content.startsWith("#")) {
				int firstJingIndex = speech_content.indexOf("#");
				int secondJingIndex = speech_content.indexOf("#", firstJingIndex + 1);
				String contentString = speech_content.substring(firstJingIndex + 1, secondJingIndex);
				if ((contentString.length() + 2) > 30) {

					toast("话题只限30字");
					return;
				}

			}
			// The 10-character minimum counts the whole raw text, including the topic marks and
			// whitespace.
			if (speech_content.length() < 10) {
				toast("发言不可少于10个字喔");
				return;
			}
		}

		//计算联系人个数
		List<ImContact> tempList = new ArrayList<ImContact>();
		// Matches @ mentions against friendlist the same way as the @ button: the longest matching
		// name per part, each friend once.
		String[] strArry = speech_content.split("@", -1);
		List<String> hasStrinList = new ArrayList<String>();
		if (friendlist != null) {
			for (int i = 0; i < strArry.length; i++) {
				if (i > 0) {
					String longRealNameString = "";
					ImContact toAddBean = null;
					for (ImContact bean : friendlist) {
						if (bean.realname != null && strArry[i].indexOf(bean.realname) == 0
								&& bean.realname.length() > longRealNameString.length()) {
							longRealNameString = bean.realname;
							toAddBean = bean;
						}
					}
					if (!(StringUtils.isNullOrEmpty(longRealNameString)) && !hasStrinList.contains(longRealNameString)) {
						hasStrinList.add(longRealNameString);
						tempList.add(toAddBean);
					}
				}
			}
		}

		// More than 20 distinct mentions blocks sending. Otherwise resultList takes the matched
		// set, and urlsBuilder is emptied so that a retry does not reuse URLs from an earlier
		// attempt.
		if (tempList.size() > 20) {
			toast("最多选择20人");
		} else {
			resultList = tempList;
			urlsBuilder.setLength(0);

			// With pictures, UploadTask uploads them and starts SendInfoAsk itself when every
			// upload succeeds; ishavePic tells SendInfoAsk to reuse the upload dialog.
			if (infos != null && infos.size() > 0) {
				ishavePic = true;
				new UploadTask().execute();
			} else {
				new SendInfoAsk().execute();
			}
		}

	}

	/**
	 * Uploads every attached picture along with the user's city and agent id. The result is read
	 * as one returned value per picture, in order.
	 */
	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {
		private boolean isCancel;

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = null;
			if (!isCancel) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("city", mApp.getUserInfo_Xfb().city);
					pairs.put("agentid", mApp.getUserInfo_Xfb().userid);
					// getUrls gives the local file paths from infos, in list order.
					list = HttpApi.uploadFiles(pairs, getUrls(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			// Dismissing the progress dialog calls cancel on this task.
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
			if (!isCancel && !isFinishing()) {
				// A null or empty result shows an upload failure and clears imagePath.
				if (result == null || result.equals("") || result.size() == 0) {
					mProcessDialog.dismiss();
					imagePath = "";
					Utils.toast(mContext, "上传图片失败");
				} else {
					for (int i = 0; i < result.size(); i++) {
						if (!(result.get(i)).startsWith("http://")) {
							isAllsuccess = false;
						}
						if (i == result.size() - 1) {
							urlsBuilder.append(result.get(i));
						} else {
							urlsBuilder.append(result.get(i) + ",");
						}
					}
					// Only a full success moves on to SendInfoAsk, which sends urlsBuilder as
					// pics. A partial failure empties the builder and resets ishavePic.
					if (isAllsuccess) {
						UtilsLog.e("urls-------", urls);
						new SendInfoAsk().execute();
					} else {
						urlsBuilder.delete(0, urlsBuilder.length());
						ishavePic = false;
						toast("图片上传失败");
					}
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}

	}

	private ArrayList<String> getUrls() {
		ArrayList<String> urlsList = new ArrayList<String>();
		if (infos != null) {
			for (ImageInfo info : infos) {
				urlsList.add(info.imagePath);
			}
		}
		return urlsList;
	}

	/**
	 * Posts the text, mentions, link, picture URLs and anonymity flag as form pairs, then parses
	 * the XML reply into a BidResult.
	 */
	private class SendInfoAsk extends AsyncTask<String, Void, BidResult> {

		@Override
		protected void onPreExecute() {
			// After an upload, mProcessDialog still refers to the dialog that UploadTask created,
			// so that dialog is shown again instead of being replaced.
			if (!ishavePic) {
				mProcessDialog = Utils.showProcessDialog(mContext, "正在发表...");
			}
			if (!mProcessDialog.isShowing()) {
				mProcessDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected BidResult doInBackground(String... params) {
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				//添加userid
				pairs.put("userid", mApp.getUserInfo_Xfb().userid);
				if (!StringUtils.isNullOrEmpty(speech_content)) {

					String[] jingStr = speech_content.split("#", -1);
					// Rebuilds the text from its #-separated parts with line breaks removed from
					// the first topic only. Example: "#a\nb#hi" splits into ["", "a\nb", "hi"] and
					// becomes "" + "#" + "ab" + "#" + "hi" = "#ab#hi".
					if (jingStr.length >= 3 && speech_content.startsWith("#")) {
						int firstJingIndex = speech_content.indexOf("#");
						int secondJingIndex = speech_content.indexOf("#", firstJingIndex + 1);
						String contentString = speech_content.substring(firstJingIndex + 1, secondJingIndex);
						contentString = contentString.replaceAll("\n", "");
						String resultStr = "";
						for (int i = 0; i < jingStr.length; i++) {

							if (i == jingStr.length - 1) {
								resultStr = resultStr + jingStr[i];
							} else {
								if (i == 1) {

									resultStr = resultStr + contentString + "#";
								} else {
									resultStr = resultStr + jingStr[i] + "#";

								}
							}
						}
						pairs.put("content", resultStr);
					} else {
						pairs.put("content", speech_content);

					}
				}
				// Each mentioned friend whose real name still appears in the text becomes
				// "realname|username|userid", and the entries are joined with commas.
				String cueusers = "";
				if (resultList != null) {
					for (int i = 0; i < resultList.size(); i++) {
						ImContact bean = resultList.get(i);
						if (bean.realname != null && speech_content.indexOf(bean.realname) != -1) {
							cueusers = cueusers + bean.realname + "|" + bean.username + "|" + bean.userid;
							if (i != resultList.size() - 1) {

								cueusers = cueusers + ",";
							}

						}
					}
				}
				if (!("".equals(cueusers))) {
					pairs.put("cueusers", cueusers);
				}
				// The link is sent only when the trimmed field is non-empty.
				String url = et_url.getText().toString().trim(); // 网页链接
				if (!("".equals(url))) {
					pairs.put("sharelinkurl", url);
				}
				pairs.put("channel", "android");
				// pics is the comma-joined list of uploaded URLs, or "0" when no picture was
				// uploaded.
				if (!StringUtils.isNullOrEmpty(urlsBuilder.toString())) {
					pairs.put("pics", urlsBuilder.toString());
				} else {
					pairs.put("pics", "0");
				}
				if (isanonymous) {
					pairs.put("is_anonymous", "y");
				} else {
					pairs.put("is_anonymous", "n");
				}
				// The request is a POST to 201.aspx under NetConstants.HTTP_URL_XF. Any exception
				// returns null, which onPostExecute reports as a network error.
				String method = NetConstants.HTTP_URL_XF + "201.aspx";
				NetManager manager = new NetManager();
				String xml = manager.getContentByString(manager.createPostRequest(method, pairs));
				return XmlParserManager.getBean(xml, BidResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(BidResult result) {
			super.onPostExecute(result);
			mProcessDialog.dismiss();
			if (result != null) {
				// Result "10300" is handled as success: a toast, result code 10 with the extra
				// send=send for the caller, then finish. Any other code shows the server's
				// message.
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
				Utils.toast(mContext, "网络错误，请检查您的网络连接111！");
			}
		}
	}

	@Override
	public void finish() {
		// Every call to finish, including the one after a successful send, plays the slide-right
		// transition.
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 获取本地contact数据
	 */
	public void getNativeData() {
		// 如果在执行中，关闭此任务重新执行
		if (flistTask != null && flistTask.getStatus() == AsyncTask.Status.RUNNING) {
			flistTask.cancel(true);
			flistTask = null;
		}
		// A new task is created each time, because an AsyncTask instance can be executed only
		// once.
		flistTask = new FriendListTask();
		flistTask.execute();
	}

	/**
	 * 读取本地好友列表
	 */
	private class FriendListTask extends AsyncTask<Void, Void, Map<String, List<ImContact>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Map<String, List<ImContact>> result) {
			super.onPostExecute(result);
			// Replaces friendlist only with a non-empty result, from a task that was not
			// cancelled, while the activity is not finishing. Online friends come first and
			// offline ones after, each group sorted by sort_key.
			if (!isCancelled() && !SpeechActivity.this.isFinishing() && result != null && result.size() != 0) {
				List<ImContact> onlinelist = result.get("online");
				List<ImContact> downlinelist = result.get("downline");
				friendlist.clear();
				if (onlinelist != null && onlinelist.size() != 0) {
					sortListByWord(onlinelist);
					friendlist.addAll(onlinelist);
				}
				if (downlinelist != null && downlinelist.size() != 0) {
					sortListByWord(downlinelist);
					friendlist.addAll(downlinelist);
				}
			}
		}

		@Override
		protected Map<String, List<ImContact>> doInBackground(Void... params) {
			// Each list is put in the map only when it is non-empty. Any exception returns null,
			// and onPostExecute then keeps the old friendlist.
			Map<String, List<ImContact>> map = null;
			try {
				map = new HashMap<String, List<ImContact>>();
				List<ImContact> onlinelist = imDbManager.getOnlineListContact("我的好友");
				List<ImContact> downlinelist = imDbManager.getdownlineListContact("我的好友");
				if (onlinelist.size() != 0) {
					map.put("online", onlinelist);
				}
				if (downlinelist.size() != 0) {
					map.put("downline", downlinelist);
				}
			} catch (Exception e) {
				map = null;
			}
			return map;
		}
	}

	/**
	 * 请求好友列表
	 */
	private void getUsernames() {
		// Builds a getbuddy request with the user's name prefixed by "x:" and sends it as JSON
		// through ChatService.client. It then registers this context on the app event bus under
		// "getbuddy" with a random message key; any failure is only printed.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddy");
		map.put("form", "x:" + mApp.getUserInfo_Xfb().username);
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "xf");
		map.put("message", "");
		map.put("agentname", AgentApp.getSelf().getUserInfo_Xfb().realname);
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			String info = Tools.getJsonForMap(map);
			UtilsLog.e("getbuddy info", "--------getJsonForMap-------"+info);
			ChatService.client.send(info);
			AgentApp.getSelf().eBus.register(mContext, "getbuddy", messagekey);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取联系人列表开始
	public void getbuddyStart(String data) {
		// Parses a buddy list: records are separated by tabs and fields by commas, as name, group,
		// status. Records in the blacklist group mark that name in the chat database, and records
		// in the friends group become ImContact entries. Each non-empty record needs at least
		// three fields; an exception stops the remaining records and is only logged.
		Log.e("getbuddy", "start=====" + data);
		try {
			Chat chat = new Chat(data);
			ArrayList<ImContact> imContactlist = new ArrayList<ImContact>();
			String[] records = chat.message.split("\\t");
			UtilsLog.e("getbuddy", "-----------"+chat.message);
			UtilsLog.e("getbuddy", "-----------"+records[0]);
			for (int i = 0; i < records.length; i++) {
				String[] fields = records[i].split(",");
				UtilsLog.e("getbuddy",fields.length + "--for---"+records[i]);
				// Records with an empty first field, such as the empty text after a trailing tab,
				// are skipped.
				if (StringUtils.isNullOrEmpty(fields[0])) {
					continue;
				}
				if ("黑名单".equals(fields[1])) {
					ChatDbManager chatDbManager = new ChatDbManager(mContext);
					String inBlacklist = "1";
					chatDbManager.updateBlacklist(fields[0], inBlacklist);
				} else if ("我的好友".equals(fields[1])) {

					String name;
					// Strips an "x:" prefix and then an "l:" prefix, so "x:l:abc" becomes "abc"; a
					// name that ends up empty is skipped.
					if (fields[0].startsWith("x:")) {
						name = fields[0].substring(2);
					} else {
						name = fields[0];
					}

					if (name.startsWith("l:")) {
						name = name.substring(2);
					}
					if (StringUtils.isNullOrEmpty(name)) {
						continue;
					}
					ImContact imContact = new ImContact();
					imContact.username = name;
					imContact.contact_group_id = fields[1];
					// Status "-1" is stored as "0", and any other value is kept as it is.
					if ("-1".equals(fields[2])) {
						imContact.online = "0";
					} else {
						imContact.online = fields[2];
					}
					imContact.isdelete = "0";

					// pair lets AsycnTaskForBatchIm find each friend's parsed status by username.
					pair.put(imContact.username, imContact);

					imContactlist.add(imContact);
				}
			}
			// Profiles are requested only when at least one friend was parsed.
			if (imContactlist.size() > 0) {
				new AsycnTaskForBatchIm().execute(imContactlist);
			}
		} catch (Exception e) {
			UtilsLog.e("getbuddy", "----Exception----"+e);
			e.printStackTrace();
		}
	}

	// 获取联系人列表结束
	public void getbuddyEnd(String data) {
		Log.e("getbuddy", "end=====" + data);
	}

	/**
	 * Friends parsed by getbuddyStart, keyed by username; a later record with the same username
	 * replaces the earlier one.
	 */
	Map<String, ImContact> pair = new HashMap<String, ImContact>();

	/**
	 * Sorts in place by sort_key in ascending order, ignoring case. Whenever entry i is greater
	 * than a later entry j, the two swap places by removal and re-insertion, so after pass i the
	 * smallest remaining key sits at i. Example: keys [c, A, b] become [A, c, b] at i=0, then [A,
	 * b, c] at i=1.
	 */
	private void sortListByWord(List<ImContact> list) {
		int len = list.size();
		//选择怕排序
		for (int i = 0; i < len; i++) {
			for (int j = i + 1; j < len; j++) {
				if (list.get(i).sort_key.compareToIgnoreCase(list.get(j).sort_key) > 0) {
					ImContact temp_contact = list.get(i);
					ImContact temp_j = list.get(j);
					list.remove(i);
					list.add(i, temp_j);
					list.remove(j);
					list.add(j, temp_contact);
				}
			}
		}
	}

	/**
	 * 批量获取好友信息
	 *
	 */
	public class AsycnTaskForBatchIm extends AsyncTask<ArrayList<ImContact>, Void, Boolean> {

		List<FriendAgentInfo> list = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success getNativeData replaces friendlist with the friends stored in the local
			// database.
			if (result) {
				getNativeData();
			}
		}

		@Override
		protected Boolean doInBackground(ArrayList<ImContact>... params) {
			// Joins the usernames with commas, so [a, b, c] gives "a,b,c", and asks 198.aspx for
			// all their profiles in one request.
			String usernames = "";
			ArrayList<ImContact> arrayList = params[0];
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					usernames = arrayList.get(i).username;
				} else {
					usernames = usernames + "," + arrayList.get(i).username;
				}
			}

			Map<String, String> map = new HashMap<String, String>();
			QueryScoreResult<FriendAgentInfo> result = null;
			map.put("usernames", usernames);
			try {
				if (map.size() > 0) {
					result = HttpApi
							.getQueryScoreResultByPullXml("198.aspx", map, "one", FriendAgentInfo.class);
					UtilsLog.e("getbuddy", "--------result-------"+result.result);
					// Result "10000" with a list counts as success. Each returned profile whose
					// username is in pair becomes an ImContact with the status parsed earlier, and
					// is appended to friendlist from this worker thread.
					if (result != null && "10000".equals(result.result) && result.getList() != null) {
						list = result.getList();
						for (int i = 0; i < list.size(); i++) {
							if (pair.containsKey(list.get(i).username)) {
								ImContact imContact = new ImContact(list.get(i),
										pair.get(list.get(i).username).online, "我的好友");
								friendlist.add(imContact);
							}
						}
					}
				}
				// Returns true even when the reply was not a success, so onPostExecute still
				// reloads the local friend list; only an exception returns false.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
