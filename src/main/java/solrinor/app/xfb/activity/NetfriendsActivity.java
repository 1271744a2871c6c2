/*
 * Shows the user's invitation QR code image. GetNetScanning posts the userid to "193.aspx". When
 * the response code is "9600", it stores the returned image URL and loads it into iv_fang_scan.
 * onResume fetches again while url is still empty, so a failed load is retried when the screen
 * comes back.
 */
package solrinor.app.xfb.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.NetScanningInfo;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 邀请网友
 */
public class NetfriendsActivity extends BaseActivity {
	/**
	 * Stays null until a response with code "9600"; onResume checks whether it is empty to decide
	 * on a retry.
	 */
	private String url;
	private RemoteImageView iv_fang_scan;
	private RemoteImageManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_invite_netfriends);
		iv_fang_scan = (RemoteImageView) findViewById(R.id.iv_fang_scan);
		new GetNetScanning().execute();
		// Records a page view under this screen's analytics label.
		Analytics.showPageView("新房帮app-2.6.1-邀请-邀请网友页");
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
			HashMap<String, String> map = new HashMap<String, String>();
			NetScanningInfo netScanningInfo = null;
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				netScanningInfo = HttpApi.getBeanByPullXml("193.aspx", map,
						NetScanningInfo.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return netScanningInfo;
		}

		@Override
		protected void onPostExecute(NetScanningInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Any other result code leaves url empty and the image unchanged.
				if (result.result.equals("9600")) {
					url = result.invite_qrcode_url;
					iv_fang_scan.setNewImage(url, false);
				}
			}
		}
	}
}
