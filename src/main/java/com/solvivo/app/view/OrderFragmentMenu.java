/*
 * Shows a filter menu for a customer list with one row per criterion. Each row displays the
 * current value held in a MyCustomerInfo passed in through the fragment arguments, or a
 * placeholder label when that value is null or empty. The host activity must implement
 * OrderFragmentMenuSelectListener: onAttach captures it, onCreate reads the customer info, and
 * onActivityCreated looks up the views, wires one shared click listener and fills the labels, in
 * that order. Tapping a row writes that criterion's label into customerInfo.message and reports
 * its position, 1 to 13, to the host, while confirm and cancel report their view ids. The
 * delete-all button nulls every criterion and redraws the labels.
 */
package com.solvivo.app.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.MyCustomersActivity;

public class OrderFragmentMenu extends Fragment{
	/**
	 * Clickable rows, one per filter criterion; each is bound to the shared OrderClickListener, so
	 * a tap reports the matching position to the host.
	 */
	private LinearLayout ll_order_senior_projname;
	private LinearLayout ll_order_senior_yixiang_quyu;
	private LinearLayout ll_order_senior_yixiang_sense;
	private LinearLayout ll_order_senior_huxing;
	private LinearLayout ll_order_senior_area;
	private LinearLayout ll_order_senior_yetai_type;
	private LinearLayout ll_order_senior_yixing_totalprice;
	private LinearLayout ll_order_senior_room_Structure;
	private LinearLayout ll_order_senior_work;
	private LinearLayout ll_order_senior_customer_from;
	private LinearLayout ll_order_senior_motivation;
	private LinearLayout ll_order_senior_pay;
	private LinearLayout ll_order_senior_care_center;
	
	/**
	 * Value labels inside the rows, set by initData from the matching customerInfo field.
	 */
	private TextView tv_order_senior_projname;
	private TextView tv_order_senior_yixiang_quyu;
	private TextView tv_order_senior_yixiang_sense;
	private TextView tv_order_senior_huxing;
	private TextView tv_order_senior_area;
	private TextView tv_order_senior_yetai_type;
	private TextView tv_order_senior_yixing_totalprice;
	private TextView tv_order_senior_room_Structure;
	private TextView tv_order_senior_work;
	private TextView tv_order_senior_customer_from;
	private TextView tv_order_senior_motivation;
	private TextView tv_order_senior_pay;
	private TextView tv_order_senior_care_center;
	/**
	 * Clears all criteria in place and redraws the labels; unlike confirm and cancel, it does not
	 * notify the host through the callback.
	 */
	private Button tv_order_senior_delete_all;
	private TextView tv_order_senior_cancel;
	private TextView tv_order_senior_sure;
	
	/**
	 * Holds the current criteria; it is read in onCreate from the "myCustomerInfo" argument and
	 * changed by clicks, so it must be non-null before initData runs.
	 */
	private MyCustomerInfo<String> customerInfo;
	/**
	 * Row labels indexed by menu position; index 0 is an empty filler so positions 1 to 13 index
	 * directly, e.g. the price row reports 7 and stores typeInfo[7].
	 */
	private String[] typeInfo = { "", "意向楼盘", "意向区域", "意向强度", "意向户型",
			"意向面积", "业态类型", "意向价位", "家庭结构", "职业", "客户来源",
			"置业动机", "支付方式", "关注重点" };

	/**
	 * Host callback set in onAttach; every click path except delete-all goes through it, so it
	 * must be set before any tap arrives.
	 */
	private OrderFragmentMenuSelectListener fragmentMenuSelectListener;

	/**
	 * Implemented by the host activity; position is either a criterion index from 1 to 13 or the
	 * view id of the confirm or cancel button, so implementations must tell the two kinds of value
	 * apart.
	 */
	public interface OrderFragmentMenuSelectListener {
		public void onMenuItemSelected(int position);
	}

