/*
 * A support-library fragment that shows a list of customer filter criteria, with a label from
 * typeInfo and the current value from the shared MyCustomerInfo on each row. onCreate reads the
 * arguments and picks one of two 13-label sets, depending on whether orderORCustomer is "1" or
 * "2". onActivityCreated then finds the views in the host activity, wires the listeners and fills
 * the rows. Tapping a row writes its label into customerInfo.message and passes a numeric code to
 * the host through OrderFragmentMenuSelectListener. Cancel and sure pass their view ids instead,
 * and delete-all nulls the filter fields and rebuilds the rows.
 */
package solrinor.app.xfb.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.activity.MyCustomersActivity;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;

public class OrderFragmentMenu extends Fragment {

	private SimpleAdapter adapter;

	/**
	 * Backing list for the adapter, with maps keyed "title" and "info". It is cleared and refilled
	 * in place so the adapter keeps the same reference.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private MyListView listView;

	private Button tv_order_senior_delete_all;

	private TextView tv_order_senior_cancel;

	private TextView tv_order_senior_sure;

	private OrderFragmentMenuSelectListener fragmentMenuSelectListener;

	/**
	 * Row values in display order, parallel to typeInfo by index.
	 */
	private List<String> listInfo = new ArrayList<>();

	/**
	 * Assigned only when orderORCustomer is "1" or "2".
	 */
	private String[] typeInfo;

	/**
	 * Read by initData, and written by row taps and by delete-all.
	 */
	private MyCustomerInfo<String> customerInfo;

