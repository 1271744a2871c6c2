/*
 * Displays a fixed code image: after the shared layout and title setup from BaseActivity, the
 * RemoteImageView is given a bundled drawable as its background.
 */
package solrinor.app.xfb.activity;

import android.os.Bundle;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 扫描二维码
 */
public class ScanningActivity extends BaseActivity{
	private RemoteImageView iv_scan;
	private RemoteImageManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_scanning, 1);
		setTitle("返回", "扫描二维码", "");
		
		iv_scan = (RemoteImageView) findViewById(R.id.iv_scan);
		iv_scan.setBackgroundResource(R.drawable.xfb_xinfangbang_code);
		
	}
}
