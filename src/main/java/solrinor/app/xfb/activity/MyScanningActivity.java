/*
 * Shows the signed-in user's real name and a QR code image. The image URL comes from the
 * "scanningurl" intent extra when one is given. Otherwise onResume starts a background request to
 * "192.aspx" with the user id. When that request returns result code "9500", its dianpu_qrcode_url
 * is loaded into the image view.
 */
package solrinor.app.xfb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.MyscanningInfo;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 我的二维码页面
 */
public class MyScanningActivity extends BaseActivity {

	private RemoteImageView iv_scan;
	private RemoteImageManager manager;
	private TextView tv_name;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_myscanning, 1);
		setTitle("返回", "我的二维码", "");
		
		url=getIntent().getStringExtra("scanningurl");
		iv_scan = (RemoteImageView) findViewById(R.id.iv_scan);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_name.setText(mApp.getUserInfo_Xfb().realname);
		if (!StringUtils.isNullOrEmpty(url)) {
			iv_scan.setNewImage(url, false);
			UtilsLog.e("url", url);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No QR code URL was passed in, so fetch it from the server
		if (StringUtils.isNullOrEmpty(url)) {
			// The url field is only assigned in onCreate, so with no extra this request is sent
			// again on every resume.
			new GetMyScanningAsy().execute();
		}
	}
	
	class GetMyScanningAsy extends AsyncTask<Void, Void, MyscanningInfo> {

		@Override
		protected MyscanningInfo doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			MyscanningInfo mybean=null;
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				mybean = HttpApi.getBeanByPullXml("192.aspx",
						map, MyscanningInfo.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null when the request throws, and onPostExecute then leaves the view
			// unchanged.
			return mybean;
		}

		@Override
		protected void onPostExecute(MyscanningInfo result) {
			super.onPostExecute(result);
			if (result!=null) {
				if (result.result.equals("9500")) {
					// This local url shadows the field, so the field stays empty and later resumes
					// fetch again.
					String url=result.dianpu_qrcode_url;
					iv_scan.setNewImage(url, false);
					UtilsLog.e("url", url+"");
				}
			}
		}
	}
	
}
