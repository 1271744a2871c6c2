/*
 * Shows one public-pool customer's details and runs the two claim actions: the outbound call (外呼)
 * and claiming the customer (捞客). onCreate reads the intent extras and starts
 * ScoopUpCustomerDetailAsy (448.aspx). That task fills the header, stores the state later taps
 * depend on (contactId, biaoshi, oneweekCallcount, isotherNewcode, myCustomerInfo) and builds one
 * empty list group per order; expanding a group loads that order's follow-up records with
 * GenjinAsy (453.aspx). Both action buttons first pass the limit check in KeHuShangXainAsy
 * (438.aspx), which reads isPanduan to decide what runs next. The outbound call then runs
 * OutCallAsy (429.aspx); claiming runs LaoKeAsy (428.aspx) and/or a phone-entry dialog, and ends
 * in LaoKeKuaiJieAsy (433.aspx). On success that task finishes with result code 102, while leaving
 * by the back key or the header button gives 101.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.ScoopUpCustomerAdapter;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.Maininfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.OutDetailInfo;
import solrinor.app.xfb.entity.QueryLaoKeResult;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 捞客之我的客户中的公客详情界面
 */
public class ScoopUpCustomerDetailActivity extends BaseActivity {
	private CloudGenjinInfo cloudGenjinInfo;
	private CloudGenjinInfo cloudGenjinInfo2;
	/**
	 * 捞客详情界面，展开是跟进记录
	 */
	private ExpandableListView exlistview_tixing = null;
	/**
	 * 捞客详情界面，跟进
	 */
	private ScoopUpCustomerAdapter scoopUpCustomerAdapter = null;
	/**
	 * Group titles for the expandable list, index-aligned with scoopupList; rebuilt on each
	 * successful detail load from the order count, highest number first.
	 */
	private List<String> grouplist = new ArrayList<String>();
	/** 捞客楼盘跟进订单ListInfo */
	private ArrayList<ArrayList<CloudGenjinInfo>> scoopupList = new ArrayList<ArrayList<CloudGenjinInfo>>();
	/** 捞客我的客户楼盘详情 */
	private ArrayList<Maininfo> maininfoList = new ArrayList<Maininfo>();
	/** mainlist 长度 */
	private int length = 0;
	/** 订单数 */
	private int numberGroup = 0;
	/**
	 * 头部客户昵称
	 */
	private TextView tv_customer_name = null;
	/**
	 * 头部客户状态
	 */
	private TextView tv_customer_status_icon = null;
	/**
	 * 头部客户电话号码
	 */
	private TextView tv_customer_phone = null;
	/**
	 * 头部 楼盘名称
	 */
	private TextView tv_loupanming_msg = null;
	/**
	 * 头部 户型信息
	 */
	private TextView tv_huxing_msg = null;
	/**
	 * 头部 价格信息
	 */
	private TextView tv_price_msg = null;
	/**
	 * 头部客户性别
	 */
	private TextView tv_customer_sex = null;
	/**
	 * 整个头部
	 */
	private View xfb_scoop_up_customer_header = null;
	/**
	 * 捞客弹框中的电话输入框
	 */
	private EditText dialog_phone = null;
	/**
	 * 捞客详情页面，数据集合
	 */
	private MyCustomerInfo myCustomerInfo = null;
	/**
	 * 弹框中输入的电话号码
	 */
	private String phonenumber = null;
	/**
	 * 上个界面传入的参数
	 */
	private String Projname = null;
	/**
	 * Filled from intent extras in initDatas. State is shown as the header status text. Newcode
	 * and Phone become request parameters, with an empty string sent when they are missing.
	 */
	private String State = null;
	private String Newcode = null;
	private String Phone = null;
	private String Customerid = null;
	/**
	 * 头部分隔线
	 */
	private View header_line_two = null;
	/**
	 * 头部分隔线
	 */
	private View header_line_one = null;
	/**
	 * 接口参数：contactid
	 */
	private String contactId = null;
	/**
	 * 接口参数：Isothernewcode 客户是否在其他楼盘中绑定过值1为绑定过，值为0为没有绑定过
	 */
	private String isotherNewcode = null;
	/**
	 * 接口参数：oneweekCallcount 本周外呼次数
	 */
	private String oneweekCallcount = null;
	/**
	 * 外呼请求进行中
	 */
	private boolean isloading = false;
	/**
	 * Token taken from the detail response or from a successful outbound-call response. When it is
	 * non-empty, the claim path calls 428.aspx with it; otherwise the path goes straight to the
	 * phone-entry dialog.
	 */
	private String biaoshi = null;
	/**
	 * 底部的 线
	 */
	private View View_line_buttom = null;
	/**
	 * 为真时用客户原号码直接快捷捞客
	 */
	private boolean directLaoke = false;
	/**
	 * isPanduan 参数 用于 捞客外呼条件的判定
	 * 0 是 外呼侧 1 是 捞客侧
	 */
	private int isPanduan = -1;
	/**
	 * 跟进数据是否加载成功
	 */
	private boolean isExpandeGenjin = false;
	/**
	 * 外呼按钮
	 */
	private RelativeLayout ll_outcall = null;
	/**
	 * 捞客按钮
	 */
	private RelativeLayout ll_laoke = null;

