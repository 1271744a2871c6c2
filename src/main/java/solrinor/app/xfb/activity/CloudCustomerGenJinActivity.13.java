package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.solrinor.BaseActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import solrinor.app.xfb.entity.AnCahangInfo;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 跟进客户类
 */
public class CloudCustomerGenJinActivity extends BaseActivity {
	private LinearLayout.LayoutParams params;
	private MyCustomerInfo info;
	private EditText et_cloud_genjin;
	private String voiceNetPath = null;
	private int size = 1;
	enum CurrentState {
		/**
		 * QIANYUE and CHENGJIAO both carry tag "5", so the tag alone cannot tell them apart. The
		 * status checks below compare statutStr instead. NOT has null for both fields.
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), TUIRENGOU(
				"8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO("5", "成交");
		private String tag;
		private String statutStr;

		private CurrentState(String tag, String statutStr) {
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

	private CurrentState currentPage = CurrentState.CHANGGUI;
	/**
	 * Holds the state the user asked to switch to. It becomes currentPage only after
	 * GetGenJinStatusAsy gets "100", so it must be set before that task runs.
	 */
	private CurrentState tempPage = null;

	private RelativeLayout rl_louceng_input,rl_projname_input;
	private TextView tv_louceng,tv_projname;
	private Dialog dialog;
	private CloudGenjinInfo rengouGenjin;
	private GetRenGouInfoAsy rengouAsy;
	
	
	//选择到访人
	private RelativeLayout rl_daofang_person;
	/**
	 * Loads the people who can be picked for a visit follow-up. The row is shown only when the
	 * server returns "100" with a non-empty list.
	 */
	class GetDaofangPersionListAsy extends
			AsyncTask<String, Void, QueryResult<AnCahangInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog, for example with the back key, cancels the request.
			// Android then skips onPostExecute.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dlg) {
					GetDaofangPersionListAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<AnCahangInfo> doInBackground(String... params) {
			QueryResult<AnCahangInfo> result = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("aid", info.aid);
					result = HttpApi.getQueryResultByPullXml(params[0], maps,
							"item", AnCahangInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(QueryResult<AnCahangInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {
					// An empty list and code "102" both hide the row. Any other code leaves it as
					// it was.
					if (null == result.getList() || result.getList().size() <= 0) {
						//隐藏选择到访人选行
						rl_daofang_person.setVisibility(View.GONE);
					} else {
						//有到访人选择行
						rl_daofang_person.setVisibility(View.VISIBLE);
						//处理到访人列表
						if (null != persionlist) {
							persionlist.clear();
						} else {
							persionlist = new ArrayList<AnCahangInfo>();
						}
						persionlist.addAll(result.getList());
						
						rl_daofang_person.setVisibility(View.VISIBLE);
						int length = persionlist.size();
						// choose_anchang is index-aligned with persionlist, so the name at i
						// belongs to persionlist.get(i).
						choose_anchang = new String[length];
						for (int i = 0; i < length; i++) {
							choose_anchang[i] = persionlist.get(i).RealName;
						}
					}
				} else if("102".equals(result.result)){
					//隐藏选择到访人选行
					rl_daofang_person.setVisibility(View.GONE);
				}
			} else {
				// Any exception in doInBackground also yields null, so parse errors show this
				// network message too.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	class GetLouListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>> {
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			if (params != null && params[0] != null) {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("newcode", info.newcode);
				maps.put("city", info.city);
				try {
					result = HttpApi.getQueryResultByPullXml(params[0], maps,
							"one", ProjnameList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
					if (null == result.getList() || result.getList().size() <= 0) {
						if (donglist == null) {
							donglist = new ArrayList<ProjnameList>();
						} else if (donglist != null && donglist.size() > 0) {
							donglist.clear();
						}
						// Only the two trailing entries remain here, "其他" and "取消".
						dongarray = new String[2];
					} else {
						if (null != donglist) {
							donglist.clear();
						}
						donglist.addAll(result.getList());
						int length = donglist.size();
						// Two extra slots hold "其他" and "取消". For example, 3 buildings give an
						// array of 5, with "其他" at index 3 and "取消" at index 4.
						dongarray = new String[length + 2];
						for (int i = 0; i < length; i++) {
							dongarray[i] = donglist.get(i).dongname;
							// Preselects the building whose name matches the subscription record's
							// lounum. If several match, the last one wins. rengouGenjin must
							// already be set.
							if (dongarray[i].equals(rengouGenjin.lounum)) {
								dongid = donglist.get(i).dongid;
								danyuanStr=donglist.get(i).danyuan;
							}
						}
						if(!StringUtils.isNullOrEmpty(danyuanStr)){
							// The units come as one "|"-separated string. The bar is escaped
							// because split takes a regex.
							String checkdanyuan[] = danyuanStr.split("\\|");
							int length2 = checkdanyuan.length;
							for (int i = 0; i < length2; i++) {
								// The comparison trims both sides, but the untrimmed piece is what
								// gets stored.
								if(checkdanyuan[i].trim().equals(rengouGenjin.danyuan.trim())){
									danyuan=checkdanyuan[i];
								}
							}
						}
					}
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
	
	private ArrayList<ProjnameList> donglist;
	private String[] dongarray;
	private String dongid;
	private String danyuan;
	private String danyuanStr;
	
	// 楼栋信息
	class GetLoupInfoListAsy extends
			AsyncTask<String, Void, QueryResult<ProjnameList>> {
		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在加载，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> data = null;
			if (params == null || params[0] == null) {
				return null;
			}

			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("newcode", info.newcode);
			maps.put("city", info.city);
			// danyuan is sent only together with dongid. Together they select the floor list
			// instead of the building list.
			if(!StringUtils.isNullOrEmpty(dongid)){
				maps.put("dongid", dongid);
			}
			if(!StringUtils.isNullOrEmpty(dongid)&&!StringUtils.isNullOrEmpty(danyuan)){
				maps.put("danyuan", danyuan);
			}
			try {
				data = HttpApi.getQueryResultByPullXml(params[0], maps, "one",
						ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;

		}

		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {

					// Both dongid and danyuan set means a floor list. An empty dongid means a
					// building list. If dongid is set without danyuan, no picker opens.
					if (!StringUtils.isNullOrEmpty(dongid) && !StringUtils.isNullOrEmpty(danyuan)) {// 楼层列表
						if (null == result.getList() || result.getList().size() <= 0) {
							if (loucenglist == null) {
								loucenglist = new ArrayList<ProjnameList>();
							} else if (loucenglist != null
									&& loucenglist.size() > 0) {
								loucenglist.clear();
							}
							loucengarray = new String[2];
						} else {
							if (null != loucenglist) {
								loucenglist.clear();
							}
							loucenglist.addAll(result.getList());
							int length = loucenglist.size();
							loucengarray = new String[length + 2];
							for (int i = 0; i < length; i++) {
								loucengarray[i] = loucenglist.get(i).louceng;
							}
						}
						// Same layout as the building array: for n floors, "其他" is at n and "取消"
						// at n+1.
						loucengarray[loucenglist.size()] = "其他";
						loucengarray[loucenglist.size() + 1] = "取消";

						showDialog("请选择楼层", loucengarray, tv_louceng,
								rl_louceng_input, 3);

					} else if (StringUtils.isNullOrEmpty(dongid)) {// 楼栋列表
						if (null == result.getList() || result.getList().size() <= 0) {
							if (donglist == null) {
								donglist = new ArrayList<ProjnameList>();
							} else if (donglist != null && donglist.size() > 0) {
								donglist.clear();
							}
							dongarray = new String[2];
						} else {
							if (null != donglist) {
								donglist.clear();
							}
							donglist.addAll(result.getList());
							int length = donglist.size();
							dongarray = new String[length + 2];
							for (int i = 0; i < length; i++) {
								dongarray[i] = donglist.get(i).dongname;
							}
						}
						dongarray[donglist.size()] = "其他";
						dongarray[donglist.size() + 1] = "取消";
						
						showDialog("请选择楼栋", dongarray, tv_projname,rl_projname_input,3);
					}
				} else {
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message) ? "信息获取失败，请重试！" : result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	private String louceng;
	private ArrayList<ProjnameList> loucenglist;
	private String[] loucengarray;
	class GetGenJinStatusAsy extends AsyncTask<String, Void, QueryResult> {
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dlg) {
					GetGenJinStatusAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult doInBackground(String... params) {
			QueryResult result = null;
			if (params != null && params[0] != null) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();

					maps.put("newcode", info.newcode);
					maps.put("phone", info.mobile);
					maps.put("mainid", info.mainid);

					result = HttpApi.getBeanByPullXml(params[0], maps,
							QueryResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {
					// Subscription, signing and deal states first load the existing subscription
					// record from 287.aspx. The page does not switch here.
					String tempState=tempPage.getStatutStr();
					if(CurrentState.RENGOU.getStatutStr().equals(tempState)||CurrentState.CHENGJIAO.getStatutStr().equals(tempState)||CurrentState.QIANYUE.getStatutStr().equals(tempState)){
						// Cancels any earlier subscription request so only one can write its
						// result.
						if (rengouAsy != null) {
							rengouAsy.cancel(true);
							rengouAsy = null;
						}
						rengouAsy = new GetRenGouInfoAsy();
						rengouAsy.execute("287.aspx");
					}else {
						// Pictures, the voice path and the draft text are cleared so input from
						// the previous state does not carry into the new one.
						clearPic();
						// 切换页面
						currentPage = tempPage;
						voiceNetPath = null;
						et_cloud_genjin.setText("");
						initPage();
						if (CurrentState.DAOFANG.getStatutStr().equals(tempState)) {// 获取到访人列表
							new GetDaofangPersionListAsy().execute("372.aspx");
						}
					}
				} else if ("101".equals(result.result)) {
					// The server message is shown as-is, even when empty.
					Utils.toast(mContext, result.message, true);
				} else {
					Utils.toast(mContext,
							StringUtils.isNullOrEmpty(result.message) ? "获取失败请重试！"
									: result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	private List<AnCahangInfo> persionlist;
	private String[] choose_anchang;
}
