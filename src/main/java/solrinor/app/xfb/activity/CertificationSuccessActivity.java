/*
 * Shows a user's real-name verification result as a name and ID number, with a button to go on to
 * add a bank card. onCreate picks a mode from the "from" extra. Without it, initData masks the
 * name and ID passed in the intent, then CertificationSuccess fetches the server's record and
 * overwrites them. With it, the status block and button are hidden and the values come from the
 * stored wallet info.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.Success;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 *
 * 实名认证成功页
 */
public class CertificationSuccessActivity extends BaseActivity {
	private View showline;// 分割线
	private LinearLayout ll_success;// 显示认证状态的ll
	private Button bt_add_bankcard;// 添加银行卡button
	private TextView tv_name;// 姓名
	private TextView tv_ID;// 身份证
	String strname, strid;
	/**
	 * Filled in onCreate with one '*' for each character of the name after the first, so a
	 * three-character name gives "**".
	 */
	String num = "";
	String from;// 从哪个界面进入此页面（跳转界面）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_certificationsuccess, 1);
		setTitle("返回", "实名认证", "");
		initView();
		registerListener();
		from = getIntent().getStringExtra("from");
		// An empty or missing "from" means the page was opened straight after verification, so the
		// intent must carry the Name and ID extras.
		if (StringUtils.isNullOrEmpty(from)) {
			strname = getIntent().getStringExtra("Name");
			for (int I = 0; I < strname.length() - 1; I++) {
				num = num + "*";
			}
			strid = getIntent().getStringExtra("ID");
			initData();
			new CertificationSuccess().execute();
		} else {
			// Any other "from" shows the wallet's stored name and ID number without masking.
			showline.setVisibility(View.GONE);
			ll_success.setVisibility(View.GONE);
			bt_add_bankcard.setVisibility(View.GONE);
			if (mApp.getMyWalletInfo() != null) {
				tv_name.setText(mApp.getMyWalletInfo().UserInfo_Name);
				tv_ID.setText(mApp.getMyWalletInfo().UserInfo_IDNumber);
			}
		}
	}

	/**
	 * Names shorter than two characters and IDs of 14 characters or fewer keep the layout's own
	 * text. An 18-character ID becomes its first character, sixteen '*' and its last character.
	 */
	private void initData() {
		if (!StringUtils.isNullOrEmpty(strname) && strname.length() > 1) {
			tv_name.setText(strname.substring(0, 1) + num);
		}
		if (!StringUtils.isNullOrEmpty(strid) && strid.length() > 14) {
			tv_ID.setText(strid.substring(0, 1) + "****************" + strid.substring(strid.length() - 1, strid.length()));
		}
	}

	private void initView() {
		showline = findViewById(R.id.showline);
		ll_success = (LinearLayout) findViewById(R.id.ll_success);
		bt_add_bankcard = (Button) findViewById(R.id.bt_add_bankcard);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_ID = (TextView) findViewById(R.id.tv_ID);
	}

	private void registerListener() {
		bt_add_bankcard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_add_bankcard:
			Intent intent = new Intent(mContext, AddBankCardActivity.class);// 添加银行卡
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the user id as PassportID to 284.aspx; any exception is printed and gives a null
	 * result.
	 */
	class CertificationSuccess extends AsyncTask<Void, Void, Success> {
		@Override
		protected Success doInBackground(Void... params) {
			Success s = null;
			try {
				HashMap<String, String> params_sending_list = new HashMap<String, String>();
				params_sending_list.put("PassportID", mApp.getUserInfo_Xfb().userid);
				s = HttpApi.getBeanByPullXml("284.aspx", params_sending_list, Success.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(Success result) {
			// A null result or an empty field leaves the masked text from initData in place.
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(result.Name)) {
					tv_name.setText(result.Name);
					UtilsLog.e("msg", result.Name);
				}
				if (!StringUtils.isNullOrEmpty(result.IDNumber)) {
					tv_ID.setText(result.IDNumber);
				}
			}
			super.onPostExecute(result);
		}
	}
}
