/*
 * Lists a shop's dynamic posts (title, content, formatted time) with up to three thumbnails, and
 * opens a detail screen when a row is tapped. getView splits the item's comma-separated pics
 * string into thumbnail URLs held in the littlepics field. It then chooses how many image views to
 * show from the entry count. Taps start ShopInfoDetailActivity for a result through
 * startActivityAnim, and upDate refills the shared list in place.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.activity.ShopInfoDetailActivity;
import solrinor.app.xfb.entity.MyShopDynamicInfo;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

public class MyShopDynamicAdapter extends BaseAdapter {
	private ArrayList<MyShopDynamicInfo> list = null;
	private LayoutInflater inflater = null;
	/**
	 * Request code passed to startActivityForResult, so the hosting activity can recognise the
	 * detail screen's result.
	 */
	private int REQUESTCODE_SHOPDETAIL = 1000;// 请求码

	private Context context = null;
	/**
	 * Rewritten on every getView call, so it only ever holds the thumbnails of the row bound most
	 * recently.
	 */
	String [] littlepics;
	public MyShopDynamicAdapter(Context context,
			ArrayList<MyShopDynamicInfo> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// list is the constructor's argument and must not be null.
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
	 * context must be an Activity. When it is embedded in a parent activity, the launch and
	 * transition go through that parent instead.
	 */
	private void startActivityAnim(Intent intent) {
		Activity parent = ((Activity) context).getParent();
		if (parent != null) {
			parent.startActivityForResult(intent, REQUESTCODE_SHOPDETAIL);
			parent.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			((Activity) context).startActivityForResult(intent,
					REQUESTCODE_SHOPDETAIL);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		//图片处理
		//下面这句话是对list中的字符串进行切割
		String [] pics = list.get(position).pics.trim().split(",");
		littlepics = new String[pics.length];
		if (pics.length>0) {
			for (int i = 0; i < pics.length; i++) {
				if (!StringUtils.isNullOrEmpty(pics[i])&&pics[i].startsWith("http://")) {
					littlepics[i] = ImageUtils.getImgPath(pics[i], 152,144);
				}
			}
		}
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xfb_shop_mydynamic_item,
					null);
			
			holder.tv_shopDynamic_title = (TextView) convertView
					.findViewById(R.id.tv_shopDynamic_title);
			holder.tv_shopDynamic_time = (TextView) convertView
					.findViewById(R.id.tv_shopDynamic_time);
			holder.tv_shopDynamic_content = (TextView) convertView
					.findViewById(R.id.tv_shopDynamic_content);
			holder.riv01 = (RemoteImageView) convertView
					.findViewById(R.id.riv01);
			holder.riv02 = (RemoteImageView) convertView
					.findViewById(R.id.riv02);
			holder.riv03 = (RemoteImageView) convertView
					.findViewById(R.id.riv03);
			holder.ll_shopDynamic_item01 = (LinearLayout) convertView
					.findViewById(R.id.ll_shopDynamic_item01);
			
			// Freshly inflated rows start with all three images hidden. Recycled rows are reset
			// below by setVisiable and the image-row logic.
			holder.riv01.setVisibility(View.GONE);
			holder.riv02.setVisibility(View.GONE);
			holder.riv03.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_shopDynamic_title.setText(list.get(position).title);
		holder.tv_shopDynamic_content.setText(list.get(position).content);
		//时间处理
		String add_time = list.get(position).add_time;
		add_time = StringUtils.getStringForDate(add_time);
		holder.tv_shopDynamic_time.setText(add_time);
		
		//图片的显示与隐藏
		setVisiable(holder);
		
		// setVisiable has just shown everything. The image row is hidden again here and reappears
		// only if the first entry names an image file.
		holder.ll_shopDynamic_item01.setVisibility(View.GONE);
		// Only pics[0] is tested for an extension. The switch then goes by entry count: 1 shows
		// riv01, 2 shows two images, 3 to 9 show the first three, and more than 9 keeps the row
		// hidden.
		if(pics[0].contains(".jpg")||pics[0].contains(".png")||pics[0].contains(".bmp")||pics[0].contains(".jpeg")||pics[0].contains(".gif")){
			switch (littlepics.length) {
			case 1:
				//第一张图片
					holder.riv01.setNewImage(littlepics[0], false);
					holder.riv01.setVisibility(View.VISIBLE);
					holder.riv02.setVisibility(View.GONE);
					holder.riv03.setVisibility(View.GONE);
					holder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
					break;
				case 2:
					//第二张图片
					holder.riv01.setNewImage(littlepics[0], false);
					holder.riv02.setNewImage(littlepics[1], false);
					holder.riv01.setVisibility(View.VISIBLE);
					holder.riv02.setVisibility(View.VISIBLE);
					holder.riv03.setVisibility(View.GONE);
					holder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					//第三张图片
					holder.riv01.setNewImage(littlepics[0], false);
					holder.riv02.setNewImage(littlepics[1], false);
					holder.riv03.setNewImage(littlepics[2], false);
					holder.riv01.setVisibility(View.VISIBLE);
					holder.riv02.setVisibility(View.VISIBLE);
					holder.riv03.setVisibility(View.VISIBLE);
					holder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
					break;
				//图片数量不在1到9之间时隐藏
				default:
					holder.ll_shopDynamic_item01.setVisibility(View.GONE);
				break;
			}
		}
		
		//点击跳转到详情页
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Analytics.trackEvent("新房帮app-2.6.1-我的动态页", "点击", "动态列表");
				Intent intent = new Intent(context,
						ShopInfoDetailActivity.class);
				// position is captured as final, so the tap reads the item at that index in the
				// list as it stands when tapped.
				intent.putExtra("dtid", list.get(position).dtid);
				startActivityAnim(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		private TextView tv_shopDynamic_title;
		private TextView tv_shopDynamic_time;
		private TextView tv_shopDynamic_content;
		private RemoteImageView riv01;
		private RemoteImageView riv02;
		private RemoteImageView riv03;
		private LinearLayout ll_shopDynamic_item01;
	}
	/**
	 * Makes the image container and all three image views visible. getView calls it before
	 * narrowing them down.
	 */
	private void setVisiable(ViewHolder holder) {
		holder.ll_shopDynamic_item01.setVisibility(View.VISIBLE);
		holder.riv01.setVisibility(View.VISIBLE);
		holder.riv02.setVisibility(View.VISIBLE);
		holder.riv03.setVisibility(View.VISIBLE);
	}
	/**
	 * 动态刷新数据
	 * @param dynamicList
	 */
	public void upDate(List<MyShopDynamicInfo> dynamicList){
		
		// The list given to the constructor is cleared and refilled in place. A null argument
		// keeps the old contents but still sends both notifications.
		if (dynamicList!=null) {
			list.clear();
			list.addAll(dynamicList);
		}
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

}
