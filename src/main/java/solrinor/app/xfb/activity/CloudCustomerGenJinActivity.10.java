package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;
import solrinor.app.xfb.view.SolvivoDialog;

// saveDate, getCurrentpage, chageBtnState2, isValid and the CurrentState enum are
// declared in the other sections of this class.
public class CloudCustomerGenJinActivity extends BaseActivity {
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";
	public File tempFile;
	private Dialog dialog;
	private LinearLayout ll_text_content;
	private EditText et_projname,et_unit,et_louceng,et_house_num,et_area,
	et_qudao_qiye_yongjin,et_real_allowance,et_huyuan_income,et_sure_money;
	private RelativeLayout rl_qudao_qiye_yongjin,rl_huyuan_income,rl_commission;// 渠道经纪公司佣金
	private TextView tv_projname, tv_unit, tv_louceng, tv_house_num, tv_huxing,
			tv_commission,tv_real_income,tv_allowance;
	private String danyuan, louceng;
	private CloudGenjinInfo rengouGenjin;
	private Dialog mProcessDialog;
	private String TAG = "bai";
	private String imagePath;
	private String currentBtnTag = "";
	boolean isStartVoice;
	private int timerMessageWhat;
	private boolean issend = false;
	boolean closeThreadTouch = true;
	private Thread threadTouch;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;

	private VoiceEncoder voiceEncoder = null;
	private String cVoiceFilePath = null;
	private float scal;
	private int width;
	private int viiceSize = 0;
	private int voiceTime = 0;
	private VoiceDecoder voiceDecoder;
	Timer mTimer;
	private FilePostUpload filePostUpload = null;
	private String voiceNetPath = null;
	private boolean isFail = false;
	private LinearLayout ll_chat_list_voice_play;
	private LinearLayout ll_chat_list_voice;
	private ImageView iv_chat_list_voice;
	private ProgressBar pb_chat_list_voice;
	private ImageView iv_fail;
	private TextView tv_chat_list_voice_time;
	private LinearLayout.LayoutParams params;

	private CurrentState currentPage = CurrentState.CHANGGUI;

	private Handler handler;

	private Handler mHandler;

	private int state;
	private SimpleDateFormat sdf;

