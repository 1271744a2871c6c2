/*
 * Lets the user withdraw money to a bank card. The available amount comes from the "TakeCash"
 * extra, then from the app's cached wallet info, and if it is still empty, from a 272.aspx fetch
 * on resume that also refreshes that cache. Cards are reloaded from 276.aspx on every resume, so a
 * card just added in MyBankCard appears, and the first card is preselected. submit checks the
 * card, amount and password locally. TakeCashAsy then verifies the password and, only if that
 * passes, posts the withdrawal against selectCard; success closes the screen.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.TakeCashInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 提现：选择银行卡,输入金额和支付密码;密码校验通过后提交提现申请
 */
public class MyMoneyTakeCashActivity extends BaseActivity {
	private TextView tv_takecash_num, tv_card;
	private LinearLayout ll_card;
	private EditText et_money, et_password;
	private Button btn_takecash;
	/** 可提现金额 */
	private String takeCash;
	private ArrayList<TakeCashInfo> cards = new ArrayList<TakeCashInfo>();
	/**
	 * Survives card reloads, because CardListAsy replaces it only when the list comes back empty
	 * or nothing was chosen yet.
	 */
	private TakeCashInfo selectCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_mymoney_takecash, 1);
		setTitle("返回", "提现", "");
		Analytics.showPageView("新房帮app-2.6.1-提现");
		tv_takecash_num = (TextView) findViewById(R.id.tv_takecash_num);
		tv_card = (TextView) findViewById(R.id.tv_card);
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		et_money = (EditText) findViewById(R.id.et_money);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_takecash = (Button) findViewById(R.id.btn_takecash);
		ll_card.setOnClickListener(this);
		btn_takecash.setOnClickListener(this);
		takeCash = getIntent().getStringExtra("TakeCash");
		if (StringUtils.isNullOrEmpty(takeCash) && mApp.getMyWalletInfo() != null) {
			takeCash = mApp.getMyWalletInfo().userBalance;
		}
		showTakeCash();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从添加银行卡返回时重新取卡
		new CardListAsy().execute("276.aspx");
		// Runs on every resume while the amount is still empty, for example after each failed
		// fetch.
		if (StringUtils.isNullOrEmpty(takeCash)) {
			new WalletAsy().execute("272.aspx");
		}
	}

	private void showTakeCash() {
		// Shows "0" when no amount is known, matching the balance of 0 that submit then uses.
		tv_takecash_num.setText("可提现金额：" + (StringUtils.isNullOrEmpty(takeCash) ? "0" : takeCash) + "元");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_card:
			chooseCard();
			break;
		case R.id.btn_takecash:
			Analytics.trackEvent("新房帮app-2.6.1-提现", "点击", "提现");
			submit();
			break;
		}
	}

	private void chooseCard() {
		// With no cards loaded, tapping the card row opens MyBankCard instead, and onResume
		// reloads the list on return.
		if (cards.isEmpty()) {
			startActivityForAnima(new Intent(mContext, MyBankCard.class));
			return;
		}
		String[] items = new String[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			items[i] = cardText(cards.get(i));
		}
		new AlertDialog.Builder(mContext).setTitle("选择银行卡").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectCard = cards.get(which);
				tv_card.setText(cardText(selectCard));
			}
		}).show();
	}

	/** 银行名加卡号后四位 */
	private String cardText(TakeCashInfo card) {
		String number = card.CardNumber == null ? "" : card.CardNumber;
		// Numbers of four digits or fewer are shown whole. For example, "1234567890" gives "7890",
		// and "12" stays "12".
		String tail = number.length() > 4 ? number.substring(number.length() - 4) : number;
		return (card.BankName == null ? "" : card.BankName) + "(尾号" + tail + ")";
	}

	private void submit() {
		String money = et_money.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		double amount = 0, balance = 0;
		try {
			// Empty or non-numeric input becomes 0 and is reported as a missing amount.
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		try {
			// This catches Exception rather than only NumberFormatException because takeCash may
			// be null, and parseDouble then throws NullPointerException.
			balance = Double.parseDouble(takeCash);
		} catch (Exception e) {
			balance = 0;
		}
		// The checks run in this order and stop at the first failure, so only one toast shows. An
		// amount equal to the balance is allowed, e.g. 100 against a balance of 100.
		if (selectCard == null) {
			toast("请选择银行卡");
		} else if (amount <= 0) {
			toast("请输入提现金额");
		} else if (amount > balance) {
			toast("提现金额不能大于可提现金额");
		} else if (StringUtils.isNullOrEmpty(password)) {
			toast("支付密码不能为空！");
		} else {
			// The trimmed text is sent, not the parsed number, so "100.50" reaches the server
			// exactly as typed.
			new TakeCashAsy().execute(money, password);
		}
	}

	class CardListAsy extends AsyncTask<String, Void, QueryScoreResult<TakeCashInfo>> {
		@Override
		protected QueryScoreResult<TakeCashInfo> doInBackground(String... params) {
			QueryScoreResult<TakeCashInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			try {
				result = HttpApi.getQueryScoreResultByPullXml(params[0], map, "Item", TakeCashInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<TakeCashInfo> result) {
			super.onPostExecute(result);
			cards.clear();
			if (result != null && result.getList() != null) {
				cards.addAll(result.getList());
			}
			// An empty or failed load clears the selection and turns the card row into an add
			// prompt.
			if (cards.isEmpty()) {
				selectCard = null;
				tv_card.setText("暂无银行卡，点击添加");
			} else if (selectCard == null) {
				selectCard = cards.get(0);
				tv_card.setText(cardText(selectCard));
			}
		}
	}

	class WalletAsy extends AsyncTask<String, Void, MyWalletInfo> {
		@Override
		protected MyWalletInfo doInBackground(String... params) {
			MyWalletInfo info = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			try {
				info = HttpApi.getBeanByPullXml(params[0], map, MyWalletInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(MyWalletInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Updates the shared cache, so a rebuilt screen can read this balance in onCreate
				// without another fetch.
				mApp.setMyWalletInfo(result);
				takeCash = result.userBalance;
				showTakeCash();
			}
		}
	}

	/** 先校验支付密码(282),通过后提交提现(283) */
	class TakeCashAsy extends AsyncTask<String, Void, TakeCashInfo> {
		private Dialog dialog;
		/**
		 * Set on the worker thread and read in onPostExecute, which AsyncTask runs only after
		 * doInBackground returns.
		 */
		private boolean pwdWrong;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在提交...");
		}

		@Override
		protected TakeCashInfo doInBackground(String... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("PassportID", mApp.getUserInfo_Xfb().userid);
				map.put("Password", params[1]);
				TakeCashInfo check = HttpApi.getBeanByPullXml("282.aspx", map, TakeCashInfo.class);
				if (check == null) {
					return null;
				}
				// Anything but the exact string "true" counts as a rejected password. The check
				// reply is still returned, so onPostExecute gets a non-null value and shows the
				// password message.
				if (!"true".equals(check.Content)) {
					pwdWrong = true;
					return check;
				}
				HashMap<String, String> cash = new HashMap<String, String>();
				cash.put("PassportID", mApp.getUserInfo_Xfb().userid);
				cash.put("Money", params[0]);
				// Read on the worker thread; submit made sure selectCard was non-null when it
				// started the task.
				cash.put("BankCardID", selectCard.ID);
				return HttpApi.getBeanByPullXml("283.aspx", cash, TakeCashInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(TakeCashInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Null means a failed request or an empty reply from either step. pwdWrong must be
			// tested before Content, because the rejected check reply's Content is not "true".
			if (result == null) {
				toast("网络连接超时，请稍后再试!");
			} else if (pwdWrong) {
				toast("支付密码错误,请重新输入");
			} else if ("true".equals(result.Content)) {
				toast("提现申请已提交");
				finish();
			} else {
				// Falls back to a generic failure text when the server gives no message.
				toast(StringUtils.isNullOrEmpty(result.Message) ? "提现失败" : result.Message);
			}
		}
	}
}
