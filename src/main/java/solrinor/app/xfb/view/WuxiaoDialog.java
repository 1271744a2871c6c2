/*
 * A check-list dialog over a caller-supplied item list and a caller-owned selection set. Tapping a
 * row toggles that item in the set directly, clearing the set first in single-choice mode, then
 * refreshes the list. The OK button joins the selected items in list order, dismisses the dialog,
 * and then calls the callback. Because the set is changed in place, the caller sees every toggle
 * even if the dialog closes without OK.
 */
package solrinor.app.xfb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;
import java.util.Set;

/**
 * 勾选列表对话框（无效原因、关注重点等）。choiceSet是当前已选项，勾选直接改动这个集合；
 * isMultiple为false时只能选一项。点确定后关闭，并以"A,B,C"（按列表顺序）回调，
 * 没有选中项时isRefresh为false。
 */
public class WuxiaoDialog extends Dialog {

	private Context context;
	private List<String> items;
	/**
	 * The set is stored as given and matched by equals, so duplicate entries in items share one
	 * check state.
	 */
	private Set<String> choiceSet;
	private boolean isMultiple;
	private CharSequence title;
	private CallbackListener callbackListener;

	private TextView tv_title;
	private ChoiceAdapter adapter;

	public WuxiaoDialog(Context context, int theme, List<String> items, Set<String> choiceSet, boolean isMultiple) {
		super(context, theme);
		this.context = context;
		this.items = items;
		this.choiceSet = choiceSet;
		this.isMultiple = isMultiple;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_wuxiao_dialog);
		tv_title = (TextView) findViewById(R.id.tv_wuxiao_title);
		// setTitle may run before onCreate, while tv_title is still null; the stored title is
		// applied here.
		if (title != null) {
			tv_title.setText(title);
		}
		ListView lv_wuxiao = (ListView) findViewById(R.id.lv_wuxiao);
		adapter = new ChoiceAdapter();
		lv_wuxiao.setAdapter(adapter);
		lv_wuxiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = items.get(position);
				// Tapping a selected item deselects it in both modes, so single-choice can end
				// with nothing selected.
				if (choiceSet.contains(item)) {
					choiceSet.remove(item);
				} else {
					if (!isMultiple) {
						// Clearing first in single-choice mode keeps the set to the one item just
						// tapped.
						choiceSet.clear();
					}
					choiceSet.add(item);
				}
				adapter.notifyDataSetChanged();
			}
		});
		Button wuxiao_btn_ok = (Button) findViewById(R.id.wuxiao_btn_ok);
		wuxiao_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// Walks items rather than the set, so output follows list order and set values
				// absent from items are left out. Example: items [A,B,C] with set {C,A} gives
				// "A,C".
				for (String item : items) {
					if (choiceSet.contains(item)) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(item);
					}
				}
				// dismiss runs before the callback, so the callback runs after the dialog has been
				// dismissed.
				dismiss();
				if (callbackListener != null) {
					// The first argument is true only when something was appended; an empty
					// selection passes false and "".
					callbackListener.updateTextview(sb.length() > 0, sb.toString());
				}
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overrides Dialog.setTitle without calling super: the title goes only into the layout's
		// own title view, now or in onCreate.
		this.title = title;
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	public void setCallbackListener(CallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	/** 点击确定后的回调 */
	public interface CallbackListener {
		/**
		 * @param isRefresh 是否选了至少一项
		 * @param chociceStr 选中项，格式为 A,B,C
		 */
		public void updateTextview(boolean isRefresh, String chociceStr);
	}

	class ChoiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null item list shows as an empty list.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.xfb_wuxiao_dialog_item, parent, false);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_wuxiao_name);
			CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_wuxiao_select);
			tv_name.setText(items.get(position));
			// Rows are reused through convertView, so the check state is always reset from the
			// set.
			cb_select.setChecked(choiceSet.contains(items.get(position)));
			return convertView;
		}
	}
}
