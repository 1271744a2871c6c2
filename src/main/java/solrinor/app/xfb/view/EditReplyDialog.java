/*
 * Builds and shows a reply dialog that uses a fixed layout with a title, an icon, an editable text
 * field and two buttons. The nested Builder collects values through chained setters. create()
 * inflates a fresh layout, binds those values and returns the dialog. show() does the same and
 * then displays it. The inflated layout stays in the Builder, so get_editconte reads the text
 * field of whichever dialog create() built last.
 */
package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

/**
 * 
 * @类说明 回复框
 */
public class EditReplyDialog extends Dialog {
	public EditReplyDialog(Context context) {
		super(context);
	}

	public EditReplyDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public EditReplyDialog(Context context, int style) {
		super(context, style);
	}

	/**
	 * Helper class for creating a custom dialog
	 * 
	 */
	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private View mContentView;
		private int mIconId;
		/**
		 * Defaults to cancelable. Only create() reads it, so it must be set before create() or
		 * show() is called.
		 */
		private boolean mCancelable = true;

		/**
		 * Replaced on every create(). It stays null until the first create(), so calling
		 * get_editconte earlier throws a NullPointerException.
		 */
		private View layout;

		DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		public void setCancelable(boolean b) {
			mCancelable = b;
		}

		public Builder setTitle(int title) {
			this.mTitle = (String) mContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.mMessage = (String) mContext.getText(message);
			return this;
		}

		public Builder setMessage(String m) {
			this.mMessage = m;
			return this;
		}

		/**
		 * create() never loads this value as a drawable. It only tests it against zero.
		 */
		public Builder setIcon(int icoid) {
			this.mIconId = icoid;
			return this;

		}

		public Builder setContentView(View v) {
			this.mContentView = v;
			return this;
		}

		public Builder setContentView(int contentViewId) {
			this.mContentView = LayoutInflater.from(mContext).inflate(
					contentViewId, null);
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.mPositiveButtonText = (String) mContext
					.getText(positiveButtonText);
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			this.mPositiveButtonText = text;
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.mNegativeButtonText = (String) mContext
					.getText(negativeButtonText);
			this.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			this.mNegativeButtonText = text;
			this.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog and a new layout, so listeners set after this call have no
		 * effect on the returned dialog.
		 */
		public EditReplyDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final EditReplyDialog dialog = new EditReplyDialog(mContext,
					R.style.Theme_Light_Dialog);
			layout = inflater.inflate(R.layout.xfb_edit_reply_dialog, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.tv_title)).setText(mTitle); // 设置标题

			ImageView iv_title = (ImageView) layout.findViewById(R.id.iv_title);
			// Zero, also when setIcon was never called, selects the edit icon and any other value
			// selects the add icon.
			if (mIconId == 0) {
				iv_title.setImageResource(R.drawable.xfb_iv_edit_reply);
			} else {
				iv_title.setImageResource(R.drawable.xfb_iv_add_reply);
			}
			// The buttons are wired only when both texts are set. If either text is null, both
			// buttons keep the text from the layout and get no listener.
			if (mPositiveButtonText != null && mNegativeButtonText != null) {
				// 操作按钮
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setText(mPositiveButtonText);
				if (mPositiveButtonListener != null) {
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Clicking does not dismiss the dialog, so the listener must call
							// dismiss() itself if the dialog should close.
							mPositiveButtonListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				Button btn_cancel = (Button) layout
						.findViewById(R.id.btn_cancel);
				btn_cancel.setText(mNegativeButtonText);
				if (mNegativeButtonListener != null) {
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}

			// The message pre-fills the editable field rather than a static label. When it is
			// null, the field keeps its layout default.
			if (mMessage != null) {
				((EditText) layout.findViewById(R.id.ed_content))
						.setText(mMessage);
			}
			dialog.setContentView(layout);
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		public String get_editconte() {
			EditText editcontent = (EditText) layout
					.findViewById(R.id.ed_content);
			// Returns whatever the user has typed so far, or the pre-filled message if nothing was
			// changed.
			return editcontent.getText().toString();
		}

		public EditReplyDialog show() {
			EditReplyDialog dialog = create();
			// Any exception from show() is swallowed. The caller still receives the dialog even if
			// it never appeared on screen.
			try {
				dialog.show();
			} catch (Exception e) {
			}

			return dialog;
		}
	}

}
