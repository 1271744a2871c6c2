/*
 * Loads one shop post by the dtid extra through ShopDetailAsy and fills in the title, time,
 * content and a row of images. Only result code 100 counts as success. Other codes show the server
 * message, or a fallback when the message is empty. showPics turns the comma-separated pics string
 * into RemoteImageViews, and each one opens PeerPicDetailActivity with the whole URL list and its
 * own position.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.ShopDetailsInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 店铺动态详情：按 dtid 取动态的标题、时间、内容和图片,点图片看大图
 */
public class ShopInfoDetailActivity extends BaseActivity {
	private TextView tv_title, tv_time, tv_content;
	private LinearLayout ll_pics;
	/**
	 * Sent as the only post identifier in the request. It is read from the extra once in onCreate.
	 */
	private String dtid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_shop_info_detail, 1);
		setTitle("返回", "动态详情", "");
		Analytics.showPageView("新房帮app-2.6.1-动态详情页");
		dtid = getIntent().getStringExtra("dtid");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
		new ShopDetailAsy().execute("238.aspx");
	}

	/** 图片地址以逗号分隔,逐张加入,点击打开大图浏览 */
	private void showPics(String pics) {
		// Clears earlier images first, so showing a result twice never duplicates them. An empty
		// pics string leaves the row empty.
		ll_pics.removeAllViews();
		if (StringUtils.isNullOrEmpty(pics)) {
			return;
		}
		final ArrayList<String> urls = new ArrayList<String>();
		// Splits on commas, drops blank pieces and trims each URL. Example: " a.jpg, ,b.jpg "
		// gives [a.jpg, b.jpg].
		for (String pic : pics.trim().split(",")) {
			if (!StringUtils.isNullOrEmpty(pic)) {
				urls.add(pic.trim());
			}
		}
		for (int i = 0; i < urls.size(); i++) {
			RemoteImageView iv = (RemoteImageView) LayoutInflater.from(mContext).inflate(R.layout.xfb_shop_info_detail_pic,
					ll_pics, false);
			iv.setNewImage(urls.get(i), false);
			// One-based for the viewer. Tapping the second of three images sends length 3 and
			// position 2, with picture0 to picture2 holding all three URLs.
			final int position = i + 1;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// PeerPicDetailActivity 按 length、从1起的 position 和 picture0.. 读取
					Intent intent = new Intent(mContext, PeerPicDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("length", urls.size());
					bundle.putInt("position", position);
					// Every URL is passed, not only the tapped one, so the viewer can page through
					// the whole set.
					for (int j = 0; j < urls.size(); j++) {
						bundle.putString("picture" + j, urls.get(j));
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			ll_pics.addView(iv);
		}
	}

	class ShopDetailAsy extends AsyncTask<String, Void, ShopDetailsInfo> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected ShopDetailsInfo doInBackground(String... params) {
			ShopDetailsInfo info = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("dtid", dtid);
			try {
				info = HttpApi.getBeanByPullXml(params[0], map, ShopDetailsInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(ShopDetailsInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result means the request threw. A non-null result without code 100 falls back
			// to the server message, or to a not-found text when that is empty.
			if (result == null) {
				toast("网络连接超时，请稍后再试!");
			} else if ("100".equals(result.result)) {
				tv_title.setText(result.title);
				tv_time.setText(result.add_time);
				tv_content.setText(result.content);
				showPics(result.pics);
			} else {
				toast(StringUtils.isNullOrEmpty(result.message) ? "该动态不存在" : result.message);
			}
		}
	}
}
