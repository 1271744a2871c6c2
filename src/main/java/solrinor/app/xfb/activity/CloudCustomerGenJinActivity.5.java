package solrinor.app.xfb.activity;

import android.content.Context;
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
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.util.List;
import solrinor.app.xfb.entity.GenjintagInfo;
import solrinor.app.xfb.entity.ListGenjintagInfo;
import solrinor.app.xfb.utils.Util;
import solrinor.app.xfb.view.PopWindow;
import solrinor.app.xfb.view.PopWindow_5s;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinActivity extends BaseActivity {
	private RelativeLayout rl_genjin_title, rl_genjin_select, rl_genjin_first_money, rl_genjin_money_path,
			rl_genjin_pay_money, rl_genjin_remark, rl_genjin_qianyue_price, rl_rengou_time, rl_qudao_qiye_yongjin,
			rl_real_income, rl_huxing, rl_huyuan_income, rl_qianyue_time;
	private RelativeLayout rl_projname_input, rl_unit_input, rl_louceng_input, rl_house_num_input, rl_commission,
			rl_rengou_price;
	private LinearLayout ll_genjin_rengou;
	private EditText et_projname, et_unit, et_louceng, et_house_num, et_real_allowance, et_qudao_qiye_yongjin,
			et_qianyue_total, et_pay_money, et_current_price, et_area, et_sure_money, et_huyuan_income;
	private TextView tv_projname, tv_unit, tv_louceng, tv_house_num, tv_commission, tv_allowance, tv_daofang_person,
			tv_real_income, tv_huxing, tv_rengou_time, tv_qianyue_time;
	private Display display = null;
	private PopWindow mPopWindow = null;
	private PopWindow_5s mPopWindow_5s = null;
	private ProgressBar pb_chat_list_voice;
	private LinearLayout ll_pic_content, ll_genjin_status, ll_projname, ll_unit, ll_louceng, ll_house_num,
			ll_allowance, ll_real_allowance, ll_quekedan, ll_tepizhengming;
	private LinearLayout ll_header_right, ll_text_content;
	private ImageView iv_header_left;
	private int pic_heigth;
	private int pic_width;
	private float scal;
	private TextView tv_customer_proname_tip, tv_genjin_money_tip, tv_pic_title, tv_pic_tip;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	RelativeLayout.LayoutParams layoutParams;
	private List<GenjintagInfo> taglist;
	private GenjintagInfo selPage;
	private ListGenjintagInfo genjinTag = null;
	private Button btn_cloud_genjin_qianyue, btn_cloud_genjin_comein, btn_cloud_genjin_renchou, btn_video_submit;
	private int width;
	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	private RemoteImageView[] imagtepiArr;
	private ImageView[] imagtepiDelArr;
	private ScrollView sv_body;
	float density;
	private LinearLayout ll_chat_list_voice, ll_chat_list_voice_play;
	private ImageView iv_chat_list_voice, iv_fail;
	private TextView tv_chat_list_voice_time, tv_cloud_genjin_msg_num;
	private EditText et_cloud_genjin;
	/**
	 * The default state before initView picks one from the tags or sets NOT.
	 */
	private CurrentState currentPage = CurrentState.CHANGGUI;//客户详情跟进状态
	private CurrentState tempPage = null;
	private String[] arr;
	private int size = 1;
	private TextView tv_customer_name, tv_customer_sex, tv_customer_status_icon, tv_genjin_remark, tv_genjin_status_tip,
			tv_first_pay;
	private String[] pay_method;
	private String[] genjin_arr;
	private View view_line;
	private GetRenGouInfoAsy rengouAsy;
	private RelativeLayout rl_daofang_person;
	private TextView tv_award;
	private int screenW;

	/**
	 * 初始化页面基本view
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		sv_body = (ScrollView) findViewById(R.id.sv_body);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		width = dm.widthPixels;
		scal = dm.density;
		pic_width = (dm.widthPixels);
		// Each thumbnail takes a third of the screen width after 60dp of gaps, and its height is
		// 15dp less than that. At 1080px wide and density 3 this gives (1080 - 180) / 3 = 300px
		// wide and 300 - 45 = 255px high.
		pic_width = (int) ((pic_width - 60 * scal) / 3);
		pic_heigth = (int) (pic_width - 15 * scal);
		// The arr array must already exist with at least two slots before initView runs, or these
		// writes throw.
		arr[0] = "其他";
		arr[1] = "取消";
		et_cloud_genjin = (EditText) findViewById(R.id.et_cloud_genjin);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_cloud_genjin_msg_num = (TextView) findViewById(R.id.tv_cloud_genjin_msg_num);
		tv_pic_tip = (TextView) findViewById(R.id.tv_pic_tip);
		tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);
		btn_cloud_genjin_qianyue = (Button) findViewById(R.id.btn_cloud_genjin_qianyue);
		btn_cloud_genjin_comein = (Button) findViewById(R.id.btn_cloud_genjin_comein);
		btn_cloud_genjin_renchou = (Button) findViewById(R.id.btn_cloud_genjin_renchou);
		btn_video_submit = (Button) findViewById(R.id.btn_video_submit);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		ll_genjin_status = (LinearLayout) findViewById(R.id.ll_genjin_status);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
		ll_text_content = (LinearLayout) findViewById(R.id.ll_text_content);
		ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
		iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
		tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
		pb_chat_list_voice = (ProgressBar) findViewById(R.id.pb_chat_list_voice);
		// The voice row starts hidden.
		ll_chat_list_voice.setVisibility(View.GONE);
		view_line = findViewById(R.id.view_line);
		WindowManager wwm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wwm.getDefaultDisplay();
		screenW = display.getWidth();
		// Popup offsets use integer division on each term. At screenW 1080 this is 540 and 540 -
		// 54 = 486.
		mPopWindow = new PopWindow(this, null, screenW/2, screenW/2 - screenW/20);
		// At screenW 1080 this popup gets 540 and 108.
		mPopWindow_5s = new PopWindow_5s(this, null, screenW/2, screenW/10);
		tv_award = (TextView) findViewById(R.id.tv_award);

		// ++++++++++跟进状态布局++++++++++
		ll_pic_content = (LinearLayout) findViewById(R.id.ll_pic_content);
		// The picture area starts hidden.
		ll_pic_content.setVisibility(View.GONE);
		// One shared params object sized to the computed thumbnail, with a 10dp top margin.
		layoutParams = new RelativeLayout.LayoutParams(pic_width, pic_heigth);
		layoutParams.topMargin = Util.dip2px(this, 10);
		rl_genjin_title = (RelativeLayout) findViewById(R.id.rl_genjin_title);
		rl_genjin_select = (RelativeLayout) findViewById(R.id.rl_genjin_select);
		rl_genjin_first_money = (RelativeLayout) findViewById(R.id.rl_genjin_first_money);
		rl_genjin_money_path = (RelativeLayout) findViewById(R.id.rl_genjin_money_path);
		rl_genjin_pay_money = (RelativeLayout) findViewById(R.id.rl_genjin_pay_money);
		rl_genjin_remark = (RelativeLayout) findViewById(R.id.rl_genjin_remark);
		ll_genjin_rengou = (LinearLayout) findViewById(R.id.ll_genjin_rengou);
		tv_genjin_status_tip = (TextView) findViewById(R.id.tv_genjin_status_tip);
		tv_first_pay = (TextView) findViewById(R.id.tv_first_pay);
		tv_customer_status_icon = (TextView) findViewById(R.id.tv_customer_status_icon);
		tv_pic_title = (TextView) findViewById(R.id.tv_pic_title);
		tv_genjin_remark = (TextView) findViewById(R.id.tv_genjin_remark);


		tv_customer_proname_tip = (TextView) findViewById(R.id.tv_customer_proname_tip);
		tv_genjin_money_tip = (TextView) findViewById(R.id.tv_genjin_money_tip);
		// The imagPicArr and imagDelArr arrays must already hold at least seven slots each. The
		// queke and tepi arrays below need at least five.
		imagPicArr[0] = (RemoteImageView) findViewById(R.id.iv_pull_pic1);
		imagPicArr[1] = (RemoteImageView) findViewById(R.id.iv_pull_pic2);
		imagPicArr[2] = (RemoteImageView) findViewById(R.id.iv_pull_pic3);
		imagPicArr[3] = (RemoteImageView) findViewById(R.id.iv_pull_pic4);
		imagPicArr[4] = (RemoteImageView) findViewById(R.id.iv_pull_pic5);
		imagPicArr[5] = (RemoteImageView) findViewById(R.id.iv_pull_pic6);
		imagPicArr[6] = (RemoteImageView) findViewById(R.id.iv_pull_pic7);
		imagDelArr[0] = (ImageView) findViewById(R.id.iv_pull_delete1);
		imagDelArr[1] = (ImageView) findViewById(R.id.iv_pull_delete2);
		imagDelArr[2] = (ImageView) findViewById(R.id.iv_pull_delete3);
		imagDelArr[3] = (ImageView) findViewById(R.id.iv_pull_delete4);
		imagDelArr[4] = (ImageView) findViewById(R.id.iv_pull_delete5);
		imagDelArr[5] = (ImageView) findViewById(R.id.iv_pull_delete6);
		imagDelArr[6] = (ImageView) findViewById(R.id.iv_pull_delete7);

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
		rl_commission = (RelativeLayout) findViewById(R.id.rl_commission);
		tv_commission = (TextView) findViewById(R.id.tv_commission);
		ll_allowance = (LinearLayout) findViewById(R.id.ll_allowance);
		tv_allowance = (TextView) findViewById(R.id.tv_allowance);
		ll_real_allowance = (LinearLayout) findViewById(R.id.ll_real_allowance);
		et_real_allowance = (EditText) findViewById(R.id.et_real_allowance);
		et_area = (EditText) findViewById(R.id.et_area);
		et_current_price = (EditText) findViewById(R.id.et_current_price);
		et_sure_money = (EditText) findViewById(R.id.et_sure_money);
		et_pay_money = (EditText) findViewById(R.id.et_pay_money);
		rl_genjin_qianyue_price = (RelativeLayout) findViewById(R.id.rl_genjin_qianyue_price);
		et_qianyue_total = (EditText) findViewById(R.id.et_qianyue_total);
		rl_rengou_time = (RelativeLayout) findViewById(R.id.rl_rengou_time);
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
		rl_rengou_price = (RelativeLayout) findViewById(R.id.rl_rengou_price);
		rl_qianyue_time = (RelativeLayout) findViewById(R.id.rl_qianyue_time);
		tv_qianyue_time = (TextView) findViewById(R.id.tv_qianyue_time);
		rl_daofang_person = (RelativeLayout) findViewById(R.id.rl_daofang_person);
		tv_daofang_person = (TextView) findViewById(R.id.tv_daofang_person);
		ll_tepizhengming = (LinearLayout) findViewById(R.id.ll_tepizhengming);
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
		rl_huyuan_income = (RelativeLayout) findViewById(R.id.rl_huyuan_income);
		et_huyuan_income = (EditText) findViewById(R.id.et_huyuan_income);
		rl_qudao_qiye_yongjin = (RelativeLayout) findViewById(R.id.rl_qudao_qiye_yongjin);
		et_qudao_qiye_yongjin = (EditText) findViewById(R.id.et_qudao_qiye_yongjin);
		rl_real_income = (RelativeLayout) findViewById(R.id.rl_real_income);
		tv_real_income = (TextView) findViewById(R.id.tv_real_income);
		rl_huxing = (RelativeLayout) findViewById(R.id.rl_huxing);
		tv_huxing = (TextView) findViewById(R.id.tv_huxing);
		// The daofang person row starts hidden in both modes.
		rl_daofang_person.setVisibility(View.GONE);
		// Without the qudao dianshang mode, the detail rows are hidden, the state becomes NOT and
		// initPage is not called.
		if (!mApp.isQudaoDianShang()) {
			ll_genjin_status.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
			rl_genjin_select.setVisibility(View.GONE);
			tv_customer_proname_tip.setVisibility(View.GONE);
			ll_genjin_rengou.setVisibility(View.GONE);
			rl_genjin_remark.setVisibility(View.GONE);
			ll_quekedan.setVisibility(View.GONE);
			ll_tepizhengming.setVisibility(View.GONE);
			rl_rengou_price.setVisibility(View.GONE);
			rl_genjin_money_path.setVisibility(View.GONE);
			rl_genjin_pay_money.setVisibility(View.GONE);
			rl_genjin_qianyue_price.setVisibility(View.GONE);
			rl_qianyue_time.setVisibility(View.GONE);
			rl_genjin_first_money.setVisibility(View.GONE);
			currentPage = CurrentState.NOT;
		} else {
			pay_method = getResources().getStringArray(R.array.pay_method);
			// genjinTag must be set before this runs. Otherwise taglist keeps whatever it held
			// before.
			if (genjinTag != null)
				taglist = genjinTag.taglist;
			if (taglist != null && taglist.size() > 0) {
				// An existing selection is kept, and only a missing one defaults to the first tag.
				if (selPage == null)
					selPage = taglist.get(0);
				// 当前界面状态
				tempPage = getCurrentpage(selPage.st_key);
				// The branch is chosen by st_title, while tempPage comes from st_key. For the
				// rengou, chengjiao and qianyue titles, currentPage is not set here. A title that
				// matches none of these leaves currentPage at its previous value.
				if (CurrentState.CHANGGUI.getStatutStr().equals(selPage.st_title)) {
					currentPage = tempPage;
				} else if (CurrentState.RENGOU.getStatutStr().equals(selPage.st_title)
						|| CurrentState.CHENGJIAO.getStatutStr().equals(selPage.st_title)
						|| CurrentState.QIANYUE.getStatutStr().equals(selPage.st_title)) {
					// Any running rengou request is cancelled before a new one starts, so at most
					// one is in flight from this method.
					if (rengouAsy != null) {
						rengouAsy.cancel(true);
						rengouAsy = null;
					}
					rengouAsy = new GetRenGouInfoAsy();
					// The rengou, chengjiao and qianyue titles all load from the same request.
					rengouAsy.execute("287.aspx");
				} else if (CurrentState.DAOFANG.getStatutStr().equals(selPage.st_title)) {
					currentPage = tempPage;
					// For the daofang title the state is set at once, and the person list is then
					// loaded.
					new GetDaofangPersionListAsy().execute("372.aspx");
				}
				// This local size shadows the size field, which stays unchanged.
				int size = taglist.size();
				genjin_arr = new String[size];
				for (int i = 0; i < size; i++) {
					String title = taglist.get(i).st_title;
					// A chengjiao tag is listed under the qianyue text. This matches
					// getCurrentpage, which maps the chengjiao key to QIANYUE.
					if (CurrentState.CHENGJIAO.getStatutStr().equals(title)) {
						genjin_arr[i] = CurrentState.QIANYUE.getStatutStr();
					} else
						genjin_arr[i] = taglist.get(i).st_title;
				}
			}
			// initPage runs in the dianshang mode even when taglist is null or empty. In that case
			// genjin_arr is not rebuilt.
			initPage();
		}
	}
	/**
	 * Maps a tag key to its page state. A key that matches no tag falls back to CHANGGUI.
	 */
	private CurrentState getCurrentpage(String st_key) {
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
		return temp;
	}
}
