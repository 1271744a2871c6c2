/*
 * Shows an image whose URL is fetched from the "193.aspx" endpoint using the user's id.
 * GetNetScanning requests it in onCreate, and again in onResume whenever url is empty. On a reply
 * with result "9600", it hands invite_qrcode_url to the RemoteImageView to load.
 */
package com.solvivo.solrinor.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.solvivo.app.entity.NetScanningInfo;
import com.solvivo.app.manager.RemoteImageManager;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

public class NetfriendsActivity extends BaseActivity {
	private RemoteImageManager manager;
	private RemoteImageView iv_fang_scan;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_netfriends);
		iv_fang_scan = (RemoteImageView) findViewById(R.id.iv_fang_scan);
		new GetNetScanning().execute();
		Analytics.showPageView("新房帮app-2.4.0-邀请-邀请网友页");

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (StringUtils.isNullOrEmpty(url)) {
			new GetNetScanning().execute();
		}
	}

	class GetNetScanning extends AsyncTask<Void, Void, NetScanningInfo> {
		@Override
		protected NetScanningInfo doInBackground(Void... params) {
			NetScanningInfo qrcodeurl;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo().userid);
				// Any exception, including missing user info, ends in a null result, which
				// onPostExecute ignores.
				qrcodeurl = HttpApi.getBeanByPullXml("193.aspx", map, NetScanningInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				qrcodeurl = null;
			}
			return qrcodeurl;
		}
		@Override
		protected void onPostExecute(NetScanningInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.result.equals("9600")) {
					String url = result.invite_qrcode_url;
					iv_fang_scan.setNewImage(url, false);
				}
			}
		}
	}

}
