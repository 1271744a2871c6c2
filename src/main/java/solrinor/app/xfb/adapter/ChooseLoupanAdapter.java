/*
 * Shows a list of ProjectInfo rows, each with the project name and a remote picture, reusing row
 * views through a ViewHolder kept as the view's tag. A single RemoteImageManager, built from the
 * context, loads each picture from a path that ImageUtils derives from titlepic_ with 200 and 180
 * as arguments.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.ProjectInfo;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.view.RemoteImageView;

public class ChooseLoupanAdapter extends BaseListAdapter<ProjectInfo> {
	private RemoteImageManager manager;

	public ChooseLoupanAdapter(Context context, List<ProjectInfo> loupanlist) {
		super(context, loupanlist);
		manager = new RemoteImageManager(mContext);
	}

	public class ViewHolder {
		public TextView tv_projname;
		public RemoteImageView iv_pic;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder viewHolder =null;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xfb_chooseloupan_list_item, null);
			viewHolder.tv_projname = (TextView) convertView.findViewById(R.id.tv_projname);
			viewHolder.iv_pic = (RemoteImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		ProjectInfo loupan = mValues.get(position);
		viewHolder.tv_projname.setText(loupan.projname_);
		// Runs on every bind, including recycled rows, so each reused image view gets the current
		// row's path; the drawable resource is passed as the default.
		manager.download(ImageUtils.getImgPath(loupan.titlepic_,200,180), viewHolder.iv_pic, R.drawable.xfb_dynamic_default);
		return convertView;
	}

}
