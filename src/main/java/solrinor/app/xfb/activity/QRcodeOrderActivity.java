/*
 * Shows the QR code image and project name for the user's bound project, plus a hidden list of
 * other projects to switch to. QRCodeAsy sends one request, and its response string is parsed
 * twice: once as a single QRCodeInfo for the current code, and once as the "one" entries that fill
 * loupans. btn_change toggles the project list. Picking an entry hides the list and reruns
 * QRCodeAsy with that entry's Newcode, which also replaces loupans with the list from the new
 * response.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.QRcodeOrderAdapter;
import solrinor.app.xfb.entity.QRCodeInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 扫码登记/扫码下单：显示楼盘二维码,客户扫码即登记为我的订单;可切换成我的其它楼盘的码
 */
public class QRcodeOrderActivity extends BaseActivity {
	private TextView tv_projname;
	private RemoteImageView iv_qrcode;
	private Button btn_change;
	private ListView lv_loupan;
	/**
	 * Backs the adapter and is replaced on each parsed response, so it always holds the switch
	 * list from the latest request.
	 */
	private ArrayList<QRCodeInfo> loupans = new ArrayList<QRCodeInfo>();
	private QRcodeOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_qrcode_order, 1);
		setTitle("返回", "扫码下单", "");
		Analytics.showPageView("新房帮app-2.6.1-扫码下单");
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		iv_qrcode = (RemoteImageView) findViewById(R.id.iv_qrcode);
		btn_change = (Button) findViewById(R.id.btn_change);
		lv_loupan = (ListView) findViewById(R.id.lv_loupan);
		adapter = new QRcodeOrderAdapter(mContext, loupans);
		lv_loupan.setAdapter(adapter);
		// The activity itself is the listener, and onClick below handles btn_change.
		btn_change.setOnClickListener(this);
		lv_loupan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lv_loupan.setVisibility(View.GONE);
				// The list is hidden before the request so that the new code shows once the
				// response arrives.
				new QRCodeAsy().execute(loupans.get(position).Newcode);
			}
		});
		// The first request uses the bound project's code from the user info.
		new QRCodeAsy().execute(mApp.getUserInfo_Xfb().bindnewcode);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_change) {
			// The switch list opens only when the last response returned other projects.
			if (loupans.isEmpty()) {
				toast("暂无其他楼盘");
			} else {
				lv_loupan.setVisibility(lv_loupan.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		}
	}

	/** 一次请求取回当前楼盘的码(newcode、projname、qrimg)和可切换的楼盘列表(one 条目的 Newcode、ProjName) */
	class QRCodeAsy extends AsyncTask<String, Void, String> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("newcode", params[0]);
			try {
				return HttpApi.getString("411.aspx", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String xml) {
			super.onPostExecute(xml);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null string, after a request exception, and an unparsable response are handled the
			// same way. The previous code, name and list stay on screen.
			QRCodeInfo info = xml == null ? null : XmlParserManager.getBean(xml, QRCodeInfo.class);
			if (info == null) {
				toast("网络连接超时，请稍后再试!");
				return;
			}
			if (StringUtils.isNullOrEmpty(info.qrimg)) {
				toast("该楼盘暂无二维码");
				// INVISIBLE rather than GONE, so the layout keeps the image's space.
				iv_qrcode.setVisibility(View.INVISIBLE);
			} else {
				iv_qrcode.setVisibility(View.VISIBLE);
				iv_qrcode.setNewImage(info.qrimg, false);
			}
			tv_projname.setText(info.projname);
			// Parsed from the same response string as the single info above, so one request fills
			// both views.
			ArrayList<QRCodeInfo> list = XmlParserManager.getBeanList(xml, "one", QRCodeInfo.class);
			loupans.clear();
			if (list != null) {
				loupans.addAll(list);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
