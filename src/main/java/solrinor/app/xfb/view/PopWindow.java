/*
 * Popup shown while recording, whose icon pair and prompt text change with the recording state.
 * The constructor inflates the layout and stores its left image, right image and prompt in static
 * fields. The static changeImg methods therefore act on the most recently built popup and need one
 * to have been constructed first. changeImg1 shows the recording state with the right image
 * visible. changeImg2 shows the release-to-cancel prompt. changeImg and changeImg3 show the
 * too-short and timed-out errors, and both hide the right image.
 */
package solrinor.app.xfb.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.solrinor.R;

public class PopWindow extends PopupWindow {

	private View mMenuView;
	public static ImageView im_left;
	public static ImageView im_right;
	public static TextView tv_tishi;
	public static AnimationDrawable animationDrawable;

	public PopWindow(Activity context, View.OnClickListener itemsOnClick, int width, int height) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.xfb_call_agent_center_pop, null);
		im_left = (ImageView) mMenuView.findViewById(R.id.im_left);
		im_right = (ImageView) mMenuView.findViewById(R.id.im_right);
		// changVoice later casts this drawable to AnimationDrawable, so the resource has to stay
		// an animation.
		im_right.setImageResource(R.drawable.xfb_switchimage);
		tv_tishi = (TextView) mMenuView.findViewById(R.id.tv_tishi);
		setContentView(mMenuView);
		setWidth(width );
		setHeight(height);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Color 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);

	}

	public static void changVoice(int voice) {
		// The cast throws ClassCastException if the right image's drawable is not an
		// AnimationDrawable.
		animationDrawable = (AnimationDrawable) im_right.getDrawable();
	}
	
	public static void changeImg(){
		im_left.setBackgroundResource(R.drawable.xfb_res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间过短");
	}
	public static void changeImg1(){
		im_left.setBackgroundResource(R.drawable.xfb_res_pop_say);
		im_right.setVisibility(View.VISIBLE);
		tv_tishi.setText("手指上滑 取消发送");
	}
	public static void changeImg2(){
		im_left.setBackgroundResource(R.drawable.xfb_res_say_cancle);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("松开手指 取消发送");
	}
	public static void changeImg3(){
		im_left.setBackgroundResource(R.drawable.xfb_res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间超时");
	}
	
}
