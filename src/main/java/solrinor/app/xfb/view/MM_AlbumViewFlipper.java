/*
 * Shows chat images as pages in a ViewFlipper, one inflated album page per Chat item, each bound
 * to its own progress view. For lists of up to 100 items, setValues builds a page for every item.
 * For longer lists, it builds a five-page window around the start position, clamped to the ends of
 * the list. showNext and showPrevious slide that window by adding a page at one end and dropping
 * the page at the other. headerPosition, footPosition and currentPostion track the window's list
 * indexes. onTouchEvent pinch-zooms the shown image and, on release, pulls an oversized image back
 * toward the vertical edges of the screen.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 单个图片展示的控件
 * 
 */
public class MM_AlbumViewFlipper extends ViewFlipper {
	private LayoutInflater layoutInflater;
	private LinearLayout.LayoutParams lp;
	protected AgentApp mApp;
	private static final int MAX_CHILD_COUNT = 100;// 超过该数量时只加载当前位置附近的图片
	private static final int HALF_MAX_CHILD_COUNT = 2;// 左右各最大图片数

	private List<Chat> mlist;
	/**
	 * Child i of the flipper shows mlist.get(headerPosition + i).
	 */
	private int headerPosition, footPosition;// 头跟尾的数组坐标
	private int currentPostion;// 当前显示的图片数组坐标
	private MM_Album_ImageView iv_chat_pic_album_item;// 图片显示位置
	private MM_Album_ImageView mmai_view;
	private View AlbumView;
	private View ll_chat_pic_album_item_pb;
	private Context mContext;

	public MM_AlbumViewFlipper(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MM_AlbumViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mApp = AgentApp.getSelf();
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}

	/**
	 * Children are added without removing existing ones, so this expects an empty flipper.
	 * Position must be a valid index into the list.
	 */
	public void setValues(List<Chat> list, int Position) {
		this.mlist = list;
		// 图片超过一百张时只加载当前位置左右的图片
		if (mlist.size() > MAX_CHILD_COUNT) {

			headerPosition = Position - HALF_MAX_CHILD_COUNT;
			footPosition = Position + HALF_MAX_CHILD_COUNT;

			// A window that runs past either end is shifted back inside the list. With 150 items
			// and Position 1, the window −1..3 becomes 0..4. With Position 149, the window
			// 147..151 becomes 145..149.
			if (headerPosition < 0) {
				footPosition += Math.abs(headerPosition);
				headerPosition = 0;
			}

			if (footPosition > mlist.size() - 1) {
				headerPosition -= footPosition - mlist.size() + 1;
				footPosition = mlist.size() - 1;
			}
			int count = 0;
			for (int i = 0; i <= footPosition - headerPosition; i++) {
				count = i;
				addSetImageView(headerPosition + i, count);
			}
		} else {
			int count = 0;
			for (int i = 0; i < mlist.size(); i++) {
				count = i;
				// headerPosition keeps its earlier value here, which is 0 on the first call, so
				// items map one-to-one onto children.
				addSetImageView(headerPosition + i, count);
			}
		}

		// The displayed child is the list position minus the window start, for example 12 − 10 =
		// 2.
		setDisplayedChild(Position - headerPosition);
		currentPostion = Position;
	}

	private void addSetImageView(int listPosition, int index) {
		AlbumView = layoutInflater.inflate(R.layout.xfb_chat_pic_album_item,
				null);
		iv_chat_pic_album_item = (MM_Album_ImageView) AlbumView
				.findViewById(R.id.iv_chat_pic_album_item);
		ll_chat_pic_album_item_pb = (View) AlbumView
				.findViewById(R.id.ll_chat_pic_album_item_pb);
		iv_chat_pic_album_item.setAlbumImage(mlist.get(listPosition),
				ll_chat_pic_album_item_pb);

		addView(AlbumView, index, lp);
	}

