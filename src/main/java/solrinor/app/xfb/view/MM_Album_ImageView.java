/*
 * Shows one image message in the chat album view. A readable local file named by dataname is shown
 * directly. Otherwise an http address in the message is downloaded into the large-image cache; on
 * success the new path is saved in the message object and its database row, and the file is then
 * shown. Decoding is downsampled to about twice the screen's pixel count, and postTranslateDur
 * animates vertical moves on the main-thread handler.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.io.File;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 聊天相册里的一张图片：可缩放(MM_AlbumViewFlipper 两指缩放、松手后上下归位)。
 * 本地有图片(dataname)时直接显示，否则从消息里的地址下载到聊天图片缓存。
 */
public class MM_Album_ImageView extends ImageViewTouchBase {

	private Context mContext;
	private Handler mHandler = new Handler();

	public MM_Album_ImageView(Context context) {
		super(context);
		mContext = context;
	}

	public MM_Album_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 显示一条图片消息；下载时显示 pb
	 */
	public void setAlbumImage(final Chat chat, final View pb) {
		// The progress view is hidden first and shown again only when a download starts.
		pb.setVisibility(View.GONE);
		// The marker value "fail" in dataname, or a path whose file no longer exists, counts as
		// having no local copy.
		if (!StringUtils.isNullOrEmpty(chat.dataname) && !"fail".equals(chat.dataname) && new File(chat.dataname).exists()) {
			showFile(chat.dataname);
		} else if (!StringUtils.isNullOrEmpty(chat.message) && chat.message.startsWith("http")) {
			// A new cache file name is made for each download, so repeated calls for the same
			// message write separate files.
			final String path = ChatFileCacheManager.getInstance().getLargeImgPath() + File.separator
					+ ChatFileCacheManager.getInstance().createImgFile();
			setImageResource(R.drawable.xfb_chat_not_load_or_upload);
			new FilePostDown(new FileBackDataI() {
				@Override
				public void onPostBack(String data, boolean isSuccess, Object ext) {
					// On failure nothing changes, and the placeholder set before the download
					// stays in place.
					if (isSuccess) {
						chat.dataname = path;
						// The path is stored in the database row as well as in the message object,
						// so later loads of this message find the local file.
						new ChatDbManager(mContext).updateColum(ChatDbManager.tableName, chat._id, "dataname", path);
						showFile(path);
					}
				}
			}, pb, null).execute(chat.message, path);
			pb.setVisibility(View.VISIBLE);
		} else {
			setImageResource(R.drawable.xfb_chat_not_load_or_upload);
		}
	}

	/**
	 * 按屏幕大小缩小后显示
	 */
	private void showFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image bounds, so the sample size can be chosen before
		// any pixels are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		AgentApp app = AgentApp.getSelf();
		// The target pixel count is the screen area, or 1280*1280 when the screen size is not yet
		// known. For a 1080x1920 screen that is 2,073,600, and twice that, 4,147,200, is passed as
		// the limit.
		int maxPixels = app.getscreenWidth() > 0 && app.getscreenHeight() > 0 ? app.getscreenWidth() * app.getscreenHeight()
				: 1280 * 1280;
		options.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(options, -1, maxPixels * 2);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			// The user's zoom and pan are reset, so a newly shown image always starts unzoomed and
			// fitted.
			setImageBitmapResetBase(bitmap, true);
		} else {
			setImageResource(R.drawable.xfb_chat_not_load_or_upload);
		}
	}

	/** 图片原始宽度，无图片时为0 */
	public int getImageWidth() {
		return mBitmapDisplayed == null ? 0 : mBitmapDisplayed.getWidth();
	}

	/** 图片原始高度，无图片时为0 */
	public int getImageHeight() {
		return mBitmapDisplayed == null ? 0 : mBitmapDisplayed.getHeight();
	}

	/**
	 * 在 durationMs 毫秒内把图片上下移动 dy
	 */
	public void postTranslateDur(final float dy, final float durationMs) {
		// Moving dy = 300 over 200 ms gives 1.5 px per ms.
		final float incrementPerMs = dy / durationMs;
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			float oldY = 0;

			public void run() {
				// Elapsed time is clamped to the duration, so the last frame lands exactly on dy.
				// Each frame translates by the change since the previous frame, so the moves add
				// up to dy whatever the frame timing.
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				float value = incrementPerMs * currentMs;
				postTranslate(0, value - oldY);
				oldY = value;
				if (currentMs < durationMs) {
					mHandler.post(this);
				}
			}
		});
	}
}