	/**
	 * Fails at attach time with a ClassCastException when the host activity does not implement the
	 * callback interface, rather than failing later on the first tap.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			fragmentMenuSelectListener = (OrderFragmentMenuSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Only inflates the layout without attaching it to the container; the views inside it are
	 * looked up later, in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.order_senior_select_menu,
				container, false);
		return layout;
	
	}
	/**
	 * initView must come first, since registClickListener and initData both use the fields it
	 * assigns.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getActivity());
		registClickListener();
		initData();
		
	}
	
	/**
	 * Requires arguments holding a serializable under "myCustomerInfo"; with no arguments
	 * getArguments() returns null and this throws, and a missing key leaves customerInfo null so
	 * initData fails later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customerInfo = (MyCustomerInfo) getArguments().getSerializable("myCustomerInfo");
	}
	/**
	 * Looks views up through the activity rather than through the inflated layout, so it relies on
	 * the fragment's view already being attached to the activity; an id that is not found yields
	 * null and a NullPointerException once listeners are set.
	 */
	private void initView(Activity v) {
		ll_order_senior_projname = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_projname);
		ll_order_senior_yixiang_quyu = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_yixiang_quyu);
		ll_order_senior_yixiang_sense = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_yixiang_sense);
		ll_order_senior_huxing = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_huxing);
		ll_order_senior_area = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_area);
		ll_order_senior_yetai_type = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_yetai_type);
		ll_order_senior_yixing_totalprice = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_yixing_totalprice);
		ll_order_senior_room_Structure = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_room_Structure);
		ll_order_senior_work = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_work);
		ll_order_senior_customer_from = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_customer_from);
		ll_order_senior_motivation = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_motivation);
		ll_order_senior_pay = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_pay);
		ll_order_senior_care_center = (LinearLayout) v
				.findViewById(R.id.ll_order_senior_care_center);
		tv_order_senior_projname = (TextView) v
				.findViewById(R.id.tv_order_senior_projname);
		tv_order_senior_yixiang_quyu = (TextView) v
				.findViewById(R.id.tv_order_senior_yixiang_quyu);
		tv_order_senior_yixiang_sense = (TextView) v
				.findViewById(R.id.tv_order_senior_yixiang);
		tv_order_senior_huxing = (TextView) v
				.findViewById(R.id.tv_order_senior_huxing);
		tv_order_senior_area = (TextView) v
				.findViewById(R.id.tv_order_senior_area);
		tv_order_senior_yetai_type = (TextView) v
				.findViewById(R.id.tv_order_senior_type);
		tv_order_senior_yixing_totalprice = (TextView) v
				.findViewById(R.id.tv_order_senior_price_min);
		tv_order_senior_room_Structure = (TextView) v
				.findViewById(R.id.tv_order_senior_room_Structure);
		tv_order_senior_work = (TextView) v
				.findViewById(R.id.tv_order_senior_work);
		tv_order_senior_customer_from = (TextView) v
				.findViewById(R.id.tv_order_senior_customer_from);
		tv_order_senior_motivation = (TextView) v
				.findViewById(R.id.tv_order_senior_motivation);
		tv_order_senior_pay = (TextView) v.findViewById(R.id.tv_order_senior_pay);
		tv_order_senior_care_center = (TextView) v
				.findViewById(R.id.tv_order_senior_care_center);
		tv_order_senior_delete_all = (Button) v
				.findViewById(R.id.tv_order_senior_delete_all);
		tv_order_senior_cancel = (TextView) v
				.findViewById(R.id.tv_order_senior_cancel);
		tv_order_senior_sure = (TextView) v.findViewById(R.id.tv_order_senior_sure);
	}

	/**
	 * Each row shows its field's value, or a placeholder label when StringUtils.isNullOrEmpty
	 * reports the field null or empty, e.g. projname null or "" shows the placeholder. It runs
	 * both at start and after delete-all, so the labels follow customerInfo.
	 */
	private void initData() {
		if (StringUtils.isNullOrEmpty(customerInfo.projname)) {
			tv_order_senior_projname.setText("全部");
		} else {
			tv_order_senior_projname.setText(customerInfo.projname);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.intent_circle)) {
			tv_order_senior_yixiang_quyu.setText("全部");
		} else {
			tv_order_senior_yixiang_quyu.setText(customerInfo.intent_circle);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.customer_intent)) {
			tv_order_senior_yixiang_sense.setText("全部");
		} else {
			tv_order_senior_yixiang_sense.setText(customerInfo.customer_intent);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.require_huxing)) {
			tv_order_senior_huxing.setText("全部");
		} else {
			tv_order_senior_huxing.setText(customerInfo.require_huxing);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.intent_area)) {
			tv_order_senior_area.setText("全部");
		} else {
			tv_order_senior_area.setText(customerInfo.intent_area);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.house_pattern)) {
			tv_order_senior_yetai_type.setText("全部");
		} else {
			tv_order_senior_yetai_type.setText(customerInfo.house_pattern);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.require_price)) {
			tv_order_senior_yixing_totalprice.setText("全部");
		} else {
			tv_order_senior_yixing_totalprice.setText(customerInfo.require_price);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.family_structure)) {
			tv_order_senior_room_Structure.setText("全部");
		} else {
			tv_order_senior_room_Structure.setText(customerInfo.family_structure);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.profession)) {
			tv_order_senior_work.setText("全部");
		} else {
			tv_order_senior_work.setText(customerInfo.profession);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.customer_source)) {
			tv_order_senior_customer_from.setText("全部");
		} else {
			tv_order_senior_customer_from.setText(customerInfo.customer_source);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.buy_motive)) {
			tv_order_senior_motivation.setText("全部");
		} else {
			tv_order_senior_motivation.setText(customerInfo.buy_motive);
		}
		if (StringUtils.isNullOrEmpty(customerInfo.chargepattern)) {
			tv_order_senior_pay.setText("全部");
		} else {
			tv_order_senior_pay.setText(customerInfo.chargepattern);
		}

		if (StringUtils.isNullOrEmpty(customerInfo.focus)) {
			tv_order_senior_care_center.setText("全部");
		} else {
			tv_order_senior_care_center.setText(customerInfo.focus);
		}
	}

	/**
	 * A single listener instance serves all sixteen views and tells them apart by view id in
	 * onClick.
	 */
	private void registClickListener() {
		OrderClickListener listener = new OrderClickListener();
		ll_order_senior_projname.setOnClickListener(listener);
		ll_order_senior_yixiang_quyu.setOnClickListener(listener);
		ll_order_senior_yixiang_sense.setOnClickListener(listener);
		ll_order_senior_huxing.setOnClickListener(listener);
		ll_order_senior_area.setOnClickListener(listener);
		ll_order_senior_yetai_type.setOnClickListener(listener);
		ll_order_senior_yixing_totalprice.setOnClickListener(listener);
		ll_order_senior_room_Structure.setOnClickListener(listener);
		ll_order_senior_work.setOnClickListener(listener);
		ll_order_senior_customer_from.setOnClickListener(listener);
		ll_order_senior_motivation.setOnClickListener(listener);
		ll_order_senior_pay.setOnClickListener(listener);
		ll_order_senior_care_center.setOnClickListener(listener);
		tv_order_senior_sure.setOnClickListener(listener);
		tv_order_senior_cancel.setOnClickListener(listener);
		tv_order_senior_delete_all.setOnClickListener(listener);
	}
	
	/**
	 * Nulls every criterion field, including newcode, origin and deny_source, which have no row in
	 * this menu; message is left unchanged.
	 */
	private void setCustomerInfoEmpty(){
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
	}

	/**
	 * Dispatches on the clicked view's id; each row case stores its label before notifying the
	 * host, so the host can read customerInfo.message to learn which criterion was chosen.
	 */
	class OrderClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Confirm and cancel pass their resource ids rather than positions and leave
			// customerInfo.message unchanged.
			case R.id.tv_order_senior_cancel:
				fragmentMenuSelectListener.onMenuItemSelected(R.id.tv_order_senior_cancel);
				break;
			case R.id.tv_order_senior_sure:
				fragmentMenuSelectListener.onMenuItemSelected(R.id.tv_order_senior_sure);
				break;
			case R.id.ll_order_senior_projname:
				customerInfo.message = typeInfo[1];
				fragmentMenuSelectListener.onMenuItemSelected(1);
				break;
			case R.id.ll_order_senior_yixiang_quyu:
				customerInfo.message = typeInfo[2];
				fragmentMenuSelectListener.onMenuItemSelected(2);
				break;
			case R.id.ll_order_senior_yixiang_sense:
				customerInfo.message = typeInfo[3];
				fragmentMenuSelectListener.onMenuItemSelected(3);
				break;
			case R.id.ll_order_senior_huxing:
				customerInfo.message = typeInfo[4];
				fragmentMenuSelectListener.onMenuItemSelected(4);
				break;
			case R.id.ll_order_senior_area:
				customerInfo.message = typeInfo[5];
				fragmentMenuSelectListener.onMenuItemSelected(5);
				break;
			case R.id.ll_order_senior_yetai_type:
				customerInfo.message = typeInfo[6];
				fragmentMenuSelectListener.onMenuItemSelected(6);
				break;
			case R.id.ll_order_senior_yixing_totalprice:
				customerInfo.message = typeInfo[7];
				fragmentMenuSelectListener.onMenuItemSelected(7);
				break;
			case R.id.ll_order_senior_room_Structure:
				customerInfo.message = typeInfo[8];
				fragmentMenuSelectListener.onMenuItemSelected(8);
				break;
			case R.id.ll_order_senior_work:
				customerInfo.message = typeInfo[9];
				fragmentMenuSelectListener.onMenuItemSelected(9);
				break;
			case R.id.ll_order_senior_customer_from:
				customerInfo.message = typeInfo[10];
				fragmentMenuSelectListener.onMenuItemSelected(10);
				break;
			case R.id.ll_order_senior_motivation:
				customerInfo.message = typeInfo[11];
				fragmentMenuSelectListener.onMenuItemSelected(11);
				break;
			case R.id.ll_order_senior_pay:
				customerInfo.message = typeInfo[12];
				fragmentMenuSelectListener.onMenuItemSelected(12);
				break;
			case R.id.ll_order_senior_care_center:
				customerInfo.message = typeInfo[13];
				fragmentMenuSelectListener.onMenuItemSelected(13);
				break;
			case R.id.tv_order_senior_delete_all:
				// reset all filter conditions and refresh the displayed values
				setCustomerInfoEmpty();
				MyCustomersActivity activity = new MyCustomersActivity();
				activity.clearCustomerInfo();
				// Redraws from the now-null fields, so every row shows the placeholder label.
				initData();
				break;
			// Any id not listed here is ignored.
			default:
				break;
			}
		}
	}

}