	private String orderORCustomer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener; otherwise a ClassCastException with a
			// descriptive message is thrown.
			fragmentMenuSelectListener = (OrderFragmentMenuSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View layout = inflater.inflate(R.layout.xfb_order_senior_select_menu,
				container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because registClickListener and initData both use the views and
		// adapter it sets up.
		initView(getActivity());
		registClickListener();
		initData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry "myCustomerInfo" and "orderORCustomer"; a null Bundle throws
		// NullPointerException on the next line.
		Bundle bundle = getArguments();
		customerInfo = (MyCustomerInfo<String>) bundle
				.getSerializable("myCustomerInfo");
		orderORCustomer = bundle.getString("orderORCustomer");
		if (!StringUtils.isNullOrEmpty(orderORCustomer)
				&& orderORCustomer.equals("1")) {
			// Both sets have 13 labels and match from index 3 on. Mode "1" has 意向强度 at index 2,
			// while mode "2" puts 客户状态 first and shifts 意向楼盘 and 意向区域 down by one.
			typeInfo = new String[] { "意向楼盘", "意向区域", "意向强度", "意向户型", "意向面积",
					"业态类型", "意向价位", "家庭结构", "职业", "客户来源", "置业动机", "支付方式", "关注重点" };
		} else if (!StringUtils.isNullOrEmpty(orderORCustomer)
				&& orderORCustomer.equals("2")) {
			typeInfo = new String[] { "客户状态", "意向楼盘", "意向区域", "意向户型", "意向面积",
					"业态类型", "意向价位", "家庭结构", "职业", "客户来源", "置业动机", "支付方式", "关注重点" };

		}
	}

	private void registClickListener() {
		OrderClickListener listener = new OrderClickListener();
		tv_order_senior_sure.setOnClickListener(listener);
		tv_order_senior_cancel.setOnClickListener(listener);
		tv_order_senior_delete_all.setOnClickListener(listener);
		listView.setOnItemClickListener(new DrawerItemClickListener());

	}

	class OrderClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_order_senior_cancel:
				fragmentMenuSelectListener
						.onMenuItemSelected(R.id.tv_order_senior_cancel);
				break;
			case R.id.tv_order_senior_sure:
				fragmentMenuSelectListener
						.onMenuItemSelected(R.id.tv_order_senior_sure);
				break;
			case R.id.tv_order_senior_delete_all:
				// Clears the fields, calls clearCustomerInfo on a fresh MyCustomersActivity
				// instance rather than on the host, then rebuilds every row as "全部".
				setCustomerInfoEmpty();
				new MyCustomersActivity().clearCustomerInfo();
				initData();
				listView.setSelection(13);
				adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Maps a row position to a message label and a code for the host. Positions 0-2 depend on the
	 * mode: in mode "1" they give codes 1-3, and in mode "2" position 0 gives 14, then 1 and 2.
	 * For example, mode "2" at position 0 sets message to "客户状态" and sends 14.
	 */
	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (orderORCustomer.equals("1")) {
				if (position == 0) {
					customerInfo.message = typeInfo[0];
					fragmentMenuSelectListener.onMenuItemSelected(1);
				} else if (position == 1) {
					customerInfo.message = typeInfo[1];
					fragmentMenuSelectListener.onMenuItemSelected(2);

				} else if (position == 2) {
					customerInfo.message = typeInfo[2];
					fragmentMenuSelectListener.onMenuItemSelected(3);

				}
			} else if (orderORCustomer.equals("2")) {
				if (position == 0) {
					customerInfo.message = typeInfo[0];
					fragmentMenuSelectListener.onMenuItemSelected(14);
				} else if (position == 1) {
					customerInfo.message = typeInfo[1];
					fragmentMenuSelectListener.onMenuItemSelected(1);

				} else if (position == 2) {
					customerInfo.message = typeInfo[2];
					fragmentMenuSelectListener.onMenuItemSelected(2);

				}
			}

			// Runs after the mode-specific block. Positions 0-2 fall to default here, so only one
			// callback fires, and positions 3-12 send position+1 in both modes.
			switch (position) {
			case 3:
				customerInfo.message = typeInfo[3];
				fragmentMenuSelectListener.onMenuItemSelected(4);
				break;
			case 4:
				customerInfo.message = typeInfo[4];
				fragmentMenuSelectListener.onMenuItemSelected(5);
				break;
			case 5:
				customerInfo.message = typeInfo[5];
				fragmentMenuSelectListener.onMenuItemSelected(6);
				break;
			case 6:
				customerInfo.message = typeInfo[6];
				fragmentMenuSelectListener.onMenuItemSelected(7);
				break;
			case 7:
				customerInfo.message = typeInfo[7];
				fragmentMenuSelectListener.onMenuItemSelected(8);
				break;
			case 8:
				customerInfo.message = typeInfo[8];
				fragmentMenuSelectListener.onMenuItemSelected(9);
				break;
			case 9:
				customerInfo.message = typeInfo[9];
				fragmentMenuSelectListener.onMenuItemSelected(10);
				break;
			case 10:
				customerInfo.message = typeInfo[10];
				fragmentMenuSelectListener.onMenuItemSelected(11);
				break;
			case 11:
				customerInfo.message = typeInfo[11];
				fragmentMenuSelectListener.onMenuItemSelected(12);
				break;
			case 12:
				customerInfo.message = typeInfo[12];
				fragmentMenuSelectListener.onMenuItemSelected(13);
				break;
			default:
				break;
			}

		}
	}

	private void initView(Activity activity) {

		// Looked up through the activity rather than the inflated layout, so these ids must
		// already be in the activity's view hierarchy.
		listView = (MyListView) activity.findViewById(R.id.lv_order_senior);

		adapter = new SimpleAdapter(getActivity(), list,
				R.layout.xfb_order_senior_menu_item, new String[] { "title",
						"info" }, new int[] { R.id.tv_tv_order_senior_item_title,
						R.id.tv_order_senior_item_info });

		listView.setAdapter(adapter);

		tv_order_senior_delete_all = (Button) activity
				.findViewById(R.id.tv_order_senior_delete_all);
		tv_order_senior_cancel = (TextView) activity
				.findViewById(R.id.tv_order_senior_cancel);
		tv_order_senior_sure = (TextView) activity
				.findViewById(R.id.tv_order_senior_sure);

	}

	/**
	 * Receives either a view id (for cancel or sure) or a small row code from
	 * DrawerItemClickListener.
	 */
	public interface OrderFragmentMenuSelectListener {
		public void onMenuItemSelected(int position);
	}

	/**
	 * Builds listInfo in the same order as typeInfo so that index i pairs a label with its value.
	 */
	private void initData() {
		// One row per filter; unset filters show "全部"
		if (listInfo.size() != 0)
			listInfo.removeAll(listInfo);
		// The salestatus row comes first only in mode "2", matching 客户状态 at index 0.
		if (!StringUtils.isNullOrEmpty(orderORCustomer)
				&& orderORCustomer.equals("2")) {
			if (StringUtils.isNullOrEmpty(customerInfo.salestatus)) {
				listInfo.add("全部");
			} else {
				listInfo.add(customerInfo.salestatus);
			}
		}
		if (StringUtils.isNullOrEmpty(customerInfo.projname)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.projname);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.intent_circle)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.intent_circle);
		}
		// The customer_intent row comes third only in mode "1", matching 意向强度. Either mode adds 12
		// shared values plus one, giving 13.
		if (!StringUtils.isNullOrEmpty(orderORCustomer)
				&& orderORCustomer.equals("1")) {
			if (StringUtils.isNullOrEmpty(customerInfo.customer_intent)) {
				listInfo.add("全部");
			} else {
				listInfo.add(customerInfo.customer_intent);
			}
		}
		if (StringUtils.isNullOrEmpty(customerInfo.require_huxing)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.require_huxing);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.intent_area)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.intent_area);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.house_pattern)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.house_pattern);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.require_price)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.require_price);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.family_structure)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.family_structure);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.profession)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.profession);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.customer_source)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.customer_source);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.buy_motive)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.buy_motive);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.chargepattern)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.chargepattern);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.focus)) {
			listInfo.add("全部");
		} else {
			listInfo.add(customerInfo.focus);
		}
		if (!list.isEmpty()) {
			list.clear();
		}

		// Bounded by listInfo.size(), which is 13 in both modes and equal to the typeInfo length.
		// For example, with a null projname in mode "1", row 0 becomes title "意向楼盘" and info "全部".
		for (int i = 0; i < listInfo.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", typeInfo[i]);
			map.put("info", listInfo.get(i));
			list.add(map);
		}
		// The adapter shows the new maps only after this notify, since list was mutated in place.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Nulls the fields shown as rows and also newcode, origin, deny_source and saleStatus, so
	 * every filter is reset, not only the visible ones.
	 */
	private void setCustomerInfoEmpty() {
		customerInfo.salestatus = null;
		customerInfo.newcode = null;
		customerInfo.projname = null;
		customerInfo.intent_circle = null;
		customerInfo.customer_intent = null;
		customerInfo.origin = null;
		customerInfo.require_huxing = null;
		customerInfo.intent_area = null;
		customerInfo.house_pattern = null;
		customerInfo.require_price = null;
		customerInfo.family_structure = null;
		customerInfo.profession = null;
		customerInfo.customer_source = null;
		customerInfo.deny_source = null;
		customerInfo.buy_motive = null;
		customerInfo.chargepattern = null;
		customerInfo.focus = null;
		customerInfo.saleStatus = null;
		customerInfo.salestatus = null;

	}

}