	/**
	 * Validates the form and copies values into rengouGenjin as it goes, so a failure leaves
	 * earlier fields already overwritten. Any break Tag returns false.
	 */
	private boolean isRengouTrue() {
		Tag: {
			// 联动公盘备案楼盘
			String lounum_tv = tv_projname.getText().toString().trim();
			String lounum = et_projname.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(lounum_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(lounum_tv)) {
				// "其他" means the value is typed in the edit box instead of being picked, so the
				// box must then be non-empty and the is* flag becomes "1".
				if ("其他".equals(lounum_tv)) {
					if (StringUtils.isNullOrEmpty(lounum)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(lounum_tv)) {
				rengouGenjin.islounum = "1";
				rengouGenjin.lounum = lounum;
			} else {
				rengouGenjin.islounum = "0";
				rengouGenjin.lounum = lounum_tv;
			}

			String danyuan_tv = tv_unit.getText().toString().trim();
			String danyuan = et_unit.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(danyuan_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(danyuan_tv)) {
				if ("其他".equals(danyuan_tv)) {
					if (StringUtils.isNullOrEmpty(danyuan)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(danyuan_tv)) {
				rengouGenjin.isdanyuan = "1";
				rengouGenjin.danyuan = danyuan;
			} else {
				rengouGenjin.isdanyuan = "0";
				rengouGenjin.danyuan = danyuan_tv;
			}
			String louceng_tv = tv_louceng.getText().toString().trim();
			String louceng = et_louceng.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(louceng_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(louceng_tv)) {
				if ("其他".equals(louceng_tv)) {
					if (StringUtils.isNullOrEmpty(louceng)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(louceng_tv)) {
				rengouGenjin.islouceng = "1";
				rengouGenjin.louceng = louceng;
			} else {
				rengouGenjin.islouceng = "0";
				rengouGenjin.louceng = louceng_tv;
			}

			String fangnum_tv = tv_house_num.getText().toString()
					.trim();
			String fangnum = et_house_num.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(fangnum_tv)) {
				toast("您输入的信息不完整");
				break Tag;
			} else if (!StringUtils.isNullOrEmpty(fangnum_tv)) {
				if ("其他".equals(fangnum_tv)) {
					if (StringUtils.isNullOrEmpty(fangnum)) {
						toast("您输入的信息不完整");
						break Tag;
					}
				}
			}
			if ("其他".equals(fangnum_tv)) {
				rengouGenjin.isfangnum = "1";
				rengouGenjin.fangnum = fangnum;
			} else {
				rengouGenjin.isfangnum = "0";
				rengouGenjin.fangnum = fangnum_tv;
			}

			// 户型
			String huxing = tv_huxing.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(huxing)) {
				toast("您输入的信息不完整");
				break Tag;
			} else
				rengouGenjin.HuXing_Combo = huxing;
				// This check runs only when huxing was non-empty, because the empty case has
				// already broken out.
				String area = et_area.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(area)) {
					toast("您输入的信息不完整");
					break Tag;
				} else {
					rengouGenjin.area = area;	
			}
			String commission = tv_commission.getText().toString().trim();
			if(rl_commission.getVisibility()==View.VISIBLE&&StringUtils.isNullOrEmpty(commission)){
				toast("您输入的信息不完整");
				break Tag;
			}else
			{
				if(!StringUtils.isNullOrEmpty(commission)){
					// The last character of the shown text is dropped before storing. If the row
					// is hidden and the text is empty, commission keeps its earlier value.
					rengouGenjin.commission = commission.substring(0, commission.length()-1);
				}
			}
			
			String butie = et_real_allowance.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(butie)){
				toast("您输入的信息不完整");
				break Tag;
			}else rengouGenjin.butie = butie;
			
			String surebutie= tv_allowance.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(surebutie)){
				toast("您输入的信息不完整");
				break Tag;
			}else rengouGenjin.ying_butie = surebutie.substring(0, surebutie.length()-1);
			
			
			String rengoumoney = et_sure_money.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(rengoumoney)){
				toast("您输入的信息不完整");
				break Tag;
			}else
				
				rengouGenjin.rengoumoney = rengoumoney;
			
			/////渠道入会费
			String huiyuan_money = et_huyuan_income.getText().toString().trim();
			if(rl_huyuan_income.getVisibility()==View.VISIBLE&&StringUtils.isNullOrEmpty(huiyuan_money)){
				toast("您输入的信息不完整");
				break Tag;
			}else
				
				rengouGenjin.ChannelMemberIncome = huiyuan_money;
			
			//渠道企业佣金
			String qudao_money = et_qudao_qiye_yongjin.getText().toString().trim();
			if(rl_qudao_qiye_yongjin.getVisibility()==View.VISIBLE&&StringUtils.isNullOrEmpty(qudao_money)){
				toast("您输入的信息不完整");
				break Tag;
			}else
				
				rengouGenjin.ChannelEnterpriseIncome = qudao_money;
			rengouGenjin.ChannelActualIncome = tv_real_income.getText().toString().trim();

			return true;
		}
		return false;
	}
	private boolean isTreekWeedIFromNow(String time, int days) {
		Date nowDate = null;
		boolean isIn = false;
		try {
			String str = StringUtils.getStringDate();
			// The current time goes through the same format as the input, so both dates have the
			// same precision. A parse error returns false.
			nowDate = sdf.parse(str);
			Date parseDate = sdf.parse(time);
			// Casting to long keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
			// above the int maximum of 2,147,483,647. The result is true only when strictly more
			// than the given days have passed.
			if (nowDate.getTime() - parseDate.getTime() > ((long) days * 24 * 60 * 60 * 1000)) {
				isIn = true;
			} else {
				isIn = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();

		}

		return isIn;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
		}
		voiceDecoder = null;

		if (mPopWindow_5s != null && mPopWindow_5s.isShowing()) {
			mPopWindow_5s.dismiss();
		}
		mPopWindow_5s = null;
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		mPopWindow = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;

		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
		mProcessDialog = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match those read in onRestoreInstanceState.
		outState.putString("cVoiceFilePath", cVoiceFilePath); // 已录制的语音的路径
		outState.putInt("voiceTime", voiceTime); // 已录制的语音的时间
		outState.putString("voiceNetPath", voiceNetPath);// 已上传的文件的服务器路径
		outState.putInt("viiceSize", viiceSize);// 已录制的语音的大小
		outState.putString("imagePath", imagePath);// 当前的图片路径
		outState.putString("currentBtnTag", currentBtnTag); // 当前的回退标记
		outState.putString("currentPage", currentPage.getTag()); // 当前页面
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cVoiceFilePath = savedInstanceState.getString("cVoiceFilePath"); // 已录制的语音的路径
		voiceNetPath = savedInstanceState.getString("voiceNetPath");// 已上传的文件的服务器路径
		viiceSize = savedInstanceState.getInt("viiceSize");// 已录制的语音的大小
		voiceTime = savedInstanceState.getInt("voiceTime"); // 已录制的语音的时间

		imagePath = savedInstanceState.getString("imagePath");// 当前的图片路径
		currentBtnTag = savedInstanceState.getString("currentBtnTag"); // 当前的回退标记
		String current = savedInstanceState.getString("currentPage");// 获取当前页面
		// currentPage is restored before chageBtnState2 runs on the saved tag.
		currentPage = getCurrentpage(current);
		chageBtnState2(currentBtnTag);
	}

