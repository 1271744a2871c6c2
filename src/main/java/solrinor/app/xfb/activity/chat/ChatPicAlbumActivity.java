/*
 * Shows the pictures of one chat conversation in a swipeable album, opening on the picture that
 * was tapped. The Chat passed in the intent gives the message id and user_key. QueryImgTask then
 * loads that conversation's "img" messages from ChatDbManager off the UI thread, and
 * fillDataToView puts them into the flipper and the header. Flings move the shared selection
 * index, re-parse the current entry of list and update the title. The header's right button opens
 * a popup: save downloads the current picture into the gallery, and collect posts it to 380.aspx.
 */
package solrinor.app.xfb.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.manager.image.BitmapManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.MM_AlbumViewFlipper;

/**
 *聊天内点击图片显示
 * 
 */
public class ChatPicAlbumActivity extends BaseActivity {
	/**
	 * Holds one page per picture; onTouchEvent offers each touch to it before the gesture
	 * detector.
	 */
	private MM_AlbumViewFlipper vf_chat_pic_album;
	private GestureDetector detector;
	/**
	 * Index into list and the flipper of the picture on screen. QueryImgTask sets it to the tapped
	 * message and flings move it, clamped to 0..listSize-1.
	 */
	private int selection = 0;// 选择的第一张图片
	/**
	 * Stays 0 until fillDataToView runs, so a fling before loading finishes clamps to -1.
	 */
	private int listSize = 0;// 传值过来的图片总的大小

	/**
	 * One Chat.toString() per picture, in flipper order; every reader splits an entry on commas
	 * and indexes the fields.
	 */
	ArrayList<String> list = new ArrayList<String>();
	private String c_userid;

	private PopupWindow popupWindow;
	private RelativeLayout rl_pics_all;// 整个布局
	private LinearLayout ll_pics_background;// 图片的背景View
	private View popupWindowView;
	private Button btn_pop_save, btn_pop_collection, btn_pop_save_cancle;
	private DisplayMetrics dm;
	private ChatDbManager chatDbManager;
	private Bitmap mBitmap;
	/**
	 * Sent as c_body by PicsCollection; onClick refreshes it from the current picture right before
	 * the task starts.
	 */
	private String picPath; // 图片服务器绝对路径
	private String firstPicPath; // 图片服务器绝对路径 用于 保存判断
	private String bos_bb; // 图片服务器绝对路径
	private String imtempname; // 图片bodyname
	private String imtempnames;// 图片bodyname
	
	private final String TAGS = "ChatPicAlbumActivity";//用来打印log日志的tag
	
	/**
	 * Matched against the _id of each queried message to find the starting picture.
	 */
	private long currentId;//数据库表中对应当前数据的id
	
