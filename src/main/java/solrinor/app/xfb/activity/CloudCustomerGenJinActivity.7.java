package solrinor.app.xfb.activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.util.ArrayList;
import java.util.HashMap;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;

public class CloudCustomerGenJinActivity extends BaseActivity {
	// 常规跟进 初始化。
	private LinearLayout ll_header_right, ll_projname, ll_house_num, ll_louceng, ll_unit;
	private ImageView iv_header_left, iv_fail;
	private Button btn_cloud_genjin_comein, btn_cloud_genjin_renchou, btn_cloud_genjin_qianyue;
	private TextView tv_genjin_status_tip, // 跟进状态
			tv_genjin_money_tip, // 认购定金
			tv_daofang_person, // 到访案场人员
			tv_projname, // 楼盘
			tv_louceng, // 楼层
			tv_unit, // 单元
			tv_huxing, // 户型
			tv_house_num, // 房号
			tv_commission, // 佣金
			tv_qianyue_time, // 签约时间
			tv_rengou_time// 认购时间
	;
	private EditText et_current_price, // 成交价
			et_area, // 面积
			et_qianyue_total // 签约总价
	;
	private MyCustomerInfo info;
	private RelativeLayout rl_daofang_person, rl_genjin_money_path, rl_genjin_select, rl_commission,
			rl_projname_input, rl_unit_input, rl_louceng_input, rl_house_num_input,
			rl_huxing, rl_rengou_time;
	private String[] pay_method;
	private String[] genjin_arr;
	private String[] dongarray, danyuanarray, fanghaoarray;
	private String TAG = "bai";
	private boolean isFail = false;
	private String last_time;
	private String cVoiceFilePath = null;
	private int viiceSize = 0;
	private int voiceTime = 0;
	private LinearLayout ll_allowance;
	private Dialog dialog;

	/** 图片上传与显示 */
	private LinearLayout ll_tepizhengming;
	private String danyuanStr;
	private String danyuan;
	private String fanghao;

	/********** 图片显示 ***************/
	private RemoteImageView[] imagPicArr, imagquePicArr, imagtepiArr;
	private ImageView[] imagDelArr, imagqueDelArr;
	StringBuffer urlsBuilder = new StringBuffer();
	private StringBuffer urlsQuekeBuilder;
	private StringBuffer urlsTepiBuilder;
	private ArrayList<ImageInfo> infos, queimaglist, tepiimaglist;
	private RelativeLayout rl_qianyue_time;
	private CloudGenjinInfo rengouGenjin;

	/**
	 * Maximum picture count for each state. It is static, so all instances share it. A state with
	 * no entry blocks picking entirely.
	 */
	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private int MAX_PIC_NUM;
	private int size = 1;
	private UploadTask uploadtask = null;
	private UploadTepiTask uploadTepiPic = null;
	private CurrentState currentPage = CurrentState.CHANGGUI;
	private String[] arr;
	private String checktime;
	private String[] choose_anchang;

