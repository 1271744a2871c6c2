/*
 * Shows a property adviser's shop-management page and fills it from one XML response. onResume
 * reloads the selected project and starts GetMyShopInfos, whose onPostExecute parses the shop
 * header and three lists (floor plans, posts, reviews) and then calls showDatas to fill the views.
 * showDatas also builds the encoded name and phone values and the thumbnail path that the share
 * link needs later. onClick routes taps to detail screens, to the floor-plan picker fed by
 * GetApartmentPicAsy, or to a share panel whose targets read urlshare. ScoreAsy runs on return
 * from a WeChat share to report the share.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.wxapi.WXEntryActivity;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.DongtaiInfos;
import solrinor.app.xfb.entity.EvaluationInfo;
import solrinor.app.xfb.entity.HuxingInfos;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.entity.RoomInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.ShareView;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 我的店铺界面
 * 
 */
public class MyShopActivity extends BaseActivity
{
	/**
	 * Share panel created on each tap of ll_share_recommend; the share-target cases in onClick
	 * dismiss it, so they rely on a panel having been opened first.
	 */
	private ShareView popupWindow;
	private LinearLayout my_huxing, my_dongtai, my_pingjia, ll_huxing1, ll_huxing2, ll_huxing3, ll_dynamic1, ll_dynamic2, ll_pingjia, ll_huxing_none, ll_dynamic_none,
			ll_comment, ll_my_infos, ll_infos_all, ll_myinfos_pro, ll_share_recommend;
	private ImageView iv_error, iv_myinfo_star1, iv_myinfo_star2, iv_myinfo_star3, iv_myinfo_star4, iv_myinfo_star5;
	private TextView tv_username, tv_proname, tv_shop_time, tv_huxing_num, tv_huxing_name, tv_area_price, tv_time, tv_huxing_name2, tv_area_price2, tv_time2,
			tv_huxing_name3, tv_area_price3, tv_time3, tv_dongtai_num, tv_projname1, tv_dynamic_time1, tv_dynamic_content1, tv_projname2, tv_dynamic_time2,
			tv_dynamic_content2, tv_good, tv_realy, tv_satisf, tv_profession, tv_name, tv_content, tv_reply_time, tv_reply_num, tv_saledhouse, tv_evaluation, tv_experience,
			tv_sale_projname, tv_myinfos_pro, tv_share_address, tv_share_loupan;
	private Button btn_submit, btn_recommend;
	private RemoteImageView riv_recommend_pic;
	private View line1, line2, line3, line4, line5, line6, line7, line_info;
	private ScrollView sv_all;
	private RemoteImageView image_user, image_user1, image_user2, image_user3, image_dynamic1, image_dynamic2, image_dynamic3, image_dynamic4, image_dynamic5,
			image_dynamic6;
	/**
	 * The three list fields start empty and are replaced by fresh parser results on each
	 * successful load, so they always hold the latest response, never a merge of several.
	 */
	private ArrayList<HuxingInfos> huxingLists = new ArrayList<HuxingInfos>();
	private ArrayList<DongtaiInfos> dongtaiLists = new ArrayList<DongtaiInfos>();
	private ArrayList<EvaluationInfo> evaluationInfos = new ArrayList<EvaluationInfo>();
	/**
	 * Parsed shop header from the last load; it stays null until a load parses, and most onClick
	 * cases read it without a null check.
	 */
	Result myshop = null;
	/**
	 * Two fixed decimals for total prices in ten-thousands, e.g. 107.4 is shown as "107.40".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Rooms with a non-zero count from the last picker request; null after a failed request and
	 * empty after the no-data code.
	 */
	private List<RoomInfo> itemlist = null;
	/**
	 * Subset of itemlist whose num equals num_added; filled here but not read elsewhere in this
	 * class.
	 */
	private List<RoomInfo> tempItemlist = null;
	/**
	 * Builder of the room picker; it is non-null only while a picker dialog is open, and both of
	 * its listeners reset it to null.
	 */
	private AlertDialog.Builder ab_select = null;
	/**
	 * Latest room request; requestAdapterPic cancels the previous one before starting a new one,
	 * so only one request at a time reaches onPostExecute.
	 */
	private GetApartmentPicAsy dataAsy = null;
	/**
	 * Project page link with the adviser's id and encoded contact fields, built when the share
	 * panel opens and reused by every share target and by copy.
	 */
	private String urlshare;
	String phone, uname, name, city;
	String cityString, phoneString, nameString, unameString;
	/**
	 * Fields ending in 1 are encoded once; the others are those values encoded a second time, and
	 * only the second set goes into urlshare.
	 */
	String UTF8City, UTF8Phone, UTF8Name, UTF8Uname, UTF8Phone1, UTF8Name1, UTF8Uname1, UTF8City1;// 短链编码
	/**
	 * Resized project thumbnail path set by showDatas; it stays unset when the shop has no
	 * projPic.
	 */
	String smallpic;
	/**
	 * Share targets passed to IntentUtils.shareUtil by index: 3 and 4 both name WeChat and differ
	 * only by the ";3" or ";4" suffix added at the call, and 5 is used for SMS.
	 */
	String packageNames[] = new String[] { "com.sina.weibo", "com.tencent.WBlog", "com.qzone","com.tencent.mm","com.tencent.mm","sms" };

	/**
	 * Static, so the moments flag set in onClick outlives this activity instance.
	 */
	private static boolean isPyq = false;
	/**
	 * Set by the two WeChat share cases and checked in onResume, so the share score request is
	 * sent at most once per share.
	 */
	private Boolean isAddScore = false;
	/**
	 * Project the shop shows; refreshed in each onResume before the load task reads its newcode.
	 */
	private ProjnameList shop_projname = null;

	/**
	 * Builds the view, binds widgets before listeners, then picks the header layout from the
	 * user's channel and type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_my_shop, 1);
		Analytics.showPageView("新房帮app-2.6.1-店铺管理");
		initViews();
		registerListener();
		// Only a user with a non-empty channel other than "dianshang" and type "0" gets a plain
		// title with the project row hidden; any other case, including missing user info, gets the
		// "楼盘列表" header button and the project row.
		if (mApp.getUserInfo_Xfb() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().guwen_channel) && !"dianshang".equals(mApp.getUserInfo_Xfb().guwen_channel) && "0".equals(mApp.getUserInfo_Xfb().xfbUserType))
		{
			setTitle("返回", "店铺管理", "");
			ll_myinfos_pro.setVisibility(View.GONE);
			tv_sale_projname.setText("销售楼盘");
		}
		else
		{
			setTitle("返回", "店铺管理", "楼盘列表");
			ll_myinfos_pro.setVisibility(View.VISIBLE);
			tv_sale_projname.setText("当前楼盘");
		}
	}

	/**
	 * Runs on first show and on every return, so the page reloads each time a detail or editing
	 * screen closes.
	 */
	@Override
	protected void onResume()
	{
		// Must come before the load task, because its doInBackground reads shop_projname.newcode
		// on a worker thread.
		shop_projname = mApp.getShop_projname(mApp.getUserInfo_Xfb());
		new GetMyShopInfos().execute();
		// Both conditions are needed: isAddScore marks that this screen started a WeChat share,
		// and WXEntryActivity.isShared marks that the share went through; resetting the flag stops
		// a repeat on the next resume.
		if (isAddScore && WXEntryActivity.isShared)
		{
			new ScoreAsy().execute();
			isAddScore = false;
		}
		super.onResume();
	}

