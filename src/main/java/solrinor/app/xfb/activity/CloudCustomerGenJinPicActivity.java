/*
 * Shows a swipeable gallery of follow-up image URLs, taken from the intent's "list" extra and
 * opening at index "pos". A counter label shows the current position as "n/total". Its adapter
 * reuses an album item layout but hides everything except the image.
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

import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.view.ApartmentGallery;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 跟进图片浏览
 * 
 * 
 */
public class CloudCustomerGenJinPicActivity extends BaseActivity {
	private ApartmentGallery gallery;
	private GetAblumAdapter adapter = null;
	private List<String> datalist = null;
	/**
	 * Zero-based index of the shown image. It starts from the "pos" extra, defaulting to 0, and is
	 * updated on each selection.
	 */
	private int toShowIndex = 0;
	private int selectIndex = -1;

	private TextView tv_msg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_apartmenet_pic_browse, 0);
		Intent intent = getIntent();
		toShowIndex = intent.getIntExtra("pos", 0);
		datalist = intent.getStringArrayListExtra("list");
		initView();
		registerListener();
	}

	private void registerListener() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				toShowIndex = position;
				// Position is zero-based, so index 2 of 5 images shows "3/5".
				tv_msg.setText((toShowIndex + 1) + "/" + datalist.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the counter keeps the last index it had.
				tv_msg.setText((toShowIndex + 1) + "/" + datalist.size());
			}
		});
	}

	private void initView() {
		gallery = (ApartmentGallery) findViewById(R.id.gallery);
		// Full opacity for neighbouring images, with no spacing or fading edges, so the pictures
		// sit edge to edge.
		gallery.setUnselectedAlpha(1);
		gallery.setSpacing(0);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new GetAblumAdapter(mContext, datalist);
		gallery.setAdapter(adapter);
		// The gallery opens on the image the caller asked for.
		gallery.setSelection(toShowIndex);

		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_msg.setVisibility(View.VISIBLE);
	}

	/**
	 * 图片适配器类
	 */
	class GetAblumAdapter extends BaseListAdapter<String> {

		private LayoutInflater inflater = null;
		/**
		 * Kept so getItemView can read the URL for each position.
		 */
		private List<String> values = null;

		public GetAblumAdapter(Context context, List<String> values) {
			super(context, values);
			this.inflater = LayoutInflater.from(context);
			this.values = values;
		}

		class ViewHolder {
			RemoteImageView riv;
			TextView tv_apartment_tip_name, tv_apartment_tip_square;
			LinearLayout ll_apartment_item_bg;
			ImageView iv_select;
		}

		/**
		 * Reuses a cached ViewHolder from the view's tag. It hides the name, size, background and
		 * selection mark so only the image shows, then loads the URL string at this position into
		 * the image view.
		 */
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// Inflates the item layout and looks up its views only once per new view. Recycled
			// views get their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.xfb_apartment_ablum_select_item, null);
				holder.riv = (RemoteImageView) convertView
						.findViewById(R.id.riv_apartment_item_icon);
				holder.tv_apartment_tip_name = (TextView) convertView
						.findViewById(R.id.tv_apartment_tip_name);
				holder.tv_apartment_tip_square = (TextView) convertView
						.findViewById(R.id.tv_apartment_tip_square);
				holder.ll_apartment_item_bg = (LinearLayout) convertView
						.findViewById(R.id.ll_apartment_item_bg);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String info = values.get(position);
			holder.tv_apartment_tip_name.setVisibility(View.GONE);
			holder.tv_apartment_tip_square.setVisibility(View.GONE);
			holder.ll_apartment_item_bg.setVisibility(View.GONE);

			holder.iv_select.setVisibility(View.GONE);

			holder.riv.setNewImage(info, false);
			return convertView;
		}
	}
}
