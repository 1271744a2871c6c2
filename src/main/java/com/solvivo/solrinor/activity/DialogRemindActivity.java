/*
 * Shows a reminder popup for either a calendar event or a customer to-do item, passed as the
 * message extra and built with SolvivoRemindAgentDialog. The message text and the second button's
 * label depend on which type arrived. The second button opens CalenderRemindDetailActivity with
 * the event id, or CustomerBacklogDetailActivity with sid and contactid. The static finished flag
 * is shared by all instances: the buttons and the back key set it to true, and onDismiss finishes
 * the activity only when it is true.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solvivo.app.entity.CalendarRemindInfo;
import com.solvivo.app.entity.RemindInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.view.SolvivoRemindAgentDialog;
import com.solvivo.solrinor.MyApplication;

import java.io.Serializable;

/**
 * 提醒对话框
 *
 */
public class DialogRemindActivity extends Activity implements DialogInterface.OnDismissListener {
	/**
	 * Static and shared by all instances. False while a reminder dialog is open; onDestroy sets it
	 * back to true.
	 */
	public static boolean finished = true;
	private SolvivoRemindAgentDialog.Builder builder;
	private SolvivoRemindAgentDialog mDialog;

	private CalendarRemindInfo calendarRemindInfo;
	private RemindInfo info;
	Context mContext;
	/**
	 * Created only when there is a reminder to show. If it stays null, no message is set on the
	 * dialog.
	 */
	StringBuffer sb = null;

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
		// A missing extra, or one of another type, leaves both reminder fields null. The dialog
		// then has no message and the default 查看 label.
		Serializable obj = getIntent().getSerializableExtra("message");
		if (obj instanceof CalendarRemindInfo) {
			calendarRemindInfo = (CalendarRemindInfo) obj;
		} else if (obj instanceof RemindInfo) {
			info = (RemindInfo) obj;
		}
		builder = new SolvivoRemindAgentDialog.Builder(this);
		// initViews already shows the dialog before the finished check below runs.
		initViews();
		// finish() does not return early, so the assignment below still runs and leaves finished
		// false.
		if (finished == false) {
			finished = true;
			finish();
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
				// Splits enddate on spaces and keeps the second part. A value without a space
				// throws, which is caught below, leaving whatever had been appended so far.
				sb.append("     " + calendarRemindInfo.enddate.split(" ")[1]);
				if (StringUtils.isNullOrEmpty(calendarRemindInfo.customerName)) {
					sb.append(calendarRemindInfo.title);
				} else {
					sb.append("预约客户 " + calendarRemindInfo.customerName + " "
							+ calendarRemindInfo.title);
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

		String btntwo = "查看";
		// Because of the else-if in onCreate, at most one type is set, so at most one of these
		// labels applies.
		if (calendarRemindInfo != null) {
			btntwo = "显示事件";
		}
		if (info != null) {
			btntwo = "查看更多";
		}

		builder.setNegativeButtonTwo("关闭",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finished = true;
					}
				},
				btntwo,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent openintent = null;
						if (calendarRemindInfo != null) {
							openintent = new Intent(DialogRemindActivity.this,
									CalenderRemindDetailActivity.class);
							openintent.putExtra("eventId",
									calendarRemindInfo.eventId);
						}
						if (info != null) {
							openintent = new Intent(DialogRemindActivity.this,
									CustomerBacklogDetailActivity.class);
							openintent.putExtra("sid", info.sid);
							openintent.putExtra("contactid", info.contactid);
							// CLEAR_TOP removes any activities above an existing detail screen in
							// the task.
							openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}

						startActivity(openintent);
						dialog.dismiss();
						finished = true;
					}
				});

		mDialog = builder.create();
		// Not cancelable, so the back key or a touch outside does not dismiss it on its own.
		mDialog.setCancelable(false);
		mDialog.show();
		// The listener is attached after show, and it finishes this activity only when finished is
		// true.
		mDialog.setOnDismissListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		// Only the first press of the back key, not a repeat, is handled here: it ends the chat
		// session, closes the dialog and starts LoginActivity in a new task. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MyApplication.getSelf().chatExit();
			mDialog.dismiss();
			finished = true;
			Intent intent = new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The buttons and the back key set finished to true, so dismissals started from them close
		// this activity.
		if (finished) {
			finish();
		}
	}
}
