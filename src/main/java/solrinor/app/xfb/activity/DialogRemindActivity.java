/*
 * Shows one reminder in a non-cancelable dialog over an activity with no content view of its own.
 * The text comes from a CalendarRemindInfo or RemindInfo passed as the message extra. The static
 * finished flag tracks whether a reminder dialog is open: onCreate clears it after showing the
 * dialog, and the buttons, back key and onDestroy set it again. onDismiss finishes the activity
 * only while the flag is set.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solvivo.solrinor.AgentApp;

import java.io.Serializable;

import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.SolvivoRemindAgentDialog;

public class DialogRemindActivity extends Activity implements DialogInterface.OnDismissListener{
	Context mContext;
	private RemindInfo info;
	private CalendarRemindInfo calendarRemindInfo;
	StringBuffer sb = null;
	private SolvivoRemindAgentDialog mDialog;
	private SolvivoRemindAgentDialog.Builder builder;
	/**
	 * Shared by all instances. It is false while a reminder dialog is open, and the buttons, the
	 * back key and onDestroy set it to true.
	 */
	public static boolean finished =true;//标示dialog状态，是否结束
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog goes with this screen, also on a rotation, so the next one may open.
		finished = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Calendar reminders are checked first; any other type leaves both fields null, giving a
		// dialog with no message.
		Serializable object = getIntent().getSerializableExtra("message");
		if(object instanceof CalendarRemindInfo){
			calendarRemindInfo = (CalendarRemindInfo) object;
		}else if(object instanceof RemindInfo){
			info = (RemindInfo) object;
		}
		builder = new SolvivoRemindAgentDialog.Builder(this);
		initViews();
		// A false flag means another reminder dialog is open, so this instance finishes. The flag
		// is then cleared either way, and onDestroy sets it back.
		if(!finished){
			finished = true;
			DialogRemindActivity.this.finish();
	    }
		finished = false;
	}
	private void initViews() {
		builder.setTitle("提醒");
		try {
			if (calendarRemindInfo != null) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				// Takes the second space-separated token of enddate. With no space the index
				// throws, the catch logs it, and the message keeps only what was appended before.
				sb.append("     "
						+ calendarRemindInfo.enddate.split(" ")[1]);
				if (StringUtils.isNullOrEmpty(calendarRemindInfo.customerName)) {
					sb.append(calendarRemindInfo.title);
				} else {
					sb.append("预约客户 " + calendarRemindInfo.customerName
							+ " " + calendarRemindInfo.title);
				}
			}
			if (info != null) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append("  " + info.content);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sb != null) {
			builder.setMessage(sb.toString());
		}
		String tip = "查看";
		if (calendarRemindInfo != null) {
			tip = "显示事件";
		}
		// If both reminder kinds were set, the RemindInfo label wins because it is assigned last.
		if (info != null) {
			tip = "查看更多";
		}
		builder.setNegativeButtonTwo("关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finished = true;
					}
				}, tip,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent openintent = null;
						// Only calendar reminders open a detail screen, keyed by eventId; for the
						// others this button just closes the dialog.
						if (calendarRemindInfo != null) {
							openintent = new Intent(DialogRemindActivity.this,
									CalenderRemindDetailActivity.class);
							openintent.putExtra("eventId",
									calendarRemindInfo.eventId);
						}
						if (openintent != null) {
							startActivity(openintent);
						}
						dialog.dismiss();
						finished = true;
					}
				});
		mDialog = builder.create();
		// Not cancelable, so back presses and outside touches do not close it by themselves.
		mDialog.setCancelable(false);
		mDialog.show();
		mDialog.setOnDismissListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press it calls chatExit_Xfb, closes the dialog and starts
		// LoginActivity in a new task, clearing the activities above it. The key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AgentApp.getSelf().chatExit_Xfb();
			mDialog.dismiss();
			finished = true;
			Intent intent = new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Finishes only while the flag is set, so a dismiss that comes while it is false leaves
		// the activity open.
		if(finished){
			DialogRemindActivity.this.finish();
		}
	}
	
}
