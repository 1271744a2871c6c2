package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.solvivo.fileoption.FilePostUpload;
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
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.widget.wheel.OnWheelChangedListener;
import solrinor.app.xfb.widget.wheel.OnWheelScrollListener;
import solrinor.app.xfb.widget.wheel.WheelView;
import solrinor.app.xfb.widget.wheel.adapter.NumericWheelAdapter;

/**
 * 添加跟进的文本
 *
 */
public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {
	private MyCustomerInfo info; // 客户信息
	private CloudGenjinInfo genjinInfo;
	private String genjin = null;
	/** 文件上传的助手类 **/
	private FilePostUpload filePostUpload = null;
	/** 文件上传之后的回调地址 **/
	private String voiceNetPath = null;
	/** 上传语音失败标记 **/
	private boolean isFail = false;
	private UploadTask uploadtask = null;
	// 判定是否显示认购，还是要取消认购
	private CurrentState currentPage = CurrentState.RENGOU;
	/** 跟进内容 **/
	private EditText et_cloud_genjin;
	private ArrayList<ImageInfo> queimaglist;
	private StringBuffer urlsQuekeBuilder;
	private LinearLayout ll_chat_list_voice;
	private EditText et_projname, et_unit, et_louceng, et_house_num, et_area, et_current_price;
	private TextView tv_projname, tv_unit, tv_louceng, tv_house_num, tv_commission, tv_rengou_time, tv_allowance;
	private EditText et_sure_money, et_real_allowance;
	private String danyuan, louceng;
	private int width;
	private String last_time;
	private SimpleDateFormat dateFormat;
	WheelView wheel_year;
	WheelView wheel_month;
	WheelView wheel_day;
	WheelView wheel_hour;
	WheelView wheel_minute;
	WheelView wheel_second;
	PopupWindow popupWindow;
	DecimalFormat decimal;
	private TextView tv_set_time_pop;
	private static int START_YEAR = 1990, END_YEAR = 2100;
	final List<String> list_big;
	final List<String> list_little;
	float density;
	OnWheelChangedListener wheelListener_year;
	OnWheelChangedListener wheelListener_month;
	OnWheelScrollListener scrolledListener;
	private void showTimeDialog() {
		Utils.hideSoftKeyBoard(this);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popView = inflater.inflate(R.layout.xfb_calendar_type_picker, null);
		tv_set_time_pop = (TextView) popView.findViewById(R.id.tv_set_time_pop);
		TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_title.setTextSize(14f);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

		String time = tv_rengou_time.getText().toString();

		// An empty time field starts the picker at the current time.
		if (StringUtils.isNullOrEmpty(time)) {
			time = StringUtils.getCurrentFormatTime(dateFormat, new Date());
		}
		tv_set_time_pop.setText(time);
		tv_set_time_pop.setTextSize(14f);
		Calendar cal = Calendar.getInstance();
		// A time that cannot be parsed also falls back to now.
		Date date = StringUtils.getStringToDate(dateFormat, time);
		if (date != null) {
			cal.setTime(date);
		} else {
			cal.setTime(new Date());
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		wheel_year = (WheelView) popView.findViewById(R.id.wheel_year);
		wheel_year.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR, END_YEAR));
		wheel_year.setCyclic(true);
		// The item index is the offset from START_YEAR, so 2015 becomes index 25.
		wheel_year.setCurrentItem(year - START_YEAR);
		wheel_year.addChangingListener(wheelListener_year);
		wheel_year.addScrollingListener(scrolledListener);
		wheel_month = (WheelView) popView.findViewById(R.id.wheel_month);
		wheel_month.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12));
		wheel_month.setCyclic(true);
		// Calendar.MONTH is 0-based, which matches the index on the 1..12 adapter directly.
		wheel_month.setCurrentItem(month);
		wheel_month.addChangingListener(wheelListener_month);
		wheel_month.addScrollingListener(scrolledListener);
		wheel_day = (WheelView) popView.findViewById(R.id.wheel_day);
		wheel_day.setCyclic(true);
		// list_big and list_little hold month numbers as strings, so the 0-based month is shifted
		// by 1 before the lookup.
		if (list_big.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
		} else {
			// Gregorian leap rule for February: 2000 gets 29 days, 1900 gets 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			else
				wheel_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
		}
		// Day values start at 1, so the index is the day minus 1.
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
		wheel_minute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
		wheel_minute.setCyclic(true);
		wheel_minute.setCurrentItem(minute);
		wheel_minute.addChangingListener(changedListener);
		wheel_minute.addScrollingListener(scrolledListener);
		wheel_second = (WheelView) popView.findViewById(R.id.wheel_second);
		wheel_second.setVisibility(View.VISIBLE);
		wheel_second.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, "%02d"));
		wheel_second.setCyclic(true);
		wheel_second.setCurrentItem(second);
		wheel_second.addChangingListener(changedListener);
		wheel_second.addScrollingListener(scrolledListener);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is built to be parsed by dateFormat below, so its field order and
				// separators must match that pattern. Wheel indexes are turned back into values:
				// year adds START_YEAR, month and day add 1.
				String time = new StringBuilder().append(wheel_year.getCurrentItem() + START_YEAR).append("-").append(decimal.format((wheel_month.getCurrentItem() + 1))).append("-")
						.append(decimal.format((wheel_day.getCurrentItem() + 1))).append(" ").append(decimal.format(wheel_hour.getCurrentItem())).append(":")
						.append(decimal.format(wheel_minute.getCurrentItem() )).append(":")
						.append(decimal.format(wheel_second.getCurrentItem())).toString();
				if (StringUtils.isNullOrEmpty(time)) {
				} else {
					try {
						long rengou_long = dateFormat.parse(time).getTime();
						long now_long = new Date().getTime();
						// A time later than now is rejected and the dialog stays open.
						if(rengou_long - now_long > 0){
							toast("实际"+currentPage.getStatutStr()+"时间要小于当前时间！");
							return;
						}
						tv_rengou_time.setText(time);
						// Picking a different time than last_time clears commission and allowance.
						// isValid rejects an empty value for either, so they must be filled again
						// before saving.
						if(!time.equals(last_time)){
							tv_commission.setText("");
							tv_allowance.setText("");
						}
						dialog.dismiss();
					} catch (ParseException e) {
						e.printStackTrace();
						toast("您重新录入时间！");
					}
				}
				dialog.dismiss();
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
		// The 300 is in dp and is scaled to pixels. At density 2 the dialog is 600 px wide.
		lp.width = (int) (300 * density);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	private void updatePopText(WheelView wheel) {
		tv_set_time_pop.setText(new StringBuilder().append(wheel_year.getCurrentItem() + START_YEAR).append("-").append(decimal.format(wheel_month.getCurrentItem() + 1)).append("-")
				.append(decimal.format(wheel_day.getCurrentItem() + 1)).append(" ").append(decimal.format(wheel_hour.getCurrentItem())).append(":").append(decimal.format(wheel_minute.getCurrentItem()))
				.append(":").append(decimal.format(wheel_second.getCurrentItem())).toString());

		tv_set_time_pop.setTextSize(14f);

		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.update();
	}
	private OnWheelChangedListener changedListener;
	/**
	 * 是否带图片，再进行下一步操作
	 *
	 * @param isDraft
	 *            是否存入草稿箱
	 */
	private void isUploadPic(boolean isDraft, ArrayList<String> mlist) {
		// When mlist has entries, the upload runs with isQueke false. Otherwise only queimaglist
		// is uploaded, with isQueke true.
		if (mlist.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder,
					queimaglist);
			uploadPic(isDraft, mlist, mylist, true, false);
		} else if (queimaglist != null && queimaglist.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder,
					queimaglist);
			// If createImage yields nothing to send, the record is saved without an upload.
			if (mylist != null && mylist.size() > 0) {
				uploadPic(isDraft, mlist, mylist, true, true);
			} else {
				saveDate(isDraft);
			}

		} else {
			// Here queimaglist is null or empty, so this leaves urlsQuekeBuilder empty before
			// saving.
			resetPicList(urlsQuekeBuilder, queimaglist);
			saveDate(isDraft);
		}
	}
	/**
	 * 重设列表
	 */
	private StringBuffer resetPicList(StringBuffer urlQuekeBuilder,
			ArrayList<ImageInfo> list) {
		// Clears the builder in place, so the caller's reference sees the new content.
		urlQuekeBuilder.delete(0, urlQuekeBuilder.toString().length());
		if (list != null && list.size() > 0) {
			for (ImageInfo info : list) {
				urlQuekeBuilder.append(info.imagePath).append("|");
			}
			if (urlQuekeBuilder.length() > 0) {
				// Removes the trailing separator, so "a|b|" becomes "a|b".
				urlQuekeBuilder.deleteCharAt(urlQuekeBuilder.length() - 1);
			}
		}
		return urlQuekeBuilder;
	}

	/**
	 * 上传图片
	 * 
	 * @param isDraft
	 *            是否存入草稿箱
	 */
	private void uploadPic(boolean isDraft, ArrayList<String> mlist,
			ArrayList<String> mylist, boolean isneedQue, boolean isQueke) {
		// Cancels any earlier upload so that only one UploadTask runs at a time.
		if (uploadtask != null) {
			uploadtask.cancel(true);
			uploadtask = null;
		}

		uploadtask = new UploadTask(isDraft, mlist, mylist, isneedQue, isQueke);
		uploadtask.execute();
	}

	private boolean isValid() {
		// The follow-up text is read in every state, not only RENGOU.
		genjin = et_cloud_genjin.getText().toString();
		switch (currentPage) {
		case RENGOU:
			if (genjinInfo == null) {
				genjinInfo = new CloudGenjinInfo();
			}
			// At least one of typed text, a new voice upload or an existing voice is required.
			if (StringUtils.isNullOrEmpty(genjin)
					&& StringUtils.isNullOrEmpty(voiceNetPath)
					&& StringUtils.isNullOrEmpty(genjinInfo.voice)) {
				toast("跟进内容不能为空");
				return false;
			}
			// A newly uploaded voice replaces the typed text.
			if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
				genjin = "";
			}
			String lounum_tv = tv_projname.getText().toString().trim();
			String lounum = et_projname.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(lounum_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(lounum_tv)&&"其他".equals(lounum_tv)&&StringUtils.isNullOrEmpty(lounum)){
				toast("您输入的信息不完整");
				return false;
			}
			// When "其他" is picked, the typed value is stored with flag "1". Otherwise the picked
			// text is stored with flag "0". Unit, floor and house number below follow the same
			// rule.
			if ("其他".equals(lounum_tv)) {
				genjinInfo.islounum = "1";
				genjinInfo.lounum = lounum;
			} else {
				genjinInfo.islounum = "0";
				genjinInfo.lounum = lounum_tv;
			}
			
			String danyuan_tv = tv_unit.getText().toString().trim();
			String danyuan = et_unit.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(danyuan_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(danyuan_tv)&&"其他".equals(danyuan_tv)&&StringUtils.isNullOrEmpty(danyuan)){
				toast("您输入的信息不完整");
				return false;
			}
			if ("其他".equals(danyuan_tv)) {
				genjinInfo.isdanyuan = "1";
				genjinInfo.danyuan = danyuan;
			} else {
				genjinInfo.isdanyuan = "0";
				genjinInfo.danyuan = danyuan_tv;
			}
			
			
			String louceng_tv = tv_louceng.getText().toString().trim();
			String louceng = et_louceng.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(louceng_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(louceng_tv)&&"其他".equals(louceng_tv)&&StringUtils.isNullOrEmpty(louceng)){
				toast("您输入的信息不完整");
				return false;
			}
			if ("其他".equals(louceng_tv)) {
				genjinInfo.islouceng = "1";
				genjinInfo.louceng = louceng;
			} else {
				genjinInfo.islouceng = "0";
				genjinInfo.louceng = louceng_tv;
			}
			
			
			String fangnum_tv = tv_house_num.getText().toString().trim();
			String fangnum = et_house_num.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(fangnum_tv)) {
				toast("您输入的信息不完整");
				return false;
			} else if(!StringUtils.isNullOrEmpty(fangnum_tv)&&"其他".equals(fangnum_tv)&&StringUtils.isNullOrEmpty(fangnum)){
				toast("您输入的信息不完整");
				return false;
			}
			if ("其他".equals(fangnum_tv)) {
				genjinInfo.isfangnum = "1";
				genjinInfo.fangnum = fangnum;
			} else {
				genjinInfo.isfangnum = "0";
				genjinInfo.fangnum = fangnum_tv;
			}
			
			String area = et_area.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(area)) {
				toast("您输入的信息不完整");
				return false;
			} 
			genjinInfo.area = area;
			
			
			
			String total = et_current_price.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(total)) {
				toast("您输入的信息不完整");
				return false;
			}
			genjinInfo.total = total;
			
			String commission = tv_commission.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(commission)) {
				toast("您输入的信息不完整");
				return false;
			}
			// Drops the last character of the shown text before storing it. The emptiness check
			// above ensures the length is at least 1, so a 5-character text keeps its first 4.
			genjinInfo.commission = commission.substring(0, commission.length()-1);
			
			String butie = et_real_allowance.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(butie)) {
				toast("您输入的信息不完整");
				return false;
			}
			genjinInfo.butie = butie;
			
			
			
			String surebutie = tv_allowance.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(surebutie)) {
				toast("您输入的信息不完整");
				return false;
			}
			// Stores the shown text without its last character, the same way as commission.
			genjinInfo.ying_butie = surebutie.substring(0, surebutie.length()-1);
			
			String rengoumoney = et_sure_money.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(rengoumoney)) {
				toast("您输入的信息不完整");
				return false;
			}
			genjinInfo.rengoumoney = rengoumoney;
			
			// The time is checked again at save, because it may have passed "now" rules
			// differently from when it was picked, or failed to parse.
			String rengou_time = tv_rengou_time.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(rengou_time)) {
				toast("您输入的信息不完整");
				return false;
			} else {
				try {
					long rengou_long = dateFormat.parse(rengou_time).getTime();
					long now_long = new Date().getTime();
					if(rengou_long - now_long > 0){
						toast("实际认购时间要小于当前时间！");
						return false;
					}
				} catch (ParseException e) {
					e.printStackTrace();
					toast("您重新录入时间！");
					return false;
				}
			}
			genjinInfo.rengou_time = rengou_time;
		// After the RENGOU checks, control continues into the shared voice checks below.
		default:
			break;
		}
		if (filePostUpload != null) {
			AsyncTask.Status status = filePostUpload.getStatus();
			UtilsLog.e("bai", "filePostUpload  status" + status);
			// Matches the AsyncTask status name RUNNING regardless of case. Saving is blocked
			// while the voice upload is in progress.
			if ("running".equalsIgnoreCase(status.toString())) {
				toast("请上传完语音后在进行保存！");
				return false;
			}
		}
		// A failed voice upload blocks saving only while the voice row is visible.
		if (isFail && ll_chat_list_voice.getVisibility() == View.VISIBLE) {
			toast("请上传完语音后在进行保存！");
			return false;
		}
		UtilsLog.i("bai", "genjin =" + genjin);
		return true;
	}
}
