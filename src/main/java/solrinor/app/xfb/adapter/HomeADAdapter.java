/*
 * Supplies banner ad rows that repeat in a cycle when there are several ads. getCount reports a
 * huge count in that case, and getItemView maps each position back into the list with a modulo.
 * Each banner is sized from the screen width passed to the constructor.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.AdInfo;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 首页广告图片适配器，多于一条时循环显示
 * 
 * 
 */
public class HomeADAdapter extends BaseListAdapter<AdInfo> {

	private Context context;
	List<AdInfo> listadinfo;
	/**
	 * Width in pixels for each banner; its height is derived from it.
	 */
	private int screenW;

	public HomeADAdapter(Context mContext, List<AdInfo> listAdinfo2, int mWidth) {
		super(mContext, listAdinfo2);
		this.context = mContext;
		this.listadinfo = listAdinfo2;
		this.screenW = mWidth;

	}

	@Override
	public int getCount() {
		// A missing or empty list gives 0 and a single ad gives a count of 1. With more than one
		// ad the count is Integer.MAX_VALUE, so the pager can keep scrolling and the ads repeat in a cycle.
		return (listadinfo == null || listadinfo.size() == 0) ? 0 : (listadinfo
				.size() <= 1) ? listadinfo.size() : Integer.MAX_VALUE;

	}

	@Override
	public AdInfo getItem(int position) {
		if (listadinfo != null && listadinfo.size() > 0) {
			// Positions are clamped to the ends of the list: a negative position gives the first
			// ad and any position past the end gives the last.
			if (position <= 0) {
				return listadinfo.get(0);
			} else if (position >= listadinfo.size() - 1) {
				return listadinfo.get(listadinfo.size() - 1);
			} else {
				return listadinfo.get(position);
			}

		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		int pos;
		pos = position;
		if (listadinfo.size() != 1) {
			if (listadinfo != null && listadinfo.size() > 0) {
				// With 3 ads, position 7 maps to 7 % 3 = 1, the second ad; with a single ad the
				// position is kept as is.
				pos = position % listadinfo.size();
			}
		}
		final AdInfo adInfo = getItem(pos);
		ADHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xfb_newhome_ad_item, null);
			holder = new ADHolder();
			holder.iv_ad = (RemoteImageView) convertView
					.findViewById(R.id.iv_home_ad);
			// Keeps a 640:165 width-to-height ratio; a screenW of 720 gives a scale of 1.125 and a
			// height of (int) 185.625 = 185.
			float scale = (float) screenW / 640;
			holder.iv_ad.setLayoutParams(new LinearLayout.LayoutParams(screenW,
					(int) (scale * 165)));
			convertView.setTag(holder);
		} else {
			holder = (ADHolder) convertView.getTag();
		}
		// The image is set on every bind, so a recycled row shows the ad for its new position.
		holder.iv_ad.setNewImage(adInfo.pic, false);
		return convertView;

	}

	class ADHolder {
		RemoteImageView iv_ad;
	}

}
