/*
 * Checks for a new app version on a background thread. checkForUpDate records whether the check is
 * automatic and starts a thread that runs run(). run() sends OS and app-version parameters to
 * 1.aspx and converts the Upgrade reply into a message code for the constructor's handler. If the
 * reply is null or an exception occurs, no message is sent.
 */
package solrinor.app.xfb.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.solvivo.solrinor.AgentApp;

import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.Upgrade;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;

public class UpdateManager implements Runnable{
	
	private Handler mFilterHandler;
	private Boolean mIsAutoUpdate;
	
	public UpdateManager(Handler handler) {
		mFilterHandler = handler;
	}

	/**
	 * 检查新版本，结果通过handler发送
	 */
	public void checkForUpDate(){
		checkForUpDate(true);
	}
	
	/**
	 * 检查新版本，结果通过handler发送
	 * @param isAutoUpdate 是否自动检查
	 */
	public void checkForUpDate(boolean isAutoUpdate){
		mIsAutoUpdate = isAutoUpdate;
		new Thread(this).start();
	}
	
	public void run() {
		try { 
			// The lock is the boxed flag. Autoboxing yields the shared Boolean.TRUE or
			// Boolean.FALSE, so checks made with the same flag run one at a time.
			synchronized (mIsAutoUpdate) {
				Thread.sleep(500);
				Map<String,String> params = new HashMap<String, String>();
				params.put("os", "android");
				params.put("sv", Build.VERSION.RELEASE);
				String av = Apn.version;
				// When Apn.version is empty, the package's versionName is used.
				if(StringUtils.isNullOrEmpty(av)){
					Context context = AgentApp.getSelf();
					PackageManager manager = context.getPackageManager();         
				 	//---get the package info---        
				 	PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
				 	av = packageInfo.versionName;
				}
				params.put("av", av);
				params.put("an", "新房帮");
				Upgrade upgrade = HttpApi.getBeanByPullXml("1.aspx", params, Upgrade.class);
				if (upgrade != null) {
					Message msg = new Message();
					// The default code is 1001 for an automatic check and 1003 for a manual one.
					// HasNew "true" together with IsUpdate "1" turns it into 1002.
					if(mIsAutoUpdate) msg.what = 1001;
					else msg.what = 1003;
					if ("true".equals(upgrade.HasNew)) {
						if("1".equals(upgrade.IsUpdate))msg.what = 1002;
					}
					// HasNew "false" together with AllEnd "true" overrides any earlier code with
					// 1005.
					if(!StringUtils.isNullOrEmpty(upgrade.HasNew) &&"false".equals(upgrade.HasNew) && !StringUtils.isNullOrEmpty(upgrade.AllEnd) && "true".equals(upgrade.AllEnd)){
						msg.what=1005;
					}
					msg.obj = upgrade;
					mFilterHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
