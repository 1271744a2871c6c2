package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.util.ArrayList;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

public class CloudCustomerGenJinActivity extends BaseActivity {
	private String voiceNetPath = null;// 返回的录音网络地址
	private CurrentState currentPage = CurrentState.CHANGGUI;// 记录当前页面所处状态
	private CurrentState tempPage = null;// 临时记录
	private Dialog dialog;
	private VoiceDecoder voiceDecoder;
	private RelativeLayout rl_house_num_input, rl_louceng_input,
			rl_unit_input;
	private RelativeLayout rl_daofang_person;
	private RelativeLayout rl_genjin_pay_money;
	private EditText et_house_num, et_louceng, et_unit;
	private TextView tv_house_num, tv_louceng, tv_unit;

	private ArrayList<ProjnameList> donglist;
	private String[] arr;
	private String dongid; // 栋
	private String danyuan; // 单元
	private String danyuanStr; // 单元list
	private String louceng;
	private String fanghao;
	private ArrayList<ProjnameList> loucenglist;
	private String[] danyuanarray;
	private int anchang_pos;

	/**
	 * Each state pairs a server tag with the text shown in the picker. QIANYUE and CHENGJIAO share
	 * tag "5", so only the display text tells them apart. NOT has neither and is the result for
	 * unknown text.
	 */
	enum CurrentState {
		// 列举出所有跟进状态
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4",
				"认购"), TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO("5",
				"成交");

		private String tag;// 与服务器交流所要用到的参数
		private String statutStr;// 界面显示所要用到的参数

		private CurrentState(String tag, String statutstr) {
			this.tag = tag;
			statutStr = statutstr;
		}

		public String getTag() {
			return tag;
		}

