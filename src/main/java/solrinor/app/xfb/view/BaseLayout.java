/*
 * Builds a screen container that stacks an optional header bar and an optional loading/error page
 * above a content layout inflated from a resource id. The constructor's choose value picks which
 * of the two parts are inflated. Each part's helper fills the public view fields so screens can
 * reach them directly, and setButtonTypeAndInfo later shows or hides the header's slots. Fields of
 * a part that was not inflated stay null.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.StringUtils;

public class BaseLayout extends RelativeLayout {

	public View header_bar;
	public TextView head_title;
	public View head_left;
	public View head_right;
	public View head_right2;
	public TextView tv_city_header;
	public TextView tv_header_right;
	public TextView tv_header_right2;

	public View progressbg;
	public PageLoadingView plv_loading;
	public TextView tv_load_error;
	public TextView tv_des1;
	public TextView tv_des2;
	public Button btn_refresh;

	/**
	 * These are the values for the choose argument. Any other value adds neither the header nor
	 * the progress page, leaving only the content view.
	 */
	private static final int HEADER = 1;
	private static final int PROGRESS = 2;
	private static final int HEADERANDPROGRESS = 3;
	private Context mContext;

	public BaseLayout(Context context, int resId, int choose) {
		super(context);
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (choose) {
		case HEADER:
			setHeaderBar(layoutInflater);
			break;
		case PROGRESS:
			setProgressBg(layoutInflater);
			break;
		case HEADERANDPROGRESS:
			setHeaderBar(layoutInflater);
			setProgressBg(layoutInflater);
			break;
		}

		View view = layoutInflater.inflate(resId, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A choose of 2 or 3 makes progressbg non-null, so the content sits under the progress
		// page. Otherwise it is placed under the header_bar id, even when no header was added.
		if (progressbg != null) {
			params.addRule(RelativeLayout.BELOW, R.id.process_page);
		} else {
			params.addRule(RelativeLayout.BELOW, R.id.header_bar);
		}
		addView(view, params);

	}

	protected void setHeaderBar(LayoutInflater layoutInflater) {
		// The header gets no id here, so every BELOW rule that names header_bar depends on the
		// root of the xfb_header layout carrying that id.
		header_bar = layoutInflater.inflate(R.layout.xfb_header, null);
		head_title = (TextView) header_bar.findViewById(R.id.tv_header_middle);
		tv_header_right2 = (TextView) header_bar.findViewById(R.id.tv_header_right2);
		tv_header_right = (TextView) header_bar.findViewById(R.id.tv_header_right);
		head_left = (View) header_bar.findViewById(R.id.iv_header_left);
		head_right = header_bar.findViewById(R.id.ll_header_right);
		head_right2 = header_bar.findViewById(R.id.ll_header_right2);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(header_bar, params);
	}

	protected void setProgressBg(LayoutInflater layoutInflater) {
		progressbg = (View) layoutInflater.inflate(R.layout.xfb_process_page, null);
		// Setting this id is what lets the constructor's BELOW rule for the content view find this
		// page.
		progressbg.setId(R.id.process_page);
		plv_loading = (PageLoadingView) progressbg.findViewById(R.id.plv_loading);
		tv_load_error = (TextView) progressbg.findViewById(R.id.tv_load_error);
		tv_des1 = (TextView) progressbg.findViewById(R.id.tv_des1);
		tv_des2 = (TextView) progressbg.findViewById(R.id.tv_des2);
		btn_refresh = (Button) progressbg.findViewById(R.id.btn_refresh);
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params3.addRule(RelativeLayout.BELOW, R.id.header_bar);
		addView(progressbg, params3);
	}

	public void setButtonTypeAndInfo(String left, String title) {
		setButtonTypeAndInfo(left, title, "", "");
	}

	public void setButtonTypeAndInfo(String left, String title, String right) {
		setButtonTypeAndInfo(left, title, right, "");
	}

	public void setButtonTypeAndInfo(String left, String title, String right, String right2) {
		// Nothing happens unless the header was inflated, because head_left is only assigned by
		// setHeaderBar.
		if (head_left != null) {
			// The left slot only toggles visibility. Its text is never set from the argument.
			if (StringUtils.isNullOrEmpty(left)) {
				head_left.setVisibility(View.INVISIBLE);
			} else
				head_left.setVisibility(View.VISIBLE);

			if (StringUtils.isNullOrEmpty(title)) {
				head_title.setVisibility(View.INVISIBLE);
			} else {
				head_title.setVisibility(View.VISIBLE);
				head_title.setText(title);
			}

			// Visibility is toggled on the head_right container while the text goes into
			// tv_header_right inside it. The title and right slots become INVISIBLE and keep their
			// space, but right2 becomes GONE so its space collapses.
			if (StringUtils.isNullOrEmpty(right)) {
				head_right.setVisibility(View.INVISIBLE);
			} else {
				head_right.setVisibility(View.VISIBLE);
				tv_header_right.setText(right);
			}
			if (StringUtils.isNullOrEmpty(right2)) {
				head_right2.setVisibility(View.GONE);
			} else {
				head_right2.setVisibility(View.VISIBLE);
				tv_header_right2.setText(right2);
			}
		}
	}

}
