/*
 * Shows one of three layouts: the user's bound bank cards, a prompt to verify identity, or a
 * prompt to add a first card. At most one of them is visible at a time. onResume hides all three
 * and then reads the cached wallet info: only an IsUserIdCardVerified value of "true" starts the
 * bank list request, and any other value or missing info shows the verification prompt.
 * AsyMyBankList fetches the cards for the user's passport id off the main thread and fills a list
 * whose rows show the bank, the card number and a masked name, and open the card editing screen
 * when tapped.
 */
package com.solvivo.solrinor.activity;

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

import com.solvivo.app.entity.MyBankItemInfo;
import com.solvivo.app.entity.MyWalletInfo;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBankCard extends BaseActivity {
	
	private TextView tv_right;
	private ImageView iv_header_left;
	private TextView tv_whyRenzheng;
	private Button btn_addBankCard, btn_addBankCard_newCard,btn_renzheng;
	private ListView lv_myBanks;
	private LinearLayout ll_nobankcard,ll_banks,ll_weirenzheng;//ll_nobankcard没有绑定过银行卡，ll_weirenzheng没有实名认证，ll_banks已绑定银行卡
	private String isUserIdCardVerified;
	private Button btn_addBankCard_nocard;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      setView(R.layout.activity_mybankcard, 1);
      setTitle("返回", "我的银行卡", "");
      // Records a page view with Analytics each time the activity is created.
      Analytics.showPageView("新房帮app-2.6.1-我的钱包-我的银行卡");
      initView();
      registListener();
	}

	@Override
	protected void onResume() {
	super.onResume();
	//实名认证，默认全都隐藏
		ll_banks.setVisibility(View.GONE);
		ll_weirenzheng.setVisibility(View.GONE);
		ll_nobankcard.setVisibility(View.GONE);
		// isMyWalletNull is true when wallet info exists, and isExit further requires a non-empty
		// verification flag. The if below needs both, so missing info and an empty flag both reach
		// the unverified layout.
		boolean isMyWalletNull = (mApp.getMyWalletInfo() != null);
		boolean isExit = isMyWalletNull && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().IsUserIdCardVerified);
		/**
		 * 判断我的钱包有没有该info，然后判断有没有string进行实名认证。
		 */
		if(isMyWalletNull & isExit){
			isUserIdCardVerified = mApp.getMyWalletInfo().IsUserIdCardVerified;
			if(!StringUtils.isNullOrEmpty(isUserIdCardVerified)){
				// Only the exact lowercase string "true" counts as verified; values such as "True"
				// or "1" take the unverified branch.
				if("true".equals(isUserIdCardVerified)){
					//实名认证时，查询绑定银行卡
					new AsyMyBankList().execute("276.aspx");
				}else{
					//未实名认证时，显示未认证布局，
					ll_nobankcard.setVisibility(View.GONE);
					ll_banks.setVisibility(View.GONE);
					ll_weirenzheng.setVisibility(View.VISIBLE);
				}
			}else{
				//未实名认证时，显示未认证布局，
				ll_nobankcard.setVisibility(View.GONE);
				ll_banks.setVisibility(View.GONE);
				ll_weirenzheng.setVisibility(View.VISIBLE);
			}
		}else{
			//未实名认证时，显示未认证布局，
			ll_nobankcard.setVisibility(View.GONE);
			ll_banks.setVisibility(View.GONE);
			ll_weirenzheng.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void initView() {
		tv_whyRenzheng = (TextView) findViewById(R.id.tv_whyRenzheng);//为什么要实名认证
		// btn_addBankCard and btn_addBankCard_nocard are both looked up with the same id, so they
		// refer to one button, and registListener sets its listener twice.
		btn_addBankCard = (Button) findViewById(R.id.btn_addBankCard_nocard);//没有银行卡时，添加银行卡
		btn_addBankCard_newCard = (Button) findViewById(R.id.btn_addBankCard_newCard);//已有银行卡时，添加银行卡
		btn_renzheng = (Button) findViewById(R.id.btn_renzheng);//去认证（实名认证）
		lv_myBanks = (ListView) findViewById(R.id.lv_myBanks);
		
		ll_nobankcard = (LinearLayout) findViewById(R.id.ll_nobankcard);
		ll_weirenzheng = (LinearLayout) findViewById(R.id.ll_weirenzheng);
		ll_banks = (LinearLayout) findViewById(R.id.ll_banks);
		
		btn_addBankCard_nocard = (Button) findViewById(R.id.btn_addBankCard_nocard);
	}
	/**
	 * 点击事件监听
	 */
	private void registListener() {
		tv_whyRenzheng.setOnClickListener(this);
		btn_addBankCard.setOnClickListener(this);
		btn_addBankCard_newCard.setOnClickListener(this);
		btn_addBankCard_nocard.setOnClickListener(this);
		btn_renzheng.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent_renzheng;
		Intent intent_wap;
		Intent intent_addbankcard_nocard;
		Intent intent_addbankcard;
		switch (v.getId()) {
		case R.id.btn_renzheng://认证
			intent_renzheng = new Intent(this,CertificationActivity.class);
			startActivityForAnima(intent_renzheng);
			break;
		case R.id.tv_whyRenzheng://为什么要认证
			intent_wap = new Intent(this,ScoreRulesActivity.class);
			intent_wap.putExtra("from", "实名认证");
			startActivity(intent_wap);
			break;
		case R.id.btn_addBankCard_nocard://添加银行卡
			Analytics.trackEvent("新房帮app-2.6.1-我的银行卡", "点击", "添加银行卡");
			// The add-card button shown when no card is bound opens ScoreRulesActivity with a
			// "from" extra. The button shown beside existing cards opens AddBankCardActivity
			// directly.
			intent_addbankcard_nocard = new Intent(mContext,ScoreRulesActivity.class);
			intent_addbankcard_nocard.putExtra("from", "添加银行卡");
			startActivityForAnima(intent_addbankcard_nocard);
			break;
		case R.id.btn_addBankCard_newCard:
			intent_addbankcard = new Intent(this,AddBankCardActivity.class);
			startActivityForAnima(intent_addbankcard);
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Fetches wallet info for the logged-in user and picks the layout from its verification flag.
	 * It follows the same choice as onResume, but uses data from the server instead of the cached
	 * copy.
	 */
	class AsyMyWalletInfo extends AsyncTask<String, Void, MyWalletInfo> {
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown before the request starts and is dismissed in
			// onPostExecute once the result arrives.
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
			HashMap<String, String> map = new HashMap<String, String>();
			// User info must already be loaded, because the passport id sent with the request is
			// read from it.
			map.put("PassportID", mApp.getUserInfo().userid);
			MyWalletInfo mWalletInfo = null;
			try {
				mWalletInfo = HttpApi.getBeanByPullXml(params[0], map, MyWalletInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mWalletInfo;
		}

		@Override
		protected void onPostExecute(MyWalletInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if(result != null){
				// A result with an empty flag changes no layout, so whatever onResume set stays in
				// place.
				if(!StringUtils.isNullOrEmpty(result.IsUserIdCardVerified)){
					if("true".equals(result.IsUserIdCardVerified)){
						ll_nobankcard.setVisibility(View.GONE);
						ll_banks.setVisibility(View.GONE);
						ll_weirenzheng.setVisibility(View.GONE);
						//实名认证时，查询绑定银行卡
						new AsyMyBankList().execute("276.aspx");
					}else{
						//未实名认证时，显示未认证布局，
						ll_nobankcard.setVisibility(View.GONE);
						ll_banks.setVisibility(View.GONE);
						ll_weirenzheng.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// A null result shows a timeout message and leaves all three layouts hidden.
				toast("网络连接超时，请稍后再试!");

				ll_nobankcard.setVisibility(View.GONE);
				ll_weirenzheng.setVisibility(View.GONE);
				ll_banks.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Loads the bound cards for the user's passport id. params[0] is the endpoint name, and both
	 * callers pass "276.aspx".
	 */
	class AsyMyBankList extends AsyncTask<String, Void, QueryScoreResult<MyBankItemInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext,"数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}

		@Override
		protected QueryScoreResult<MyBankItemInfo> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo().userid);
			QueryScoreResult<MyBankItemInfo> addBankResult=null;
			try {
				addBankResult = HttpApi.getQueryScoreResultByPullXml(params[0], map , "Item", MyBankItemInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return addBankResult;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<MyBankItemInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// A result code of "000" shows the server message and finishes the activity.
				// finish does not return, so the layout code below still runs for the closing
				// screen.
				if ("000".equals(result.result)) {
					toast(result.message);
					finish();
				}
				ArrayList<MyBankItemInfo> list = result.getList();


				// With an empty list, the add-first-card layout is shown.
				if (list != null && list.size() > 0 ) {
					lv_myBanks.setAdapter(new MyBankListAdapter(list));
					ll_banks.setVisibility(View.VISIBLE);
					ll_weirenzheng.setVisibility(View.GONE);
					ll_nobankcard.setVisibility(View.GONE);
				} else {
					ll_weirenzheng.setVisibility(View.GONE);
					ll_banks.setVisibility(View.GONE);
					ll_nobankcard.setVisibility(View.VISIBLE);
				}
			} else {
				// A null result, whether from an exception or an empty response, shows the
				// add-first-card layout, just like an empty list does.
				ll_weirenzheng.setVisibility(View.GONE);
				ll_banks.setVisibility(View.GONE);
				
				ll_nobankcard.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds each MyBankItemInfo to an item_mybanks row. Rows are reused through a ViewHolder
	 * stored as the view's tag, so findViewById runs only when a row is first inflated.
	 */
	class MyBankListAdapter extends BaseAdapter {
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
			return position;
		}
	
		class ViewHolder {
			private RemoteImageView riv_bankIco;
			private TextView tv_bankName;
			private TextView tv_cardNum;
			private TextView tv_userName;
		}

		/**
		 * Holds the list given to the constructor; getCount, getItem and the row click handler all
		 * read from it by position.
		 */
		private List<MyBankItemInfo> list_myBank = null;

		public MyBankListAdapter(List<MyBankItemInfo> list_mybank) {
			list_myBank = list_mybank;
		}

		@Override	
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyBankCard.this).inflate(R.layout.item_mybanks,null);
				holder.riv_bankIco = (RemoteImageView) convertView.findViewById(R.id.riv_bankIco);//银行卡图标
				holder.tv_bankName = (TextView) convertView.findViewById(R.id.tv_bankName);//银行名称
				holder.tv_cardNum = (TextView) convertView.findViewById(R.id.tv_cardNum);//银行卡号
				holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);//用户名
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			if (list_myBank != null) {
				MyBankItemInfo myBankItemInfo = list_myBank.get(position);
				if (myBankItemInfo != null) {
					// Each field is set only when its value is non-empty.
					if (!StringUtils.isNullOrEmpty(myBankItemInfo.Icon)) {
						holder.riv_bankIco.setNewImage(myBankItemInfo.Icon, false);
					}
					if(!StringUtils.isNullOrEmpty(myBankItemInfo.BankName)) {
						holder.tv_bankName.setText(myBankItemInfo.BankName);
					}
					if (!StringUtils.isNullOrEmpty(myBankItemInfo.CardNumber)) {
						holder.tv_cardNum.setText(myBankItemInfo.CardNumber);
					}
					if (!StringUtils.isNullOrEmpty(myBankItemInfo.Name)) {
						String newName = myBankItemInfo.Name;
						// Masking replaces every occurrence of the first character with "*": "ABC"
						// becomes "*BC" and "ABA" becomes "*B*". A one-character name is shown
						// unmasked.
						if(newName.length() > 1){
							String FirstName = newName.substring(0, 1);
							holder.tv_userName.setText(newName.replace(FirstName, "*"));
						}else{
							holder.tv_userName.setText(myBankItemInfo.Name);
						}

					}

				}

			}
			
			// A new listener is attached on every bind, so a recycled row opens the card at its
			// current position, which is captured as the final parameter.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyBankCard.this, AlterBankCardActivity.class);
					intent.putExtra("ID", list_myBank.get(position).ID);
					intent.putExtra("BankID", list_myBank.get(position).BankID);
					intent.putExtra("BankName", list_myBank.get(position).BankName);
					intent.putExtra("CardNumber", list_myBank.get(position).CardNumber);
					String newName = list_myBank.get(position).Name;
					// The Name extra gets the same masking as the row text. A null or
					// one-character name is passed on unchanged.
					if(newName != null && newName.length() > 1){
						String FirstName = newName.substring(0, 1);
						intent.putExtra("Name", newName.replace(FirstName, "*"));
					}else{
						intent.putExtra("Name", list_myBank.get(position).Name);
					}
					startActivityForAnima(intent);
				}
			});

			return convertView;
		}
	}

}
