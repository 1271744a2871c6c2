/*
 * ImageView that shows a picture fetched by URL from the shared RemotePictureManager, showing a
 * default resource until the picture is ready. One static observer, added when the class loads,
 * turns each finished manager request into an app-wide broadcast. Each view owns a
 * BroadcastReceiverWrapper that listens for that broadcast while its image is pending and the view
 * is attached. setImage first asks the manager for the picture. On a miss it shows the default,
 * and the receiver later swaps in the bitmap, rounded or circular if configured, when a
 * broadcast's URL matches the current one. The setNewImage methods skip this path and hand the
 * view to the app's bitmap manager.
 */
package solrinor.app.xfb.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.Observable;
import java.util.Observer;

import solrinor.app.xfb.manager.RemotePictureManager;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

public class RemoteImageView extends ImageView {

	private static final String MSG_BUNDLE_NAME = "MSG_BUNDLE_NAME";
	private static final String MSG_IMAGE_URL = "MSG_IMAGE_URL";
	private static final String MSG_IMAGE_BITMAP = "MSG_IMAGE_BITMAP";
	private static final String MSG_IMAGE_SUCCESS = "MSG_IMAGE_SUCCESS";

	private static String mAction = "com.solvivo.org.ImageRefresh";

	private RemoteImageView mSelf = null;
	private Context mContext = null;
	private String mCurrentImageURL = null;
	/**
	 * SUCCESS and LOADING make a repeat setImage with the same URL return early; FAILED and NULL
	 * let it look the URL up again.
	 */
	private imageLoadingStatus mCurrentImageStatus = imageLoadingStatus.NULL;
	private int mDefaultImageId = 0;
	/**
	 * Corner radius in pixels, used when mIsRounded is set; only a positive roundPx replaces it.
	 */
	private float mRoundPx = 6;
	private boolean mIsRounded = false, mIsCircle = false;

	private BroadcastReceiverWrapper mReceiver = null;
	private static RemotePictureManager mRrm = null;
	private static RemoteResourceManagerObserver mRo = null;

	private enum imageLoadingStatus {
		SUCCESS(1), FAILED(0), LOADING(2), NULL(-1);

		private int s;

		imageLoadingStatus(int _s) {
			s = _s;
		}

		public int getStatus() {
			return s;
		}

		public static boolean isSuccess(int _s) {
			return _s == SUCCESS.s;
		}

		public static boolean isLoading(int _s) {
			return _s == LOADING.s;
		}
	}

