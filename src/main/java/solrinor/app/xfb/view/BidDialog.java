/*
 * Builds a bid confirmation dialog from the xfb_bid_dialog layout. Callers set the amounts and a
 * type on Builder, then call create or show. create fills the total line, shows the money and
 * hongbao tip row only for type 0, and wires both buttons only when both labels were given.
 * Listeners receive the dialog and the button constant, but the dialog is not dismissed for them.
 */
package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

public class BidDialog extends Dialog {

	private Context mContext;

	public BidDialog(Context context) {
		super(context);
	}

	public BidDialog(Context context, int theme) {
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
		private View mContentView;
		private View layout;
		private String mMessage;
		private boolean mCancelable = true;
		/**
		 * This defaults to 0, so the tip row with money and hongbao is shown unless setType picks
		 * another value.
		 */
		private int mType;
		private String money;
		private String scoremoney;
		private String hongbao;

		/**
		 * Constructor using a context for this builder and the
		 * <code>BidDialog</code> it creates.
		 */
		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setType(int type) {
			this.mType = type;
			return this;
		}

		/**
		 * The value goes into tv_all, which create fills for every type. A null value leaves that
		 * view with empty text.
		 */
		public Builder setAll(String all) {
			this.scoremoney = all;
			return this;
		}

		public Builder setMoney(String num) {
			this.money = num;
			return this;
		}

		public Builder setHongbao(String num) {
			this.hongbao = num;
			return this;
		}


		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			// getText returns a CharSequence, so this cast needs the resource to resolve to a
			// plain String. The same holds for setNegativeButton(int).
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
		public BidDialog create() {
			final BidDialog dialog = new BidDialog(mContext,
					R.style.Theme_Light_Dialog);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			layout = inflater.inflate(R.layout.xfb_bid_dialog, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView tv_all = (TextView) layout.findViewById(R.id.tv_all);
			tv_all.setText(scoremoney);
			// Type 0 shows ll_tishi and fills tv_money and tv_hongbao. Any other type hides the
			// row with GONE, so it takes no space.
			if (mType == 0) {
				LinearLayout ll_tishi = (LinearLayout) layout
						.findViewById(R.id.ll_tishi);
				ll_tishi.setVisibility(View.VISIBLE);
				TextView tv_money = (TextView) layout.findViewById(R.id.tv_money);
				tv_money.setText(money);
				TextView tv_hongbao = (TextView) layout.findViewById(R.id.tv_hongbao);
				tv_hongbao.setText(hongbao);
			}else{
				LinearLayout ll_tishi = (LinearLayout) layout
						.findViewById(R.id.ll_tishi);
				ll_tishi.setVisibility(View.GONE);
			}
			// If either label is missing, neither button is touched. Both keep the text from the
			// layout and get no listener from this builder.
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
				Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
				btn_cancle.setText(mNegativeButtonText);
				if (mNegativeButtonListener != null) {
					btn_cancle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}

			}

			return dialog;
		}

		/**
		 * Exceptions from show are swallowed and the dialog is returned either way, so the caller
		 * cannot tell from the result whether it appeared.
		 */
		public BidDialog show() {
			BidDialog dialog = create();
			try {
				dialog.show();
			} catch (Exception e) {
			}
			return dialog;
		}
	}
}
