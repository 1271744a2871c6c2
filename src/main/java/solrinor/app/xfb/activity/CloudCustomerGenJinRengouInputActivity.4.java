package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.util.ArrayList;
import java.util.HashMap;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 跟进添加认购
 *
 */
public class CloudCustomerGenJinRengouInputActivity extends BaseActivity {

	private String TAG = "bai";

	// 编辑项
	private TextView tv_commission, tv_rengou_time;
	private EditText et_current_price;// 认购成交价

	// 楼栋，单元，房号
	private TextView tv_projname, tv_unit, tv_house_num;

	private MyCustomerInfo info;

	private String last_time;// 时间
	private CloudGenjinInfo genjinInfo;

	// 语音
	private String cVoiceFilePath = null;
	private int viiceSize = 0;
	private int voiceTime = 0;
	private boolean isFail = false;

	private CurrentState currentPage = CurrentState.RENGOU;
	// 各状态可选的图片上限
	private HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private ArrayList<ImageInfo> infos;
	private int MAX_PIC_NUM;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;

	private ArrayList<ProjnameList> donglist;
	private ArrayList<ProjnameList> loucenglist;

	private RemoteImageView[] imagquePicArr;
	private ImageView[] imagqueDelArr;
	private ArrayList<ImageInfo> queimaglist;

