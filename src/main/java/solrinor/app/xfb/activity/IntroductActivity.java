/*
 * Runs an intro carousel of five images in a PhotoGallery and leaves for LoginActivity in one of
 * three ways: the skip button on any page, the button shown on the last page, or a repeated swipe
 * past the last page. Each exit first stores the app version under "appversion" through
 * ShareUtils. The back key is swallowed, so the carousel can't be left that way. getView records
 * endIndex; the PhotoGallery listener callbacks handleLogic and cancelLogic use it with ok and a
 * delayed runnable so that only a second trigger at the last page navigates.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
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

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.view.PhotoGallery;

public class IntroductActivity extends BaseActivity implements PhotoGallery.IPhotoGalleryListener {
	private PhotoGallery pg_introduct;
	private LinearLayout ll_introduct_index;
	/**
	 * Array order is page order, and the length sets both the page count and the number of
	 * indicator dots.
	 */
	int[] resIds = {R.drawable.xfb_index_intro_new1, R.drawable.xfb_index_intro_new2, R.drawable.xfb_index_intro_new3, R.drawable.xfb_index_intro_new4, R.drawable.xfb_index_intro_new5};

	private BaseAdapter adapter;
	/**
	 * One past the position of the most recently built gallery view; it equals 5, the page count,
	 * once the last page's view is built.
	 */
	private int endIndex;
	private final Handler handler = new Handler();
	private boolean ok; // 标记是否已经看完最后一张，再滑动，就跳转
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_introduct);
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
		// Returning true consumes the back key.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds the indicator from scratch. The zero-based page is matched against each dot's id i;
	 * that dot is hidden and a numbered label goes before it, so page 2 gives dots 0 and 1, the
	 * label "3", the hidden dot, then dots 3 and 4.
	 */
	public void setCurPage(int page) {
		ll_introduct_index.removeAllViews(); // 先清空原来的页面索引
		for (int i = 0; i < resIds.length; i++) {
			ImageView imgCur = new ImageView(mContext);
			imgCur.setBackgroundResource(R.drawable.xfb_index_num);
			imgCur.setId(i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			imgCur.setLayoutParams(layoutParams);
			if (imgCur.getId() == page) {
				int num = i + 1;
				String source = "<b><i><font color='white'>" + num + "</font></i></b>";
				TextView tv = new TextView(this);
				imgCur.setVisibility(View.GONE);
				tv.setLayoutParams(layoutParams);
				tv.setBackgroundResource(R.drawable.xfb_index_num_select);
				tv.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(11f);
				tv.setGravity(android.view.Gravity.CENTER);
				tv.setPadding(0, 0, 3, 0);
				tv.setText(Html.fromHtml(source));
				SpannableStringBuilder sb = new SpannableStringBuilder((i + 1) + "");
				sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ll_introduct_index.addView(tv);
			}
			ll_introduct_index.addView(imgCur);
		}
	}

	@Override
	public void handleAnim() {

	}

	@Override
	public void handleLogic() {
		// Schedules the exit check 100 ms later only when the last page has been built; otherwise
		// any earlier arming is cleared.
		if (endIndex == adapter.getCount()) {
			handler.postDelayed(runnable, 100);
		} else {
			ok = false;
		}
	}

	private final Runnable runnable = new Runnable() {
		public void run() {
			// The first run at the last page only sets ok; a later run while ok is still true goes
			// to login. Only this swipe path also marks the app as logged out.
			if (ok) {
					ShareUtils shareUtils = new ShareUtils(mContext);
					shareUtils.setStringForShare("appversion", "appversion", Apn.version);
					mApp.setLogined(false);
					startActivityForAnima(new Intent(mContext, LoginActivity.class));
					finish();
				}
			if (endIndex == adapter.getCount()) {
				ok = true;
			} else {
				ok = false;
			}
		}
	};

	public class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resIds.length;
		}

		@Override
		public Object getItem(int position) {
			return resIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldeView holdeView = null;
			int resId = resIds[position];
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_introduct_item, null);
				holdeView = new HoldeView();
				holdeView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holdeView.iv_glide = (Button) convertView.findViewById(R.id.iv_glide);
				holdeView.btn_jump = (Button) convertView.findViewById(R.id.btn_jump);
				convertView.setTag(holdeView);
			} else {
				holdeView = (HoldeView) convertView.getTag();
			}

			// The last-page button is shown only on the final image.
			if (position == resIds.length - 1) {
				holdeView.iv_glide.setVisibility(View.VISIBLE);
			} else {
				holdeView.iv_glide.setVisibility(View.GONE);
			}
			// The skip button is wired on every page and exits without changing the login flag.
			holdeView.btn_jump.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareUtils shareUtils = new ShareUtils(mContext);
					shareUtils.setStringForShare("appversion", "appversion", Apn.version);
					startActivityForAnima(new Intent(mContext, LoginActivity.class));
					finish();
				}
			});
			if (holdeView.iv_image != null) {
				if (position == resIds.length - 1) {
					holdeView.iv_glide.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ShareUtils shareUtils = new ShareUtils(mContext);
							shareUtils.setStringForShare("appversion", "appversion", Apn.version);
							startActivityForAnima(new Intent(mContext, LoginActivity.class));
							finish();
						}
					});
				}
				holdeView.iv_image.setImageResource(resId);
			}
			endIndex = position + 1;
			return convertView;
		}

		private class HoldeView {
			ImageView iv_image = null;
			Button iv_glide = null;
			Button btn_jump = null;
		}

	}

	@Override
	public void cancelLogic() {
		// Clears the armed state and drops any pending exit check, so the swipe exit must start
		// over.
		ok = false;
		handler.removeCallbacks(runnable);
	}
}
