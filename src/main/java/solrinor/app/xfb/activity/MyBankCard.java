/*
 * Shows the user's saved bank cards or, when identity verification is not confirmed, a prompt to
 * verify. Each resume hides all three panels and reads the app's cached wallet info. Only an
 * IsUserIdCardVerified value of "true" starts AsyMyBankList, which fetches the cards in the
 * background and then shows either the list panel or the no-card panel; any other case shows the
 * verify panel. AsyMyWalletInfo fetches wallet info itself and starts the same list task on
 * "true". Tapping a card row opens the edit screen with that card's fields.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.MyBankItemInfo;
import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 
 * 功    能：我的银行卡
 */

public class MyBankCard extends BaseActivity {
	private ImageView iv_header_left;
	private TextView tv_whyRenzheng, tv_right;
	private Button btn_addBankCard,btn_addBankCard_newCard, btn_renzheng,btn_addBankCard_nocard;
	private ListView lv_myBanks;
	private LinearLayout ll_weirenzheng, ll_banks,ll_nobankcard;
	private String isUserIdCardVerified;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_activity_mybankcard, 1);
		setTitle("返回", "我的银行卡", "");
		Analytics.showPageView("新房帮app-2.6.1-我的钱包-我的银行卡");
		initView();
		registListener();
	}

	protected void onResume() {
		super.onResume();
		// Every panel is hidden first so that only the one chosen below becomes visible. While the
		// list task runs, none of them is shown.
		ll_banks.setVisibility(View.GONE);
		ll_weirenzheng.setVisibility(View.GONE);
		ll_nobankcard.setVisibility(View.GONE);
		// Wallet info held by the app object. If it is absent or its flag is empty, the verify
		// panel is shown.
		boolean prizeListNotNull = mApp.getMyWalletInfo() != null;
		boolean isCardIn_withVerified = prizeListNotNull
				&& !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().IsUserIdCardVerified);
		if (isCardIn_withVerified) {
			isUserIdCardVerified = mApp.getMyWalletInfo().IsUserIdCardVerified;
			if (!StringUtils.isNullOrEmpty(isUserIdCardVerified)) {
				if ("true".equals(isUserIdCardVerified)) {
					// A new task is created on each resume, since an AsyncTask instance can
					// execute only once.
					AsyMyBankList myBank = new AsyMyBankList();
					myBank.execute("276.aspx");
				} else {
					ll_nobankcard.setVisibility(View.GONE);
					ll_banks.setVisibility(View.GONE);
					ll_weirenzheng.setVisibility(View.VISIBLE);
				}
			} else {
				ll_nobankcard.setVisibility(View.GONE);
				ll_banks.setVisibility(View.GONE);
				ll_weirenzheng.setVisibility(View.VISIBLE);
			}
		} else {
			ll_nobankcard.setVisibility(View.GONE);
			ll_banks.setVisibility(View.GONE);
			ll_weirenzheng.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		tv_whyRenzheng = (TextView) findViewById(R.id.tv_whyRenzheng);
		// Uses the same view id as btn_addBankCard_nocard below, so both fields refer to one
		// button. Its clicks reach the btn_addBankCard_nocard case in onClick.
		btn_addBankCard = (Button) findViewById(R.id.btn_addBankCard_nocard);
		btn_addBankCard_newCard = (Button) findViewById(R.id.btn_addBankCard_newCard);
		btn_renzheng = (Button) findViewById(R.id.btn_renzheng);
		lv_myBanks = (ListView) findViewById(R.id.lv_myBanks);
		ll_nobankcard = (LinearLayout) findViewById(R.id.ll_nobankcard);
		ll_weirenzheng = (LinearLayout) findViewById(R.id.ll_weirenzheng);
		ll_banks = (LinearLayout) findViewById(R.id.ll_banks);
		btn_addBankCard_nocard = (Button) findViewById(R.id.btn_addBankCard_nocard);
	}

	private void registListener() {
		// All of these clicks are dispatched to onClick in this activity.
		tv_whyRenzheng.setOnClickListener(this);
		btn_addBankCard.setOnClickListener(this);
		btn_addBankCard_newCard.setOnClickListener(this);
		btn_addBankCard_nocard.setOnClickListener(this);
		btn_renzheng.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_renzheng:
			// 立即认证 跳转至 实名认证页
			Intent intent_renzheng = new Intent(this, CertificationActivity.class);
			startActivityForAnima(intent_renzheng);
			break;

		case R.id.tv_whyRenzheng:
			// 打开实名认证 荣誉规则页面
			Intent intent_wap = new Intent(this,
					ScoreRulesActivity.class);
			// ScoreRulesActivity gets "实名认证" as its from extra here, and "添加银行卡" from the no-card
			// button.
			intent_wap.putExtra("from", "实名认证");
			startActivity(intent_wap);
			break;
		case R.id.btn_addBankCard_nocard:
			Analytics.trackEvent("新房帮app-2.6.1-我的银行卡",
					"点击",
					"添加银行卡");
			// 添加银行卡 跳转到规则页面
			Intent intent_addbankcard_nocard = new Intent(
					mContext, ScoreRulesActivity.class);
			intent_addbankcard_nocard.putExtra("from", "添加银行卡");
			startActivityForAnima(intent_addbankcard_nocard);
			break;
		case R.id.btn_addBankCard_newCard:
			// 添加银行卡 跳转到添加银行卡页面
			Intent intent_addbankcard = new Intent(this, AddBankCardActivity.class);
			startActivityForAnima(intent_addbankcard);
			break;
		}
	}

	/**
	 * 我的银行卡列表
	 */
	class AsyMyBankList extends AsyncTask<String, Void, QueryScoreResult<MyBankItemInfo>> {
		/**
		 * Progress dialog shown while the request runs and dismissed in onPostExecute.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}

		@Override
		protected QueryScoreResult<MyBankItemInfo> doInBackground(String... params) {
			HashMap<String, String> love = new HashMap<String, String>();
			// The only request parameter is PassportID, taken from the logged-in user info.
			love.put("PassportID", mApp.getUserInfo_Xfb().userid);
			QueryScoreResult<MyBankItemInfo> toDayScoreBeans = null;
			try {
				// Requests the page named in params[0] and collects each "Item" element into a
				// MyBankItemInfo. Any exception is printed and leaves the result null, which
				// onPostExecute handles by showing the no-card panel.
				toDayScoreBeans = HttpApi.getQueryScoreResultByPullXml(params[0], love, "Item",
						MyBankItemInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return toDayScoreBeans;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<MyBankItemInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// A "000" result code shows the server message and finishes the activity. The
				// panel updates below still run before the screen closes.
				if ("000".equals(result.result)) {
					toast(result.message);
					finish();
				}
				ArrayList<MyBankItemInfo> list_myBank = result.getList();
				// A non-empty list shows the list panel. An empty list, or a null result (failed
				// request), shows the no-card panel.
				if (list_myBank != null && list_myBank.size() > 0) {
					lv_myBanks.setAdapter(new MyBankListAdapter(list_myBank));
					ll_banks.setVisibility(View.VISIBLE);
					ll_weirenzheng.setVisibility(View.GONE);
					ll_nobankcard.setVisibility(View.GONE);
				} else {
					// 空布局
					ll_weirenzheng.setVisibility(View.GONE);
					ll_banks.setVisibility(View.GONE);
					ll_nobankcard.setVisibility(View.VISIBLE);
				}
			} else {
				ll_weirenzheng.setVisibility(View.GONE);
				ll_banks.setVisibility(View.GONE);
				ll_nobankcard.setVisibility(View.VISIBLE);
			}
		}
	}

	class AsyMyWalletInfo extends AsyncTask<String, Void, MyWalletInfo> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}

		@Override
		protected MyWalletInfo doInBackground(String... params) {
			HashMap<String, String> love = new HashMap<String, String>();
			love.put("PassportID", mApp.getUserInfo_Xfb().userid);
			MyWalletInfo toDayScoreBeans = null;
			try {
				// Parses the response into a single MyWalletInfo. Any exception leaves the result
				// null, which leads to the timeout toast.
				toDayScoreBeans = HttpApi.getBeanByPullXml(params[0], love, MyWalletInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return toDayScoreBeans;
		}

		@Override
		protected void onPostExecute(MyWalletInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// An empty flag changes no panel.
				if (!StringUtils.isNullOrEmpty(result.IsUserIdCardVerified)) {
					if ("true".equals(result.IsUserIdCardVerified)) {
						// 展示银行卡列表
						ll_nobankcard.setVisibility(View.GONE);
						ll_banks.setVisibility(View.GONE);
						ll_weirenzheng.setVisibility(View.GONE);
						// Panels stay hidden until the list task reports back.
						AsyMyBankList myBank = new AsyMyBankList();
						myBank.execute("276.aspx");
					} else {
						// 展示未认证页面
						ll_nobankcard.setVisibility(View.GONE);
						ll_banks.setVisibility(View.GONE);
						ll_weirenzheng.setVisibility(View.VISIBLE);
					}
				}
			} else {
				toast("网络连接超时，请稍后再试!");
				ll_nobankcard.setVisibility(View.GONE);
				ll_weirenzheng.setVisibility(View.GONE);
				ll_banks.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 功能：适配器
	 */
	class MyBankListAdapter extends BaseAdapter {

		/**
		 * The list passed in by AsyMyBankList, read directly for counts, items and clicks.
		 */
		private List<MyBankItemInfo> list_myBank = null;

		public MyBankListAdapter(List<MyBankItemInfo> list_mybank) {
			this.list_myBank = list_mybank;
		}

		@Override
		public int getCount() {
			return list_myBank.size();
		}

		@Override
		public Object getItem(int position) {
			return list_myBank.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child views are cached in a ViewHolder stored as the
			// tag. A recycled row reuses that holder instead of looking the views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyBankCard.this).inflate(
						R.layout.xfb_item_mybanks, null);
				holder.riv_bankIco = (RemoteImageView) convertView.findViewById(R.id.riv_bankIco);
				holder.tv_bankName = (TextView) convertView.findViewById(R.id.tv_bankName);
				holder.tv_cardNum = (TextView) convertView.findViewById(R.id.tv_cardNum);
				holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list_myBank != null) {
				MyBankItemInfo myBankItemInfo = list_myBank.get(position);
				if (myBankItemInfo != null) {
					// Each field is set only when non-empty; an empty field leaves whatever the
					// row view already shows.
					if (!StringUtils.isNullOrEmpty(myBankItemInfo.Icon)) {
						holder.riv_bankIco.setNewImage(myBankItemInfo.Icon, false);
					}
					if (!StringUtils.isNullOrEmpty(myBankItemInfo.BankName)) {
						holder.tv_bankName.setText(myBankItemInfo.BankName);
					}
					if (!StringUtils.isNullOrEmpty(myBankItemInfo.CardNumber)) {
						holder.tv_cardNum.setText(myBankItemInfo.CardNumber);
					}
					if (!StringUtils.isNullOrEmpty(myBankItemInfo.Name)) {
						String newName = myBankItemInfo.Name;
						// A name longer than one character is masked by replacing its first
						// character with "*", so "Li" becomes "*i". String.replace changes every
						// occurrence of that character, so "AbA" becomes "*b*". A one-character
						// name is shown unchanged.
						if (newName.length() > 1) {
							String FirstName = newName.substring(0, 1);
							holder.tv_userName.setText(newName.replace(FirstName, "*"));
						} else {
							holder.tv_userName.setText(myBankItemInfo.Name);
						}
					}
				}
			}
			// The listener is set again on each bind, so a recycled row opens the card at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyBankCard.this,
							AlterBankCardActivity.class);
					// The edit screen receives ID, BankID, BankName, CardNumber and the same
					// masked Name that the row shows.
					intent.putExtra("ID", list_myBank.get(position).ID);
					intent.putExtra("BankID", list_myBank.get(position).BankID);
					intent.putExtra("BankName", list_myBank.get(position).BankName);
					intent.putExtra("CardNumber", list_myBank.get(position).CardNumber);
					String newName = list_myBank.get(position).Name;
					if (newName != null && newName.length() > 1) {
						String FirstName = newName.substring(0, 1);
						intent.putExtra("Name", newName.replace(FirstName, "*"));
					} else {
						intent.putExtra("Name", list_myBank.get(position).Name);
					}
					startActivityForAnima(intent);
				}
			});
			return convertView;
		}

		/**
		 * Cached child views of one row, stored as that row view's tag.
		 */
		class ViewHolder {
			private RemoteImageView riv_bankIco;
			private TextView tv_bankName;
			private TextView tv_cardNum;
			private TextView tv_userName;
		}
	}
}
