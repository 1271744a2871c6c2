/*
 * Shows a swipeable full-screen gallery of remote images whose URLs arrive as intent extras
 * "picture0" to "picture(length-1)", opening at a 1-based start position and showing an "n/length"
 * counter. The list of URLs and the current index show_pos, kept up to date by the gallery's
 * selection listener, are the shared state that every popup action reads. The save label opens one
 * of two bottom popups, chosen by the "c_photo" extra. One popup offers save to gallery, collect
 * through a server call, or cancel; the other offers save, send into a chat, or cancel. A dimming
 * layout, ll_pic_background, is shown with either popup and hidden whenever it closes.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.activity.chat.ChatSelectPersonActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.manager.image.BitmapManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.ApartmentGallery;
import solrinor.app.xfb.view.RemoteImageView;

public class PeerPicDetailActivity extends BaseActivity{

	private ApartmentGallery gallery_peerPicDetail;
	/**
	 * Holds one URL per gallery position; a missing extra is stored as "" so indices stay aligned
	 * with positions.
	 */
	ArrayList<String> list = new ArrayList<String>();
	private int length = 0;
	/**
	 * Zero-based index of the image on screen, used by every save, send and collect action.
	 */
	private int show_pos = -1;
	private TextView tv_peerPicDetail_right;
	private Button btn_pop_save;
	private Button btn_pop_collection;
	private Button btn_pop_save_cancle;
	private String path;
	private PopupWindow popupWindow;
	private LinearLayout ll_pic_background;
	private LinearLayout ll_peer_all;
	private View popupWindowView;
	private TextView tv_save;
	private String c_userid;
	private String c_tempname = "";
	private View popView;
	private PopupWindow popWindow;
	private Button btn_pop_save_c;
	private Button btn_pop_send_c;
	private Button btn_pop_save_cancle_c;
	private Bitmap mBitmap;
	/**
	 * The default "no" is replaced in onCreate by the extra, which may be null; only the exact
	 * value "c_photo" selects the send popup.
	 */
	private String c_photo="no";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_peerpicdetail, 0);
		tv_peerPicDetail_right = (TextView)findViewById(R.id.tv_peerPicDetail_right);
		// initview must run before registerListener, because the buttons it wires come from the
		// inflated popup views.
		initview();
		registerListener();
		tv_save = (TextView)findViewById(R.id.tv_save);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		length = bundle.getInt("length");
		show_pos = bundle.getInt("position");
		c_userid = bundle.getString("c_userid");
		c_tempname = bundle.getString("c_tempname");
		c_photo = bundle.getString("c_photo");
		if(length > 0){
			for (int i = 0; i < length; i++) {
				String url = bundle.getString("picture"+i);
				if(!StringUtils.isNullOrEmpty(url)){
					list.add(url);
				}else{
					list.add("");
				}
			}
		}else{
			// finish() does not return, so the gallery setup below still runs, with an empty list.
			toast("图片获取失败请重试!");
			finish();
		}
		// The incoming position is 1-based, so for example 3 becomes index 2, the third image; -1
		// is treated as the first image.
		if(show_pos == -1){
			show_pos = 0;
		}else{
			show_pos--;
		}
		gallery_peerPicDetail = (ApartmentGallery)findViewById(R.id.gallery_peerPicDetail);
		gallery_peerPicDetail.setUnselectedAlpha(1f);
		gallery_peerPicDetail.setSpacing(0);
		gallery_peerPicDetail.setVerticalFadingEdgeEnabled(false);
		gallery_peerPicDetail.setHorizontalFadingEdgeEnabled(false);
		MyAdapter adapter = new MyAdapter();
		gallery_peerPicDetail.setAdapter(adapter);
		gallery_peerPicDetail.setSelection(show_pos);
		gallery_peerPicDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Analytics.trackEvent("新房帮app-2.6.1-同行圈","滑动","图片");
				show_pos = position;
				// For example, selecting index 2 of 5 images shows "3/5".
				tv_peerPicDetail_right.setText(show_pos+1+"/"+length);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
			
		gallery_peerPicDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Analytics.trackEvent("新房帮app-2.6.1-同行圈","点击","图片");
				// A tap on any image closes the viewer.
				PeerPicDetailActivity.this.finish();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing against the literal keeps a null extra on the save popup branch.
				if("c_photo".equals(c_photo)){
					sendpop();
				}else{
					showPopSave();
				}
			}
		});
	}
	/** 
	 * 注册监听器
	 */
	private void registerListener() {
		// The activity itself is the listener, so onClick below handles the buttons of both popups
		// by id.
		btn_pop_save.setOnClickListener(this);
		btn_pop_collection.setOnClickListener(this);
		btn_pop_save_cancle.setOnClickListener(this);
		btn_pop_send_c.setOnClickListener(this);
		btn_pop_save_c.setOnClickListener(this);
		btn_pop_save_cancle_c.setOnClickListener(this);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_pop_save_c:
			// The download and decode run in SavePic, which then saves and shows the toast.
			String poss = list.get(show_pos);
			new SavePic().execute(poss);
			popWindow.dismiss();
			ll_pic_background.setVisibility(View.GONE);
			break;
		case R.id.btn_pop_send_c:
			popWindow.dismiss();
			ll_pic_background.setVisibility(View.GONE);
			try {
				// The image is stored locally and registered with the media store, titled and
				// described by its URL. A chat is sent afterwards even if the path is empty or the
				// save threw.
				path = BitmapManager.saveImg(list.get(show_pos));
				if (!StringUtils.isNullOrEmpty(path)) {
					MediaStore.Images.Media.insertImage(getContentResolver(),
							path, list.get(show_pos), list.get(show_pos));
				} else
					toast("未找到SD卡");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The chat carries the remote URL as its message, "img" as its command and the local
			// path as dataname, and is handed to the person picker under the extra "message".
			Chat chat = new Chat();
			chat.message = list.get(show_pos);
			chat.command = "img";
			chat.dataname = path;
			Intent intent = new Intent(mContext,ChatSelectPersonActivity.class);
			intent.putExtra("message", chat);
			startActivity(intent);
			break;
		case R.id.btn_pop_save_cancle_c:
			popWindow.dismiss();
			ll_pic_background.setVisibility(View.GONE);
			break;
		case R.id.btn_pop_save:
			String pos = list.get(show_pos);
			new SavePic().execute(pos);
			popupWindow.dismiss();
			ll_pic_background.setVisibility(View.GONE);
			break;
		case R.id.btn_pop_collection:
			popupWindow.dismiss();
			ll_pic_background.setVisibility(View.GONE);
			// The argument is not read; doInBackground names the endpoint itself.
			new PicCollection().execute("380.aspx");
			break;
		case R.id.btn_pop_save_cancle:
			popupWindow.dismiss();
			ll_pic_background.setVisibility(View.GONE);
			break;
		default:
			break;
		}
			
	}
	/**
	 * 保存分享
	 */
	protected void showPopSave() {
		// Works as a toggle. The first call builds and shows the popup; a call while it is showing
		// dismisses it and drops it, so the next call rebuilds it; otherwise the existing popup is
		// shown again.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupWindowView,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setFocusable(true);
			// 设置PopupWindow弹出窗体的背景
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimationstyle);
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							ll_pic_background.setVisibility(View.GONE);
						}
					});
			// The popup is anchored to the bottom of the root layout, 20 pixels up.
			popupWindow.showAtLocation(ll_peer_all, Gravity.BOTTOM,
					0, 20);
			ll_pic_background.setVisibility(View.VISIBLE);
			popupWindow.update();
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
				ll_pic_background.setVisibility(View.GONE);
			} else {
				popupWindow.showAtLocation(ll_peer_all, Gravity.BOTTOM,
						0, 20);
				ll_pic_background.setVisibility(View.VISIBLE);
				popupWindow.update();
			}
		}
	}
	/**
	 * 保存分享私聊
	 */
	private void sendpop() {
		// Same toggle logic as showPopSave, applied to the save-and-send popup view.
		if (popWindow == null) {
			popWindow = new PopupWindow(popView,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			popWindow.setFocusable(true);
			// 设置PopupWindow弹出窗体的背景
			popWindow.setBackgroundDrawable(new ColorDrawable(0));
			popWindow.setOutsideTouchable(true);
			popWindow.setTouchable(true);
			popWindow.setAnimationStyle(R.style.popupAnimationstyle);
			popWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							ll_pic_background.setVisibility(View.GONE);
						}
					});
			popWindow.showAtLocation(ll_peer_all, Gravity.BOTTOM,
					0, 20);
			ll_pic_background.setVisibility(View.VISIBLE);
			popWindow.update();
		} else {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
				ll_pic_background.setVisibility(View.GONE);
			} else {
				popWindow.showAtLocation(ll_peer_all, Gravity.BOTTOM,
						0, 20);
				ll_pic_background.setVisibility(View.VISIBLE);
				popWindow.update();
			}
		}
	}
	private void initview() {
		ll_pic_background = (LinearLayout)findViewById(R.id.ll_pic_background);
		ll_peer_all = (LinearLayout)findViewById(R.id.ll_peer_all);
		// Both popup layouts are inflated once here and reused each time a popup is rebuilt.
		popupWindowView = LayoutInflater.from(this).inflate(R.layout.xfb_pop_save, null);
		//保存发送
		popView = LayoutInflater.from(this).inflate(R.layout.xfb_pop_collection, null);
		btn_pop_save_c = (Button) popView.findViewById(R.id.btn_pop_save_c);
		btn_pop_send_c = (Button) popView.findViewById(R.id.btn_pop_send_c);
		btn_pop_save_cancle_c = (Button) popView.findViewById(R.id.btn_pop_save_cancle_c);
		//保存分享
		btn_pop_save = (Button)popupWindowView.findViewById(R.id.btn_pop_save);
		btn_pop_collection = (Button)popupWindowView.findViewById(R.id.btn_pop_collection);
		btn_pop_save_cancle = (Button)popupWindowView.findViewById(R.id.btn_pop_save_cancle);
	}
	/**
	 * Opens a GET connection with a 5-second connect timeout and returns the body only for HTTP
	 * 200; any other status gives null.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * Serves the URL list to the gallery, with item ids equal to positions.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new remote image view is built on each call rather than reusing convertView; each
			// one fills its whole gallery cell.
			RemoteImageView riv = new RemoteImageView(mContext,null);
			riv.setNewImage(list.get(position),false);
			LayoutParams layoutParams = new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			riv.setLayoutParams(layoutParams);
			return riv;
		}
	}
	/**
	 * 保存图片到相册
	 */
	private class SavePic extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Runs on the UI thread with the decoded bitmap. A non-null bitmap is written to the
		 * gallery and "saved" is shown; null, from a failed download or decode, gives the network
		 * hint.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			mBitmap = result;
			if (mBitmap != null) {
				BitmapManager.saveImageToGallery(mContext,mBitmap);
				Utils.toast(mContext, "保存成功", 100);
			}else{
				Utils.toast(mContext, "请检查网络", 100);
			}
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// The download and decode run off the UI thread; any exception, including a
				// non-200 response, ends in a null result.
				return BitmapFactory.decodeStream(getImageStream(params[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * 收藏图片
	 */
	private class PicCollection extends AsyncTask<String, Void, Result> {
		/**
		 * Both branches show the server's message, so the "18900" code only changes which branch
		 * runs. A null result means the request threw.
		 */
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if("18900".equals(result.result)){
					toast(result.message);
				}else{
					toast(result.message);
				}
			}else{
				toast("请检查网络!");
			}
		}
		@Override
		protected Result doInBackground(String... params) {
			// Reads show_pos when the task runs, not when the button was pressed. It sends the
			// user, the owner id, the current image URL, type "image", the template name and a
			// source tag.
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo_Xfb().userid);
			pairs.put("c_userid", c_userid);
			pairs.put("c_body", list.get(show_pos));
			pairs.put("c_type", "image");
			pairs.put("c_tempname", c_tempname);
			pairs.put("c_from", "tonghangquan");
			try {
				return HttpApi.getBeanByPullXml("380.aspx", pairs, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
