package solrinor.app.xfb.activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import com.solvivo.solrinor.BaseActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 跟进输入框页面------认购跟进
 */
public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {
    private String TAG = "bai";

    /** 客户信息 */
    private MyCustomerInfo info;
    /**
     * 跟进内容
     */
    private CloudGenjinInfo genjinInfo;
    private Dialog mProcessDialog;
    private Dialog dialog;
    private String imagePath;
    private String genjin = null;// 跟进的内容

    int iTouch = 60;
    boolean closeThreadTouch = true;

    private String mallid;
    private int voiceTime = 0;
    private String voiceNetPath = null;
    private int size = 1;
    StringBuffer urlsBuilder = new StringBuffer();
    private StringBuffer urlsQuekeBuilder;
    private CurrentState currentPage = CurrentState.RENGOU;// 记滤当前所跟进的状态
    private ArrayList<ImageInfo> infos;
    private ArrayList<ImageInfo> queimaglist;
    private LinearLayout.LayoutParams params;
    private Handler handler;

    /**
     * QIANYUE and CHENGJIAO both send tag "5", so the server cannot tell them apart; NOT has a
     * null tag and label.
     */
    enum CurrentState {
        NOT(null, null), CHANGGUI("0", "常规跟进"),// 常规跟进
        DAOFANG("2", "到访"),
        RENGOU("4", "认购"),
        TUIRENGOU("8", "退认购"),
        QIANYUE("5", "签约"),
        CHENGJIAO("5", "成交");

        private CurrentState(String tag, String statutStr) {
            this.tag = tag;
            this.statutStr = statutStr;
        }

        private String tag, statutStr;

        public String getTag() {
            return tag;
        }

        public String getStatutStr() {
            return statutStr;
        }
    }


    // 跟进异步任务
    class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {
        private boolean isDraft;
        private boolean isCancel;
        private String genjin;

        public SaveDetailAsy(String genjin, boolean isDraft) {
            this.genjin = genjin;
            this.isDraft = isDraft;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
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
		protected QueryScoreResult doInBackground(String... params) {
			// params[0] is the path appended to NetConstants.HTTP_URL_XF; without it nothing is
			// sent and the user gets the network-error toast.
			if (params == null || params[0] == null) {
				return null;
			}
			QueryScoreResult result = null;
			// isCancel is checked only here, so a cancel after this point does not stop the
			// request already in progress.
			if (isCancel) {
			    return null;
			}
			try {
			    HashMap<String, String> map = new HashMap<String, String>();
			    map.put("userid", mApp.getUserInfo_Xfb().userid);
			    map.put("contactid", info.contactid);
			    map.put("desc_text", genjin);
			    // Picture URLs are sent for every state except NOT and CHANGGUI, and only after
			    // UploadTask has filled urlsBuilder.
			    if (currentPage != CurrentState.NOT
			            && currentPage != CurrentState.CHANGGUI
			            && urlsBuilder != null) {
			        map.put("pic_url", urlsBuilder.toString());
                }
			    switch (currentPage) {
			    // 认购
			    case RENGOU:
			        map.put("salestatus", currentPage.getTag());
			        // The follow-up's own mallid wins over the customer's; if both are empty, no
			        // mallid key is sent.
			        if (!StringUtils.isNullOrEmpty(genjinInfo.mallid)) {
			            map.put("mallid", genjinInfo.mallid);
			        } else if (!StringUtils.isNullOrEmpty(info.mallid)) {
			            map.put("mallid", info.mallid);
			        }
			        map.put("draft", isDraft ? "1" : "0");
			        map.put("area", genjinInfo.area);
			        // Double.valueOf throws on a null, empty or non-numeric amount. The catch
			        // below then leaves result null, so the user sees the network-error toast
			        // instead of a field error.
			        Double total = Double.valueOf(genjinInfo.total);
			        map.put("total", df.format(total));
			        Double commission = Double.valueOf(genjinInfo.commission);
			        map.put("commission", df.format(commission));
			        Double butie = Double.valueOf(genjinInfo.butie);
			        map.put("butie", df.format(butie));
			        Double rengou = Double.valueOf(genjinInfo.rengoumoney);
			        map.put("rengou", df.format(rengou));
			        map.put("danyuan", genjinInfo.danyuan);
			        map.put("louceng", genjinInfo.louceng);
			        map.put("fangnum", genjinInfo.fangnum);
			        map.put("lounum", genjinInfo.lounum);

			        Double ying_butie = Double.valueOf(genjinInfo.ying_butie); //应返补贴
			        map.put("ying_butie", df.format(ying_butie));
			        // Flags are joined as "lounum:<v>|fangnum:<v>|louceng:<v>|danyuan:<v>" in this
			        // fixed order.
			        map.put("is_other",  "lounum:" + genjinInfo.islounum  + "|fangnum:" + genjinInfo.isfangnum + "|louceng:" + genjinInfo.islouceng + "|danyuan:" + genjinInfo.isdanyuan);
			        map.put("rengoutime",  genjinInfo.rengou_time);

                    // 缺客图片
			        if (urlsQuekeBuilder != null && urlsQuekeBuilder.length() > 0) {
			            map.put("qkdimg", urlsQuekeBuilder.toString());
			        }
			        // A newly uploaded recording takes precedence over the stored one and is sent
			        // as "path|seconds", e.g. "p|12".
			        if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
			            map.put("voice", voiceNetPath + "|" + voiceTime);
			        } else if (!StringUtils.isNullOrEmpty(genjinInfo.voice)) {
			            map.put("voice", genjinInfo.voice);
			        }
			        map.put("serviceMoney", genjinInfo.servicemoney);
			        // 户型
			        map.put("com_huxing", genjinInfo.com_huxing);
			        map.put("butie_huxing", genjinInfo.butie_huxing);
			        break;

			    default:
			        break;
			    }
			    UtilsLog.i(TAG, "save voice = "+voiceNetPath + "|" + voiceTime);
			    String url = NetConstants.HTTP_URL_XF + params[0];
			    NetManager httpGet = new NetManager();
			    String urlString = httpGet
			            .createPostRequest(url, map);
			    String jsonStr = httpGet.getContentByString(urlString);
			    result = XmlParserManager.getBean(
			            jsonStr, QueryScoreResult.class);
			   
			} catch (Exception e) {
			    e.printStackTrace();
			}
			return result;
		}

        @Override
        protected void onPostExecute(QueryScoreResult result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
				// Only result code "13600" counts as success and closes the page; any other code
				// shows the server message and keeps the input.
				if (result.result.equals("13600")) {
					// 没有办卡且不是草稿时提示尽快办卡 [0:没有办卡]
					if ("0".equals(info.isbanka) && !isDraft) {
						Utils.toast(mContext, "添加跟进成功！\n友情提示：该客户还未办卡，请尽快跟进！", true);
					} else {
						Utils.toast(mContext, "添加跟进成功！", true);
					}
					finish();
				} else {
					Utils.toast(mContext, result.message, true);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * 图片上传的异步任务
	 */
	private class UploadTask extends
			AsyncTask<String, Void, ArrayList<String>> {
		private boolean isCancel;
		private boolean isQueke;// 是否是上传缺客图片
		private boolean isDraft; // 是否是保存到草稿(包括跟进)
		private ArrayList<String> list;
		private ArrayList<String> quekelist;// 认购跟进缺客图片
		private boolean isneedQue;

		public UploadTask(boolean isDraft, ArrayList<String> list,
				ArrayList<String> quekelist, boolean isneedQue, boolean isQueke) {
			super();
			this.isDraft = isDraft;
			this.list = list;
			this.quekelist = quekelist;
			this.isneedQue = isneedQue;
			this.isQueke = isQueke;
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = null;
			if (isCancel) {
				return null;
			}
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("city", mApp.getUserInfo_Xfb().city);
				pairs.put("agentid", mApp.getUserInfo_Xfb().userid);
				// 认购跟进有可能缺客的图片
				if (isQueke) {
					list = HttpApi.uploadFiles(pairs, quekelist, false);
				} else {
					list = HttpApi.uploadFiles(pairs, this.list, false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			mProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					UploadTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			// The dialog is dismissed first so it never stays on screen after a cancel or while
			// the activity is finishing.
			if (isCancel || isFinishing()) {
				return;
			}
			// 初始化str字段 (因为这里在异步执行保存的所述,因此必须先异步上传图片 图片上传以后方可提交参数)
			if (isQueke) {
				if (urlsQuekeBuilder == null) {
					urlsQuekeBuilder = new StringBuffer();
				} else {
					urlsQuekeBuilder.delete(0, urlsQuekeBuilder.toString().length());
				}
			} else {
				if (urlsBuilder == null) {
					urlsBuilder = new StringBuffer();
				} else {
					urlsBuilder.delete(0, urlsBuilder.toString().length());
				}
			}

			if (result == null || result.equals("") || result.size() == 0) {
				mProcessDialog.dismiss();
				imagePath = "";
				Utils.toast(mContext, "上传图片失败");
			} else {
				boolean isAllsuccess = true;// 标识所有的图片是否都上传成功,(判断条件是地址返回是否其中一个不是以http打头)
				// 判断是否执行保存操作,是只有当所有的都成功的条件下而定的。
				for (int i = 0; i < result.size(); i++) {
					UtilsLog.e("bai", "upload img result = "+result.get(i));
					if (!result.get(i).startsWith("http://")) {
						isAllsuccess = false;
					}
				}
				if (isAllsuccess) {
					StringBuffer temp = new StringBuffer();// 临时的地址
					int position2 = 0;
					int size = 0;
					if (isQueke) {
						size = queimaglist.size();
					} else {
						size = infos.size();
					}
					for (int i = 0; i < size; i++) {
						ImageInfo info = null;
						if (isQueke) {
							info = queimaglist.get(i);
						} else {
							info = infos.get(i);
						}
						String tomp = null;
						if (info.imagePath.startsWith("http://")) {
							tomp = info.imagePath;
						} else if (position2 < result.size()) {
							tomp = result.get(position2);
							position2 = position2 + 1;
						}
						// 拼接str上传图片地址
						if (i == (size - 1)) {
							temp.append(tomp);
						} else {
							temp.append(tomp + "|");
						}
					}
					if (isQueke) {
						urlsQuekeBuilder.append(temp);
					} else {
						urlsBuilder.append(temp);
						UtilsLog.e("bai", "upload img urlsBuilder = "+urlsBuilder.toString());
					}

					// 如果不需要上传缺客图片 那么就直接保存。
					if (!isneedQue) {
						saveDate(isDraft);
					} else {
						// 需要上传图片
						if (isneedQue && !isQueke) {
							if (quekelist != null && quekelist.size() > 0) {
								// The second pass is started with isQueke true and no main list,
								// so it reaches the save branch below.
								uploadPic(isDraft, null, quekelist, isneedQue, true);
							} else {
								resetPicList(urlsQuekeBuilder, queimaglist);
								saveDate(isDraft);
							}
						} else if (isneedQue && isQueke) {
							saveDate(isDraft);
						}
					}
				} else {
					toast("图片上传失败");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Each second this sends 10001 with the count for 59 down to 6, what 10000 for 5 down to 1,
	 * and 10005 at 0. Below 0 it falls back to 10001 until closeThreadTouch becomes false.
	 */
	private class UpdateTimeThreadTouch implements Runnable {
		@Override
		public void run() {
			// The count restarts at 60 on every run, so one running instance at a time keeps the
			// display consistent.
			iTouch = 60;
			while(closeThreadTouch){
				iTouch--;
				Message msg = new Message();
				msg.what = 10000;
				if(iTouch==5){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==4){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==3){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==2){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==1){
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}else if(iTouch==0){
					msg.obj = String .valueOf(iTouch);
					msg.what=10005;
					handler.sendMessage(msg);
				}else{
					msg.what=10001;
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}

    private DecimalFormat df;
    private String danyuan,louceng;

}
