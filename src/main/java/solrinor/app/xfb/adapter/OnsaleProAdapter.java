/*
 * Shows on-sale projects with an image, name plus property type, district, average price, discount
 * period, a "my project" tag and a room-type summary. Tapping a row opens a web detail screen.
 * Room info arrives as "rooms:count" pairs separated by semicolons. BianHuanStr renders each pair
 * with a Chinese numeral from ZhuanHuanStr, and TextContent colours the text inside parentheses
 * red. updateDatas copies new items into the existing list.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.activity.WebOnSaleProDetailsActivity;
import solrinor.app.xfb.entity.OnsaleInfo;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 在售项目列表
 * */
public class OnsaleProAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<OnsaleInfo> list = null;

	public OnsaleProAdapter(Context context, List<OnsaleInfo> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xfb_item_onsale, null);
			holder.riv_onsale = (RemoteImageView) convertView
					.findViewById(R.id.riv_onsale);
			holder.tv_projname = (TextView) convertView
					.findViewById(R.id.tv_projname);
			holder.tv_quyu = (TextView) convertView.findViewById(R.id.tv_quyu);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_publish = (TextView) convertView
					.findViewById(R.id.tv_publish);
			holder.tv_myproname = (TextView) convertView
					.findViewById(R.id.tv_myproname);
			holder.tv_roominfo=(TextView)convertView
					.findViewById(R.id.tv_roominfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry makes getView return null instead of a row.
		if (null != list.get(position) && list.size() > 0) {
			final OnsaleInfo onsaleInfo = list.get(position);
			if (!StringUtils.isNullOrEmpty(onsaleInfo.picture)) {
				// Thumbnail path sized 180x117. The else branch puts the loading drawable back so
				// a recycled row does not keep an old image.
				String imgUrl = ImageUtils.getImgPath(onsaleInfo.picture, 180,
						117);// 图片
				holder.riv_onsale.setNewImage(imgUrl, false);
			} else {
				holder.riv_onsale.setImageResource(R.drawable.xfb_icon_loading);
			}
			if (!StringUtils.isNullOrEmpty(onsaleInfo.projname)) {
				if (!StringUtils.isNullOrEmpty(onsaleInfo.propertytype)) {
					holder.tv_projname.setText(onsaleInfo.projname + " "
							+ onsaleInfo.propertytype);// 项目名
				} else {
					holder.tv_projname.setText(onsaleInfo.projname);
				}
			} else {
				holder.tv_projname.setText("");
			}
			if (!StringUtils.isNullOrEmpty(onsaleInfo.dist)) {
				holder.tv_quyu.setText(onsaleInfo.dist + "  ");// 区域
				holder.tv_quyu.setVisibility(View.VISIBLE);
			} else {
				holder.tv_quyu.setText("");
				holder.tv_quyu.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(onsaleInfo.averageprice)) {
				holder.tv_price.setText(onsaleInfo.averageprice);// 价格
			} else {
				holder.tv_price.setText("");
			}
			// Only the part before the first space of each time is shown. For "A B" and "C D" the
			// label reads "A-C".
			if(!StringUtils.isNullOrEmpty(onsaleInfo.discountbtime)&&!StringUtils.isNullOrEmpty(onsaleInfo.discountetime)) {
				String[] startTime=onsaleInfo.discountbtime.split(" ");
				String[] endTime=onsaleInfo.discountetime.split(" ");
			    holder.tv_publish.setText(startTime[0]+"-"+endTime[0]);
			} else {
			    holder.tv_publish.setText("");
			}
			
			// The tag appears only when mybind is exactly "1".
			if (!StringUtils.isNullOrEmpty(onsaleInfo.mybind) && "1".equals(onsaleInfo.mybind)) {
				holder.tv_myproname.setVisibility(View.VISIBLE);
				holder.tv_myproname.setText("我的项目");
			} else {
				holder.tv_myproname.setVisibility(View.GONE);
			}

			if (!StringUtils.isNullOrEmpty(onsaleInfo.roominfo)) {
				holder.tv_roominfo.setVisibility(View.VISIBLE);
				// The text is trimmed first so a leading space does not reach ZhuanHuanStr's digit
				// parse.
				String result = BianHuanStr(onsaleInfo.roominfo.trim());
				holder.tv_roominfo.setText(TextContent(result));
			} else {
				holder.tv_roominfo.setVisibility(View.GONE);
			}
			
			// The analytics event is logged when a row with an mid is bound, not when it is
			// tapped. The click listener is attached only in that case.
			if(!StringUtils.isNullOrEmpty(onsaleInfo.mid)){
				Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "列表页");

				// The detail screen receives the project's mid as "id" and its projname as "name".
				final Intent intent = new Intent(context,WebOnSaleProDetailsActivity.class);
				intent.putExtra("id", onsaleInfo.mid);
				intent.putExtra("name", onsaleInfo.projname);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityAnim(intent);
					}
				});
			}
			

		}else {
			convertView = null;
		}

		return convertView;
	}

	private void startActivityAnim(Intent intent) {
		Activity parent = ((Activity) context).getParent();
		if (parent != null) {
			// Same routing as the other adapters, with request code 0: an embedded activity
			// launches through its parent.
			parent.startActivityForResult(intent, 0);
			parent.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			((Activity) context).startActivityForResult(intent, 0);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	class ViewHolder {
		private RemoteImageView riv_onsale;// 图片
		private TextView tv_projname;// 项目名
		private TextView tv_quyu;// 区域
		private TextView tv_price;// 价格
		private TextView tv_publish;// 发布时间
		public TextView tv_myproname;// 我的项目
        public TextView tv_roominfo;//户型信息
	}

	/**
	 * Skips the copy when given null or the same list object, since clearing list first would also
	 * empty the source. It redraws in every case.
	 */
	public void updateDatas(List<OnsaleInfo> onsaleList) {
		if (onsaleList != null && onsaleList != list) {
			list.clear();
			list.addAll(onsaleList);
		}
		notifyDataSetChanged();
	}

	/**
	 * 转换中文和数字
	 * 
	 * @param str
	 * @return
	 */

	public String ZhuanHuanStr(String str) {
		// Index 0 maps to "0" and 1 to 9 map to Chinese numerals, so "3" becomes "三".
		String[] chineseDigits = new String[] { "0", "一", "二", "三", "四", "五", "六", "七",
				"八", "九" };

		char[] ch = str.toCharArray();

		String chineseDigit = null;

		// 只转换第一个字符
		if (ch.length > 0) {
			// Only the first character is read, so "10" yields "一". A non-digit first character
			// throws NumberFormatException, and an empty string returns null.
			int id = Integer.parseInt(String.valueOf(ch[0]));
			chineseDigit = chineseDigits[id];
		}
		return chineseDigit;

	}

	/***
	 * 解析后台返回的户型信息
	 * 
	 * @param translationRoom
	 * @return
	 */
	public String BianHuanStr(String translationRoom) {
		// "2:5;3:10" becomes "二居(5套)  三居(10套)  ". Entries whose room part is "0" are dropped, and
		// an entry without a colon throws at index [1].
		String[] contentSplit = translationRoom.split(";");
		StringBuffer buf = new StringBuffer();
		StringBuffer StrBuf = new StringBuffer();

		for (int i = 0; i < contentSplit.length; i++) {
			if (!contentSplit[i].split(":")[0].equals("0")) {
				buf.append(ZhuanHuanStr(contentSplit[i].split(":")[0]) + "居"
						+ "(" + contentSplit[i].split(":")[1] + "套" + ")"
						+ "  ");
			}

		}
		StrBuf.append(buf);
		return StrBuf.toString();

	}
	/**
	 * 改变括号里面的字的颜色
	 * @param str
	 * @return
	 */
	 public SpannableStringBuilder TextContent(String str){
			SpannableStringBuilder ssb= new SpannableStringBuilder(str);

			// end holds the index of the latest '(' while bSpecial is set, and start walks every
			// character once.
			int start = 0;
			int end = 0;
			int len = str.length();
			boolean bSpecial = false;

			while (len>0) {
				char c = str.charAt(start);
				if (c=='(')
				{
					bSpecial = true;
					end = start;
				}
				
				if (c==')'&&bSpecial)
				{
					// In "二居(5套)", '(' is at 2 and ')' at 5, so the span covers 3 to 5, which is
					// "5套". A ')' with no open '(' is ignored, and a second '(' moves the start.
					ssb.setSpan(new ForegroundColorSpan(Color.RED), end+1, start, 
					  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					bSpecial = false;
					end = 0;
				}
				start++;
			    len--;
			}
			return ssb;
		}


}
