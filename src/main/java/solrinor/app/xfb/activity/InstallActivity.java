/*
 * Asks the user to install an already downloaded update APK named by the launching intent, then
 * hands the file to the system package installer. Installing clears the saved download progress
 * and finishes the activity. A forced update cannot be cancelled. An optional one offers Cancel,
 * which marks finished so the dismiss listener closes the activity.
 */
package solrinor.app.xfb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;

public class InstallActivity extends BaseActivity implements
		DialogInterface.OnDismissListener {

	private SolvivoDialog mDialog;
	private SolvivoDialog.Builder builder;
	private boolean isForce = false;
	private boolean finished = false;
	private String DOWNLOAD_PATH;
	private String mAppName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The APK path is DOWNLOAD_PATH, a file separator and mAppName; for example a folder
		// "/sdcard/update" and name "app.apk" give "/sdcard/update/app.apk".
		DOWNLOAD_PATH = intent.getStringExtra("update_apk_path");
		mAppName = intent.getStringExtra("apk_name");
		isForce = intent.getBooleanExtra("force_update", false);
		builder = new SolvivoDialog.Builder(this);
		initInstallDialog(isForce);
	}

	private void initInstallDialog(boolean isForce) {
		builder.setTitle(getString(R.string.update_tip));
		builder.setMessage(getString(R.string.downed_install));
		builder.setPositiveButton(getString(R.string.install),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both counters in the "updateProgress" preferences are zeroed and
						// committed before the installer starts.
						SharedPreferences mSettings=getApplication().getSharedPreferences("updateProgress", MODE_PRIVATE);
						SharedPreferences.Editor mEdit = mSettings.edit();
						// 初始化mEdit
						mEdit.putLong("FileSize", 0);
						mEdit.putLong("Downloaded", 0);
						// 将变换量存入Preferences
						mEdit.commit();							 
						dialog.dismiss();
						installApk(DOWNLOAD_PATH + File.separator + mAppName);
						finish();
					}
				});

		
		// For a forced update no Cancel button is added and the builder is marked not cancelable,
		// so Install is the only way out offered.
		if (isForce) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finished = true;
				}
			});
		}

		mDialog = builder.create();
		mDialog.show();
		// The listener is set after show, but dismissal only comes later from a button, so it
		// still sees it.
		mDialog.setOnDismissListener(this);
	}

	private void installApk(String filename) {
		File file = new File(filename);
		// A missing file starts nothing, yet the Install handler still finishes the activity.
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the Cancel path sets finished; after Install, the click handler itself calls
		// finish.
		if (finished) {
			finish();
		}
	}

}
