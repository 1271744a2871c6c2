/*
 * Lets the user pick up to three main-sale projects from their project list and returns the chosen
 * names to the caller. onCreate splits the space-separated "saledhouse" extra into names, takes
 * the project list cached in mApp, and puts the matching projects into selectList. If the cache is
 * empty, GetApproveHouseAsy fetches the list, caches it, records the first approved project and
 * redoes the matching. MyShopInfosAdapter draws each project with a check mark while selectList
 * holds it, and a row tap toggles that membership. Header mode 1 returns the selection joined by
 * spaces.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

public class MyShopInfosSaleActivity extends BaseActivity {
	private ListView lv_myshop_infos;
	private TextView tv_putong_pro;
	/**
	 * Projects shown by the adapter; onCreate replaces it with the list cached in mApp, which may
	 * be null, and the fetch task refills it.
	 */
	private ArrayList<ProjnameList> projnamelist = new ArrayList<ProjnameList>();

	private LinearLayout ll_error;
	private LayoutInflater inflater = null;
	private MyShopInfosAdapter adapter = null;
	Dialog dialog = null;
	private String sel_projname = null;
	/**
	 * Names from the "saledhouse" extra; list is a fixed-size Arrays.asList view of this array,
	 * and the code only reads it.
	 */
	String[] arrayStr = new String[] {};
	List<String> list = new ArrayList<String>();
	List<ProjnameList> strList = new ArrayList<ProjnameList>();

	public String approve_house;// 主要指已认证资格的项目newcode
	private String saledhouse;// 已选主售楼盘名称，以空格分隔
	public String approve_house_name;// 主要指已认证资格的项目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_myshop_infos_list, 1);
		setTitle("返回", "楼盘选择", "完成");
		initview();
		projnamelist = mApp.getListprojs();
		saledhouse = getIntent().getStringExtra("saledhouse");
		// For example "A B" yields ["A", "B"]; two spaces in a row would produce an empty name
		// that matches no project.
		arrayStr = saledhouse.split(" ");
		list = Arrays.asList(arrayStr);
		// An empty or missing cache starts a fetch; otherwise the cached list is shown at once and
		// the error view hidden.
		if (projnamelist == null || projnamelist.size() == 0) {
			new GetApproveHouseAsy().execute();
		} else {
			adapter.notifyDataSetChanged();
			lv_myshop_infos.setVisibility(View.VISIBLE);
			ll_error.setVisibility(View.GONE);
		}

		// Each saved name is compared with every cached project's projname, and matches go into
		// selectList so their rows start checked; with an empty cache nothing matches here and the
		// fetch task does the matching.
		if (!list.isEmpty()) {
			for (String proj : list) {
				if (projnamelist != null) {
					for (int i = 0; i < projnamelist.size(); i++) {
						ProjnameList projnewcode = (ProjnameList) adapter
								.getItem(i);
						String newcode = projnewcode.projname;
						if (proj.equals(newcode)) {
							selectList.add((ProjnameList) adapter.getItem(i));
						}
					}
				}
			}
		} else {
			return;
		}

	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Mode 1 returns the selection as the "projname" extra with RESULT_OK; mode 0 finishes
		// with no result set.
		if (mode == 1) {
			StringBuilder sBuilder = new StringBuilder();
			// Each name is followed by a space and trim drops the last one, so selections A and B
			// give "A B", the same format as the "saledhouse" extra.
			for (ProjnameList projname : selectList) {
				sBuilder.append(projname.projname + " ");
			}
			System.out.println("Serializable--" + (Serializable) selectList);
			Intent intent = new Intent();
			intent.putExtra("projname", sBuilder.toString().trim());
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		} else if (mode == 0) {
			finish();
		}
	}

	private void initview() {
		sel_projname = mApp.getShop_projname(mApp.getUserInfo_Xfb()).projname;
		lv_myshop_infos = (ListView) findViewById(R.id.lv_myshop_infos);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		tv_putong_pro = (TextView) findViewById(R.id.tv_putong_pro);
		inflater = LayoutInflater.from(this);
		adapter = new MyShopInfosAdapter();
		lv_myshop_infos.setAdapter(adapter);
		ll_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new GetApproveHouseAsy().execute();
			}
		});
		lv_myshop_infos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				ProjnameList projname = (ProjnameList) adapter.getItem(arg2);
				if (projname != null) {
					// With three projects selected, tapping a fourth only shows the toast, while
					// tapping one of the three still removes it.
					if (selectList.size() > 2
							&& !selectList.contains(projname)) {
						toast("最多选择3个主售楼盘");
					} else {
						// Taps toggle: a selected project is removed, any other is added, then the
						// list redraws its check marks.
						if (selectList.contains(projname)) {
							selectList.remove(projname);
						} else {
							selectList.add(projname);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	class GetApproveHouseAsy extends
			AsyncTask<Void, Void, QueryResult<ProjnameList>> {

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			// Stays null when the request throws, which onPostExecute reports as no network.
			QueryResult<ProjnameList> proj_list = null;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);

			try {
				// Requests 50.aspx with the user's userid and the "usernewcode" key, yielding a
				// QueryResult of ProjnameList.
				proj_list = HttpApi.getQueryResultByPullXml("50.aspx", map,
						"usernewcode", ProjnameList.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return proj_list;
		}

		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		};

		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			// The progress dialog from onPreExecute is closed before any result handling.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "2500" is the only code handled as success; any other code hides the list, shows
				// the tappable error view for a retry and toasts the server's message.
				if (result.result.equals("2500")) {
					lv_myshop_infos.setVisibility(View.VISIBLE);
					ll_error.setVisibility(View.GONE);
					ArrayList<ProjnameList> listprojs = result.getList();
					if (listprojs != null && listprojs.size() > 0) {
						mApp.setListprojs(listprojs);
						// Only the first project whose is_zygw_house is "1" becomes the approved
						// project, stored on the activity and in mApp; with no such project the
						// earlier values stay.
						for (int i = 0; i < listprojs.size(); i++) {
							if (listprojs.get(i) != null
									&& !StringUtils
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
						// A null field simply takes listprojs; otherwise the existing list is
						// emptied and refilled.
						if (projnamelist != null) {
							projnamelist.clear();
							projnamelist.addAll(listprojs);
						} else {
							projnamelist = listprojs;
						}
						// The saved names are matched again now that the project list is loaded.
						for (String proj : list) {
							for (ProjnameList item : projnamelist) {
								if (proj.equals(item.projname)) {
									selectList.add(item);
								}
							}
						}

					} else {
						// An empty result leaves an empty, non-null list, so getCount returns 0.
						if (projnamelist != null) {
							projnamelist.clear();
						} else {
							projnamelist = new ArrayList<ProjnameList>();
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					lv_myshop_infos.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					Utils.toast(mContext, result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
				lv_myshop_infos.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
			}
		}

	}

	class MyShopInfosAdapter extends BaseAdapter {
		public Map<Integer, Boolean> mapChecked = new HashMap<Integer, Boolean>();

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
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
			// Rows are inflated once and then reused; the ViewHolder stored as the tag saves
			// repeated findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.xfb_myshop_infos, null);
				holder.iv_myshop_infos = (ImageView) convertView
						.findViewById(R.id.iv_myshop_infos);
				holder.tv_myshop_infos = (TextView) convertView
						.findViewById(R.id.tv_myshop_infos);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProjnameList info = projnamelist.get(position);
			holder.tv_myshop_infos.setText(info.projname);
			// The check mark follows selectList membership, so every notifyDataSetChanged after a
			// change redraws it.
			if (selectList.contains(info)) {
				holder.iv_myshop_infos.setVisibility(View.VISIBLE);
			} else {
				holder.iv_myshop_infos.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv_myshop_infos;
		TextView tv_myshop_infos;
	}
	
	/**
	 * Projects the user has chosen; item taps only add while it holds fewer than three, and
	 * handleHeaderEvent reads it to build the result.
	 */
	private List<ProjnameList> selectList = new ArrayList<ProjnameList>();

}
