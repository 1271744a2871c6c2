/*
 * Builds a reminder dialog with a title, a message and two side-by-side buttons from one inflated
 * layout, all wired inside create(). The Builder setters only store values, and create() copies
 * the texts into the views at that moment. The click handlers, however, read the Builder's
 * listener fields when a button is pressed. So a later setNegativeButtonTwo changes the listeners
 * of dialogs already created, but not their button texts. Each button either forwards to its
 * listener or, when none was given, dismisses the dialog itself.
 */
package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.solrinor.R;

/**
 * 日程/消息提醒对话框：标题、提醒内容和并排的两个按钮（左"关闭"，右"查看"等）。
 * 按钮只回调监听，由监听决定是否关闭。
 */
public class SolvivoRemindAgentDialog extends Dialog {

	public SolvivoRemindAgentDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * One Builder can create several dialogs, and each one shares this Builder's listener fields
	 * through its click handlers.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence leftText;
		private CharSequence rightText;
		private DialogInterface.OnClickListener leftListener;
		private DialogInterface.OnClickListener rightListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		/** 两个按钮：左边leftText，右边rightText */
		public Builder setNegativeButtonTwo(CharSequence leftText, DialogInterface.OnClickListener leftListener,
				CharSequence rightText, DialogInterface.OnClickListener rightListener) {
			this.leftText = leftText;
			this.leftListener = leftListener;
			this.rightText = rightText;
			this.rightListener = rightListener;
			return this;
		}

		public SolvivoRemindAgentDialog create() {
			// The dialog is final so the anonymous click handlers below can pass it to the
			// listeners and dismiss it.
			final SolvivoRemindAgentDialog dialog = new SolvivoRemindAgentDialog(context, R.style.xfb_SolvivoDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.xfb_solvivo_remind_agentdialog, null);
			TextView tv_title = (TextView) layout.findViewById(R.id.tv_remind_title);
			TextView tv_message = (TextView) layout.findViewById(R.id.tv_remind_message);
			Button btn_left = (Button) layout.findViewById(R.id.btn_remind_left);
			Button btn_right = (Button) layout.findViewById(R.id.btn_remind_right);
			tv_title.setText(title);
			tv_message.setText(message);
			btn_left.setText(leftText);
			btn_right.setText(rightText);
			btn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (leftListener != null) {
						// The left button reports BUTTON_NEGATIVE and the right one
						// BUTTON_POSITIVE. Once a listener is set, only that listener decides
						// whether to dismiss, so a listener that never calls dismiss leaves the
						// dialog open.
						leftListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			btn_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (rightListener != null) {
						rightListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
