package solrinor.app.xfb.activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.ArrayWheelAdapter;
import solrinor.app.xfb.widget.wheel.adapter.NumericWheelAdapter;

public class CloudCustomerGenJinActivity extends BaseActivity {

	/* 全局变量布局 */
	private EditText et_cloud_genjin, et_real_allowance;
	private TextView tv_commission, tv_allowance; // 佣金，补贴
	private Dialog dialog;
	private String voiceNetPath = null;

	/**
	 * 区分页面类型
	 */
	enum CurrentState {
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so a lookup by tag alone cannot tell them apart.
		 * NOT has a null tag and status text, and any message built from getStatutStr() would show
		 * "null".
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4",
		"认购"), TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO("5",
				"成交");

		private String tag;
		private String statutStr;

		private CurrentState(String tag, String statutStr) {
			this.tag = tag;
			this.statutStr = statutStr;
		}

		public String getTag() {
			return tag;
		}

		public String getStatutStr() {
			return statutStr;
		}

	}

	private CurrentState currentPage = CurrentState.CHANGGUI;

	private CurrentState tempPage = null;

	private ArrayList<ImageInfo> infos;
	private CloudGenjinInfo rengouGenjin;
	private SimpleDateFormat dateFormat;
	private String last_time;

	private static int START_YEAR = 1990, END_YEAR = 2100;
	WheelView wheel_year;
	WheelView wheel_month;
	WheelView wheel_day;
	WheelView wheel_hour;
	WheelView wheel_minute;
	WheelView wheel_second;
	private TextView tv_set_time_pop;
	PopupWindow popupWindow;
	private int width;
	DecimalFormat decimal;
	final List<String> list_big;
	final List<String> list_little;
	float density;

	private void showTimeDialog(final TextView textView) {
		Utils.hideSoftKeyBoard(this);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popView = inflater.inflate(R.layout.xfb_calendar_type_picker,
				null);
		tv_set_time_pop = (TextView) popView.findViewById(R.id.tv_set_time_pop);
		TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_title.setTextSize(14);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

		String time = textView.getText().toString();
		if (StringUtils.isNullOrEmpty(time)) {
			time = StringUtils.getCurrentFormatTime(dateFormat, new Date());
		}
		tv_set_time_pop.setText(time);
		tv_set_time_pop.setTextSize(14);
		Calendar cal = Calendar.getInstance();
		Date date = StringUtils.getStringToDate(dateFormat, time);
		if (date != null)
			cal.setTime(date);
		else
			cal.setTime(new Date());

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		wheel_year = (WheelView) popView.findViewById(R.id.wheel_year);
		wheel_year.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR,
				END_YEAR));
		wheel_year.setCyclic(true);
		// The wheel index is the offset from START_YEAR, so a year of 2000 selects item 10. A year
		// outside START_YEAR..END_YEAR gives an index outside the adapter.
		wheel_year.setCurrentItem(year - START_YEAR);
		wheel_year.addChangingListener(wheelListener_year);
		wheel_year.addScrollingListener(scrolledListener);

		wheel_month = (WheelView) popView.findViewById(R.id.wheel_month);
		wheel_month.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12));
		wheel_month.setCyclic(true);
		// Calendar.MONTH is zero-based, so item 0 of the 1..12 adapter is January.
		wheel_month.setCurrentItem(month);
		wheel_month.addChangingListener(wheelListener_month);
		wheel_month.addScrollingListener(scrolledListener);

		wheel_day = (WheelView) popView.findViewById(R.id.wheel_day);
		wheel_day.setCyclic(true);
		// The day count comes only from the starting month and year. list_big and list_little hold
		// month numbers as strings, so month + 1 is compared as text.
		if (list_big.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
		} else {
			// Gregorian leap rule: 2000 has 29 days in February, 1900 has 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wheel_day
						.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			else
				wheel_day
						.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
		}
		// The day adapter starts at 1, so day 15 is item 14.
		wheel_day.setCurrentItem(day - 1);
		wheel_day.addChangingListener(changedListener);
		wheel_day.addScrollingListener(scrolledListener);

		wheel_hour = (WheelView) popView.findViewById(R.id.wheel_hour);
		wheel_hour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23));
		wheel_hour.setCyclic(true);
		wheel_hour.setCurrentItem(hour);
		wheel_hour.addChangingListener(changedListener);
		wheel_hour.addScrollingListener(scrolledListener);

		wheel_minute = (WheelView) popView.findViewById(R.id.wheel_minute);
		wheel_minute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59,
				"%02d"));
		wheel_minute.setCyclic(true);
		wheel_minute.setCurrentItem(minute);
		wheel_minute.addChangingListener(changedListener);
		wheel_minute.addScrollingListener(scrolledListener);

		wheel_second = (WheelView) popView.findViewById(R.id.wheel_second);
		wheel_second.setVisibility(View.VISIBLE);
		wheel_second.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59,
				"%02d"));
		wheel_second.setCyclic(true);
		wheel_second.setCurrentItem(second);
		wheel_second.addChangingListener(changedListener);
		wheel_second.addScrollingListener(scrolledListener);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This string must parse with dateFormat, or the ParseException branch asks for
				// the time again and the dialog stays open.
				String time = new StringBuilder()
						.append(wheel_year.getCurrentItem() + START_YEAR)
						.append("-")
						.append(decimal.format(wheel_month.getCurrentItem() + 1))
						.append("-")
						.append(decimal.format(wheel_day.getCurrentItem() + 1))
						.append(" ")
						.append(decimal.format(wheel_hour.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_minute.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_second.getCurrentItem()))
						.toString();
				if (!StringUtils.isNullOrEmpty(time)) {
					try {
						long rengou_long = dateFormat.parse(time).getTime();
						long now_long = new Date().getTime();
						// Only times later than now are refused; a time equal to now is accepted.
						if (rengou_long - now_long > 0) {
							toast("实际" + currentPage.getStatutStr()
									+ "时间要小于当前时间！");
						} else {
							textView.setText(time);
							// A different time than last_time clears commission and allowance, so
							// both must be chosen again for the new time.
							if (!time.equals(last_time)) {
								tv_commission.setText("");
								tv_allowance.setText("");
							}
							dialog.dismiss();
						}
					} catch (ParseException e) {

						e.printStackTrace();
						toast("您重新录入时间！");
					}

				} else {
					dialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(popView);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The 300 is in dp and is converted to pixels with the screen density.
		lp.width = (int) (300.0f * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	// 处理滚轮数值改变事件
	OnWheelChangedListener wheelListener_year;
	OnWheelChangedListener wheelListener_month;
	OnWheelScrollListener scrolledListener;
	private OnWheelChangedListener changedListener;

	// 更新显示
	private void updatePopText(WheelView wheel) {
		tv_set_time_pop
				.setText(new StringBuilder()
						.append(wheel_year.getCurrentItem() + START_YEAR)
						.append("-")
						.append(decimal.format(wheel_month.getCurrentItem() + 1))
						.append("-")
						.append(decimal.format(wheel_day.getCurrentItem() + 1))
						.append(" ")
						.append(decimal.format(wheel_hour.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_minute.getCurrentItem()))
						.append(":")
						.append(decimal.format(wheel_second.getCurrentItem()))
						.toString());
		tv_set_time_pop.setTextSize(14);
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.update();
	}

	/* ********************************************* 户型规格 添加 ******************************************* */
	private String CHOOSE_TYPE1, CHOOSE_TYPE2, CHOOSE_TYPE3, CHOOSE_TYPE4;
	private String[] choose_type1, choose_type2, choose_type3, choose_type4;

	private TextView tv_hometype_pop;
	private WheelView wv_room, wv_hall, wv_toilet, wv_kitchen;

	protected void showWheelDialog(final TextView textview) {
		int wv_type1 = 0, wv_type2 = 0, wv_type3 = 0, wv_type4 = 0;
		// 户型选择器 初始值
		for (int i = 0; i < choose_type1.length; i++) {
			if (CHOOSE_TYPE1.equals(choose_type1[i])) {
				wv_type1 = i;
			}
		}
		for (int i = 0; i < choose_type2.length; i++) {
			if (CHOOSE_TYPE2.equals(choose_type2[i])) {
				wv_type2 = i;
			}
		}
		for (int i = 0; i < choose_type3.length; i++) {
			if (CHOOSE_TYPE3.equals(choose_type3[i])) {
				wv_type3 = i;
			}
		}
		for (int i = 0; i < choose_type4.length; i++) {
			if (CHOOSE_TYPE4.equals(choose_type4[i])) {
				wv_type4 = i;
			}
		}
		Utils.hideSoftKeyBoard(this);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		final View popView = inflater.inflate(
				R.layout.xfb_hometype_picker_forth, null);
		tv_hometype_pop = (TextView) popView.findViewById(R.id.tv_homeType_pop);
		wv_room = (WheelView) popView.findViewById(R.id.wheel_room);
		wv_hall = (WheelView) popView.findViewById(R.id.wheel_hall);
		wv_toilet = (WheelView) popView.findViewById(R.id.wheel_toilet);
		wv_kitchen = (WheelView) popView.findViewById(R.id.wheel_kitchen);

		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		// 设置滚轮初始值
		initWheel(wv_room, choose_type1, wv_type1);
		initWheel(wv_hall, choose_type2, wv_type2);
		initWheel(wv_toilet, choose_type3, wv_type3);
		initWheel(wv_kitchen, choose_type4, wv_type4);
		tv_hometype_pop.setText(new StringBuilder().append(CHOOSE_TYPE1)
				.append(CHOOSE_TYPE2).append(CHOOSE_TYPE3).append(CHOOSE_TYPE4)
				.toString());

		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 of every array is treated as zero, so at least one wheel must be moved
				// off its first item.
				if (wv_room.getCurrentItem() == 0
						&& wv_hall.getCurrentItem() == 0
						&& wv_toilet.getCurrentItem() == 0
						&& wv_kitchen.getCurrentItem() == 0) {
					toast("至少选择一项不为0");
					return;
				}
				dialog.dismiss();
				// The choice is stored only on OK. Cancel keeps the previous CHOOSE_TYPE values.
				CHOOSE_TYPE1 = choose_type1[wv_room.getCurrentItem()];
				CHOOSE_TYPE2 = choose_type2[wv_hall.getCurrentItem()];
				CHOOSE_TYPE3 = choose_type3[wv_toilet.getCurrentItem()];
				CHOOSE_TYPE4 = choose_type4[wv_kitchen.getCurrentItem()];
				textview.setText(new StringBuilder().append(CHOOSE_TYPE1)
						.append(CHOOSE_TYPE2).append(CHOOSE_TYPE3)
						.append(CHOOSE_TYPE4).toString());
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(popView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (300.0f * density);
		dialogWindow.setAttributes(lp);
		dialog.show();

	}

	/**
	 * 处理滚动数值改变事件
	 */
	protected void updateHuxingPopText(WheelView wheel) {
		// This preview follows the wheels but changes nothing until OK is pressed.
		tv_hometype_pop.setText(new StringBuilder()
				.append(choose_type1[wv_room.getCurrentItem()])
				.append(choose_type2[wv_hall.getCurrentItem()])
				.append(choose_type3[wv_toilet.getCurrentItem()])
				.append(choose_type4[wv_kitchen.getCurrentItem()]).toString());
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.update();
	}

	/**
	 * 处理滚动改变事件
	 */
	private OnWheelChangedListener changedHuxingListener;

	/**
	 * 初始化滚轮默认值
	 */
	private void initWheel(WheelView wv, String[] items, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<String>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedHuxingListener);
		wv.addScrollingListener(scrolledHuxingListener);
		// These wheels stop at both ends, unlike the wrapping time wheels.
		wv.setCyclic(false);
	}

	/**
	 * 监听滚动状态
	 */
	OnWheelScrollListener scrolledHuxingListener;

	/* ********************************************************************************************* */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a matching request code and result code (both 106) carry commission or allowance
		// data. Every other result goes to the image upload handling.
		if (requestCode == 106 && resultCode == 106) {
			if (data != null) {
				Bundle b = data.getExtras();
				String bundledate = b.getString("data");
				// When "data" is empty the text is "0.00" with no unit; otherwise "元" is appended.
				// The flag "1" branch compares against this exact text, so "5" and "5元" count as
				// different.
				String b_date = (StringUtils.isNullOrEmpty(bundledate)) ? "0.00"
						: b.getString("data") + "元";
				String flag = b.getString("flag");
				String sel_huxing = b.getString("sel_huxing");
				String isOnline = b.getString("isOnline"); // 补佣是否线上
				if ("1".equals(flag)) {
					String str = tv_commission.getText().toString();
					rengouGenjin.com_huxing = sel_huxing;
					// A new commission value clears the allowance so it must be chosen again.
					// Re-picking the same value keeps it.
					if (!b_date.equals(str)) {
						tv_commission.setText(b_date);
						tv_allowance.setText("");
					}
				} else if ("2".equals(flag)) {
					rengouGenjin.isOnline = isOnline;
					tv_allowance.setText(b_date);
					rengouGenjin.butie_huxing = sel_huxing;
					UtilsLog.e("blj",
							"onActivityResult----------isOnline ="
									+ rengouGenjin.isOnline);
					// 当签约的时候选择补贴额为0，则不可修改房补
					try {
						et_real_allowance.setEnabled(true);
						// setEnabled(true) runs first so a lock from an earlier pick is undone.
						// b_date is never empty here because it falls back to "0.00". If
						// bundledate is empty or not numeric, Float.valueOf throws, the catch
						// swallows it, and the field stays editable.
						if (!StringUtils.isNullOrEmpty(b_date)
								&& currentPage == CurrentState.QIANYUE
								&& Float.valueOf(bundledate) == 0) {
							et_real_allowance.setText(bundledate);
							et_real_allowance.setEnabled(false);
							Utils.toast(mContext, "该时间段签约的订单无购房补贴", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			uploadImage(requestCode, resultCode, data);
		}

	}

	private ArrayList<ImageInfo> queimaglist;
	private ArrayList<ImageInfo> tepiimaglist;

	/**
	 * The lists are emptied in place, so anything else holding the same list also sees it empty.
	 */
	private void clearPic() {
		if (infos != null && infos.size() > 0) {
			infos.clear();
		}
		if (queimaglist != null && queimaglist.size() > 0) {
			queimaglist.clear();

		}
		if (tepiimaglist != null && tepiimaglist.size() > 0) {
			tepiimaglist.clear();

		}
	}

	private void initMyPage() {
		voiceNetPath = null;
		et_cloud_genjin.setText("");
		// tempPage is consumed once: it becomes the current page and is reset to null.
		currentPage = tempPage;
		tempPage = null;
		setTitle("返回", "客户跟进", "提交");
		clearPic();
		// 判断是否跟进过楼盘 其他楼盘
		String str = rengouGenjin.is_other;
		if (!StringUtils.isNullOrEmpty(str)) {
			louOther(rengouGenjin, str);
		}
		initPage();
	}

	private void louOther(CloudGenjinInfo genjinInfo, String str) {
		// is_other is read as "key:value|key:value". Unknown keys are skipped and a repeated key
		// keeps its last value. A known key with no text after its colon leaves split2 with one
		// element, and reading split2[1] then throws ArrayIndexOutOfBoundsException.
		String[] split = str.split("\\|");
		for (int i = 0, n = split.length; i < n; i++) {
			String[] split2 = split[i].split("\\:");
			if ("lounum".equals(split2[0])) {
				genjinInfo.islounum = split2[1];
			}
			if ("fangnum".equals(split2[0])) {
				genjinInfo.isfangnum = split2[1];
			}
			if ("louceng".equals(split2[0])) {
				genjinInfo.islouceng = split2[1];
			}
			if ("danyuan".equals(split2[0])) {
				genjinInfo.isdanyuan = split2[1];
			}
		}
	}

}
