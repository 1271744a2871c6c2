package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;

public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {
	private String TAG = "rengou_input";
	private EditText et_projname;// 楼号
	private EditText et_unit;// 单元
	private EditText et_louceng;// 楼层
	private EditText et_house_num;// 房号
	private EditText et_area;// 面积
	private EditText et_current_price;// 房款总额sumprice
	private TextView tv_commission;// 佣金
	private TextView tv_allowance;// 建议补贴
	private EditText et_real_allowance;// 实际补贴
	private EditText et_sure_money;// 认购金额
	private TextView tv_rengou_time;// 认购时间


	private LinearLayout ll_text_content;// 原来的文本内容框
	private LinearLayout ll_chat_list_voice;// 总框
	private LinearLayout ll_chat_list_voice_play;// 有背景
	private ImageView iv_chat_list_voice;// 动画图像
	private TextView tv_chat_list_voice_time;// 时间
	private ProgressBar pb_chat_list_voice;// 进度框
	private ImageView iv_fail;
	private RelativeLayout rl_projname_input;
	private RelativeLayout rl_unit_input;
	private RelativeLayout rl_louceng_input;
	private RelativeLayout rl_house_num_input;


	private LinearLayout.LayoutParams params;
	private float scal = 0;
	private int statusbarHeight = 0;
	private boolean issend = false;
	boolean closeThreadTouch = true;
	private Thread threadTouch;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;
	private VoiceEncoder voiceEncoder = null;
	private String cVoiceFilePath = null;
	private VoiceDecoder voiceDecoder;
	/** 暂时的 数据 */
	private int viiceSize = 0;
	private int voiceTime = 0;
	private int width;// 用于调整语言的长度 - 根据平台进行调整
	private FilePostUpload filePostUpload = null;// 声音的网络上传
	private String voiceNetPath = null;// 第一步中的声音网络保存路径
	private boolean isFail = false;// 是否失败
	private CurrentState currentPage = CurrentState.RENGOU;
	private HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	public File tempFile;

	// 滑动手势
	private int state;// 0====上滑 // 1====在按钮上面 // 2====退出
	/**
	 * Default coordinates sent with the voice message when no location has been set.
	 */
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";
	private String imagePath;// 采集图片的路径
	private ArrayList<ImageInfo> queimaglist;
	private Dialog dialog;
	private Dialog mProcessDialog;
	private ArrayList<ImageInfo> infos;
	private TextView tv_projname;// 认购的时候 楼盘的编号
	private TextView tv_unit;// 认购的时候 单元
	private TextView tv_louceng;// 认购的时候 楼层 房间号
	private TextView tv_house_num;// 房间号
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat dateFormat1;
	private CloudGenjinInfo genjinInfo;

	enum CurrentState {
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so a tag does not identify a single state; NOT has
		 * no tag.
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), TUIRENGOU(
				"8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO("5", "成交");
		CurrentState(String tag, String statutStr) {
			this.tag = tag;
			this.statutStr = statutStr;
		}

		private String tag;
		private String statutStr;

		public String getTag() {
			return tag;
		}
		public String getStatutStr() {
			return statutStr;
		}
	}
	private void setRengouData() {
		// "1" means the value is not one of the preset choices: the free-text row is shown and the
		// label reads "其他".
		if ("1".equals(genjinInfo.islounum)) {
			rl_projname_input.setVisibility(View.VISIBLE);
			et_projname.setText(genjinInfo.lounum);

			tv_projname.setText("其他");
		} else {
			tv_projname.setText(genjinInfo.lounum);
		}

		if ("1".equals(genjinInfo.isdanyuan)) {
			rl_unit_input.setVisibility(View.VISIBLE);
			et_unit.setText(genjinInfo.danyuan);

			tv_unit.setText("其他");
		} else {
			tv_unit.setText(genjinInfo.danyuan);
		}

		if ("1".equals(genjinInfo.islouceng)) {
			rl_louceng_input.setVisibility(View.VISIBLE);
			et_louceng.setText(genjinInfo.louceng);

			tv_louceng.setText("其他");
		} else {
			tv_louceng.setText(genjinInfo.louceng);
		}

		if ("1".equals(genjinInfo.isfangnum)) {
			rl_house_num_input.setVisibility(View.VISIBLE);
			et_house_num.setText(genjinInfo.fangnum);

			tv_house_num.setText("其他");
		} else {
			tv_house_num.setText(genjinInfo.fangnum);
		}

		et_area.setText(genjinInfo.area);

		et_current_price.setText(genjinInfo.total);

		// 佣金，建议补贴
		tv_commission.setText("");
		tv_allowance.setText("");
		et_real_allowance.setText(genjinInfo.butie);

		// 认购金额
		et_sure_money.setText(genjinInfo.rengoumoney);

		// 认购时间
		if (genjinInfo.rengou_time.contains("/")) {
			try {
				Date date = dateFormat1.parse(genjinInfo.rengou_time);
				tv_rengou_time.setText(dateFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
				tv_rengou_time.setText(genjinInfo.rengou_time);
			}
		} else {
			tv_rengou_time.setText(genjinInfo.rengou_time);
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops playback and dismisses any showing window so none outlives the activity.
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
		// frame.top can be 0 before the window is laid out; 48 is used as a fallback.
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onRestoreInstanceState so the recording and photo
		// path survive recreation.
		outState.putString("cVoiceFilePath", cVoiceFilePath);
		outState.putInt("voiceTime", voiceTime);
		outState.putString("voiceNetPath", voiceNetPath);
		outState.putInt("viiceSize", viiceSize);
		outState.putString("imagePath", imagePath);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cVoiceFilePath = savedInstanceState.getString("cVoiceFilePath");
		voiceNetPath = savedInstanceState.getString("voiceNetPath");
		viiceSize = savedInstanceState.getInt("viiceSize");
		voiceTime = savedInstanceState.getInt("voiceTime");
		imagePath = savedInstanceState.getString("imagePath");
	}



	private Handler handler;
	/**
	 * 将语言消息显示在列表中
	 * 
	 * @param msg
	 *            size;time;x;y
	 * @param cVoiceFilePath
	 *            语言的路径
	 */
	private void sendMessage(String msg, final String cVoiceFilePath) {
		UtilsLog.i(TAG, "filePostUpload sendMessage = " + msg);
		ll_text_content.setVisibility(View.GONE);
		ll_chat_list_voice.setVisibility(View.VISIBLE);
		ll_chat_list_voice_play.setVisibility(View.VISIBLE);
		tv_chat_list_voice_time.setVisibility(View.VISIBLE);
		iv_fail.setVisibility(View.GONE);
		pb_chat_list_voice.setVisibility(View.GONE);
		// 去播放的过程中
		final String size = msg.split(";")[1];
		tv_chat_list_voice_time.setText(new StringBuilder(size).append("'' ")
				.toString());
		// Bubble width grows with duration. For example, with width 720 and scal 2: 90*2+0.5 gives
		// 180, so voice_long is 540. A 60 s clip gives 270 + (59/5)*(540/24) + 1 = 270 + 11*22 + 1
		// = 513, which the cap cuts to 350.
		int voice_long = width - (int) (90 * scal + 0.5f);
		int voice_long_1 = (voice_long / 2)
				+ ((Integer.valueOf(Integer.valueOf(size).intValue() - 1) / 5) * (voice_long / 24) + 1);
		// Upper bound in pixels, whatever the duration.
		if (voice_long_1 > 350) {// 设定上限
			voice_long_1 = 350;
		}
		// 进行上传部分
		// 开启子线程进行语言上传的过程
		params = new LinearLayout.LayoutParams(voice_long_1,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_chat_list_voice_play.setLayoutParams(params);
		iv_chat_list_voice.setClickable(false);
		// 添加点击方法
		ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_chat_list_voice_play
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.xfb_genjin_yuyin_bg_h));
				// Restores the normal background 600 ms later, giving brief pressed feedback.
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						ll_chat_list_voice_play
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.xfb_genjin_yuyin_bg));
						return true;
					}
				}).sendEmptyMessageDelayed(0, 600);
				if (Utils.checkSDCardPresent()) {
					// A decoder is created only when none exists; switchPicture's stop branch
					// nulls it so the next click plays again.
					if (voiceDecoder == null) {
						voiceDecoder = new VoiceDecoder(cVoiceFilePath);
						voiceDecoder.startPlay();
					}
					// 设置图片动画
					switchPicture(iv_chat_list_voice, Integer.valueOf(size),
							cVoiceFilePath);
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
			}
		});
		pb_chat_list_voice.setVisibility(View.VISIBLE);
		// On success the network path is kept for the later submit and the failure flag is
		// cleared. On failure, handler gets what=1 and the retry icon shows.
		filePostUpload = new FilePostUpload(new FileBackDataI() {
			@Override
			public void onPostBack(String arg0, boolean arg1, Object arg2) {
				pb_chat_list_voice.setVisibility(View.GONE);
				UtilsLog.i(TAG, "filePostUpload voice = " + arg0 + "|" + arg1);
				if (arg1) {
					// 上传成功
					voiceNetPath = arg0;
					if (isFail) {
						isFail = false;
					}
				} else {
					// 上传失败
					handler.sendEmptyMessage(1);
					iv_fail.setVisibility(View.VISIBLE);
				}
			}
		}, Apn.getHeadsNoZip(), mApp.getUserInfo_Xfb().city);
		filePostUpload
				.execute(new String[] {
						"https://upload.example/xfappjk/267.aspx",
						cVoiceFilePath });
	}

	Timer mTimer;
	private int animFrame;
	private Handler mHandler;
	/**
	 * 开启或关闭动画问题
	 *
	 * @param mImageView
	 * @param time
	 * @param data
	 */
	public void switchPicture(final ImageView mImageView, final int time,
			String data) {
		// Acts as a toggle: the first call starts the one-second animation ticks, the next call
		// stops playback and the timer. The else branch relies on mTimer having been created by an
		// earlier start.
		if (!isStartVoice) {
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				// The counter starts at time+2 and is decremented before the first send, so arg1
				// runs time+1, time, and so on. The task never stops itself.
				int i = time + 2;
				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = animFrame;
					msg.arg1 = i;
					msg.obj = mImageView;
					// The tick runs on the Timer thread, so the frame change is posted to mHandler
					// rather than touching the view here.
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			isStartVoice = false;
			// 将动画播放关闭
			if (voiceDecoder != null) {
				voiceDecoder.stopPlay();
			}
			voiceDecoder = null;
			// 关闭动画
			mTimer.cancel();
			mTimer.purge();
			mImageView.setImageResource(R.drawable.xfb_res_yuyin01);
		}
	}

	boolean isStartVoice;

	/**
	 * 发送语音消息 1.将信息变成指定格式 2.传参数量 3.进行显示界面
	 */
	private void sendvoice() {
		// Blocks a second send; issend is set only in the state 1 branch and nothing here resets
		// it.
		if (issend) {
			return;
		}
		closeThreadTouch = false;
		threadTouch = null;
		if (voiceEncoder != null) {
			try {
				voiceEncoder.stopRecord();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// State 0 (slid up) discards the recording: nothing is uploaded, the popup closes after
		// 800 ms and state returns to 1.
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
				UtilsLog.e("rengou_input", new StringBuilder(String.valueOf(issend)).append(
						"state=1").toString());
				// 计算时间->关闭弹出框->图标变换->开始上传
				voiceTime = 60;
				File f = new File(cVoiceFilePath);
				viiceSize = (int) (f.length() / 1024);

				StringBuffer sbuffer = new StringBuffer();
				sbuffer.append(viiceSize);
				sbuffer.append(";");
				sbuffer.append(voiceTime);
				sbuffer.append(";");
				// 传递地理位置信息
				String lan = LOCATION_X;
				String lng = LOCATION_Y;
				// 拼接结束
				sbuffer.append(lan);
				sbuffer.append(";");
				sbuffer.append(lng);
				sendMessage(sbuffer.toString(), cVoiceFilePath);
			}
			if (mPopWindow_5s != null) {
				mPopWindow_5s.dismiss();
				// Resets the countdown text for the next recording.
				mPopWindow_5s.tv_last_time.setText("剩余说话时间5s");
			}
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}
			PopWindow.changeImg1();
			state = 1;
		}
	}


	private void choosePicDialog(final boolean flag) {
		String[] items = new String[] { "拍照", "相册" };
		new AlertDialog.Builder(mContext).setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Camera is 101 and album is 102, doubled for the second list, so results
						// arrive as 101, 102, 202 or 204 and tell both source and list apart.
						int recode = 102;
						if (which == 0) {
							recode = 101;
						}
						if (flag) {
							// pic_map must hold an entry for the key; a missing one fails when
							// unboxed into the int max.
							toPic(infos,
									pic_map.get(currentPage),
									recode * 1, which);
						} else {
							toPic(queimaglist,
									pic_map.get(CurrentState.DAOFANG),
									recode * 2, which);
						}
					}
				}).show();
	}

	private void toPic(ArrayList<ImageInfo> list, int max, int requsetcode,
			int which) {
		switch (which) {
		case 0:
			// The camera opens only below the limit; a null list also gets the limit toast.
			if (list != null && list.size() < max) {
				tempFile = AlbumAndComera.getTempPath();
				if (tempFile == null) {
					Utils.toast(mContext, "sd卡不可用");
					return;
				}
				startActivityForResult(IntentUtils.createShotIntent(tempFile),
						requsetcode);
			} else {
				this.toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		case 1:
			Intent intent = new Intent(this, AblumsListActivity.class);
			intent.putExtra("isreselect", 1);
			// picnum is 0 for a null or empty list.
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
