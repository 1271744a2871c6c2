/*
 * Builds a dialog from the xfb_edit_new_dialog layout with a title, an editable text field and
 * zero, one or two buttons. Callers set the title, message, labels and listeners on Builder, then
 * call create or show. Afterwards get_editconte reads what the user typed from the layout that
 * create inflated. Which button row appears depends on which of the two labels were set, and
 * clicks pass the dialog and a button constant to the listener without dismissing it.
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
import android.widget.TextView;

import com.solvivo.solrinor.R;

public class EditNewDialog extends Dialog {

	public EditNewDialog(Context context) {
		super(context);
	}

	public EditNewDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public EditNewDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context mContext;
		private String mTitle;

		DialogInterface.OnClickListener mPositiveButtonListener,
				mNegativeButtonListener;
		private String mPositiveButtonText, mNegativeButtonText;

		private View layout;
		private String mMessage;
		private boolean mCancelable = true;

		/**
		 * Constructor using a context for this builder and the
		 * <code>EditNewDialog</code> it creates.
		 */
		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * Set whether the dialog is cancelable or not.
		 */
		public void setCancelable(boolean isCancelable) {
			// Unlike the other setters this returns void, so it cannot be chained. The value is
			// applied in create and defaults to true.
			this.mCancelable = isCancelable;
		}

		/**
		 * Set the title using the given resource id.
		 */
		public Builder setTitle(int titleId) {
			// getText returns a CharSequence, so this cast needs the resource to be plain,
			// unstyled text, as in the other int overloads.
			this.mTitle = (String) mContext.getText(titleId);
			return this;
		}

		/**
		 * Set the title using the given String.
		 */
		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		/**
		 * Set the message text.
		 */
		public Builder setMessage(int messageId) {
			this.mMessage = (String) mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.mPositiveButtonText = (String) mContext
					.getText(positiveButtonText);
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.mPositiveButtonText = positiveButtonText;
			this.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.mNegativeButtonText = (String) mContext
					.getText(negativeButtonText);
			this.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.mNegativeButtonText = negativeButtonText;
			this.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public EditNewDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final EditNewDialog dialog = new EditNewDialog(mContext,
					R.style.Theme_Light_Dialog);
			layout = inflater
					.inflate(R.layout.xfb_edit_new_dialog, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
			// A title that was never set leaves tv_title with empty text.
			tv_title.setText(mTitle);

			// With both labels set, the two-button row keeps whatever visibility the layout gives
			// it. This branch changes neither ll_two_button nor ll_one_button.
			if (mPositiveButtonText != null && mNegativeButtonText != null) {
				// set the confirm button

				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setText(mPositiveButtonText);
				if (mPositiveButtonListener != null) {
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				// set the cancel button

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
			} else if (mPositiveButtonText == null
					&& mNegativeButtonText == null) {
				// With no labels, both button rows are hidden, leaving just the title and the text
				// field.
				layout.findViewById(R.id.ll_two_button)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.ll_one_button)
						.setVisibility(View.GONE);
			} else {
				// Exactly one label is set here, so the two-button row is hidden and the single
				// btn_one carries that label.
				layout.findViewById(R.id.ll_two_button)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.ll_one_button).setVisibility(
						View.VISIBLE);
				Button btn_one = (Button) layout.findViewById(R.id.btn_one);
				// For example, calling only setNegativeButton("Close", l) gives btn_one the text
				// Close, and a click calls l with BUTTON_NEGATIVE.
				if (mPositiveButtonText != null) {
					btn_one.setText(mPositiveButtonText);
				} else if (mNegativeButtonText != null) {
					btn_one.setText(mNegativeButtonText);
				}
				// The positive listener is preferred even when only the negative label was set.
				// That happens if setPositiveButton was called with a null text and a listener.
				if (mPositiveButtonListener != null) {
					btn_one.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mPositiveButtonListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else if (mNegativeButtonListener != null) {
					btn_one.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}

			// set the content message
			if (mMessage != null) {
				// Only a non-null message overwrites ed_content. Otherwise the field keeps the
				// layout's initial content.
				EditText editcontent = (EditText) layout
						.findViewById(R.id.ed_content);
				editcontent.setText(mMessage);
			}
			dialog.setContentView(layout);
			// This is applied after the content is set. With the default of true, the back key can
			// cancel the dialog.
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		/**
		 * This must run after create or show, because layout is only assigned there. It returns
		 * the current text in the field of the most recently created dialog.
		 */
		public String get_editconte() {
			EditText editcontent = (EditText) layout
					.findViewById(R.id.ed_content);
			return editcontent.getText().toString();
		}

		/**
		 * Exceptions from show are swallowed and the dialog is returned regardless, so a failed
		 * display is not reported to the caller.
		 */
		public EditNewDialog show() {
			EditNewDialog dialog = create();
			try {
				dialog.show();
			} catch (Exception e) {
			}
			return dialog;
		}
	}
}