	private Chat mChat;//当前对话模型对象
	private String Imgmessage;//对话中的图片的网络连接地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		// The order matters: initView starts QueryImgTask, which reads mChat set by initData.
		// registerListener needs the popup buttons that initView inflates.
		initData();
		initView();
		registerListener();

	}

	private void initData() {
		Intent dataIntent = getIntent();
		c_userid = dataIntent.getStringExtra("c_userid");
		mChat = (Chat)dataIntent.getSerializableExtra("chat");
		// The intent must carry a Chat; without one this line throws and the activity fails to
		// start.
		currentId = mChat._id;
		Imgmessage=mChat.message;
		// 获取屏幕的宽度s
		if (mApp.getscreenWidth() <= 0 || mApp.getscreenHeight() <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mApp.setscreenHeight(dm.heightPixels);
			mApp.setscreenWidth(dm.widthPixels);
		}

	}

	private void initView() {
		setView(R.layout.xfb_chat_pic_album_layout, 1);
		vf_chat_pic_album = (MM_AlbumViewFlipper) findViewById(R.id.vf_chat_pic_album);
		rl_pics_all = (RelativeLayout) findViewById(R.id.rl_pics_all);// 所有视图的布局
		ll_pics_background = (LinearLayout) findViewById(R.id.ll_pics_background);
		// 弹出保存对话框
		popupWindowView = LayoutInflater.from(this).inflate(R.layout.xfb_pop_save, null);
		btn_pop_save = (Button) popupWindowView.findViewById(R.id.btn_pop_save);
		btn_pop_collection = (Button) popupWindowView.findViewById(R.id.btn_pop_collection);
		btn_pop_save_cancle = (Button) popupWindowView.findViewById(R.id.btn_pop_save_cancle);
		
		// Started after the views exist, because its onPostExecute writes into the flipper and the
		// title.
		QueryImgTask mQueryImgTask = new QueryImgTask();
		mQueryImgTask.execute("img");

	}

	/**
	 * Called once, with the loaded messages. For example, with three results and the tapped one at
	 * index 1, the title reads "2/3".
	 */
	private void fillDataToView(List<Chat> dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			list.add(dataList.get(i).toString());
			System.out.println("1--" + dataList.get(i).toString());
		}
		vf_chat_pic_album.setValues(dataList, selection);
		listSize = dataList.size();
		// The entry needs at least six comma fields, the sixth of nine or more characters and the
		// fourth of eight or more, or this throws with no catch.
		String[] chatFields = list.get(selection).split(",");
		// firstPicPath is set only here, for the picture opened first, and it alone decides whether the
		// header shows the save text.
		firstPicPath = chatFields[5].substring(9);
		imtempnames = chatFields[3];
		imtempname = imtempnames.substring(8);
		if (StringUtils.isNullOrEmpty(firstPicPath)) {
			setTitle("返回", selection + 1 + "/" + listSize, "");
		} else {
			setTitle("返回", selection + 1 + "/" + listSize, "保存");
		}
	}

	private void registerListener() {
		// The detector sees only the touches the flipper did not consume.
		detector = new GestureDetector(new ChatFlingGestureDetector());
		btn_pop_collection.setOnClickListener(this);
		btn_pop_save.setOnClickListener(this);
		btn_pop_save_cancle.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The save action reads the picture on screen now, not firstPicPath.
		case R.id.btn_pop_save:
			// The download runs in PicSave, which saves the picture or shows the network hint. The
			// address is the message field of the picture on screen, as the collection reads it.
			new PicSave().execute(list.get(selection).split(",")[5].substring(9));
			popupWindow.dismiss();
			ll_pics_background.setVisibility(View.GONE);
			break;
		case R.id.btn_pop_collection:
			popupWindow.dismiss();
			ll_pics_background.setVisibility(View.GONE);
			// picPath is parsed from the current picture before the task starts, because
			// doInBackground sends it as c_body.
			String[] chatFields = list.get(selection).split(",");
			picPath = chatFields[5].substring(9);
			imtempnames = chatFields[3];
			imtempname = imtempnames.substring(8);
			new PicsCollection().execute("380.aspx");

			break;
		case R.id.btn_pop_save_cancle:
			popupWindow.dismiss();
			ll_pics_background.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A fling reaches ChatFlingGestureDetector only when the flipper returns false.
		boolean dealResult = vf_chat_pic_album.onTouchEvent(event);
		return dealResult ? true : detector.onTouchEvent(event);// View视图事件比Activity的手势事件优先.
	}

	private class ChatFlingGestureDetector implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Needs more than 80 px of horizontal travel. For example, a press at x=300 and a
				// release at x=150 give 150, which moves to the next picture. On the last picture
				// the index goes up and is clamped back, with no animation or title change.
				if (e1.getX() - e2.getX() > 80) {// 当前的坐标与开始触摸的坐标之差，就是移动的反向，正值就是向左移动，负值就是向右移动
					selection = selection + 1;
					if (selection > listSize - 1) {
						selection = listSize - 1;
					} else {
						// 向左边移动，屏幕右进入,左滑
						vf_chat_pic_album.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
						vf_chat_pic_album.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
						vf_chat_pic_album.showNext();
						if (StringUtils.isNullOrEmpty(firstPicPath)) {
							setTitle("返回", selection + 1 + "/" + listSize, "");
						} else {
							setTitle("返回", selection + 1 + "/" + listSize, "保存");
						}
						// Keeps imtempname in step with the picture on screen; curPicPath is only
						// printed.
						String[] chatFields = list.get(selection).split(",");
						String curPicPath = chatFields[5].substring(9);
						imtempnames = chatFields[3];
						imtempname = imtempnames.substring(8);
						System.out.println("11right" + curPicPath);
					}
				} else if (e1.getX() - e2.getX() < -80) {
					// A rightward fling of more than 80 px goes back one picture, clamped at 0.
					selection = selection - 1;
					if (selection < 0) {
						selection = 0;
					} else {
						vf_chat_pic_album.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_in));
						vf_chat_pic_album.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_out));
						vf_chat_pic_album.showPrevious();

						if (StringUtils.isNullOrEmpty(firstPicPath)) {
							setTitle("返回", selection + 1 + "/" + listSize, "");
						} else {
							setTitle("返回", selection + 1 + "/" + listSize, "保存");
						}
						String[] chatFields = list.get(selection).split(",");
						String curPicPath = chatFields[5].substring(9);
						imtempnames = chatFields[3];
						imtempname = imtempnames.substring(8);
						System.out.println("11left" + curPicPath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		// Mode 1 (right header button) toggles the popup, and mode 0 closes the album.
		if (mode == 1) {
			showPopSave();
		}
		if(mode == 0){
			finish();
		}
		
	}

	@Override
	public  void finish() {
		super.finish();

		// Runs after super.finish, so the right-slide exit also applies when QueryImgTask closes
		// an empty album.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 获取网络图片的输入流
	 * 
	 * @param path
	 *            图片地址
	 * @throws Exception
	 */
	public InputStream getImageStream(String path) throws Exception {
		// Returns null for any status other than 200. Only the connect time is limited, to 5
		// seconds.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 弹出一个对话框
	 */
	protected void showPopSave() {

		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// 设置动画效果
			popupWindow.setAnimationStyle(R.style.popupAnimationstyle);

			// 监听弹出框消失后回调
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// Hides the dimming view on every dismissal, including outside taps and Back.
					ll_pics_background.setVisibility(View.GONE);
				}
			});
			// Shown 20 px above the bottom of the root layout, with the background view made
			// visible behind it.
			popupWindow.showAtLocation(rl_pics_all, Gravity.BOTTOM, 0, 20);
			ll_pics_background.setVisibility(View.VISIBLE);
			popupWindow.update();

		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				ll_pics_background.setVisibility(View.GONE);
			} else {
				popupWindow.showAtLocation(rl_pics_all, Gravity.BOTTOM, 0, 20);
				ll_pics_background.setVisibility(View.VISIBLE);
				popupWindow.update();
			}
		}

	}

	// 图片保存方法
	private class PicSave extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// Any failure here, including a non-200 reply, ends in the network hint toast.
				return BitmapFactory.decodeStream(getImageStream(params[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread. mBitmap keeps the last decoded picture.
			mBitmap = result;
			if (mBitmap != null) {
				BitmapManager.saveImageToGallery(mContext, mBitmap);
				Utils.toast(mContext, "保存成功", 100);
			} else {
				Utils.toast(mContext, "请检查网络", 100);
			}
		}

	}

	// 图片收藏方法
	private class PicsCollection extends AsyncTask<String, Void, Result> {

		@Override
		protected Result doInBackground(String... params) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo_Xfb().userid);
			// When isComMsg is 1, c_tempname comes from agentname. Otherwise it comes from form
			// with an "x:" prefix removed ("x:abc" becomes "abc"), or form unchanged. c_userid
			// comes from the intent when it is not empty. In all other cases the current user
			// fills both fields.
			if(mChat.isComMsg == 1){//中介
				if(!StringUtils.isNullOrEmpty(mChat.agentname)){
					pairs.put("c_tempname", mChat.agentname);
				}else if(!StringUtils.isNullOrEmpty(mChat.form) && mChat.form.contains("x:") && mChat.form.startsWith("x:")){//客户
					pairs.put("c_tempname", mChat.form.substring(2));
				}else{
					pairs.put("c_tempname", mChat.form);
				}
				if(!StringUtils.isNullOrEmpty(c_userid)){
					pairs.put("c_userid", c_userid);
				}
			}else{
				pairs.put("c_userid", mApp.getUserInfo_Xfb().userid);
				pairs.put("c_tempname", mApp.getUserInfo_Xfb().realname);
			}

			pairs.put("c_body", picPath);
			pairs.put("c_type", "image");
			pairs.put("c_from", "im");

			Result mResult = null;
			try {
				// Stays null when the request throws, and onPostExecute then shows the network
				// hint.
				mResult = HttpApi.getBeanByPullXml("380.aspx", pairs, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mResult;

		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				// Both branches show the server's message, so the result code does not change what
				// the user sees.
				if ("18900".equals(result.result)) {
					toast(result.message);
				} else {
					toast(result.message);
				}

			} else {
				toast("请检查网络!");
			}
		}

	}
	
	/**
	 * 获取图片的任务
	 * 
	 *
	 */
	private class QueryImgTask extends AsyncTask<String, Void, List<Chat>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Chat> doInBackground(String... params) {
			// Created lazily on the background thread and kept for reuse.
			if (chatDbManager == null) {
				chatDbManager = new ChatDbManager(mContext);
			}
			// Queries the "img" messages that share the tapped message's user_key.
			return chatDbManager.getCommandChatMessage(params[0],mChat.user_key);
		}
		
		@Override
		protected void onPostExecute(List<Chat> result) {
			// A null or empty result closes the activity. If several _id values match, the last
			// one wins. If none match, the album opens at index 0.
			if(result!=null && result.size()>0){
				for (int i = 0; i < result.size(); i++) {
					if(currentId == result.get(i)._id){
						selection = i;
						UtilsLog.e(TAGS, "点击的查询到的图片为："+result.get(i).dataname);
					}
					UtilsLog.e(TAGS, i+"查询到的图片为："+result.get(i).dataname);
				}
				fillDataToView(result);
			}else{
				ChatPicAlbumActivity.this.finish();
			}
			
			
			super.onPostExecute(result);
		}
	}
}