		public String getStatutStr() {
			return statutStr;
		}
	}

	/**
	 * 弹出单选框，选中项初始化为tv当前显示的值，找不到时为0
	 * 
	 * @param title
	 *            选择框标题
	 * @param arr
	 *            要显示的选项
	 * @param tv
	 *            显示选中的值
	 * @param goneView
	 *            选中"其他"时显示的输入区域
	 * @param isStatus
	 *            1跟进，2付款，3楼栋/单元/楼层，其余为普通选择
	 */
	private void showDialog(String title, final String[] arr, TextView tv,
			RelativeLayout goneView, int isStatus) {
		Utils.hideSoftKeyBoard(this);
		String s = tv.getText().toString();
		int position = 0;
		if (StringUtils.isNullOrEmpty(s)) {
			position = 0;
		} else {
			position = CloudCustomerGenJinActivity.getItemPosition(arr, s);
		}
		if (position == -1) {
			position = 0;
		}
		if (isStatus == 1) {
			showGenjinDialog(title, arr, tv, position);
		} else if (isStatus == 2) {
			showPayDialog(title, arr, tv, position);
		} else if (isStatus == 3) {
			if (goneView == null) {
				toast("请重试！");
			}
			showFangDialog(title, arr, tv, goneView, position);
		} else {
			showDialog(title, arr, tv, position);
		}
	}

	// 在数组里找到value的位置
	public static int getItemPosition(String[] arr, String value) {
		int position = -1;
		if (arr != null) {
			if (!StringUtils.isNullOrEmpty(value)) {
				for (int i = 0; i < arr.length; i++) {
					if (value.equals(arr[i])) {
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

	/**
	 * 我的跟进-选择楼栋、单元、楼层
	 */
	private void showFangDialog(String title, final String[] arr,
			final TextView tv, final RelativeLayout goneView,
			int position) {
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setSingleChoiceItems(arr, position,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The last entry only closes the dialog and changes nothing. Every
								// other index must line up with donglist, danyuanarray or
								// loucenglist, which are read by the same index.
								if (which > -1 && which != arr.length -1) {
									tv.setText(arr[which]);
									String tag = tv.getTag().toString();

									if ("lounum".equals(tag)) {
										// The second-to-last entry has no list row behind it and
										// clears the building id and unit list instead.
										if(which == arr.length -2){
											dongid = "";
											danyuanStr = "";
										}else{
											dongid = donglist.get(which).dongid;
											danyuanStr = donglist.get(which).danyuan;
										}
										// Picking a building invalidates everything below it.
										// Unit, floor and room are cleared with their inputs
										// hidden, in that order down the hierarchy.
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
										if(which == arr.length -2){
											danyuan = "";
										}else{
											danyuan = danyuanarray[which];
										}
										// A new unit clears floor and room but keeps the building.
										tv_louceng.setText("");
										et_louceng.setText("");
										rl_louceng_input.setVisibility(View.GONE);
										tv_house_num.setText("");
										et_house_num.setText("");
										rl_house_num_input.setVisibility(View.GONE);
									} else if ("louceng".equals(tag)) {
										if(which == arr.length -2){
											louceng = "";
											fanghao = "";
										}else{
											louceng = loucenglist.get(which).louceng;
											fanghao = loucenglist.get(which).fanghao;
										}
										// A new floor only clears the room.
										tv_house_num.setText("");
										et_house_num.setText("");
										rl_house_num_input.setVisibility(View.GONE);
									}
									// Only the "其他" entry shows the free-text row. Any other pick
									// hides it again.
									if ("其他".equals(arr[which])) {
										goneView.setVisibility(View.VISIBLE);
									} else {
										goneView.setVisibility(View.GONE);
									}
								}
								dialog.dismiss();
							}
						}).show();
		// show() returns at once, so this runs before any click. The floor and room fields are
		// preset from the preselected row, and keep that value if the dialog is cancelled. With no
		// match, position is 0, so loucenglist must have at least one entry.
		String tag = tv.getTag().toString();
		if ("louceng".equals(tag)) {
			if(position == arr.length -2){
				louceng = "";
				fanghao = "";
			} else{
				louceng = loucenglist.get(position).louceng;
				fanghao = loucenglist.get(position).fanghao;
			}
		}

	}


	/**
	 * 我的跟进-选择跟进
	 */
	private void showGenjinDialog(String title, final String[] arr,
			final TextView tv, int position) {
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setSingleChoiceItems(arr, position,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which > -1) {
									tempPage = chageText2enum(arr[which], null);
									// Playback is stopped before switching state, whatever state
									// is chosen.
									if (voiceDecoder != null) {
										voiceDecoder.stopPlay();
									}
									// Only 常规跟进 is handled locally. It clears pictures, recorded
									// voice and text before the page is rebuilt. Any other choice
									// leaves currentPage as it was and asks the server for the
									// status.
									if (tempPage.getStatutStr().equals(
											CurrentState.CHANGGUI.getStatutStr())) {
										clearPic();

										currentPage = tempPage;
										// The previous recording's network path must not carry
										// over into a new 常规跟进 entry.
										voiceNetPath = null;
										et_cloud_genjin.setText("");
										initPage();
									} else {// 请求后台获取跟进状态
										rl_daofang_person
												.setVisibility(View.GONE);
										new GetGenJinStatusAsy()
												.execute("374.aspx");
									}
								}
								dialog.dismiss();
							}
						}).show();
	}
	

	/**
	 * 选择付款
	 */
	private void showPayDialog(String title, final String[] arr, final TextView tv, int position) {
		new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setSingleChoiceItems(arr, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which > -1) {
							tv.setText(arr[which]);
							// Only "贷款" shows the loan amount row. Every other choice hides it.
							if("贷款".equals(arr[which])){
								rl_genjin_pay_money.setVisibility(View.VISIBLE);
							}else{
								rl_genjin_pay_money.setVisibility(View.GONE);
							}
						}
						dialog.dismiss();
					}
				}).show();
		
		
	}

	private void showDialog(String title, final String[] arr, final TextView tv, int position) {
			new AlertDialog.Builder(mContext)
					.setTitle(title)
					.setSingleChoiceItems(arr, position, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which > -1) {
										tv.setText(arr[which]);
										// The chosen index is kept in anchang_pos as well as shown
										// as text.
										anchang_pos = which;
									}	
									dialog.dismiss();
								}
							}).show();
	}

	/**
	 * 将Text转变成状态
	 */
	private CurrentState chageText2enum(String str, String state) {
		CurrentState currentstate = null;
		if (CurrentState.CHANGGUI.getStatutStr().equals(str)) {
			currentstate = CurrentState.CHANGGUI;
		} else if (CurrentState.DAOFANG.getStatutStr().equals(str)) {
			currentstate = CurrentState.DAOFANG;
		} else if (CurrentState.RENGOU.getStatutStr().equals(str)) {
			currentstate = CurrentState.RENGOU;
		} else if (CurrentState.TUIRENGOU.getStatutStr().equals(str)) {
			currentstate = CurrentState.TUIRENGOU;
		} else if (CurrentState.QIANYUE.getStatutStr().equals(str)) {
			currentstate = CurrentState.QIANYUE;
		} else if (CurrentState.CHENGJIAO.getStatutStr().equals(str)) {
			currentstate = CurrentState.CHENGJIAO;
		} else {
			currentstate = CurrentState.NOT;
		}
		return currentstate;
	}

	private String currentBtnTag = "";// 记录变色的按钮标记
	private Button btn_cloud_genjin_renchou, btn_cloud_genjin_qianyue,
			btn_cloud_genjin_comein;// 认筹 签约 到访
	private EditText et_cloud_genjin;

	// 改变底部按钮颜色
	private void chageBtnState(int fromwhere) {
		switch (fromwhere) {
		case R.id.btn_cloud_genjin_renchou:
			if ("4".equals(currentBtnTag)) {
				currentBtnTag = "";
			} else {
				currentBtnTag = "4";
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
			}
			break;
		case R.id.btn_cloud_genjin_qianyue:
			if ("5".equals(currentBtnTag)) {
				currentBtnTag = "";
			} else {
				currentBtnTag = "5";
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
			}

			break;
		case R.id.btn_cloud_genjin_comein:
			if ("2".equals(currentBtnTag)) {
				currentBtnTag = "";
			} else {
				currentBtnTag = "2";
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));
			}
			break;
		// Any other view id deselects all buttons.
		default:
			currentBtnTag = "";
			btn_cloud_genjin_renchou
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_qianyue
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_comein
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(
					R.color.gray_text));
			break;
		}
		// One reset path for both the toggle-off and default cases, so the branches above only
		// have to clear the tag.
		if (StringUtils.isNullOrEmpty(currentBtnTag)) {
			btn_cloud_genjin_qianyue
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_renchou
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_comein
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(
					R.color.gray_text));
		}
	}

	// 根据状态改变底部按钮颜色
	private void chageBtnState2(String curState) {
		if (StringUtils.isNullOrEmpty(curState)) {
			btn_cloud_genjin_qianyue
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_renchou
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
					R.color.gray_text));

			btn_cloud_genjin_comein
					.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(
					R.color.gray_text));
		} else {
			int statu = 0;
			try {
				statu = Integer.valueOf(curState);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			switch (statu ) {
			case 4:
				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));

				break;
			case 5:
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
				break;
			case 2:
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state_selected);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.white));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));
				break;

			default:
				btn_cloud_genjin_renchou
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_renchou.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_qianyue
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_qianyue.setTextColor(getResources().getColor(
						R.color.gray_text));

				btn_cloud_genjin_comein
						.setBackgroundResource(R.drawable.xfb_cloud_tixing_state);
				btn_cloud_genjin_comein.setTextColor(getResources().getColor(
						R.color.gray_text));
				break;
			}
		}

	}
}
