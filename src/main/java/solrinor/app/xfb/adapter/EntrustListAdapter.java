/*
 * Lists one row per EntrustInfo, showing the name, a title from the sex code, a masked mobile
 * number and the added time. The list passed to the constructor or to updateDatas is kept by
 * reference, not copied, and updateDatas redraws. The phone and message icons start the dialer or
 * the SMS screen through startActivityForAnima, so the Context must be an Activity.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.entity.EntrustInfo;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 委托看房人 
 *
 */
public class EntrustListAdapter extends BaseAdapter{

	
	
	private Context mContext;
	private EntrustInfo entrustInfos=null;
	List<EntrustInfo> list=new ArrayList<EntrustInfo>();
	/**
	 * A null list makes getCount throw NullPointerException.
	 */
	public EntrustListAdapter(Context context,ArrayList<EntrustInfo> info) {
		super();
		mContext=context;
		list=info;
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
	
	public void updateDatas(ArrayList<EntrustInfo> info) {
		list = info;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View viewtemp, ViewGroup parent) {
		 ViewHolder holder;
		 final EntrustInfo info=list.get(position);
		if (viewtemp==null) {
			holder=new ViewHolder();
			viewtemp=LayoutInflater.from(mContext).inflate(R.layout.xfb_entrust_list_item, null);
			holder.iv_entrust_phone=(ImageView) viewtemp.findViewById(R.id.iv_entrust_phone);
			holder.tv_entrust_name=(TextView) viewtemp.findViewById(R.id.tv_entrust_name);
			holder.tv_entrust_sex=(TextView) viewtemp.findViewById(R.id.tv_entrust_sex);
			holder.tv_entrust_phonenum=(TextView) viewtemp.findViewById(R.id.tv_entrust_phonenum);
			holder.iv_entrust_message=(ImageView) viewtemp.findViewById(R.id.iv_entrust_message);
			holder.tv_time=(TextView) viewtemp.findViewById(R.id.tv_time);
			viewtemp.setTag(holder);
		}else {
			holder=(ViewHolder) viewtemp.getTag();
		}
		if (!StringUtils.isNullOrEmpty(info.realname)) {
			holder.tv_entrust_name.setText(info.realname);
		} else {
			holder.tv_entrust_name.setText("");
		}
		if (!StringUtils.isNullOrEmpty(info.mobile)) {
			// Keeps the first three and last four characters, so "12345678901" shows as
			// "123****8901". With fewer than seven characters the two ends overlap ("abcde" gives
			// "abc****bcde"), and fewer than four throw StringIndexOutOfBoundsException.
			String phone = info.mobile.substring(0, 3) + "****"
					+ info.mobile.substring(info.mobile.length() - 4, info.mobile.length());
			holder.tv_entrust_phonenum.setText(phone);
		} else {
			holder.tv_entrust_phonenum.setText("");
		}
		if (!StringUtils.isNullOrEmpty(info.sex)) {
			// "1" shows 先生 and "0" shows 女士; any other non-empty code sets no text.
			if ("1".equals(info.sex)){
				holder.tv_entrust_sex.setText("先生");
			}else if ("0".equals(info.sex)) {
				holder.tv_entrust_sex.setText("女士");
			}
		} else {
			holder.tv_entrust_sex.setText("");
		}
		if (!StringUtils.isNullOrEmpty(info.add_time)) {
			holder.tv_time.setText(StringUtils.getStringForDate(info.add_time));
		} else {
			holder.tv_time.setText("");
		}
		
		// Listeners are set on every bind so they capture this row's info, also when the view is
		// recycled.
		holder.iv_entrust_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isNullOrEmpty(info.mobile)) {
					Toast.makeText(mContext, "拨打电话出错", 2000).show();
				}else {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.mobile));
					startActivityForAnima(intent);
				}
			}
		});
		
		holder.iv_entrust_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!StringUtils.isNullOrEmpty(info.mobile)) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.mobile));
					startActivityForAnima(intent);
				}
			}
		});
		return viewtemp;
	}
	
	protected void startActivityForAnima(Intent intent) {
		if (intent == null) {
			return;
		}
		// An activity embedded in a parent, such as one hosted by an ActivityGroup, starts the
		// intent and plays the slide from the parent; otherwise it does so itself.
		Activity parent = ((Activity) mContext).getParent();
		if (parent != null) {
			parent.startActivity(intent);
			parent.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	

	public class ViewHolder{
		private ImageView iv_entrust_phone;
		private TextView tv_entrust_name;
		private TextView tv_entrust_sex;
		private TextView tv_entrust_phonenum;
		private ImageView iv_entrust_message;
		private TextView tv_time;
		
	}
}