	/**
	 * This activity is the single click listener for all tappable views, so every tap goes to
	 * onClick.
	 */
	private void registerListener()
	{
		btn_recommend.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		ll_huxing1.setOnClickListener(this);
		ll_huxing2.setOnClickListener(this);
		ll_huxing3.setOnClickListener(this);
		my_dongtai.setOnClickListener(this);
		my_huxing.setOnClickListener(this);
		my_pingjia.setOnClickListener(this);
		iv_error.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_pingjia.setOnClickListener(this);
		ll_dynamic1.setOnClickListener(this);
		ll_dynamic2.setOnClickListener(this);
		ll_my_infos.setOnClickListener(this);
		ll_share_recommend.setOnClickListener(this);
	}

	/**
	 * Ids come from the xfb_my_shop layout set in onCreate, so this must run after setView.
	 */
	private void initViews()
	{
		image_user = (RemoteImageView) findViewById(R.id.image_user);
		image_user1 = (RemoteImageView) findViewById(R.id.image_user1);
		image_user2 = (RemoteImageView) findViewById(R.id.image_user2);
		image_user3 = (RemoteImageView) findViewById(R.id.image_user3);
		my_huxing = (LinearLayout) findViewById(R.id.my_huxing);
		my_dongtai = (LinearLayout) findViewById(R.id.my_dongtai);
		my_pingjia = (LinearLayout) findViewById(R.id.my_pingjia);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_proname = (TextView) findViewById(R.id.tv_proname);
		tv_shop_time = (TextView) findViewById(R.id.tv_shop_time);
		ll_huxing_none = (LinearLayout) findViewById(R.id.ll_huxing_none);
		ll_huxing1 = (LinearLayout) findViewById(R.id.ll_huxing1);
		ll_huxing2 = (LinearLayout) findViewById(R.id.ll_huxing2);
		ll_huxing3 = (LinearLayout) findViewById(R.id.ll_huxing3);
		btn_recommend = (Button) findViewById(R.id.btn_recommend);
		tv_huxing_num = (TextView) findViewById(R.id.tv_huxing_num);
		tv_huxing_name = (TextView) findViewById(R.id.tv_huxing_name);
		tv_area_price = (TextView) findViewById(R.id.tv_area_price);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_huxing_name2 = (TextView) findViewById(R.id.tv_huxing_name2);
		tv_area_price2 = (TextView) findViewById(R.id.tv_area_price2);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_huxing_name3 = (TextView) findViewById(R.id.tv_huxing_name3);
		tv_area_price3 = (TextView) findViewById(R.id.tv_area_price3);
		tv_time3 = (TextView) findViewById(R.id.tv_time3);
		tv_dongtai_num = (TextView) findViewById(R.id.tv_dongtai_num);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_projname1 = (TextView) findViewById(R.id.tv_projname1);
		tv_dynamic_time1 = (TextView) findViewById(R.id.tv_dynamic_time1);
		tv_dynamic_content1 = (TextView) findViewById(R.id.tv_dynamic_content1);
		tv_projname2 = (TextView) findViewById(R.id.tv_projname2);
		tv_dynamic_time2 = (TextView) findViewById(R.id.tv_dynamic_time2);
		tv_dynamic_content2 = (TextView) findViewById(R.id.tv_dynamic_content2);
		image_dynamic1 = (RemoteImageView) findViewById(R.id.image_dynamic1);
		image_dynamic2 = (RemoteImageView) findViewById(R.id.image_dynamic2);
		image_dynamic3 = (RemoteImageView) findViewById(R.id.image_dynamic3);
		image_dynamic4 = (RemoteImageView) findViewById(R.id.image_dynamic4);
		image_dynamic5 = (RemoteImageView) findViewById(R.id.image_dynamic5);
		image_dynamic6 = (RemoteImageView) findViewById(R.id.image_dynamic6);
		ll_dynamic_none = (LinearLayout) findViewById(R.id.ll_dynamic_none);
		ll_dynamic1 = (LinearLayout) findViewById(R.id.ll_dynamic1);
		ll_dynamic2 = (LinearLayout) findViewById(R.id.ll_dynamic2);
		tv_good = (TextView) findViewById(R.id.tv_good);
		tv_realy = (TextView) findViewById(R.id.tv_realy);
		tv_satisf = (TextView) findViewById(R.id.tv_satisf);
		tv_profession = (TextView) findViewById(R.id.tv_profession);
		tv_profession = (TextView) findViewById(R.id.tv_profession);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		tv_reply_time = (TextView) findViewById(R.id.tv_reply_time);
		tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line6 = findViewById(R.id.line6);
		line7 = findViewById(R.id.line7);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		sv_all = (ScrollView) findViewById(R.id.sv_all);
		ll_my_infos = (LinearLayout) findViewById(R.id.ll_my_infos);
		tv_saledhouse = (TextView) findViewById(R.id.tv_saledhouse);
		tv_evaluation = (TextView) findViewById(R.id.tv_evaluation);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		iv_myinfo_star1 = (ImageView) findViewById(R.id.iv_myinfo_star1);
		iv_myinfo_star2 = (ImageView) findViewById(R.id.iv_myinfo_star2);
		iv_myinfo_star3 = (ImageView) findViewById(R.id.iv_myinfo_star3);
		iv_myinfo_star4 = (ImageView) findViewById(R.id.iv_myinfo_star4);
		iv_myinfo_star5 = (ImageView) findViewById(R.id.iv_myinfo_star5);
		tv_sale_projname = (TextView) findViewById(R.id.tv_sale_projname);
		tv_myinfos_pro = (TextView) findViewById(R.id.tv_myinfos_pro);
		ll_infos_all = (LinearLayout) findViewById(R.id.ll_infos_all);
		line_info = findViewById(R.id.line_info);
		ll_myinfos_pro = (LinearLayout) findViewById(R.id.ll_myinfos_pro);
		riv_recommend_pic = (RemoteImageView) findViewById(R.id.riv_recommend_pic);
		tv_share_loupan = (TextView) findViewById(R.id.tv_share_loupan);
		tv_share_address = (TextView) findViewById(R.id.tv_share_address);
		ll_share_recommend = (LinearLayout) findViewById(R.id.ll_share_recommend);
	}

	/**
	 * Opens the floor-plan detail for one hid; currentTag 0 is passed unchanged to the detail
	 * screen.
	 */
	private void getHuxingDetail(String hid)
	{
		Intent intent = new Intent(mContext, ApartmentDetailActivity.class);
		intent.putExtra("hid", hid);
		intent.putExtra("currentTag", 0);
		startActivityForAnima(intent);
	}

