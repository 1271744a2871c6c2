/*
 * Groups the device's images from MediaStore into albums keyed by bucket id, giving each image its
 * thumbnail path and a yyyy-MM-dd date. init must be called first to set the context and
 * ContentResolver that every query uses. getImagesBucketList builds the albums on first use, or
 * when refresh is true, and returns them in HashMap order. A build first loads thumbnailList from
 * the thumbnail table, then scans the image table and looks up each image's thumbnail by its id.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.entity.AblumInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.utils.UtilsLog;

public class getAblumListHelper {
	Context context;
	ContentResolver cr;
	/**
	 * Set only after a scan whose cursor was non-null, so a failed query leaves the next call free
	 * to try again.
	 */
	boolean hasBuildImagesBucketList = false;
	HashMap<String, AblumInfo> bucketList = new HashMap<String, AblumInfo>(); // key是相册的bucket_id
	HashMap<String, String> thumbnailList = new HashMap<String, String>(); // key是原图的ID，值是缩略图地址

	public List<AblumInfo> getImagesBucketList(boolean refresh) {
		// Reduces to refresh || !hasBuildImagesBucketList.
		if (refresh || (!refresh && !hasBuildImagesBucketList)) {
			buildImagesBucketList();
		}
		// Returns a new list each call; the AblumInfo objects in it are the same ones held in
		// bucketList.
		List<AblumInfo> tmpList = new ArrayList<AblumInfo>();
		Iterator<Map.Entry<String, AblumInfo>> itr = bucketList.entrySet()
				.iterator();
		while (itr.hasNext()) {
			Map.Entry<String, AblumInfo> entry = (Map.Entry<String, AblumInfo>) itr
					.next();
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}

	public void init(Context context) {
		// Only the first context is kept; later calls are ignored.
		if (this.context == null) {
			this.context = context;
			cr = context.getContentResolver();
		}
	}

	/**
	 * 读取所有本地图片
	 */
	@SuppressLint("ShowToast")
	public void buildImagesBucketList() {
		long startTime = System.currentTimeMillis();
		// Thumbnails must be loaded before the scan, because the lookup below reads thumbnailList.
		// It is never cleared, so entries from earlier builds remain and are overwritten by id.
		getThumbnail();
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED };
		Cursor cur = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				null,
				null,
				null);

		if (cur == null) {
			Toast.makeText(context, "sd卡不存在", Toast.LENGTH_LONG);
		} else {
			// Clearing only when the cursor is non-null means a failed query keeps the previous
			// albums.
			bucketList.clear();
			if (cur.moveToFirst()) {
				// 获取指定列的索引
				int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				int photoTitleIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
				int photoSizeIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
				int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int picasaIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
				// 获取图片时间
				int modifiedTimeIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
				int totalNum = cur.getCount();
				do {
					String _id = cur.getString(photoIDIndex);
					String name = cur.getString(photoNameIndex);
					String path = cur.getString(photoPathIndex);
					String title = cur.getString(photoTitleIndex);
					String size = cur.getString(photoSizeIndex);
					String bucketName = cur.getString(bucketDisplayNameIndex);
					String bucketId = cur.getString(bucketIdIndex);
					String picasaId = cur.getString(picasaIdIndex);
					String modifiedtime = cur.getString(modifiedTimeIndex);// 得到的是秒为单位的Long型的标准时间
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					String picTime = null;
					try {

						// DATE_MODIFIED is in seconds, so it is scaled to milliseconds, e.g. 1500
						// s becomes 1500000 ms. A null or non-numeric value throws, and picTime
						// stays null.
						Timestamp time = new Timestamp(Long
								.valueOf(modifiedtime) * 1000);
						picTime = formatter.format(time);
					} catch (Exception e) {
						UtilsLog.e("Timestamp-----", "Timestamp-----");
					}
					// 通过bucket_id区分相册
					AblumInfo bucket = bucketList.get(bucketId);
					// An album is created at its first image, which also supplies the album name.
					if (bucket == null) {
						bucket = new AblumInfo();
						bucketList.put(bucketId, bucket);
						bucket.imageList = new ArrayList<ImageInfo>();
						bucket.bucketName = bucketName;
					}
					bucket.count++;
					ImageInfo imageItem = new ImageInfo();
					imageItem.imageId = _id;
					imageItem.imagePath = path;
					// Falls back to today's date when the modified time could not be parsed.
					if (picTime == null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = new Date(); 
						picTime = sdf.format(date);
					}
					imageItem.updateTime = picTime;
					imageItem.name = name;
					// 每张图片对应的缩略图
					
					imageItem.thumbnailPath = thumbnailList.get(_id);
					bucket.imageList.add(imageItem);

				} while (cur.moveToNext());
			}
			cur.close();
			Iterator itr = bucketList.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, AblumInfo> bucket = (Map.Entry<String, AblumInfo>) itr
						.next();
				for (int i = 0; i < bucket.getValue().imageList.size(); i++) {
					ImageInfo image = bucket.getValue().imageList.get(i);
				}

			}
			hasBuildImagesBucketList = true;
			long endTime = System.currentTimeMillis();

		}
	}
	private String getTime(Long millisecond){
		String updateTime = "";
		long d = millisecond/(24*60*60*1000);
		return updateTime;
	}
	// 得到缩略图的路径
	@SuppressLint("ShowToast")
	private void getThumbnail() {
		String[] projection = { MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = cr.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		if (cursor == null) {
			Toast.makeText(context, "sd卡不可用", Toast.LENGTH_LONG);
		} else {
			getThumbnailColumnData(cursor);
			cursor.close();
		}
	}

	// 从Cursor中获取 ID, Path：图 ID:缩略图 ID, 图Path:Data(缩略图)
	private void getThumbnailColumnData(Cursor cur) {
		if (cur.moveToFirst()) {
			int _id;
			int image_id;
			String image_path;
			int _idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails._ID);
			int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			do {
				_id = cur.getInt(_idColumn);
				image_id = cur.getInt(image_idColumn);
				image_path = cur.getString(dataColumn);
				
				// The int id becomes a string key, e.g. 42 becomes "42", to match the _ID string
				// read from the image cursor. A later row with the same image id replaces the
				// earlier path.
				thumbnailList.put("" + image_id, image_path);
			} while (cur.moveToNext());
		}

	}
}
