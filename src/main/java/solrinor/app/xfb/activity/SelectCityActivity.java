/*
 * Builds the city-picker list as two parallel lists. CnList holds the shown text and EnList holds
 * a marker for each row: "*" and "#" mark header rows and "1" marks a selectable city. The list
 * starts with the fixed header block, with the located city inserted at position 1. Next come the
 * cities from the switch_citys resource, each preceded by a letter header. Tapping a city returns
 * it under "city" with result code 100. Tapping row 1 while it shows the location error starts a
 * new location request. MyCursor feeds a name filter that matches Chinese text by containment or
 * pinyin by prefix.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.Intent;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import solrinor.app.xfb.adapter.CityAdapter;
import solrinor.app.xfb.manager.SolvivoLocationManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.SideBar;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择城市界面
 */
public class SelectCityActivity extends BaseActivity {
	private ListView lv_city;
	private int height;
	
	public static final String[] citysCn2 = { "当前定位城市","热门城市", "北京", "上海", "广州", "深圳", "武汉", "重庆", "成都", "长沙", "南京", "天津", "苏州", "西安", 
		"青岛", "沈阳", "杭州", "石家庄", "东莞", "济南",  "大连", "无锡", "三亚","海南",  "郑州", "南昌", "昆明", "长春", "常州"};
	/**
	 * Each entry pairs by index with citysCn2.
	 */
	public static final String[] citysEn2 = { "*","#", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", 
		"1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1"};
	
	private String[] strEnLower = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	List<String> CnList = new ArrayList<String>();// 城市列表
	List<String> EnList = new ArrayList<String>();// 城市列表
	
