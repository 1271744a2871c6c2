/*
 * Lists city names for a city switcher with a fast-scroll index. mValues holds the display names,
 * and en_cityList, read at the same positions, holds keys that mark section headers and drive
 * getPositionForSection. Position 1 is a locate row whose button starts a location request through
 * the app's SolvivoLocationManager. The request writes its status or result both to the row's text
 * and into mValues at index 1, so a rebuilt row shows the latest value. Other rows are styled as
 * disabled headers or as enabled entries whose padding grows with the height given to the
 * constructor.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.LocationInfo;
import solrinor.app.xfb.manager.SolvivoLocationManager;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.UtilsVar;
import solrinor.app.xfb.view.SolvivoTextView;

public class CityAdapter extends BaseListAdapter<String> implements SectionIndexer {

	/**
	 * Parallel to the display list by index; it must be at least as long, since getItemView and
	 * getPositionForSection index it with positions of mValues.
	 */
	private List<String> en_cityList;
	private Context mContext;
	/**
	 * Compared against 320, 480 and 854 to pick row padding.
	 */
	private int height;
	protected LayoutInflater inflate;
	private AgentApp mApp;

	public CityAdapter(Context context, List<String> cn_cityList,
			List<String> en_cityList, int height) {
		super(context, cn_cityList);
		this.en_cityList = en_cityList;
		this.mContext = context;
		this.height = height;
		mApp = AgentApp.getSelf();
		inflate = ((Activity) mContext).getLayoutInflater();
	}
	
	/**
	 * Each click installs a new listener on the app's location manager, so the holder from the
	 * latest click receives the result. The locating text is set before the request starts, so the
	 * row shows it while waiting.
	 */
	private void registerListener(final ViewHolder holder) {
		holder.iv_reLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				locationManager = mApp.getSolvivoLocationManager();
				locationManager.setSolvivoLocationListener(new SolvivoLocationManager.SolvivoLocationListener() {

					@Override
					public void locationSuccess(LocationInfo locationInfo, boolean isSwitchCity) {
						try {
								// When geocoding failed only a description is available, so it is
								// shown and stored instead of the city name.
								if (UtilsVar.IS_LOCATION_GEOCODE_FAILED) {
									holder.tv_name.setText(locationInfo.getLocationDesc());
									mValues.set(1, locationInfo.getLocationDesc());
									
								}else{
									holder.tv_name.setText(locationInfo.getCity());
									mValues.set(1, locationManager.getInfo().getCity());
								}
							UtilsLog.d("location_city", mValues.get(1));
						} catch (Exception e) {
							// On an exception only mValues gets the error text; the visible row
							// keeps its current text until it is rebound.
							mValues.set(1, mContext.getResources().getString(R.string.location_error));
							e.printStackTrace();
						}

					}

					@Override
					public void locationError() {
						holder.tv_name.setText(mContext.getResources().getString(R.string.location_error));
						mValues.set(1, mContext.getResources().getString(R.string.location_error));
					}
				});	
				holder.tv_name.setText(mContext.getResources().getString(R.string.locating));
				mValues.set(1, mContext.getResources().getString(R.string.locating));
				locationManager.startLocationAndSendMessage();
			
			}
		});
	}
	private SolvivoLocationManager locationManager;
	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	// 用于滚屏时索引对应的字母
	public int getPositionForSection(int section) {
		// Returns the first index whose key, upper-cased, starts with the section's character
		// code, and toasts that letter; if nothing matches it returns -1. Example: section 66
		// ('B') matches the first key beginning with b or B.
		for (int i = 0; i < mValues.size(); i++) {
			String complaints = en_cityList.get(i);
			int sectionss = complaints.toUpperCase().charAt(0);
			if (sectionss == section) {
				Utils.toast(mContext,
						complaints.toUpperCase().substring(0, 1));
				return i;
			}
		}
		return -1;
	}

	// 每个字母中所有的序号
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	// 索引对应的字母
	public Object[] getSections() {
		return null;
	}

	private void makeToast(String text) {
		try {
			Toast toast = new Toast(mContext);
			View v_loc_toast = LayoutInflater.from(mContext).inflate(
					R.layout.xfb_v_loc_toast, null);
			toast.setView(v_loc_toast);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			SolvivoTextView tv_loc_toast = (SolvivoTextView) v_loc_toast
					.findViewById(R.id.tv_loc_toast);
			tv_loc_toast.SetText(text);
			toast.show();
		} catch (Exception e) {
		}
	}

	public class ViewHolder {
		TextView tv_name;
		TextView tv_GPS;
		ImageView iv_reLocation;
		RelativeLayout rl_parent;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder=null;
		// The locate row is inflated anew on every call and never reused, so its click listener is
		// registered fresh each time.
		if (position == 1) {
			convertView = inflate.inflate(R.layout.xfb_switch_city_locate,
					null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_GPS = (TextView) convertView.findViewById(R.id.tv_GPS);
			holder.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			holder.iv_reLocation = (ImageView) convertView.findViewById(R.id.iv_reLocation);
			convertView.setTag(holder);
			registerListener(holder);
		}else if(convertView == null ||(convertView != null && convertView.findViewById(R.id.iv_reLocation) != null)){
			convertView = inflate.inflate(R.layout.xfb_switch_city_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		String temp = en_cityList.get(position);
		// Keys "*", "#", "0" or starting with A–Z are section headers, drawn smaller and disabled.
		// The | operators evaluate every test, so charAt(0) runs even after an earlier match, and
		// each key must be non-empty.
		if ("*".equals(temp) | "#".equals(temp) | "0".equals(temp)
				| (('A' <= temp.charAt(0)) && (temp.charAt(0) <= 'Z'))) {
			holder.rl_parent.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.xfb_city_no_select));
			holder.rl_parent.setPadding(0, 5, 0, 5);
			holder.tv_name.setTextSize(14);
			holder.tv_name.setTextColor(mContext.getResources().getColor(
					R.color.city1));
			holder.rl_parent.setEnabled(false);
		} else {
			// Padding grows with height: 320 gives 10, up to 480 gives 15, up to 854 gives 20, and
			// anything else, including below 320, gives 25; for example, a height of 800 gets 20.
			if (height == 320) {
				holder.rl_parent.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.xfb_home_item));
				holder.tv_name.setTextSize(16);
				holder.tv_name.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				holder.rl_parent.setPadding(0, 10, 0, 10);
				holder.rl_parent.setEnabled(true);
			} else if (320 < height && height <= 480) {
				holder.rl_parent.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.xfb_home_item));
				holder.tv_name.setTextSize(16);
				holder.tv_name.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				holder.rl_parent.setPadding(0, 15, 0, 15);
				holder.rl_parent.setEnabled(true);
			} else if (480 < height && height <= 854) {
				holder.rl_parent.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.xfb_home_item));
				holder.tv_name.setTextSize(16);
				holder.tv_name.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				holder.rl_parent.setPadding(0, 20, 0, 20);
				holder.rl_parent.setEnabled(true);
			} else {
				holder.rl_parent.setBackgroundDrawable(mContext
						.getResources().getDrawable(
								R.drawable.xfb_home_item));
				holder.tv_name.setTextSize(16);
				holder.tv_name.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				holder.rl_parent.setPadding(0, 25, 0, 25);
				holder.rl_parent.setEnabled(true);
			}
		}

		// The text always comes from mValues, so index 1 shows the latest locating status or
		// result stored by the listener.
		holder.tv_name.setText(mValues.get(position));
		return convertView;
	}
}
