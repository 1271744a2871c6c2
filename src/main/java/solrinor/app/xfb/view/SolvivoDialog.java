/*
 * Dialog with the app's own layout and theme, assembled by the nested Builder. The setters only
 * store values. create inflates the layout; shows or hides the title row, content area, each
 * button, the divider and the button row according to what was set; wires the click handlers; and
 * applies the cancelable flag. show is create followed by Dialog.show. A button with a listener
 * leaves dismissing to that listener, while a button without one just dismisses.
 */
package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

/**
 * 应用统一样式的对话框：标题、图标、文字或自定义内容，以及确定/取消两个按钮。
 * 通过SolvivoDialog.Builder构建。按钮点击只回调监听，是否关闭由调用者决定（监听中调用dismiss）；
 * 没有设置监听的按钮点击后直接关闭对话框。
 */
public class SolvivoDialog extends Dialog {

	public SolvivoDialog(Context context) {
		super(context);
	}

	public SolvivoDialog(Context context, int theme) {
		super(context, theme);
	}

	public SolvivoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Fluent builder: every setter returns this, and nothing is created until create or show.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		/**
		 * 0 means no icon. The same 0 check hides the icon and, together with a null title, the
		 * whole title row.
		 */
		private int iconId;
		private CharSequence message;
		private View contentView;
		/**
		 * 0 means no layout. A View set through setContentView(View) takes precedence over it.
		 */
		private int contentLayoutId;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Cancelable by default, and passed to Dialog.setCancelable in create.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * The resource overloads resolve text with context.getText at call time, which keeps any
		 * styled spans.
		 */
		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		/** 自定义内容，替代文字消息 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/** 自定义内容布局，create时加载，之后可用dialog.findViewById取得其中的控件 */
		public Builder setContentView(int layoutResId) {
			this.contentLayoutId = layoutResId;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(text), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(text), listener);
		}

		public SolvivoDialog create() {
			// The dialog is built before the click handlers so they can pass it to listeners or
			// dismiss it.
			final SolvivoDialog dialog = new SolvivoDialog(context, R.style.xfb_SolvivoDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.xfb_solvivo_dialog, null);
			TextView tv_title = (TextView) layout.findViewById(R.id.dialog_title);
			ImageView iv_icon = (ImageView) layout.findViewById(R.id.dialog_icon);
			View ll_title = layout.findViewById(R.id.ll_dialog_title);
			TextView tv_message = (TextView) layout.findViewById(R.id.dialog_message);
			LinearLayout ll_content = (LinearLayout) layout.findViewById(R.id.dialog_content_view);
			View ll_buttons = layout.findViewById(R.id.dialog_button_group);
			View split = layout.findViewById(R.id.dialog_split_v);
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);

			// 标题
			if (title == null && iconId == 0) {
				ll_title.setVisibility(View.GONE);
			} else {
				// With only an icon set, a null title leaves the title text empty.
				tv_title.setText(title);
				if (iconId != 0) {
					iv_icon.setImageResource(iconId);
					iv_icon.setVisibility(View.VISIBLE);
				} else {
					iv_icon.setVisibility(View.GONE);
				}
			}

			// 内容：自定义视图优先于文字消息
			if (contentView == null && contentLayoutId != 0) {
				// Inflated against ll_content so its layout params are generated, but not attached
				// yet. The result is kept in contentView, so calling create again on the same
				// builder reuses this view.
				contentView = LayoutInflater.from(context).inflate(contentLayoutId, ll_content, false);
			}
			if (contentView != null) {
				tv_message.setVisibility(View.GONE);
				// A view can have only one parent, and addView would throw if it were still
				// attached, for example to a dialog from an earlier create.
				if (contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				// The content always gets full width and its own height, whatever params it had
				// before.
				ll_content.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (message != null) {
				tv_message.setText(message);
			} else {
				tv_message.setVisibility(View.GONE);
			}

			// 按钮
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener is read from the builder at click time, so calling
						// setPositiveButton again after create changes what an existing dialog
						// invokes. The negative button works the same way.
						if (positiveButtonClickListener != null) {
							// The listener receives the dialog and BUTTON_POSITIVE, and the dialog
							// stays open unless the listener dismisses it.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// The divider between the buttons shows only when both buttons are present, and the
			// whole row is hidden when neither is.
			if (positiveButtonText == null || negativeButtonText == null) {
				split.setVisibility(View.GONE);
			}
			if (positiveButtonText == null && negativeButtonText == null) {
				ll_buttons.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		public SolvivoDialog show() {
			SolvivoDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
