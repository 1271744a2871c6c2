/*
 * Feeds a ListView with a customer's detail page built from one flat list of CustomerTwoInfo rows,
 * where each row's viewtype field picks both the layout inflated and how the row is filled:
 * section headers, order rows, a show-more/collapse toggle, red-packet rows and rows with the
 * customer's other information. update() replaces the whole list and redraws, and getView() first
 * inflates and caches views per type in a ViewHolder, then binds text and click handlers. Order
 * rows open CloudCustomerDetailActivity with the contactid given through setContactid. The toggle
 * row reports clicks through CallbackListener and flips isMore. The Context given must be an
 * Activity, because the order-row click casts it to one.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.activity.CloudCustomerDetailActivity;
import solrinor.app.xfb.entity.CustomerTwoInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

public class CustomerNewDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<CustomerTwoInfo> mValues = new ArrayList<CustomerTwoInfo>();
	private LayoutInflater mInflater = null;
	/**
	 * Parse pattern for the server's createtime and output pattern for the red-packet claim date;
	 * both are handed to StringUtils.getStringFormatString in getView.
	 */
	private SimpleDateFormat srcsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dessdf = new SimpleDateFormat("yyyy.MM.dd");
	private CallbackListener callback = null;
	/**
	 * True while the toggle row offers "查看更多", false while it offers "收起"; it is flipped on each
	 * click of that row, after the callback runs.
	 */
	private boolean isMore = true;

	/**
	 * Read when an order row is clicked, not when it is bound, so setContactid may be called any
	 * time before the click.
	 */
	private String contactid = null;

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public boolean isMore() {
		return isMore;
	}

	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}

	public CustomerNewDetailAdapter(Context context) {
		mContext = context;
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

	/**
	 * Each item's viewtype must stay between 0 and 9, since ListView only keeps recycled views
	 * apart by type for values below this count.
	 */
	public int getViewTypeCount() {
		return 10;
	}

	public int getItemViewType(int position) {
		return mValues != null ? mValues.get(position).viewtype : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		int viewType = getItemViewType(position);
		UtilsLog.e("blj", "viewType  ==" + viewType);
		// Only types 0, 1, 3, 4, 5, 6 and 7 get a layout here; 0, 4 and 6 share the header layout
		// and differ only in the text set below. The holder keeps only the views its layout has,
		// so the rest stay null.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (viewType) {
			case 0:// 标题
			case 4:
			case 6:
				convertView = mInflater.inflate(R.layout.xfb_customer_new_detail_title_item, null);
				viewHolder.tv_more = ((TextView) convertView.findViewById(R.id.tv_more));
				break;
			case 1:// 订单信息
				convertView = mInflater.inflate(R.layout.xfb_customer_new_detail_order_item, null);
				viewHolder.tv_more = ((TextView) convertView.findViewById(R.id.tv_more));
				viewHolder.tv_status_icon = (TextView) convertView.findViewById(R.id.tv_status_icon);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				break;
			case 3:// 更多
				convertView = mInflater.inflate(R.layout.xfb_customer_new_detail_more_item, null);
				viewHolder.rl_body = (RelativeLayout) convertView.findViewById(R.id.rl_body);
				viewHolder.tv_more = ((TextView) convertView.findViewById(R.id.tv_more));
				viewHolder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
				viewHolder.tv_more.setText("查看更多");
				break;
			case 5:// 红包信息
				convertView = mInflater.inflate(R.layout.xfb_customer_new_detail_redbag_item, null);
				viewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tv_status_icon = (TextView) convertView.findViewById(R.id.tv_status_icon);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				break;
			case 7:// 该客户的其他信息
				convertView = mInflater.inflate(R.layout.xfb_customer_new_detail_other_item, null);
				viewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tv_status_icon = (TextView) convertView.findViewById(R.id.tv_status_icon);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_genjintime = (TextView) convertView.findViewById(R.id.tv_genjintime);
				break;
			default:
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			// A recycled view always comes from a row of the same type, so its holder has the
			// fields this type uses.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CustomerTwoInfo customerInfo = mValues.get(position);
		switch (viewType) {
		case 0:
			viewHolder.tv_more.setText("订单信息");
			UtilsLog.e("blj", "订单信息  ==" + viewType);
			break;
		case 1:
			viewHolder.tv_more.setText("订单" + customerInfo.dingdan_id);
			viewHolder.tv_status_icon.setText(customerInfo.state);
			viewHolder.tv_time.setText(customerInfo.createtime);
			// The listener is replaced on every bind so that it captures this row's item; a
			// recycled view would otherwise open the previous row's order.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CloudCustomerDetailActivity.class);
					intent.putExtra("contactid", contactid);
					intent.putExtra("mainid", customerInfo._id);
					Utils.startAnimActivity(intent, (Activity) mContext);
				}
			});
			break;
		case 3:
			if (!isMore) {
				viewHolder.tv_more.setText("收起");
				viewHolder.iv_more.setImageResource(R.drawable.xfb_arrow_up_light);
			} else {
				viewHolder.tv_more.setText("查看更多");
				viewHolder.iv_more.setImageResource(R.drawable.xfb_arrow_down_light);
			}
			// callback must be set through setCallbackListener before this row is clicked. It gets
			// the value before the toggle, so the first click passes true and leaves isMore false;
			// the label and arrow change only when getView runs for this row again.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.updateView(isMore, null);
					setMore(!isMore);
				}
			});
			break;
		case 4:// 红包信息
			viewHolder.tv_more.setText("红包信息");
			UtilsLog.e("blj", "红包信息  ==" + viewType);
			break;
		case 5:
			// The date part is reformatted from srcsdf to dessdf, and getChangeStr then recolors
			// and shrinks it; if nothing follows the colon, the plain label is shown.
			String labelText = "领取时间：" + StringUtils.getStringFormatString(srcsdf, dessdf, customerInfo.createtime);
			SpannableString spannableString = getChangeStr(labelText);
			if (spannableString == null) {
				viewHolder.tv_status_icon.setText(labelText);
			} else {
				viewHolder.tv_status_icon.setText(spannableString);
			}
			// Each converted begin and end time must split on '-' into at least two parts, used as
			// month and day; fewer parts throw ArrayIndexOutOfBoundsException, and any further
			// parts are ignored.
			String[] split1 = StringUtils.getStringFormatDate2(customerInfo.qianyue_begintime).split("\\-");
			String[] split2 = StringUtils.getStringFormatDate2(customerInfo.qianyue_endtime).split("\\-");
			labelText = "签约有效期：" + split1[0] + "月" + split1[1] + "日" + "-" + split2[0] + "月" + split2[1] + "日";
			spannableString = getChangeStr(labelText);
			if (spannableString == null) {
				viewHolder.tv_time.setText(labelText);
			} else {
				viewHolder.tv_time.setText(spannableString);
			}
			viewHolder.tv_more.setText(customerInfo.projname + "\t" + customerInfo.huxing);
			viewHolder.tv_money.setText(customerInfo.aftertaxmoney);
			break;
		case 6:// 该客户的其他信息
			viewHolder.tv_more.setText("该客户的其他信息");
			UtilsLog.e("blj", "该客户的其他信息  ==" + viewType);
			break;
		case 7:
			viewHolder.tv_more.setText(customerInfo.projname);
			viewHolder.tv_status_icon.setText(customerInfo.state);
			viewHolder.tv_money.setText("搜房顾问：" + customerInfo.sellername);
			viewHolder.tv_time.setText("下单时间：" + customerInfo.createtime);
			viewHolder.tv_genjintime.setText("最新跟进时间：" + customerInfo.updatetime);
			break;
		}
		return convertView;
	}

	/**
	 * Styles the text after the first full-width colon with the xfb_dividerline2 color at 10dp.
	 * For "X：12" the colon is at index 1, so indexes 2 to 4 are styled. A label ending with the
	 * colon gives change 0 and returns null, and a label without one gets indexOf -1, so the whole
	 * label is styled.
	 */
	private SpannableString getChangeStr(String labelText) {
		SpannableString ss = null;
		int maohao = labelText.indexOf("：") + 1;
		int yuan = labelText.length();
		int change = yuan - maohao;
		if (change > 0) {
			ss = new SpannableString(labelText);
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.xfb_dividerline2)), maohao,
					yuan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(10, true), maohao, yuan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Replaces the contents of mValues in place rather than its reference; a null list makes
	 * addAll throw NullPointerException.
	 */
	public void update(List<CustomerTwoInfo> arrayList) {
		if (mValues != null)
			mValues.clear();
		mValues.addAll(arrayList);
		notifyDataSetChanged();

	}

	/**
	 * Caches the child views found after inflation, so rebinding a recycled row needs no
	 * findViewById.
	 */
	public class ViewHolder {
		TextView tv_more;
		TextView tv_status_icon;
		TextView tv_time;
		RelativeLayout rl_body;
		TextView tv_money;
		ImageView iv_more;
		TextView tv_genjintime;

	}

	public void setCallbackListener(CallbackListener cl) {
		callback = cl;
	}

	/**
	 * Told when the toggle row is clicked; isMore is the adapter's value before it flips, and code
	 * is always null from this adapter.
	 */
	public interface CallbackListener {
		public void updateView(boolean isMore, String code);
	}

}
