/*
 * Renders the review list rows, each with reviewer, time, a good, neutral or bad label, and the
 * review text. Row views are reused through ViewHolder.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.ShopMyAppraiseInfo;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 我的评价列表Adapter：评价人、时间、好评/中评/差评和评价内容。
 */
public class ShopMyAppraiseAdapter extends BaseListAdapter<ShopMyAppraiseInfo> {

	public ShopMyAppraiseAdapter(Context context, List<ShopMyAppraiseInfo> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xfb_shop_myappraise_item, null);
			holder.tv_appraise_name = (TextView) convertView.findViewById(R.id.tv_appraise_name);
			holder.tv_appraise_time = (TextView) convertView.findViewById(R.id.tv_appraise_time);
			holder.tv_appraise_level = (TextView) convertView.findViewById(R.id.tv_appraise_level);
			holder.tv_appraise_content = (TextView) convertView.findViewById(R.id.tv_appraise_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopMyAppraiseInfo info = mValues.get(position);
		// A null or empty reviewer name shows the anonymous-user label instead.
		holder.tv_appraise_name.setText(StringUtils.isNullOrEmpty(info.username) ? "匿名用户" : info.username);
		holder.tv_appraise_time.setText(info.addtime);
		// is_good：1好评，0差评，其他为中评（与筛选参数isgood一致）
		if ("1".equals(info.is_good)) {
			holder.tv_appraise_level.setText("好评");
		} else if ("0".equals(info.is_good)) {
			holder.tv_appraise_level.setText("差评");
		} else {
			holder.tv_appraise_level.setText("中评");
		}
		// The content is set directly, so a null content simply leaves the text view empty.
		holder.tv_appraise_content.setText(info.content);
		return convertView;
	}

	class ViewHolder {
		TextView tv_appraise_name;
		TextView tv_appraise_time;
		TextView tv_appraise_level;
		TextView tv_appraise_content;
	}
}
