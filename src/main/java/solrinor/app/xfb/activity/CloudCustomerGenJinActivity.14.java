package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import com.solvivo.solrinor.BaseActivity;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import solrinor.app.xfb.entity.AnCahangInfo;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/** 
 * 描述 : 客户跟进
 * 
 */

public class CloudCustomerGenJinActivity extends BaseActivity{

	private String currentBtnTag = "", genjin = null;

	private Dialog dialog;
	private int voiceTime = 0;

	private String voiceNetPath = null;

	private MyCustomerInfo info;
	private int size = 1;
	
	private LinearLayout.LayoutParams params; 
	

	private DecimalFormat df;

	StringBuffer urlsBuilder = new StringBuffer();// 拍照上传到服务器
	private StringBuffer urlsQuekeBuilder;
	private StringBuffer urlsTepiBuilder;

	private List<AnCahangInfo> persionlist;
	private int anchang_pos;	
	private CurrentState currentPage = CurrentState.CHANGGUI;
	private CurrentState tempPage = null;
	
	private String CHOOSE_TYPE1;
	private String CHOOSE_TYPE2;
	private String CHOOSE_TYPE3;
	private String CHOOSE_TYPE4;
	private CloudGenjinInfo rengouGenjin;
	private String danyuan;
	private String louceng;

	enum CurrentState {
		NOT(null, null),
		CHANGGUI("0","常规跟进"),DAOFANG("2","到访"),
		RENGOU("4","认购"),TUIRENGOU("8","退认购"),
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so the server receives the same salestatus for both
		 * and the save sends the same fields for them. NOT has a null tag and a null label.
		 */
		QIANYUE("5","签约"),CHENGJIAO("5","成交");
		private String tag,statutStr;
		CurrentState(String tag,String statutStr){
			this.tag = tag;
			this.statutStr = statutStr;
		}
		public String getTag(){
			return tag;
		}
		public String getStatutStr(){
			return statutStr;
		}
	}

