package solrinor.app.xfb.chatManager.tools;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.utils.StringUtils;

/**
 * Process-wide singleton. The cache directories are fixed once, when it is first created.
 */
public class ChatFileCacheManager {

	private static ChatFileCacheManager chatImgCache = null;
	private String imgCacheDir = "/xfbang/res/cache/mm_pic_cache";
	private String largeImgCacheDir = "/xfbang/res/cache/mm_pic_cache/large";
	private String videoCacheDir = "/xfbang/res/cache/mm_video_cache";
	private String voiceCacheDir = "/xfbang/res/cache/mm_voice_cache";

	private ChatFileCacheManager() {
		createCachePath();
	}

	public static synchronized ChatFileCacheManager getInstance() {
		if (null == chatImgCache) {
			chatImgCache = new ChatFileCacheManager();
		}
		return chatImgCache;
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * If external storage is not mounted, the paths stay as the bare "/xfbang/..." strings and no
	 * directories are made.
	 */
	private void createCachePath() {
		if (hasSdcard()) {
			imgCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + imgCacheDir;
			largeImgCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + largeImgCacheDir;
			videoCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + videoCacheDir;
			voiceCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + voiceCacheDir;
			createPath(imgCacheDir);
			createPath(largeImgCacheDir);
			createPath(videoCacheDir);
			createPath(voiceCacheDir);
		}
	}

	private void createPath(String path) {
		File fp = new File(path);
		if (!fp.exists())
			fp.mkdirs();
	}

	public String getLargeImgPath() {
		return largeImgCacheDir;
	}

	public String getSmallImgPath() {
		return imgCacheDir;
	}

	public String getVideoPath() {
		return videoCacheDir;
	}

	public String getVoicePath() {
		return voiceCacheDir;
	}
	/**
	 * Returns only a file name, not a path; callers join it to the directory. Two calls in the
	 * same millisecond give the same name.
	 */
	public String createImgFile() {
		if (StringUtils.isNullOrEmpty(imgCacheDir))
			return null;
		return "img" + System.currentTimeMillis() + ".jpg";
	}

	public String createVideoFile() {
		if (StringUtils.isNullOrEmpty(videoCacheDir))
			return null;
		return "video" + System.currentTimeMillis() + ".mp4";
	}

	public String createVoiceFile() {
		if (StringUtils.isNullOrEmpty(voiceCacheDir))
			return null;
		return "voice" + System.currentTimeMillis() + ".amr";
	}

	/**
	 * Returns true whenever the file existed, whatever delete itself returns.
	 */
	public boolean deleteFile(String path) {
		if (StringUtils.isNullOrEmpty(path))
			return false;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * Returns null only for an empty path. Matches any name containing ".jpg", not only names
	 * ending in it.
	 */
	public List<String> getImageNameFromSD() {
		List<String> picList = new ArrayList<String>();
		String path = getSmallImgPath();
		if (StringUtils.isNullOrEmpty(path)) {
			picList = null;
		} else {
			File mfile = new File(path);
			File file[] = mfile.listFiles();
			// listFiles() gives null when the directory is missing
			if (file == null) {
				return picList;
			}
			for (int i = 0; i < file.length; i++) {
				File f = file[i];
				if (f.getName().contains(".jpg")) {
					picList.add(f.getName());
				}
			}
		}
		return picList;
	}
	
	/**
	 * Rounds up to a power of two up to 8, and above that to a multiple of 8. For example, 3 gives
	 * 4, 5 gives 8, and 13 gives 16.
	 */
	public int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {  
		int initialSize = computeInitialSampleSize(options, minSideLength,  maxNumOfPixels);  
		int roundedSize;  
		if (initialSize <= 8) {  
			roundedSize = 1;  
		while (roundedSize < initialSize) {   
//			以2的次方比例缩放
			roundedSize <<= 1;   
		   }  
		} else {   
			roundedSize = (initialSize + 7) / 8 * 8;  
		}   
		return roundedSize; }
	
	/**
	 * -1 means no limit. For 4000x3000 with a limit of 1,000,000 pixels, sqrt(12) is about 3.46,
	 * so lowerBound is 4. With no minSideLength, upperBound is 128. lowerBound wins when the two
	 * conflict.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,  int minSideLength, int maxNumOfPixels) { 
		double w = options.outWidth;  
		double h = options.outHeight;  
		int lowerBound = (maxNumOfPixels == -1) ? 1 :  (int) Math.ceil(Math.sqrt(w * h/maxNumOfPixels));  
		int upperBound = (int) ((minSideLength == -1) ? 128 :  Math.min(Math.floor(w / minSideLength),Math.floor(h /  minSideLength)));  
		if (upperBound < lowerBound) {   
			return lowerBound;  
		} 
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {  
			return 1; 
			} else if (minSideLength == -1) {   
			 return lowerBound;  
			} else { 
				 return upperBound;  
				} 
		}
	
}