	enum CurrentState {
		/**
		 * QIANYUE and CHENGJIAO share tag "5", so a lookup by tag cannot tell them apart. NOT has
		 * a null tag and label.
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4", "认购"), TUIRENGOU("8", "退认购"), QIANYUE(
				"5", "签约"), CHENGJIAO("5", "成交");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_left:// 返回
			handleHeaderEvent(0);
			break;
		case R.id.ll_error:// 出错重新请求
			loadData();
			break;
		case R.id.ll_header_right:// 提交
			// Submitting is only acted on while the page is in the subscription state; other
			// states do nothing here.
			if (isValid() && currentPage == CurrentState.RENGOU) {
				showRengogDialog();
			}
			break;
		case R.id.iv_fail:
			UtilsLog.i(TAG, "iv fail path = " + cVoiceFilePath);
			// A retry needs the path of the recorded file; without it, nothing is re-sent.
			if (StringUtils.isNullOrEmpty(cVoiceFilePath)) {
				toast("请点击叹号重新上传！");
				return;
			}

			isFail = true;
			StringBuffer sbuffer = new StringBuffer();
			// The message text is "size;duration;" with a trailing separator, e.g. "2048;12;".
			sbuffer.append(viiceSize).append(";").append(voiceTime).append(";");

			sendMessage(sbuffer.toString(), cVoiceFilePath);
			break;
		case R.id.ll_projname:
			if (dongarray == null || dongarray.length == 0) {
				new GetLoupInfoListAsy().execute("310.aspx");
			} else {
				showDialog("请选择楼栋", dongarray, tv_projname, rl_projname_input);
			}
			break;
		case R.id.ll_unit:

			if (StringUtils.isNullOrEmpty(tv_projname.getText().toString())) {
				toast("请先选择楼栋！");
				break;
			}
			if (StringUtils.isNullOrEmpty(danyuanStr)) {
				showDialog("请选择单元", arr, tv_unit, rl_unit_input);
			} else {
				String[] temparr = danyuanStr.split("\\|");
				int len = temparr.length;
				danyuanarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					danyuanarray[i] = temparr[i];
				}
				// Append the two shared trailing entries of arr so this list ends like every other
				// picker list. The dialog clears the value on the second-to-last entry and ignores
				// the last one. Example: "1|2|3" becomes five entries, where index 3 clears and
				// index 4 only dismisses.
				danyuanarray[len] = arr[0];
				danyuanarray[len + 1] = arr[1];

				showDialog("请选择单元", danyuanarray, tv_unit, rl_unit_input);
			}
			break;
		case R.id.ll_louceng:
			if (StringUtils.isNullOrEmpty(tv_unit.getText().toString())) {
				toast("请先选择单元！");
				break;
			}
			if (StringUtils.isNullOrEmpty(danyuan)) {
				showDialog("请选择楼层", arr, tv_louceng, rl_louceng_input);
			} else {
				new GetLoupInfoListAsy().execute("310.aspx");
			}
			break;
		case R.id.ll_house_num:
			if (StringUtils.isNullOrEmpty(tv_louceng.getText().toString())) {
				toast("请先选择楼层！");
				break;
			}
			if (StringUtils.isNullOrEmpty(fanghao)) {
				showDialog("请选择房号", arr, tv_house_num, rl_house_num_input);
			} else {
				String[] temparr = fanghao.split("\\|");
				int len = temparr.length;
				fanghaoarray = new String[len + 2];
				for (int i = 0; i < len; i++) {
					fanghaoarray[i] = temparr[i];
				}
				fanghaoarray[len] = arr[0];
				fanghaoarray[len + 1] = arr[1];

				showDialog("请选择房号", fanghaoarray, tv_house_num, rl_house_num_input);
			}
			break;
		case R.id.ll_allowance:
			String moneny = tv_commission.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(moneny)) {
				toast("请先选择佣金!");
				break;
			}
			checktime = tv_rengou_time.getText().toString();
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际认购时间");
				break;
			}
			try {
				// 总的佣金
				String s = StringUtils.isNullOrEmpty(genjinInfo.servicemoney) ? "0" : genjinInfo.servicemoney;
				// Drops the last character of the displayed commission before parsing. A parse
				// failure falls to the catch below and shows a toast.
				String allM = moneny.substring(0, moneny.length() - 1);
				float money1 = Float.valueOf(s);
				float money2 = Float.valueOf(allM);
				// Float sum turned into a string, so 100 + 50 is sent as "150.0".
				float totalMoney = money1 + money2;

				Intent intent = new Intent(CloudCustomerGenJinRengouInputActivity.this, CloudCustomerGenjinhuxingListActivity.class);
				intent.putExtra("mallid", info.mallid);
				intent.putExtra("moneny", totalMoney + "");
				intent.putExtra("flag", "2");
				intent.putExtra("time", checktime);
				intent.putExtra("aid", info.aid);
				startActivityForResult(intent, 106);
			} catch (Exception e) {
				e.printStackTrace();
				toast("请先重试!");
			}
			break;
		case R.id.iv_pull_pic1:
		case R.id.iv_pull_pic2:
		case R.id.iv_pull_pic3:
		case R.id.iv_pull_pic4:
		case R.id.iv_pull_pic5:
		case R.id.iv_pull_pic6:
		case R.id.iv_pull_pic7:
			// The picker only opens while the count is below the limit for the current state. A
			// null list or a missing limit also blocks it.
			if (infos != null && pic_map.get(currentPage) != null && pic_map.get(currentPage) > infos.size()) {
				choosePicDialog(true);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;

		case R.id.iv_pull_delete1:
		case R.id.iv_pull_delete2:
		case R.id.iv_pull_delete3:
		case R.id.iv_pull_delete4:
		case R.id.iv_pull_delete5:
		case R.id.iv_pull_delete6:
		case R.id.iv_pull_delete7:

			// The tag holds the 1-based slot number. num - 1 is an int, so remove(int) drops by
			// index, not by value.
			String numStr = v.getTag().toString();
			Integer num = Integer.valueOf(numStr);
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
				choosePicDialog(false);
			} else {
				toast("您选择的图片已经达到上限，请删除后在选择！");
			}
			break;

		case R.id.iv_queke_delete1:// 针对到访界面
		case R.id.iv_queke_delete2:
		case R.id.iv_queke_delete3:
		case R.id.iv_queke_delete4:
		case R.id.iv_queke_delete5:
			String numStr1 = v.getTag().toString();
			Integer num1 = Integer.valueOf(numStr1);
			queimaglist.remove(num1 - 1);
			showPic(queimaglist, imagquePicArr, imagqueDelArr, pic_map.get(CurrentState.DAOFANG),
					pic_map.get(CurrentState.DAOFANG));
			break;
		case R.id.ll_rengou_time:
			last_time = tv_rengou_time.getText().toString();
			showTimeDialog();
			break;
		case R.id.ll_commission:
			String moneny1 = et_current_price.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(moneny1)) {
				toast("请先输入认购成交价!");
				break;
			}
			checktime = tv_rengou_time.getText().toString();
			if (StringUtils.isNullOrEmpty(checktime)) {
				toast("请先选择实际认购时间");
				break;
			}
			Intent intent = new Intent(CloudCustomerGenJinRengouInputActivity.this, CloudCustomerGenjinhuxingListActivity.class);
			intent.putExtra("mallid", info.mallid);
			intent.putExtra("moneny", moneny1);
			intent.putExtra("time", checktime);
			intent.putExtra("flag", "1");
			intent.putExtra("aid", info.aid);
			startActivityForResult(intent, 106);
			break;
		}
	}

	private Dialog dialog;
	private String[] arr;
	private String[] dongarray;// 楼栋号
	private String[] danyuanarray;// 单元号
	private String[] fanghaoarray;// 房号

	private EditText et_unit, et_house_num;

	private RelativeLayout rl_projname_input, rl_unit_input, rl_louceng_input, rl_house_num_input;
	private TextView tv_louceng;
	private EditText et_louceng;
	/** 显示对话框 */
	private void showDialog(final String title, final String[] arr, final TextView tv,
			final RelativeLayout goneView) {
		Utils.hideSoftKeyBoard(this);

		int position = 0;
		String s = tv.getText().toString();
		if (StringUtils.isNullOrEmpty(s)) {
			position = 0;
		} else {
			position = getItemPosition(arr, s);
		}

		// A value no longer in the list falls back to the first row.
		if (position == -1) {// -1为不存在，默认选中第一项
			position = 0;
		}
		// Only warns; the dialog is still shown.
		if (goneView == null) {
			toast("请重试！");
		}
		showFangDialog(title, arr, tv, goneView, position);
	}

