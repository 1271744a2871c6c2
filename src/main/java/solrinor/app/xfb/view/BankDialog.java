/*
 * Builds a themed dialog from a caller-supplied layout and wires its confirm and cancel buttons to
 * listeners. Callers chain the Builder setters, then call create with a layout id. create inflates
 * that layout, finds the buttons by the btn_sure and btn_cancle ids, and attaches only the
 * listeners that were set. The button labels come from the layout itself.
 */
package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvivo.solrinor.R;

public class BankDialog extends Dialog {

	public BankDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BankDialog(Context context, int theme) {
		super(context, theme);
	}

	public BankDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		/**
		 * These point at the buttons of the most recent create call and are replaced each time
		 * create runs.
		 */
		Button btn_sure;
		Button btn_cancle;
		private View layout;

		private Context mContext;
		private View mContentView;

		DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener;

	
		public Builder(Context context) {
			mContext = context;
		}

		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}

		public Builder setContentView(int contentViewId) {
			mContentView = LayoutInflater.from(mContext).inflate(contentViewId, null);
			return this;
		}

		/**
		 * Only the listener is stored, here and in the other three button setters. The text
		 * argument never reaches the button, so the label shown is whatever the inflated layout
		 * defines.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeButtonListener = listener;
			return this;
		}

		public BankDialog create(int layoutId) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final BankDialog dialog = new BankDialog(mContext,R.style.Theme_Light_Dialog);
			layout = inflater.inflate(layoutId, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the confirm button
			btn_sure = (Button) layout.findViewById(R.id.btn_sure);
			// With a listener set, the layout must contain btn_sure, or the lookup yields null and
			// wiring it fails. A click passes the dialog and BUTTON_POSITIVE and does not dismiss
			// the dialog, so the listener must do that if needed.
			if (mPositiveButtonListener != null) {
				btn_sure.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			} // set the cancel button
			btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
			if (mNegativeButtonListener != null) {
				btn_cancle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mNegativeButtonListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
