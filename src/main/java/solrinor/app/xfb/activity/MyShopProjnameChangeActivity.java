/*
 * Shows the user's projects and switches the current shop project to the one tapped. onCreate uses
 * the list cached in mApp, or fetches it with GetApproveHouseAsy when that is empty; the task also
 * caches the list and records the first approved project. MyAdapter marks the row whose name
 * equals sel_projname. A row tap saves that project through mApp.setShop_projname and closes the
 * screen without setting a result.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/*
 * 楼盘切换
 */

public class MyShopProjnameChangeActivity extends BaseActivity {
	private ListView listview_myshop_projname;
	/**
	 * Projects listed by MyAdapter; replaced in onCreate by the list cached in mApp, which may be
	 * null.
	 */
	private ArrayList<ProjnameList> projnamelist = new ArrayList<ProjnameList>();

	private LayoutInflater inflater = null;
	private String sel_projname = null;
	private MyAdapter adapter = null;
	private LinearLayout ll_error = null;
	/**
	 * Current shop project, replaced by the tapped row just before it is saved to mApp.
	 */
	private ProjnameList info = null;
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_myshop_projname_listview, 1);
		setTitle("返回", "楼盘切换", "");
		initView();
		projnamelist = mApp.getListprojs();
		// An empty or missing cache starts a fetch; otherwise the cached list is shown and the
		// error view hidden.
		if (projnamelist == null || projnamelist.size() == 0) {
			new GetApproveHouseAsy().execute();
		} else {
			adapter.notifyDataSetChanged();
			listview_myshop_projname.setVisibility(View.VISIBLE);
			ll_error.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// The current shop project for the logged-in user is read from mApp; its name in
		// sel_projname decides which row shows the check mark.
		info = mApp.getShop_projname(mApp.getUserInfo_Xfb());
		sel_projname = mApp.getShop_projname(mApp.getUserInfo_Xfb()).projname;
		inflater = LayoutInflater.from(this);
		listview_myshop_projname = (ListView) findViewById(R.id.listview_myshop_projname);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		adapter = new MyAdapter();
		listview_myshop_projname.setAdapter(adapter);
		// Tapping the error view repeats the fetch.
		ll_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new GetApproveHouseAsy().execute();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that is still showing, so it is not left attached to a
		// finished activity.
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are drawn.
			return projnamelist == null ? 0 : projnamelist.size();
		}

		@Override
		public Object getItem(int position) {
			return projnamelist == null ? null : projnamelist.get(position);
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
				convertView = inflater.inflate(
						R.layout.xfb_myshop_projnames, null);
				holder.tv_projname = (TextView) convertView
						.findViewById(R.id.tv_myshop_projname);
				holder.iv_check = (ImageView) convertView
						.findViewById(R.id.tv_myshop_projname_choice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listener below can capture this row's project.
			final ProjnameList info = projnamelist.get(position);
			holder.tv_projname.setText(info.projname);
			// Only the row whose projname equals sel_projname shows the check image.
			if (sel_projname.equals(info.projname)) {
				holder.iv_check.setVisibility(View.VISIBLE);
			} else {
				holder.iv_check.setVisibility(View.GONE);
			}
			// Each bind sets a new listener, so a recycled row always acts on the project it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The choice is saved to mApp for the current user and the screen finishes at
					// once; the caller gets no result intent, so the change reaches it only
					// through mApp.
					sel_projname = info.projname;
					MyShopProjnameChangeActivity.this.info = info;
					adapter.notifyDataSetChanged();
					mApp.setShop_projname(MyShopProjnameChangeActivity.this.info,
							mApp.getUserInfo_Xfb());
					MyShopProjnameChangeActivity.this.finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv_check;
			TextView tv_projname;
		}

	}

	class GetApproveHouseAsy extends
			AsyncTask<Void, Void, QueryResult<ProjnameList>> {
		/**
		 * Fields of the task itself; onPostExecute fills them and also copies them into mApp.
		 */
		public String approve_house;
		public String approve_house_name;

		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		};

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			QueryResult<ProjnameList> proj_list = null;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);

			try {
				// Requests 50.aspx with the user's userid and the "usernewcode" key; an exception
				// leaves proj_list null.
				proj_list = HttpApi.getQueryResultByPullXml("50.aspx", map,
						"usernewcode", ProjnameList.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return proj_list;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Only "2500" counts as success; other codes hide the list, show the retry view
				// and toast the server message.
				if (result.result.equals("2500")) {
					listview_myshop_projname.setVisibility(View.VISIBLE);
					ll_error.setVisibility(View.GONE);
					ArrayList<ProjnameList> listprojs = result.getList();
					if (listprojs != null && listprojs.size() > 0) {
						mApp.setListprojs(listprojs);
						// The loop stops at the first project whose is_zygw_house is "1", so later
						// approved projects are ignored.
						for (int i = 0; i < listprojs.size(); i++) {
							if (listprojs.get(i) != null && !StringUtils
											.isNullOrEmpty(listprojs.get(i).is_zygw_house)
									&& listprojs.get(i).is_zygw_house
											.equals("1")) {
								approve_house = listprojs.get(i).newcode;
								approve_house_name = listprojs.get(i).projname;
								mApp.setApprove_house(approve_house);
								mApp.setApprove_house_name(approve_house_name);
								break;
							}
						}
						if (projnamelist != null) {
							projnamelist.clear();
							projnamelist.addAll(listprojs);
						} else {
							projnamelist = listprojs;
						}
						
					}else {
						// An empty result leaves an empty, non-null list, so the adapter shows no
						// rows.
						if (projnamelist != null) {
							projnamelist.clear();
						} else {
							projnamelist = new ArrayList<ProjnameList>();
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					listview_myshop_projname.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					Utils.toast(mContext, result.message, true);
				}
			} else {
				// A null result, from a failed or thrown request, shows the network toast and the
				// retry view.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
				listview_myshop_projname.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
			}
		}
	}

}
