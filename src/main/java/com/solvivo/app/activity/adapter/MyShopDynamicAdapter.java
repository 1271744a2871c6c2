/*
 * Lists shop activity entries, each showing a title, content, formatted time and up to three
 * thumbnails parsed from a comma-separated pics string. Tapping a row logs an analytics event and
 * opens ShopInfoDetailActivity with that entry's dtid. The activity is started for a result
 * through the parent activity when one exists. upDate replaces the contents of the list it shares
 * with the caller and refreshes the view. The context must be an Activity, because the click path
 * casts it.
 */
package com.solvivo.app.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.entity.MyShopDynamicInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.ShopInfoDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：店铺动态Adapter
 */
public class MyShopDynamicAdapter extends BaseAdapter {

	/**
	 * The same ArrayList passed in by the caller; upDate clears and refills it in place instead of
	 * replacing it.
	 */
	private ArrayList<MyShopDynamicInfo> list = null;
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Request code used for both launch paths in startActivityAnim.
	 */
	private int REQUESTCODE_SHOPDETAIL = 1000;

	public MyShopDynamicAdapter(Context context, ArrayList<MyShopDynamicInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the list directly, so the constructor must receive a non-null list.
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

	/**
	 * When the context activity sits inside a parent activity, the parent launches the detail
	 * screen and receives its result; otherwise the context activity does. Either way the
	 * push-left animation is applied right after launching.
	 */
	private void startActivityAnim(Intent intent) {
		Activity parent = ((Activity) context).getParent();
		if (parent != null) {
			parent.startActivityForResult(intent, REQUESTCODE_SHOPDETAIL);
			parent.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			((Activity) context).startActivityForResult(intent, REQUESTCODE_SHOPDETAIL);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// pics must be non-null. For example, "a.jpg,b.png" splits into two entries, and an empty
		// string gives one empty entry that fails the extension check, so no thumbnails show.
		String[] split = list.get(position).pics.trim().split(",");
		int length = split.length;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shop_mydynamic_item, null);
			viewHolder.tv_shopDynamic_title = (TextView) convertView.findViewById(R.id.tv_shopDynamic_title);
			viewHolder.tv_shopDynamic_time = (TextView) convertView.findViewById(R.id.tv_shopDynamic_time);
			viewHolder.tv_shopDynamic_content = (TextView) convertView.findViewById(R.id.tv_shopDynamic_content);
			viewHolder.riv01 = (RemoteImageView) convertView.findViewById(R.id.riv01);
			viewHolder.riv02 = (RemoteImageView) convertView.findViewById(R.id.riv02);
			viewHolder.riv03 = (RemoteImageView) convertView.findViewById(R.id.riv03);
			viewHolder.ll_shopDynamic_item01 = (LinearLayout) convertView.findViewById(R.id.ll_shopDynamic_item01);
			// These initial states are overwritten on every bind by setVisiable and the container
			// hide that follows.
			viewHolder.riv01.setVisibility(View.GONE);
			viewHolder.riv02.setVisibility(View.GONE);
			viewHolder.riv03.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_shopDynamic_title.setText(list.get(position).title);
		viewHolder.tv_shopDynamic_content.setText(list.get(position).content);
		String addtime = list.get(position).add_time;
		viewHolder.tv_shopDynamic_time.setText(StringUtils.getStringForDate(addtime));
		// Resets a recycled view: the three images become visible, then the container is hidden
		// until the extension check decides otherwise.
		setVisiable(viewHolder);
		viewHolder.ll_shopDynamic_item01.setVisibility(View.GONE);
		// Only the first entry is checked, and the extension may appear anywhere in it, since this
		// is a substring test.
		if (split[0].contains(".jpg") || split[0].contains(".png") || split[0].contains(".bmp")
				|| split[0].contains(".jpeg") || split[0].contains(".gif")) {
			// One or two entries show that many images, 3 through 9 show the first three, and 10
			// or more fall to default and keep the container hidden. For example, 12 URLs show
			// nothing.
			switch (length) {
			case 1:
				viewHolder.riv01.setNewImage(split[0], false);
				viewHolder.riv01.setVisibility(View.VISIBLE);
				viewHolder.riv02.setVisibility(View.GONE);
				viewHolder.riv03.setVisibility(View.GONE);
				viewHolder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.riv01.setNewImage(split[0], false);
				viewHolder.riv02.setNewImage(split[1], false);
				viewHolder.riv01.setVisibility(View.VISIBLE);
				viewHolder.riv02.setVisibility(View.VISIBLE);
				viewHolder.riv03.setVisibility(View.GONE);
				viewHolder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				viewHolder.riv01.setNewImage(split[0], false);
				viewHolder.riv02.setNewImage(split[1], false);
				viewHolder.riv03.setNewImage(split[2], false);
				viewHolder.riv01.setVisibility(View.VISIBLE);
				viewHolder.riv02.setVisibility(View.VISIBLE);
				viewHolder.riv03.setVisibility(View.VISIBLE);
				viewHolder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
				break;
			default:
				viewHolder.ll_shopDynamic_item01.setVisibility(View.GONE);
				break;
			}
		}

		// The listener is rebuilt on every bind, so it captures this call's final position rather
		// than the position the view was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is logged before the detail screen is launched.
				Analytics.trackEvent("新房帮app-2.4.0-我的动态页", "点击", "动态列表");
				Intent intent = new Intent(context, ShopInfoDetailActivity.class);
				intent.putExtra("dtid", list.get(position).dtid);
				startActivityAnim(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView tv_shopDynamic_title;// 活动标题
		private TextView tv_shopDynamic_time;// 发布时间
		private TextView tv_shopDynamic_content;// 活动详情
		private RemoteImageView riv01;// 图片
		private RemoteImageView riv02;// 图片
		private RemoteImageView riv03;// 图片
		private LinearLayout ll_shopDynamic_item01;// 图片所在的界面布局
	}

	/**
	 * Makes the container and all three image views visible; getView then decides which of them
	 * stay shown.
	 */
	private void setVisiable(ViewHolder viewHolder) {
		viewHolder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
		viewHolder.riv01.setVisibility(View.VISIBLE);
		viewHolder.riv02.setVisibility(View.VISIBLE);
		viewHolder.riv03.setVisibility(View.VISIBLE);
	}

	/**
	 * A null argument leaves the list unchanged but still triggers both notifications.
	 */
	public void upDate(List<MyShopDynamicInfo> myShopDynamicInfoList) {
		if (myShopDynamicInfoList != null) {
			list.clear();
			list.addAll(myShopDynamicInfoList);
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
}