	/**
	 * Header row that opens CloudCustomerInputActivity with myCustomerInfo in read-only mode
	 * (isClick false).
	 */
	private RelativeLayout rl_apartment_detail = null;
	/**
	 * 放弃原因标注
	 */
	private TextView tv_giveup = null;

	/**
	 * Order matters: views must exist before listeners are set and before the detail task's
	 * onPostExecute writes to them. Extras must also be read first, because that task's
	 * doInBackground uses Newcode and Phone.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_scoop_up_customer_detail_activity, 1);
		setTitle("返回", "捞客详情", "");
		initViews();
		initDatas();
		resgisterListener();
		new ScoopUpCustomerDetailAsy().execute();
	}

	/**
	 * Back is consumed here: it returns result code 101 to the caller and finishes, the same as
	 * the header's left button. Every other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent(this, PublicCustomerPoolActivity.class);
			setResult(101, in);
			finish();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Only mode 0 is handled; other header modes do nothing here.
		if (mode == 0) {
			Intent in = new Intent(this, PublicCustomerPoolActivity.class);
			setResult(101, in);
			finish();
		}
	}

	/**
	 * 添加 监听事件
	 */
	private void resgisterListener() {
		// 快捷捞客
		ll_laoke.setOnClickListener(this);
		// 捞客外呼
		ll_outcall.setOnClickListener(this);
		// 查看客户资料
		rl_apartment_detail.setOnClickListener(this);

		//捞客跟进展开响应事件
		exlistview_tixing.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Each expand starts a fresh request, so collapsing and re-expanding a group
				// fetches and replaces its records again.
				new GenjinAsy(groupPosition).execute();
			}
		});
	}

	private void initDatas() {
		Projname = getIntent().getStringExtra("Projname");
		State = getIntent().getStringExtra("State");
		Newcode = getIntent().getStringExtra("Newcode");
		Phone = getIntent().getStringExtra("Phone");
		Customerid = getIntent().getStringExtra("Customerid");

	}

	/**
	 * The header is inflated without a parent, so its child views are found on the header view,
	 * not on the activity. It is added to the list only after detail data arrives.
	 */
	private void initViews() {
		xfb_scoop_up_customer_header = LayoutInflater.from(this).inflate(R.layout.xfb_scoop_up_customer_header, null);
		exlistview_tixing = (ExpandableListView) findViewById(R.id.exlistview_tixing);
		tv_customer_name = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_customer_name);
		tv_customer_sex = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_customer_sex);
		tv_customer_status_icon = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_customer_status_icon);
		tv_customer_phone = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_customer_phone);
		tv_loupanming_msg = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_loupanming_msg);
		tv_huxing_msg = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_huxing_msg);
		tv_price_msg = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_price_msg);
		tv_giveup = (TextView) xfb_scoop_up_customer_header.findViewById(R.id.tv_giveup);
		header_line_two = xfb_scoop_up_customer_header.findViewById(R.id.header_line_two);
		header_line_one = xfb_scoop_up_customer_header.findViewById(R.id.header_line_one);
		
		ll_outcall = (RelativeLayout) findViewById(R.id.ll_outcall);
		ll_laoke = (RelativeLayout) findViewById(R.id.ll_laoke);
		rl_apartment_detail = (RelativeLayout) xfb_scoop_up_customer_header.findViewById(R.id.rl_apartment_detail);
		View_line_buttom = findViewById(R.id.View_line_buttom);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_outcall:
			// Set before the limit check starts, so that KeHuShangXainAsy.onPostExecute knows to
			// continue with the outbound call.
			isPanduan = 0;
			// 0 表示没有在其他楼盘绑定过 1 表示已在其他楼盘绑定过
			if ("0".equals(isotherNewcode)) {
				// Stays -1 when oneweekCallcount is null or not numeric, which is the case before
				// details load, so the network-error toast is shown. For example, "1" starts the
				// limit check and "2" shows the weekly-limit toast.
				int waihucount = -1;
				try {
					waihucount = Integer.valueOf(oneweekCallcount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// While isloading is true none of the three branches matches, so taps during an
				// outbound call do nothing.
				if (waihucount <= -1 && !isloading) {
					toast("网络连接错误，请检查您的网络...");
				} else if (waihucount >= 0 && waihucount <= 1 && !isloading) {
					// 客户上限检查接口
					new KeHuShangXainAsy().execute();
				} else if (waihucount >= 2 && !isloading) {
					toast("客户本星期外呼次数已超过两次，请下星期再做尝试");
				}

			} else if ("1".equals(isotherNewcode)) {
				toast("在其他楼盘绑定的有置业顾问");
			} else {
				toast("网络连接错误，请检查您的网络");
			}
			break;
		case R.id.ll_laoke:
			// The claim path does not look at the weekly call count, only at the binding flag.
			isPanduan = 1;
			// 0 表示没有在其他楼盘绑定过 1 表示已在其他楼盘绑定过
			if ("0".equals(isotherNewcode)) {
				new KeHuShangXainAsy().execute();
			}

			// These toasts cover the cases the check above did not start: "1", and any other value
			// including null before details load.
			if ("1".equals(isotherNewcode)) {
				toast("在其他楼盘绑定的有置业顾问");
			} else if (!"0".equals(isotherNewcode)) {
				toast("网络连接错误，请检查您的网络");
			}
			break;
		case R.id.rl_apartment_detail:
			Intent intent = new Intent(mContext, CloudCustomerInputActivity.class);
			// myCustomerInfo stays null until a detail load succeeds.
			intent.putExtra("myInfo",myCustomerInfo);
			intent.putExtra("isClick",false);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 捞客外呼接口
	 */
	class OutCallAsy extends AsyncTask<String, Void, OutDetailInfo> {
		/**
		 * The progress dialog is created only while the activity is not finishing; onPostExecute
		 * dismisses it under the same condition.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			if (ScoopUpCustomerDetailActivity.this != null && !ScoopUpCustomerDetailActivity.this.isFinishing()) {

				dialog = Utils.showProcessDialog(mContext, "正在外呼，请稍等...");
			}
			// Marks an outbound call in progress; onClick reads this flag to ignore repeat taps
			// until onPostExecute clears it.
			isloading = true;
			super.onPreExecute();
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo mOutDetailInfo = null;
			HashMap<String, String> outcall = new HashMap<String, String>();

			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().userid)) {
				outcall.put("SellerId", mApp.getUserInfo_Xfb().userid);
			} else {
				outcall.put("SellerId", "");
			}
			if (!StringUtils.isNullOrEmpty(Newcode)) {
				outcall.put("NewCode", Newcode);
			} else {
				outcall.put("NewCode", "");
			}
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().telephone)) {
				outcall.put("SellerPhone", mApp.getUserInfo_Xfb().telephone);
			} else {
				outcall.put("SellerPhone", "");
			}
			if (!StringUtils.isNullOrEmpty(Phone)) {
				outcall.put("Phone", Phone);
			} else {
				outcall.put("Phone", "");
			}
			try {
				mOutDetailInfo = HttpApi.getBeanByPullXml("429.aspx", outcall, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mOutDetailInfo;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			if (dialog != null && ScoopUpCustomerDetailActivity.this != null && !ScoopUpCustomerDetailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			// Reset whatever the outcome, so the button works again after a failure or an
			// exception.
			isloading = false;
			if (result != null) {
				if ("100".equals(result.result)) {
					if (!StringUtils.isNullOrEmpty(result.message)) {
						toast(result.message);
					} else {
						toast("外呼中，请稍后..");
					}
					// Keeping the returned token means a later claim tap calls 428.aspx instead of
					// asking for the phone number.
					if (!StringUtils.isNullOrEmpty(result.biaoshi)) {
						biaoshi = result.biaoshi;
					}

				} else if ("101".equals(result.result)) {
					toast("外呼失败，请稍后再试……");
				} else if ("102".equals(result.result)) {
					toast("验证参数不完整");
				} else if ("103".equals(result.result)) {
					// On code 103 the details are reloaded, so oneweekCallcount is refreshed and
					// the outbound button is greyed out.
					new ScoopUpCustomerDetailAsy().execute();
					toast("客户本星期外呼次数已超过两次，请下星期再做尝试");
				} else {
					toast("出现了系统意料之外的错误");
				}
			} else {
				toast("网络异常请重试");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 检查客户上限，通过后外呼或捞客
	 */
	class KeHuShangXainAsy extends AsyncTask<String, Void, OutDetailInfo> {
		/**
		 * Limit check shared by both buttons; the follow-up it runs after code 100 depends on
		 * isPanduan.
		 */
		Dialog dialog = null;

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			super.onPostExecute(result);
			if (dialog != null && ScoopUpCustomerDetailActivity.this != null
					&& !ScoopUpCustomerDetailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.result)) {
					// Code 100 means the limit check passed. isPanduan 0 continues to the outbound
					// call, 1 to claiming, and -1 to nothing.
					if ("100".equals(result.result)) {
						if (isPanduan == 0) {
							// 外呼接口
							new OutCallAsy().execute();
						}
						if (isPanduan == 1) {
							if (!StringUtils.isNullOrEmpty(biaoshi)) {
								// 捞客接口
								new LaoKeAsy().execute();
							}
							else {
								// No token is available, so the user enters the number. The field
								// is pre-filled with the first three and last four digits
								// separated by four spaces. For example, "13812345678" becomes
								// "138    5678", with the cursor at index 5, inside the gap where
								// the four middle digits are typed.
								SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
								View xfb_scoop_up_dialog = LayoutInflater.from(mContext).inflate(R.layout.xfb_dialog_laoke, null);
								dialog_phone = (EditText) xfb_scoop_up_dialog.findViewById(R.id.dialog_phone);
								// 设置电话
								if (!StringUtils.isNullOrEmpty(Phone) && Phone.length() >= 7) {
									dialog_phone.setText(new StringBuilder().append(Phone.substring(0, 3)).append("    ")
											.append(Phone.substring(Phone.length() - 4, Phone.length())).toString());
									dialog_phone.setSelection(Phone.substring(0, 5).length());
								}
								dialog.setContentView(xfb_scoop_up_dialog);
								dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										phonenumber = dialog_phone.getText().toString();
										// 将空格去掉
										phonenumber = phonenumber.replaceAll(" ", "");
										// Spaces are removed before the length check. "138  1234
										// 5678" becomes "13812345678", 11 digits, which starts
										// LaoKeKuaiJieAsy. Any other length keeps the dialog open
										// and shows the toast. LaoKeKuaiJieAsy sends phonenumber
										// only while directLaoke is false, its initial value.
										if (phonenumber.length() == 11) {
											if (!StringUtils.isNullOrEmpty(phonenumber)) {
												// 快捷捞客
												new LaoKeKuaiJieAsy().execute();
												dialog.dismiss();
											}
										}
										else {
											toast("请输入4位数字号码");
										}
									}

								});
								dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}

								});
								dialog.show();
							}
						}

					} else if ("101".equals(result.result)) {
						// Codes 101 to 104 are the refusal reasons: over the customer limit, over
						// the monthly claim count, unknown consultant, and an unexpected server
						// error.
						toast("当前客户超过客户上限");
					} else if ("102".equals(result.result)) {
						toast("本月已捞客超过80次，不能进行捞客");
					} else if ("103".equals(result.result)) {
						toast("参数验证出错,不存在该顾问信息");
					} else if ("104".equals(result.result)) {
						toast("出现了系统意料之外的错误");
					} else {
						toast("网络连接错误，请检查您的网络...");
					}
				} else {
					toast("网络连接错误，请检查您的网络..");
				}
			} else {
				toast("网络异常请稍后...");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "请稍等...");
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo mOutDetailInfo = null;
			HashMap<String, String> tijiao = new HashMap<String, String>();
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().userid)) {
				tijiao.put("SellerId", mApp.getUserInfo_Xfb().userid);
			} else {
				tijiao.put("SellerId", "");
			}
			try {
				mOutDetailInfo = HttpApi.getBeanByPullXml("438.aspx", tijiao, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mOutDetailInfo;
		}
	}

	/**
	 * 捞客接口
	 */
	class LaoKeAsy extends AsyncTask<String, Void, OutDetailInfo> {
		/**
		 * Runs only when biaoshi is non-empty; it is started from KeHuShangXainAsy.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在捞客，请稍等...");
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo mOutDetailInfo = null;
			HashMap<String, String> laoke = new HashMap<String, String>();
			// The token is the only parameter sent to 428.aspx.
			if (!StringUtils.isNullOrEmpty(biaoshi)) {
				laoke.put("biaoshi", biaoshi);
			} else {
				laoke.put("biaoshi", "");
			}
			try {
				mOutDetailInfo = HttpApi.getBeanByPullXml("428.aspx", laoke, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mOutDetailInfo;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			super.onPostExecute(result);
			if (dialog != null && ScoopUpCustomerDetailActivity.this != null
					&& !ScoopUpCustomerDetailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Code 100 lets the claim use the customer's original number: directLaoke makes
				// LaoKeKuaiJieAsy send Phone instead of typed input.
				if ("100".equals(result.result)) {
					toast("允许捞客");
					//直接使用客户原号码
					directLaoke = true;
					//接着就是 快捷捞客接口了
					new LaoKeKuaiJieAsy().execute();
				} else if ("101".equals(result.result)) {
					//需要手动输入号码
					directLaoke = false;
					SolvivoDialog.Builder dialog = new SolvivoDialog.Builder(mContext);
					View xfb_scoop_up_dialog = LayoutInflater.from(mContext).inflate(R.layout.xfb_dialog_laoke, null);
					dialog_phone = (EditText) xfb_scoop_up_dialog.findViewById(R.id.dialog_phone);
					if (!StringUtils.isNullOrEmpty(Phone) && Phone.length() >= 7) {
						dialog_phone.setText(new StringBuilder().append(Phone.substring(0, 3)).append("    ")
								.append(Phone.substring(Phone.length() - 4, Phone.length())).toString());
						dialog_phone.setSelection(Phone.substring(0, 5).length());
					}
					dialog.setContentView(xfb_scoop_up_dialog);
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 获取输入的手机号码
							phonenumber = dialog_phone.getText().toString();
							// 将空格去掉
							phonenumber = phonenumber.replaceAll(" ", "");
							if (phonenumber.length() == 11) {
								// 如果dialog中的号码不为空
								if (!StringUtils.isNullOrEmpty(phonenumber)) {
									// 快捷捞客
									new LaoKeKuaiJieAsy().execute();
									dialog.dismiss();
								}
							}
							else {
								toast("请输入4位数字号码");
							}
						}

					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});
					dialog.show();

				} else {
					toast("网络连接错误，请检查您的网络...");
				}

			} else {
				toast("网络连接错误，请检查您的网络..");
			}
		}
	}

	/**
	 * 快捷捞客接口，成功后返回公客池
	 */
	class LaoKeKuaiJieAsy extends AsyncTask<String, Void, OutDetailInfo> {
		/**
		 * Final binding call; every claim path ends here.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在快捷捞客，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected OutDetailInfo doInBackground(String... params) {
			OutDetailInfo mOutDetailInfo = null;
			HashMap<String, String> kuaijielaoke = new HashMap<String, String>();
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().userid)) {
				kuaijielaoke.put("Sellerid", mApp.getUserInfo_Xfb().userid);
			} else {
				kuaijielaoke.put("Sellerid", "");
			}
			// The number sent depends on directLaoke: the intent's Phone when true, the dialog's
			// phonenumber when false, with an empty string in place of a missing value.
			if(directLaoke)
			{
				if (!StringUtils.isNullOrEmpty(Phone)) {
					kuaijielaoke.put("Phone", Phone);
				} else {
					kuaijielaoke.put("Phone", "");
					toast("网络连接错误，请检查您的网络...");
				}
			}
			else
			{
				if (!StringUtils.isNullOrEmpty(phonenumber)) {
					kuaijielaoke.put("Phone", phonenumber);
				} else {
					kuaijielaoke.put("Phone", "");
				}
			}

			if (!StringUtils.isNullOrEmpty(Newcode)) {
				kuaijielaoke.put("NewCode", Newcode);
			} else {
				kuaijielaoke.put("NewCode", "");
			}
			try {
				mOutDetailInfo = HttpApi.getBeanByPullXml("433.aspx", kuaijielaoke, OutDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mOutDetailInfo;
		}

		@Override
		protected void onPostExecute(OutDetailInfo result) {
			super.onPostExecute(result);
			if (dialog != null && ScoopUpCustomerDetailActivity.this != null
					&& !ScoopUpCustomerDetailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Code 100 returns result code 102 and finishes, so PublicCustomerPoolActivity can
				// tell a successful claim from a plain back press (101).
				if ("100".equals(result.result)) {
					toast("绑定成功");

					Intent in = new Intent(ScoopUpCustomerDetailActivity.this, PublicCustomerPoolActivity.class);
					setResult(102, in);
					finish();
				}
				else if ("101".equals(result.result)) {
					toast("捞客失败，手机号码输入不正确");
				}
				else if ("102".equals(result.result)) {
					toast("不存在置业顾问信息");
				}
				else if ("103".equals(result.result)) {
					toast("参数不完整");
				} else if ("104".equals(result.result)) {
					toast("发生了系统意料之外的错误");
				} else if ("105".equals(result.result)) {
					// Code 105 matches the "1" case of isotherNewcode that onClick reports before
					// any request.
					toast("该客户在其他楼盘绑定过置业顾问");
				} else {
					toast("网络连接错误，请检查您的网络..");
				}
			} else {
				toast("网络连接错误，请检查您的网络...");
			}
		}
	}

	/**
	 * 获取订单的跟进记录
	 */
	class GenjinAsy extends AsyncTask<String, Void, QueryResult<CloudGenjinInfo>> {
		Dialog dialog = null;
		/**
		 * Index of the expanded group; it selects both the slot in scoopupList and, reversed, the
		 * order in maininfoList.
		 */
		int groupPosition = -1;

		public GenjinAsy(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		protected void onPostExecute(QueryResult<CloudGenjinInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && ScoopUpCustomerDetailActivity.this != null
					&& !ScoopUpCustomerDetailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Only code 100 with a non-empty list counts as loaded; an empty record list gets
				// the same error toast as a failed request.
				if ("100".equals(result.result) && result.getList() != null && result.getList().size() > 0) {
					isExpandeGenjin = true;
					// The group's inner list is refilled in place rather than replaced, then the
					// adapter is notified.
					ArrayList<CloudGenjinInfo> oldData = scoopupList.get(groupPosition);
					oldData.clear();
					oldData.addAll(result.getList());
					scoopUpCustomerAdapter.notifyDataSetChanged();
				} else {
					isExpandeGenjin = false;
					toast("网络连接错误，请检查您的网络..");
				}
			} else {
				isExpandeGenjin = false;
				toast("网络连接错误，请检查您的网络...");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... params) {
			QueryResult<CloudGenjinInfo> mQueryResult = null;
			// 订单按倒序显示，换算成 maininfoList 中的位置
			int positiongenjin = maininfoList.size() - groupPosition - 1;
			HashMap<String, String> genjin = new HashMap<String, String>();
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().userid)) {
				genjin.put("sellerid", mApp.getUserInfo_Xfb().userid);
			} else {
				genjin.put("sellerid", "");
			}

			if (groupPosition != -1 && maininfoList.size() > 0 && positiongenjin >= 0
					&& maininfoList.get(positiongenjin) != null && !StringUtils.isNullOrEmpty(maininfoList.get(positiongenjin).mainid)) {
				genjin.put("mainid", maininfoList.get(positiongenjin).mainid);
			} else {
				genjin.put("newcode", "");
			}
			// contactid comes from the detail response; without it an empty SellerPhone key is
			// sent instead.
			if (groupPosition != -1 && maininfoList.size() > 0 && !StringUtils.isNullOrEmpty(contactId)) {
				genjin.put("contactid", contactId);
			} else {
				genjin.put("SellerPhone", "");
			}
			try {
				// Records are parsed from "trail_one" elements into CloudGenjinInfo.
				mQueryResult = HttpApi.getQueryResultByPullXml("453.aspx", genjin, "trail_one", CloudGenjinInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mQueryResult;
		}
	}

	/**
	 * 获取捞客详情
	 */
	public class ScoopUpCustomerDetailAsy extends AsyncTask<String, Void, QueryLaoKeResult<Maininfo>> {
		Dialog dialog = null;

		@Override
		protected void onPostExecute(QueryLaoKeResult<Maininfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing() && ScoopUpCustomerDetailActivity.this != null
					&& !ScoopUpCustomerDetailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			// Reset to visible on every load, then hidden again below when the weekly call count
			// is 2 or more.
			View_line_buttom.setVisibility(View.VISIBLE);
			if (xfb_scoop_up_customer_header != null) {
				exlistview_tixing.removeHeaderView(xfb_scoop_up_customer_header);
			}
			if (grouplist != null && grouplist.size() > 0) {
				grouplist.clear();
			}
			if (result != null) {
				if ("100".equals(result.result) && result.getList() != null && result.getList().size() > 0) {
					// The same object is reused across reloads and overwritten field by field; it
					// is what the detail row passes on.
					if (myCustomerInfo == null) {
						myCustomerInfo = new MyCustomerInfo();
					}
					myCustomerInfo.realname = result.realname;
					myCustomerInfo.mobile = result.mobile;
					myCustomerInfo.gender = result.gender;
					myCustomerInfo.projname = result.projname;
					myCustomerInfo.intent_area = result.intent_area;
					myCustomerInfo.customer_intent = result.customer_intent;
					myCustomerInfo.require_huxing = result.require_huxing;
					myCustomerInfo.require_price_min = result.require_price_min;
					myCustomerInfo.require_price_max = result.require_price_max;
					myCustomerInfo.live_area = result.live_area;
					myCustomerInfo.family_structure = result.family_structure;
					myCustomerInfo.profession = result.profession;
					myCustomerInfo.customer_source = result.customer_source;
					myCustomerInfo.intent_circle = result.intent_circle;
					myCustomerInfo.buy_motive = result.buy_motive;
					myCustomerInfo.house_pattern = result.house_pattern;
					myCustomerInfo.pay_ability = result.pay_ability;
					myCustomerInfo.focus = result.focus;
					myCustomerInfo.hukou = result.hukou;
					myCustomerInfo.income = result.income;
					myCustomerInfo.qualification = result.qualification;

					maininfoList = result.getList();
					if (!StringUtils.isNullOrEmpty(result.contactid)) {
						contactId = result.contactid;
					}
					if (!StringUtils.isNullOrEmpty(result.biaoshi)) {
						biaoshi = result.biaoshi;
					}
					if (!StringUtils.isNullOrEmpty(result.oneweekcallcount)) {
						oneweekCallcount = result.oneweekcallcount;
						// At 2 or more weekly calls the outbound button is greyed out. Taps still
						// reach onClick, where the same limit shows a toast.
						if (Integer.valueOf(result.oneweekcallcount) >= 2) {
							ll_outcall.setBackgroundColor(Color.parseColor("#E0E0E0"));
							View_line_buttom.setVisibility(View.GONE);
						}
					}
					if (!StringUtils.isNullOrEmpty(result.isothernewcode)) {
						isotherNewcode = result.isothernewcode;
					}
					if (!StringUtils.isNullOrEmpty(Projname)) {
						tv_loupanming_msg.setText(Projname);
					} else {
						tv_loupanming_msg.setText("");
						header_line_one.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(State)) {
						tv_customer_status_icon.setText(State);
					} else {
						tv_customer_status_icon.setText("");
					}
					if (!StringUtils.isNullOrEmpty(result.realname)) {
						tv_customer_name.setText(result.realname);
					} else {
						tv_customer_name.setText("");
					}
					if (!StringUtils.isNullOrEmpty(result.gender)) {
						if ("1".equals(result.gender)) {
							tv_customer_sex.setText("男");
						} else if ("0".equals(result.gender)) {
							tv_customer_sex.setText("女");
						} else {
							tv_customer_sex.setText("");
						}
					} else {
						tv_customer_sex.setText("");
					}

					// Masks the middle digits, for example "13812345678" becomes "138****5678".
					// Numbers shorter than 7 characters show nothing.
					if (!StringUtils.isNullOrEmpty(result.mobile) && result.mobile.length() >= 7) {
						tv_customer_phone.setText(new StringBuilder().append(result.mobile.substring(0, 3)).append("****")
								.append(result.mobile.substring(result.mobile.length() - 4, result.mobile.length())).toString());
					} else {
						tv_customer_phone.setText("");
					}

					if (!StringUtils.isNullOrEmpty(result.require_huxing)) {
						tv_huxing_msg.setText(result.require_huxing);
					} else {
						tv_huxing_msg.setText("");
						// The first divider is hidden when either the building name or the layout
						// is empty.
						header_line_one.setVisibility(View.GONE);
					}

					// A null or non-numeric price stays 0 and counts as absent. Min "100" and max
					// "150" give "100-150万/套"; only min "100" gives "100万以上/套"; only max "150"
					// gives "150万以下/套".
					Float price_min = 0.0f;
					try {
						price_min = Float.valueOf(result.require_price_min);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Float price_max = 0.0f;
					try {
						price_max = Float.valueOf(result.require_price_max);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (price_min != 0.0f && price_max != 0.0f) {
						String temp = new StringBuilder().append(result.require_price_min).append("-").append(result.require_price_max).append("万/套")
								.toString();
						tv_price_msg.setText(temp);
					} else if (price_min != 0.0f) {
						String temp = new StringBuilder().append(result.require_price_min).append("万以上/套").toString();
						tv_price_msg.setText(temp);
					} else if (price_max != 0.0f) {
						String temp = new StringBuilder().append(result.require_price_max).append("万以下/套").toString();
						tv_price_msg.setText(temp);
					} else {
						tv_price_msg.setText("");
						// The second divider is hidden only when both prices are absent.
						header_line_two.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(result.giveupreason)) {
						tv_giveup.setText(result.giveupreason);
					} else {
						tv_giveup.setText("");
					}
					// The header and the adapter are attached only when a count is present;
					// otherwise the list stays without its header.
					if (!StringUtils.isNullOrEmpty(result.count)) {
						int number = 0;
						try {
							number = Integer.valueOf(result.count);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A count of "3" adds groups "订单3", "订单2", "订单1", each with an empty child
						// list that GenjinAsy fills on expand. A count of 0 or one that fails to
						// parse adds no groups, but the header is still attached.
						if (number > 0) {
							for (int i = number; i > 0; i--) {
								grouplist.add("订单" + i);
								ArrayList<CloudGenjinInfo> tempList = new ArrayList<CloudGenjinInfo>();
								scoopupList.add(tempList);
							}
						}
						exlistview_tixing.addHeaderView(xfb_scoop_up_customer_header);
						scoopUpCustomerAdapter = new ScoopUpCustomerAdapter(mContext);
						// isExpandeGenjin is passed with the value it has at this point; later
						// changes in GenjinAsy are not passed again here.
						scoopUpCustomerAdapter.updateData(grouplist, scoopupList, isExpandeGenjin);
						exlistview_tixing.setAdapter(scoopUpCustomerAdapter);
					}

				} else {
					toast("网络连接错误，请检查您的网络...");
				}
			} else {
				toast("网络连接错误，请检查您的网络");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
		}

		@Override
		protected QueryLaoKeResult<Maininfo> doInBackground(String... params) {
			QueryLaoKeResult<Maininfo> mQueryLaoKeResult = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("sellerid", mApp.getUserInfo_Xfb().userid);
				pairs.put("CurrentPage", "1");
				if (!StringUtils.isNullOrEmpty(Newcode)) {
					pairs.put("newcode", Newcode);
				} else {
					pairs.put("newcode", "");
				}
				pairs.put("PageSize", "30");
				if (!StringUtils.isNullOrEmpty(Phone)) {
					pairs.put("phone", Phone);
				}
				mQueryLaoKeResult = HttpApi.getQueryLaoKeResultByPullXml("448.aspx", pairs, "maininfo", Maininfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mQueryLaoKeResult;
		}
	}
}
