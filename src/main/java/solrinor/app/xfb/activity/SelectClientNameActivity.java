/*
 * Searches the signed-in user's local customers by a typed keyword and hands the chosen customer
 * back to the caller. Each text change in et_keyword starts a KeyTask, which queries DB on a
 * background thread with the current text, the "name" and "phone" columns, and "last_fllow_time"
 * ordering. onPostExecute then drops repeated names and rebinds keyAdapter over arrayList.
 * Clearing the text shows an empty list instead. Tapping a row returns its name and _id with
 * RESULT_OK, except on the "无结果" placeholder row that stands in for a failed query.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 搜索本地客户联系人
 */

public class SelectClientNameActivity extends BaseActivity {
	private DB dcm;
	private String key;
	private EditText et_keyword;
	private ImageView iv_delete;
	private ListView list_client;
	private Button tv_cancel;
	private keyAdapter adapter;
	/**
	 * Backing list for the adapter and for the row click handler. onPostExecute empties and
	 * refills it, while clearing the text replaces it with a new empty list.
	 */
	ArrayList<Customer> arrayList = new ArrayList<Customer>();
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_select_clientname);
		dcm = mApp.getDb_Xfb();
		userinfo = mApp.getUserInfo_Xfb();
		initView();
		Utils.showKeyBoardLater(mContext, et_keyword);
		registerLister();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after registerLister has attached the TextWatcher in onCreate, so
		// a non-empty "keyworkStatic" extra starts a search at once. A null extra clears the field
		// and the list.
		et_keyword.setText(getIntent().getStringExtra("keyworkStatic"));
	}

	/** 绑定控件 */
	private void initView() {
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		list_client = (ListView) findViewById(R.id.list_client);
		tv_cancel = (Button) findViewById(R.id.tv_cancel);
	}

	/** 注册监听器 */
	private void registerLister() {
		et_keyword.addTextChangedListener(new TextListener());
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_keyword.setText("");
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setData(ArrayList<Customer> arrayList2) {

		// A new adapter is built on every call rather than updating the old one in place.
		adapter = new keyAdapter(this, arrayList2);
		list_client.setAdapter(adapter);
		list_client.invalidate();
		adapter.notifyDataSetChanged();

	}

	private class KeyTask extends AsyncTask<String, Void, List<Customer>> {

		@Override
		protected List<Customer> doInBackground(String... params) {
			List<Customer> query = null;

			try {
				// key records params[0], but the query itself reads et_keyword's text at the
				// moment the task runs.
				key = params[0];
				query = dcm.queryAllForPagination(Customer.class, null, null,
						null, "last_fllow_time", true,
						et_keyword.getText().toString(), "name", "phone", 100,
						1, userinfo);
			} catch (Exception e) {
				// Any exception leaves query null, which onPostExecute turns into the single "无结果"
				// row.
				e.printStackTrace();
			}
			return query;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Customer> result) {
			super.onPostExecute(result);
			// Removing all of arrayList's own elements empties it while keeping the same list
			// object.
			arrayList.removeAll(arrayList);
			List<Customer> list = new ArrayList<Customer>();
			List<Customer> list1 = new ArrayList<Customer>();
			if (result != null) {
				list1 = result;

				// 按姓名去重
				for (int j = 0; j < list1.size(); j++) {
					// Keeps the first customer for each non-empty name, checking each candidate
					// against every kept entry. Kept entries with a null or empty name never
					// match, so blank names are never dropped. For example, names [A, B, A, null,
					// null] give [A, B, null, null].
					boolean bol = true;
					for (int i = 0; i < list.size(); i++) {
						if (!StringUtils.isNullOrEmpty(list.get(i).name)) {
							if (list.get(i).name.equals(list1.get(j).name)) {
								bol = false;
								break;
							}
						}
					}
					if (bol)
						list.add(list1.get(j));
				}

			} else {
				// Only a null result, meaning the query threw, gets the placeholder. A query that
				// succeeds with no rows leaves the list empty.
				Customer customerInfo = new Customer();
				customerInfo.name = "无结果";
				list.add(customerInfo);
			}
			arrayList.addAll(list);
			setData(arrayList);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
		}
	}

	private class TextListener implements TextWatcher {

		public TextListener() {
			super();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every keystroke builds a separate task, and nothing cancels earlier ones. Each task
			// replaces arrayList's contents when it finishes.
			KeyTask keyTask = new KeyTask();
			if (!StringUtils.isNullOrEmpty(s.toString()))
				keyTask.execute(s.toString());
			else {
				// Empty text skips the query entirely and binds a new empty list. Because the
				// arrayList reference changes, the click handler and later tasks use this new
				// list.
				arrayList = new ArrayList<Customer>();
				adapter = new keyAdapter(SelectClientNameActivity.this,
						arrayList);
				list_client.setAdapter(adapter);
				list_client.invalidate();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	class keyAdapter extends BaseAdapter {

		private ArrayList<Customer> list;
		private Context context;

		public keyAdapter(Context context, ArrayList<Customer> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			TextView tv_name;
			ImageView hide_triangle;
			public View ll_pop;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.xfb_search_keyword_item, null);
				convertView.setTag(holder);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.hide_triangle = (ImageView) convertView
						.findViewById(R.id.hide_triangle);

			} else {
				holder = (Holder) convertView.getTag();
			}
			Customer ci = list.get(position);

			// Hides the row's triangle so the placeholder does not look selectable.
			if ("无结果".equals(ci.name)) {
				holder.hide_triangle.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(ci.name)) {
				holder.tv_name.setText(ci.name);
			} else
				holder.tv_name.setText("暂无");

			handle(convertView, holder, ci, position);

			return convertView;
		}

		private void handle(View convertView, Holder holder,
				final Customer customerInfo, final int position) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the activity's arrayList by position rather than the adapter's own
					// list. Clicks on the "无结果" placeholder do nothing. Any other row returns
					// "CLIENTNAME" and "_id" and closes the screen.
					if (!"无结果".equals(arrayList.get(position).name)) {
						Intent intent = new Intent();
						intent.putExtra("CLIENTNAME",
								arrayList.get(position).name);
						intent.putExtra("_id", arrayList.get(position)._id);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

		}

	}
}