	/**
	 * 状态
	 * 
	 */
	enum CurrentState {
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so any check that compares tags treats them as the
		 * same state. NOT carries null for both fields.
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), TUIRENGOU("8",
				"退认购"), QIANYUE("5", "签约"), CHENGJIAO("5", "成交");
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_header_left:
			handleHeaderEvent(0);
			break;
		// 保存
		case R.id.ll_header_right:
			if (isValid(false)) {
				if (currentPage == CurrentState.NOT || currentPage == CurrentState.CHANGGUI) {
					saveDate(false);
				} else if (currentPage == CurrentState.QIANYUE || currentPage == CurrentState.TUIRENGOU) {
					// Signing and cancelled subscription cannot be edited after saving, so the
					// user confirms first.
					SolvivoDialog.Builder solvivoDb = new SolvivoDialog.Builder(this);
					solvivoDb.setMessage("保存后不可修改，是否继续保存");
					solvivoDb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Called before branching so urlsBuilder is filled when every main
							// image is already remote.
							ArrayList<String> list = createImage(urlsBuilder, infos);
							if (currentPage == CurrentState.QIANYUE) {
								// When the tepi section is visible and has local files, the tepi
								// upload goes first, together with the main list. Otherwise the
								// flow matches the other states.
								if (ll_tepizhengming.getVisibility() == View.VISIBLE) {
									ArrayList<String> list2 = createImage(urlsTepiBuilder,
											tepiimaglist);
									if (list2 != null && list2.size() > 0) {
										tepiiPicUpload(false, list, list2);
									} else {
										isUploadPic(false, list);
									}
								}else{
									isUploadPic(false, list);
								}
							} else {
								isUploadPic(false, list);
							}
						}
					});
					solvivoDb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					solvivoDb.show();
				} else if (currentPage == CurrentState.RENGOU) {
					// Subscription saves go through their own dialog instead of uploading here.
					showRengogDialog();
				} else if (currentPage == CurrentState.DAOFANG) {
					ArrayList<String> list = createImage(urlsBuilder, infos);
					isUploadPic(false, list);
				}

			}
			break;
		// 语音
		case R.id.iv_fail:
			UtilsLog.i(TAG, "iv fail path = " + cVoiceFilePath);
			if (StringUtils.isNullOrEmpty(cVoiceFilePath)) {
				toast("请点击叹号重新上传！");
				return;
			}
			// Marks the voice send as a retry before resending the same file. The message is
			// "size;time;".
			isFail = true;
			StringBuffer sbuffer = new StringBuffer();
			sbuffer.append(viiceSize);
			sbuffer.append(";");
			sbuffer.append(voiceTime);
			sbuffer.append(";");
			sendMessage(sbuffer.toString(), cVoiceFilePath);
			break;
		// 楼盘选择
		case R.id.ll_projname:
			// With no building list loaded yet, this click only starts the fetch, and the dialog
			// is not shown.
			if (dongarray == null || dongarray.length == 0) {
				new GetLoupInfoListAsy().execute("310.aspx");
			} else {
				showDialog("请选择楼栋", dongarray, tv_projname, rl_projname_input, 3);
			}
			break;
		case R.id.btn_cloud_genjin_comein:
		case R.id.btn_cloud_genjin_renchou:
		case R.id.btn_cloud_genjin_qianyue:
			chageBtnState(view.getId());
			break;
		// 客户跟进
		case R.id.rl_genjin_select:
			setTitle("返回", "客户跟进", "保存");
			showDialog("请选择跟进状态", genjin_arr, tv_genjin_status_tip, null, 1);
			break;
		case R.id.rl_daofang_person:
			if (choose_anchang == null || choose_anchang.length == 0) {
				new GetDaofangPersionListAsy().execute("372.aspx");
			} else {
				showDialog("请选择案场人员", choose_anchang, tv_daofang_person, null, 4);
			}
			break;
		case R.id.rl_genjin_money_path:
			showDialog("请选择付款方式", pay_method, tv_genjin_money_tip, null, 2);
			break;
		// 签约
		case R.id.rl_qianyue_time:
			last_time = tv_qianyue_time.getText().toString();
			showTimeDialog(tv_qianyue_time);
			break;
		case R.id.ll_unit:// 单元
			// Selection order is building, then unit, then floor, then room. Each step needs the
			// one before it.
			if (StringUtils.isNullOrEmpty(tv_projname.getText().toString())) {
				toast("请先选择楼栋！");
				return;
			}
			if (StringUtils.isNullOrEmpty(danyuanStr)) {
				showDialog("请选择单元", arr, tv_unit, rl_unit_input, 3);
			} else {
				String[] temparr = danyuanStr.split("\\|");
				int len = temparr.length;
				// Server entries come first, then arr[0] and arr[1] are appended. For "1|2|3" the
				// array has 5 items. arr must hold at least two entries.
				danyuanarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					danyuanarray[i] = temparr[i];
				}
				danyuanarray[len] = arr[0];
				danyuanarray[len + 1] = arr[1];
				showDialog("请选择单元", danyuanarray, tv_unit, rl_unit_input, 3);
			}

			break;
		case R.id.ll_louceng:// 楼层
			if (StringUtils.isNullOrEmpty(tv_unit.getText().toString())) {
				toast("请先选择单元！");
				return;
			}
			if (StringUtils.isNullOrEmpty(danyuan)) {
				showDialog("请选择楼层", arr, tv_louceng, rl_louceng_input, 3);
			} else {
				// Once a unit is known, the floor list comes from the server, not from arr.
				new GetLoupInfoListAsy().execute("310.aspx");
			}

			break;
		case R.id.ll_house_num:
			if (StringUtils.isNullOrEmpty(tv_louceng.getText().toString())) {
				toast("请先选择楼层！");
				return;
			}
			if (StringUtils.isNullOrEmpty(fanghao)) {
				showDialog("请选择房号", arr, tv_house_num, rl_house_num_input, 3);
			} else {
				// Same layout as the unit list: server room numbers, then the two fixed entries
				// from arr.
				String[] temparr = fanghao.split("\\|");
				int len = temparr.length;
				fanghaoarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					fanghaoarray[i] = temparr[i];
				}
				fanghaoarray[len] = arr[0];
				fanghaoarray[len + 1] = arr[1];
				showDialog("请选择房号", fanghaoarray, tv_house_num, rl_house_num_input, 3);
			}
			break;
		case R.id.rl_huxing:
			showWheelDialog(tv_huxing);
			break;
		case R.id.rl_rengou_time:
			last_time = tv_rengou_time.getText().toString();
			showTimeDialog(tv_rengou_time);
			break;
		case R.id.rl_commission:// 跳转 查看户型价格 佣金
			String moneny;
			// Tags are compared, so every state except subscription reads the signing total and
			// signing time.
			if (currentPage.getTag().equals(CurrentState.RENGOU.getTag())) {
				moneny = et_current_price.getText().toString().trim();
				checktime = tv_rengou_time.getText().toString();
			} else {
				moneny = et_qianyue_total.getText().toString().trim();
				checktime = tv_qianyue_time.getText().toString();
			}
			if (StringUtils.isNullOrEmpty(moneny)) {
				toast("请先输入成交价!");
				return;
			}
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际" + currentPage.getStatutStr() + "时间");
				return;
			}
			String area = et_area.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(area)) {
				toast("请先输入面积!");
				return;
			}
			Intent intent = new Intent(this, CloudCustomerGenjinhuxingListActivity.class);
			intent.putExtra("mallid", info.mallid);
			intent.putExtra("moneny", moneny);
			intent.putExtra("area", area);
			intent.putExtra("time", checktime);
			intent.putExtra("flag", "1");
			intent.putExtra("aid", info.aid);
			startActivityForResultAndAnima(intent, 106);
			break;
		case R.id.ll_allowance:// 跳转 查看户型补贴
			if (currentPage.getTag().equals(CurrentState.RENGOU.getTag())) {
				checktime = tv_rengou_time.getText().toString();
			} else {
				checktime = tv_qianyue_time.getText().toString();
			}
			String moneny2 = tv_commission.getText().toString().trim();
			// Commission is required only while its row is visible.
			if (StringUtils.isNullOrEmpty(moneny2) && rl_commission.getVisibility() == View.VISIBLE) {
				toast("请先选择佣金!");
				return;
			}
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际" + currentPage.getStatutStr() + "时间");
				return;
			}
			// A non-numeric amount makes Float.valueOf throw. That failure, like any other here,
			// ends in the retry toast and the page does not open.
			try {
				String s1 = StringUtils.isNullOrEmpty(rengouGenjin.servicemoney) ? "0"
						: rengouGenjin.servicemoney;
				String allM = "0";
				if (!StringUtils.isNullOrEmpty(moneny2)) {
					// The last character of the commission text is dropped before parsing, so
					// "1500" plus one trailing character becomes "1500". With servicemoney "300"
					// the amount sent is 1800.0.
					allM = moneny2.substring(0, moneny2.length() - 1);
				}
				float money1 = Float.valueOf(s1);
				float money2 = Float.valueOf(allM);
				float totalMoney = money1 + money2;
				Intent intent2 = new Intent(this, CloudCustomerGenjinhuxingListActivity.class);
				intent2.putExtra("mallid", info.mallid);
				intent2.putExtra("moneny", "" + totalMoney);
				intent2.putExtra("time", checktime);
				intent2.putExtra("aid", info.aid);
				intent2.putExtra("flag", "2");
				startActivityForResultAndAnima(intent2, 106);
			} catch (Exception e) {
				e.printStackTrace();
				toast("请先重试!");
			}
			break;
		// 图片上传
		case R.id.iv_pull_pic1:
		case R.id.iv_pull_pic2:
		case R.id.iv_pull_pic3:
		case R.id.iv_pull_pic4:
		case R.id.iv_pull_pic5:
		case R.id.iv_pull_pic6:
		case R.id.iv_pull_pic7:
			// Picking is allowed only while the list is below the current state's limit.
			if (infos != null && pic_map.get(currentPage) != null
					&& pic_map.get(currentPage) > infos.size()) {
				choosePicDialog(0);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		// 图片删除
		case R.id.iv_pull_delete1:
		case R.id.iv_pull_delete2:
		case R.id.iv_pull_delete3:
		case R.id.iv_pull_delete4:
		case R.id.iv_pull_delete5:
		case R.id.iv_pull_delete6:
		case R.id.iv_pull_delete7:
			// The view tag holds the 1-based slot number of the image.
			String numStr = view.getTag().toString();
			Integer num = Integer.valueOf(numStr);
			// num - 1 unboxes to an int, so this calls remove(int index) on the 1-based view tag.
			// Passing the Integer itself would call remove(Object) and remove nothing.
			infos.remove(num - 1);
			showPic(infos, imagPicArr, imagDelArr, pic_map.get(currentPage), MAX_PIC_NUM);
			break;
		case R.id.iv_queke_pic1:
		case R.id.iv_queke_pic2:
		case R.id.iv_queke_pic3:
		case R.id.iv_queke_pic4:
		case R.id.iv_queke_pic5:
			if (queimaglist != null && pic_map.get(CurrentState.DAOFANG) != null
					&& pic_map.get(CurrentState.DAOFANG) > queimaglist.size()) {
				choosePicDialog(1);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		// 缺客上传删除图片
		case R.id.iv_queke_delete1:
		case R.id.iv_queke_delete2:
		case R.id.iv_queke_delete3:
		case R.id.iv_queke_delete4:
		case R.id.iv_queke_delete5:
			String numStr2 = view.getTag().toString();
			Integer num2 = Integer.valueOf(numStr2);
			// The queke view arrays are sized by the DAOFANG limit, which is passed for both count
			// arguments.
			queimaglist.remove(num2 - 1);
			showPic(queimaglist, imagquePicArr, imagqueDelArr, pic_map.get(CurrentState.DAOFANG),
					pic_map.get(CurrentState.DAOFANG));
			break;
		case R.id.iv_tepi_pic1:
		case R.id.iv_tepi_pic2:
		case R.id.iv_tepi_pic3:
		case R.id.iv_tepi_pic4:
		case R.id.iv_tepi_pic5:
			// The limit here is the number of tepi image views, not a pic_map entry.
			if (tepiimaglist != null && tepiimaglist.size() < imagtepiArr.length) {
				choosePicDialog(2);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;
		case R.id.iv_tepi_delete1:
		case R.id.iv_tepi_delete2:
		case R.id.iv_tepi_delete3:
		case R.id.iv_tepi_delete4:
		case R.id.iv_tepi_delete5:
			String numStr3 = view.getTag().toString();
			Integer num3 = Integer.valueOf(numStr3);
			tepiimaglist.remove(num3 - 1);
			showTepiPic();
			break;
		}
	}

	/********************* 图片上传显示方法 *************************/
	/**
	 * 创建图片数据：返回尚未上传的本地图片路径；全部已上传时把路径用“|”拼入 sb
	 * 
	 * @param sb
	 * @param list
	 */
	private ArrayList<String> createImage(StringBuffer sb, ArrayList<ImageInfo> list) {
		ArrayList<String> urls = new ArrayList<String>();
		for (ImageInfo im : list) {
			if (!im.imagePath.startsWith("http://")
					&& !StringUtils.isNullOrEmpty_Old(im.imagePath)) {
				urls.add(im.imagePath);
			}
		}
		// sb is left untouched while any local image is still pending, so it only ever holds a
		// list that is fully uploaded.
		if (urls.size() == 0) {
			sb.delete(0, sb.toString().length());
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String imgUrl = list.get(i).imagePath;
				if (i == size - 1) {
					sb.append(imgUrl);
				} else {
					sb.append(imgUrl + "|");
				}
			}
			return urls;
		} else {
			return urls;
		}
	}

	/**
	 * 重新设置列表路径
	 * 
	 * @param urlBuilder
	 * @param list
	 */
	private StringBuffer resetPicList(StringBuffer urlBuilder, ArrayList<ImageInfo> list) {
		urlBuilder.delete(0, urlBuilder.toString().length());
		if (list != null && list.size() > 0) {
			for (ImageInfo info : list) {
				urlBuilder.append(info.imagePath).append("|");
			}
			if (urlBuilder.length() > 0) {
				urlBuilder.deleteCharAt(urlBuilder.length() - 1);
			}
		} else {
			return urlBuilder;
		}
		return urlBuilder;
	}

	/**
	 * 是否上传图片
	 * 
	 * @param isDraft
	 * @param list
	 */
	private void isUploadPic(boolean isDraft, ArrayList<String> list) {
		if (list.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder, queimaglist);
			uploadPic(isDraft, list, mylist, true, false);
		} else if (queimaglist != null && queimaglist.size() != 0) {
			ArrayList<String> mylist = createImage(urlsQuekeBuilder, queimaglist);
			if (mylist != null && mylist.size() > 0) {
				uploadPic(isDraft, list, mylist, true, true);
			} else {
				saveDate(isDraft);
			}
		} else {
			resetPicList(urlsQuekeBuilder, queimaglist);
			saveDate(isDraft);
		}
	}

	/**
	 * 上传多张图片。
	 * 
	 * @param list
	 *            上传列表
	 * @param isneedQue
	 *            是否需要上传缺客图片
	 * @param isDraft
	 *            是否是草稿
	 * @param quekelist
	 *            缺客列表
	 */
	private void uploadPic(boolean isDraft, ArrayList<String> list, ArrayList<String> quekelist,
			boolean isneedQue, boolean isQueke) {
		// Cancels any running upload so only one UploadTask is active at a time.
		if (uploadtask != null) {
			uploadtask.cancel(true);
			uploadtask = null;
		}
		uploadtask = new UploadTask(isDraft, list, quekelist, isneedQue, isQueke);
		uploadtask.execute();
	}

	private void tepiiPicUpload(boolean isTrue, ArrayList<String> list, ArrayList<String> list2) {
		// Only one UploadTepiTask is kept running at a time.
		if (uploadTepiPic != null) {
			uploadTepiPic.cancel(true);
			uploadTepiPic = null;
		}
		uploadTepiPic = new UploadTepiTask(isTrue, list, list2);
		uploadTepiPic.execute();
	}

}
