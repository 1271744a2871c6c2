/*
 * Bottom sheet with four share actions and a cancel button, all routed to the single listener
 * passed to the constructor. That listener has to tell the views apart itself. The sheet spans the
 * full width, wraps its height, takes focus, slides with AnimBottom and draws a translucent dark
 * background. setCopyLinkVisibility lets the caller show or hide the ll_copylink row after
 * construction.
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

public class SharePopupWindow extends PopupWindow {

	// 微信好友，微信朋友圈，短信分享，复制链接
	ImageView iv_wxhy,iv_pyquan,iv_share_sms,iv_copylink;
	
	// 取消
	Button btn_cancel;
	
	View detail_share;
	public SharePopupWindow(Activity context,View.OnClickListener itemsOnClick) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		detail_share = inflater.inflate(R.layout.xfb_detail_share, null);
		iv_wxhy = (ImageView) detail_share.findViewById(R.id.iv_wxhy);
		iv_pyquan = (ImageView) detail_share.findViewById(R.id.iv_pyquan);
		iv_share_sms = (ImageView) detail_share.findViewById(R.id.iv_share_sms);
		iv_copylink = (ImageView) detail_share.findViewById(R.id.iv_copylink);
		btn_cancel = (Button) detail_share.findViewById(R.id.btn_cancel);
		
		setContentView(detail_share);
		// FILL_PARENT is the same value as MATCH_PARENT, so the popup spans the full width.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// ARGB 0xb0000000 is black with alpha 0xb0 (176 of 255), about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		iv_wxhy.setOnClickListener(itemsOnClick);
		iv_pyquan.setOnClickListener(itemsOnClick);
		iv_share_sms.setOnClickListener(itemsOnClick);
		iv_copylink.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
	}
	
	public void setCopyLinkVisibility(int visibility){
		// The row is looked up on each call. GONE also frees the row's space, while INVISIBLE
		// keeps it.
		LinearLayout ll_copylink = (LinearLayout) detail_share.findViewById(R.id.ll_copylink);
		ll_copylink.setVisibility(visibility);
	}

}
