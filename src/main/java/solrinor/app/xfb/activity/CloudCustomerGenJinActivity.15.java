package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import com.solvivo.solrinor.BaseActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

public class CloudCustomerGenJinActivity extends BaseActivity {

	int iTouch = 60;
	boolean closeThreadTouch = true;
	
	private Handler handler;
	
	private class UpdateTimeThreadTouch implements Runnable {

		@Override
		public void run() {
			// Counts down one step per second from 60. Values above 5 go out as 10001, 5 to 1 as
			// 10000, and 0 as 10005. The loop stops only when closeThreadTouch is cleared; values
			// below 0 fall into the else branch.
			iTouch = 60;
			while (closeThreadTouch) {
				iTouch--;
				// A new Message is built on every pass, since a message already sent cannot be
				// sent again.
				Message msg = new Message();
				msg.what = 10000;
				if (iTouch == 5) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 4) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 3) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 2) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 1) {
					msg.obj = String.valueOf(iTouch);
					handler.sendMessage(msg);
				} else if (iTouch == 0) {
					msg.obj = String.valueOf(iTouch);
					msg.what = 10005;
					handler.sendMessage(msg);
				} else {
					msg.what = 10001;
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

	private int size = 1;

	StringBuffer urlsBuilder = new StringBuffer();

	/**
	 * 列出状态
	 */
	private String[] genjin_arr;

	/**
	 * 当前界面的状态，用字段标识
	 */
	private CurrentState currentPage = CurrentState.CHANGGUI;

	private Dialog dialog;

	private ArrayList<ImageInfo> infos;

	private ArrayList<ImageInfo> queimaglist;

	private StringBuffer urlsQuekeBuilder;

	private ArrayList<ImageInfo> tepiimaglist;

	private StringBuffer urlsTepiBuilder;

	/**
	 * 上传图片
	 */
	private class UploadTask extends AsyncTask<String, Void, ArrayList<String>> {

		private boolean isDraft;
		private ArrayList<String> list;
		private boolean isCancel;
		private ArrayList<String> quekelist;
		private boolean isneedQue;
		private boolean isQueke;

		/**
		 * 
		 * @param isTest
		 *            是否为草稿
		 * @param list
		 *            图片list
		 */
		public UploadTask(boolean isTest,ArrayList<String> list,ArrayList<String> quekelist, boolean isneedQue, boolean isQueke) {
			isDraft = isTest;
			this.list = list;
			this.quekelist = quekelist;
			this.isneedQue = isneedQue;
			this.isQueke = isQueke;
		}

		@Override
		protected ArrayList<String> doInBackground(String... arg0) {
			ArrayList<String> listBack_UrlPic = null;

			// Returns null when cancelled or when the upload throws; onPostExecute treats that as
			// a failed upload.
			if (!isCancel) {
				try {

					HashMap<String, String> amap = new HashMap<String, String>();

					amap.put("city", mApp.getUserInfo_Xfb().city);
					amap.put("agentid", mApp.getUserInfo_Xfb().userid);
					listBack_UrlPic = new ArrayList<String>();
					if (!isQueke) {
						// 上传到图片服务器，返回图片的url列表
						listBack_UrlPic = HttpApi.uploadFiles(amap, list, false);
					}else{
						listBack_UrlPic = HttpApi.uploadFiles(amap, quekelist, false);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			return listBack_UrlPic;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
			// Cancelling the progress dialog cancels the task, and onCancelled then sets isCancel.
			mProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);

			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}

			// After a cancel, or while the activity is finishing, no toast is shown and nothing is
			// saved.
			if (isCancel || isFinishing()) {
				return;
			}

			// Clears only the builder this pass fills, so a retry or the second chained pass never
			// appends to an older result.
			if (isQueke) {
				if (urlsQuekeBuilder==null) {
					urlsQuekeBuilder=new StringBuffer();
				}else{
					urlsQuekeBuilder.delete(0, urlsQuekeBuilder.toString().length());
				}
			}else{
				if (urlsBuilder==null) {
					urlsBuilder=new StringBuffer();
				}else{
					// 删除出整个list
					urlsBuilder.delete(0, urlsBuilder.toString().length());
				}
			}

			// 处理图片上传失败
			if (result != null && !result.equals("") && result.size() != 0) {
				 boolean isAllsuccess = true;
				for (int i = 0; i < result.size(); i++) {
					if(!result.get(i).startsWith("http://")){
						isAllsuccess = false;
					}
				}
				// 图片全部上传成功
				if(isAllsuccess){
					StringBuffer temp = new StringBuffer();
					int index = 0;// resultlist游标
					int size ;
					if (isQueke) {
						size = queimaglist.size();
					}else {
						size = infos.size();
					}
					for (int i = 0; i < size; i++) {
						String imgUrl = null;
						ImageInfo info;
						if (isQueke) {
							info = queimaglist.get(i);
						}else {
							info = infos.get(i);
						}
						
						if (info.imagePath.startsWith("http://")) {
							// 不是本地图片，拿到原来的上传路径
							imgUrl = info.imagePath;
						} else {
							if (index < result.size()) {
								imgUrl = result.get(index++);
							}
						}
						if (i == (size - 1)) {
							temp.append(imgUrl);
						} else {
							temp.append(imgUrl + "|");
						}
					}
					if (isQueke) {
						urlsQuekeBuilder.append(temp);
					}else {
						urlsBuilder.append(temp);
					}
					if (!isneedQue) {
						// 不需要缺客户图片 直接保存
						saveDate(isDraft);
					}else {
						// Two-step chain: the normal images upload first, then a second UploadTask
						// with isQueke true uploads quekelist. saveDate runs only once the last
						// step is done.
						if (isneedQue&&!isQueke) {
							// 需要缺客户图片，且有缺客户图片可传 接着上传
							if (quekelist!=null&&quekelist.size()>0) {
								uploadPic(isDraft, null, quekelist, isneedQue, true);
							}else {
								// 需要缺客户图片 但是没有缺客户图片可传
								resetPicList(urlsQuekeBuilder,queimaglist);
								saveDate(isDraft);
							}
						}else if (isneedQue&&isQueke) {
							// 需要缺客户图片 缺客户图片也已经传完
							saveDate(isDraft);
						}
					}
				}else{
					toast("图片上传失败");
				}
			} else {
				mProcessDialog.dismiss();
				imagePath = "";
				Utils.toast(mContext, "上传图片失败");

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
* 上传图片
*/
private class UploadTepiTask extends AsyncTask<String, Void, ArrayList<String>> {

	private boolean isTrue;
	private ArrayList<String> list;
	private boolean isCancel;
	private ArrayList<String> list2;
	
	/**
	 * 
	 * @param isTest
	 *            是否为草稿
	 * @param list
	 *            之后要上传的图片list
	 * @param list2
	 *            本次上传的图片list
	 */
	public UploadTepiTask(boolean isTest,ArrayList<String> list, ArrayList<String> list2) {
		isTrue = isTest;
		this.list = list;
		this.list2 = list2;
	}

	@Override
	protected ArrayList<String> doInBackground(String... arg0) {
		ArrayList<String> listBack_UrlPic = null;

		if (!isCancel) {
			try {

				HashMap<String, String> amap = new HashMap<String, String>();

				amap.put("city", mApp.getUserInfo_Xfb().city);
				amap.put("agentid", mApp.getUserInfo_Xfb().userid);
				
				// 上传到图片服务器，返回图片的url列表
				listBack_UrlPic = HttpApi.uploadFiles(amap, list2, false);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return listBack_UrlPic;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
		mProcessDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				cancel(true);
			}
		});
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		super.onPostExecute(result);

		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}

		if (isCancel || isFinishing()) {
			return;
		}

		if (urlsTepiBuilder==null) {
			urlsTepiBuilder=new StringBuffer();
		}else{
			// 删除出整个list
			urlsTepiBuilder.delete(0, urlsTepiBuilder.toString().length());
		}

		// 处理图片上传失败
		if (result != null && !result.equals("") && result.size() != 0) {
			boolean isAllsuccess = true;
			for (int i = 0; i < result.size(); i++) {
				if(!result.get(i).startsWith("http://")){
					isAllsuccess = false;
				}
			}
			// 图片全部上传成功
			if(isAllsuccess){
				StringBuffer temp = new StringBuffer();
				int index = 0;// resultlist游标
				int size = 0 ;
				size = tepiimaglist.size();
				
				// Same merge as UploadTask: remote paths are kept and local images consume result
				// in order.
				for (int i = 0; i < size; i++) {
					String imgUrl = null;
					ImageInfo info;
					info = tepiimaglist.get(i);
					if (info.imagePath.startsWith("http://")) {
						// 不是本地图片，拿到原来的上传路径
						imgUrl = info.imagePath;
					} else {
						if (index < result.size()) {
							imgUrl = result.get(index++);
						}
					}
					if (i == (size - 1)) {
						temp.append(imgUrl);
					} else {
						temp.append(imgUrl + "|");
					}
				}
				urlsTepiBuilder.append(temp);
				
				// Hands on to the next upload with list; list2 was the batch uploaded in this
				// task.
				isUploadPic(isTrue, list);
			}else{
				toast("图片上传失败");
			}
		} else {
			mProcessDialog.dismiss();
			imagePath = "";
			Utils.toast(mContext, "上传图片失败");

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
	 * 客户的基本信息
	 */
	private MyCustomerInfo info;

	private Dialog mProcessDialog;

	/**
	 * 图片路径
	 */
	private String imagePath;

	/**
	 * 状态显示的标识
	 */
	enum CurrentState {
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so a tag alone cannot tell them apart. NOT has a
		 * null tag and null text.
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), TUIRENGOU(
				"8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO("5", "成交");

		private String tag;
		private String statutStr;

		private CurrentState(String tag, String str) {
			this.tag = tag;
			this.statutStr = str;
		}

		public String getTag() {
			return this.tag;
		}

		public String getStatutStr() {
			return this.statutStr;
		}
	}
	/**
	 * 保存跟进，获取返回的用于计算积分的数据
	 */
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {

		private boolean isDraft;

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (result != null) {
				if("13600".equals(result.result)){

					UtilsLog.e("blj", "currentPage  ="+currentPage.getStatutStr());
					List<String> asList = null;
					// genjin_arr holds status text, so it is matched against RENGOU's text, not
					// its tag. If genjin_arr is null, asList stays null and the first warning
					// never applies.
					if(genjin_arr != null ){
						asList = Arrays.asList(genjin_arr);
						UtilsLog.e("blj", "asList  size="+asList.size() );
					}
					// 交易、签约和是认购就提示下
					if( (currentPage == CurrentState.QIANYUE || currentPage == CurrentState.CHENGJIAO) && (asList != null && asList.contains(CurrentState.RENGOU.getStatutStr()))){
						Utils.toast(mContext, "添加跟进成功！\n友情提示：该客户未认购，无认购信息将无法结算业绩，请尽快跟进！",true);
						// 认购客户，没有办卡 不是保存草稿
					}else if(currentPage == CurrentState.RENGOU && "0".equals(info.isbanka) && !isDraft ){
						Utils.toast(mContext, "添加跟进成功！\n友情提示：该客户还未办卡，请尽快跟进！",true);
					}else{
						Utils.toast(mContext, "添加跟进成功！",true);
					}
					finish();
				}else if ("13606".equals(result.result)){
						Utils.toast(mContext, "保存成功，到访奖金已发送至客户账户！",true);
						finish();
				}else if ("16401".equals(result.result)) {
					// Shows a dialog instead of finishing, so the screen stays open for the user's
					// choice.
					showTipMsgDialog("该客户未注册或未验证示例网通行证，是否放弃到访奖？");
				}else{
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message)?"操作失败!":result.message,true);
				}
			}else{
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!",true);
			}
		}
	}
}
