package solrinor.app.xfb.activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.Dfylinfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinActivity extends BaseActivity {
	static enum CurrentState {
		/**
		 * NOT has neither tag nor label, so getStatutStr() returns null for it.
		 */
		NOT(null, null),
		CHANGGUI("0", "常规跟进"),
		DAOFANG("2", "到访"),
		RENGOU("4", "认购"),
		TUIRENGOU("8", "退认购"),
		QIANYUE("5", "签约"),
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so a state cannot be recovered from its tag alone.
		 */
		CHENGJIAO("5", "成交"), ;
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

	private ScrollView sv_body;
	private ImageView iv_fail;
	private TextView tv_chat_list_voice_time;
	private LinearLayout ll_chat_list_voice_play;
	private ImageView iv_chat_list_voice;
	private LinearLayout.LayoutParams params;
	private LinearLayout ll_pic_content;
	private TextView tv_customer_proname_tip;
	private RelativeLayout rl_genjin_first_money;
	private RelativeLayout rl_genjin_money_path;
	private RelativeLayout rl_genjin_qianyue_price;
	private RelativeLayout rl_genjin_pay_money;
	private LinearLayout ll_genjin_rengou;
	private LinearLayout ll_tepizhengming;
	private TextView tv_genjin_remark;
	private RelativeLayout rl_genjin_remark;
	private RelativeLayout rl_genjin_title;
	private RelativeLayout rl_genjin_select;
	private View view_line;
	private ProgressBar pb_chat_list_voice;
	private TextView tv_award;
	private RelativeLayout rl_rengou_price;
	private RelativeLayout rl_qianyue_time;
	private LinearLayout ll_quekedan;
	private LinearLayout ll_text_content;
	private TextView tv_pic_tip;
	private TextView tv_pic_title;
	private float scal;
	private LinearLayout ll_genjin_status;
	private TextView tv_genjin_status_tip;
	private String[] images;
	private int MAX_PIC_NUM;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	private ArrayList<ImageInfo> queimaglist;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	private TextView tv_first_pay;
	private Integer time;
	private String last_time;
	private static HashMap<CurrentState, String> pic_tip_map = new HashMap<CurrentState, String>();
	private static HashMap<CurrentState, String> pic_title_map = new HashMap<CurrentState, String>();
	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private int width;
	private String voiceNetPath = null;
	private MyCustomerInfo info;
	private CurrentState currentPage = CurrentState.CHANGGUI;
	private EditText et_cloud_genjin;
	private Dfylinfo dfyInfo;
	private CloudGenjinInfo rengouGenjin;
	private ArrayList<ImageInfo> infos;
	private LinearLayout ll_chat_list_voice;
	private String cVoiceFilePath = null;
	private VoiceDecoder voiceDecoder;
	private Button btn_video_submit;
	private String TAG = "dev";
	private boolean longTouch = false;

	private void initVocieorText(CloudGenjinInfo genjinInfo) {
		if (StringUtils.isNullOrEmpty(genjinInfo.voice)) {
			ll_chat_list_voice.setVisibility(View.GONE);
			tv_chat_list_voice_time.setVisibility(View.GONE);
			ll_text_content.setVisibility(View.VISIBLE);
			et_cloud_genjin.setText(genjinInfo.remarks);
		} else {
			ll_text_content.setVisibility(View.GONE);
			ll_chat_list_voice.setVisibility(View.VISIBLE);
			ll_chat_list_voice_play.setVisibility(View.VISIBLE);// 语音调用
			tv_chat_list_voice_time.setVisibility(View.VISIBLE);
			iv_fail.setVisibility(View.GONE);
			pb_chat_list_voice.setVisibility(View.GONE);
			// voice must be "url|seconds". The last "|" splits it, so the url itself may contain
			// "|". Without a "|" the substring throws, and a non-integer tail makes valueOf throw.
			int lastIndexOf = genjinInfo.voice.lastIndexOf("|");
			final String voiceNetUrl = genjinInfo.voice.substring(0,
					lastIndexOf);
			time = Integer
					.valueOf(genjinInfo.voice.substring(lastIndexOf + 1,
							genjinInfo.voice.length()));
			tv_chat_list_voice_time.setText(time + "'' ");
			// Width grows one step per started 5 seconds and is capped at 350 px. For example,
			// width 720 and scal 2 give 180 px reserved, base (720-180)/2 = 270, step 540/24 = 22.
			// At 12 s that is 270 + (11/5*22 + 1) = 315, and at 1 s it is 271.
			int voice_long = (int) (width - (int) (scal * 90 + 0.5f)) / 2
					+ (Integer.valueOf(time - 1) / 5 * ((width - (int) (scal
							* 90 + 0.5f)) / 24) + 1);
			if (voice_long > 350) {
				voice_long = 350;
			}
			params = new LinearLayout.LayoutParams(voice_long,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_chat_list_voice_play.setLayoutParams(params);
			iv_chat_list_voice.setClickable(false);
			ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.checkSDCardPresent()) {
						ll_chat_list_voice_play
								.setBackgroundResource(R.drawable.xfb_genjin_yuyin_bg_h);
						// Pressed background is shown for 600 ms, then the normal one is restored.
						ll_chat_list_voice_play.postDelayed(new Runnable() {
							@Override
							public void run() {
								ll_chat_list_voice_play
										.setBackgroundDrawable(mContext
												.getResources()
												.getDrawable(
														R.drawable.xfb_genjin_yuyin_bg));
							}
						}, 600);
						// Every click downloads into a freshly created cache file. Nothing happens
						// at all when no SD card is present.
						final String cVoiceName = ChatFileCacheManager
								.getInstance().createVoiceFile();
						final String cVoiceFilePath = ChatFileCacheManager
								.getInstance().getVoicePath()
								+ File.separator + cVoiceName;
						FilePostDown filePostDown = new FilePostDown(
								new FileBackDataI() {
									@Override
									public void onPostBack(String voicePath,
											boolean downResult, Object tagObj) {
										if (downResult == true) {
											// Playback starts only while voiceDecoder is null.
											// Once it is set, later downloads only run
											// switchPicture on the new file.
											if (voiceDecoder == null) {
												voiceDecoder = new VoiceDecoder(
														voicePath);
												voiceDecoder.startPlay();
											}
											switchPicture(iv_chat_list_voice,
													time, voicePath);
										} else {
											Utils.toast(mContext, "语音加载失败请重试!");
										}

									}

								});
						filePostDown.execute(voiceNetUrl, cVoiceFilePath);
					}
				}
			});
		}
	}

	/**
	 * Hides or resets every optional block first, then the switch reopens only what the current
	 * state needs. A newly added block must be reset here too.
	 */
	private void initPage() {
		last_time = null;
		ll_genjin_status.setVisibility(View.GONE);
		ll_quekedan.setVisibility(View.GONE);
		ll_tepizhengming.setVisibility(View.GONE);
		rl_rengou_price.setVisibility(View.GONE);
		rl_qianyue_time.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		ll_pic_content.setVisibility(View.VISIBLE);
		tv_customer_proname_tip.setVisibility(View.VISIBLE);
		tv_customer_proname_tip
				.setText(("意向楼盘：" + info.require_projname));
		rl_genjin_title.setVisibility(View.VISIBLE);
		rl_genjin_select.setVisibility(View.VISIBLE);
		tv_award.setVisibility(View.GONE);
		// Whether voice or text input is shown here depends on voiceNetPath, not on any genjin
		// record.
		if (StringUtils.isNullOrEmpty(voiceNetPath)) {
			ll_chat_list_voice.setVisibility(View.GONE);
			ll_text_content.setVisibility(View.VISIBLE);
		} else {
			ll_chat_list_voice.setVisibility(View.VISIBLE);
			ll_text_content.setVisibility(View.GONE);
		}
		rl_genjin_first_money.setVisibility(View.GONE);
		rl_genjin_money_path.setVisibility(View.GONE);
		rl_genjin_qianyue_price.setVisibility(View.GONE);
		rl_genjin_pay_money.setVisibility(View.GONE);
		ll_genjin_rengou.setVisibility(View.GONE);
		rl_genjin_remark.setVisibility(View.GONE);
		String tipStr = pic_tip_map.get(currentPage);
		if (StringUtils.isNullOrEmpty(tipStr)) {
			tv_pic_tip.setVisibility(View.GONE);
		} else {
			tv_pic_tip.setVisibility(View.VISIBLE);
			tv_pic_tip.setText(tipStr);
		}
		tv_pic_title.setText(pic_title_map.get(currentPage));
		rl_genjin_remark.setVisibility(View.VISIBLE);
		tv_genjin_remark.setText("跟进内容和语音跟进必填其一");
		tv_genjin_status_tip.setText(currentPage.getStatutStr());
		String award;
		int before1;
		int afer;
		SpannableString styledText;
		switch (currentPage) {
		case TUIRENGOU:
			showPic(infos, imagPicArr, imagDelArr,
					pic_map.get(currentPage),MAX_PIC_NUM);
			break;
		case DAOFANG:
			if (dfyInfo != null && !"0".equals(dfyInfo.award)) {
				award = "到访奖金金额：" + dfyInfo.award + "元";
			} else {
				award = "到访奖金金额：0.00元";
			}
			// Highlights the amount between "：" and the final "元". For "到访奖金金额：0.00元" the span is
			// 7..11, covering "0.00". An empty amount leaves change at 0 and shows plain text.
			before1 = award.indexOf("：") + 1;
			int lastIndexOf = award.length() - 1;
			int change = lastIndexOf - before1;
			if ((change) > 0) {
				SpannableString styledText1 = new SpannableString(award);
				styledText1.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.dividerline2)), before1, lastIndexOf,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText1.setSpan(new AbsoluteSizeSpan(18, true),
						before1, lastIndexOf,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 
						before1,  lastIndexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_award.setText(styledText1);
			} else {
				tv_award.setText(award);
			}
			tv_award.setVisibility(View.VISIBLE);
			ll_pic_content.setVisibility(View.GONE);
			ll_quekedan.setVisibility(View.VISIBLE);
			// All three branches that call showNetPic pass the DAOFANG entry of pic_map for both
			// arguments, whatever the current state.
			showNetPic(images, queimaglist, imagquePicArr,
					imagqueDelArr, pic_map.get(CurrentState.DAOFANG),pic_map.get(CurrentState.DAOFANG));
			break;
		case RENGOU:
		case QIANYUE:
		case CHENGJIAO:
			ll_genjin_rengou.setVisibility(View.VISIBLE);
			rl_genjin_remark.setVisibility(View.VISIBLE);
			ll_quekedan.setVisibility(View.VISIBLE);
			award = "会员付费佣金为0元\n其中*为必填项，跟进内容和语音跟进必填其一";

			// lastIndexOf("0") hits the "0" in "为0元" only because no later "0" occurs in this
			// literal. Editing the text moves both spans.
			before1 = award.lastIndexOf("0");
			afer = award.lastIndexOf("*");
			styledText = new SpannableString(award);
			styledText.setSpan(new ForegroundColorSpan(Color.RED), afer,
					afer + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.dividerline2)), before1, before1 + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan(16, true), before1,
					before1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), before1, before1
					+ 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_genjin_remark.setText(styledText);
			rl_genjin_first_money.setVisibility(View.VISIBLE);

			// rengouGenjin must be non-null in these three states. An empty servicemoney shows as
			// "0".
			award = "付费方式：" + rengouGenjin.chargepattern + "\n"
					+ " 会员费：" +  (StringUtils.isNullOrEmpty(rengouGenjin.servicemoney)?"0":rengouGenjin.servicemoney) + "元";
			// lastIndexOf picks the fee's "：", since it comes after chargepattern, so the span
			// covers the fee amount without "元".
			before1 = award.lastIndexOf("：");
			SpannableString styledText1 = new SpannableString(award);
			styledText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dividerline2)),
					before1 + 1, award.length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText1.setSpan(new AbsoluteSizeSpan(16, true), before1 + 1,
					award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), before1 + 1,
					award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_first_pay.setText(styledText1);
			showNetPic(images, queimaglist, imagquePicArr,
					imagqueDelArr, pic_map.get(CurrentState.DAOFANG),pic_map.get(CurrentState.DAOFANG));
			setRengouData(rengouGenjin);
			break;
		// CHANGGUI and NOT show no picture section.
		default:
			ll_pic_content.setVisibility(View.GONE);
			break;
		}
		sv_body.setFocusableInTouchMode(true);
		sv_body.setFocusable(true);
		// Posting defers the scroll until after the pending layout, so it uses the new content
		// height.
		sv_body.post(new Runnable() {
			public void run() {
				sv_body.fullScroll(ScrollView.FOCUS_UP);// 滚动到顶部
			}
		});
	}

	float Y1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Y1 = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			UtilsLog.e(TAG, "dispatchTouchEvent...ACTION_MOVE  " + longTouch);
			// During a long touch, MOVE events go straight to btn_video_submit and are not passed
			// on to the rest of the window.
			if (longTouch == true) {
				btn_video_submit.dispatchTouchEvent(ev);
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;

		}
		return super.dispatchTouchEvent(ev);
	}
}
