/*
 * Lists photo albums; each row shows the first image's thumbnail, the bucket name and the image
 * count. Before asking BitmapCache to load an image, getView tags the ImageView with that image's
 * path. The callback sets a bitmap only when params[0] still equals the current tag, so a recycled
 * row that now shows another album ignores a late result. Albums with no images clear both the tag
 * and the bitmap.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.activity.BitmapCache;
import solrinor.app.xfb.entity.AblumInfo;
import solrinor.app.xfb.entity.ImageInfo;

/**
 * 相册列表Adapter：每个相册显示第一张图片的缩略图、相册名和图片数。
 */
public class GetAblumAdapter extends BaseAdapter {

	private List<AblumInfo> dataList;
	private LayoutInflater inflater;
	private BitmapCache cache;

	/**
	 * 图片异步加载回来时，只有ImageView的tag仍是这张图片的路径才显示，避免复用的格子显示错图。
	 */
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// A null url never matches, and a tag changed by a later getView call makes the
				// stale result drop out here.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public GetAblumAdapter(Activity act, List<AblumInfo> list, Context context) {
		this.dataList = list;
		this.inflater = LayoutInflater.from(context);
		// Each adapter owns its own BitmapCache, so cached images are not shared with other
		// adapters.
		this.cache = new BitmapCache();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.xfb_ablum_item, null);
			holder.iv_ablum = (ImageView) convertView.findViewById(R.id.iv_ablum);
			holder.tv_ablum_name = (TextView) convertView.findViewById(R.id.tv_ablum_name);
			holder.tv_ablum_count = (TextView) convertView.findViewById(R.id.tv_ablum_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AblumInfo ablum = dataList.get(position);
		holder.tv_ablum_name.setText(ablum.bucketName);
		// A count of 12 shows as "(12)".
		holder.tv_ablum_count.setText("(" + ablum.count + ")");
		if (ablum.imageList != null && ablum.imageList.size() > 0) {
			ImageInfo image = ablum.imageList.get(0);
			holder.iv_ablum.setTag(image.imagePath);
			cache.displyImage(holder.iv_ablum, image.thumbnailPath, image.imagePath, callback);
		} else {
			// A null tag can equal no url, so a load still pending for this recycled view is
			// discarded when it arrives.
			holder.iv_ablum.setTag(null);
			holder.iv_ablum.setImageBitmap(null);
		}
		return convertView;
	}

	class Holder {
		ImageView iv_ablum;
		TextView tv_ablum_name;
		TextView tv_ablum_count;
	}
}
