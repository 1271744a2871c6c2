/*
 * Shows one option list from the slide-out customer filter menu and writes the chosen option into
 * the filter object it was given. The tag picks the title, the options and the target fields. Most
 * options come from string-array resources with an "all" entry put in front; the project list
 * comes from the passed-in list and the area list from a server request. A tap first stores the
 * value, then tells the hosting activity the tag and position. The arguments tag, myCustomerInfo
 * and loupan must be set before creation.
 */
package solrinor.app.xfb.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.XySelectAdapter;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.entity.QuYuInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;

/**
 * 侧滑筛选菜单（OrderFragmentMenu）中某一项的选择页。tag与OrderFragmentMenu回调的编号相同：
 * 1意向楼盘 2意向区域 3意向强度 4意向户型 5意向面积 6业态类型 7意向价位 8家庭结构 9职业 10客户来源
 * 11置业动机 12支付方式 13关注重点 14客户状态。
 * 选中后写入参数中的customerInfo（与宿主共用的同一对象），再回调宿主的onOrderItemClick。
 * 第一行"全部"清除该项筛选。
 */
public class OrderFragmentItem extends Fragment {

	private static final String ALL = "全部";

	/** 客户状态对应的接口值，与列表页状态筛选一致 */
	private static final String[] STATUS_CODE = { "", "6", "7", "2", "3", "4", "5", "8" };

	private OrderFragmentItemListener itemListener;
	private MyCustomerInfo<String> customerInfo;
	private ArrayList<ProjectInfo> loupan;
	private int tag;

	private TextView tv_order_senior_item_title;
	private TextView tv_order_senior_item_back;
	private ListView list_order_senior_item;
	private ProgressBar pb_order_senior_item_waiting;
	private View rl_order_senior_item_none;

