/*
 * Lets the user withdraw money from their available balance to a bound bank card. On each resume,
 * initData either fetches the card through GetBankCardInfoAsy (while the card and bank views are
 * still empty) or masks and shows card data that is already known, along with the balance read
 * from app state. A text watcher limits input to two decimals and restyles the button. A click
 * then runs getValidateCash, which checks the amount against cangetcash before GetCashAsy posts
 * it. The fields cash and cangetcash are shared between the UI thread and both task callbacks.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.BankInfo;
import solrinor.app.xfb.entity.ListBean;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.math.BigDecimal;
import java.util.HashMap;

public class CashActivity extends BaseActivity {
	private EditText et_areadycash;
	private TextView tv_bankcard;
	private ImageView iv_delete, iv_get_crash_icon;
	/**
	 * cash holds the last trimmed amount that passed validation and is what GetCashAsy sends.
	 * cangetcash is the available balance as text, and it is overwritten locally after a
	 * successful withdrawal.
	 */
	private String cash, cangetcash;
	private TextView tv_bankname;
	private TextView tv_hascash;
	private Button btn_cash;
	private TextView tv_times;
	private LinearLayout ll_cash_body;
	private LinearLayout ll_error;
	private LinearLayout ll_cash_success;
	ShareUtils share = new ShareUtils(mContext);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cash, LAYOUT_TYPE_HEADER);
		setTitle("返回", "提现", "");
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume. After returning from the card edit screen with the views still
		// empty, this triggers a fresh server fetch.
		initData(null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 异常状态下 重新点击
		case R.id.ll_error:
			initData(null);
			break;
		case R.id.iv_delete:
			et_areadycash.setText("");
			break;
		case R.id.btn_cash:
			getValidateCash();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 点击提现状态 验证可提现的金额
	 */
	private void getValidateCash() {
		String str_bankcard = tv_bankcard.getText().toString();
		String str_bankname = tv_bankname.getText().toString();
		// Both views are filled only by initData, so empty text here means no valid card has been
		// loaded yet.
		if (!StringUtils.isNullOrEmpty(str_bankcard) && !StringUtils.isNullOrEmpty(str_bankname)) {
			cash = et_areadycash.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(cash)) {
				try {
					// 去掉所有0后为空或只剩小数点 说明金额为0 提示金额无效
					String tempCash = cash.replaceAll("0", "").trim();
					// Rejects zero and malformed amounts. "0.00" leaves tempCash ".", "00" leaves
					// it empty, and ".5" and "5." fail the dot checks, while "10" leaves "1" and
					// passes.
					if (cash.charAt(0) == '.' || cash.charAt(cash.length() - 1) == '.' || "0".equals(cash) || StringUtils.isNullOrEmpty(tempCash) || ".".equals(tempCash)) {
						toast("输入金额无效！");
					} else {
						// Input such as "1.2.3" passes the checks above but throws here, landing
						// in the catch with the invalid-amount toast.
						float money = Float.parseFloat(cash);
						float totalcount = 0;
						// With no known balance, totalcount stays 0, so any positive amount is
						// reported as too large.
						if (!StringUtils.isNullOrEmpty(cangetcash)) {
							totalcount = Float.parseFloat(cangetcash);
						}
						if (money > totalcount) {
							toast("提现金额超出可提现金额!");
						} else {
							// The endpoint name reaches doInBackground as params[0].
							new GetCashAsy().execute("182.aspx");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("输入金额无效！");
				}
			} else {
				toast("请输入金额!");
			}
		} else {
			toast("请先添加银行卡信息！");
		}
	}

	private void registerListener() {
		ll_error.setOnClickListener(this);
		btn_cash.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		et_areadycash.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String tempCash = s.toString().trim();
				if (!StringUtils.isNullOrEmpty(tempCash)) {
					// 小数点后最多保留两位
					if (tempCash.contains(".")) {
						String[] split = tempCash.split("\\.");
						if (split.length > 1 && split[1].length() > 2) {
							tempCash = split[0] + "." + split[1].substring(0, 2);
							et_areadycash.setText(tempCash);
							et_areadycash.setSelection(tempCash.length());
						}
					}
					// Only styles the button. Its click listener is always set, so validation
					// happens in getValidateCash.
					btn_cash.setBackgroundResource(R.drawable.green_send);
					btn_cash.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_cash.setBackgroundResource(R.drawable.gray_button_bg);
					btn_cash.setTextColor(getResources().getColor(R.color.bank_gray_text));
				}
			}
		});
	}

	private void initData(BankInfo info) {
		String str_bankcard = tv_bankcard.getText().toString();
		String str_bankname = tv_bankname.getText().toString();
		// The server is asked only when nothing is shown yet and no info was passed in. The
		// fetched result comes back here through initData(result) and takes the else branch.
		if ((StringUtils.isNullOrEmpty(str_bankcard) || StringUtils.isNullOrEmpty(str_bankname)) && info == null) {
			new GetBankCardInfoAsy().execute();
		} else {
			if (info != null) {
				str_bankcard = info.bankCard;
				str_bankname = info.bankName;
			}
			int icon = switchBankIcon(str_bankname);
			if (icon != -1) {
				iv_get_crash_icon.setImageResource(icon);
			} else {
				iv_get_crash_icon.setImageResource(R.drawable.cash_card);
			}
			String xianshi = null;
			cangetcash = mApp.getBiddingInfo().myinfo_avaliable_money_hb;
			// Spaced numbers only lose their spaces. An unmasked number keeps all but its last 7
			// characters, then "****", then its last 3, so "1234567890" becomes "123****890"; it
			// needs at least 7 characters. Text already holding "*" is read back from the view on
			// later resumes and shown unchanged.
			if (str_bankcard.contains(" ")) {
				xianshi = str_bankcard.replaceAll(" ", "");
			} else if (!str_bankcard.contains("*")) {
				// 显示在前台是加* 号
				String mimi = str_bankcard;
				xianshi = mimi.substring(0, mimi.length() - 7) + "****" + mimi.substring(mimi.length() - 3, mimi.length());
			} else {
				xianshi = str_bankcard;
			}
			tv_bankcard.setText(xianshi);
			tv_bankname.setText(str_bankname);
			tv_hascash.setText(cangetcash);
		}
	}

	// 根据银行名字 切换图标
	private int switchBankIcon(String bankName) {
		// The result stays -1 for any bank not listed, which initData maps to the generic card
		// icon. bankName must be non-null because trim is called on it.
		int icon = -1;
		if ("中国工商银行".equals(bankName.trim())) {
			icon = R.drawable.bank_gongshang_big_icon;
		} else if ("中国建设银行".equals(bankName.trim())) {
			icon = R.drawable.bank_jianhang_big_icon;
		} else if ("中国银行".equals(bankName.trim())) {
			icon = R.drawable.bank_zhongguo_big_icon;
		} else if ("中国农业银行".equals(bankName.trim())) {
			icon = R.drawable.bank_nonghang_big_icon;
		} else if ("交通银行".equals(bankName.trim())) {
			icon = R.drawable.bank_jiaotong_big_icon;
		}
		return icon;
	}

	private void initView() {
		et_areadycash = (EditText) findViewById(R.id.et_areadycash);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		tv_bankname = (TextView) findViewById(R.id.tv_bankname);
		tv_hascash = (TextView) findViewById(R.id.tv_hascash);
		tv_times = (TextView) findViewById(R.id.tv_times);
		btn_cash = (Button) findViewById(R.id.btn_cash);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_get_crash_icon = (ImageView) findViewById(R.id.iv_get_crash_icon);
		ll_cash_body = (LinearLayout) findViewById(R.id.ll_cash_body);
		ll_cash_success = (LinearLayout) findViewById(R.id.ll_cash_success);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// The left header button closes the screen, and the base class still gets the event.
		if (mode == HEAD_LEFT) {
			finish();
		}
		super.handleHeaderEvent(mode);
	}

	/**
	 * Loads the user's bound card from "179.aspx" behind a progress dialog.
	 */
	class GetBankCardInfoAsy extends AsyncTask<Void, Void, BankInfo> {
		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等...");
			// Dismissing the progress dialog, for example with the back key, cancels the task, so
			// onPostExecute does not run for a cancelled fetch.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetBankCardInfoAsy.this.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected BankInfo doInBackground(Void... params) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo().userid);
			BankInfo beanByPullXml;
			try {
				beanByPullXml = HttpApi.getBeanByPullXml("179.aspx", pairs, BankInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Any request or parse failure becomes null, which onPostExecute shows as the
				// error layout.
				beanByPullXml = null;
			}
			return beanByPullXml;
		}

		@Override
		protected void onPostExecute(BankInfo result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				// "100" means the request succeeded, but the card is used only if card number,
				// bank name and real name are all present. Otherwise the user is sent to add a
				// card.
				if ("100".equals(result.result)) {
					// 银行名称 || 银行卡号 || 姓名 有一个为空 需要重添加
					if (!StringUtils.isNullOrEmpty(result.bankCard) && !StringUtils.isNullOrEmpty(result.bankName) && !StringUtils.isNullOrEmpty(result.realName)) {
						ll_error.setVisibility(View.GONE);
						ll_cash_success.setVisibility(View.GONE);
						ll_cash_body.setVisibility(View.VISIBLE);
						initData(result);
					} else {
						showSubmitDialog();
					}
				} else {
					// Any other code shows the server message and the error layout, whose click
					// calls initData again to retry.
					toast(result.message);
					ll_cash_body.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
				}
			} else {
				ll_cash_body.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 一键转账
	 */
	class GetCashAsy extends AsyncTask<String, Void, ListBean> {
		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "提交请稍后...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			// Unlike the card fetch, this dialog cannot be dismissed by the user, so the
			// submission cannot be interrupted from the UI.
			mProcessDialog.setCancelable(false);
		}

		@Override
		protected ListBean doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			ListBean beanByPullXml = null;
			// Without an endpoint, no request is made and null is returned, which onPostExecute
			// reports as a network error.
			if (params != null && params[0] != null) {
				if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().userid)) {
					map.put("userid", mApp.getUserInfo().userid);
				}
				// Sends the validated text unchanged, for example "12.34". The user id is added
				// only when one is known.
				map.put("money", cash);
				try {
					beanByPullXml = HttpApi.getBeanByPullXml(params[0], map, ListBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return beanByPullXml;
		}

		@Override
		protected void onPostExecute(ListBean result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				// "9200" is success. The dialog shown here closes the screen from its only button,
				// while the local balance is recomputed meanwhile.
				if (!StringUtils.isNullOrEmpty(result.result) && result.result.equals("9200")) {
					showCashResult("我们将会在1-3个工作日完成转账。具体到账时间根据各银行情况而定。");
					if (!StringUtils.isNullOrEmpty(cangetcash)) {
						double allcount = Double.parseDouble(cangetcash);
						if (!StringUtils.isNullOrEmpty(cash)) {
							double cashcount = Double.parseDouble(cash);
							if (allcount >= cashcount) {
								// With a balance of 100.5 and cash of 20.25, left is 80.25.
								// BigDecimal rounds the double's exact binary value to two places
								// HALF_UP, and String.valueOf gives "80.25" (a whole result such
								// as 80 shows as "80.0"). If cash exceeds the balance, the display
								// is left unchanged.
								double left = allcount - cashcount;
								BigDecimal b = new BigDecimal(left);
								double rounded = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								String tempdata = String.valueOf(rounded);
								tv_hascash.setText(tempdata);
								cangetcash = String.valueOf(tempdata);
							}
						}
					}
					et_areadycash.setText("");
				} else if (!StringUtils.isNullOrEmpty(result.result) && (result.result.equals("9202") || result.result.equals("9203") || result.result.equals("9204") || result.result.equals("9205"))) {
					toast(result.message);
				} else {
					toast("提现失败请重试！");
				}
			} else {
				toast("网络异常，请稍微再试！");
			}
		}
	}

	/**
	 * Non-cancelable, so the user must tap the single button, which also finishes the activity.
	 */
	protected void showCashResult(String tip_content) {
		SolvivoDialog.Builder solvivoDailog = new SolvivoDialog.Builder(mContext);
		solvivoDailog.setTitle("提示信息");
		solvivoDailog.setMessage(tip_content);
		solvivoDailog.setCancelable(false);
		solvivoDailog.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		solvivoDailog.show();
	}

	/**
	 * 需要完成银行卡添加
	 * */
	private void showSubmitDialog() {
		// Confirm opens MyBankCardEditActivity on top of this screen. When it returns, onResume
		// refetches because the card views are still empty. Cancel closes this screen.
		SolvivoDialog.Builder ab_tip = new SolvivoDialog.Builder(mContext);
		ab_tip.setCancelable(false);
		ab_tip.setMessage("点击确定后进入到添加银行卡界面");
		ab_tip.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyBankCardEditActivity.class);
				startActivityForAnima(intent);
				dialog.dismiss();
			}
		});
		ab_tip.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		ab_tip.show();
	}

}
