/*
 * Lets the user pick a number of months from 1 to 12 on a wheel inside a dialog. Tapping rl_time
 * opens the dialog with the wheel positioned on the current choice. Confirming stores the wheel's
 * current entry in month, while cancelling only closes the dialog.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * 绑定400页
 *
 */
public class BindPhoneActivity extends BaseActivity {
	private RelativeLayout rl_time;
	private PopupWindow popupWindow;
	private TextView tv_cancle;
	private TextView tv_sure;
	private WheelView wv_room;
	/**
	 * The index of each entry is its wheel position, so the selection is read back with
	 * choose_month[getCurrentItem()].
	 */
	private String[] choose_month={"1个月","2个月","3个月","4个月","5个月","6个月","7个月","8个月","9个月","10个月","11个月","12个月",};
	/**
	 * This must exactly equal one of the entries to be preselected; otherwise the wheel opens at
	 * index 0.
	 */
	private String month = "1个月";
	private boolean wheelScrolled = false;
	/**
	 * density stays at 1f, so the dialog width is 240 pixels.
	 */
	private float density = 1f;// 界面密度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_bind_phone, 1);
		setTitle("返回", "绑定400", "");
		initViews();
		registerListener();
	}
	
	private void initViews(){
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
	}
	
	private void registerListener(){
		rl_time.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base class receives every click first, and only the rl_time id is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_time:
			selectMonth();
			break;

		default:
			break;
		}
	}
	
	private void selectMonth(){
		// Example: with month = "3个月" the loop finds index 2, and the wheel opens on that item.
		int selectItem_month = 0;
		for (int i = 0; i < choose_month.length; i++) {
			if(month.equals(choose_month[i])){
				selectItem_month = i;
			}
		}
		Utils.hideSoftKeyBoard(this);
		final View pop_view = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_select_month, null);
		wv_room = (WheelView) pop_view.findViewById(R.id.wheel_room);
		tv_cancle = (TextView) pop_view.findViewById(R.id.tv_cancle);
		tv_sure = (TextView) pop_view.findViewById(R.id.tv_sure);
		initWheel1(wv_room, choose_month, selectItem_month);
		// A new view and dialog are built on every open, and the button listeners capture this
		// dialog and wheel.
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The wheel position is read only on confirm, so scrolling and then cancelling
				// leaves month unchanged.
				month = choose_month[wv_room
						.getCurrentItem()];
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(pop_view);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
// 获取屏幕解析度
		wm.getDefaultDisplay().getWidth();
		lp.width = (int) (240 * density); // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	private void initWheel1(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		// The adapter is set before setCurrentItem so that the index refers to the items just
		// supplied.
		wv.setCurrentItem(selectItem);
		// 添加change事件
		wv.addChangingListener(changedListener1);
		wv.addScrollingListener(scrolledListener1);
		// Because the wheel is not cyclic, it stops at "1个月" and "12个月" instead of wrapping
		// around.
		wv.setCyclic(false);// 不循环滚动
	}
	/**
	 * Updates the popup window
	 */
	protected void updatePopText(WheelView wheel) {
		// The refresh only happens when a popup exists and is currently showing; otherwise it does
		// nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}
	// Wheel changed listener
	private OnWheelChangedListener changedListener1 = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updatePopText(wheel);
		}
	};
	// Wheel scrolled listener
	OnWheelScrollListener scrolledListener1 = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			// wheelScrolled is true while the wheel is moving and false once it settles, and each
			// settle triggers a refresh.
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updatePopText(wheel);
		}
	};
}
