/*
 * Shows a swipeable three-page introduction whose pages come from resIds through GalleryAdapter,
 * and leaves it for LoginActivity in one of two ways. The last page carries a button that records
 * Apn.version under "appversion" and opens the login screen at once. Separately, once the last
 * page's view has been built, handleLogic posts runnable after 100 ms. The first run only arms ok,
 * and a later posting finds ok set and navigates, also marking the app as not logged in.
 * handleLogic, cancelLogic, runnable and getView share endIndex, ok and the handler.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.net.Apn;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.view.PhotoGallery;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

public class IntroductActivity extends BaseActivity implements PhotoGallery.IPhotoGalleryListener {

	private PhotoGallery pg_introduct;
	private LinearLayout ll_introduct_index;
	String url;

	/**
	 * One drawable per page; its length sets the adapter count, the number of indicator dots and
	 * which position counts as the last page.
	 */
	int[] resIds = { R.drawable.index_intro_new1, R.drawable.index_intro_new2, R.drawable.index_intro_new3 };
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduct);
		pg_introduct = (PhotoGallery) findViewById(R.id.pg_introduct);
		ll_introduct_index = (LinearLayout) findViewById(R.id.ll_introduct_index);
		adapter = new GalleryAdapter();
		pg_introduct.setAdapter(adapter);
		pg_introduct.setPhotoGalleryListener(this);
		pg_introduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here, so the intro cannot be left with the Back key; only the two paths
		// to LoginActivity close it.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds the page indicator from scratch: one dot per page, plus a numbered badge placed
	 * just before the dot of the page equal to page, whose own dot is hidden. For page 1 the row
	 * becomes dot, badge "2", hidden dot, dot. A page outside 0..2 gives only dots.
	 */
	public void setCurPage(int page) {
		ll_introduct_index.removeAllViews();
		for (int i = 0; i < resIds.length; i++) {
			ImageView imgCur = new ImageView(mContext);
			imgCur.setBackgroundResource(R.drawable.index_num);
			// The view id doubles as the page index that the comparison below checks.
			imgCur.setId(i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			imgCur.setLayoutParams(layoutParams);
			if (imgCur.getId() == page) {
				String source = "<b><i><font color='white'>" + (i + 1) + "</font></i></b>";
				TextView tv = new TextView(this);
				imgCur.setVisibility(View.GONE);
				tv.setLayoutParams(layoutParams);
				tv.setBackgroundResource(R.drawable.index_num_select);
				tv.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(11);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 0, 3, 0);
				tv.setText(Html.fromHtml(source));
				SpannableStringBuilder sb = new SpannableStringBuilder(i + 1 + "");
				sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ll_introduct_index.addView(tv);
			}
			ll_introduct_index.addView(imgCur);
		}
	}

	private final Handler handler = new Handler();
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// ok is only true if a previous run saw the last page built and no cancelLogic came in
			// between, so the first posting after reaching the end never navigates.
			if (ok) {
				ShareUtils shareUtils = new ShareUtils(mContext);
				shareUtils.setStringForShare("appversion", "appversion", Apn.version);
				mApp.setLogined(false);// 第一次进入客户端
				startActivityForAnima(new Intent(mContext, LoginActivity.class));
				finish();
			}
			// Arms or disarms ok for the next posting, depending on whether the last page's view
			// has been built.
			if (endIndex == adapter.getCount()) {
				ok = true;
			} else {
				ok = false;
			}
		}
	};
	/**
	 * Holds position + 1 of the item view built most recently, which equals getCount() (3) once
	 * the last page has been built.
	 */
	private int endIndex;
	private boolean ok;

	public class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resIds.length;
		}

		@Override
		public Object getItem(int position) {
			return resIds[position];
		};

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final int resId = resIds[position];
			HoldeView holdeView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.introduct_item, null);
				holdeView = new HoldeView();
				holdeView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holdeView.iv_glide = (Button) convertView.findViewById(R.id.iv_glide);
				convertView.setTag(holdeView);
			} else {
				holdeView = (HoldeView) convertView.getTag();
			}
			// Only the final position shows the enter button; the else branch matters because a
			// recycled view may come from the last page.
			if (position == resIds.length - 1) {
				holdeView.iv_glide.setVisibility(View.VISIBLE);
			} else {
				holdeView.iv_glide.setVisibility(View.GONE);
			}
			
			if(holdeView.iv_image!=null){
				if(position == resIds.length - 1){
					holdeView.iv_glide.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 ShareUtils shareUtils=new ShareUtils(mContext);
							 shareUtils.setStringForShare("appversion", "appversion", Apn.version);
							 startActivityForAnima(new Intent(mContext, LoginActivity.class));
							 finish();
						}
					});
				}
				holdeView.iv_image.setImageResource(resId);
			}
			
			 // Written for every built view, so building an earlier page's view lowers it again
			 // and handleLogic stops posting.
			 endIndex = position + 1;
			 return convertView;
			
		}

		private class HoldeView {
			ImageView iv_image = null;
			Button iv_glide = null;
		}
	}

	@Override
	public void handleAnim() {
	}

	@Override
	public void handleLogic() {
		// Example: after the third page is built endIndex is 3, equal to getCount(), so the
		// runnable is posted; otherwise ok is cleared.
		if (endIndex == adapter.getCount()) {
			handler.postDelayed(runnable, 100L);
		} else {
			ok = false;
		}
	}

	@Override
	public void cancelLogic() {
		// Clearing ok as well as removing the callback means navigation needs a fresh
		// arm-then-fire cycle.
		ok = false;
		handler.removeCallbacks(runnable);
	}

}