	// 获取认购成交
	class GetRenGouInfoAsy extends AsyncTask<String, Void, QueryResult<CloudGenjinInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog while loading cancels this request.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<CloudGenjinInfo> doInBackground(String... arg0) {
			QueryResult<CloudGenjinInfo> queryResult = null;
			// Without a request path, the task returns null and shows the no-network toast.
			if (arg0 != null && arg0[0] != null) {
				try {
					HashMap<String, String> mapvalue = new HashMap<String, String>();
					mapvalue.put("newcode", info.newcode);
					mapvalue.put("phone",info.mobile);
					mapvalue.put("mainid", info.mainid);
					// tempPage must be set before this task runs. If it is null, the exception is
					// caught, the result is null, and the user sees the no-network toast.
					mapvalue.put("salestatus", tempPage.getTag());
					queryResult = HttpApi.getQueryResultByPullXml(arg0[0], mapvalue, "info", CloudGenjinInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<CloudGenjinInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("16500".equals(result.result)) {
					// Exactly one record is accepted. An empty list or several records are treated
					// as a failure.
					if(result.getList() != null && result.getList().size() == 1){
						rengouGenjin = result.getList().get(0);
						// Only a subscription load also needs is_rengou "100" before the page
						// opens. Otherwise the server's message, or a default text, is shown.
						if(CurrentState.RENGOU.getTag().equals(tempPage.getTag())){
							if("100".equals(rengouGenjin.is_rengou)){
								initMyPage();
							}else{
								Utils.toast(mContext, StringUtils.isNullOrEmpty(rengouGenjin.rengou_message)?"数据获取失败,请重试！":rengouGenjin.rengou_message,true);
							}
						}else{
							initMyPage();
						}
					}else{
						Utils.toast(mContext,"数据获取失败请重试",true);
					}
					
				} else {
					Utils.toast(mContext, result.message,true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",true);
			}
		}

	}

	// 数据保存
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {
		private boolean isCancel, isDraft;
		private String genjin;
		public SaveDetailAsy(String genjin, boolean isDraft) {
			super();
			this.genjin = genjin;
			this.isDraft = isDraft;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// dialog is shared with GetRenGouInfoAsy, so this closes whichever dialog was shown
			// last.
			dialog.dismiss();
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");

		}

		@Override
		protected QueryScoreResult doInBackground(String... arg0) {
			QueryScoreResult queryResult = null;
			// isCancel is only checked before the request starts. Cancelling later does not stop
			// the post.
			if (arg0 != null && arg0[0] != null && !isCancel) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", mApp.getUserInfo_Xfb().userid);											
					params.put("desc_text", genjin);
					if(!StringUtils.isNullOrEmpty(voiceNetPath)){
						// Voice is sent as path and recorded length joined by "|", e.g. "path|12".
						params.put("voice", voiceNetPath+"|"+voiceTime);
					}
					
					// Photos go under pic_url only on the visit, subscription and signing pages.
					// On DAOFANG, a non-empty urlsQuekeBuilder later replaces this value under the
					// same key.
					if(currentPage != CurrentState.NOT && currentPage != CurrentState.CHANGGUI){//在认购成交页面拍的照片
						if(urlsBuilder != null && urlsBuilder.length() > 0) {
							params.put("pic_url", urlsBuilder.toString());
						}
					}
					
					// With no page selected, the button tag decides the status. CHANGGUI sends no
					// salestatus at all.
					if(currentPage == CurrentState.NOT){
						params.put("salestatus", currentBtnTag);
					}else{
						if(currentPage == CurrentState.DAOFANG
								||currentPage == CurrentState.RENGOU
								||currentPage == CurrentState.QIANYUE
								||currentPage == CurrentState.CHENGJIAO 
								||currentPage == CurrentState.TUIRENGOU) {
							params.put("salestatus", currentPage.getTag());
						}
					}
							
					params.put("contactid", info.contactid);
					// mainid is added only for the qudao dianshang mode.
					if(mApp.isQudaoDianShang()){
						params.put("mainid", info.mainid);
					}
					switch (currentPage) {
					case DAOFANG:
						
						if(urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
							params.put("pic_url", urlsQuekeBuilder.toString());
						}
						
						// An anchang_pos of -1 means no on-site person was chosen. The index is
						// also bounds-checked against the list.
						if(persionlist != null && persionlist.size() > 0 && anchang_pos < persionlist.size() && anchang_pos != -1){
							params.put("ac_email", persionlist.get(anchang_pos).Email);
							params.put("ac_userid", persionlist.get(anchang_pos).UserID);
						}
						
						break;
					case RENGOU:
						// Only the subscription save carries the draft flag.
						params.put("draft", isDraft ? "1" : "0");
						params.put("area", rengouGenjin.area);
	
						// An empty total is sent as 0 instead of failing the parse.
						Double total = Double.valueOf(StringUtils.isNullOrEmpty(rengouGenjin.total)?"0":rengouGenjin.total);
						params.put("total",df.format(total));
	
						if(!StringUtils.isNullOrEmpty(rengouGenjin.commission)){
							Double comission = Double.valueOf(rengouGenjin.commission);
							params.put("commission", df.format(comission));
						}
						
						// butie, rengoumoney and ying_butie must hold numeric text here. A parse
						// failure is caught below, and the whole save returns null.
						Double butie = Double.valueOf(rengouGenjin.butie);
						params.put("butie", df.format(butie));
						Double rengoumoney = Double.valueOf(rengouGenjin.rengoumoney);
						params.put("rengou", df.format(rengoumoney));
	
						params.put("danyuan",rengouGenjin.danyuan );
						params.put("louceng", rengouGenjin.louceng);
						params.put("fangnum", rengouGenjin.fangnum);
						params.put("lounum", rengouGenjin.lounum);
						
						Double ying_butie = Double.valueOf(rengouGenjin.ying_butie);
						params.put("ying_butie", df.format(ying_butie));
	
						// The format is
						// "lounum:<islounum>|fangnum:<isfangnum>|louceng:<islouceng>|danyuan:<isdanyuan>".
						params.put("is_other", "lounum:"+rengouGenjin.islounum+"|fangnum:"+rengouGenjin.isfangnum+"|louceng:"+rengouGenjin.islouceng+"|danyuan:"+rengouGenjin.isdanyuan);
	
						params.put("rengoutime", rengouGenjin.rengou_time);
	
						if(urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
							params.put("qkdimg", urlsQuekeBuilder.toString());
						}
	
						// A new recording takes precedence. Otherwise the voice already stored on
						// the record is sent again.
						if(!StringUtils.isNullOrEmpty(voiceNetPath)){
							params.put("voice", voiceNetPath+"|"+voiceTime);
						}else if(!StringUtils.isNullOrEmpty(rengouGenjin.voice )){
							params.put("voice", rengouGenjin.voice);
						}
	
						params.put("serviceMoney", rengouGenjin.servicemoney);
	
						params.put("com_huxing", rengouGenjin.com_huxing);
	
						params.put("butie_huxing", rengouGenjin.butie_huxing);
	
						
						// Each CHOOSE_TYPE must be non-null and non-empty, because only its first
						// character is sent. For example, "1a", "0b", "1c" and "0d" give
						// "1,0,1,0".
						String hux = CHOOSE_TYPE1.charAt(0)+","+CHOOSE_TYPE2.charAt(0)+","+CHOOSE_TYPE3.charAt(0)+","+CHOOSE_TYPE4.charAt(0);
						
						params.put("HuXing_Combo", hux);
						params.put("ChannelMemberIncome", rengouGenjin.ChannelMemberIncome);
						params.put("ChannelEnterpriseIncome", rengouGenjin.ChannelEnterpriseIncome);
						params.put("ChannelActualIncome", rengouGenjin.ChannelActualIncome);
						
						break;
					// A withdrawal sends only the common fields set above.
					case TUIRENGOU:
						
						break;
					case QIANYUE:
					case CHENGJIAO:
						params.put("paytype", rengouGenjin.paytype);
						params.put("paymoney", rengouGenjin.paymoney);
						
						Double dealmoney = Double.valueOf(StringUtils.isNullOrEmpty(rengouGenjin.dealmoney)?"0":rengouGenjin.dealmoney);
						params.put("dealprice",df.format(dealmoney));
						
						params.put("qianyuetime", rengouGenjin.qianyue_time);
						params.put("area", rengouGenjin.area);
						if(!StringUtils.isNullOrEmpty(rengouGenjin.commission)){
							Double comission = Double.valueOf(rengouGenjin.commission);
							params.put("commission", df.format(comission));
						}
						
						
						Double butie17 = Double.valueOf(StringUtils.isNullOrEmpty(rengouGenjin.butie)?"0":rengouGenjin.butie);
						
						params.put("butie", df.format(butie17));
						Double rengoumoney17 = Double.valueOf(rengouGenjin.rengoumoney);
						params.put("rengou", df.format(rengoumoney17));
						
						params.put("danyuan",rengouGenjin.danyuan );
						params.put("louceng", rengouGenjin.louceng);
						params.put("fangnum", rengouGenjin.fangnum);
						params.put("lounum", rengouGenjin.lounum);
						Double ying_butie17 = Double.valueOf(rengouGenjin.ying_butie);
						params.put("ying_butie", df.format(ying_butie17));
						params.put("is_other", "lounum:"+rengouGenjin.islounum+"|fangnum:"+rengouGenjin.isfangnum+"|louceng:"+rengouGenjin.islouceng+"|danyuan:"+rengouGenjin.isdanyuan);
						
						if(urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
							params.put("qkdimg", urlsQuekeBuilder.toString());
						}
						if(!StringUtils.isNullOrEmpty(voiceNetPath)){
							params.put("voice", voiceNetPath+"|"+voiceTime);
						}else if(!StringUtils.isNullOrEmpty(rengouGenjin.voice )){
							params.put("voice", rengouGenjin.voice);
						}
						
						params.put("serviceMoney", rengouGenjin.servicemoney);
						params.put("com_huxing", rengouGenjin.com_huxing);
						params.put("butie_huxing", rengouGenjin.butie_huxing);
						
						if(urlsTepiBuilder != null && urlsTepiBuilder.length() > 0) {
							params.put("special_img", urlsTepiBuilder.toString());
						}
						String hux1 = CHOOSE_TYPE1.charAt(0)+","+CHOOSE_TYPE2.charAt(0)+","+CHOOSE_TYPE3.charAt(0)+","+CHOOSE_TYPE4.charAt(0);
						params.put("HuXing_Combo", hux1);
						params.put("ChannelMemberIncome", rengouGenjin.ChannelMemberIncome);
						params.put("ChannelEnterpriseIncome", rengouGenjin.ChannelEnterpriseIncome);
						params.put("ChannelActualIncome", rengouGenjin.ChannelActualIncome);
						break;
					default:// 常规和其他
						break;
					}
					
					// arg0[0] is a path relative to HTTP_URL_XF, while GetRenGouInfoAsy passes its
					// argument to HttpApi unchanged.
					String url = NetConstants.HTTP_URL_XF + arg0[0];
					NetManager netManager = new NetManager();
					String xml = netManager.getContentByString(netManager.createPostRequest(url, params));
					queryResult = XmlParserManager.getBean(xml, QueryScoreResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return queryResult;
		}

	}
}
