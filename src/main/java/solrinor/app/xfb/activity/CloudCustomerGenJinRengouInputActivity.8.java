package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.solvivo.solrinor.BaseActivity;
import java.util.ArrayList;
import java.util.HashMap;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {


	private MyCustomerInfo info; // 该客户信息
	private CloudGenjinInfo genjinInfo; //认购信息 .::即上次跟进信息
	private ArrayList<ProjnameList> donglist; //栋列表
	private ArrayList<ProjnameList> loucenglist; //楼层列表
	/**
	 * Two constants share tag "5" and NOT has a null tag, so a tag alone cannot tell QIANYUE from
	 * CHENGJIAO.
	 */
	enum CurrentState {
		NOT(null, null),//未选中
		CHANGGUI("0", "常规跟进"),
		DAOFANG("2", "到访"),
		RENGOU("4", "认购"),
		TUIRENGOU("8", "退认购"),
		QIANYUE("5", "签约"),
		CHENGJIAO("5", "成交");

		private String tag;
		private String statutStr;
		private CurrentState(String tag , String statutStr) {
			this.tag = tag;
			this.statutStr = statutStr;
		}
		public String getTag() {
			return tag;
		}
		public String getStatutStr() {
			return statutStr;
		}
	}
	private CurrentState currentPage = CurrentState.RENGOU;
	private Dialog dialog;
	private LinearLayout.LayoutParams params;

	private RelativeLayout rl_louceng_input;
	private RelativeLayout rl_projname_input;
	private TextView tv_louceng;
	private TextView tv_projname;
	private LinearLayout ll_header_right;
	private LinearLayout ll_error;
	private ScrollView sv_body;

	private String[] dongarray;//栋数组

	private String[] loucengarray;//楼层数组

	private String tid;
	private String dongid;
	private String danyuanStr;//单元字符串
	private String danyuan;//单元 
	private String louceng;//楼层
	
	private int size = 1;
	class GetRenGouInfoAsy extends AsyncTask<String, Void, QueryResult<CloudGenjinInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// When the progress dialog is dismissed, the request is cancelled as well, so
					// a closed dialog drops the pending result.
					GetRenGouInfoAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... params) {
			QueryResult<CloudGenjinInfo> result = null;
			if (params == null || params[0] == null) {
				return result;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tid", tid);
				result = HttpApi.getQueryResultByPullXml(params[0], map, "userbehavior", CloudGenjinInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CloudGenjinInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Only this result code counts as success for this request; any other code shows
				// the server's message and the error view.
				if ("19501".equals(result.result)) {
					// Exactly one previous follow-up record is expected; zero or several are
					// treated as a failure.
					if (result.getList() == null || result.getList().size()!=1) {
						Utils.toast(mContext,"数据获取失败请重试",true);
						ll_error.setVisibility(View.VISIBLE);
						sv_body.setVisibility(View.GONE);
						ll_header_right.setVisibility(View.GONE);
					}else {
						genjinInfo = result.getList().get(0);
						// The charge pattern and service money always come from the customer info,
						// overwriting whatever the server returned.
						genjinInfo.chargepattern=info.chargepattern;
						genjinInfo.servicemoney=info.servicemoney;
						ll_error.setVisibility(View.GONE);
						sv_body.setVisibility(View.VISIBLE);
						ll_header_right.setVisibility(View.VISIBLE);
						currentPage = CurrentState.RENGOU;
						String str = genjinInfo.is_other;
						if (!StringUtils.isNullOrEmpty(str)) {
							louOther(genjinInfo, str);
						}
						// louOther runs before initPage, so the page is built from the adjusted
						// record.
						initPage();
						// The building list is fetched only after genjinInfo is set, because its
						// result is matched against genjinInfo.lounum and genjinInfo.danyuan.
						new GetLouListAsy().execute(new String[]{"310.aspx"});
					}
				}else {
					Utils.toast(mContext,result.message,true);
					ll_error.setVisibility(View.VISIBLE);
					sv_body.setVisibility(View.GONE);
					ll_header_right.setVisibility(View.GONE);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
				ll_error.setVisibility(View.VISIBLE);
				sv_body.setVisibility(View.GONE);
				ll_header_right.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 已选楼栋和单元时获取楼层列表，未选楼栋时获取楼栋列表，并弹出选择框
	 * */
	class GetLoupInfoListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>> {

		@Override
		protected void onPreExecute() {
			dialog=Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			if (params == null || params[0] == null) {
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("newcode", info.newcode);
			map.put("city", info.city);
			// Building and unit are sent only when both are set; the result is then read as
			// floors, otherwise as buildings.
			if (!StringUtils.isNullOrEmpty(dongid)&&!StringUtils.isNullOrEmpty(danyuan)) {
					map.put("danyuan", danyuan);
					map.put("dongid", dongid);
			}
			try {
				result = HttpApi.getQueryResultByPullXml(params[0], map, "one", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {
					if (!StringUtils.isNullOrEmpty(dongid)&&!StringUtils.isNullOrEmpty(danyuan)) {//楼层
						if (result.getList() != null && result.getList().size() > 0) {
							if (loucenglist != null) {
								loucenglist.clear();
							}
							loucenglist.addAll(result.getList());
							int size = loucenglist.size();
							// Two extra slots hold "其他" and "取消" after the real entries, e.g. 3
							// floors give length 5 with those at indices 3 and 4.
							loucengarray = new String[size + 2];
							for (int i = 0; i < size; i++) {
								loucengarray[i] = loucenglist.get(i).louceng;
							}
						} else {
							if (loucenglist == null) {
								loucenglist = new ArrayList<ProjnameList>();
							}
							if (loucenglist != null && loucenglist.size() > 0) {
								loucenglist.clear();
							}
							loucengarray = new String[2];
						}
						// The list size equals the number of real entries, so these indices are
						// always the two extra slots.
						loucengarray[loucenglist.size()] = "其他";
						loucengarray[loucenglist.size() + 1] = "取消";
						showDialog("请选择楼层", loucengarray, tv_louceng,rl_louceng_input);
					}else if (StringUtils.isNullOrEmpty(dongid)) {
						if (result.getList() != null && result.getList().size() > 0) {
							if (donglist != null) {
								donglist.clear();
							}
							donglist.addAll(result.getList());
							int size = donglist.size();
							dongarray = new String[size + 2];
							for (int i = 0; i < size; i++) {
								dongarray[i] = donglist.get(i).dongname;
							}
						} else {
							if (donglist == null) {
								donglist = new ArrayList<ProjnameList>();
							}
							if (donglist != null && donglist.size() > 0) {
								donglist.clear();
							}
							dongarray = new String[2];
						}
						dongarray[donglist.size()] = "其他";
						dongarray[donglist.size() + 1] = "取消";
						showDialog("请选择楼栋",  dongarray,tv_projname,rl_projname_input);
					}
				} else {
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "信息获取失败，请重试！" : result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	/**
	 * 获取楼盘的所有楼栋
	 * */
	class GetLouListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>> {

		@Override
		protected void onPreExecute() {
			dialog=Utils.showProcessDialog(mContext, "楼栋数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			if (params == null || params[0] == null) {
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("newcode", info.newcode);
			map.put("city", info.city);
			try {
				result = HttpApi.getQueryResultByPullXml(params[0], map, "one", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {
					if (result.getList() != null && result.getList().size() > 0) {
						if (donglist != null) {
							donglist.clear();
						}
						donglist.addAll(result.getList());
						int size = donglist.size();
						dongarray = new String[size + 2];
						for (int i = 0; i < size; i++) {
							dongarray[i] = donglist.get(i).dongname;

							// 与上次跟进的楼栋一致时，记下楼栋ID和单元字符串
							if (dongarray[i].equals(genjinInfo.lounum)) {
								dongid = donglist.get(i).dongid;
								danyuanStr = donglist.get(i).danyuan;
							}
						}
						if (!StringUtils.isNullOrEmpty(danyuanStr)) {
							// Units are separated by "|", which must be escaped because split
							// takes a regex, e.g. "1|2|3" gives three units.
							String[] temparr = danyuanStr.split("\\|");
							int len = temparr.length;
							for (int i = 0; i < len; i++) {
								// Compared after trimming, but the untrimmed server value is kept
								// so later requests send it as the server gave it.
								if (temparr[i].trim().equals(genjinInfo.danyuan.trim())) {
									danyuan = temparr[i];
								}
							}
						}
					} else {
						if (donglist == null) {
							donglist = new ArrayList<ProjnameList>();
						}
						if (donglist != null && donglist.size() > 0) {
							donglist.clear();
						}
						dongarray = new String[2];
					}
					// The array is only prepared here; no selection dialog is shown by this task.
					dongarray[donglist.size()] = "其他";
					dongarray[donglist.size() + 1] = "取消";
				} else {
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "楼栋信息获取失败，请重试！" : result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
}