	/**
	 * Opens the detail of one shop post by its dtid.
	 */
	private void getDongtaiDetail(String dtid)
	{
		Intent intent = new Intent(mContext, ShopInfoDetailActivity.class);
		intent.putExtra("dtid", dtid);
		startActivityForAnima(intent);
	}

	/**
	 * Handles taps on this page and on the share panel, because ShareView is given this activity
	 * as its listener; each case logs an analytics event before acting.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
		// The error image is shown only after a failed load, so tapping it retries the same
		// request.
		case R.id.iv_error:
			new GetMyShopInfos().execute();
			break;
		// Its analytics label matches the "楼盘列表" right header text set in onCreate; it opens the
		// project switcher, and the next onResume loads the project chosen there.
		case R.id.ll_header_right:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "楼盘列表");
			intent.setClass(this, MyShopProjnameChangeActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.btn_submit:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "立即发布");
			Intent intent1 = new Intent(mContext, ShopInfoSpeechActivity.class);
			startActivityForAnima(intent1);
			break;
		case R.id.btn_recommend:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "立即推荐");
			// Loads room types first; the picker or the no-data dialog appears only when that
			// request finishes.
			requestAdapterPic();
			break;

		// Passes the current basic-info fields so the edit screen starts from the loaded values.
		case R.id.ll_my_infos:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "基本信息");
			intent1 = new Intent(mContext, MyShopInfosActivity.class);
			intent1.putExtra("saledhouse", myshop.saledhouse);
			intent1.putExtra("experience", myshop.experience);
			intent1.putExtra("evaluation", myshop.evaluation);
			intent1.putExtra("putongsale", shop_projname.projname);
			startActivityForAnima(intent1);
			break;

		case R.id.ll_share_recommend:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "推荐按钮");
			// A new panel is built on every tap, and urlshare is rebuilt here from the values
			// showDatas encoded for the last load.
			popupWindow = new ShareView(this, this);
			popupWindow.showAtLocation(findViewById(R.id.sv_all), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.setCopyLinkVisibility(View.VISIBLE);
			// With no tel400 the phone parameter is left empty; otherwise the twice-encoded
			// "prefix转extension" text is sent.
			if (StringUtils.isNullOrEmpty(myshop.tel400))
			{
				urlshare = "http://m.newhomes.example/xf/" + myshop.citysuo + "/" + myshop.newcode + ".html" + "?&zygwId=" + mApp.getUserInfo_Xfb().userid + "&phone=" + "&uname=" + UTF8Uname + "&name="
						+ UTF8Name + "&photo=" + myshop.projPic + "&type=xfb";
			}
			else
			{
				urlshare = "http://m.newhomes.example/xf/" + myshop.citysuo + "/" + myshop.newcode + ".html" + "?&zygwId=" + mApp.getUserInfo_Xfb().userid + "&phone=" + UTF8Phone + "&uname=" + UTF8Uname + "&name="
						+ UTF8Name + "&photo=" + myshop.projPic + "&type=xfb";
			}
			break;
		case R.id.my_huxing:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "户型推荐");
			intent1 = new Intent(mContext, RecommenApartmentdActivity.class);
			intent1.putExtra("citysuo", myshop.citysuo);
			intent1.putExtra("district", myshop.district);
			intent1.putExtra("tel400_prefix", myshop.tel400_prefix);
			intent1.putExtra("tel400", myshop.tel400);
			intent1.putExtra("uname", myshop.username);
			intent1.putExtra("name", myshop.realname);
			startActivityForAnima(intent1);
			break;
		// Each of the three plan rows opens the plan at its own list index; showDatas shows a row
		// only when the list is long enough for it.
		case R.id.ll_huxing1:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "户型列表");
			if (huxingLists != null && huxingLists.get(0) != null)
			{
				getHuxingDetail(huxingLists.get(0).hid);
			}
			break;
		case R.id.ll_huxing2:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "户型列表");
			if (huxingLists != null && huxingLists.get(1) != null)
			{
				getHuxingDetail(huxingLists.get(1).hid);
			}
			break;
		case R.id.ll_huxing3:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "户型列表");
			if (huxingLists != null && huxingLists.get(2) != null)
			{
				getHuxingDetail(huxingLists.get(2).hid);
			}
			break;
		case R.id.my_dongtai:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "我的动态");
			intent1 = new Intent(mContext, MyDynamicOfShopActivity.class);
			startActivityForAnima(intent1);
			break;
		// The two post rows map to list indexes 0 and 1, the same order setDongtai1 and
		// setDongtai2 use.
		case R.id.ll_dynamic1:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "动态列表");
			if (dongtaiLists != null && dongtaiLists.get(0) != null)
			{
				getDongtaiDetail(dongtaiLists.get(0).dtid);
			}
			break;
		case R.id.ll_dynamic2:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "动态列表");
			if (dongtaiLists != null && dongtaiLists.get(1) != null)
			{
				getDongtaiDetail(dongtaiLists.get(1).dtid);
			}
			break;
		// The header, the comment block and the review row all open the same review list with the
		// comment count.
		case R.id.my_pingjia:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "评价列表");
			intent1 = new Intent(mContext, ShopMyAppraiseActivity.class);
			intent1.putExtra("myreply", myshop.comment_count);
			startActivityForAnima(intent1);
			break;
		case R.id.ll_comment:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "我的评价");
			intent1 = new Intent(mContext, ShopMyAppraiseActivity.class);
			intent1.putExtra("myreply", myshop.comment_count);
			startActivityForAnima(intent1);
			break;
		case R.id.ll_pingjia:
			Analytics.trackEvent("新房帮app-2.6.1-我的店铺页", "点击", "我的评价");
			intent1 = new Intent(mContext, ShopMyAppraiseActivity.class);
			intent1.putExtra("myreply", myshop.comment_count);
			startActivityForAnima(intent1);
			break;
	
		// Marks that a WeChat share is pending so onResume can report it once the user returns.
		case R.id.iv_wechat_friends:
			isAddScore=true;
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "微信好友");
			// Chooses the description by which fields exist: all six give region and price,
			// dropping price gives region only, and price without name or region gives price only;
			// e.g. a shop with no projPrice takes the second branch and sends "所在区域:" plus the
			// district.
			if (!StringUtils.isNullOrEmpty(myshop.projname) && !StringUtils.isNullOrEmpty(myshop.projDistrict) && !StringUtils.isNullOrEmpty(myshop.projPrice)
					&& !StringUtils.isNullOrEmpty(myshop.projPic) && !StringUtils.isNullOrEmpty(myshop.newcode) && !StringUtils.isNullOrEmpty(myshop.citysuo))
			{
				IntentUtils.shareUtil(mContext, packageNames[3] + ";3", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "所在区域:" + myshop.projDistrict + ";价格: "
						+ myshop.projPrice, smallpic, urlshare);
			}
			else if (!StringUtils.isNullOrEmpty(myshop.projname) && !StringUtils.isNullOrEmpty(myshop.projDistrict) && !StringUtils.isNullOrEmpty(myshop.projPic)
					&& !StringUtils.isNullOrEmpty(myshop.newcode) && !StringUtils.isNullOrEmpty(myshop.citysuo))
			{
				IntentUtils.shareUtil(mContext, packageNames[3] + ";3", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "所在区域:" + myshop.projDistrict, smallpic,
						urlshare);
			}
			else if (!StringUtils.isNullOrEmpty(myshop.projPrice) && !StringUtils.isNullOrEmpty(myshop.projPic) && !StringUtils.isNullOrEmpty(myshop.newcode)
					&& !StringUtils.isNullOrEmpty(myshop.citysuo))
			{
				IntentUtils.shareUtil(mContext, packageNames[3] + ";3", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "价格: " + myshop.projPrice, smallpic, urlshare);
			}
			else
			{
				// When none of the field sets is complete, the full region-and-price text is sent
				// with whatever values the fields hold.
				IntentUtils.shareUtil(mContext, packageNames[3] + ";3", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "所在区域:" + myshop.projDistrict + ";价格: "
						+ myshop.projPrice, smallpic, urlshare);
			}
			popupWindow.dismiss();
			break;
		// Same field checks as the friend share, with index 4 and the ";4" suffix, and it also
		// sets the static isPyq flag.
		case R.id.iv_wechat_friends_circle:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "微信朋友圈");
			isPyq=true;
			isAddScore=true;
			if (!StringUtils.isNullOrEmpty(myshop.projDistrict) && !StringUtils.isNullOrEmpty(myshop.projPrice) && !StringUtils.isNullOrEmpty(myshop.projPic)
					&& !StringUtils.isNullOrEmpty(myshop.citysuo) && !StringUtils.isNullOrEmpty(myshop.newcode))
			{
				IntentUtils.shareUtil(mContext, packageNames[4] + ";4", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "所在区域:" + myshop.projDistrict + ";价格:"
						+ myshop.projPrice, smallpic, urlshare);
			}
			else if (!StringUtils.isNullOrEmpty(myshop.projname) && !StringUtils.isNullOrEmpty(myshop.projDistrict) && !StringUtils.isNullOrEmpty(myshop.projPic)
					&& !StringUtils.isNullOrEmpty(myshop.newcode) && !StringUtils.isNullOrEmpty(myshop.citysuo))
			{
				IntentUtils.shareUtil(mContext, packageNames[4] + ";4", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "所在区域:" + myshop.projDistrict, smallpic,
						urlshare);
			}
			else if (!StringUtils.isNullOrEmpty(myshop.projPrice) && !StringUtils.isNullOrEmpty(myshop.projPic) && !StringUtils.isNullOrEmpty(myshop.newcode)
					&& !StringUtils.isNullOrEmpty(myshop.citysuo))
			{
				IntentUtils.shareUtil(mContext, packageNames[4] + ";4", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "价格:" + myshop.projPrice, smallpic, urlshare);
			}
			else
			{
				IntentUtils.shareUtil(mContext, packageNames[4] + ";4", "亲们，" + myshop.projname + "楼盘在搞活动，快来淘淘看哦！", "所在区域:" + myshop.projDistrict + ";价格:"
						+ myshop.projPrice, smallpic, urlshare);
			}
			popupWindow.dismiss();
			break;
		// SMS has no title or image, so the link is joined straight onto the body text.
		case R.id.iv_sms:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "短信");
			if(!StringUtils.isNullOrEmpty(myshop.projDistrict)&&!StringUtils.isNullOrEmpty(myshop.projPrice)&&
					!StringUtils.isNullOrEmpty(myshop.citysuo)&&!StringUtils.isNullOrEmpty(myshop.newcode)&&!StringUtils.isNullOrEmpty(myshop.projname))
			{
				// Body reads name, region and price followed by urlshare with no separator.
				IntentUtils.shareUtil(mContext,packageNames[5],"","项目名称:"+myshop.projname+";所在区域:"+myshop.projDistrict+"  价格:"+myshop.projPrice+urlshare,"","");
			}
			else if(!StringUtils.isNullOrEmpty(myshop.projDistrict)&&!StringUtils.isNullOrEmpty(myshop.citysuo)&&
					!StringUtils.isNullOrEmpty(myshop.newcode)&&!StringUtils.isNullOrEmpty(myshop.projname))
			{
				IntentUtils.shareUtil(mContext,packageNames[5],"","项目名称:"+myshop.projname+";所在区域:"+myshop.projDistrict+urlshare,"","");
			}
			else
			{
				IntentUtils.shareUtil(mContext,packageNames[5],"","项目名称:"+myshop.projname+";所在区域:"+myshop.projDistrict+"  价格:"+myshop.projPrice+urlshare,"","");
			}
			popupWindow.dismiss();
			break;
		// Email uses the same field checks as SMS; the middle case replaces the price with ";"
		// before the link.
		case R.id.iv_email:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "邮件");
			if(!StringUtils.isNullOrEmpty(myshop.projDistrict)&&!StringUtils.isNullOrEmpty(myshop.projPrice)&&
					!StringUtils.isNullOrEmpty(myshop.citysuo)&&!StringUtils.isNullOrEmpty(myshop.projname)&&
					!StringUtils.isNullOrEmpty(myshop.newcode))
			{
				IntentUtils.sendEmail(mContext,"","项目名称:"+myshop.projname+";所在区域:"+myshop.projDistrict+";价格:"+myshop.projPrice+urlshare,"邮件标题");
			}
			else if(!StringUtils.isNullOrEmpty(myshop.projDistrict)&&!StringUtils.isNullOrEmpty(myshop.citysuo)&&
					!StringUtils.isNullOrEmpty(myshop.projname)&&!StringUtils.isNullOrEmpty(myshop.newcode))
			{
				IntentUtils.sendEmail(mContext,"","项目名称:"+myshop.projname+";所在区域:"+myshop.projDistrict+";"+urlshare,"邮件标题");
			}
			else
			{
				IntentUtils.sendEmail(mContext,"","项目名称:"+myshop.projname+";所在区域:"+myshop.projDistrict+";价格:"+myshop.projPrice+urlshare,"邮件标题");
			}
			popupWindow.dismiss();
			break;
		// Puts only the share link on the clipboard, using the text-only android.text
		// ClipboardManager.
		case R.id.iv_copy:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "复制");
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(urlshare);
			Utils.toast(mContext, "已复制链接");
			popupWindow.dismiss();
			break;
		case R.id.btn_cancel_share:
			Analytics.trackEvent("新房帮app-2.6.1-店铺管理页", "点击", "取消");
			popupWindow.dismiss();
			break;
		default:
			break;
		}
		// Passed on after the local switch so BaseActivity also sees every tap, including ids this
		// switch ignores.
		super.onClick(v);
	}

	/**
	 * Fills the page from myshop and the three lists; it is called only after a load whose result
	 * code is "12700". The header part is skipped when myshop is null, but the list parts always
	 * run.
	 */
	private void showDatas()
	{
		if (myshop != null)
		{
			if (!StringUtils.isNullOrEmpty(myshop.license_url))
			{
				image_user.setNewImage(myshop.license_url, false);
			}
			else
			{
				image_user.setBackgroundResource(R.drawable.xfb_user_default);
			}
			tv_username.setText(myshop.realname);
			// The project name comes from the locally chosen project, not from the server header.
			tv_proname.setText(shop_projname.projname);
			tv_shop_time.setText(myshop.kaidian);
			tv_huxing_num.setText("(" + myshop.huxing_count + ")");
			tv_dongtai_num.setText("(" + myshop.dongtai_count + ")");
			tv_reply_num.setText("(" + myshop.comment_count + ")");
			tv_good.setText("好评率" + myshop.comment_good_per);
			tv_realy.setText("真实度" + myshop.zhenshi_score);
			tv_satisf.setText("满意度" + myshop.manyi_score);
			tv_profession.setText("专业度" + myshop.zhuanye_score);
			// An empty evaluation hides the whole basic-info block even when saledhouse or
			// experience have values.
			if (StringUtils.isNullOrEmpty(myshop.evaluation))
			{
				ll_infos_all.setVisibility(View.GONE);
				line_info.setVisibility(View.GONE);
			}
			else
			{
				ll_infos_all.setVisibility(View.VISIBLE);
				line_info.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(myshop.saledhouse))
				{
					tv_saledhouse.setText(myshop.saledhouse);
				}
				else
				{
					tv_saledhouse.setText("");
				}
				if (!StringUtils.isNullOrEmpty(myshop.experience))
				{
					tv_experience.setText(myshop.experience + "年");
				}
				else
				{
					tv_experience.setText("");
				}
				if (!StringUtils.isNullOrEmpty(myshop.evaluation))
				{
					tv_evaluation.setText(myshop.evaluation);
				}
				else
				{
					tv_evaluation.setText("");
				}
			}
			// Address line combines what exists: district and price joined by two spaces, either
			// one alone, or empty text.
			if (!StringUtils.isNullOrEmpty(myshop.projDistrict) && !StringUtils.isNullOrEmpty(myshop.projPrice))
			{
				tv_share_address.setText(myshop.projDistrict + "  " + myshop.projPrice);
			}
			else if (!StringUtils.isNullOrEmpty(myshop.projDistrict))
			{
				tv_share_address.setText(myshop.projDistrict);
			}
			else if (!StringUtils.isNullOrEmpty(myshop.projPrice))
			{
				tv_share_address.setText(myshop.projPrice);
			}
			else
			{
				tv_share_address.setText("");
			}
			
			if (!StringUtils.isNullOrEmpty(myshop.projPic))
			{
				// Thumbnail path sized 152 by 144 through ImageUtils; it also feeds smallpic for
				// the WeChat shares.
				smallpic = ImageUtils.getImgPath(myshop.projPic, 152, 144);
				riv_recommend_pic.setNewImage(smallpic, false);
			}
			if (!StringUtils.isNullOrEmpty(myshop.projname))
			{
				tv_share_loupan.setText(myshop.projname);
			}
			else
			{
				tv_share_loupan.setText("");
			}
			// Phone text is the prefix, "转", then the extension, e.g. prefix "4008" and extension
			// "123" give "4008转123".
			phone = myshop.tel400_prefix + "转" + myshop.tel400;
			uname = mApp.getUserInfo_Xfb().username;
			if (!StringUtils.isNullOrEmpty(myshop.realname))
			{
				name = myshop.realname;
			}
			else
			{
				name = "";
			}
			if (!StringUtils.isNullOrEmpty(myshop.city))
			{
				city = myshop.city;
			}
			else
			{
				city = "";
			}
			// Decoding the UTF-8 bytes with the platform default charset, which is UTF-8 on
			// Android, gives back the same text; any encoding error is only printed and leaves the
			// old encoded values in place.
			try
			{
				
				cityString = new String(city.getBytes("UTF-8"));
				phoneString = new String(phone.getBytes("UTF-8"));
				unameString = new String(uname.getBytes("UTF-8"));
				nameString = new String(name.getBytes("UTF-8"));
				// First URL encoding, e.g. "张" becomes "%E5%BC%A0" and a space becomes "+".
				UTF8Phone1=URLEncoder.encode(phoneString,"UTF-8");
				UTF8Name1=URLEncoder.encode(nameString,"UTF-8");
				UTF8Uname1=URLEncoder.encode(unameString,"UTF-8");
				// Second encoding of the already encoded text, so "%E5%BC%A0" becomes
				// "%25E5%25BC%25A0" and "+" becomes "%2B"; these are the values placed in
				// urlshare.
				UTF8Phone=URLEncoder.encode(UTF8Phone1,"UTF-8");
				UTF8Name=URLEncoder.encode(UTF8Name1,"UTF-8");
				UTF8Uname=URLEncoder.encode(UTF8Uname1,"UTF-8");
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// scorelevel gives the count of lit icons and the scorelevel_new prefix picks the
			// picture: "[star]" uses stars and "[jewel]" uses diamonds. For example level 3 with
			// "[star]" lights the first three icons; levels outside 1 to 5 or other prefixes leave
			// the icons as they were.
			if (!StringUtils.isNullOrEmpty(myshop.scorelevel) && myshop.scorelevel_new.startsWith("[star]"))
			{
				int starlevel = Integer.valueOf(myshop.scorelevel);
				switch (starlevel)
				{
				case 1:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_star);
					break;
				case 2:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_star);
					break;
				case 3:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star3.setBackgroundResource(R.drawable.xfb_star);
					break;
				case 4:
					iv_myinfo_star1.setImageResource(R.drawable.xfb_star);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star3.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star4.setBackgroundResource(R.drawable.xfb_star);
					break;
				case 5:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star3.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star4.setBackgroundResource(R.drawable.xfb_star);
					iv_myinfo_star5.setBackgroundResource(R.drawable.xfb_star);
					break;

				default:
					break;
				}
			}
			else if(!StringUtils.isNullOrEmpty(myshop.scorelevel) && myshop.scorelevel_new.startsWith("[jewel]"))
			{
				// Same count rule as the star branch, drawn with the diamond picture.
				int jewellevel=Integer.valueOf(myshop.scorelevel);
				switch (jewellevel)
				{
				case 1:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_diamond);
					break;
				case 2:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_diamond);
					break;
				case 3:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star3.setBackgroundResource(R.drawable.xfb_diamond);
					break;
				case 4:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star3.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star4.setBackgroundResource(R.drawable.xfb_diamond);
					break;
				case 5:
					iv_myinfo_star1.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star2.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star3.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star4.setBackgroundResource(R.drawable.xfb_diamond);
					iv_myinfo_star5.setBackgroundResource(R.drawable.xfb_diamond);
					break;

