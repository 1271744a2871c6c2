/*
 * Shows one customer follow-up record in read-only form, choosing which sections to show from the
 * record's stage. initData reads the customer, tid and t_status from the launching Intent and then
 * calls initView, registerListener, setData and loadData in that order. loadData runs
 * GetGenJinInfoAsy, which fetches the record on a background thread and, on success, stores it in
 * genjinInfo and calls initPage. initPage turns t_status into a CurrentState, resets every
 * optional section and then fills the ones that stage uses, placing image URLs into slots through
 * showNetPic. Tapping an image opens CloudCustomerGenJinPicActivity with that section's URL list.
 * Tapping the voice row downloads the voice file (cached across instances), plays it, and animates
 * the icon with a Timer that posts to mHandler.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.GenjintagInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Util;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinDetailActivity extends BaseActivity {
	private CloudGenjinInfo genjinInfo;
	/**
	 * dateFormat1 parses server times written with slashes, and dateFormat re-formats them with
	 * dashes for display; the RENGOU and QIANYUE branches of initPage use both.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private ScrollView sv_body;
	private LinearLayout ll_error;
	private String mallid;
	private MyCustomerInfo info;
	private TextView et_cloud_genjin, tv_customer_name, tv_pic_tip;
	private LinearLayout ll_header_right, ll_chat_list_voice_play;
	private LinearLayout ll_text_content, ll_chat_list_voice;
	private ImageView iv_chat_list_voice;
	private TextView tv_chat_list_voice_time, tv_award;
	private LinearLayout ll_pic_content;
	/**
	 * Width of one image slot in pixels, computed in initView so that three slots fit across the
	 * screen.
	 */
	private int pic_width;
	private int pic_heigth;
	private ImageView imageveiw;
	private List<GenjintagInfo> taglist;
	private String TAG = "bai";

	/**
	 * Maps the payment-mode text (chargepattern) to the switch case in initRengouData: 0 is
	 * member-paid, 1 is company-paid, 2 is both. Text that is not a key hides the income rows
	 * instead.
	 */
	private static HashMap<String, Integer> fufeiMap = new HashMap<String, Integer>();
	static {
		fufeiMap.put("会员付费", 0);
		fufeiMap.put("企业付费", 1);
		fufeiMap.put("会员+企业", 2);
	}
	private RelativeLayout rl_genjin_select, rl_genjin_title, rl_genjin_first_money, rl_genjin_money_path,
			rl_genjin_pay_money, rl_genjin_remark;
	private TextView tv_genjin_status_tip, tv_first_pay, tv_pic_title, tv_customer_status_icon, tv_genjin_remark,
			tv_customer_sex, tv_genjin_money_tip;

	private TextView et_projname, et_unit, et_louceng, et_house_num, et_area, et_current_price, tv_customer_proname_tip,
			et_commission, et_allowance;
	private TextView et_real_allowance, et_sure_money;
	private TextView et_pay_money;
	private RelativeLayout rl_genjin_qianyue_total;
	private TextView et_qianyue_total;
	private TextView tv_rengou_time;
	public File tempFile;
	private Dialog dialog;
	private VoiceEncoder voiceEncoder = null;
	private String cVoiceFilePath = null;
	private String voiceNetPath = null;
	/**
	 * Static, so the cache outlives this activity: it maps the full voice string ("url|seconds")
	 * to the local file already downloaded for it, which lets a later tap skip the download.
	 */
	private static Map<String, String> voicePathMap = new HashMap<String, String>();
	private Integer time;
	/**
	 * Stays CHANGGUI until initPage replaces it with the stage derived from t_status.
	 */
	private CurrentState currentPage = CurrentState.CHANGGUI;
	/**
	 * Number of image slots per stage. The DAOFANG value (5) also sets how many confirmation-sheet
	 * slots registerListener and showNetPic touch, which matches the five iv_queke views.
	 */
	private HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	/**
	 * pic_tip_map has entries only for QIANYUE and CHENGJIAO, so other stages get null and
	 * initPage hides the tip. pic_title_map has no CHANGGUI entry.
	 */
	private HashMap<CurrentState, String> pic_tip_map, pic_title_map;
	{
		pic_map.put(CurrentState.DAOFANG, 5);
		pic_map.put(CurrentState.RENGOU, 5);
		pic_map.put(CurrentState.TUIRENGOU, 5);
		pic_map.put(CurrentState.QIANYUE, 7);
		pic_map.put(CurrentState.CHENGJIAO, 7);
	}
	{
		pic_tip_map = new HashMap<CurrentState, String>();
		pic_tip_map.put(CurrentState.QIANYUE, "注：“购房合同”、“首付款发票或收据”、“成交合同“三选一（企业付费项目应有“成交确认清单”）");
		pic_tip_map.put(CurrentState.CHENGJIAO, "注：“购房合同”、“首付款发票或收据”、“成交合同“三选一（企业付费项目应有“成交确认清单”）");
	}
	{
		pic_title_map = new HashMap<CurrentState, String>();
		pic_title_map.put(CurrentState.DAOFANG, "上传到访凭证");
		pic_title_map.put(CurrentState.RENGOU, "上传认购协议书");
		pic_title_map.put(CurrentState.TUIRENGOU, "上传退认购凭证");
		pic_title_map.put(CurrentState.QIANYUE, "上传签约凭证");
		pic_title_map.put(CurrentState.CHENGJIAO, "上传签约凭证");
	}
	private int statusbarHeight = 0;
	/**
	 * Must equal the number of iv_pull_pic views bound in initView (seven), because
	 * registerListener loops over every index of imagPicArr.
	 */
	private int MAX_PIC_NUM = 7;
	RelativeLayout.LayoutParams layoutParams = null;
	private RemoteImageView[] imagPicArr = new RemoteImageView[MAX_PIC_NUM];
	/**
	 * Kept in a field so that loadData can cancel a request still running before it starts another
	 * one.
	 */
	private GetGenJinInfoAsy rengouAsy = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_genjin_detail, 1);
		setTitle("返回", "订单跟进详情", "");
		initData();
	}

	/**
	 * Hides both the body and the error panel so that neither shows while the request runs;
	 * onPostExecute makes one of them visible again.
	 */
	private void loadData() {
		sv_body.setVisibility(LinearLayout.GONE);
		ll_error.setVisibility(LinearLayout.GONE);
		if (rengouAsy != null) {
			rengouAsy.cancel(true);
			rengouAsy = null;
		}
		rengouAsy = new GetGenJinInfoAsy();
		// The endpoint name reaches doInBackground as params[0].
		rengouAsy.execute("384.aspx");
	}

	/**
	 * Reads the Intent extras and builds the screen. Any exception thrown here or in the calls
	 * below, such as a failed cast of "info" or a null info inside setData, is caught and ends the
	 * activity with a toast.
	 */
	private void initData() {
		try {
			info = (MyCustomerInfo) getIntent().getSerializableExtra("info");
			tid = getIntent().getStringExtra("tid");
			t_status = getIntent().getStringExtra("t_status");
			// Without a tid nothing can be requested, so the activity closes before any view is
			// bound.
			if (StringUtils.isNullOrEmpty(tid)) {
				toast("请求失败请重试！");
				finish();
			} else {
				initView();
				registerListener();
				setData();
				loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			finish();
		}
	}

	/**
	 * Fills the header from the Intent's MyCustomerInfo alone, so it appears before the network
	 * result arrives.
	 */
	private void setData() {
		if (StringUtils.isNullOrEmpty(info.realname)) {
			tv_customer_name.setText("暂无");
		} else {
			tv_customer_name.setText(info.realname);
		}

		String str=info.salestatus;
		if (StringUtils.isNullOrEmpty(str)) {
			tv_customer_status_icon.setVisibility(View.GONE);
		} else {
			tv_customer_status_icon.setVisibility(View.VISIBLE);
			// 成交状态显示为签约
			tv_customer_status_icon.setText("成交".equals(str) ? "签约" : str);
			
		}
		// 加上意向楼盘
		tv_customer_proname_tip.setVisibility(View.VISIBLE);
		tv_customer_proname_tip.setText("意向楼盘：" + info.require_projname);
		// 性别：1-先生；0-女士
		if (info.gender != null && "1".equals(info.gender.trim())) {
			tv_customer_sex.setText("先生");
		} else if (info.gender != null && "0".equals(info.gender.trim())) {
			tv_customer_sex.setText("女士");
		} else {
			tv_customer_sex.setText("");
		}
	}

	/**
	 * Must run after initView, because it dereferences every slot of the three image arrays that
	 * initView fills. Every slot shares the single layoutParams instance built there.
	 */
	private void registerListener() {
		ll_error.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		ll_chat_list_voice_play.setOnClickListener(this);
		for (int i = 0; i < MAX_PIC_NUM; i++) {
			imagPicArr[i].setOnClickListener(this);
			imagPicArr[i].setLayoutParams(layoutParams);
		}
		// The bound comes from pic_map (5 for DAOFANG) rather than imagquePicArr.length; both are
		// 5.
		for (int i = 0; i < pic_map.get(CurrentState.DAOFANG); i++) {
			imagquePicArr[i].setOnClickListener(this);
			imagquePicArr[i].setLayoutParams(layoutParams);
		}

		for (int i = 0; i < imagtepiArr.length; i++) {
			imagtepiArr[i].setOnClickListener(this);
			imagtepiArr[i].setLayoutParams(layoutParams);
		}
	}

	private void initView() {
		sv_body = (ScrollView) findViewById(R.id.sv_body);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		et_cloud_genjin = (TextView) findViewById(R.id.et_cloud_genjin);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_pic_tip = (TextView) findViewById(R.id.tv_pic_tip);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
		ll_text_content = (LinearLayout) findViewById(R.id.ll_text_content);
		ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
		iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
		tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
		ll_chat_list_voice.setVisibility(View.GONE);
		tv_award = (TextView) findViewById(R.id.tv_award);
		ll_pic_content = (LinearLayout) findViewById(R.id.ll_pic_content);
		ll_pic_content.setVisibility(View.GONE);
		// Example: widthPixels 1080 at density 3 gives (1080 - 180) / 3 = 300 px wide and 300 - 45
		// = 255 px high per slot.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		pic_width = metric.widthPixels;
		float density = metric.density;
		pic_width = (int) ((pic_width - 60 * density) / 3);
		pic_heigth = (int) (pic_width - 15 * density);
		layoutParams = new RelativeLayout.LayoutParams(pic_width, pic_heigth);
		// The shared params carry a 10dp top margin for every image slot.
		layoutParams.topMargin = Util.dip2px(this, 10.0F);

		rl_genjin_title = (RelativeLayout) findViewById(R.id.rl_genjin_title);
		rl_genjin_select = (RelativeLayout) findViewById(R.id.rl_genjin_select);
		rl_genjin_first_money = (RelativeLayout) findViewById(R.id.rl_genjin_first_money);
		rl_genjin_money_path = (RelativeLayout) findViewById(R.id.rl_genjin_money_path);
		rl_genjin_pay_money = (RelativeLayout) findViewById(R.id.rl_genjin_pay_money);
		rl_genjin_remark = (RelativeLayout) findViewById(R.id.rl_genjin_remark);
		ll_genjin_rengou = (LinearLayout) findViewById(R.id.ll_genjin_rengou);

		tv_genjin_status_tip = (TextView) findViewById(R.id.tv_genjin_status_tip);
		tv_first_pay = (TextView) findViewById(R.id.tv_first_pay);
		tv_pic_title = (TextView) findViewById(R.id.tv_pic_title);

		tv_customer_status_icon = (TextView) findViewById(R.id.tv_customer_status_icon);
		tv_genjin_remark = (TextView) findViewById(R.id.tv_genjin_remark);
		tv_customer_proname_tip = (TextView) findViewById(R.id.tv_customer_proname_tip);
		tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);

		tv_genjin_money_tip = (TextView) findViewById(R.id.tv_genjin_money_tip);
		// Generic image slots for the current stage's documents. Their click cases in onClick rely
		// on these ids.
		imagPicArr[0] = (RemoteImageView) findViewById(R.id.iv_pull_pic1);
		imagPicArr[1] = (RemoteImageView) findViewById(R.id.iv_pull_pic2);
		imagPicArr[2] = (RemoteImageView) findViewById(R.id.iv_pull_pic3);
		imagPicArr[3] = (RemoteImageView) findViewById(R.id.iv_pull_pic4);
		imagPicArr[4] = (RemoteImageView) findViewById(R.id.iv_pull_pic5);
		imagPicArr[5] = (RemoteImageView) findViewById(R.id.iv_pull_pic6);
		imagPicArr[6] = (RemoteImageView) findViewById(R.id.iv_pull_pic7);

		et_projname = (TextView) findViewById(R.id.et_projname);
		et_unit = (TextView) findViewById(R.id.et_unit);
		et_louceng = (TextView) findViewById(R.id.et_louceng);
		et_house_num = (TextView) findViewById(R.id.et_house_num);
		et_area = (TextView) findViewById(R.id.et_area);
		et_current_price = (TextView) findViewById(R.id.et_current_price);
		et_commission = (TextView) findViewById(R.id.et_commission);
		et_allowance = (TextView) findViewById(R.id.et_allowance);
		et_real_allowance = (TextView) findViewById(R.id.et_real_allowance);
		et_sure_money = (TextView) findViewById(R.id.et_sure_money);
		et_pay_money = (TextView) findViewById(R.id.et_pay_money);

		rl_genjin_qianyue_total = (RelativeLayout) findViewById(R.id.rl_genjin_qianyue_total);
		et_qianyue_total = (TextView) findViewById(R.id.et_qianyue_total);

		tv_rengou_time = (TextView) findViewById(R.id.tv_rengou_time);

		ll_quekedan = (LinearLayout) findViewById(R.id.ll_quekedan);
		// Five confirmation-sheet slots with matching delete icons; index i of imagquePicArr pairs
		// with index i of imagqueDelArr in showNetPic.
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
		// Hidden here; initRengouData or the DAOFANG branch of initPage shows it again.
		ll_quekedan.setVisibility(View.GONE);

		rl_rengou_time = (RelativeLayout) findViewById(R.id.rl_rengou_time);
		rl_rengou_price = (RelativeLayout) findViewById(R.id.rl_rengou_price);
		rl_qianyue_time = (RelativeLayout) findViewById(R.id.rl_qianyue_time);
		tv_qianyue_time = (TextView) findViewById(R.id.tv_qianyue_time);

		ll_tepizhengming = (LinearLayout) findViewById(R.id.ll_tepizhengming);
		// Five special-approval slots and their delete icons, paired by index like the
		// confirmation slots.
		imagtepiArr[0] = (RemoteImageView) findViewById(R.id.iv_tepi_pic1);
		imagtepiArr[1] = (RemoteImageView) findViewById(R.id.iv_tepi_pic2);
		imagtepiArr[2] = (RemoteImageView) findViewById(R.id.iv_tepi_pic3);
		imagtepiArr[3] = (RemoteImageView) findViewById(R.id.iv_tepi_pic4);
		imagtepiArr[4] = (RemoteImageView) findViewById(R.id.iv_tepi_pic5);

		imagtepiDelArr[0] = (ImageView) findViewById(R.id.iv_tepi_delete1);
		imagtepiDelArr[1] = (ImageView) findViewById(R.id.iv_tepi_delete2);
		imagtepiDelArr[2] = (ImageView) findViewById(R.id.iv_tepi_delete3);
		imagtepiDelArr[3] = (ImageView) findViewById(R.id.iv_tepi_delete4);
		imagtepiDelArr[4] = (ImageView) findViewById(R.id.iv_tepi_delete5);
		// 到访人
		rl_person_list = (RelativeLayout) findViewById(R.id.rl_person_list);
		tv_genjin_persion = (TextView) findViewById(R.id.tv_genjin_persion);

		rl_commission = (RelativeLayout) findViewById(R.id.rl_commission);
		rl_huxing = (RelativeLayout) findViewById(R.id.rl_huxing);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		rl_huyuan_income = (RelativeLayout) findViewById(R.id.rl_huyuan_income);
		et_huyuan_income = (TextView) findViewById(R.id.et_huyuan_income);
		rl_qudao_qiye_yongjin = (RelativeLayout) findViewById(R.id.rl_qudao_qiye_yongjin);
		et_qudao_qiye_yongjin = (TextView) findViewById(R.id.et_qudao_qiye_yongjin);
		rl_real_income = (RelativeLayout) findViewById(R.id.rl_real_income);
		tv_real_income = (TextView) findViewById(R.id.tv_real_income);
	}

	/**
	 * The tag check on st_key runs first, then the status-text check on statu overrides it
	 * whenever statu matches. Both QIANYUE and CHENGJIAO collapse to QIANYUE. initPage passes null
	 * for st_key, so only t_status decides: "认购" gives RENGOU, and an unmatched or null status
	 * leaves CHANGGUI.
	 */
	private CurrentState getCurrentpage(String st_key, String statu) {
		CurrentState temp = CurrentState.CHANGGUI;
		if (CurrentState.DAOFANG.getTag().equals(st_key)) {
			temp = CurrentState.DAOFANG;
		} else if (CurrentState.RENGOU.getTag().equals(st_key)) {
			temp = CurrentState.RENGOU;
		} else if (CurrentState.TUIRENGOU.getTag().equals(st_key)) {
			temp = CurrentState.TUIRENGOU;
		} else if (CurrentState.QIANYUE.getTag().equals(st_key) || CurrentState.CHENGJIAO.getTag().equals(st_key)) {
			temp = CurrentState.QIANYUE;
		}
		if (CurrentState.DAOFANG.getStatutStr().equals(statu)) {
			temp = CurrentState.DAOFANG;
		} else if (CurrentState.RENGOU.getStatutStr().equals(statu)) {
			temp = CurrentState.RENGOU;
		} else if (CurrentState.TUIRENGOU.getStatutStr().equals(statu)) {
			temp = CurrentState.TUIRENGOU;
		} else if (CurrentState.QIANYUE.getStatutStr().equals(statu) || CurrentState.CHENGJIAO.getStatutStr().equals(statu)) {
			temp = CurrentState.QIANYUE;
		}
		return temp;
	}

	/**
	 * Fills the subscription, payment and commission sections. Both the RENGOU and QIANYUE
	 * branches of initPage call it, and it needs genjinInfo to be set, including the chargepattern
	 * and servicemoney copied in onPostExecute.
	 */
	private void initRengouData() {
		ll_genjin_rengou.setVisibility(View.VISIBLE);
		rl_genjin_remark.setVisibility(View.VISIBLE); // 备注
		ll_quekedan.setVisibility(View.VISIBLE); // 确客单
		rl_genjin_remark.setVisibility(View.VISIBLE); // 确客单+备注
		// The amount is the literal 0. Because the second line contains no '0', lastIndexOf finds
		// that digit, which is then styled alone while the '*' is coloured red.
		String award = "会员付费佣金为" + 0 + "元" + "\n"
				+ "其中*为必填项，跟进内容和语音跟进必填其一";
		int before1 = award.lastIndexOf(0 + "");
		int afer = award.lastIndexOf("*");
		SpannableString ss = new SpannableString(award);
		ss.setSpan(new ForegroundColorSpan(Color.RED), afer, afer + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dividerline2)), before1, before1 + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(16, true), before1, before1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.BOLD), before1, before1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_genjin_remark.setText(ss);

		// 缴费方式
		rl_genjin_first_money.setVisibility(View.VISIBLE);
		award = "付费方式：" + genjinInfo.chargepattern + "\n" + " 会员费：" + genjinInfo.servicemoney + "元";
		// lastIndexOf finds the colon after the fee label, so the span runs from just after it to
		// length - 1. For "…会员费：500元" it styles "500" and leaves "元" plain.
		before1 = award.lastIndexOf("：");
		SpannableString ss1 = new SpannableString(award);
		ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dividerline2)), before1 + 1, award.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new AbsoluteSizeSpan(16, true), before1 + 1, award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new StyleSpan(Typeface.BOLD), before1 + 1, award.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_first_pay.setText(ss1);
		// 佣金填写
		et_projname.setText(genjinInfo.lounum);
		et_unit.setText(genjinInfo.danyuan);
		et_louceng.setText(genjinInfo.louceng);
		et_house_num.setText(genjinInfo.fangnum);
		et_area.setText(genjinInfo.area);
		et_current_price.setText(genjinInfo.total); // 总价
		
		// 佣金
		et_commission.setText(genjinInfo.commission); 
		et_allowance.setText(genjinInfo.butie);
		et_real_allowance.setText(genjinInfo.ying_butie);
		et_sure_money.setText(genjinInfo.rengoumoney);
		
		String[] image_arr = null;
		// Image fields hold several URLs joined by '|'. An empty field leaves image_arr null, and
		// showNetPic then shows only the placeholder.
		if (!StringUtils.isNullOrEmpty(genjinInfo.dangfangimages)) {
			image_arr = (genjinInfo.dangfangimages).split("\\|");
		}
		// 确客单始终都是显示的
		ll_quekedan.setVisibility(View.VISIBLE);
		// Confirmation images fill the five queke slots and are appended to queimaglist for the
		// viewer.
		showNetPic(image_arr, queimaglist, imagqueDelArr, imagquePicArr, pic_map.get(CurrentState.DAOFANG));
		// 计算佣金
		tv_huxing.setText(genjinInfo.HuXing_Combo);
		// This guard comes first because switching on a null Integer would throw while unboxing. A
		// missing or unknown payment mode hides all three income rows.
		if (StringUtils.isNullOrEmpty(genjinInfo.chargepattern) || fufeiMap.get((genjinInfo.chargepattern).trim()) == null) {
			rl_huyuan_income.setVisibility(View.GONE); // 会员收益和
			rl_qudao_qiye_yongjin.setVisibility(View.GONE); // 佣金
			rl_real_income.setVisibility(View.GONE); // 实际收益
		} else {
			// Case 0 shows only member income, case 1 only company commission; each copies its
			// figure into the real-income row.
			switch (fufeiMap.get((genjinInfo.chargepattern).trim())) {
			case 0:
				rl_commission.setVisibility(View.GONE);
				rl_huyuan_income.setVisibility(View.VISIBLE); // 会员收益和
				rl_qudao_qiye_yongjin.setVisibility(View.GONE); // 佣金
				rl_real_income.setVisibility(View.VISIBLE); // 实际收益
				et_huyuan_income.setText(genjinInfo.ChannelMemberIncome);
				tv_real_income.setText(genjinInfo.ChannelMemberIncome);
				break;
			case 1:
				rl_commission.setVisibility(View.VISIBLE);
				rl_huyuan_income.setVisibility(View.GONE); // 会员收益和
				rl_qudao_qiye_yongjin.setVisibility(View.VISIBLE); // 佣金
				rl_real_income.setVisibility(View.VISIBLE); // 实际收益
				et_qudao_qiye_yongjin.setText(genjinInfo.ChannelEnterpriseIncome);
				tv_real_income.setText(genjinInfo.ChannelEnterpriseIncome);
				break;
			case 2:
				rl_commission.setVisibility(View.VISIBLE);
				rl_qudao_qiye_yongjin.setVisibility(View.VISIBLE); // 佣金
				rl_real_income.setVisibility(View.VISIBLE); // 实际收益
				// 会员收益和
				et_huyuan_income.setText(genjinInfo.ChannelMemberIncome);
				// 渠道/企业佣金
				et_qudao_qiye_yongjin.setText(genjinInfo.ChannelEnterpriseIncome);
				// A missing or unparseable figure counts as 0.0, so the other figure still
				// produces a total.
				Double income = 0.0;
				try {
					income = Double.valueOf(genjinInfo.ChannelMemberIncome);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Double qiye = 0.0;
				try {
					qiye = Double.valueOf(genjinInfo.ChannelEnterpriseIncome);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: 1200.5 and 300 sum to 1500.5, which df formats as "1500.50"; BigDecimal
				// keeps both decimals when it prints.
				BigDecimal bigDecimal = new BigDecimal(df.format((income + qiye)));
				tv_real_income.setText(bigDecimal.toString()); // 实际收益
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs only after onPostExecute has stored genjinInfo. It first hides every optional section,
	 * then the switch re-shows only those that belong to the stage, so a section not re-shown
	 * stays hidden.
	 */
	private void initPage() {
		currentPage = getCurrentpage(null, t_status);
		tv_genjin_status_tip.setText(currentPage.getStatutStr());
		ll_pic_content.setVisibility(View.VISIBLE);
		rl_genjin_title.setVisibility(View.VISIBLE); // 跟进内容
		rl_genjin_select.setVisibility(View.VISIBLE); // 跟进进度
		rl_person_list.setVisibility(View.GONE);
		tv_award.setVisibility(View.GONE);
		ll_quekedan.setVisibility(View.GONE);
		ll_tepizhengming.setVisibility(View.GONE);
		rl_genjin_first_money.setVisibility(View.GONE);
		rl_genjin_money_path.setVisibility(View.GONE);
		rl_genjin_pay_money.setVisibility(View.GONE);
		ll_genjin_rengou.setVisibility(View.GONE);
		rl_genjin_remark.setVisibility(View.GONE);
		rl_genjin_qianyue_total.setVisibility(View.GONE);
		rl_rengou_price.setVisibility(View.GONE);
		rl_qianyue_time.setVisibility(View.GONE);

		// Only the signing stages have a tip, so for the other stages the tip view is hidden.
		String tipStr = pic_tip_map.get(currentPage);
		if (StringUtils.isNullOrEmpty(tipStr)) {
			tv_pic_tip.setVisibility(View.GONE);
		} else {
			tv_pic_tip.setVisibility(View.VISIBLE);
			tv_pic_tip.setText(tipStr);
		}
		tv_pic_title.setText(pic_title_map.get(currentPage));
		// 初始化跟进内容
		if (StringUtils.isNullOrEmpty(genjinInfo.voice)) {
			ll_chat_list_voice.setVisibility(View.GONE);
			tv_chat_list_voice_time.setVisibility(View.GONE);
			ll_text_content.setVisibility(View.VISIBLE); // 文本内容显示
			// 带上通话时长
			if (!StringUtils.isNullOrEmpty(genjinInfo.calltime)) {
				et_cloud_genjin.setText(genjinInfo.remarks + "\t" + genjinInfo.calltime);
			} else {
				et_cloud_genjin.setText(genjinInfo.remarks);
			}
		} else {
			// voice holds "url|seconds"; only the text after the last '|' is parsed as the
			// duration. With no '|' the duration is shown as 0.
			int lastIndexOf = (genjinInfo.voice).lastIndexOf("|");
			time = lastIndexOf == -1 ? 0 : Integer.valueOf((genjinInfo.voice).substring(lastIndexOf + 1, (genjinInfo.voice).length())); // 截取时间
			tv_chat_list_voice_time.setText(time + "'' ");
			ll_chat_list_voice.setVisibility(View.VISIBLE);
			tv_chat_list_voice_time.setVisibility(View.VISIBLE);
			ll_text_content.setVisibility(View.GONE);
		}

		// Stage-specific sections. The CHENGJIAO label shares the QIANYUE code, and getCurrentpage
		// returns QIANYUE for both.
		switch (currentPage) {
		case DAOFANG:
			// Shows the visitor name row only when fieldusername is present.
			if (genjinInfo != null && !StringUtils.isNullOrEmpty(genjinInfo.fieldusername)) {
				rl_person_list.setVisibility(View.VISIBLE);
				tv_genjin_persion.setText(genjinInfo.fieldusername);
			} else {
				rl_person_list.setVisibility(View.GONE);
			}
			String award;
			// A missing bonus amount is shown as 0 rather than hiding the line.
			if (genjinInfo != null && !StringUtils.isNullOrEmpty(genjinInfo.dangfangmoney)) {
				award = "到访奖金金额：" + genjinInfo.dangfangmoney + "元";
				// 奖金不为0且有文本跟进时显示文本
				if (!"0".equals(genjinInfo.dangfangmoney) && !"0.00".equals(genjinInfo.dangfangmoney)) {
					if (!StringUtils.isNullOrEmpty(genjinInfo.remarks)) {
						ll_text_content.setVisibility(View.VISIBLE);
					}
				}
			} else {
				award = "到访奖金金额：" + 0 + "元";
			}
			// Example: "到访奖金金额：200元" has the colon at index 6, so maohao is 7 and yuan is 10, and
			// the span covers "200". change is 0 or less only when the amount is empty, and then
			// plain text is shown.
			int maohao = award.indexOf("：") + 1;
			int yuan = award.length() - 1;
			int change = yuan - maohao;
			if (change > 0) {
				SpannableString ss = new SpannableString(award);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dividerline2)),
						maohao, yuan,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(18, true), maohao, yuan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), maohao, yuan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_award.setText(ss);
			} else {
				tv_award.setText(award);
			}
			tv_award.setVisibility(View.VISIBLE);
			String[] image_arr = null;
			if (!StringUtils.isNullOrEmpty(genjinInfo.dangfangimages)) {
				image_arr = (genjinInfo.dangfangimages).split("\\|");
			}
			// 到访显示确客单图片
			ll_pic_content.setVisibility(View.GONE);
			ll_quekedan.setVisibility(View.VISIBLE);
			showNetPic(image_arr, queimaglist, imagqueDelArr, imagquePicArr, pic_map.get(CurrentState.DAOFANG));
			break;
		case RENGOU:
			rl_rengou_price.setVisibility(View.VISIBLE);
			rl_qianyue_time.setVisibility(View.GONE);

			rl_rengou_time.setVisibility(View.VISIBLE); // 认购时间
			// Only values containing '/' are re-formatted from slashes to dashes. Any other value,
			// or one that fails to parse, is shown as received.
			if (!StringUtils.isNullOrEmpty(genjinInfo.rengou_time) && genjinInfo.rengou_time.contains("/")) {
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

			// Fills the shared subscription and commission sections before the subscription
			// images.
			initRengouData();

			String[] split = null;
			if (!StringUtils.isNullOrEmpty(genjinInfo.rengouimages)) {
				split = (genjinInfo.rengouimages).split("\\|");
			}
			// The paths go into infos, which the iv_pull_pic click cases hand to the image viewer.
			showNetPic(split, infos, null, imagPicArr, MAX_PIC_NUM);
			break;
		case TUIRENGOU:
			// The withdrawal stage shows only its images.
			String[] split2 = null;
			if (!StringUtils.isNullOrEmpty(genjinInfo.tuirengouimages)) {
				split2 = (genjinInfo.tuirengouimages).split("\\|");
			}
			showNetPic(split2, infos, null, imagPicArr, MAX_PIC_NUM);
			break;
		case QIANYUE:
		case CHENGJIAO:
			rl_qianyue_time.setVisibility(View.VISIBLE); // 签约时间
			rl_rengou_time.setVisibility(View.GONE); // 认购时间
			rl_rengou_price.setVisibility(View.GONE);
			
			rl_genjin_money_path.setVisibility(View.VISIBLE);
			rl_genjin_qianyue_total.setVisibility(View.VISIBLE);
			// A "贷款" pay type also shows the loan amount, with "0" when it is empty. An empty pay
			// type shows "默认".
			if ("贷款".equals(genjinInfo.paytype)) {
				rl_genjin_pay_money.setVisibility(View.VISIBLE);
				tv_genjin_money_tip.setText(genjinInfo.paytype);
				et_pay_money.setText(StringUtils.isNullOrEmpty(genjinInfo.paymoney) ? "0" : genjinInfo.paymoney);
			} else if(StringUtils.isNullOrEmpty(genjinInfo.paytype)){
				tv_genjin_money_tip.setText("默认");
				rl_genjin_pay_money.setVisibility(View.GONE);
			}else{
				tv_genjin_money_tip.setText(genjinInfo.paytype);
				rl_genjin_pay_money.setVisibility(View.GONE);
			}
			et_qianyue_total.setText(genjinInfo.dealmoney);

			// Same slash-to-dash conversion as the subscription time, with the raw value used as
			// the fallback.
			if (!StringUtils.isNullOrEmpty(genjinInfo.qianyue_time) && genjinInfo.qianyue_time.contains("/")) {
				try {
					// dateFormat1 yyyy/MM/dd HH:mm:ss
					Date date = dateFormat1.parse(genjinInfo.qianyue_time);
					// dateFormat yyyy-MM-dd HH:mm:ss
					tv_qianyue_time.setText(dateFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
					tv_qianyue_time.setText(genjinInfo.qianyue_time);
				}
			} else {
				tv_qianyue_time.setText(genjinInfo.qianyue_time);
			}
			
			// 特批证明
			if (!StringUtils.isNullOrEmpty(genjinInfo.special_img)) {
				String[] teSplit = genjinInfo.special_img.split("\\|");
				if (teSplit == null || teSplit.length == 0) {
					ll_tepizhengming.setVisibility(View.GONE);
				} else {
					ll_tepizhengming.setVisibility(View.VISIBLE);
					showNetPic(teSplit, tepiimaglist, imagtepiDelArr, imagtepiArr, imagtepiArr.length); // 特批证照
				}
			} else {
				ll_tepizhengming.setVisibility(View.GONE);
			}
			String[] qianyueImagArr = null;
			if (!StringUtils.isNullOrEmpty(genjinInfo.qianyueimages)) {
				qianyueImagArr = (genjinInfo.qianyueimages).split("\\|");
			}
			showNetPic(qianyueImagArr, infos, null, imagPicArr, MAX_PIC_NUM);
			// The signing stage also shows the shared subscription and commission data, filled
			// after the signing-specific rows.
			initRengouData();
			break;
		// CHANGGUI, or any stage without a branch, shows no image area.
		default:
			ll_pic_content.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Places URLs into slots by index, starting at slot 0. It records each placed path in infos2
	 * for the viewer and hides the slots at and above size + 1 up to desnum. With no URLs, slot 0
	 * shows a non-clickable placeholder instead. Example: three URLs with desnum 5 fill slots 0–2,
	 * hide slot 4, and leave slot 3 untouched.
	 */
	private void showNetPic(String[] split, ArrayList<String> infos2, ImageView[] imagdelArr,
			RemoteImageView[] imagArr, int desnum) {
		int size = 0;
		if (split != null && split.length > 0) {
			size = split.length;
		}
		for (int i = 0; i < size; i++) {
			String path = split[i];
			// A blank path, or an index past the last slot, is skipped while i still advances, so
			// later paths keep their own slot index.
			if (StringUtils.isNullOrEmpty_Old(path) || i >= imagArr.length) {
				continue;
			}
			imagArr[i].setNewImage(path, false);
			imagArr[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			imagArr[i].setVisibility(View.VISIBLE);
			if (imagdelArr != null) {
				// Delete icons stay INVISIBLE because this screen only displays images; INVISIBLE
				// rather than GONE keeps their space in the layout.
				imagdelArr[i].setVisibility(View.INVISIBLE);
			}
			imagArr[i].setLayoutParams(layoutParams);
			infos2.add(path);
		}
		// 无图片时显示占位图
		if (size < desnum && size == 0) {
			imagArr[size].setVisibility(View.VISIBLE);
			imagArr[size].setLayoutParams(layoutParams);
			imagArr[size].setImageResource(R.drawable.xfb_riv_pull_pic);
			if (imagdelArr != null) {
				imagdelArr[size].setVisibility(View.GONE);
			}
			imagArr[size].setClickable(false);
		}
		for (int i = size + 1; i < desnum; i++) {
			imagArr[i].setVisibility(View.GONE);
			if (imagdelArr != null) {
				imagdelArr[i].setVisibility(View.GONE);
			}
		}
	}

	private LinearLayout ll_tepizhengming;
	private RemoteImageView[] imagtepiArr = new RemoteImageView[5];// 特批证明
	private ImageView[] imagtepiDelArr = new ImageView[5];
	private LinearLayout ll_genjin_rengou; // 认购打包在一起

	/**
	 * tag holds the server's stage code and statutStr the display text. QIANYUE and CHENGJIAO
	 * share code "5". NOT carries nulls, so calling getTag().equals or getStatutStr().equals on
	 * NOT would throw; getCurrentpage and chageText2enum only call these on the other constants.
	 */
	enum CurrentState {
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO(
				"5", "成交");

		private String tag;
		private String statutStr;

		CurrentState(String tag, String str) {
			this.tag = tag;
			this.statutStr = str;
		}

		public String getTag() {
			return tag;
		}

		public String getStatutStr() {
			return statutStr;
		}
	}

	private int voiceFrame = 0;
	private TextView et_huyuan_income, et_qudao_qiye_yongjin, tv_huxing, tv_real_income;
	private RelativeLayout rl_commission, rl_huyuan_income, rl_huxing, rl_qudao_qiye_yongjin, rl_real_income; // 所有佣金
	// 人员
	private TextView tv_genjin_persion;
	private RelativeLayout rl_person_list;
	private RelativeLayout rl_rengou_time;

	/**
	 * Formats the combined income with exactly two decimals.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	private String tid = null;
	private String t_status = null;

	/**
	 * Play/stop toggle read by switchPicture: true while the animation timer runs.
	 */
	boolean isStartVoice = false;

	/** 语音播放动画计时器 */
	Timer mTimer;

	/**
	 * Created on the main thread during construction, so icon updates posted from the Timer thread
	 * run on the UI thread. msg.what is the frame to draw and arg1 the ticks left. Each case shows
	 * its frame and sets the next one, cycling 0→1→2→0. When arg1 reaches 0 it stops the timer and
	 * playback and resets the icon.
	 */
	private Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			voiceSecondsLeft = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				voiceFrame = 1;
				v.setImageResource(R.drawable.xfb_yuyind01);
				if (voiceSecondsLeft == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			case 1:
				voiceFrame = 2;
				v.setImageResource(R.drawable.xfb_yuyind02);
				if (voiceSecondsLeft == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			case 2:
				voiceFrame = 0;
				v.setImageResource(R.drawable.xfb_yuyind03);
				if (voiceSecondsLeft == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			}
		}
	};
	private VoiceDecoder voiceDecoder;
	private LinearLayout ll_quekedan; // 确客单 需要图片浏览
	private RemoteImageView[] imagquePicArr = new RemoteImageView[5];
	private ImageView[] imagqueDelArr = new ImageView[5];
	private RelativeLayout rl_rengou_price;
	private RelativeLayout rl_qianyue_time;
	private TextView tv_qianyue_time;

	/**
	 * 处理点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Routes each tap by view id. The image cases open the shared viewer with their own list.
		int id = v.getId();
		switch (id) {
		case R.id.iv_header_left:
			handleHeaderEvent(0);
			break;
		case R.id.ll_error:
			// The error panel works as a retry button that starts a new request.
			loadData();
			break;
		case R.id.iv_pull_pic1:
		case R.id.iv_pull_pic2:
		case R.id.iv_pull_pic3:
		case R.id.iv_pull_pic4:
		case R.id.iv_pull_pic5:
		case R.id.iv_pull_pic6:
		case R.id.iv_pull_pic7:
			// The start position comes from the tapped view's tag. Nothing opens until showNetPic
			// has added at least one path to infos.
			if (infos != null && infos.size() > 0) {
				String numStr = v.getTag().toString();
				int num = Integer.valueOf(numStr);
				Intent intent = new Intent(CloudCustomerGenJinDetailActivity.this, CloudCustomerGenJinPicActivity.class);
				intent.putStringArrayListExtra("list", infos);
				intent.putExtra("pos", num);
				startActivityForAnima(intent);
			}
			break;
		case R.id.iv_queke_pic1:
		case R.id.iv_queke_pic2:
		case R.id.iv_queke_pic3:
		case R.id.iv_queke_pic4:
		case R.id.iv_queke_pic5:
			if (queimaglist != null && queimaglist.size() > 0) {
				String numStr = v.getTag().toString();
				int num = Integer.valueOf(numStr);
				Intent intent = new Intent(CloudCustomerGenJinDetailActivity.this, CloudCustomerGenJinPicActivity.class);
				intent.putStringArrayListExtra("list", queimaglist);
				intent.putExtra("pos", num);
				startActivityForAnima(intent);
			}
			break;
		case R.id.iv_tepi_pic1:
		case R.id.iv_tepi_pic2:
		case R.id.iv_tepi_pic3:
		case R.id.iv_tepi_pic4:
		case R.id.iv_tepi_pic5:
			if (tepiimaglist != null && tepiimaglist.size() > 0) {
				String numStr = v.getTag().toString();
				int num = Integer.valueOf(numStr);
				Intent intent = new Intent(CloudCustomerGenJinDetailActivity.this, CloudCustomerGenJinPicActivity.class);
				intent.putStringArrayListExtra("list", tepiimaglist);
				intent.putExtra("pos", num);
				startActivityForAnima(intent);
			}
			break;
		case R.id.ll_chat_list_voice_play: // 播放语音
			// Playback writes to external storage, so the tap does nothing when no SD card is
			// present.
			if (!Utils.checkSDCardPresent()) {
				return;
			}
			if (StringUtils.isNullOrEmpty(genjinInfo.voice) || !genjinInfo.voice.startsWith("http")) {
				Utils.toast(mContext, "语音格式错误!");
				return;
			}
			// Without a '|' there is no duration to drive the animation, so the tap is ignored.
			int lastIndexOf = (genjinInfo.voice).lastIndexOf("|");
			if (lastIndexOf == -1) {
				return;
			}
			time = Integer.valueOf((genjinInfo.voice).substring(lastIndexOf + 1, (genjinInfo.voice).length())); // 截取时间
			// Shows the pressed background for 600 ms as tap feedback.
			ll_chat_list_voice_play.setBackgroundResource(R.drawable.xfb_genjin_yuyin_bg_h);
			ll_chat_list_voice_play.postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_chat_list_voice_play.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.xfb_genjin_yuyin_bg));
				}
			}, 600);
			// On a cache hit, the file plays at once without downloading.
			final String path = voicePathMap.get(genjinInfo.voice);
			if (!StringUtils.isNullOrEmpty(path)) {
				// A decoder is created only when none exists. switchPicture then toggles, so a
				// second tap during playback reaches its stop branch instead of starting again.
				if (voiceDecoder == null) {
					voiceDecoder = new VoiceDecoder(path);
					voiceDecoder.startPlay();
				}
				switchPicture(iv_chat_list_voice, time, path);
			} else {
				// The downloaded voice file goes to a new file in the chat voice cache directory.
				String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
				String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator
						+ cVoiceName;
				FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
					@Override
					public void onPostBack(final String filepath, boolean arg1, Object arg2) {
						// arg1 is the download's success flag. On success the file is cached under
						// the full voice string and played as on a cache hit.
						if (arg1) {
							voicePathMap.put(genjinInfo.voice, filepath);
							if (voiceDecoder == null) {
								voiceDecoder = new VoiceDecoder(filepath);
								voiceDecoder.startPlay();
							}
							switchPicture(iv_chat_list_voice, time, filepath);
						} else {
							Utils.toast(mContext, ("语音加载失败请重试!"));
						}
					}
				});
				// The download URL is the voice string with "|seconds" removed. It is skipped if
				// another tap has already cached the file.
				if (!voicePathMap.containsKey(genjinInfo.voice)) {
					filePostDown.execute(genjinInfo.voice.substring(0, lastIndexOf), cVoiceFilePath);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps display text to a stage and also stores it in currentPage. Text matching no stage gives
	 * NOT, and there is no branch for the CHENGJIAO text "成交".
	 */
	private CurrentState chageText2enum(String text, String qianyue) {
		if (CurrentState.CHANGGUI.getStatutStr().equals(text)) {
			return currentPage = CurrentState.CHANGGUI;
		} else if (CurrentState.DAOFANG.getStatutStr().equals(text)) {
			return currentPage = CurrentState.DAOFANG;
		} else if (CurrentState.RENGOU.getStatutStr().equals(text)) {
			return currentPage = CurrentState.RENGOU;
		} else if (CurrentState.TUIRENGOU.getStatutStr().equals(text)) {
			return currentPage = CurrentState.TUIRENGOU;
		} else if (CurrentState.QIANYUE.getStatutStr().equals(text)) {
			return currentPage = CurrentState.QIANYUE;
		} else {
			return currentPage = CurrentState.NOT;
		}
	}

	/**
	 * Stops any voice still playing when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
		}
		voiceDecoder = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
		if (statusbarHeight == 0) {
			statusbarHeight = 48;
		}
	}

	private int voiceSecondsLeft = 0;

	/**
	 * Toggles the voice animation. The first call starts a 1-second Timer that counts down from
	 * the duration; a call while running stops playback and the timer and resets the icon.
	 */
	public void switchPicture(final ImageView mImageView, final int time, final String data) {
		if (!isStartVoice) {
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				// The counter starts at time + 2 and is decremented before each send. For a
				// 3-second clip, arg1 goes 4, 3, 2, 1, 0, so the handler stops on the fifth tick,
				// about 4 seconds after the start.
				int i = time + 2;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = voiceFrame;
					msg.arg1 = i;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			// The first tick fires immediately, then once per second, on the Timer's own thread;
			// that is why each update goes through mHandler.
			mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			// The stop branch also clears the decoder, so the next tap in onClick creates a new
			// one and plays from the start.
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

	/**
	 * URL lists handed to the image viewer: special approval, stage images and confirmation sheet.
	 * showNetPic appends to them.
	 */
	private ArrayList<String> tepiimaglist = new ArrayList<String>();
	private ArrayList<String> infos = new ArrayList<String>();
	// 确客单的信息
	private ArrayList<String> queimaglist = new ArrayList<String>();

	/**
	 * Fetches the follow-up record for tid off the main thread and, in onPostExecute, either shows
	 * the page or the error panel.
	 */
	class GetGenJinInfoAsy extends AsyncTask<String, Void, QueryResult<CloudGenjinInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog, for example with Back, cancels the task, so
			// AsyncTask skips onPostExecute for it.
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetGenJinInfoAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... params) {
			QueryResult<CloudGenjinInfo> result = null;
			// Without an endpoint there is nothing to request; the null result then shows the
			// no-network message.
			if (params == null || params[0] == null) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tid", tid);
				// tid is the only request parameter. Any exception leaves result null, which
				// onPostExecute treats as having no connection.
				result = HttpApi.getQueryResultByPullXml(params[0], map, "userbehavior", CloudGenjinInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CloudGenjinInfo> result) {
			super.onPostExecute(result);
			// Dismissing also fires the listener's cancel, but the task has already finished by
			// this point.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// The page is shown only when the result code equals the one checked here and
				// exactly one record came back. Any other outcome shows the error panel with the
				// server message or a default one.
				if ("19501".equals(result.result) && result.getList() != null && result.getList().size() == 1) {
					sv_body.setVisibility(LinearLayout.VISIBLE);
					ll_error.setVisibility(LinearLayout.GONE);
					genjinInfo = result.getList().get(0);
					// The fee fields are copied from the Intent's customer, because initRengouData
					// reads chargepattern and servicemoney from genjinInfo.
					genjinInfo.chargepattern = info.chargepattern;//费用信息
					genjinInfo.servicemoney = info.servicemoney;
					// 初始化页面信息
					initPage();
				} else {
					sv_body.setVisibility(LinearLayout.GONE);
					ll_error.setVisibility(LinearLayout.VISIBLE);
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "数据获取失败，请重试！" : result.message, true);
				}
			} else {
				// A null result means the request threw or had no endpoint, and it is reported as
				// a missing network connection.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
				sv_body.setVisibility(LinearLayout.GONE);
				ll_error.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}
}
