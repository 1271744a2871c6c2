package solrinor.app.xfb.activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Util;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * Screen for a customer follow-up record. The body starts hidden. initPage fills it from
 * genjinInfo and info, and only the RENGOU state gets the full form with fee text and two picture
 * groups.
 */
public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {

	private LinearLayout ll_error;
	private LinearLayout ll_header_right;
	private ScrollView sv_body;
	private CloudGenjinInfo genjinInfo;
	private MyCustomerInfo info;
	private String last_time;
	private Integer time;
	private Button btn_video_submit;
	float density;

	private ImageView iv_header_left;
	// 播放语音
	private LinearLayout ll_chat_list_voice_play, ll_text_content;
	// 语音按钮
	private LinearLayout ll_chat_list_voice;
	private ImageView iv_chat_list_voice;
	private ImageView iv_fail;
	private TextView tv_chat_list_voice_time;
	private ProgressBar pb_chat_list_voice;
	private LinearLayout.LayoutParams params;
	private int width;
	private float scal;
	private int screenW;
	private Display display = null;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;
	private VoiceDecoder voiceDecoder;
	// "录音"返回的语音文件地址
	private String cVoiceFilePath = null;

	private EditText et_cloud_genjin;
	private TextView tv_customer_name;
	private TextView tv_cloud_genjin_msg_num;
	private TextView tv_pic_tip;
	private TextView tv_customer_sex;

	private RelativeLayout rl_genjin_title;
	private RelativeLayout rl_genjin_select;
	private RelativeLayout rl_genjin_first_money;
	private RelativeLayout rl_genjin_remark;
	private LinearLayout ll_genjin_rengou;
	private TextView tv_genjin_status_tip;
	private TextView tv_first_pay;
	private TextView tv_customer_status_icon;
	private TextView tv_genjin_remark;
	private TextView tv_customer_proname_tip;

	private EditText et_projname;
	private EditText et_unit;
	private EditText et_louceng;
	private EditText et_house_num;
	private EditText et_area;
	private EditText et_current_price;
	private EditText et_sure_money;
	private LinearLayout ll_projname;
	private RelativeLayout rl_projname_input;
	private TextView tv_projname;
	private LinearLayout ll_unit;
	private RelativeLayout rl_unit_input;
	private TextView tv_unit;
	private LinearLayout ll_louceng;
	private RelativeLayout rl_louceng_input;
	private TextView tv_louceng;
	private LinearLayout ll_house_num;
	private RelativeLayout rl_house_num_input;
	private TextView tv_house_num;
	private LinearLayout ll_commission;
	private TextView tv_commission;
	private LinearLayout ll_allowance;
	private LinearLayout ll_real_allowance;
	private TextView tv_allowance;
	private EditText et_real_allowance;
	private LinearLayout ll_rengou_time;
	private TextView tv_rengou_time;

	/**
	 * Defaults to RENGOU, the only state that initPage builds the full form for. Every other state
	 * shows the status text and hides the pictures.
	 */
	private CurrentState currentPage = CurrentState.RENGOU;
	private LinearLayout ll_pic_content;
	private HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	/**
	 * Unlike pic_map, these two maps are not created here, so they must be assigned before
	 * initPage reads them.
	 */
	private HashMap<CurrentState, String> pic_tip_map;
	private HashMap<CurrentState, String> pic_title_map;
	private TextView tv_pic_title;
	
	private String[] arr;
	private String[] images;
	private ArrayList<ImageInfo> infos;// 图片信息
	private int MAX_PIC_NUM;// 图片最大数量
	private int pic_width;
	private int pic_heigth;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	RelativeLayout.LayoutParams layoutParams;
	
	/**
	 * Tags are not unique: QIANYUE and CHENGJIAO both use "5", so looking up a state by tag cannot
	 * tell them apart. NOT has a null tag and a null status text.
	 */
	enum CurrentState{
			NOT(null,null),
			CHANGGUI("0","常规跟进"),
			DAOFANG("2","到访"),
			RENGOU("4","认购"),
			TUIRENGOU("8","退认购"),
			QIANYUE("5","签约"),
			CHENGJIAO("5","成交");
		
		private CurrentState(String tag,String statutStr){
			this.tag = tag;
			this.statutStr = statutStr;
		}
		private String tag;
		private String statutStr;
		
		public String getTag(){
			return tag;
		}
		public String getStatutStr(){
			return statutStr;
		}
	}

	private LinearLayout ll_quekedan;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	private ArrayList<ImageInfo> queimaglist;

	/**
	 * arr needs at least 2 slots, and each of the four view arrays needs at least 5, before this
	 * runs. Only their elements are filled here.
	 */
	private void initView() {
		density = getResources().getDisplayMetrics().density;
		arr[0] = "其他";
		arr[1] = "取消";

		sv_body = (ScrollView) findViewById(R.id.sv_body);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		sv_body.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
		ll_header_right.setVisibility(View.GONE);

		et_cloud_genjin = (EditText) findViewById(R.id.et_cloud_genjin);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_cloud_genjin_msg_num = (TextView) findViewById(R.id.tv_cloud_genjin_msg_num);
		tv_pic_tip = (TextView) findViewById(R.id.tv_pic_tip);
		tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);
		

		btn_video_submit = (Button) findViewById(R.id.btn_video_submit);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);

		// 语音播放
		ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
		ll_text_content = (LinearLayout) findViewById(R.id.ll_text_content);
		// 语音按钮
		ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
		iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
		tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
		pb_chat_list_voice = (ProgressBar) findViewById(R.id.pb_chat_list_voice);
		ll_chat_list_voice.setVisibility(View.GONE);
		// 获取屏幕的宽度
		WindowManager m = getWindowManager();
		display = m.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		width = dm.widthPixels;
		scal = dm.density;
		// 获取屏幕的宽度
		screenW = display.getWidth();
		// 实例化
		mPopWindow = new PopWindow(CloudCustomerGenJinRengouInputActivity.this,
				null, screenW / 2, screenW / 2 - screenW / 20);
		mPopWindow_5s = new PopWindow_5s(
				CloudCustomerGenJinRengouInputActivity.this, null,
				screenW / 2, screenW / 10);

		ll_pic_content = (LinearLayout) findViewById(R.id.ll_pic_content);
		ll_pic_content.setVisibility(View.GONE);
		// 获取图片宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		pic_width = metric.widthPixels;// 屏幕宽度（像素）
		// This local shadows the density field; both hold the same display density.
		float density = metric.density;// 屏幕密度（0.75 / 1.0 / 1.5）
		// Three pictures per row after 60dp of total spacing. At 1080px and density 3: (1080 -
		// 180) / 3 = 300 wide, then 300 - 45 = 255 high.
		pic_width = (int) ((pic_width - 60 * density) / 3);// 每张图片的宽度
		pic_heigth = (int) (pic_width - 15 * density);// 每张图片的高度

		layoutParams = new RelativeLayout.LayoutParams(pic_width, pic_heigth);
		layoutParams.topMargin = Util.dip2px(this, 10);
		
		rl_genjin_title = (RelativeLayout) findViewById(R.id.rl_genjin_title);
		rl_genjin_select = (RelativeLayout) findViewById(R.id.rl_genjin_select);
		rl_genjin_first_money = (RelativeLayout) findViewById(R.id.rl_genjin_first_money);
		rl_genjin_remark = (RelativeLayout) findViewById(R.id.rl_genjin_remark);
		ll_genjin_rengou = (LinearLayout) findViewById(R.id.ll_genjin_rengou);
		tv_genjin_status_tip = (TextView) findViewById(R.id.tv_genjin_status_tip);
		tv_first_pay = (TextView) findViewById(R.id.tv_first_pay);
		tv_customer_status_icon = (TextView) findViewById(R.id.tv_customer_status_icon);
		tv_pic_title = (TextView) findViewById(R.id.tv_pic_title);
		tv_genjin_remark = (TextView) findViewById(R.id.tv_genjin_remark);
		tv_customer_proname_tip = (TextView) findViewById(R.id.tv_customer_proname_tip);

		imagPicArr[0] = (RemoteImageView) findViewById(R.id.iv_pull_pic1);
		imagPicArr[1] = (RemoteImageView) findViewById(R.id.iv_pull_pic2);
		imagPicArr[2] = (RemoteImageView) findViewById(R.id.iv_pull_pic3);
		imagPicArr[3] = (RemoteImageView) findViewById(R.id.iv_pull_pic4);
		imagPicArr[4] = (RemoteImageView) findViewById(R.id.iv_pull_pic5);
		
		imagDelArr[0] = (ImageView) findViewById(R.id.iv_pull_delete1);
		imagDelArr[1] = (ImageView) findViewById(R.id.iv_pull_delete2);
		imagDelArr[2] = (ImageView) findViewById(R.id.iv_pull_delete3);
		imagDelArr[3] = (ImageView) findViewById(R.id.iv_pull_delete4);
		imagDelArr[4] = (ImageView) findViewById(R.id.iv_pull_delete5);
		
		
		et_projname = (EditText) findViewById(R.id.et_projname);
		et_unit = (EditText) findViewById(R.id.et_unit);
		et_louceng = (EditText) findViewById(R.id.et_louceng);
		et_house_num = (EditText) findViewById(R.id.et_house_num);
		et_area = (EditText) findViewById(R.id.et_area);
		et_current_price = (EditText) findViewById(R.id.et_current_price);
		et_sure_money = (EditText) findViewById(R.id.et_sure_money);
		ll_projname = (LinearLayout) findViewById(R.id.ll_projname);
		rl_projname_input = (RelativeLayout) findViewById(R.id.rl_projname_input);
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		et_projname = (EditText) findViewById(R.id.et_projname);

		ll_unit = (LinearLayout) findViewById(R.id.ll_unit);
		rl_unit_input = (RelativeLayout) findViewById(R.id.rl_unit_input);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		et_unit = (EditText) findViewById(R.id.et_unit);

		ll_louceng = (LinearLayout) findViewById(R.id.ll_louceng);
		rl_louceng_input = (RelativeLayout) findViewById(R.id.rl_louceng_input);
		tv_louceng = (TextView) findViewById(R.id.tv_louceng);
		et_louceng = (EditText) findViewById(R.id.et_louceng);

		ll_house_num = (LinearLayout) findViewById(R.id.ll_house_num);
		rl_house_num_input = (RelativeLayout) findViewById(R.id.rl_house_num_input);
		tv_house_num = (TextView) findViewById(R.id.tv_house_num);
		et_house_num = (EditText) findViewById(R.id.et_house_num);

		ll_commission = (LinearLayout) findViewById(R.id.ll_commission);
		tv_commission = (TextView) findViewById(R.id.tv_commission);

		ll_allowance = (LinearLayout) findViewById(R.id.ll_allowance);
		ll_real_allowance = (LinearLayout) findViewById(R.id.ll_real_allowance);
		tv_allowance = (TextView) findViewById(R.id.tv_allowance);
		et_real_allowance = (EditText) findViewById(R.id.et_real_allowance);

		ll_rengou_time = (LinearLayout) findViewById(R.id.ll_rengou_time);
		tv_rengou_time = (TextView) findViewById(R.id.tv_rengou_time);

		ll_quekedan = (LinearLayout) findViewById(R.id.ll_quekedan);
		imagquePicArr[0] = (RemoteImageView) findViewById(R.id.iv_queke_pic1);
		imagquePicArr[1] = (RemoteImageView) findViewById(R.id.iv_queke_pic2);
		imagquePicArr[2] = (RemoteImageView) findViewById(R.id.iv_queke_pic3);
		imagquePicArr[3] = (RemoteImageView) findViewById(R.id.iv_queke_pic4);
		imagquePicArr[4] = (RemoteImageView) findViewById(R.id.iv_queke_pic5);
		
		imagqueDelArr[0] = (ImageView) findViewById(R.id.iv_queke_delete1);
		imagqueDelArr[1] = (ImageView) findViewById(R.id.iv_queke_delete2);
		imagqueDelArr[2] = (ImageView) findViewById(R.id.iv_queke_delete3);
		imagqueDelArr[3] = (ImageView) findViewById(R.id.iv_queke_delete4);
		imagqueDelArr[4] = (ImageView) findViewById(R.id.iv_queke_delete5);

		ll_quekedan.setVisibility(View.GONE);
	}

	/**
	 * genjinInfo must be non-null here, because its voice is read before any other use. An empty
	 * voice shows the text editor, otherwise the voice bubble.
	 */
	private void initPage() {
		last_time = null;
		ll_quekedan.setVisibility(View.GONE);

		ll_pic_content.setVisibility(View.VISIBLE);
		tv_customer_proname_tip.setVisibility(View.VISIBLE);
		tv_customer_proname_tip.setText("意向楼盘：" + info.require_projname);
		rl_genjin_title.setVisibility(View.VISIBLE);
		rl_genjin_select.setVisibility(View.VISIBLE);
		
		if (StringUtils.isNullOrEmpty(genjinInfo.voice)) {// 跟进内容是文字
			ll_chat_list_voice.setVisibility(View.GONE);
			tv_chat_list_voice_time.setVisibility(View.GONE);
			
			ll_text_content.setVisibility(View.VISIBLE);
			et_cloud_genjin.setText(genjinInfo.remarks);

		} else {
			ll_text_content.setVisibility(View.GONE);
			ll_chat_list_voice.setVisibility(View.VISIBLE);
			ll_chat_list_voice_play.setVisibility(View.VISIBLE);
			tv_chat_list_voice_time.setVisibility(View.VISIBLE);

			iv_fail.setVisibility(View.GONE);
			pb_chat_list_voice.setVisibility(View.GONE);
			// "|"索引
			final int length = genjinInfo.voice.lastIndexOf("|");
			time = Integer.valueOf(genjinInfo.voice.substring(length + 1,
					genjinInfo.voice.length()));
			tv_chat_list_voice_time.setText(time + "\'\' ");

			// Bubble width grows one step per 5 seconds. At width 480 and scale 1.5: 90dp is 135,
			// base (480 - 135) / 2 = 172, step 345 / 24 = 14. For 12 seconds, long1 = 2, so 172 +
			// 2 * 14 + 1 = 201. The result is capped at 350px.
			int long1 = (int) (Integer.valueOf(time - 1) / 5);
			int long2 = (width - (int) (90 * scal + 0.5f)) / 2 + (int) (long1
					* ((width - (int) (90 * scal + 0.5f)) / 24) + 1);
			if (long2 > 350) {
				long2 = 350;
			}
			params = new LinearLayout.LayoutParams(long2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_chat_list_voice_play.setLayoutParams(params);

			// The icon is not clickable, so taps on it reach the container's listener below.
			iv_chat_list_voice.setClickable(false);
			ll_chat_list_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an SD card the tap does nothing, not even the pressed flash.
					if (Utils.checkSDCardPresent()) {

						ll_chat_list_voice_play
								.setBackgroundResource(R.drawable.xfb_genjin_yuyin_bg_h);
						// Restores the normal background after 600 ms to give a short pressed
						// flash.
						ll_chat_list_voice_play.postDelayed(new Runnable() {
							@Override
							public void run() {
								ll_chat_list_voice_play
										.setBackgroundDrawable(mContext
												.getResources()
												.getDrawable(R.drawable.xfb_genjin_yuyin_bg));
							}
						}, 600);

						// 创建语音文件
						String cVoiceName = ChatFileCacheManager.getInstance()
								.createVoiceFile();

						// This local shadows the cVoiceFilePath field, which is left unchanged.
						String cVoiceFilePath = ChatFileCacheManager.getInstance()
								.getVoicePath() + File.separator + cVoiceName;

						FilePostDown f = new FilePostDown(new FileBackDataI() {

							@Override
							public void onPostBack(String postedPath,
									boolean isSuccess, Object obj) {

								if (isSuccess) {
									// startPlay runs only while no decoder exists yet.
									// switchPicture runs on every successful download.
									if (voiceDecoder == null) {
										voiceDecoder = new VoiceDecoder(
												postedPath);
										voiceDecoder.startPlay();
									}

									switchPicture(iv_chat_list_voice, time,
											postedPath);

								} else {
									Utils.toast(mContext, "语音加载失败请重试!");
								}

							}
						});

						// Downloads from the part of voice before the last '|' into a freshly
						// created cache file.
						f.execute(genjinInfo.voice.substring(0, length),
								cVoiceFilePath);

					}
				}
			});
		}
		
		// Hides all optional sections first. The remark row is shown again right after, so it is
		// visible in every state.
		rl_genjin_first_money.setVisibility(View.GONE);
		ll_genjin_rengou.setVisibility(View.GONE);
		rl_genjin_remark.setVisibility(View.GONE);

		// An absent or empty tip for the current state hides the tip line.
		String tipStr = pic_tip_map.get(currentPage);
		if(StringUtils.isNullOrEmpty(tipStr)){
			tv_pic_tip.setVisibility(View.GONE);
		}else{
			tv_pic_tip.setVisibility(View.VISIBLE);
			tv_pic_tip.setText(tipStr);
		}
		tv_pic_title.setText(pic_title_map.get(currentPage));
		rl_genjin_remark.setVisibility(View.VISIBLE);
		
		switch (currentPage) {
		case RENGOU:
			tv_genjin_status_tip.setText(currentPage.getStatutStr());
			rl_genjin_remark.setVisibility(View.VISIBLE);
			// 认购
			String award = "会员付费佣金为0元\n其中*为必填项，跟进内容和语音跟进必填其一";
			// Both spans cover one character found by lastIndexOf. This relies on the text holding
			// exactly one "0" (the fee) and one "*". Adding either character elsewhere moves the
			// highlight.
			int before = award.lastIndexOf("0");
			int afer = award.lastIndexOf("*");
			SpannableString ss = new SpannableString(award);
			ss.setSpan(new ForegroundColorSpan(Color.RED), afer, afer + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.dividerline2)), before, before + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(16, true), before, before + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD), before, before + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_genjin_remark.setText(ss);
			
			if(genjinInfo != null){
				rl_genjin_first_money.setVisibility(View.VISIBLE);
				// An empty servicemoney is shown as "0".
				award = "付费方式：" + genjinInfo.chargepattern + "\n 会员费：" + (StringUtils.isNullOrEmpty(genjinInfo.servicemoney)?"0":genjinInfo.servicemoney) + "元";
				// The last full-width colon is the one after the fee label. The span runs from
				// after it to length - 1, so it skips the trailing "元": "200" is highlighted in
				// "会员费：200元".
				before = award.lastIndexOf("：");
				ss = new SpannableString(award);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.dividerline2)), before + 1, award.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(16, true), before + 1,
						award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), before + 1,
						award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_first_pay.setText(ss);
			}
			
			ll_genjin_rengou.setVisibility(View.VISIBLE);

			ll_quekedan.setVisibility(View.VISIBLE);

			// images is reassigned only when dangfangimages is non-empty. Otherwise it keeps
			// whatever value it held before.
			String quekeimageStr = genjinInfo.dangfangimages;
			if (!StringUtils.isNullOrEmpty(quekeimageStr)) {
				images = quekeimageStr.split("\\|");
			}
			// 拜访单
			showNetPic(images, queimaglist, imagquePicArr, imagqueDelArr, pic_map.get(CurrentState.DAOFANG), pic_map.get(CurrentState.DAOFANG));

			String imageStr = genjinInfo.rengouimages;
			String[] myimages = null;
			
			if (!StringUtils.isNullOrEmpty(imageStr)) {
				myimages = imageStr.split("\\|");
			}
			// The subscription group uses the current state's count and MAX_PIC_NUM as its limit.
			showNetPic(myimages, infos, imagPicArr, imagDelArr, pic_map.get(currentPage), MAX_PIC_NUM);
			
			setRengouData();
			break;
		default:
			tv_genjin_status_tip.setText(currentPage.getStatutStr());
			ll_pic_content.setVisibility(View.GONE);
			break;
		}
	}

}