	@Override
	public void showNext() {
		currentPostion++;
		if (mlist.size() > MAX_CHILD_COUNT) {
			// Once the window reaches the last item, flipping continues inside the window. Past
			// the last child, ViewAnimator wraps back to the first.
			if (footPosition >= mlist.size() - 1) {
				footPosition = mlist.size() - 1;
			} else {
				// The next item is appended and the first child is removed. The remaining children
				// shift left, so the same displayed index now shows the next item. For example, in
				// window 10..14 showing child 2 (item 12), appending 15 and dropping 10 makes
				// child 2 show item 13.
				if (currentPostion > HALF_MAX_CHILD_COUNT) {
					footPosition++;
					headerPosition++;
					addSetImageView(footPosition, getChildCount());
					removeViewAt(0);
					setDisplayedChild(getDisplayedChild());
					return;
				}
			}
		}
		super.showNext();

	}

	@Override
	public void showPrevious() {

		currentPostion--;
		if (mlist.size() > MAX_CHILD_COUNT) {
			if (headerPosition <= 0) {
				headerPosition = 0;
			} else {
				// Near the end of the list, the window stays put and flipping happens inside it.
				if (currentPostion < (mlist.size() - 1 - HALF_MAX_CHILD_COUNT)) {
					headerPosition--;
					footPosition--;
					// Mirrors showNext: it prepends the previous item and drops the last child.
					// Prepending raises the displayed index by one, so stepping it back shows the previous item.
					addSetImageView(headerPosition, 0);
					removeViewAt(getChildCount() - 1);
					setDisplayedChild(getDisplayedChild() - 1);
					return;
				}
			}
		}
		super.showPrevious();
	}

	/**
	 * baseValue is the distance between the two fingers, captured on the first two-finger move
	 * after ACTION_DOWN. originalScale is the image scale at ACTION_DOWN.
	 */
	float baseValue = 0;
	float originalScale = 0;
	private final String TAG = "MM_AlbumViewFlipper";

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnValue = true;

		// When no child is displayed, the event is simply consumed.
		if (getChildAt(getDisplayedChild()) == null) {
			returnValue = true;
		} else {
			try {
				// If the lookup or cast fails, mmai_view keeps the image found by an earlier
				// event.
				mmai_view = (MM_Album_ImageView) getChildAt(getDisplayedChild())
						.findViewById(R.id.iv_chat_pic_album_item);
			} catch (Exception e) {
			}
			// The action is not masked, so secondary-pointer down and up actions carry index bits,
			// fall to the default branch and return false.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				baseValue = 0;
				if (mmai_view != null) {
					originalScale = mmai_view.getScale();
				} else {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mmai_view == null) {
					return true;
				}
				// These are the image's on-screen width and height at the current scale.
				float newScale = mmai_view.getScale()
						* mmai_view.getImageWidth();
				float newScaleh = mmai_view.getScale()
						* mmai_view.getImageHeight();
				if ((int) newScale > mApp.getscreenWidth()
						|| (int) newScaleh > mApp.getscreenHeight()) {
					float[] v = new float[9];
					Matrix m = mmai_view.getImageMatrix();
					m.getValues(v);
					// 图片距离控件顶端的距离
					float top = v[Matrix.MTRANS_Y];
					float h = top + newScaleh;
					// A gap above the image is closed by moving it up by top. For example, top 30
					// gives a shift of −30. If the bottom edge h stops short of the screen height,
					// the image is moved down by the difference. For example, a screen height of
					// 800 and h 700 give a shift of 100.
					if (top > 0) {
						mmai_view.postTranslateDur(0 - top, 200);
					}
					if (h < mApp.getscreenHeight()) {
						mmai_view.postTranslateDur(
								mApp.getscreenHeight() - h, 200);
					}
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				return false;
			}

			if (event.getPointerCount() == 2) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// getX(1) + x equals getX(0), so the zoom centres on the first finger. For
					// example, a base distance of 200 and a current distance of 300 zoom to 1.5 ×
					// originalScale.
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
					UtilsLog.e(TAG, "value=" + value);
					if (baseValue == 0) {
						baseValue = value;

					} else {
						float scale = value / baseValue;// 当前两点间的距离除以手指落下时两点间的距离就是需要缩放的比例。
						mmai_view.zoomTo(originalScale * scale,
								event.getX(1) + x, event.getY(1) + y);
					}
				}
			} else {
				// A single-finger move returns false, so the event is not consumed.
				returnValue = false;
			}
		}

		return returnValue;
	}
}