	List<String> listCn = new ArrayList<String>();
	List<String> listEn = new ArrayList<String>();
	CityAdapter adapter;
	private SolvivoLocationManager locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_city,1);
		setTitle("返回","选择城市", "");
		mApp.push(this);
		locationManager = mApp.getSolvivoLocationManager();
		initView();
		initData();
		registerListener();
	}
	
	/** 初始化控件页面 */
	private void initView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		// The height is passed both to the adapter and, minus 50, to the side bar as its size.
		adapter = new CityAdapter(mContext, CnList, EnList, height);

		lv_city = (ListView)findViewById(R.id.lv_city);
		lv_city.setAdapter(adapter);
		
		SideBar indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lv_city);
		indexBar.setSize(height - 50);
	}
	
	/** 注册监听器*/
	private void registerListener(){
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Rows whose marker is "*", "#" or "0" are headers and are ignored.
				if(position>-1 && position<CnList.size()){
					if("*".equals(EnList.get(position))||"#".equals(EnList.get(position))||"0".equals(EnList.get(position))){
						return;
					}
					
					String locateCity = CnList.get(position);
					// Row 1 holds the located city; while it shows the error or locating text, it
					// is not returned as a choice.
					if (position == 1) {
						if (locateCity.equals(mContext.getResources().getString(R.string.location_error))) {//定位失败
							locationManager.startLocationAndSendMessage();
							// Row 1 shows the locating text until setLocationDes replaces it.
							CnList.set(position, mContext.getResources().getString(R.string.locating));
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							return;
						} else if (locateCity.equals(mContext.getResources().getString(R.string.locating))) {//正在定位
							return;
						}
					}
					Intent intent = new Intent();
					intent.putExtra("city", locateCity);//选中的城市
					setResult(100, intent);
					finish();
				}
			}
		});
		
	}

	/** 初始化数据 */
	private void initData() {
		CnList.addAll(Arrays.asList(citysCn2));
		EnList.addAll(Arrays.asList(citysEn2));
		String switch_citys = getResources().getString(R.string.switch_citys);
		// Entries are separated by ";" and each must contain ":", or index 1 below throws; the
		// text before the colon goes to listCn and the text after it to listEn.
		String[] cn_en_cityArray = switch_citys.split(";");
		for (String s : cn_en_cityArray) {
			String[] en_cn_array = s.split(":");
			listCn.add(en_cn_array[0]);
			listEn.add(en_cn_array[1]);
		}
		String location_city = "";
		// A location with an empty city leaves the row blank; only a missing location shows the
		// error text, which the click handler checks for.
		if (locationManager.getInfo() != null) {
			if (!StringUtils.isNullOrEmpty(locationManager.getInfo().getCity())) {
				location_city = locationManager.getInfo().getCity();
			}
		} else {
			location_city = getResources().getString(R.string.location_error);
		}
		
		// 定位城市放在“当前定位城市”标题之后
		CnList.add(1, location_city);
		// Keeps EnList aligned with CnList, so the located row's marker "1" makes it selectable.
		EnList.add(1, "1");

		// 在每个首字母的第一个城市前插入字母标题
		ArrayList<String> list = new ArrayList<String>();
		for (String str : listEn) {
			list.add(getApla(str));
		}
		// Headers are inserted from Z down to A, so each insert falls before the indexes still to
		// be used; for ["anshan","beijing","baoding"], B goes in at 1, then A at 0, giving A,
		// anshan, B, beijing, baoding.
		for (int i = strEnLower.length - 1; i >= 0; i--) {
			int headerIndex = list.indexOf(strEnLower[i]);
			if (headerIndex > -1) {
				listEn.add(headerIndex, strEnLower[i]);
				listCn.add(headerIndex, strEnLower[i]);
			}
		}
		CnList.addAll(listCn);
		EnList.addAll(listEn);
		
		Cursor myCursor = new MyCursor(null);
		new SimpleCursorAdapter(this,
				R.layout.auto_complete_textview_item,myCursor, new String[]{"cn_city"}, new int[]{R.id.tv_city}) {
			@Override
			public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
				// The typed text is trimmed, and a city matches if its Chinese name contains it or
				// its pinyin starts with it; an empty constraint defers to the superclass.
				if (constraint != null && constraint.length() != 0) {
					List<String> li = new ArrayList<String>();
					for (int i = 0; i < listCn.size(); i++) {
						String cn_city = listCn.get(i);
						String en_city = listEn.get(i);
						if (cn_city.contains(constraint.toString().trim()) || en_city.startsWith(constraint.toString().trim())) {//中文包含 || 拼音以输入开头
							li.add(cn_city);
						}
					}
					return new MyCursor(li);
				} else {
					return super.runQueryOnBackgroundThread(constraint);
				}
			}
		};
		
	}

	/**
	 * 获取字符串的大写首字母，首字符不是字母时返回#
	 */
	private String getApla(String str) {
		String talg = "#";
		if (str == null || str.trim().length() == 0) {
			return talg;
		}
		// Only the first character after trimming counts: " beijing" gives "B", and a name
		// starting with a Chinese character gives "#".
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
		Matcher m = pattern.matcher(String.valueOf(c));
		if (m.find()) {
			talg = String.valueOf(c).toUpperCase();
		}
		return talg;
	}
	
	/**
	 * 设置当前定位的城市
	 */
	public void setLocationDes(String desc) {
		// Overwrites the located-city row at index 1 and refreshes the list.
		CnList.set(1, desc);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The MyCursor class is implemented so the user can make queries on hard
	 * coded arrays
	 */
	class MyCursor extends AbstractCursor {
		/**
		 * Both columns return the same city text, because getString ignores which column is asked
		 * for.
		 */
		private String[] columnNames = { "_id", "cn_city" };
		private List<String> list = null;
		private String currentValue = null;

		public MyCursor(List<String> list) {
			this.list = list;
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			if (newPosition == 0) {
				newPosition = 0;
			}
			if (newPosition > -1&& newPosition < list.size()) {
				// The value is cached on each move and read back by getString.
				currentValue = list.get(newPosition);
			}

			return super.onMove(oldPosition, newPosition);
		}

		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which is how the filter adapter starts.
			return list != null ? list.size() : 0;
		}

		@Override
		public double getDouble(int column) {
			return 0;
		}

		@Override
		public float getFloat(int column) {
			return 0;
		}

		@Override
		public int getInt(int column) {
			return 0;
		}

		@Override
		public long getLong(int column) {
			return 0;
		}

		@Override
		public short getShort(int column) {
			return 0;
		}

		@Override
		public String getString(int column) {
			String re = null;
			if (column >= 0 && column <= list.size()) {
				re = currentValue;
			}
			return re;
		}

		@Override
		public boolean isNull(int column) {
			return false;
		}
	}
	
}
