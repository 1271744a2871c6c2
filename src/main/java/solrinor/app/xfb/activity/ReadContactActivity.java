/*
 * Lets the user pick a phone number from either the device contacts (tab 0) or the call log (tab
 * 1), and hands the chosen name and phone back to the caller as the activity result. The radio
 * buttons set currentTag and call getView. On a tab's first visit, getView starts a
 * ContactsAsyncTask that reads through the ContentResolver in the background, stores the list and
 * calls refresh to bind a ContactsAdapter. Contacts are bucketed by the first pinyin letter and
 * flattened into arrayEn, a mix of letter headers and phone numbers. The adapter and the click
 * listener both map row positions through contactnumList first, then arrayEn. The per-tab
 * isRequested/isEnd flags record load state, and dismissing the loading dialog cancels the task
 * and clears them.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

public class ReadContactActivity extends BaseActivity {
	/**
	 * One list row; compareTo orders rows newest first by parsing time as "yyyy-MM-dd HH:mm:ss",
	 * so it only applies to call-log rows, which are the ones that set time.
	 */
	class Contact implements Comparable<Contact> {
		public String name;
		public String phone;
		public String sort_key;
		public String time;

		@Override
		public int compareTo(Contact contact) {
			Date date1 = null;
			Date date2 = null;
			SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date1 = sDate.parse(this.time);
				date2 = sDate.parse(contact.time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long t1 = date1.getTime();
			long t2 = date2.getTime();

			// Inverted comparison: a row at 10:00 against one at 09:00 gives t1 > t2 and returns
			// -1, so the later call sorts first.
			return t1 < t2 ? 1 : t1 > t2 ? -1 : 0;
		}
	}

	/**
	 * Loaded contact rows, with a header Contact (name is the letter, phone null) in front of each
	 * letter group; contactList2 is appended to by the adapter each time a contact-tab row is
	 * drawn.
	 */
	List<Contact> contactList;
	List<Contact> contactList2;
	// 存放通话记录数据的集合
	List<Contact> contactRecord;

	/**
	 * Rows shown ahead of the letter-indexed rows; the adapter and click listener subtract its
	 * size from a position before indexing arrayEn.
	 */
	List<Contact> contactnumList;

	/**
	 * One buffer per slot of ch, holding the group's lowercase letter followed by ";phone" for
	 * each number in that group; readContact flattens it into arrayEn.
	 */
	private StringBuffer array[];
	private Dialog mProcessDialog;
	RadioGroup rg;
	ListView lv_contact;
	ContactsAdapter adapter;
	/**
	 * One slot per tab: isRequested is set when a load starts, isEnd when it finishes, and
	 * onCancelled clears both.
	 */
	final int length = 2;
	private boolean[] isRequested = new boolean[length];
	private boolean[] isEnd = new boolean[length];
	TextView tv_none;
	RadioButton rb1, rb2;
	// 字母索引key
	private char[] ch = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z', '*' };

	/**
	 * Lowercase twins of ch at the same index; the adapter compares arrayEn entries against these
	 * to tell header rows from phone rows.
	 */
	private String strEnLower[] = { "a", "b", "c", "d", "e", "f", "g", "h",
			"i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
			"v", "w", "x", "y", "z", "*" };

	private int currentTag = 0;

	/**
	 * Display order of the contacts tab, e.g. buckets "a;111;222" and "*;333" give [a, 111, 222,
	 * *, 333], i.e. five rows, two of them headers.
	 */
	private String[] arrayEn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_contact_listview, 1);
		setTitle("返回", "导入客户信息", "", "");
		// The caller picks the starting tab, falling back to 1; initViews then checks the matching
		// radio button.
		currentTag = getIntent().getIntExtra("id", 1);
		// Lists must exist and views must be found before display, since getView resets lists and
		// touches tv_none.
		initData();
		initViews();
		registerListener();
		display();
	}

	private void initData() {
		initContactData();
		initRecordData();
	}

	/**
	 * Fresh buckets and lists so a reload starts empty; getView calls this again before every
	 * contacts load.
	 */
	private void initContactData() {
		array = new StringBuffer[ch.length];
		contactList = new ArrayList<Contact>();
		contactList2 = new ArrayList<Contact>();
		contactnumList = new ArrayList<Contact>();
	}

	private void initRecordData() {
		contactRecord = new ArrayList<Contact>();// 存放通话记录数据
	}

	private void initViews() {
		rg = (RadioGroup) findViewById(R.id.rg);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		tv_none = (TextView) findViewById(R.id.tv_none);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);

		if (currentTag == 0) {
			rb1.setChecked(true);
		} else if (currentTag == 1) {
			rb2.setChecked(true);
		}

	}

	private void registerListener() {
		lv_contact.setOnItemClickListener(listener);
		rg.setOnCheckedChangeListener(changeListener);
		// Tab switches are driven by these clicks; the group's change listener is empty.
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
	}

	private void display() {
		getView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rb1:
			currentTag = 0;
			getView();
			break;
		case R.id.rb2:
			currentTag = 1;
			getView();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Turns a clicked position into a Contact and, if one is found, returns its name and phone
	 * with RESULT_OK and closes the activity.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			UtilsLog.i("position", position + "");
			Contact contact = null;
			if (currentTag == 0 && contactList2 != null) {
				if (contactnumList != null && contactnumList.size() > 0
						&& arrayEn != null && arrayEn.length > 0) {
					// Positions below contactnumList's size belong to that list; later positions
					// index arrayEn after subtracting that size.
					if (position < contactnumList.size()) {
						contact = contactnumList.get(position);
					} else if (contactnumList.size() <= position
							&& position < (arrayEn.length + contactnumList
									.size())) {
						// Rows are looked up from arrayEn, in the order the adapter draws them.
						contact = findContactByPhone(arrayEn[position
								- contactnumList.size()]);
						// Header rows match no contact, so a click on them is ignored.
						if (contact == null) {
							return;
						}
					}
				} else if (arrayEn != null && arrayEn.length > 0) {
					// With contactnumList empty, position indexes arrayEn directly; a header entry
					// such as "a" matches no phone, so contact stays null and the click does
					// nothing.
					contact = findContactByPhone(arrayEn[position]);
				}

			} else if (currentTag == 1 && contactRecord != null) {
				// Call-log rows map one to one onto contactRecord.
				contact = contactRecord.get(position);
			}

			if (contact != null) {
				Intent intent = new Intent();
				intent.putExtra("name", contact.name);
				intent.putExtra("phone", contact.phone);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	};

	/**
	 * Linear scan returning the first contact whose phone matches, so two contacts sharing a
	 * number both resolve to the earlier one in contactList.
	 */
	private Contact findContactByPhone(String phone) {
		for (Contact c : contactList) {
			if (phone.equals(c.phone)) {
				return c;
			}
		}
		return null;
	}

	private void getView() {
		// A tab that has both been requested and finished is only redrawn from its stored list;
		// any other state, including a load still running, resets that tab's data and starts a new
		// load.
		if (isRequested[currentTag] && isEnd[currentTag]) {
			if (isEnd[currentTag]) {
				refresh();
			}
		} else {
			isRequested[currentTag] = true;
			if (currentTag == 0) {
				initContactData();
			} else {
				initRecordData();
			}
			// The task keeps this tag so its result and flags go to the tab that asked for them.
			new ContactsAsyncTask(currentTag).execute();

			if (tv_none.getVisibility() == View.VISIBLE) {
				tv_none.setVisibility(View.GONE);
			}
		}

	}

	/*
	 * 读取通讯录联系人，按首字母分组并生成字母索引
	 */
	private List<Contact> readContact(Context context) {
		// Each contact, in localized name order, gets a pinyin sort key and one Contact per phone
		// number from a second query. The first phone in a letter group also creates that bucket
		// and a header row. arrayEn is set as a side effect, while the returned list keeps query
		// order with the headers interleaved.
		List<Contact> listContact = new ArrayList<Contact>();

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED "
						+ "ASC");
		cursor.getCount();
		while (cursor.moveToNext()) {
			int nameFieldColumnIndex = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String contactName = cursor.getString(nameFieldColumnIndex);
			if (contactName == null) {
				contactName = "未知";
			}
			// For example a name read as "zhangsan" has first letter z and lands in group Z.
			String sortKey = ReadContactActivity.getPinYin(contactName);
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phoneCursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);
			while (phoneCursor.moveToNext()) {
				Contact contact = new Contact();

				// 获取联系人电话号码
				String phoneName = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// 联系人姓名
				contact.name = contactName;
				contact.phone = phoneName;
				contact.sort_key = sortKey;

				// Names starting with a digit, or with any non-Chinese character (Latin letters
				// included), go to the "*" group; only Chinese-led names get a letter group.
				if (ReadContactActivity.isAllNumber(contact.name)) {
					contact.sort_key = "*";
					sortKey = "*";
					UtilsLog.i("msg", "record name：" + contact.name);
				} else if (!StringUtils.isChinese(contactName == null ? ' '
						: contactName.toCharArray()[0])) {
					contact.sort_key = "*";
					sortKey = "*";
					UtilsLog.i("msg", "record name：" + contact.name);
				}
				
				// Exactly one slot of ch can equal the upper-cased first character; "*" matches
				// the last slot.
				for (int i = 0; i < ch.length; i++) {
					if (ch[i] == sortKey.toUpperCase().charAt(0)) {
						if (array[i] == null) {
							array[i] = new StringBuffer();
							array[i].append(sortKey.toLowerCase().charAt(0));
							Contact contact2 = new Contact();
							contact2.name = strEnLower[i].toUpperCase();
							contact2.phone = null;
							contact2.sort_key = null;
							listContact.add(contact2);
						}
						// Builds strings like "z;111;222", which split(";") later turns back into
						// header and phone entries.
						array[i].append(";").append(phoneName);
						listContact.add(contact);
					}

				}
			}
			phoneCursor.close();
		}
		cursor.close();
		List<String> arraysEn = new ArrayList<String>();
		// Walking buckets in ch order puts arrayEn in A–Z then * order, whatever order the query
		// returned.
		for (int j = 0; j < array.length; j++) {
			if (array[j] != null) {

				String str[] = array[j].toString().split(";");
				arraysEn.addAll(Arrays.asList(str));
			}
		}
		arrayEn = arraysEn.toArray(new String[arraysEn.size()]);
		return listContact;

	}

	/*
	 * 读取通话记录，同一号码只保留最近一条，按时间倒序排列
	 */
	private List<Contact> readCallRecord(Context context) {
		// Keyed by number, so a number that appears in several calls ends up as a single entry.
		// Only the first row for a number is kept, which is the newest in DATE DESC order.
		HashMap<String, Contact> map = new HashMap<String, Contact>();
		// Gets number, cached name, type and date for calls whose number is not -1, newest first,
		// and keeps one row per number before sorting.
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE }, CallLog.Calls.NUMBER
				+ "!=-1", null, CallLog.Calls.DATE + " DESC");
		int num = cursor.getCount();
		for (int i = 0; i < num; i++) {
			Contact contact = new Contact();
			cursor.moveToPosition(i);
			String phoneName = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));
			String contactName = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME));
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// DATE holds milliseconds since the epoch; it is formatted into the same pattern
			// Contact.compareTo parses back.
			Date date = new Date(Long.parseLong(cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE))));
			String time = sfd.format(date);
			contact.name = contactName;
			contact.phone = phoneName;
			contact.time = time;
			if (!map.containsKey(phoneName)) {
				map.put(phoneName, contact);
			}
		}

		List<Contact> list = new ArrayList<ReadContactActivity.Contact>();
		Iterator<Map.Entry<String, ReadContactActivity.Contact>> iterator = map
				.entrySet().iterator();
		while (iterator.hasNext()) {
			list.add(iterator.next().getValue());
		}
		// HashMap iteration order is unspecified, so this sort restores newest-first order using
		// Contact.compareTo.
		Collections.sort(list);
		return list;

	}

	/**
	 * Builds a lowercase, toneless romanization with ü written as v: each Chinese character
	 * becomes its first listed reading and other characters are kept, e.g. "李a" gives "lia". On a
	 * format exception it returns what was built so far.
	 */
	public static String getPinYin(String src) {
		char[] chars = null;
		chars = src.toCharArray();
		String[] pinyins = new String[chars.length];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String pinyin = "";
		int charCount = chars.length;
		try {
			for (int i = 0; i < charCount; i++) {
				// 判断是否为汉字字符
				if (StringUtils.isChinese(chars[i])) {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);// 将汉字的几种全拼都存到pinyins数组中
					pinyin += pinyins[0];// 取出该汉字全拼的第一种读音并连接到字符串pinyin后
				} else {
					pinyin += Character.toString(chars[i]);// 如果不是汉字字符，直接取出字符并连接到字符串pinyin后
				}
			}
			return pinyin;
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		return pinyin;
	}

	/**
	 * Binds a new adapter for the current tab, or hides the list and shows an empty-state message
	 * when that tab's list is null or empty.
	 */
	private void refresh() {
		if (currentTag == 0) {
			if (contactList != null && contactList.size() > 0) {
				// For tab 0 the row count comes from arrayEn and contactnumList, not from
				// contactList's size.
				adapter = new ContactsAdapter(mContext, contactList, 0);
				lv_contact.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv_contact.setVisibility(View.VISIBLE);
				tv_none.setVisibility(View.GONE);
			} else {
				lv_contact.setVisibility(View.GONE);
				tv_none.setVisibility(View.VISIBLE);
				tv_none.setText("通讯录为空");
			}
		} else if (currentTag == 1) {
			if (contactRecord != null && contactRecord.size() > 0) {
				adapter = new ContactsAdapter(mContext, contactRecord, 1);
				lv_contact.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lv_contact.setVisibility(View.VISIBLE);
				tv_none.setVisibility(View.GONE);
			} else {
				lv_contact.setVisibility(View.GONE);
				tv_none.setVisibility(View.VISIBLE);
				tv_none.setText("通话记录为空");
			}
		}

	}

	/**
	 * Shows the same loading dialog that ContactsAsyncTask.onPreExecute opens.
	 */
	private void showMyDialog() {
		mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
	}

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};

	/**
	 * Only the first character is tested: "3号" gives true, while null or "" gives false.
	 */
	public static boolean isAllNumber(String str) {
		if (!StringUtils.isNullOrEmpty(str)) {
			return (str.charAt(0) >= '0' && str.charAt(0) <= '9');
		}
		return false;
	}

	/**
	 * Sorts the given list in place, in ascending order of each phone parsed with Long.valueOf,
	 * and returns that same list.
	 */
	private List<Contact> sort(List<Contact> contactList) {
		// 使用匿名内部类创建Comparator对象
		Comparator ct = new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				Contact r1 = (Contact) arg0;
				Contact r2 = (Contact) arg1;
				if (Long.valueOf(r1.phone) < Long.valueOf(r2.phone)) {
					return -1;
				} else if (Long.valueOf(r1.phone) == Long
						.valueOf(r2.phone)) {
					return 0;
				} else if (Long.valueOf(r1.phone) > Long
						.valueOf(r2.phone)) {
					return 1;
				} else {
					return 0;
				}
			}
		};
		// 调用Collections的sort()方法进行排序
		Collections.sort(contactList, ct);
		return contactList;
	}

	/**
	 * One adapter per tab: the id passed in picks which list field is set. Contact-tab rows come
	 * from contactnumList and then the activity's arrayEn, looked up against this adapter's
	 * contactList.
	 */
	private class ContactsAdapter extends BaseAdapter {
		Context mContext;
		List<Contact> contactList;
		List<Contact> contactRecord;
		int currentTag;

		public ContactsAdapter(Context context, List<Contact> list, int id) {
			mContext = context;
			this.currentTag = id;
			if (currentTag == 0) {
				this.contactList = list;
			}
			if (currentTag == 1) {
				this.contactRecord = list;

			}
		}

		@Override
		public int getCount() {
			// For example, arrayEn of length 5 with an empty contactnumList gives five rows.
			if (currentTag == 0) {
				if (arrayEn != null && contactnumList != null) {
					return arrayEn.length + contactnumList.size();
				} else if (arrayEn != null && contactnumList == null) {
					return arrayEn.length;
				} else if (arrayEn == null && contactnumList != null) {
					return contactnumList.size();
				}
			} else if (currentTag == 1) {
				if (contactRecord != null) {
					return contactRecord.size();
				}
			}
			return 0;

		}

		@Override
		public Object getItem(int position) {

			Object object = null;
			if (currentTag == 0) {
				if (contactnumList != null && contactnumList.size() > 0 && arrayEn.length>0 && arrayEn != null) {
					if (position < contactnumList.size()) {
						object = contactnumList.get(position);
					} else if (contactnumList.size() <= position
							&& position < (arrayEn.length + contactnumList
									.size())) {
						object = arrayEn[position - contactnumList.size()];
					}
				} else if (arrayEn.length>0 && arrayEn != null) {
					object = arrayEn[position];
				}
			} else if (currentTag == 1) {
				// For the call-log tab, the last position yields null here.
				if (position != getCount() - 1) {
					if (contactRecord != null) {
						object = contactRecord.get(position);
					}
				}
			}
			return object;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row only when there is no recycled view; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.xfb_contact_list_item, null);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_phonenumber = (TextView) convertView
						.findViewById(R.id.tv_phonenumber);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (currentTag == 0) {
				viewHolder.tv_time.setVisibility(View.GONE);
				int i = 0;
				if (contactnumList != null && contactnumList.size() > 0
						&& position < contactnumList.size()) {
					Contact contact = contactnumList.get(position);
					convertView.setBackgroundDrawable(null);
					viewHolder.tv_name
							.setText(StringUtils.isNullOrEmpty(contact.name) ? contact.phone
									: contact.name);
					viewHolder.tv_phonenumber.setVisibility(View.VISIBLE);
					viewHolder.tv_phonenumber.setText(contact.phone);
					viewHolder.tv_time.setVisibility(View.GONE);

				} else {

					// An arrayEn entry equal to a lowercase letter or "*" is a header: gray
					// background, the upper-cased letter, and no phone line.
					for (i = 0; i < strEnLower.length; i++) {
						if (strEnLower[i].equals(arrayEn[position
								- contactnumList.size()])) {
							convertView.setBackgroundColor(getResources()
									.getColor(R.color.t_gray));
							viewHolder.tv_name.setText(strEnLower[i]
									.toUpperCase());
							viewHolder.tv_phonenumber.setVisibility(View.GONE);
							Contact contact2 = new Contact();
							contact2.name = strEnLower[i].toUpperCase();
							contact2.phone = null;
							contact2.sort_key = null;
							// Every draw appends here, so scrolling rows back into view adds
							// repeated entries to contactList2.
							contactList2.add(contact2);
							return convertView;

						}
					}
					// Otherwise the entry is a phone number, shown with the first contact in
					// contactList that has it.
					for (i = 0; i < contactList.size(); i++) {
						Contact contact = contactList.get(i);
						if (arrayEn[position - contactnumList.size()]
								.equals(contact.phone)) {
							convertView.setBackgroundDrawable(null);
							viewHolder.tv_name.setText(contact.name);
							viewHolder.tv_phonenumber.setVisibility(View.VISIBLE);
							viewHolder.tv_phonenumber.setText(contact.phone);
							contactList2.add(contact);
							return convertView;

						}

					}
				}
			} else if (currentTag == 1) {
				// Call-log rows show the time and fall back to "未知" when the cached name is empty.
				viewHolder.tv_time.setVisibility(View.VISIBLE);
				Contact contact = contactRecord.get(position);
				convertView.setBackgroundDrawable(null);
				if (StringUtils.isNullOrEmpty(contact.name)) {
					viewHolder.tv_name.setText("未知");
				} else {
					viewHolder.tv_name.setText(contact.name);
				}

				viewHolder.tv_phonenumber.setVisibility(View.VISIBLE);
				viewHolder.tv_phonenumber.setText(contact.phone);
				viewHolder.tv_time.setText(contact.time);
			}

			return convertView;
		}

		public class ViewHolder {
			TextView tv_name;
			TextView tv_phonenumber;
			TextView tv_time;
		}
	}

	/**
	 * Loads one tab's data off the UI thread behind a loading dialog. Dismissing that dialog
	 * cancels the task. doInBackground branches on the activity's currentTag at run time, while
	 * storing the result and setting the flags use the tag fixed here.
	 */
	private final class ContactsAsyncTask extends
			AsyncTask<Void, Void, List<Contact>> {

		private int tag;

		public ContactsAsyncTask(int tag) {
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// A user dismissing the dialog aborts the load, which routes to onCancelled.
					ContactsAsyncTask.this.cancel(true);
				}

			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
			// Clearing both flags makes the next getView for this tab start a new load.
			isEnd[tag] = false;
			isRequested[tag] = false;
		}

		@Override
		protected List<Contact> doInBackground(Void... arg0) {
			try {
				if (currentTag == 0) {
					// Locks the list object that this tab's load resets.
					synchronized (contactList) {
						return readContact(mContext);
					}
				}
				if (currentTag == 1) {
					synchronized (contactRecord) {
						return readCallRecord(mContext);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Contact> result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mProcessDialog != null && mProcessDialog.isShowing()) {
					mProcessDialog.dismiss();
				}
				// A null or empty result leaves the tab's list as reset before the load, so
				// refresh shows the empty message.
				if (result != null && result.size() > 0) {
					if (tag == 0) {
						contactList = result;
					} else if (tag == 1) {
						contactRecord = result;
					}
				}
				// Only redraws if the user is still on this tab; switching back later finds isEnd
				// set and redraws from the stored list.
				if (tag == currentTag) {
					refresh();
				}
				UtilsLog.i("msg", "this.tag:" + tag + "  isEnd:" + isEnd[tag]);
				isEnd[tag] = true;
				UtilsLog.i("msg", "this.tag:" + tag + "  isEnd:" + isEnd[tag]);
			}
		}
	}
}
