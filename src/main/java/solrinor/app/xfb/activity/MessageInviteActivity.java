/*
 * Reads the phone's contacts on a background task, lets the user tick any number of them, and on
 * the header's right button opens the SMS app addressed to every ticked number, with an invitation
 * text. Contacts are held as {name, phone} pairs in contacts, and ticks are held as row indices in
 * checked, so the two must change together. Reloading contacts therefore clears checked, because
 * old indices would point at different people. The adapter draws straight from both fields, and
 * each tap toggles one index and redraws.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 短信邀请：从通讯录勾选联系人,用短信发送带我的邀请码的邀请
 */
public class MessageInviteActivity extends BaseActivity {
	private ListView lv_contacts;
	private TextView tv_nodata;
	private String invite_code;
	/**
	 * The name is never null ("未知" stands in), and the number has had its spaces removed.
	 */
	private List<String[]> contacts = new ArrayList<String[]>();// {姓名,电话}
	/**
	 * Holds row positions, not phone numbers, so a contact with two numbers appears as two rows
	 * that are ticked separately.
	 */
	private Set<Integer> checked = new HashSet<Integer>();
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_messageinvite, 1);
		setTitle("返回", "短信邀请", "发送");
		Analytics.showPageView("新房帮app-2.6.1-短信邀请");
		invite_code = getIntent().getStringExtra("invite_code");
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		adapter = new ContactAdapter();
		lv_contacts.setAdapter(adapter);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set.remove returns false when the index was absent, so one call both tests and
				// unticks, and only an unticked row is added. For example, tapping row 3 twice
				// leaves checked empty.
				if (!checked.remove(position)) {
					checked.add(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		new ReadContactAsy().execute();
	}

	@Override
	protected void handleHeaderEvent(int leftOrRight) {
		super.handleHeaderEvent(leftOrRight);
		// Only the right header button sends; every event still passes to the base class first.
		if (leftOrRight == HEAD_RIGHT) {
			sendInvite();
		}
	}

	/** 勾选的号码用分号连起来,交给短信应用发送 */
	private void sendInvite() {
		if (checked.isEmpty()) {
			toast("请先选择要邀请的联系人");
			return;
		}
		Analytics.trackEvent("新房帮app-2.6.1-短信邀请", "点击", "发送");
		StringBuilder smsto = new StringBuilder();
		// Walking contacts in index order, rather than iterating the set, keeps recipients in list
		// order. For example, ticks on rows 2 and 0 give "phone0;phone2".
		for (int i = 0; i < contacts.size(); i++) {
			if (checked.contains(i)) {
				if (smsto.length() > 0) {
					smsto.append(";");
				}
				smsto.append(contacts.get(i)[1]);
			}
		}
		String body = "我正在使用新房帮管理客户，推荐你也来试试！";
		// Without an invite code, the message goes out without the code sentence.
		if (!StringUtils.isNullOrEmpty(invite_code)) {
			body += "注册时填写我的邀请码：" + invite_code;
		}
		// This only pre-fills the SMS app; nothing is sent until the user confirms there.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsto));
		intent.putExtra("sms_body", body);
		startActivity(intent);
	}

	/** 读取通讯录中有电话的联系人,按姓名排序 */
	class ReadContactAsy extends AsyncTask<Void, Void, List<String[]>> {
		@Override
		protected List<String[]> doInBackground(Void... params) {
			List<String[]> list = new ArrayList<String[]>();
			Cursor cursor = null;
			try {
				// The phone data table yields one row per number, sorted by localized name. Any
				// failure, such as a refused contacts permission, is caught and whatever was
				// collected so far is returned, possibly nothing.
				cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER },
						null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				while (cursor != null && cursor.moveToNext()) {
					String name = cursor.getString(0);
					String phone = cursor.getString(1);
					// Rows without a number are skipped, since there would be nothing to send to.
					if (!StringUtils.isNullOrEmpty(phone)) {
						list.add(new String[] { name == null ? "未知" : name, phone.replace(" ", "") });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The list is never null, so onPostExecute can addAll without a check.
			return list;
		}

		@Override
		protected void onPostExecute(List<String[]> result) {
			super.onPostExecute(result);
			contacts.clear();
			contacts.addAll(result);
			checked.clear();
			adapter.notifyDataSetChanged();
			tv_nodata.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_message_invite_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(contacts.get(position)[0]);
			holder.tv_phone.setText(contacts.get(position)[1]);
			holder.cb_select.setChecked(checked.contains(position));
			return convertView;
		}

		class ViewHolder {
			TextView tv_name, tv_phone;
			CheckBox cb_select;
		}
	}
}
