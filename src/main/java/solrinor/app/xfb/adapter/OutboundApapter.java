/*
 * Lists outbound call batches with start and end time, batch name, finished and total counts, a
 * progress bar, and invalid-marked and ordered counts. The constructor copies the given tasks into
 * the adapter's own list, while updateDatas adopts the caller's list object. When both counts are
 * present, the bar is sized by the total. A finished mark replaces the batch layout once finished
 * equals total.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.ArrayList;

import solrinor.app.xfb.entity.OutboundTask;
import solrinor.app.xfb.utils.StringUtils;

public class OutboundApapter extends BaseAdapter {
	private  Context context;
	private ArrayList<OutboundTask> list = new ArrayList<OutboundTask>();

	public OutboundApapter(Context context, ArrayList<OutboundTask> lists) {
		this.context = context;
		// list is always non-null here because it is initialised at its declaration. lists must
		// not be null, or addAll throws.
		if (list != null) {
			list.clear();
		}
		list.addAll(lists);
	}

	public void updateDatas(ArrayList<OutboundTask> tasks) {
		// Unlike the constructor, this keeps the caller's list object itself. tasks must not be
		// null, because getCount reads it directly.
		list = tasks;
		notifyDataSetChanged();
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xfb_out_bound_task_item, null);
			holder.starttime = (TextView) convertView
					.findViewById(R.id.tv_starttime);
			holder.endtime = (TextView) convertView
					.findViewById(R.id.tv_endtime);
			holder.showbatchprogressbar = (ProgressBar) convertView
					.findViewById(R.id.pb_batch);
			holder.showbatchnumber = (TextView) convertView
					.findViewById(R.id.tv_show_batch);
			holder.totalbatchnumber = (TextView) convertView
					.findViewById(R.id.tv_total_batch);
			holder.markinvalid = (TextView) convertView
					.findViewById(R.id.tv_mark_invalid);
			holder.inputorder = (TextView) convertView
					.findViewById(R.id.tv_input_order);
			holder.iv_batch_finish_mark=(ImageView)convertView.findViewById(R.id.iv_batch_finish_mark);
			holder.ll_batch=(LinearLayout)convertView.findViewById(R.id.ll_batch);
			holder.tv_pice_name=(TextView)convertView.findViewById(R.id.tv_pice_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OutboundTask outboundTask = list.get(position);
		// 开始时间
		if (!StringUtils.isNullOrEmpty(outboundTask.EffectStartTime)) {
			holder.starttime.setText(outboundTask.EffectStartTime);
		} else {
			holder.starttime.setText("");
		}
		// 结束时间
		if (!StringUtils.isNullOrEmpty(outboundTask.EffectEndTime)) {
			holder.endtime.setText(outboundTask.EffectEndTime);
		} else {
			holder.endtime.setText("");
		}
		//当前批次名称
		if(!StringUtils.isNullOrEmpty(outboundTask.BatchName)){
			holder.tv_pice_name.setText(outboundTask.BatchName);
		}else{
			holder.tv_pice_name.setText("");
		}
		// 显示的批次任务信息
		if (!StringUtils.isNullOrEmpty(outboundTask.FinishedTaskCount)) {
			holder.showbatchnumber.setText(outboundTask.FinishedTaskCount);
		} else {
			holder.showbatchnumber.setText("");
		}
		// 批次任务总数
		if (!StringUtils.isNullOrEmpty(outboundTask.TotalTaskCount)) {
			holder.totalbatchnumber.setText(outboundTask.TotalTaskCount);
		} else {
			holder.totalbatchnumber.setText("");
		}
		if (!StringUtils.isNullOrEmpty(outboundTask.FinishedTaskCount)
				&& !StringUtils.isNullOrEmpty(outboundTask.TotalTaskCount)) {
			// These defaults apply when a count is not numeric. "abc" of "12" gives progress 0 of
			// 12. If "40" finished has an unparseable total, 40 equals the default 40 and the
			// finished mark shows.
			int showbatchnumber = 0, totalbatchnumber = 40;
			try {
				showbatchnumber = Integer
						.parseInt(outboundTask.FinishedTaskCount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			try {
				totalbatchnumber = Integer
						.parseInt(outboundTask.TotalTaskCount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Max is set before progress, so a progress above the previous max is not clamped.
			// With an old max of 40, setting 50 first would stick at 40.
			holder.showbatchprogressbar.setMax(totalbatchnumber);
			holder.showbatchprogressbar.setProgress(showbatchnumber);

			// For "7" of "7" the finished mark shows and the batch layout is hidden. Any mismatch
			// shows the layout again, which matters for recycled rows.
			if(totalbatchnumber==showbatchnumber){
				holder.iv_batch_finish_mark.setVisibility(View.VISIBLE);
				holder.ll_batch.setVisibility(View.GONE);
			}else{
				holder.iv_batch_finish_mark.setVisibility(View.GONE);
				holder.ll_batch.setVisibility(View.VISIBLE);
			}

		} else {
			// When either count is missing, the bar is reset to 0 of 40.
			holder.showbatchprogressbar.setProgress(0);
			holder.showbatchprogressbar.setMax(40);
		}
		// 标记无效 标记无效数量
		if (!StringUtils.isNullOrEmpty(outboundTask.MarkedNoEffectCount)) {
			holder.markinvalid.setText(outboundTask.MarkedNoEffectCount);
		} else {
			holder.markinvalid.setText("");
		}
		// 下订单 下单数量
		if (!StringUtils.isNullOrEmpty(outboundTask.OrderedCount)) {
			holder.inputorder.setText(outboundTask.OrderedCount);
		} else {
			holder.inputorder.setText("");
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView starttime = null;
		public TextView endtime = null;
		public ProgressBar showbatchprogressbar = null;
		public TextView showbatchnumber = null;
		public TextView totalbatchnumber = null;
		public TextView markinvalid = null;
		public TextView inputorder = null;
		public ImageView iv_batch_finish_mark=null;//显示批次已完成标记
		public LinearLayout ll_batch=null;//显示批次布局
		public TextView tv_pice_name=null;//显示当前的批次名称

	}
}
