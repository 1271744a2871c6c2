/*
 * Binds recommended property listings to browse-list rows. For each position, getItemView inflates
 * the browse-item layout and caches its views in a ViewHolder tag. It then writes the formatted
 * date, title, district, price and address, showing the fixed placeholder "暂无" for any field that
 * StringUtils.isNullOrEmpty reports. Last, it asks the adapter's RemoteImageManager to download
 * the picture into the row's image view, with a loading drawable shown in the meantime. A null
 * element leaves the newly inflated row with its layout defaults.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.QiankeLoupanInfo;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

public class RecommendBrouseAdpter extends BaseListAdapter<QiankeLoupanInfo> {

	/**
	 * One manager is created per adapter and reused for every row's image download.
	 */
	private  RemoteImageManager manager;
	public RecommendBrouseAdpter(Context context,
			List<QiankeLoupanInfo> values) {
		super(context, values);
		manager=new RemoteImageManager(mContext);
	}

	/**
	 * Both overrides only delegate, so rows use whatever view types the base adapter reports.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	
	@Override
	protected View getItemView(View convertView, int position) {
		View view = null;
		ViewHolder holder;
		if(view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.xfb_recommended_browse_item, null);
			holder.tv_time=(TextView) view.findViewById(R.id.tv_time);
			holder.tv_name=(TextView) view.findViewById(R.id.tv_name);
			holder.tv_district=(TextView) view.findViewById(R.id.tv_district);
			holder.tv_price=(TextView) view.findViewById(R.id.tv_price);
			holder.tv_position=(TextView) view.findViewById(R.id.tv_position);
			holder.iv_picture=(RemoteImageView) view.findViewById(R.id.iv_picture);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
			// mValues is the superclass's list, so a position past its end throws here.
			QiankeLoupanInfo info=mValues.get(position);
			if(info!=null) {
				if(!StringUtils.isNullOrEmpty(info.datetime)) {
					holder.tv_time.setText(StringUtils.getStringFormatDate(info.datetime));
				}else {
					holder.tv_time.setText("暂无");
				}
				if(!StringUtils.isNullOrEmpty(info.title)) {
					holder.tv_name.setText(info.title);
				}else {
					holder.tv_name.setText("暂无");
				}
				if(!StringUtils.isNullOrEmpty(info.district)) {
					holder.tv_district.setText(info.district);
				}else {
					holder.tv_district.setText("暂无");
				}
				if(!StringUtils.isNullOrEmpty(info.price)) {
					holder.tv_price.setText(info.price);
				}else {
					holder.tv_price.setText("暂无");
				}
				if(!StringUtils.isNullOrEmpty(info.address)) {
					holder.tv_position.setText(info.address);
				}else {
					holder.tv_position.setText("暂无");
				}
				// getImgPath receives the picture address with the sizes 180 and 120, and the
				// resulting path is what gets downloaded.
				manager.download(ImageUtils.getImgPath(info.picAddress,180,120),
						holder.iv_picture, R.drawable.xfb_icon_loading);
			}
		return view;
	}

	public static class ViewHolder {
		private TextView tv_time;
		private TextView tv_name;
		private TextView tv_price;
		private TextView tv_districtandprice;
		private TextView tv_position;
		private TextView tv_district;
		private RemoteImageView iv_picture;


	}
}
