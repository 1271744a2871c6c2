package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvivo.solrinor.R;

/**
 * Dialog whose layout is always xfb_success_dialog, with one confirm and one cancel button.
 */
public class RobCustomerDialog extends Dialog {

	public RobCustomerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public RobCustomerDialog(Context context, int theme) {
		super(context, theme);
	}

	public RobCustomerDialog(Context context) {
		super(context);
	}
	
	public static class Builder {
        private Context mContext;
		/**
		 * These resolve to DialogInterface.OnClickListener, inherited through Dialog.
		 */
		OnClickListener mNegativeButtonListener;
		OnClickListener mPositiveButtonListener;
		
        private View mContentView;
        /**
         * 取消
         */
        Button btn_cancle;
        /**
         * 确认
         */
        Button btn_sure;
        private View layout;
        
        /**
         * Constructor that takes the context to initialize with.
         *
         * @param context The parent context
         */
        public Builder(Context context) {
            mContext = context;
        
        }

        /**
         * Stores the content view.
         *
         * @param v
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setContentView(View v) {
            mContentView = v;
            return this;
        }
        /**
         * Inflates and stores the content view.
         *
         * @param contentViewId
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setContentView(int contentViewId) {
            mContentView = LayoutInflater.from(mContext).inflate(contentViewId, null);
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param textId Ignored
         * @param listener The {@link android.content.DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            // The int and String overloads share one slot, so the last call wins.
            mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text Ignored
         * @param listener The {@link android.content.DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        
        public Builder setPositiveButton(String text, OnClickListener listener) {
            mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param textId Ignored
         * @param listener The {@link android.content.DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param text Ignored
         * @param listener The {@link android.content.DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            mNegativeButtonListener = listener;
            return this;
        }
        
      

        /**
         * Creates a {@link RobCustomerDialog} with the listeners supplied to this builder. It does not
         * {@link Dialog#show()} the dialog.
         */
        public RobCustomerDialog create() {
            // Each call inflates a fresh layout and overwrites the layout and button fields, so
            // buttons from an earlier create() are no longer referenced.
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Built with the Theme_Light_Dialog style instead of the default dialog theme.
            final RobCustomerDialog dialog = new RobCustomerDialog(mContext, R.style.Theme_Light_Dialog);
            layout = inflater.inflate(R.layout.xfb_success_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
    		
    		// set the confirm button
    		btn_sure = ((Button) layout.findViewById(R.id.btn_sure));
    		
            // With no listener the button gets no click handler, so tapping it neither acts nor
            // dismisses the dialog. Listeners must call dismiss themselves.
            if (mPositiveButtonListener != null) {
            	 btn_sure.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                    	 // The dialog is passed as the DialogInterface so the listener can dismiss
                    	 // it.
                    	 mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                       }
                 });
            }

            // set the cancel button
        	 btn_cancle = ((Button) layout.findViewById(R.id.btn_cancle));
            if (mNegativeButtonListener != null) {
            	btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	mNegativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }

    }

}
