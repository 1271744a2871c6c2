/*
 * Renders the templates offered when entering a listing. Each row has a title built from building,
 * unit, room number and layout, and an info line with area and unit price. text() turns null into
 * an empty string, and num() turns a missing number into "0".
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.TemplateInfo;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 录入房源时可选用的模板列表：每行显示楼栋/房号与户型，以及面积、单价。
 * 列表可先为null，数据由update填入。
 */
public class TemplateListAdapter extends BaseListAdapter<TemplateInfo> {

	public TemplateListAdapter(Context context, List<TemplateInfo> list) {
		super(context, list);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.xfb_template_list_item, null);
			holder = new ViewHolder();
			holder.tv_template_title = (TextView) convertView.findViewById(R.id.tv_template_title);
			holder.tv_template_info = (TextView) convertView.findViewById(R.id.tv_template_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TemplateInfo info = getItem(position);
		StringBuilder title = new StringBuilder();
		// Example: dongname "A", danyuan "2", fanghao "101", room "3", ting empty, wei "1" builds
		// "A2单元101  3室0厅1卫".
		title.append(text(info.dongname));
		// The unit label is added only when a unit exists, so a template without one shows no
		// stray "单元".
		if (!StringUtils.isNullOrEmpty(info.danyuan)) {
			title.append(info.danyuan).append("单元");
		}
		title.append(text(info.fanghao)).append("  ");
		title.append(num(info.room)).append("室").append(num(info.ting)).append("厅").append(num(info.wei)).append("卫");
		// trim drops the leading and trailing spaces left when some fields are empty.
		holder.tv_template_title.setText(title.toString().trim());
		// A missing area or price shows as 0 rather than an empty gap before the unit.
		holder.tv_template_info.setText("建筑面积" + num(info.jianzhumianji) + "㎡  单价" + num(info.price_s) + "元/㎡");
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static String num(String s) {
		return StringUtils.isNullOrEmpty(s) ? "0" : s;
	}

	class ViewHolder {
		TextView tv_template_title;
		TextView tv_template_info;
	}
}
