/*
 * Supplies home-page ad banner items. When there is more than one ad, it reports a near-endless
 * count and maps each position back onto the real ads by modulo. Each banner's size is derived
 * from the width passed to the constructor.
 */
package com.solvivo.app.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.app.entity.AdInfo;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.R;

import java.util.List;

/**
 * 描述：首页广告- 适配器
 */
public class HomeADAdapter extends BaseListAdapter<AdInfo> {
	private Context context;
	List<AdInfo> listadinfo;
	private int screenW;

	public HomeADAdapter(Context context, List<AdInfo> values, int mWidth) {
		super(context, values);
		this.context = context;
		this.listadinfo = values;
		this.screenW = mWidth;
	}

	@Override
	public int getCount() {
		// More than one ad gives Integer.MAX_VALUE, exactly one gives 1, and a null or empty list
		// gives 0.
		if (listadinfo != null && listadinfo.size() > 0 && listadinfo.size() > 1) {
			return Integer.MAX_VALUE;
		} else if (listadinfo != null && listadinfo.size() > 0 && listadinfo.size() <= 1) {
			return listadinfo.size();
		} else
			return 0;
	}

	@Override
	public AdInfo getItem(int position) {
		// Clamps out-of-range positions: negative or zero gives the first ad, and anything at or
		// past size-1 gives the last, so for 3 ads position 7 returns the last one.
		if (listadinfo != null && listadinfo.size() > 0) {
			if (position <= 0)
				return listadinfo.get(0);
			if (position >= listadinfo.size() - 1)

				return listadinfo.get(listadinfo.size() - 1);
			else
				return listadinfo.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reduces the position modulo the ad count before calling getItem. For example, position 7
	 * with 3 ads maps to index 1, the second ad.
	 */
	@Override
	protected View getItemView(View convertView, int position) {
		// 多条广告时按位置取模循环显示
		AdInfo adInfo = getItem(listadinfo.size() == 1 ? position : (listadinfo == null || listadinfo.size() <= 0 ? position : position % listadinfo.size()));
		ADHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.newhome_ad_item, null);
			holder = new ADHolder();
			holder.iv_ad = (RemoteImageView) convertView.findViewById(R.id.iv_home_ad);
			// The height keeps a 640:165 ratio to the width. A width of 1080 gives scale 1.6875,
			// so the height is 165 × 1.6875 = 278.4375, truncated to 278.
			float scale = screenW / 640f;
			holder.iv_ad.setLayoutParams(new LinearLayout.LayoutParams(screenW, (int) (165 * scale)));
			convertView.setTag(holder);
		} else {
			holder = (ADHolder) convertView.getTag();
		}
		// The image is set on every bind, so a reused view shows the current ad.
		holder.iv_ad.setNewImage(adInfo.pic, false);
		return convertView;
	}

	class ADHolder {
		RemoteImageView iv_ad;
	}
}
