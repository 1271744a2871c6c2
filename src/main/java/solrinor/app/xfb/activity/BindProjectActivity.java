/*
 * Lets the user search for a housing project by name within a city and returns the chosen one to
 * the calling activity. Each non-blank edit of the search box starts a PromptAsy task that sends
 * the text, the city from the launching intent and a fixed user id to the server. Its
 * onPostExecute turns the returned records into display strings in Promptlist, plus a
 * display-string-to-code map in newcodes, and then shows them through MyAdapter or shows the
 * no-match hint. Tapping a row puts the name part and its code into a result intent with code 10
 * and finishes the activity.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.OfProjectInfoTishi;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 
 * 绑定楼盘
 */

public class BindProjectActivity extends BaseActivity {

	private EditText et_name;
	private ListView lv_associate;
	private MyAdapter adapter;
	private LayoutInflater mInflater;
	/**
	 * Display strings of the current suggestions, in server order with duplicates dropped; each
	 * accepted result replaces it with a new list, and MyAdapter and the row-click handler read it
	 * by position.
	 */
	private ArrayList<String> Promptlist = new ArrayList<String>();
	private String city;
	private ImageView iv_delete;
	private TextView tv_tishi;
	private LinearLayout ll_lv;
	private String newcode;
	private String pro_name;
	/**
	 * Maps each display string to its record's newcode; entries are added per accepted result and
	 * looked up when a row is clicked.
	 */
	HashMap<String, String> newcodes = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_bind_project, 1);
		setTitle("返回", "绑定楼盘", "");
		initViews();
		registerListener();
		initdata();
	}

	private void initViews() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lv_associate = (ListView) findViewById(R.id.iv_associate);
		et_name = (EditText) findViewById(R.id.et_name);// 搜索框
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		ll_lv = (LinearLayout) findViewById(R.id.ll_lv);

	}

	private void initdata() {
		city = getIntent().getStringExtra("city");
		et_name.setFocusableInTouchMode(true);
		et_name.requestFocus();
		// Keeps the keyboard open on entry and resizes the window so the suggestion list stays
		// visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void registerListener() {

		// 设置提示信息监听事件
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text hides both the list and the hint; non-empty text hides the list only
				// when no suggestions are held, so a current list stays visible until the next
				// result arrives.
				if (StringUtils.isNullOrEmpty(s.toString())) {
					ll_lv.setVisibility(View.GONE);
					tv_tishi.setVisibility(View.GONE);
				} else {
					if (Promptlist != null && Promptlist.size() == 0) {
						ll_lv.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (StringUtils.isNullOrEmpty(s.toString())) {
					ll_lv.setVisibility(View.GONE);
					tv_tishi.setVisibility(View.GONE);
				} else {
					if (Promptlist != null && Promptlist.size() == 0) {
						ll_lv.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 监听输入的提示信息
				if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
					try {
						// The untrimmed text is sent as the search term, and any failure to start
						// the task is ignored; text of only spaces starts no query, and because it
						// is not empty it does not hide the list either.
						new PromptAsy().execute(s.toString());
					} catch (Exception e) {
					}
				}

				if (StringUtils.isNullOrEmpty(s.toString())) {
					ll_lv.setVisibility(View.GONE);
					tv_tishi.setVisibility(View.GONE);
				}
			}
		});
		lv_associate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The code lookup uses the full display string, while the returned name is cut at
				// the first '(', e.g. 'A(B)' yields the code stored for 'A(B)' and the name 'A'; a
				// string without '(' is returned whole.
				newcode = newcodes.get(Promptlist.get(arg2));
				if (Promptlist.get(arg2).contains("(")) {
					pro_name = Promptlist.get(arg2).split("\\(")[0];
				} else {
					pro_name = Promptlist.get(arg2);
				}
				Intent intent = new Intent(mContext, AttestStatusActivity.class);
				intent.putExtra("name", pro_name);
				intent.putExtra("newcode", newcode);
				// The caller receives result code 10 with the extras name and newcode.
				setResult(10, intent);
				finish();
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_name.setText("");
			}
		});

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Promptlist == null ? 0 : Promptlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.xfb_projecinfo_item_tishi, null);

				viewHolder.tishi_projname = (TextView) convertView.findViewById(R.id.tishi_projname);
				viewHolder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
				viewHolder.ll_line1 = (LinearLayout) convertView.findViewById(R.id.ll_line1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 设置Item中两条分割线
			if (position == Promptlist.size() - 1) {
				// The last row shows ll_line1 instead of ll_line, so the bottom divider differs
				// from the ones between rows.
				viewHolder.ll_line.setVisibility(View.GONE);
				viewHolder.ll_line1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ll_line1.setVisibility(View.GONE);
				viewHolder.ll_line.setVisibility(View.VISIBLE);
			}
			// 将项目名称赋值给listView条目
			viewHolder.tishi_projname.setText(Promptlist.get(position));
			return convertView;
		}

		public class ViewHolder {
			public TextView tishi_projname;
			public LinearLayout ll_line;
			public LinearLayout ll_line1;
		}
	}

	class PromptAsy extends AsyncTask<String, Void, ArrayList<OfProjectInfoTishi>> {

		@Override
		protected ArrayList<OfProjectInfoTishi> doInBackground(String... params) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			// The user id is fixed at '0'; city comes from the launching intent and is null if
			// that extra was absent.
			pairs.put("userid", "0");
			pairs.put("pname", params[0]);
			pairs.put("city", city);

			ArrayList<OfProjectInfoTishi> list = null;
			try {
				// Parses the 'house' elements of the XML reply into OfProjectInfoTishi records;
				// any exception leaves list null, which onPostExecute treats as a failure.
				list = HttpApi.getListByPullXml("36.aspx", pairs, "house", OfProjectInfoTishi.class);
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<OfProjectInfoTishi> result) {
			super.onPostExecute(result);
			if (result != null) {
				// An empty but non-null list clears the list and shows the hint.
				if (result.size() > 0) {
					tv_tishi.setVisibility(View.GONE);
					// If the box was cleared while the request ran, the previous list is kept and
					// only the emptiness check below applies.
					if (!StringUtils.isNullOrEmpty(et_name.getText().toString())) {
						Promptlist = new ArrayList<String>();
						for (OfProjectInfoTishi s : result) {
							// The same name and operation label are shown once, e.g. two records
							// 'X' with label 'Y' yield a single row 'X(Y)'.
							if (!Promptlist.contains(s.projname + "(" + s.operastion_cn + ")")) {
								Promptlist.add(s.projname + "(" + s.operastion_cn + ")");
								newcodes.put(s.projname + "(" + s.operastion_cn + ")", s.newcode);
							}
						}
						adapter = new MyAdapter();
						if (Promptlist == null) {
							ll_lv.setVisibility(View.GONE);
						} else {
							ll_lv.setVisibility(View.VISIBLE);
							lv_associate.setAdapter(adapter);
						}
					}
					if (Promptlist == null || Promptlist.size() == 0) {
						ll_lv.setVisibility(View.GONE);
						tv_tishi.setVisibility(View.VISIBLE);
					}
				} else {
					Promptlist = new ArrayList<String>();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					ll_lv.setVisibility(View.GONE);
					if (!StringUtils.isNullOrEmpty(et_name.getText().toString())) {
						tv_tishi.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A null result, from a request or parse failure, hides the list and shows the
				// hint even when the box is empty.
				ll_lv.setVisibility(View.GONE);
				tv_tishi.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 设置ListView高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren2(ListView listView) {
		// 获取ListView对应的Adapter
		MyAdapter listAdapter = (MyAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		// Sums a fixed 46dp per row plus the list's divider instead of measuring rows, e.g. 3 rows
		// at density 2.0 with a 1px divider give 3 × (92 + 1) = 279 px.
		int totalHeight = 0;
		int dividerHeight = 46;
		int getc = listAdapter.getCount();
		for (int i = 0; i < getc; i++) {
			totalHeight += Dp2Px(mContext, dividerHeight) + listView.getDividerHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);

	}

	/**
	 * 像素单位转换
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}
}
