/*
 * Initializes app data when initFile is called: it keeps the given handler, starts one background
 * thread that fills Apn.APP_COMPANY from a company.txt file, and starts another that posts message
 * 2 to that handler. It then opens the database on the calling thread. Neither thread is waited
 * on, so initFile can return before Apn.APP_COMPANY is set.
 */
package solrinor.app.xfb.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

public class SolvivoInit {
	private Context mContext;
	private DB instance;
	private Handler mHandler;
	
	public SolvivoInit(Context context) {
		mContext = context;
	}
	
	/**
	 * 初始化数据
	 * @param handler
	 */
	public void initFile(Handler handler) {
		// This must be assigned before initCitys runs, because that method's thread reads
		// mHandler.
		mHandler = handler;
		getCompany();
		initCitys();
		initDB();
	}
	
	/**
	 * Opens the database here only if initFile has not set it yet or failed to open it.
	 */
	public DB getInstance(){
		if(instance==null){
			instance = DB.getInstance(mContext);
		}
		return instance;
	}
	
	private void getCompany() {
		
		// 读取公司标识文件 company.txt
		new Thread(new Runnable() {
			public void run() {
				try {
					String getcityfrom;
					// Uses the xfbang/res folder on external storage when it is mounted, and
					// otherwise the app's cache directory.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						getcityfrom = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/xfbang/res").append("/").toString();
					} else {
						getcityfrom = new StringBuilder().append(mContext.getCacheDir().getAbsolutePath()).append("/").toString();
					}
					String filename = "company.txt";
					try {
						// The bundled asset is tried first; if it is missing, the exception is
						// swallowed and Apn.APP_COMPANY keeps its old value.
						Apn.APP_COMPANY = StringUtils.getContentByString(mContext.getAssets().open(filename)).trim();
					} catch (Exception e) {
					}
					File infofile = new File(new StringBuilder().append(getcityfrom).append("/").append(filename).toString());
					if (!infofile.getParentFile().exists()) {
						infofile.getParentFile().mkdirs();
					}
					// An empty value or "-10000" falls back to the stored copy, if one exists. Any
					// other value hands the asset name and the target folder to
					// Utils.retrieveApkFromAssets.
					if (StringUtils.isNullOrEmpty(Apn.APP_COMPANY) || "-10000".equals(Apn.APP_COMPANY)) {
						if (infofile.exists()) {
							// A single read fills at most 1024 bytes, and any unfilled bytes stay
							// zero. trim() strips those NUL characters along with whitespace, so a
							// 10-byte file gives a 10-character value.
							byte[] temp = new byte[1024];
							FileInputStream input = new FileInputStream(infofile);
							input.read(temp);
							input.close();
							Apn.APP_COMPANY = new String(temp, "UTF-8").trim();
						}
					} else {
						Utils.retrieveApkFromAssets(filename, getcityfrom, mContext);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	private void initCitys() {
		new Thread(new Runnable() {
			public void run() {
				mHandler.obtainMessage(2).sendToTarget();
			}
		}).start();
	}
	
	private void initDB() {
		try {
			instance = DB.getInstance(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