				default:
					break;
				}
			}
		}
		// Shows one plan row per item for one to three items. Each setHuxingN call also fills the
		// rows before it, and a list longer than three matches no branch, so the rows keep their
		// earlier state.
		if (huxingLists != null && huxingLists.size() != 0)
		{
			if (huxingLists.size() == 1)
			{
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				ll_huxing1.setVisibility(View.VISIBLE);
				ll_huxing2.setVisibility(View.GONE);
				ll_huxing3.setVisibility(View.GONE);
				ll_huxing_none.setVisibility(View.GONE);
				setHuxing1();
			}
			else if (huxingLists.size() == 2)
			{
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.GONE);
				ll_huxing1.setVisibility(View.VISIBLE);
				ll_huxing2.setVisibility(View.VISIBLE);
				ll_huxing3.setVisibility(View.GONE);
				ll_huxing_none.setVisibility(View.GONE);
				setHuxing2();
			}
			else if (huxingLists.size() == 3)
			{
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				ll_huxing1.setVisibility(View.VISIBLE);
				ll_huxing2.setVisibility(View.VISIBLE);
				ll_huxing3.setVisibility(View.VISIBLE);
				ll_huxing_none.setVisibility(View.GONE);
				setHuxing3();
			}

		}
		else
		{
			// With no plans only the first divider and the empty hint stay visible.
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			ll_huxing1.setVisibility(View.GONE);
			ll_huxing2.setVisibility(View.GONE);
			ll_huxing3.setVisibility(View.GONE);
			ll_huxing_none.setVisibility(View.VISIBLE);
		}
		// Same scheme for posts with up to two rows; more than two matches no branch.
		if (dongtaiLists != null && dongtaiLists.size() != 0)
		{
			if (dongtaiLists.size() == 1)
			{
				ll_dynamic1.setVisibility(View.VISIBLE);
				ll_dynamic2.setVisibility(View.GONE);
				ll_dynamic_none.setVisibility(View.GONE);
				line4.setVisibility(View.VISIBLE);
				line5.setVisibility(View.GONE);
				setDongtai1();
			}
			else if (dongtaiLists.size() == 2)
			{
				ll_dynamic1.setVisibility(View.VISIBLE);
				ll_dynamic2.setVisibility(View.VISIBLE);
				ll_dynamic_none.setVisibility(View.GONE);
				line4.setVisibility(View.VISIBLE);
				line5.setVisibility(View.VISIBLE);
				setDongtai2();
			}
		}
		else
		{
			ll_dynamic1.setVisibility(View.GONE);
			ll_dynamic2.setVisibility(View.GONE);
			line4.setVisibility(View.VISIBLE);
			ll_dynamic_none.setVisibility(View.VISIBLE);
			line5.setVisibility(View.GONE);
		}

		// Shows only the first review; an empty username falls back to "热心用户".
		if (evaluationInfos != null && evaluationInfos.size() > 0 && evaluationInfos.get(0) != null)
		{
			ll_comment.setVisibility(View.VISIBLE);
			line6.setVisibility(View.VISIBLE);
			line7.setVisibility(View.VISIBLE);
			ll_pingjia.setVisibility(View.VISIBLE);
			EvaluationInfo evaluationInfo = evaluationInfos.get(0);
			if (!StringUtils.isNullOrEmpty(evaluationInfo.username))
			{
				tv_name.setText(evaluationInfo.username + "");
			}
			else
			{
				tv_name.setText("热心用户");
			}
			tv_reply_time.setText(evaluationInfos.get(0).addtime + "");
			tv_content.setText(evaluationInfos.get(0).content + "");
		}
		else
		{

			ll_pingjia.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			line6.setVisibility(View.GONE);
			line7.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills post row one, whose three image slots take the first three comma-separated links in
	 * pics.
	 */
	private void setDongtai1()
	{
		DongtaiInfos info = dongtaiLists.get(0);
		tv_projname1.setText(info.title);
		tv_dynamic_content1.setText(info.content);
		// The all-zero timestamp is treated as no time, so the field is cleared instead of
		// formatted.
		if (!StringUtils.isNullOrEmpty(info.add_time) && !info.add_time.equals("0000-00-00 00:00:00"))
		{
			tv_dynamic_time1.setText(StringUtils.getStringForDate(info.add_time));
		}
		else
		{
			tv_dynamic_time1.setText("");
		}
		// split drops trailing empty parts, so ",," gives length 0 and hides all slots, while ""
		// gives one empty part whose slot is then hidden by the empty check; four or more links
		// match no branch and the slots keep their earlier state.
		String[] pics = info.pics.split(",");
		if (pics.length == 0)
		{
			image_dynamic1.setVisibility(View.GONE);
			image_dynamic2.setVisibility(View.GONE);
			image_dynamic3.setVisibility(View.GONE);
		}
		else if (pics.length == 1)
		{
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://"))
			{
				image_dynamic1.setVisibility(View.VISIBLE);
				image_dynamic1.setNewImage(pics[0], false);
			}
			else
			{
				image_dynamic1.setVisibility(View.GONE);
			}
			image_dynamic2.setVisibility(View.GONE);
			image_dynamic3.setVisibility(View.GONE);
		}
		else if (pics.length == 2)
		{
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://"))
			{
				image_dynamic1.setVisibility(View.VISIBLE);
				image_dynamic1.setNewImage(pics[0], false);
			}
			else
			{
				image_dynamic1.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://"))
			{
				image_dynamic2.setVisibility(View.VISIBLE);
				image_dynamic2.setNewImage(pics[1], false);
			}
			else
			{
				image_dynamic2.setVisibility(View.GONE);
			}

			image_dynamic3.setVisibility(View.GONE);
		}
		else if (pics.length == 3)
		{
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://"))
			{
				image_dynamic1.setVisibility(View.VISIBLE);
				image_dynamic1.setNewImage(pics[0], false);
			}
			else
			{
				image_dynamic1.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://"))
			{
				image_dynamic2.setVisibility(View.VISIBLE);
				image_dynamic2.setNewImage(pics[1], false);
			}
			else
			{
				image_dynamic2.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(pics[2]) && pics[2].startsWith("http://"))
			{
				image_dynamic3.setVisibility(View.VISIBLE);
				image_dynamic3.setNewImage(pics[2], false);
			}
			else
			{
				image_dynamic3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills row one by calling setDongtai1, then row two from item 1 into image slots four to six
	 * with the same rules.
	 */
	private void setDongtai2()
	{
		setDongtai1();
		DongtaiInfos info = dongtaiLists.get(1);
		tv_projname2.setText(info.title);
		tv_dynamic_content2.setText(info.content);
		if (!StringUtils.isNullOrEmpty(info.add_time) && !info.add_time.equals("0000-00-00 00:00:00"))
		{
			tv_dynamic_time2.setText(StringUtils.getStringForDate(info.add_time));
		}
		else
		{
			tv_dynamic_time2.setText("");
		}
		String[] pics = info.pics.split(",");
		if (pics.length == 0)
		{
			image_dynamic4.setVisibility(View.GONE);
			image_dynamic5.setVisibility(View.GONE);
			image_dynamic6.setVisibility(View.GONE);
		}
		else if (pics.length == 1)
		{
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://"))
			{
				image_dynamic4.setVisibility(View.VISIBLE);
				image_dynamic4.setNewImage(pics[0], false);
			}
			else
			{
				image_dynamic4.setVisibility(View.GONE);
			}
			image_dynamic5.setVisibility(View.GONE);
			image_dynamic6.setVisibility(View.GONE);
		}
		else if (pics.length == 2)
		{
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://"))
			{
				image_dynamic4.setVisibility(View.VISIBLE);
				image_dynamic4.setNewImage(pics[0], false);
			}
			else
			{
				image_dynamic4.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://"))
			{
				image_dynamic5.setVisibility(View.VISIBLE);
				image_dynamic5.setNewImage(pics[1], false);
			}
			else
			{
				image_dynamic5.setVisibility(View.GONE);
			}

			image_dynamic6.setVisibility(View.GONE);
		}
		else if (pics.length == 3)
		{
			if (!StringUtils.isNullOrEmpty(pics[0]) && pics[0].startsWith("http://"))
			{
				image_dynamic4.setVisibility(View.VISIBLE);
				image_dynamic4.setNewImage(pics[0], false);
			}
			else
			{
				image_dynamic4.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(pics[1]) && pics[1].startsWith("http://"))
			{
				image_dynamic5.setVisibility(View.VISIBLE);
				image_dynamic5.setNewImage(pics[1], false);
			}
			else
			{
				image_dynamic5.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(pics[2]) && pics[2].startsWith("http://"))
			{
				image_dynamic6.setVisibility(View.VISIBLE);
				image_dynamic6.setNewImage(pics[2], false);
			}
			else
			{
				image_dynamic6.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fills plan row one: a title built from room, hall, kitchen and toilet counts, area with
	 * total price, and update time.
	 */
	private void setHuxing1()
	{
		HuxingInfos infos = huxingLists.get(0);
		image_user1.setNewImage(infos.url, false);
		tv_huxing_name.setText(infos.title + infos.room + "室" + infos.hall + "厅" + infos.kitchen + "厨" + infos.toilet + "卫");
		// Both values default to 0 and stay 0 when parsing fails, so a bad area or price shows a
		// total of "0.00".
		double per_price = 0;
		double area = 0;
		try
		{
			area = Double.valueOf(infos.buildingarea);
		} catch (Exception e)
		{
		}
		try
		{
			per_price = Double.valueOf(infos.price_num);
		} catch (Exception e)
		{
		}
		// Total in ten-thousands is area times unit price over 10000, e.g. 89.5 times 12000 is
		// 1074000, shown as "89.5平 107.40万".
		double all_price = area * per_price / 10000;
		String allprice = df.format(all_price);
		tv_area_price.setText(infos.buildingarea + "平 " + allprice + "万");
		// An update time is shown with "更新" only when it is set and not the all-zero timestamp.
		if (!StringUtils.isNullOrEmpty(infos.updatetime) && !infos.updatetime.equals("0000-00-00 00:00:00"))
		{
			tv_time.setText(StringUtils.getStringForDate(infos.updatetime) + "更新");
		}
		else
		{
			tv_time.setText("");
		}
	}

	/**
	 * Calls setHuxing1 first, then fills row two from item 1 with the same price and time rules.
	 */
	private void setHuxing2()
	{
		setHuxing1();
		HuxingInfos infos = huxingLists.get(1);
		image_user2.setNewImage(infos.url, false);
		tv_huxing_name2.setText(infos.title + infos.room + "室" + infos.hall + "厅" + infos.kitchen + "厨" + infos.toilet + "卫");
		double per_price = 0;
		double area = 0;
		try
		{
			area = Double.valueOf(infos.buildingarea);
		} catch (Exception e)
		{
		}
		try
		{
			per_price = Double.valueOf(infos.price_num);
		} catch (Exception e)
		{
		}
		double all_price = area * per_price / 10000;
		String allprice = df.format(all_price);
		tv_area_price2.setText(infos.buildingarea + "平 " + allprice + "万");
		if (!StringUtils.isNullOrEmpty(infos.updatetime) && !infos.updatetime.equals("0000-00-00 00:00:00"))
		{
			tv_time2.setText(StringUtils.getStringForDate(infos.updatetime) + "更新");
		}
		else
		{
			tv_time2.setText("");
		}
	}

	/**
	 * Calls setHuxing2, which fills rows one and two, then fills row three from item 2.
	 */
	private void setHuxing3()
	{
		setHuxing2();
		HuxingInfos infos = huxingLists.get(2);
		image_user3.setNewImage(infos.url, false);
		tv_huxing_name3.setText(infos.title + infos.room + "室" + infos.hall + "厅" + infos.kitchen + "厨" + infos.toilet + "卫");
		double per_price = 0;
		double area = 0;
		try
		{
			area = Double.valueOf(infos.buildingarea);
		} catch (Exception e)
		{
		}
		try
		{
			per_price = Double.valueOf(infos.price_num);
		} catch (Exception e)
		{
		}
		double all_price = area * per_price / 10000;
		String allprice = df.format(all_price);
		tv_area_price3.setText(infos.buildingarea + "平 " + allprice + "万");
		if (!StringUtils.isNullOrEmpty(infos.updatetime) && !infos.updatetime.equals("0000-00-00 00:00:00"))
		{
			tv_time3.setText(StringUtils.getStringForDate(infos.updatetime) + "更新");
		}
		else
		{
			tv_time3.setText("");
		}
	}

	/**
	 * Lists room display names with "取消" appended, so a tap on index roomItems.length means
	 * cancel.
	 */
	private void showPicDialog(final RoomInfo[] roomItems)
	{
		// For rooms A and B the items become A, B, "取消", and a tap at index 2 only closes the
		// dialog.
		final String[] items = new String[roomItems.length + 1];
		int size = roomItems.length;
		for (int i = 0; i < size; i++)
		{
			items[i] = roomItems[i].display;
		}
		items[size] = "取消";
		// When a builder is still held, show() on it opens a dialog from that builder's earlier
		// items and this block is skipped; a new list is built only after a listener has reset
		// ab_select to null.
		if (ab_select == null || ab_select.show() == null)
		{
			ab_select = new AlertDialog.Builder(mContext);
			ab_select.setCancelable(false);
			ab_select.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// A room tap opens the album screen with the room's param_room and display
					// name, the "添加户型" title and request code 1000 as extras.
					if (which != roomItems.length)
					{
						Intent intent = new Intent(mContext, ApartmentAblumListActivity.class);
						intent.putExtra("selectRoom", roomItems[which].param_room);
						intent.putExtra("selectRoomName", roomItems[which].display);
						intent.putExtra("title", "添加户型");
						intent.putExtra("request_code", 1000);
						startActivityForAnima(intent);
					}
					// Cleared after every tap so the next picker request builds a fresh list.
					ab_select = null;
				}
			});
			ab_select.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					ab_select = null;
				}
			});
			ab_select.show();
		}
	}

	/**
	 * Shown when the project has no room types, either after filtering or on the "8601" code; it
	 * has one button that only closes it.
	 */
	private void showNoDateDialog()
	{
		SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
		dialog.setMessage("亲，本楼盘还没有户型图哦，您可以通知平台工作人员及时发布，谢谢！");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Cancels any running room request so a late reply cannot open a picker after a newer one.
	 */
	private void requestAdapterPic()
	{
		if (dataAsy != null)
			dataAsy.cancel(true);
		dataAsy = new GetApartmentPicAsy();
		dataAsy.execute("168.aspx");
	}

	/**
	 * Fetches the project's room types for the picker and opens either the picker or the no-data
	 * dialog.
	 */
	class GetApartmentPicAsy extends AsyncTask<String, Void, QueryResult<RoomInfo>>
	{
		private Dialog dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Closing the progress dialog by hand cancels this task, so its onPostExecute does not
			// run and no picker opens.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					cancel(true);
				}
			});
		}

		/**
		 * Sends userid and the current project's newcode to the endpoint in params[0] and parses
		 * each "room" element into a RoomInfo; any error leaves the result null.
		 */
		@Override
		protected QueryResult<RoomInfo> doInBackground(String... params)
		{
			QueryResult<RoomInfo> result = null;
			if (params != null && params[0] != null)
			{
				try
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userid", mApp.getUserInfo_Xfb().userid);
					map.put("newcode", shop_projname.newcode);
					// 从xml数据中提出户型对象list
					result = HttpApi.getQueryResultByPullXml(params[0], map, "room", RoomInfo.class);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * Hides the progress dialog, then branches on the result code.
		 */
		@Override
		protected void onPostExecute(QueryResult<RoomInfo> result)
		{
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			if (result != null)
			{
				// Only "8600" fills the lists; "8601" counts as no data, and other codes show the
				// server message.
				if ("8600".equals(result.result))
				{
					ArrayList<RoomInfo> arrayList = result.getList();
					if (arrayList != null)
					{
						itemlist = new ArrayList<RoomInfo>();
						tempItemlist = new ArrayList<RoomInfo>();
						for (RoomInfo temp : arrayList)
						{
							// Rooms with count "0" are skipped; e.g. num "3" with num_added "3"
							// goes to both lists, and num "3" with num_added "1" goes to itemlist
							// only.
							if (!"0".equals(temp.num))
							{
								if (temp.num.equals(temp.num_added))
									tempItemlist.add(temp);
								itemlist.add(temp);
							}
						}
					}
					else
					{
						itemlist = null;
						tempItemlist = null;
					}
					// A null list from the parser opens nothing, while an empty list after
					// filtering opens the no-data dialog.
					if (itemlist != null && itemlist.size() != 0)
					{
						showPicDialog(itemlist.toArray(new RoomInfo[]
						{}));
					}
					else if (itemlist != null && itemlist.size() == 0)
					{
						showNoDateDialog();
					}
				}
				else if ("8601".equals(result.result))
				{
					// Clears in place rather than nulling, so both lists stay non-null if they
					// were before.
					if(itemlist!=null){
						itemlist.clear();
					}
					if(tempItemlist!=null){
						tempItemlist.clear();
					}
					showNoDateDialog();
				}
				else
				{
					// A failure resets both lists to null before the toast.
					itemlist = null;
					tempItemlist = null;
					Utils.toast(mContext, result.message, true);
				}
			}
			else
			{
				// A null result is reported as a missing network connection, whatever the cause.
				itemlist = null;
				tempItemlist = null;
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * Loads the whole shop page as one XML string and fills the header and lists from it; started
	 * by onResume and by the retry image.
	 */
	class GetMyShopInfos extends AsyncTask<String, Void, String>
	{
		Dialog dialog = null;

		@Override
		protected void onPreExecute()
		{
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Sends the adviser id, a fixed action value and the current project's newcode; a
			// failed request returns null, which the post step shows as the error image.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("zygwid", mApp.getUserInfo_Xfb().userid);
			map.put("action", "action");
			map.put("newcode", shop_projname.newcode);
			String string = null;
			try
			{
				string = HttpApi.getString("235.aspx", map);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Dismissed first so every branch below runs with the progress dialog closed.
			dialog.dismiss();
			if (!StringUtils.isNullOrEmpty(result))
			{
				try
				{
					// Parses the header first; if parsing throws, myshop keeps its value from the
					// last load.
					myshop = (Result) XmlParserManager.getBean(result, Result.class);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (myshop != null)
				{
					// Any parsed header shows the page, even for a result code that neither branch
					// below handles.
					iv_error.setVisibility(View.GONE);
					sv_all.setVisibility(View.VISIBLE);
					// Only "12700" parses the lists and calls showDatas; the same response string
					// is parsed once per list tag.
					if (myshop.result.equals("12700"))
					{
						try
						{
							if (huxingLists != null)
							{
								huxingLists.clear();
							}
							// The cleared list is replaced by the new parser result, and if
							// parsing throws, the field keeps the cleared list.
							huxingLists = XmlParserManager.getBeanList(result, "huxing", HuxingInfos.class);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						try
						{
							if (dongtaiLists != null)
							{
								dongtaiLists.clear();
							}
							dongtaiLists = XmlParserManager.getBeanList(result, "onedongtai", DongtaiInfos.class);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						try
						{
							if (evaluationInfos != null)
							{
								evaluationInfos.clear();
							}
							evaluationInfos = XmlParserManager.getBeanList(result, "one_good", EvaluationInfo.class);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						// Runs only after all three lists are set, because showDatas reads them
						// right away.
						showDatas();
					}
					else if (myshop.result.equals("12702"))
					{
						// This code hides the page behind the error image and shows the server
						// message.
						iv_error.setVisibility(View.VISIBLE);
						sv_all.setVisibility(View.GONE);
						toast(myshop.message);
					}
				}
				else
				{
					// An empty response or a header that could not be parsed shows the error
					// image, which retries when tapped.
					iv_error.setVisibility(View.VISIBLE);
					sv_all.setVisibility(View.GONE);
				}
			}
			else
			{
				iv_error.setVisibility(View.VISIBLE);
				sv_all.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}

	}
	
	/**
	 * Reports a completed share to the server once per WeChat share, as started by onResume.
	 */
	private class ScoreAsy extends AsyncTask<String, Void, Result> {

		Dialog dialog = null;
		@Override
		protected Result doInBackground(final String... params) {
			Result result = null;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The request carries only a fixed action and the user id, so the server cannot tell
			// which target or project was shared.
			hashMap.put("action", "2014tuijianscore");
			hashMap.put("userid", mApp.getUserInfo_Xfb().userid);
			try {
				result = HttpApi.getBeanByPullXml("410.aspx", hashMap, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A null result or an empty code shows a one-second failure toast and stops.
			if (result == null || StringUtils.isNullOrEmpty(result.result)) {
				toast("获取接口失败",1000);
				return;
			}
			// Only "20401" shows the server message; any other code finishes silently.
			if (result.result.equals("20401")){
				toast(result.message);
			}
		}
	}
}
