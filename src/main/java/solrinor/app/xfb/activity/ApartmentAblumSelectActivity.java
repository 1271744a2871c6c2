/*
 * Shows the apartment layouts held in SolvivoConstants.louPan in a horizontal gallery and lets the
 * user mark at most one of them, returning that ApartmentInfo to the caller. The intent extra
 * "pos" picks the first item shown, and the title tracks the current position. The adapter's
 * marker clicks write selectIndex, and header button 1 reads it to build the result.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.SolvivoConstants;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.entity.ApartmentInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.ApartmentGallery;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 户型图册选择页面
 * 
 */
public class ApartmentAblumSelectActivity extends BaseActivity {
	private ApartmentGallery gallery;
	private GetAblumAdapter adapter = null;
	private List<ApartmentInfo> datalist = new ArrayList<ApartmentInfo>();
	/**
	 * Gallery position being viewed; starts from the "pos" extra and follows gallery selection.
	 */
	private int toShowIndex = 0;
	/**
	 * Index of the marked item in datalist, or -1 when none is marked.
	 */
	private int selectIndex = -1;
	/**
	 * Taken from the "request_code" extra (default -1) and passed to setResult as the result code.
	 */
	private int request_code = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_apartmenet_pic_browse, 1);
		toShowIndex = getIntent().getIntExtra("pos", 0);
		request_code = getIntent().getIntExtra("request_code", -1);
		initView();
		registerListener();
	}

	private void registerListener() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				toShowIndex = position;
				// Title shows a 1-based position over the count, e.g. position 2 of 5 items gives
				// "3/5".
				setTitle("返回", (toShowIndex + 1) + "/" + datalist.size(), "完成");
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Keeps showing the last selected position when the gallery reports no selection.
				setTitle("返回", (toShowIndex + 1) + "/" + datalist.size(), "完成");
			}
		});
	}

	@Override
	protected void handleHeaderEvent(int btnId) {
		// Button 1 returns an intent that carries the marked item under "apartment", or no extra
		// if none is marked; the superclass handler still runs afterwards for every button.
		if (btnId == 1) {
			Intent intent = new Intent();
			if (selectIndex != -1)
				intent.putExtra("apartment", datalist.get(selectIndex));
			setResult(request_code, intent);
			finish();
		}
		super.handleHeaderEvent(btnId);
	}

	private void initView() {
		gallery = (ApartmentGallery) findViewById(R.id.gallery);
		gallery.setUnselectedAlpha(1);
		gallery.setSpacing(0);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// The list is refilled rather than replaced because the adapter holds this same list
		// instance.
		datalist.clear();
		datalist.addAll(SolvivoConstants.louPan);
		adapter = new GetAblumAdapter(mContext, datalist);
		gallery.setAdapter(adapter);
		// Runs after setAdapter so the requested starting item exists when it is selected.
		gallery.setSelection(toShowIndex);
	}

	class GetAblumAdapter extends BaseListAdapter<ApartmentInfo> {
		private LayoutInflater inflater = null;
		private List<ApartmentInfo> values = null;

		public GetAblumAdapter(Context context, List<ApartmentInfo> values) {
			super(context, values);
			this.inflater = LayoutInflater.from(context);
			this.values = values;
		}

		@Override
		protected View getItemView(View view, final int position) {
			ViewHolder holder = null;
			// Child views are looked up only when a view is first inflated; recycled views reuse
			// the holder stored in their tag.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.xfb_apartment_ablum_select_item, null);
				holder.riv = (RemoteImageView) view.findViewById(R.id.riv_apartment_item_icon);
				holder.tv_apartment_tip_name = (TextView) view.findViewById(R.id.tv_apartment_tip_name);
				holder.tv_apartment_tip_square = (TextView) view.findViewById(R.id.tv_apartment_tip_square);
				holder.ll_apartment_item_bg = (LinearLayout) view.findViewById(R.id.ll_apartment_item_bg);
				holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ApartmentInfo info = values.get(position);
			// With an empty url nothing is loaded, so a recycled view may keep its earlier image.
			if (!StringUtils.isNullOrEmpty(info.url)) {
				holder.riv.setNewImage(info.url, false);
			}
			String tip_name = "";
			String title_temp = StringUtils.isNullOrEmpty(info.title) ? "" : info.title;
			String room_temp = StringUtils.isNullOrEmpty(info.room) ? "0" : info.room;
			String hall_temp = StringUtils.isNullOrEmpty(info.hall) ? "0" : info.hall;
			String toilet_temp = StringUtils.isNullOrEmpty(info.toilet) ? "0" : info.toilet;
			String kitchen_temp = StringUtils.isNullOrEmpty(info.kitchen) ? "0" : info.kitchen;
			// Missing counts become "0", e.g. title "A", room "3", empty hall, toilet "2", kitchen
			// "1" gives "A   3室0厅2卫1厨   ".
			tip_name = title_temp + "   " + room_temp + "室" + hall_temp + "厅" + toilet_temp + "卫" + kitchen_temp + "厨" + "   ";
			holder.tv_apartment_tip_name.setText(tip_name);
			String tip_square = "";
			String square_temp = StringUtils.isNullOrEmpty(info.buildingarea) ? "" : info.buildingarea;
			// An empty area still shows the unit sign on its own.
			tip_square = square_temp + "㎡";
			holder.tv_apartment_tip_square.setText(tip_square);
			if (selectIndex == position) {
				holder.iv_select.setImageResource(R.drawable.xfb_selected);
			} else {
				holder.iv_select.setImageResource(R.drawable.xfb_unselected);
			}
			// 0代表未添加，
			if (!StringUtils.isNullOrEmpty(info.added) && "0".equals(info.added.trim())) {
				holder.iv_select.setVisibility(View.VISIBLE);
				holder.ll_apartment_item_bg.setVisibility(View.GONE);
			} else {
				holder.iv_select.setVisibility(View.GONE);
				holder.ll_apartment_item_bg.setVisibility(View.VISIBLE);
			}
			holder.iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the marked item clears it, and tapping another moves the mark, so at
					// most one item is marked; notifyDataSetChanged redraws every marker.
					if (selectIndex == position) {
						selectIndex = -1;
					} else {
						selectIndex = position;
					}
					notifyDataSetChanged();
				}
			});
			return view;
		}

		class ViewHolder {
			private RemoteImageView riv;
			private TextView tv_apartment_tip_name;
			private TextView tv_apartment_tip_square;
			private LinearLayout ll_apartment_item_bg;
			private ImageView iv_select;
		}
	}
}