	private void showTipMsgDialog(String text) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage(text);
		// 设置对话框不可取消
		builder.setCancelable(false);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isValid(true)) {
					saveDate(true);
				}
				dialog.dismiss();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Utils.toast(mContext, "请客户验证搜房通行证后再跟进到访~！");

			}
		}).create().show();
	}

	private void sendMessage(String msg, final String cVoiceFilePath) {
		UtilsLog.i(TAG, "filePostUpload sendMessage = " + msg);

		ll_text_content.setVisibility(View.GONE);
		ll_chat_list_voice.setVisibility(View.VISIBLE);
		ll_chat_list_voice_play.setVisibility(View.VISIBLE);
		tv_chat_list_voice_time.setVisibility(View.VISIBLE);
		iv_fail.setVisibility(View.GONE);
		pb_chat_list_voice.setVisibility(View.GONE);
		// The second field of msg is the duration; sendvoice always puts voiceTime there, so size
		// holds seconds, not the file size.
		final String size = msg.split(";")[1];
		tv_chat_list_voice_time.setText(size + "\'\' ");
		// 语音条宽度随时长增加，最宽 350
		int voice_long_1 = (width - (int) (90 * scal + 0.5f)) / 2
				+ (Integer.valueOf(size).intValue() - 1) / 5
				* ((width - (int) (90 * scal + 0.5f)) / 24) + 1;
		if (voice_long_1 > 350) {
			voice_long_1 = 350;
		}
		params = new LinearLayout.LayoutParams(voice_long_1, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_chat_list_voice_play.setLayoutParams(params);
		iv_chat_list_voice.setClickable(false);

		ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_chat_list_voice_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.xfb_genjin_yuyin_bg_h));
				// Restores the normal background 600 ms after the pressed look.
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						ll_chat_list_voice_play.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.xfb_genjin_yuyin_bg));
						return true;
					}
				}).sendEmptyMessageDelayed(0, 600);

				if (Utils.checkSDCardPresent()) {
					// A decoder is created only when none exists, so a second tap does not start a
					// new playback and switchPicture stops the current one instead.
					if (voiceDecoder == null) {
						voiceDecoder = new VoiceDecoder(cVoiceFilePath);
						voiceDecoder.startPlay();
					}
					switchPicture(iv_chat_list_voice, Integer.valueOf(size), cVoiceFilePath);
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
			}

		});

		pb_chat_list_voice.setVisibility(View.VISIBLE);

		filePostUpload = new FilePostUpload(new FileBackDataI() {

			@Override
			public void onPostBack(String filePath, boolean isSucess, Object data) {
				pb_chat_list_voice.setVisibility(View.GONE);

				UtilsLog.i(TAG, "filePostUpload voice = " + filePath + "|" + isSucess);
				if (isSucess) {
					voiceNetPath = filePath;
					if (isFail) {
						isFail = false;
					}
				} else {
					// On failure the handler gets message 1 and the fail icon is shown;
					// voiceNetPath keeps its previous value.
					handler.sendEmptyMessage(1);

					iv_fail.setVisibility(View.VISIBLE);
				}
			}
		}, Apn.getHeadsNoZip(), mApp.getUserInfo_Xfb().city);
		filePostUpload.execute(new String[] { "https://upload.example/xfappjk/267.aspx", cVoiceFilePath });
	}

	/**
	 * Each call toggles playback: the first starts the timer and the second stops the decoder and
	 * timer and resets the icon.
	 */
	public void switchPicture(final ImageView mImageView, final int time, final String data) {
		if (!isStartVoice) {
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				// The counter starts at time + 2 and the first tick runs at once, so the handler
				// sees time + 1, then counts down once per second.
				int i = time + 2;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = timerMessageWhat;
					msg.arg1 = i;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}

			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			isStartVoice = false;
			if (voiceDecoder != null) {
				voiceDecoder.stopPlay();
			}
			voiceDecoder = null;
			mTimer.cancel();
			mTimer.purge();
			mImageView.setImageResource(R.drawable.xfb_res_yuyin01);
		}
	}

	private void sendvoice() {
		// issend is never cleared here, so only one voice message can be sent from this screen.
		if (!issend) {
			closeThreadTouch = false;
			threadTouch = null;
			if (voiceEncoder != null) {
				try {
					voiceEncoder.stopRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// In state 0 nothing is sent; the popup closes after 800 ms and the state moves to 1,
			// so only a later call sends.
			if (state == 0) {

				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (mPopWindow != null && mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						}
						PopWindow.changeImg1();
						state = 1;
						return true;
					}
				}).sendEmptyMessageDelayed(0, 800);
			} else {
				if (state == 1) {
					issend = true;
					UtilsLog.e("bai", issend + "state=1");
					voiceTime = 60;
					File voiceFile = new File(cVoiceFilePath);
					// Size is in whole kilobytes, truncated: 45,000 bytes gives 43. The message is
					// "viiceSize;voiceTime;LOCATION_X;LOCATION_Y", and sendMessage reads field 1
					// from it.
					viiceSize = (int) (voiceFile.length() / 1024);
					StringBuffer sbuffer = new StringBuffer();
					sbuffer.append(viiceSize);
					sbuffer.append(";");
					sbuffer.append(voiceTime);
					sbuffer.append(";");
					String lan = LOCATION_X;
					String lng = LOCATION_Y;
					sbuffer.append(lan);
					sbuffer.append(";");
					sbuffer.append(lng);
					sendMessage(sbuffer.toString(), cVoiceFilePath);
				}
				if (mPopWindow_5s != null) {
					mPopWindow_5s.dismiss();
					mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
				}
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				PopWindow.changeImg1();
				state = 1;
			}
		}

	}

	private void toPic(ArrayList<ImageInfo> list, int max, int requsetcode, int which) {
		switch (which) {
		case 0: {
			// The camera is opened only while the list is non-null and below max; a null list
			// shows the limit toast.
			if (list != null && list.size() < max) {
				tempFile = AlbumAndComera.getTempPath();
				if (tempFile == null) {
					Utils.toast(mContext, "sd卡不可用");
				} else {
					Intent intent = IntentUtils.createShotIntent(tempFile);
					startActivityForResult(intent, requsetcode);
				}
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		}
		case 1: {
			Intent intent = new Intent(this, AblumsListActivity.class);
			intent.putExtra("isreselect", 1);
			// picnum is 0 for a null or empty list. A which value other than 0 or 1 does nothing.
			if (list != null && list.size() > 0) {
				intent.putExtra("picnum", list.size());
			} else {
				intent.putExtra("picnum", 0);
			}
			intent.putExtra("maxpic", max);
			intent.putExtra("picturelist", list);
			startActivityForResult(intent, requsetcode);
			break;
		}
		}
	}
}