	private String[] items;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			itemListener = (OrderFragmentItemListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OrderFragmentItemListener");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments are required: without a bundle this step throws, and a missing tag reads as 0,
		// which gives an empty title and a list holding only "all".
		tag = bundle.getInt("tag");
		customerInfo = (MyCustomerInfo<String>) bundle.getSerializable("myCustomerInfo");
		loupan = (ArrayList<ProjectInfo>) bundle.getSerializable("loupan");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.xfb_order_senior_select_item, container, false);
		tv_order_senior_item_title = (TextView) layout.findViewById(R.id.tv_order_senior_item_title);
		tv_order_senior_item_back = (TextView) layout.findViewById(R.id.tv_order_senior_item_back);
		list_order_senior_item = (ListView) layout.findViewById(R.id.list_order_senior_item);
		pb_order_senior_item_waiting = (ProgressBar) layout.findViewById(R.id.pb_order_senior_item_waiting);
		rl_order_senior_item_none = layout.findViewById(R.id.rl_order_senior_item_none);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_order_senior_item_title.setText(getTitle());
		tv_order_senior_item_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不做选择返回菜单
				itemListener.onOrderItemClick(tag, -1);
			}
		});
		list_order_senior_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The value is written before the callback, so the host already sees the updated
				// filter when it reacts.
				setValue(position);
				itemListener.onOrderItemClick(tag, position);
			}
		});
		// Areas depend on the logged-in user's city and are fetched from the server; every other
		// tag builds its list right away.
		if (tag == 2) {
			// 区域按用户所在城市从接口取
			new QuyuListAsy().execute();
		} else {
			showItems(getItems());
		}
	}

	private String getTitle() {
		switch (tag) {
		case 1: return "意向楼盘";
		case 2: return "意向区域";
		case 3: return "意向强度";
		case 4: return "意向户型";
		case 5: return "意向面积";
		case 6: return "业态类型";
		case 7: return "意向价位";
		case 8: return "家庭结构";
		case 9: return "职业";
		case 10: return "客户来源";
		case 11: return "置业动机";
		case 12: return "支付方式";
		case 13: return "关注重点";
		case 14: return "客户状态";
		default: return "";
		}
	}

	/** 除区域外各项的选项，第一项为"全部" */
	private String[] getItems() {
		switch (tag) {
		// Project names are listed in the order of loupan, after "all", so position i maps to
		// loupan index i - 1 in setValue.
		case 1:
			List<String> names = new ArrayList<String>();
			names.add(ALL);
			if (loupan != null) {
				for (ProjectInfo info : loupan) {
					names.add(info.projname);
				}
			}
			return names.toArray(new String[names.size()]);
		// The intent and status arrays are used as they are, with no "all" entry added; setValue
		// still treats position 0 as clearing, so their first entry acts as the reset option.
		case 3: return getResources().getStringArray(R.array.senior_order_customer_intent);
		case 4: return withAll(R.array.xfb_wanttype);
		case 5: return withAll(R.array.yixiang_area);
		case 6: return withAll(R.array.yetai_type);
		case 7: return withAll(R.array.yixiang_count_price);
		case 8: return withAll(R.array.choose_room_Structure);
		case 9: return withAll(R.array.work_type);
		case 10: return withAll(R.array.customer_from);
		case 11: return withAll(R.array.choose_motivation);
		case 12: return withAll(R.array.choose_pay);
		case 13: return withAll(R.array.choose_care_center);
		case 14: return getResources().getStringArray(R.array.senior_order_customer_status);
		default: return new String[] { ALL };
		}
	}

	/**
	 * A resource array of three options becomes four entries, with "all" at index 0 and the
	 * originals shifted up by one.
	 */
	private String[] withAll(int arrayId) {
		String[] array = getResources().getStringArray(arrayId);
		String[] result = new String[array.length + 1];
		result[0] = ALL;
		System.arraycopy(array, 0, result, 1, array.length);
		return result;
	}

	/** 当前筛选值（显示用的文字） */
	private String getValue() {
		switch (tag) {
		case 1: return customerInfo.projname;
		case 2: return customerInfo.intent_circle;
		case 3: return customerInfo.customer_intent;
		case 4: return customerInfo.require_huxing;
		case 5: return customerInfo.intent_area;
		case 6: return customerInfo.house_pattern;
		case 7: return customerInfo.require_price;
		case 8: return customerInfo.family_structure;
		case 9: return customerInfo.profession;
		case 10: return customerInfo.customer_source;
		case 11: return customerInfo.buy_motive;
		case 12: return customerInfo.chargepattern;
		case 13: return customerInfo.focus;
		case 14: return customerInfo.salestatus;
		default: return null;
		}
	}

	/** 把第position项写入customerInfo，"全部"写null */
	private void setValue(int position) {
		// Position 0 always stores null, which clears this filter; any other position stores the
		// displayed text.
		String value = position > 0 ? items[position] : null;
		switch (tag) {
		case 1:
			customerInfo.projname = value;
			// The project code comes from loupan index position - 1, which lines up with the list
			// because of the leading "all" entry.
			customerInfo.newcode = position > 0 ? loupan.get(position - 1).newcode : null;
			break;
		case 2:
			customerInfo.intent_circle = value;
			break;
		case 3:
			customerInfo.customer_intent = value;
			// The intent level is also stored as its list position in text form, for example "2"
			// for the second entry.
			customerInfo.origin = position > 0 ? String.valueOf(position) : null;
			break;
		case 4:
			customerInfo.require_huxing = value;
			break;
		case 5:
			customerInfo.intent_area = value;
			break;
		case 6:
			customerInfo.house_pattern = value;
			break;
		case 7:
			customerInfo.require_price = value;
			break;
		case 8:
			customerInfo.family_structure = value;
			break;
		case 9:
			customerInfo.profession = value;
			break;
		case 10:
			customerInfo.customer_source = value;
			break;
		case 11:
			customerInfo.buy_motive = value;
			break;
		case 12:
			customerInfo.chargepattern = value;
			break;
		case 13:
			customerInfo.focus = value;
			break;
		case 14:
			customerInfo.salestatus = value;
			// Position 3 gives text from the status array and code "2"; positions outside 1 to 7
			// give a null code.
			customerInfo.saleStatus = position > 0 && position < STATUS_CODE.length ? STATUS_CODE[position] : null;
			break;
		}
	}

	private void showItems(String[] data) {
		items = data;
		pb_order_senior_item_waiting.setVisibility(View.GONE);
		// A null or empty list shows the empty-state view instead of the list.
		if (items == null || items.length == 0) {
			list_order_senior_item.setVisibility(View.GONE);
			rl_order_senior_item_none.setVisibility(View.VISIBLE);
			return;
		}
		rl_order_senior_item_none.setVisibility(View.GONE);
		list_order_senior_item.setVisibility(View.VISIBLE);
		// 标出当前值，未设置时为"全部"
		int selected = 0;
		String value = getValue();
		// The search starts at 1 and compares by text, so a value that matches no entry, including
		// null, selects "all".
		for (int i = 1; i < items.length; i++) {
			if (items[i] != null && items[i].equals(value)) {
				selected = i;
				break;
			}
		}
		// The adapter gets the selected index as a string.
		list_order_senior_item.setAdapter(new XySelectAdapter(getActivity(), items, String.valueOf(selected)));
	}

	/** 区域列表 */
	class QuyuListAsy extends AsyncTask<Void, Void, QueryScoreResult<QuYuInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb_order_senior_item_waiting.setVisibility(View.VISIBLE);
			rl_order_senior_item_none.setVisibility(View.GONE);
			list_order_senior_item.setVisibility(View.GONE);
		}

		@Override
		protected QueryScoreResult<QuYuInfo> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("city", AgentApp.getSelf().getUserInfo_Xfb().city);
			try {
				// Any failure of the request is turned into null, which later shows the empty
				// state.
				return HttpApi.getQueryScoreResultByPullXml("333.aspx", map, "one", QuYuInfo.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(QueryScoreResult<QuYuInfo> result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; its views are not touched
			// then.
			if (!isAdded()) {
				return;
			}
			// A reply with no areas is treated like a failure and shows the empty state rather
			// than a list with only "all".
			if (result != null && result.getList() != null && result.getList().size() > 0) {
				List<String> names = new ArrayList<String>();
				names.add(ALL);
				for (QuYuInfo info : result.getList()) {
					names.add(info.title);
				}
				showItems(names.toArray(new String[names.size()]));
			} else {
				showItems(null);
			}
		}
	}

	/** 选择结果回调，position为-1表示未选择直接返回 */
	public interface OrderFragmentItemListener {
		public void onOrderItemClick(int tag, int position);
	}
}
