/*
 * Shows one ledger row per item for two kinds of record chosen by tag: 0 binds FinancialDetails
 * and 1 binds RedBagInfo, and items not of the expected class get no new text or listener. Each
 * row gets a description, a time and an amount whose sign and color come from the record's type or
 * money_action. update() must be given the list together with the tag that matches its items,
 * since both are replaced before the redraw. Clicking a row opens FinancialDetailsActivity with
 * the record and the tag through startActivityForAnima, which needs the Context to be an Activity.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.activity.FinancialDetailsActivity;
import solrinor.app.xfb.entity.FinancialDetails;
import solrinor.app.xfb.entity.RedBagInfo;
import solrinor.app.xfb.utils.StringUtils;

public class FinancialDetailsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Raw list because it holds FinancialDetails or RedBagInfo, depending on tag.
	 */
	private List mValues = new ArrayList();
	private int tag = 0;
	private LayoutInflater mInflater = null;

	public FinancialDetailsAdapter(Context context, int tag) {
		mContext = context;
		this.tag = tag;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mValues != null ? mValues.size() : 0;
	}

	public Object getItem(int position) {
		return position != (getCount() - 1) && mValues != null ? mValues.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Every row uses the same layout, so no view types are declared and any recycled view
		// fits.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xfb_score_list_item, null);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			viewHolder.tv_score_type = (TextView) convertView.findViewById(R.id.tv_score_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Object object = mValues.get(position);
		if (tag == 0) {
			if (object instanceof FinancialDetails) {
				final FinancialDetails info = (FinancialDetails) object;
				viewHolder.tv_content.setText(info.type);
				viewHolder.tv_time.setText(info.addTime);
				// An empty amount counts as 0, which shows no sign. Non-numeric
				// text makes Float.valueOf throw NumberFormatException.
				float f = 0;
				if (!StringUtils.isNullOrEmpty(info.money)) {
					f = Float.valueOf(info.money);
				}
				// These types always show "-" before the amount in orange, whatever its sign, and
				// "扣钱" counts only without "退款". So type "扣钱" with money "50" shows "-50", while
				// "扣钱退款" with "50" falls through to the sign check and shows "+50". A null type
				// throws NullPointerException.
				if (info.type.contains("冻结") || info.type.contains("提取现金")
						|| (info.type.contains("扣钱") && !info.type.contains("退款"))) {
					viewHolder.tv_score.setText("-" + info.money);
					viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.orange));
				} else {
					if (f > 0) {
						viewHolder.tv_score.setText("+" + info.money);
						viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.add_score));
					} else if (f < 0) {
						// the amount already carries its minus sign
						viewHolder.tv_score.setText(info.money);
						viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.orange));
					} else {
						viewHolder.tv_score.setText(info.money);
						viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.gray_text));
					}
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, FinancialDetailsActivity.class);
						// The record and the tag travel together, so the details screen receives
						// the same kind of item this row shows.
						intent.putExtra("detailinfo", info);
						intent.putExtra("tag", tag);
						startActivityForAnima(intent, mContext);
					}
				});
			}
		} else if (tag == 1) {
			if (object instanceof RedBagInfo) {
				final RedBagInfo info = (RedBagInfo) object;
				viewHolder.tv_content.setText(info.desc);
				viewHolder.tv_time.setText(info.addtime);
				// Only "out" and "in" are trimmed before comparing, so " in " still shows "+" in
				// add_score color and "out" shows "-" in orange. An empty action, "frozen",
				// "unfrozen" and anything else show the amount unchanged in gray_text.
				if (StringUtils.isNullOrEmpty(info.money_action)) {
					viewHolder.tv_score.setText(info.money);
					viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				} else if ("out".equals(info.money_action.trim())) {
					viewHolder.tv_score.setText("-" + info.money);
					viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.orange));
				} else if ("in".equals(info.money_action.trim())) {
					viewHolder.tv_score.setText("+" + info.money);
					viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.add_score));
				} else if ("frozen".equals(info.money_action)) {
					viewHolder.tv_score.setText(info.money);
					viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				} else if ("unfrozen".equals(info.money_action)) {
					viewHolder.tv_score.setText(info.money);
					viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				} else {
					viewHolder.tv_score.setText(info.money);
					viewHolder.tv_score.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, FinancialDetailsActivity.class);
						intent.putExtra("detailinfo", info);
						intent.putExtra("tag", tag);
						startActivityForAnima(intent, mContext);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Sets the tag before refilling, so the redraw binds the new items in the matching branch; a
	 * null list makes addAll throw.
	 */
	public void update(List arrayList, int tag) {
		this.tag = tag;
		if (mValues != null)
			mValues.clear();
		mValues.addAll(arrayList);
		notifyDataSetChanged();

	}

	public class ViewHolder {
		public TextView tv_content;
		public TextView tv_time;
		public TextView tv_score;
		public TextView tv_score_type;
	}

	protected void startActivityForAnima(Intent intent, Context context) {
		if (intent == null)
			return;
		// When the activity is embedded in a parent, the parent starts the intent and plays the
		// slide; otherwise the activity does. A Context that is not an Activity throws
		// ClassCastException.
		Activity parent = ((Activity) context).getParent();
		if (parent != null) {
			parent.startActivity(intent);
			parent.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
