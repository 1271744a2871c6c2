/*
 * Edits the user's profile: the project they sell, years of experience and a self-evaluation,
 * submitted to "328.aspx". Starting values come from intent extras. The project is picked on
 * MyShopInfosSaleActivity and comes back as "projname" in onActivityResult. The key field decides
 * whether the project row is shown, required and sent. Header mode 1 checks the inputs in order
 * and then submits, and mode 0 closes the page.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.BidResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 个人信息完善页
 */
public class MyShopInfosActivity extends BaseActivity {

	private EditText et_experience, et_evaluation;
	private RelativeLayout rl_sales, rl_zhushou;
	private TextView tv_xiaoshou, tv_evaluation_num, tv_putong_pro;
	private View vv_line;
	/**
	 * Shared by SendMyInfos: onPreExecute shows it and onPostExecute dismisses it.
	 */
	Dialog dialog = null;
	private String saledhouse, experience, evaluation,putongsale;
	/**
	 * 0 hides the project row and drops it from checks and from the request. 1 shows it, requires
	 * it and sends it as favourite_house.
	 */
	private int key=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_my_shop_infos, 1);
		setTitle("返回", "基本信息", "提交");

		initview();
		registerListener();

		saledhouse = getIntent().getStringExtra("saledhouse");
		experience = getIntent().getStringExtra("experience");
		evaluation = getIntent().getStringExtra("evaluation");
		putongsale = getIntent().getStringExtra("putongsale");
		// A null or empty extra is shown as an empty field, never as "null".
		if (!StringUtils.isNullOrEmpty(experience)) {
			et_experience.setText(experience);
		} else {
			et_experience.setText("");
		}
		if (!StringUtils.isNullOrEmpty(evaluation)) {
			et_evaluation.setText(evaluation);
		} else {
			et_evaluation.setText("");
		}
		if (!StringUtils.isNullOrEmpty(saledhouse)) {
			tv_xiaoshou.setText(saledhouse);
		} else {
			tv_xiaoshou.setText("");
		}if (mApp.getUserInfo_Xfb()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().guwen_channel)&&!"dianshang".equals(mApp.getUserInfo_Xfb().guwen_channel)&&"0".equals(mApp.getUserInfo_Xfb().xfbUserType)) {
			// Reached only when user info exists, guwen_channel is non-empty and not "dianshang",
			// and xfbUserType is "0".
			key=0;
			rl_zhushou.setVisibility(View.GONE);
			vv_line.setVisibility(View.GONE);
		}else{
			// Every other user, including one with no user info, gets the project row.
			key=1;
			rl_zhushou.setVisibility(View.VISIBLE);
			vv_line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		if (mode == 1) {
			// Checks stop at the first failure, so only one message is shown per tap, in this
			// order: project, experience, evaluation.
			if(key==1&&StringUtils.isNullOrEmpty(tv_xiaoshou.getText().toString())){
				toast("销售楼盘不能为空");
			} else if (StringUtils.isNullOrEmpty(et_experience.getText()
					.toString())) {
				toast("从业经验不能为空");
			} else if (StringUtils.isNullOrEmpty(et_evaluation.getText()
					.toString())) {
				toast("自我评价不能为空");
			} else if (!StringUtils.isNullOrEmpty(et_experience.getText()
					.toString()) && "0".equals(et_experience.getText().toString())) {
				// Only the exact text "0" reaches this message. Any other non-empty value passes
				// on to the submit.
				toast("从业经验不能小于0");
			} else {
				new SendMyInfos().execute();
			}
		} else if (mode == 0) {
			finish();
		}
	}
	private void registerListener() {
		rl_sales.setOnClickListener(onClicker);
		et_evaluation.addTextChangedListener(watcher);
	}

	private void initview() {
		et_experience = (EditText) findViewById(R.id.et_experience);
		et_evaluation = (EditText) findViewById(R.id.et_evaluation);
		tv_xiaoshou = (TextView) findViewById(R.id.tv_xiaoshou);
		rl_sales = (RelativeLayout) findViewById(R.id.rl_sales);
		tv_evaluation_num = (TextView) findViewById(R.id.tv_evaluation_num);
		tv_putong_pro = (TextView) findViewById(R.id.tv_putong_pro);
		rl_zhushou=(RelativeLayout)findViewById(R.id.rl_zhushou);
		vv_line=findViewById(R.id.vv_line);
	}

	View.OnClickListener onClicker = new View.OnClickListener() {
		// Created once with the listener and reused for each click. setClass and putExtra
		// overwrite the earlier values.
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_sales:

				intent.setClass(mContext, MyShopInfosSaleActivity.class);
				intent.putExtra("saledhouse", tv_xiaoshou.getText().toString());
				// The request code 0 is not checked later: onActivityResult goes by resultCode
				// alone.
				startActivityForResult(intent, 0);
				break;
			default:
				break;
			}
		}
	};

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts the trimmed length, so "  abc " shows "3/50". The counter does not limit how
			// much can be typed.
			tv_evaluation_num.setText(s.toString().trim().length() + "/50");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// Any RESULT_OK replaces the project text with the returned "projname".
			tv_xiaoshou.setText(data.getStringExtra("projname"));
			break;

		default:
			break;
		}
	}

	private class SendMyInfos extends AsyncTask<String, Void, BidResult> {

		@Override
		protected BidResult doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			if(key==1){
				// The project is sent only for key 1, matching the check in handleHeaderEvent.
				map.put("favourite_house", tv_xiaoshou.getText().toString());
			}
			map.put("experience", et_experience.getText().toString());
			map.put("evaluation", et_evaluation.getText().toString());
			BidResult result = null;
			try {
				result = HttpApi.getBeanByPullXml("328.aspx",
						map, BidResult.class);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request returns null, so onPostExecute only dismisses the dialog and
				// shows no message.
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在提交，请稍等...");
		}

		@Override
		protected void onPostExecute(BidResult result) {
			super.onPostExecute(result);
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "17001" shows the server message and closes the page. "17000" and "17002" show
				// it and stay, so the user can edit and resend. Other codes show nothing.
				if (result.result.equals("17001")) {
					toast(result.message);
					finish();
				} else if (result.result.equals("17000")) {
					toast(result.message);
				} else if (result.result.equals("17002")) {
					toast(result.message);
				}
			}
		}
	}
}