	static {
		// Runs once, when the class is first used, so every instance shares this manager and a
		// single observer.
		mRrm = AgentApp.getSelf().getRemoteResourceManager_Xfb();
		mRo = new RemoteResourceManagerObserver();
		mRrm.addObserver(mRo);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mSelf = this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listen again on reattach only while the image is still not shown; a view that already
		// succeeded needs no broadcast.
		if (mReceiver != null && mCurrentImageStatus != imageLoadingStatus.SUCCESS)
			mReceiver.registerAction();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mReceiver != null)
			mReceiver.unRegisterAction();
		// A result broadcast while detached is missed, so the next setImage with this URL looks
		// it up again instead of waiting.
		if (mCurrentImageStatus == imageLoadingStatus.LOADING)
			mCurrentImageStatus = imageLoadingStatus.NULL;
		super.onDetachedFromWindow();
	}

	private Bitmap getPicture(String url) {
		return mRrm.getPicture(url);
	}

	/**
	 * 是否圆形
	 * @param mIsCircle
	 */
	public void setIsCircle(boolean mIsCircle) {
		this.mIsCircle = mIsCircle;
	}
	
	/**
	 * 非圆角形状
	 * @param url
	 * @param defaultImage
	 * @param bstatic
	 */
	public void setImage(String url, int defaultImage, boolean bstatic) {
		UtilsLog.i("url", url+"");
		// The same URL, already shown or still pending, is a no-op: calling setImage("a.jpg", ...)
		// twice while the first call is LOADING returns here the second time.
		if (mCurrentImageURL != null
				&& !StringUtils.isNullOrEmpty(url)
				&& url.contentEquals(mCurrentImageURL)
				&& (imageLoadingStatus.isSuccess(mCurrentImageStatus
						.getStatus()) || imageLoadingStatus
						.isLoading(mCurrentImageStatus.getStatus()))) {
			return;
		}

		mCurrentImageURL = url;
		// The wrapper's constructor registers at once; an existing wrapper re-registers, which
		// does nothing if it is still registered.
		if (mReceiver == null)
			mReceiver = new BroadcastReceiverWrapper(mContext);
		else
			mReceiver.registerAction();

		mDefaultImageId = defaultImage;

			// On null the default image is shown and, unless bstatic is set, the view waits for
			// the broadcast.
			Bitmap im = getPicture(url);

					if (im != null) {

						if (mIsCircle) {
							im = ImageUtils.getCircleBitmap(im);
						}
						setImageBitmap(im);
						mCurrentImageStatus = imageLoadingStatus.SUCCESS;
						// The image is final, so the view stops listening.
						mReceiver.unRegisterAction();
					} else {
						if (mIsCircle) {
							Bitmap bmp = BitmapFactory.decodeResource(
									getResources(), defaultImage);
							Bitmap circleBitmap = ImageUtils.getCircleBitmap(bmp);
							setImageBitmap(circleBitmap);
							bmp.recycle();
						}else 
							setImageResource(defaultImage);
						// With bstatic set, FAILED lets the next setImage with this URL try again.
						// Otherwise LOADING keeps the receiver registered and turns repeat calls
						// into no-ops.
						if (bstatic)
							mCurrentImageStatus = imageLoadingStatus.FAILED;
						else
							mCurrentImageStatus = imageLoadingStatus.LOADING;
					}
	}
	
	/**
	 * 从BitmapManager获取图片
	 * @param url
	 * @param isRounded
	 */
	public void setNewImage(String url, boolean isRounded) {
		// Leaves mCurrentImageURL, the status and the receiver untouched.
		AgentApp.getSelf().getBitmapManager_Xfb().loadBitmap(url, mSelf, null, isRounded);
	}
	
	/**
	 * 返回用户头像
	 * @param url
	 * @param isRounded
	 * @param userImg
	 */
	public void setNewImage(String url, boolean isRounded,boolean userImg) {
		// Same, but passes the decoded xfb_user_default bitmap to the bitmap manager as the
		// fallback.
		AgentApp.getSelf().getBitmapManager_Xfb().loadBitmap(url, mSelf, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xfb_user_default), isRounded);
	}
	
	/**
	 * 是否圆角
	 * @param isRounded
	 */
	public void setIsRounded(boolean isRounded){
		mIsRounded = isRounded;
	}

	public void setImage(String url, int defaultImage, float roundPx,
			boolean bstatic) {
		UtilsLog.i("url", url);
		if (mCurrentImageURL != null
				&& url.contentEquals(mCurrentImageURL)
				&& (imageLoadingStatus.isSuccess(mCurrentImageStatus
						.getStatus()) || imageLoadingStatus
						.isLoading(mCurrentImageStatus.getStatus()))) {
			return;
		}

		mCurrentImageURL = url;
		if (mReceiver == null)
			mReceiver = new BroadcastReceiverWrapper(mContext);
		else
			mReceiver.registerAction();

		mDefaultImageId = defaultImage;
		// A non-positive roundPx keeps the earlier radius; this is how setImage(url, id) and
		// setImage(url) reuse mRoundPx.
		if(roundPx>0){
			mRoundPx = roundPx;
		}

				Bitmap im = getPicture(url);

						if (im != null) {
							
							// This overload applies only rounding, never the circle crop; the
							// broadcast path applies both flags.
							if (mIsRounded) {
								im = ImageUtils.getRoundedCornerBitmap(im,
										mRoundPx);
							}
							setImageBitmap(im);
							mCurrentImageStatus = imageLoadingStatus.SUCCESS;
							mReceiver.unRegisterAction();
						} else {
							setImageResource(defaultImage);
							if (bstatic)
								mCurrentImageStatus = imageLoadingStatus.FAILED;
							else
								mCurrentImageStatus = imageLoadingStatus.LOADING;
						}
	}

	public void setImage(String url, int defaultImage, float roundPx) {
		// bstatic defaults to false, so a miss waits for a broadcast.
		setImage(url, defaultImage, roundPx, false);
	}

	public void setImage(String url, int defaultImage) {
		setImage(url, defaultImage, mRoundPx);
	}

	public void setImage(String url) {
		// Reuses the default image id and radius stored by an earlier call.
		setImage(url, mDefaultImageId, mRoundPx);
	}

	private static class RemoteResourceManagerObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// Each notification's data is cast to Request; any other type throws
			// ClassCastException.
			RemotePictureManager.Request request = (RemotePictureManager.Request) data;

			Bundle mData = new Bundle();
			mData.putString(MSG_IMAGE_URL, request.url);
			mData.putParcelable(MSG_IMAGE_BITMAP, request.image);
			mData.putBoolean(MSG_IMAGE_SUCCESS, request.success);

			Intent intent = new Intent();
			intent.setAction(mAction);
			intent.putExtra(MSG_BUNDLE_NAME, mData);

			// Every registered RemoteImageView receives every result and filters it by URL.
			AgentApp.getSelf().sendBroadcast(intent);
		}

	}

	private class BroadcastReceiverWrapper {
		private Context ct = null;
		/**
		 * Lets registerAction and unRegisterAction be called repeatedly without registering or
		 * unregistering twice.
		 */
		private boolean isRegisted = false;
		private IntentFilter filter = null;
		private BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Bundle mData = intent.getBundleExtra(MSG_BUNDLE_NAME);

				// A result for any other URL, including one this view has since replaced, is
				// ignored, and the receiver stays registered.
				if (mData.getString(MSG_IMAGE_URL).equals(mCurrentImageURL)) {
					if (mData.getBoolean(MSG_IMAGE_SUCCESS) == true) {
						Bitmap im = (Bitmap) mData
								.getParcelable(MSG_IMAGE_BITMAP);

						// Rounding runs before the circle crop, so when both flags are set the
						// circle is cut from the rounded bitmap.
						if (mIsRounded) {
							im = ImageUtils.getRoundedCornerBitmap(im,
									mRoundPx);
						}

						if (mIsCircle) {
							im = ImageUtils.getCircleBitmap(im);
						}
						
						mSelf.setImageBitmap(im);
						mCurrentImageStatus = imageLoadingStatus.SUCCESS;
					} else {
						mSelf.setImageResource(mDefaultImageId);
						mCurrentImageStatus = imageLoadingStatus.FAILED;
					}

					// A result for the current URL, success or failure, ends the wait.
					unRegisterAction();
				} 
			}
		};

		public BroadcastReceiverWrapper(Context c) {
			ct = c;
			registerAction();
		}

		public void registerAction() {
			if (!isRegisted) {
				if (filter == null) {
					filter = new IntentFilter();
					filter.addAction(mAction);
				}
				ct.registerReceiver(receiver, filter);
				isRegisted = true;
			}
		}

		public void unRegisterAction() {
			try {
				// isRegisted is cleared only after a successful unregister; if unregistering
				// throws, the flag stays set.
				if (isRegisted == true && receiver != null) {
					ct.unregisterReceiver(receiver);
					isRegisted = false;
				}
			} catch (Exception e) {
			}
		}
	}
}