	/** 查找 s 在 arr 中的位置，不存在返回 -1，s 为空返回 0 */
	public static int getItemPosition(String[] arr, String s) {
		int position = -1;
		// A null array returns -1, even when s is empty.
		if (arr != null) {
			if (!StringUtils.isNullOrEmpty(s)) {
				for (int i = 0; i < arr.length; i++) {
					if (s.equals(arr[i])) {
						position = i;
						break;
					}
				}
			} else {
				position = 0;
			}
		}

		return position;
	}

	private String dongid, danyuanStr, danyuan, louceng, fanghao;

	private void showFangDialog(String title, final String[] arr, final TextView tv, final RelativeLayout goneView,
			int checkedItem) {

		new AlertDialog.Builder(mContext).setTitle(title).setSingleChoiceItems(arr, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The last entry and an out-of-range index change nothing; the dialog is just
				// dismissed.
				if (which > -1 && which != arr.length - 1) {
					tv.setText(arr[which]);

					String tag = tv.getTag().toString();
					if ("lounum".equals(tag)) {
						// The second-to-last entry clears the id and unit list instead of reading
						// donglist. This relies on the rows before it being in the same order as
						// donglist.
						if (which == arr.length - 2) {
							dongid = "";
							danyuanStr = "";
						} else {
							dongid = donglist.get(which).dongid;
							danyuanStr = donglist.get(which).danyuan;
						}

						// A new building invalidates unit, floor and house number, so all three
						// are cleared and their free-text inputs hidden.
						tv_unit.setText("");
						et_unit.setText("");
						rl_unit_input.setVisibility(View.GONE);

						tv_louceng.setText("");
						et_louceng.setText("");
						rl_louceng_input.setVisibility(View.GONE);

						tv_house_num.setText("");
						et_house_num.setText("");

						rl_house_num_input.setVisibility(View.GONE);
					} else if ("danyuan".equals(tag)) {
						if (which == arr.length - 2) {
							danyuan = "";
						} else {
							// Reads danyuanarray, not arr, so this is only right when the dialog
							// was shown with danyuanarray.
							danyuan = danyuanarray[which];
						}
						tv_louceng.setText("");
						et_louceng.setText("");
						rl_louceng_input.setVisibility(View.GONE);

						tv_house_num.setText("");
						et_house_num.setText("");
						rl_house_num_input.setVisibility(View.GONE);
					} else if ("louceng".equals(tag)) {
						if (which == arr.length - 2) {
							louceng = "";
							fanghao = "";
						} else {
							louceng = loucenglist.get(which).louceng;
							fanghao = loucenglist.get(which).fanghao;
						}

						tv_house_num.setText("");
						et_house_num.setText("");
						rl_house_num_input.setVisibility(View.GONE);
					}

					// The free-text input appears only for an entry whose text equals "其他".
					if ("其他".equals(arr[which])) {
						goneView.setVisibility(View.VISIBLE);
					} else {
						goneView.setVisibility(View.GONE);
					}

				}
				dialog.dismiss();
			}

		}).show();

		// Runs right after show(), before any tap, so louceng and fanghao already reflect the
		// preselected row. A house-number tap can use them even if the floor dialog is dismissed
		// without a choice.
		String tag = tv.getTag().toString();
		if ("louceng".equals(tag)) {
			if (checkedItem == arr.length - 2) {
				louceng = "";
				fanghao = "";
			} else {
				louceng = loucenglist.get(checkedItem).louceng;
				fanghao = loucenglist.get(checkedItem).fanghao;
			}
		}

	}

	private String checktime;
}
