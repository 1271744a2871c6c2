/*
 * Popup whose tv_last_5s text view is exposed as the public tv_last_time, so the caller can change
 * it while it shows. The caller chooses the size. It slides in with AnimBottom over a transparent
 * background.
 */
package solrinor.app.xfb.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.solrinor.R;

public class PopWindow_5s extends PopupWindow {

	private View mMenuView;
	public static ImageView im_left;
	public static ImageView im_right;
	/**
	 * This field belongs to each instance, unlike the static image fields.
	 */
	public TextView tv_last_time;
	public PopWindow_5s(Activity context, View.OnClickListener itemsOnClick, int width, int height) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.xfb_call_agent_center_pop_5s, null);
		tv_last_time = (TextView) mMenuView.findViewById(R.id.tv_last_5s);
		setContentView(mMenuView);
		setWidth(width );
		setHeight(height);
		// Unlike PopWindow, this popup is not made focusable.
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		

	}
}
