/*
 * Shows an update prompt built from the launching intent's extras, downloads the package when the
 * user accepts, and opens InstallActivity with the file's folder and name once the download ends.
 * Downloader callbacks only store numbers and post a message code to the handler, which updates
 * the progress dialog, records failure or starts installation. A separate thread refreshes a
 * progress notification every second from the shared fields haveDownloadSize and downFailure.
 * SharedPreferences "updateProgress" keeps the file size, name and version so a complete file from
 * an earlier run can be reused without downloading again.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.util.ArrayList;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.net.downloader.DownloadListener;
import solrinor.app.xfb.net.downloader.SingleThreadDownloadManager;
import solrinor.app.xfb.net.downloader.UpdateDownloadManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.SolvivoDialog;

public class UpdateActivity extends BaseActivity implements DownloadListener,
		DialogInterface.OnDismissListener, Runnable {
	private TextView tv_old_version;
	private TextView tv_update_version;
	private TextView tv_update_describe;
	public int count = 0;
	public static final String DOWNLOAD = "正在下载…";
	private boolean downFailure = false;

	private boolean mForceUpdate;
	private String mUpdateUrl;
	private String mAppName = "update.apk";
	private String mAppVersion;
	private String mAppOldVersion;
	private String mAppUpdateDescribe;
	private long mAppSize;
	private long mDownloadedSize;
	private Dialog dialog;
	static final int MSG_ON_ERROR = -1;

	/**
	 * Created on the thread that builds the activity, so the UI work below runs there even when
	 * the downloader callbacks arrive on another thread. MSG_INIT_PROGRESS sets the bar maximum,
	 * MSG_UPDATE_PROGRESS moves it, and the last two codes end the screen.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_UPDATE_PROGRESS:
					// The percentage is downloaded bytes times 100 over the total, e.g. 512000 of
					// 2048000 gives 25; the notification thread reads the stored result.
					setDownLoadProgress((int) ((mDownloadedSize * 100) / mAppSize));
					if (progressDialog != null) {
						pb_update.setProgress((int) mDownloadedSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(mDownloadedSize + "/"+ mAppSize);
					}
					break;
				case MSG_INIT_PROGRESS:
					if (progressDialog != null) {
						pb_update.setMax((int) mAppSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(mDownloadedSize + "/"+ mAppSize);
					}
					break;
				// Clears the shared downloading flag so a later update can start, and passes the
				// folder, file name and force flag that InstallActivity needs to find the package.
				case MSG_FINISH_TASK:
					mApp.setDownloading(false);
					cancelNotify();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					updateUserKey();
					Intent intent = new Intent(UpdateActivity.this,InstallActivity.class);
					intent.putExtra("apk_name", mAppName);
					intent.putExtra("update_apk_path", DOWNLOAD_PATH);
					intent.putExtra("force_update", mForceUpdate);
					startActivity(intent);
					finish();

					break;
				case MSG_ON_ERROR:
					mApp.setDownloading(false);
					// This flag is what stops the notification thread's loop and makes it show the
					// failure text.
					downFailure = true;
					if (progressDialog != null) {
						progressDialog.dismiss();
						Toast.makeText(mContext, ERROR_MESSAGE,
								Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}

	};
	private NotificationManager mNotificationManager;
	private SharedPreferences preferences;
	/**
	 * Static, so the fallback to internal storage chosen in onCreate stays in effect for later
	 * instances and for InstallActivity's path extra.
	 */
	static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/xfbang/res";
	private SolvivoDialog progressDialog;
	private ProgressBar pb_update;
	private TextView update_size;
	private TextView update_size_describe;

	private Thread th;
	private boolean finished = false;
	/**
	 * Picks the downloader: SingleThreadDownloadManager when external storage is used,
	 * UpdateDownloadManager for internal storage.
	 */
	private boolean iscard = true;
	private int haveDownloadSize = 0;
	public static final String ERROR_MESSAGE = "下载失败";
	static final int MSG_UPDATE_PROGRESS = 1;
	static final int MSG_INIT_PROGRESS = 0;
	static final int MSG_FINISH_TASK = 2;
	private ChatDbManager chatDbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Only shows the dialog here; button clicks are handled after onCreate returns, so
		// preferences, chatDbManager and DOWNLOAD_PATH are set before doUpdate can use them.
		handlerIntent(getIntent());
		chatDbManager=new ChatDbManager(mContext);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		preferences = getApplication().getSharedPreferences("updateProgress",
				Context.MODE_PRIVATE);
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// The argument is in kilobytes, so external storage is kept only with more than 5120
			// KB (5 MB) free.
			if (!checkSDCardCapacity(5120)) {
				DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
				iscard = false;
			}
		} else {
			DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
			iscard = false;
		}
	}

	/**
	 * Free space is available blocks times block size in kilobytes, e.g. 2000 blocks of 4096 bytes
	 * give 8000 KB, more than 5120, so true; an exact match returns false.
	 */
	public static boolean checkSDCardCapacity(int sdcardsize) {
		File pathFile = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(pathFile.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();

		long availableSpare = availaBlock * blocSize / 1024;
		if (availableSpare > sdcardsize) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Posts one progress notification and starts a thread that keeps rewriting its tip, percentage
	 * and bar; does nothing once the percentage has reached 99.
	 */
	private void setNotify(int icon, int progress, String title, Intent intent) {
		if (haveDownloadSize < 99) {

			Intent intent1 = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent1, 0);
			final Notification notification = new Notification();
			notification.icon = icon;
			notification.tickerText = title;
			final RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.xfb_notify_item);
			contentView.setProgressBar(R.id.progressbar_updown, 100,
					haveDownloadSize, false);
			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;
			// The layout id doubles as the notification id, so every later notify replaces this
			// entry instead of adding a new one.
			mNotificationManager.notify(R.layout.xfb_notify_item, notification);

			th = new Thread() {
				@Override
				public void run() {

					// Runs until the percentage reaches 99 or a failure is flagged, refreshing
					// once a second.
					while (haveDownloadSize < 99 && !downFailure) {
						contentView.setTextViewText(R.id.updatebar_tip, DOWNLOAD);
						contentView.setTextViewText(R.id.update_size, haveDownloadSize + "%");
						contentView.setProgressBar(R.id.progressbar_updown,100, haveDownloadSize, false);
						mNotificationManager.notify(R.layout.xfb_notify_item,notification);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (downFailure) {
						contentView.setTextViewText(R.id.updatebar_tip,ERROR_MESSAGE);
						mNotificationManager.notify(R.layout.xfb_notify_item,notification);
					} else {
						// cancelAll removes every notification this app has posted, not only the
						// progress one.
						mNotificationManager.cancelAll();
					}
				}
			};
			th.start();

		}

	}

	/**
	 * Stores the percentage read by the dialog text and the notification thread, capped at
	 * mAppSize.
	 */
	private void setDownLoadProgress(int progress) {
		if (progress > mAppSize) {
			haveDownloadSize = (int) mAppSize;
		} else {
			haveDownloadSize = progress;
		}
	}

	private void cancelNotify() {
		mNotificationManager.cancelAll();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handlerIntent ignores the new extras while the first dialog still exists; the downloaded
		// count is reset either way.
		handlerIntent(intent);
		UtilsLog.e("mDownloadedSize", mDownloadedSize + "");
		mDownloadedSize = 0;
	}

	private void handlerIntent(Intent intent) {
		// Builds the dialog only once per activity instance, so extras from a later intent are
		// applied only if no dialog exists.
		if (dialog == null) {
			mForceUpdate = intent.getBooleanExtra("force_update",false);
			mUpdateUrl = intent.getStringExtra("update_url");
			mAppName = intent.getStringExtra("app_name");
			mAppVersion = intent.getStringExtra("app_version");
			mAppOldVersion = intent.getStringExtra("app_old_version");
			mAppUpdateDescribe = intent.getStringExtra("update_describe");
			SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(R.layout.xfb_update_dialog_item, null);
			builder.setContentView(view);
			tv_old_version = (TextView) view.findViewById(R.id.tv_old_version);
			tv_old_version.setText(getString(R.string.old_version)+ mAppOldVersion);
			tv_update_version = (TextView) view.findViewById(R.id.tv_update_version);
			tv_update_version.setText(getString(R.string.new_version)
					+ mAppVersion
					+ "   "
					+ getString(R.string.new_version_size)
					+ intent.getStringExtra("app_size"));
			tv_update_describe = (TextView) view.findViewById(R.id.tv_update_describe);
			tv_update_describe.setText(getString(R.string.new_version_describe)+ mAppUpdateDescribe);
			// A forced update offers no cancel button and leaves finished false, so dismissing the
			// prompt keeps the activity open for the progress dialog.
			if (mForceUpdate) {
				builder.setPositiveButton(R.string.dialog_upgrade,new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doUpdate();
					}
				});
			} else {
				// Setting finished makes onDismiss close the activity, since an optional update
				// has no progress dialog to show.
				builder.setPositiveButton(R.string.dialog_upgrade,new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								doUpdate();
								dialog.dismiss();
								finished = true;
							}
						});
				builder.setNegativeButton(R.string.dialog_cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finished = true;
							}
						});
			}
			dialog = builder.create();
			// Not cancelable, so only the buttons close it and back cannot skip a forced update.
			dialog.setCancelable(false);
			dialog.show();
			dialog.setOnDismissListener(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only dismissals made through the optional-update buttons end the activity.
		if (finished) {
			finish();
		}
	}

	private void doUpdate() {
		// The application-wide flag stops a second download while one is running; failure and
		// finish clear it.
		if (!mApp.isDownloading()) {
			mApp.setDownloading(true);
			if (mForceUpdate) {
				// False means a complete file for this name and version is already on disk, so the
				// download is skipped and installation starts at once.
				if (verificateDownload()) {
					SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
					progressDialog = builder
							.setTitle(R.string.downloading)
							.setContentView(R.layout.xfb_update_processbar)
							.create();
					// The views are looked up in the created dialog before it is shown, and the
					// handler writes to them later.
					update_size = (TextView) progressDialog.findViewById(R.id.update_size);
					update_size_describe = (TextView) progressDialog.findViewById(R.id.update_size_describe);
					pb_update = (ProgressBar) progressDialog.findViewById(R.id.pb_update);
					pb_update.setIndeterminate(false);
					pb_update.setProgress((int) mDownloadedSize);
					pb_update.incrementProgressBy(1);
					progressDialog.setCancelable(false);
					progressDialog.show();
					if (mUpdateUrl != null) {
						try {
							if (iscard) {
								SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(getApplicationContext(), this,mUpdateUrl, new File(DOWNLOAD_PATH));
								downloader.download();
							} else {
								UpdateDownloadManager downloader = new UpdateDownloadManager(
										getApplicationContext(), this,
										mUpdateUrl, new File(DOWNLOAD_PATH));
								downloader.download();
							}
						} catch (Exception e) {
							e.printStackTrace();
							onDownloadFailure();
						}
						// The notification is started only after download() has returned or
						// failed.
						setNotify(R.drawable.xfb_icon, 0,
								getString(R.string.begin_download), null);
					}
				} else {
					onDownloadFinish();
				}

			} else {
				if (verificateDownload()) {
					if (mUpdateUrl != null) {
						try {
							if (iscard) {
								SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(getApplicationContext(), this,mUpdateUrl, new File(DOWNLOAD_PATH));
								downloader.download();
							} else {
								UpdateDownloadManager downloader = new UpdateDownloadManager(getApplicationContext(), this,mUpdateUrl, new File(DOWNLOAD_PATH));
								downloader.download();
							}
						} catch (Exception e) {
							e.printStackTrace();
							onDownloadFailure();
						}
						setNotify(R.drawable.xfb_icon, 0, getString(R.string.downloading), null);
					}
				} else {
					onDownloadFinish();
				}
			}
		}
	}

	/**
	 * Posting rather than calling keeps all view changes on the handler's thread.
	 */
	private void sendMsg(int msgId) {
		Message msg = handler.obtainMessage(msgId);
		handler.sendMessage(msg);
	}

	@Override
	public void onDownloadSize(int size) {
		mDownloadedSize = size;
		sendMsg(MSG_UPDATE_PROGRESS);
	}

	@Override
	public void onDownloadFinish() {
		// Marks the file complete by storing the full size as the downloaded amount before asking
		// the handler to start installation.
		SharedPreferences.Editor editor = preferences.edit();
		long size = mAppSize;
		editor.putLong("Downloaded", mDownloadedSize = size);
		editor.commit();
		sendMsg(MSG_FINISH_TASK);
	}

	@Override
	public void onDownloadFailure() {
		sendMsg(MSG_ON_ERROR);
	}

	@Override
	public void onGetFileSize(int fileSize) {
		// Name and version are saved alongside the size so verificateDownload can tell whether a
		// file on disk belongs to this update.
		mAppSize = fileSize;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("FileSize", mAppSize);
		editor.putString("app_name", mAppName);
		editor.putString("app_version", mAppVersion);
		editor.commit();
		updateUserKey();
		// Must follow the size assignment, since the init message sets the bar maximum from
		// mAppSize.
		sendMsg(MSG_INIT_PROGRESS);

	}

	/**
	 * Returns true when a download is needed. A file with the stored name and version whose length
	 * equals the stored size returns false; a file with another name or version is deleted first;
	 * a missing file always needs downloading.
	 */
	private boolean verificateDownload() {
		// Reads 0 when no size has been saved yet, so any existing file of nonzero length is
		// treated as incomplete.
		mAppSize = preferences.getLong("FileSize", 0);
		File file = new File(DOWNLOAD_PATH + File.separator + mAppName);
		if (file.exists()) {
			if (mAppName
					.equals(preferences.getString("app_name", ""))
					&& mAppVersion.equals(preferences.getString(
							"app_version", ""))) {
				if (file.length() != mAppSize) {
					if (!iscard) {
						return true;
					} else {
						return true;
					}
				} else {
					return false;
				}
			} else {
				file.delete();
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public void run() {
		UtilsLog.e("exception", "update_run()");
		try {
			if (iscard) {
				SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(
						getApplicationContext(), this, mUpdateUrl, new File(
								DOWNLOAD_PATH));
				downloader.download();
			} else {
				UpdateDownloadManager downloader = new UpdateDownloadManager(
						getApplicationContext(), this, mUpdateUrl, new File(
								DOWNLOAD_PATH));
				downloader.download();
			}
		} catch (Exception e) {
			mApp.setDownloading(false);
			e.printStackTrace();
			onDownloadFailure();
		}
	}
    
	//将旧格式的user_key转换为新格式（首段后加";"）
    public void updateUserKey() {
   	 	// Applies the conversion to user keys read from the "chat_trust" and "chat" tables; empty
   	 	// or null lists are skipped.
   	 	ArrayList<Chat> li_chat_trust;
   		ArrayList<Chat> li_chat;
   		li_chat_trust = new ArrayList<Chat>();
   		li_chat = new ArrayList<Chat>();
   		li_chat_trust = (ArrayList<Chat>) chatDbManager.getChatUserKeyInfo("chat_trust");
   		li_chat = (ArrayList<Chat>) chatDbManager.getChatUserKeyInfo("chat");
   		if(li_chat_trust!=null&&li_chat_trust.size()>0){
   			for (int i = 0; i < li_chat_trust.size(); i++) {
   				String userkey=li_chat_trust.get(i).user_key;
   				String tempuserkey="";
   				if(!StringUtils.isNullOrEmpty(userkey)){
   					// A key whose ";" is past its first character is taken as already converted; a
   					// key starting with ";" or without one is rewritten.
   					int index = userkey.indexOf(";");  
   					if (index > 0) {
   					}else{
   						// For "a_b_c" the parts give "a_;" then "b_" then "c", so "a_;b_c"; a key
   						// with no underscore such as "abc" becomes "abc_;".
   						String temp[] = userkey.split("_");  
   					    if(temp.length>0){
   					    	for (int j = 0; j < temp.length; j++) {
   					    		if(j==0){
   					    			tempuserkey+=temp[j]+"_;";
   					    		}else if (j<temp.length-1) {
   					    			tempuserkey+=temp[j]+"_";
								}else if(j==temp.length-1){
									tempuserkey+=temp[j];
								}
   					    		
   							}
   					    }
   					    // Rows are updated by _id with the converted key; this overload names no
   					    // table.
   					    chatDbManager.updateColum(li_chat_trust.get(i)._id, "user_key",tempuserkey);
   					}
   				}
   			}
   		}
   		if(li_chat!=null&&li_chat.size()>0){
   			for (int i = 0; i < li_chat.size(); i++) {
   				String userkey=li_chat.get(i).user_key;
   				String tempuserkey="";
   				if(!StringUtils.isNullOrEmpty(userkey)){
   					int index = userkey.indexOf(";");  
   					if (index > 0) {
   					}else{
   						String temp[] = userkey.split("_");  
   					    if(temp.length>0){
   					    	for (int j = 0; j < temp.length; j++) {
   					    		if(j==0){
   					    			tempuserkey+=temp[j]+"_;";
   					    		}else if (j<temp.length-1) {
   					    			tempuserkey+=temp[j]+"_";
								}else if(j==temp.length-1){
									tempuserkey+=temp[j];
								}
   					    		
   							}
   					    }
   					    // Same rewrite as above, passing the "chat" table name explicitly.
   					    chatDbManager.updateColum("chat",li_chat.get(i)._id, "user_key",tempuserkey);
   					}
   				}
   			}
   		}
   	}
}
