/*
 * Shows one apartment layout (户型) picked by the hid and currentTag extras and lets the user edit
 * it, enlarge its picture, and take it offline or publish it again. onCreate finishes the screen
 * when either extra is missing; otherwise it loads the managed project, whose newcode both
 * background tasks send. Each onResume runs GetOneApartmentAsy against 140.aspx. Result code
 * "5900" fills the page through setData; any other outcome shows the error panel, and tapping that
 * panel retries. Confirming the dialog runs SubmitApartmentStateAsy against 143.aspx, which sends
 * do=off when currentTag is 0 and do=on otherwise. Result "6200" shows a toast and closes the
 * screen.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

import solrinor.app.xfb.entity.ApartmentInfo;
import solrinor.app.xfb.entity.Projname;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;

public class ApartmentDetailActivity extends BaseActivity {
	private View header_bar;
	private ImageView iv_header_left;
	private LinearLayout ll_header_right;
	private TextView tv_header_middle;
	private Intent intent = null;

	/** 户型图片 */
	private RemoteImageView iv_apartment_pic;

	private LinearLayout ll_apartment_name;
	private LinearLayout ll_apartment_zhuangxiu;
	private LinearLayout ll_apartment_discount;

	private View view_apartment_discount;
	private View view_apartment_zhuangxiu;
	private View view_apartment_name;

	private TextView tv_apartment_name;
	private TextView tv_apartment_room;
	private TextView tv_apartment_jingzhuang;
	private TextView tv_apartment_square;
	private TextView tv_apartment_unit_price;
	private TextView tv_apartment_total_price;
	private TextView tv_apartment_discount;

	/** 用来放大户型图片 */
	private AlertDialog ab_image_tip = null;
	/**
	 * Stays -1 when the extra is absent, and onCreate then finishes. A value of 0 selects the edit
	 * and take-down controls; any other value selects the republish button.
	 */
	private int currentTag = -1;

	private String hid = null;
	private ApartmentInfo apartmentInfo = null;
	private Button btn_down_line;
	private Button btn_line;
	/**
	 * Set from the top of the visible window frame whenever focus changes, then used to place the
	 * success toast below the header.
	 */
	private int statusbarHeight = 0;
	private RelativeLayout rl_apartment_pic = null;
	private LayoutInflater inflater = null;

	private int screenwidth = 0;
	private int screenheight = 0;
	/**
	 * Unit suffix appended to both the area and the unit price text.
	 */
	private String pingfangStr = "㎡";

	private LinearLayout ll_error = null;
	private ScrollView slview_body = null;

	/**
	 * 当前登陆账号管理的楼盘信息
	 */
	private ProjnameList projnameInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_apartment_detail);
		inflater = LayoutInflater.from(mContext);
		// The intent must be stored before initView, because initView reads the title extra from
		// it.
		intent = getIntent();
		hid = intent.getStringExtra("hid");
		currentTag = intent.getIntExtra("currentTag", -1);
		initView();
		registerListener();
		// projnameInfo must be set here because both tasks read projnameInfo.newcode in
		// doInBackground.
		if (currentTag != -1 && !StringUtils.isNullOrEmpty(hid)) {
			projnameInfo = mApp.getShop_projname(mApp.getUserInfo_Xfb());
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the page reloads after returning from the edit screen.
		new GetOneApartmentAsy().execute("140.aspx");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame starts just below the status bar, so its top equals the status bar
		// height.
		statusbarHeight = frame.top;
	}

	private void registerListener() {
		ll_header_right.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		rl_apartment_pic.setOnClickListener(this);
		btn_down_line.setOnClickListener(this);
		btn_line.setOnClickListener(this);
		ll_error.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		header_bar = findViewById(R.id.header_bar);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		slview_body = (ScrollView) findViewById(R.id.slview_body);

		String title = intent.getStringExtra("title");
		if (StringUtils.isNullOrEmpty(title)) {
			tv_header_middle.setText("户型详情");
		} else {
			tv_header_middle.setText(title);
		}
		iv_apartment_pic = (RemoteImageView) findViewById(R.id.iv_apartment_pic);
		ll_apartment_name = (LinearLayout) findViewById(R.id.ll_apartment_name);
		ll_apartment_zhuangxiu = (LinearLayout) findViewById(R.id.ll_apartment_zhuangxiu);
		ll_apartment_discount = (LinearLayout) findViewById(R.id.ll_apartment_discount);
		view_apartment_discount = (View) findViewById(R.id.view_apartment_discount);
		view_apartment_zhuangxiu = (View) findViewById(R.id.view_apartment_zhuangxiu);
		view_apartment_name = (View) findViewById(R.id.view_apartment_name);

		tv_apartment_name = (TextView) findViewById(R.id.tv_apartment_name);
		tv_apartment_room = (TextView) findViewById(R.id.tv_apartment_room);
		tv_apartment_jingzhuang = (TextView) findViewById(R.id.tv_apartment_jingzhuang);
		tv_apartment_square = (TextView) findViewById(R.id.tv_apartment_square);
		tv_apartment_unit_price = (TextView) findViewById(R.id.tv_apartment_unit_price);
		tv_apartment_total_price = (TextView) findViewById(R.id.tv_apartment_total_price);
		tv_apartment_discount = (TextView) findViewById(R.id.tv_apartment_discount);
		rl_apartment_pic = (RelativeLayout) findViewById(R.id.rl_apartment_pic);
		btn_line = (Button) findViewById(R.id.btn_line);
		btn_down_line = (Button) findViewById(R.id.btn_down_line);

		// Tag 0 shows the edit header button and the take-down button. Every other tag hides both
		// and shows the republish button instead.
		if (currentTag == 0) {
			ll_header_right.setVisibility(View.VISIBLE);
			btn_down_line.setVisibility(View.VISIBLE);
			btn_line.setVisibility(View.GONE);
		} else {
			ll_header_right.setVisibility(View.GONE);
			btn_down_line.setVisibility(View.GONE);
			btn_line.setVisibility(View.VISIBLE);
		}
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// The screen size later sets the size of the enlarged picture dialog.
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		// 编辑
		case R.id.ll_header_right:
			Intent intent = new Intent(ApartmentDetailActivity.this, ApartmentAddActivity.class);
			intent.putExtra("title", "编辑户型");
			intent.putExtra("currentTag", currentTag);
			// Hands the loaded apartmentInfo to the edit screen, so edits start from the data
			// shown here.
			intent.putExtra("apartment", apartmentInfo);
			startActivityForAnima(intent);
			break;
		// 点击加载户型图片
		case R.id.rl_apartment_pic:
			// apartmentInfo is assigned only in setData, after a successful load.
			if (!StringUtils.isNullOrEmpty(apartmentInfo.url)) {
				showImage();
			} else {
				toast("加载失败");
			}
			break;
		// 下架户型
		case R.id.btn_down_line:
			// Both buttons open the same confirm dialog; the action sent is chosen later from
			// currentTag, not from this message.
			showSubmitDialog("确认下架该户型?");
			break;
		// 重新发布户型
		case R.id.btn_line:
			showSubmitDialog("确认重新发布该户型?");
			break;
		case R.id.ll_error:
			new GetOneApartmentAsy().execute("140.aspx");
			break;
		default:
			break;
		}
	}

	private void showImage() {
		// Only one enlarge dialog exists at a time. Both the tap handler and the cancel handler
		// reset the field to null, so the next click builds a fresh dialog.
		if (ab_image_tip == null) {
			ab_image_tip = new AlertDialog.Builder(mContext).create();
			ab_image_tip.setCancelable(true);
			View view = inflater.inflate(R.layout.xfb_apartment_ablum_item, null);
			RelativeLayout fl_apartment_ablum_item = (RelativeLayout) view
					.findViewById(R.id.fl_apartment_ablum_item);
			fl_apartment_ablum_item.setBackgroundResource(R.color.black);
			TextView iv_apartment_item_bg = (TextView) view.findViewById(R.id.iv_apartment_item_bg);
			iv_apartment_item_bg.setVisibility(View.GONE);
			RemoteImageView riv_pic = (RemoteImageView) view
					.findViewById(R.id.riv_apartment_item_icon);
			riv_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
			riv_pic.setNewImage(apartmentInfo.url, false);
			riv_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ab_image_tip.dismiss();
					ab_image_tip = null;
				}
			});
			ab_image_tip.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					ab_image_tip = null;
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenwidth, screenheight);
			// show() makes AlertDialog install its own layout, so the custom view is set
			// afterwards to replace it at full screen size.
			ab_image_tip.show();
			ab_image_tip.setContentView(view, params);
		}
	}

	/**
	 * 设置户型信息
	 */
	private void setData(ApartmentInfo apartmentInfo) {
		this.apartmentInfo = apartmentInfo;
		iv_apartment_pic.setNewImage(apartmentInfo.url, true);

		// Each optional row is hidden together with its divider view when its field is null or
		// empty.
		if (StringUtils.isNullOrEmpty(apartmentInfo.title)) {
			ll_apartment_name.setVisibility(View.GONE);
			view_apartment_name.setVisibility(View.GONE);
		} else {
			ll_apartment_name.setVisibility(View.VISIBLE);
			view_apartment_name.setVisibility(View.VISIBLE);
			tv_apartment_name.setText(apartmentInfo.title);
		}

		if (StringUtils.isNullOrEmpty(apartmentInfo.is_jingzhuang)) {
			ll_apartment_zhuangxiu.setVisibility(View.GONE);
			view_apartment_zhuangxiu.setVisibility(View.GONE);
		} else {
			ll_apartment_zhuangxiu.setVisibility(View.VISIBLE);
			view_apartment_zhuangxiu.setVisibility(View.VISIBLE);
			// A case-insensitive "Y" shows 精装修; any other non-empty value shows 毛坯.
			if ("Y".equalsIgnoreCase(apartmentInfo.is_jingzhuang)) {
				tv_apartment_jingzhuang.setText("精装修");
			} else {
				tv_apartment_jingzhuang.setText("毛坯");
			}
		}

		if (StringUtils.isNullOrEmpty(apartmentInfo.intro)) {
			ll_apartment_discount.setVisibility(View.GONE);
			view_apartment_discount.setVisibility(View.GONE);
		} else {
			ll_apartment_discount.setVisibility(View.VISIBLE);
			view_apartment_discount.setVisibility(View.VISIBLE);
			tv_apartment_discount.setText(apartmentInfo.intro);
		}

		// Missing counts become "0". For example, room "3", hall empty, toilet "2" and kitchen "1"
		// give "3室0厅2卫1厨".
		String temp = new StringBuilder().append(
				StringUtils.isNullOrEmpty(apartmentInfo.room) ? "0" : apartmentInfo.room)
				.append("室").append(
						StringUtils.isNullOrEmpty(apartmentInfo.hall) ? "0" : apartmentInfo.hall)
				.append("厅").append(
						StringUtils.isNullOrEmpty(apartmentInfo.toilet) ? "0"
								: apartmentInfo.toilet).append("卫").append(
						StringUtils.isNullOrEmpty(apartmentInfo.kitchen) ? "0"
								: apartmentInfo.kitchen).append("厨").toString();
		tv_apartment_room.setText(temp);
		// Area and unit price are shown as received, so an empty area shows just "㎡".
		tv_apartment_square.setText(new StringBuilder().append(apartmentInfo.buildingarea).append(
				pingfangStr).toString());
		tv_apartment_unit_price.setText(new StringBuilder().append(apartmentInfo.price_num).append(
				"元/").append(pingfangStr).toString());

		// The total is unit price times area in yuan, converted to 万元 by formatDoubleMoney. For
		// example, 15000 × 89.5 = 1342500, which shows as "134.25万元".
		if (!StringUtils.isNullOrEmpty(apartmentInfo.price_num)
				&& !StringUtils.isNullOrEmpty(apartmentInfo.buildingarea)) {
			double price = Double.valueOf(apartmentInfo.price_num.trim())
					* Double.valueOf(apartmentInfo.buildingarea.trim());
			tv_apartment_total_price.setText(new StringBuilder().append(formatDoubleMoney(price, 2))
					.append("万元").toString());
		} else {
			tv_apartment_total_price.setText("");
		}
	}

	/**
	 * double类型的钱转化为字符串，单位是万元，不带千分位分隔符
	 * 
	 * @param money
	 * @param dotNum 最多保留的小数位数
	 */
	private String formatDoubleMoney(double money, int dotNum) {
		// Divides by 10000 and rounds HALF_UP to dotNum places; dividing by 1 only sets the scale.
		// DecimalFormat then drops trailing zeros, so 1200000 gives "120.00" and then "120". Any
		// commas are removed, so 1234567890 gives "123,456.79" and then "123456.79".
		double divisor = 1;
		BigDecimal moneyBD = new BigDecimal(money / 10000);
		BigDecimal divisorBD = new BigDecimal(divisor);
		String afterStr = moneyBD.divide(divisorBD, dotNum, RoundingMode.HALF_UP).toString();
		Double afterDouble = Double.valueOf(afterStr);
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(dotNum);
		String moneyStr = String.valueOf(df.format(afterDouble));
		if (moneyStr.contains(",")) {
			moneyStr = moneyStr.replaceAll(",", "");
		}
		return moneyStr;
	}

	/**
	 * 显示提交的Dialog
	 * 
	 * @param tip
	 */
	private void showSubmitDialog(String tip) {
		final SolvivoDialog.Builder ab_tip = new SolvivoDialog.Builder(mContext);
		ab_tip.setCancelable(true);
		ab_tip.setMessage(tip);
		ab_tip.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request goes out first; closing the confirm dialog does not cancel it.
				new SubmitApartmentStateAsy().execute("143.aspx");
				dialog.dismiss();
			}
		});
		ab_tip.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab_tip.show();
	}

	/**
	 * 获取一个户型的信息
	 */
	class GetOneApartmentAsy extends AsyncTask<String, Void, ApartmentInfo> {
		/**
		 * The progress dialog is shown in onPreExecute. Dismissing it, for example with Back,
		 * cancels the task, so onCancelled runs instead of onPostExecute.
		 */
		private Dialog dialog;
		private boolean isCancel;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetOneApartmentAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected ApartmentInfo doInBackground(String... params) {
			// Returns null, which onPostExecute shows as the error panel.
			if (params == null || params[0] == null || isCancel) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("hid", hid);
				map.put("newcode", projnameInfo.newcode);
				// HttpApi sends the parameters to the named page and parses the XML reply into an
				// ApartmentInfo.
				return HttpApi.getBeanByPullXml(params[0], map, ApartmentInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ApartmentInfo result) {
			super.onPostExecute(result);
			// Dismissing here fires the dismiss listener's cancel(true). Because the task has
			// already finished, that cancel has no effect.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "5900" is the success code. Any other code, or a null result, hides the body and
				// the edit button and shows the retry panel.
				if (result.result.equals("5900")) {
					ll_error.setVisibility(View.GONE);
					slview_body.setVisibility(View.VISIBLE);
					ll_header_right.setVisibility(View.VISIBLE);
					setData(result);
				} else {
					ll_header_right.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					slview_body.setVisibility(View.GONE);
				}
			} else {
				ll_header_right.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				slview_body.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 提交上架或者下架某户型的选择
	 */
	class SubmitApartmentStateAsy extends AsyncTask<String, Void, Projname> {
		private Dialog dialog;
		private boolean isCancel;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据提交中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					SubmitApartmentStateAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected Projname doInBackground(String... params) {
			if (params == null || params[0] == null || isCancel) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("newcode", projnameInfo.newcode);
				map.put("hid", hid);
				// The action follows the screen mode: 0 takes the layout down, and any other tag
				// republishes it.
				if (currentTag == 0) {
					map.put("do", "off");
				} else {
					map.put("do", "on");
				}
				return HttpApi.getBeanByPullXml(params[0], map, Projname.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Projname result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "6200" is the success code. The toast is offset by the header and status bar
				// heights so that it appears below the title bar.
				if (result.result.equals("6200")) {
					if (currentTag == 0) {
						Utils.showWidthToast(mContext, "户型下架成功", header_bar.getHeight(),
								statusbarHeight);
					} else {
						Utils.showWidthToast(mContext, "户型发布成功", header_bar.getHeight(),
								statusbarHeight);
					}
					try {
						// Blocks the main thread for 100 ms before the screen closes.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();
				} else {
					// Any other code shows the server's message and leaves the screen open; a null
					// result shows the network prompt.
					toast(result.message);
				}
			} else {
				toast("尚未连接网络，请确认网络连接!", 1000);
			}
		}
	}
}
