/*
 * Builds a confirmation dialog with a title, an optional message and two buttons through a fluent
 * Builder. The setters only store text and listeners; create inflates the layout and applies them.
 * Each button passes its click to its listener, along with the dialog and a button constant. A
 * button with no listener just dismisses the dialog, and show is create followed by show.
 */
package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.solrinor.R;

/**
 * 转发确认框：标题(发送给谁)、要发送的内容、发送和取消两个按钮
 */
public class ChatSelectDialog extends Dialog {

	public ChatSelectDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Every call inflates a new view and returns a new dialog, so one Builder can produce
		 * several independent dialogs.
		 */
		public ChatSelectDialog create() {
			final ChatSelectDialog dialog = new ChatSelectDialog(context);
			// The no-title feature has to be requested before setContentView further down, because
			// Android rejects feature requests once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(context).inflate(R.layout.xfb_chat_selectperson_dialog, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_dialog_title);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_dialog_message);
			Button btn_positive = (Button) view.findViewById(R.id.btn_dialog_positive);
			Button btn_negative = (Button) view.findViewById(R.id.btn_dialog_negative);
			// The title is always applied, even when it was never set, so the layout's own title
			// text is replaced by an empty one.
			tv_title.setText(title);
			// A null or empty message hides the message view entirely, so a title-only dialog
			// leaves no blank gap.
			if (message == null || message.length() == 0) {
				tv_message.setVisibility(View.GONE);
			} else {
				tv_message.setText(message);
			}
			// When no text is given, the button keeps the label defined in the layout.
			if (positiveText != null) {
				btn_positive.setText(positiveText);
			}
			if (negativeText != null) {
				btn_negative.setText(negativeText);
			}
			btn_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once a listener is supplied, closing the dialog is its job: the dialog stays
					// open unless the listener dismisses it.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			btn_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			dialog.setContentView(view);
			return dialog;
		}

		public ChatSelectDialog show() {
			ChatSelectDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
