/*
 * Bottom sheet with five share actions and a cancel button, inflated from its own layout. Every
 * action view and the cancel button forward clicks to the one listener given to the constructor,
 * which has to tell them apart. The sheet spans the full width, wraps its height, is focusable,
 * animates with AnimBottom and draws a translucent dark background. setCopyLinkVisibility toggles
 * the ll_copy row after construction.
 */
package solrinor.app.xfb.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvivo.solrinor.R;

public class ShareView extends PopupWindow {

	private ImageView iv_wechat_friends, iv_wechat_friends_circle,iv_sms,iv_email,iv_copy;
	private Button btn_cancel_share;
	
	View detail_share;
	public ShareView(Activity context,View.OnClickListener itemsOnClick) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detail_share = inflater.inflate(R.layout.xfb_shop_recommend_share, null);
		iv_wechat_friends = (ImageView) detail_share.findViewById(R.id.iv_wechat_friends);
		iv_wechat_friends_circle = (ImageView) detail_share.findViewById(R.id.iv_wechat_friends_circle);
		iv_sms = (ImageView) detail_share.findViewById(R.id.iv_sms);
		iv_email = (ImageView) detail_share.findViewById(R.id.iv_email);
		iv_copy = (ImageView) detail_share.findViewById(R.id.iv_copy);
		btn_cancel_share = (Button) detail_share.findViewById(R.id.btn_cancel_share);

		setContentView(detail_share);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key input while it is shown.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// The same value as in SharePopupWindow: black at alpha 0xb0, about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		iv_wechat_friends.setOnClickListener(itemsOnClick);
		iv_wechat_friends_circle.setOnClickListener(itemsOnClick);
		iv_sms.setOnClickListener(itemsOnClick);
		iv_email.setOnClickListener(itemsOnClick);
		iv_copy.setOnClickListener(itemsOnClick);
		btn_cancel_share.setOnClickListener(itemsOnClick);
	}
	
	public void setCopyLinkVisibility(int visibility){
		// GONE removes the row together with its space; INVISIBLE hides the row but keeps its
		// space.
		LinearLayout ll_copy = (LinearLayout) detail_share.findViewById(R.id.ll_copy);
		ll_copy.setVisibility(visibility);
	}

}
