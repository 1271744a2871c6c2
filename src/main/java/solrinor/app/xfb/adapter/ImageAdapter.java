/*
 * Feeds a Gallery with drawable resource ids, one square ImageView per id, and reuses any
 * ImageView passed back as convertView.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 签到表情Gallery的Adapter：每项显示images中的一张图片。
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mImageIds;

	public ImageAdapter(Context context, int[] imageIds) {
		mContext = context;
		mImageIds = imageIds;
	}

	@Override
	public int getCount() {
		return mImageIds == null ? 0 : mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the resource id, boxed as an Integer.
		return mImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// instanceof is also false for null, so a first call builds a new view.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			// The side length scales with screen density: at 2.0 it is 160 px, and at 1.5 it is
			// 120 px.
			imageView = new ImageView(mContext);
			// 每项边长80dp
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(mImageIds[position]);
		return imageView;
	}
}
