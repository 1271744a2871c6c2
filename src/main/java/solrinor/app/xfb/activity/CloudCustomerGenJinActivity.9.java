package solrinor.app.xfb.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.solrinor.BaseActivity;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinActivity extends BaseActivity {
	private LinearLayout ll_chat_list_voice;
	private LinearLayout ll_tepizhengming;
	private TextView tv_rengou_time;
	private TextView tv_qianyue_time;
	private String currentBtnTag = "";
	private EditText et_cloud_genjin;
	private EditText et_current_price;// 认购总价
	private EditText et_qianyue_total;// 签约总价
	private EditText et_area;
	private EditText et_house_num;
	private EditText et_huyuan_income;
	private EditText et_louceng;
	private EditText et_pay_money;
	private EditText et_projname;
	private EditText et_qudao_qiye_yongjin;
	private EditText et_real_allowance;
	private EditText et_sure_money;
	private EditText et_unit;
	private TextView tv_genjin_money_tip;
	private TextView tv_allowance;
	private TextView tv_commission;
	private TextView tv_house_num;
	private TextView tv_huxing;
	private TextView tv_louceng;
	private TextView tv_projname;
	private TextView tv_real_income;
	private TextView tv_unit;
	private RelativeLayout rl_commission;
	private RelativeLayout rl_genjin_money_path;
	private RelativeLayout rl_genjin_pay_money;
	private RelativeLayout rl_genjin_qianyue_price;
	private RelativeLayout rl_house_num_input;
	private RelativeLayout rl_huyuan_income;
	private RelativeLayout rl_louceng_input;
	private RelativeLayout rl_projname_input;
	private RelativeLayout rl_qudao_qiye_yongjin;
	private RelativeLayout rl_real_income;
	private RelativeLayout rl_unit_input;
	private RelativeLayout rl_qianyue_time;
	private RemoteImageView[] imagtepiArr;
	private ImageView[] imagtepiDelArr;
	private RemoteImageView[] imagPicArr;
	private ImageView[] imagDelArr;
	private String genjin = null;
	private ArrayList<ImageInfo> tepiimaglist;
	private ArrayList<ImageInfo> queimaglist;
	private ArrayList<ImageInfo> infos;
	private int MAX_PIC_NUM;
	private FilePostUpload filePostUpload = null;
	private String voiceNetPath = null;
	private MyCustomerInfo info;
	private boolean isFail = false;
	private DecimalFormat df;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat dateFormat1;
	private String CHOOSE_TYPE1;
	private String CHOOSE_TYPE2;
	private String CHOOSE_TYPE3;
	private String CHOOSE_TYPE4;
	private String CHOOSE_1;
	private String CHOOSE_2;
	private String CHOOSE_3;
	private String CHOOSE_4;

	/**
	 * Each state pairs a status code with its display label. QIANYUE and CHENGJIAO share code "5",
	 * so comparing tags cannot tell them apart. NOT carries null for both, so tag comparisons
	 * should call equals on a non-null constant's tag.
	 */
	enum CurrentState {
		NOT(null, null), CHANGGUI("0", "常规跟进"),
		DAOFANG("2", "到访"), RENGOU("4", "认购"),
		TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"),
		CHENGJIAO("5", "成交");

		private String tag = "";
		private String statutStr = "";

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
	private static HashMap<CurrentState, Integer> pic_map = new HashMap<CurrentState, Integer>();
	private static HashMap<String, Integer> fufeiMap = new HashMap<String, Integer>();
	private CloudGenjinInfo rengouGenjin;
	private String[] pay_method;
	private String[] images;

	/**
	 * Checks the current page's inputs and copies them into genjin and rengouGenjin. It returns
	 * false, usually after a toast, on the first missing field. When a voice upload path exists,
	 * the typed text is discarded and genjin is sent as "".
	 */
	private boolean isValid(boolean isGiveup) {
		genjin = et_cloud_genjin.getText().toString();
		switch (currentPage) {
			case CHANGGUI:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				break;

			case DAOFANG:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				break;
			case RENGOU:
				if (rengouGenjin == null) {
					rengouGenjin = new CloudGenjinInfo();
				}
				// For RENGOU a voice note already stored on rengouGenjin also counts as follow-up
				// content, not only a new voice upload.
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)
						&& StringUtils.isNullOrEmpty(rengouGenjin.voice)) {
					toast("跟进内容不能为空");
					return false;
				} else {
					if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
						genjin = "";
					}
					// When isRengouTrue fails, this method returns false without a toast of its
					// own.
					if (isRengouTrue()) {
						String rengou_time = tv_rengou_time.getText()
								.toString().trim();
						if (StringUtils.isNullOrEmpty(rengou_time)) {
							toast("您输入的信息不完整");
							return false;
						}
						rengouGenjin.rengou_time = rengou_time;
						String total = et_current_price.getText().toString()
								.trim();
						if (StringUtils.isNullOrEmpty(total)) {
							toast("您输入的信息不完整");
							return false;
						}
						rengouGenjin.total = total;
					} else {
						return false;
					}

				}

				break;
			case TUIRENGOU:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				// A null infos list skips the picture check; only an existing empty list is
				// rejected.
				if (infos != null && infos.size() == 0) {
					toast("至少上传一张图片");
					return false;
				}
				break;
			case QIANYUE:
			case CHENGJIAO:
				if (StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)
						&& StringUtils.isNullOrEmpty(rengouGenjin.voice)) {
					toast("跟进内容不能为空");
					return false;
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				if (infos != null && infos.size() == 0) {
					toast("请上传至少一张签约凭证");
					return false;
				}
				// Either the images array or queimaglist may supply the customer confirmation
				// pictures.
				if ((images == null || images.length == 0)
						&& (queimaglist == null || queimaglist.size() == 0)) {
					toast("至少上传一张确客单图片");
					return false;
				}
				// Special approval pictures are required only while their section is visible.
				if (ll_tepizhengming.getVisibility() == View.VISIBLE
						&& (tepiimaglist == null || tepiimaglist.size() == 0)) {
					toast("至少上传一张特批证明");
					return false;
				}
				if (rengouGenjin == null) {
					rengouGenjin = new CloudGenjinInfo();
				}
                // The payment type is read back from the label text, so these literals must match
                // the pay_method entries shown by setRengouData. 贷款 saves as "1" and requires a
                // pay amount, 全款 as "2", 分期 as "3", and any other label as "0".
                String paytype = tv_genjin_money_tip.getText().toString().trim();
				if ("贷款".equals(paytype)) {
					rengouGenjin.paytype = "1";
					rengouGenjin.paymoney = et_pay_money.getText().toString()
							.trim();
					if (StringUtils.isNullOrEmpty(rengouGenjin.paymoney)) {
						rengouGenjin.paymoney = "";
						toast("您输入的信息不完整");
						return false;
					}
				} else if ("全款".equals(paytype)) {
					rengouGenjin.paytype = "2";
				} else if ("分期".equals(paytype)) {
					rengouGenjin.paytype = "3";
				} else {
					rengouGenjin.paytype = "0";
				}
				String dealmoney = et_qianyue_total.getText().toString().trim();
				if (StringUtils.isNullOrEmpty(dealmoney)) {
					toast("您输入的信息不完整");
					return false;
				}
				rengouGenjin.dealmoney = dealmoney;
				String rengou_time = tv_qianyue_time.getText().toString()
						.trim();
				if (StringUtils.isNullOrEmpty(rengou_time)) {
					toast("您输入的信息不完整");
					return false;
				}
				rengouGenjin.qianyue_time = rengou_time;
				if (!isRengouTrue()) {
					return false;
				}

				break;

			default:
				// With a status button chosen and no text, a generated note of the customer name
				// plus 购房状态变更 is used. Typed text then overrides it, and a voice path overrides
				// both.
				if (StringUtils.isNullOrEmpty(currentBtnTag)
						&& StringUtils.isNullOrEmpty(genjin)
						&& StringUtils.isNullOrEmpty(voiceNetPath)) {
					toast("跟进内容不能为空");
					return false;
				} else if (!StringUtils.isNullOrEmpty(currentBtnTag)) {
					genjin = info.realname + "购房状态变更";

				}
				if (!StringUtils.isNullOrEmpty(et_cloud_genjin.getText()
						.toString())) {
					genjin = et_cloud_genjin.getText().toString();
				}
				if (!StringUtils.isNullOrEmpty(voiceNetPath)) {
					genjin = "";
				}
				break;
		}
		if (filePostUpload != null) {
			AsyncTask.Status status = filePostUpload.getStatus();
			UtilsLog.e("bai", "filePostUpload  status" + status);
			// This compares against the name of AsyncTask.Status.RUNNING, so saving is blocked
			// while the voice upload task is still executing.
			if ("running".equalsIgnoreCase(status.toString())) {
				toast("请上传完语音后在进行保存！");
				return false;
			}
		}
		// A failed voice upload blocks saving only while the voice row is shown.
		if (isFail && ll_chat_list_voice.getVisibility() == View.VISIBLE) {
			toast("请上传完语音后在进行保存！");
			return false;
		}
		return true;
	}


	private RelativeLayout rl_rengou_time;
	private RelativeLayout rl_rengou_price;

	/**
	 * 设置认购情况下界面显示的字段
	 * 
	 * @param tempInfo  查询到的数据源
	 */
	private void setRengouData(CloudGenjinInfo tempInfo) {
		// 设置语音 文本可见性
		initVocieorText(tempInfo);
		String imageStr = tempInfo.images;
		String[] myimages = null;
		if (!StringUtils.isNullOrEmpty(imageStr)) {
			// The pipe is escaped because split takes a regex. An unescaped "|" would split
			// between every character.
			myimages = imageStr.split("\\|");
		}
		showNetPic(myimages, infos, imagPicArr, imagDelArr,
				pic_map.get(currentPage), MAX_PIC_NUM);
		tv_commission.setText("");
		tv_allowance.setText("");
		// Only RENGOU has tag "4". QIANYUE and CHENGJIAO both take the else branch.
		if (CurrentState.RENGOU.getTag().equals(currentPage.getTag())) {
			rl_rengou_price.setVisibility(View.VISIBLE);
			rl_rengou_time.setVisibility(View.VISIBLE);
			rl_qianyue_time.setVisibility(View.GONE);
			et_current_price.setText(tempInfo.total);
			// Dates containing "/" are reparsed with dateFormat1 and redisplayed in dateFormat. If
			// parsing fails, the raw string is shown instead.
			if (!StringUtils.isNullOrEmpty(tempInfo.rengou_time)
					&& tempInfo.rengou_time.contains("/")) {
				try {
					Date date = dateFormat1.parse(tempInfo.rengou_time);
					tv_rengou_time.setText(dateFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
					tv_rengou_time.setText(tempInfo.rengou_time);
				}
			} else {
				tv_rengou_time.setText(tempInfo.rengou_time);
			}
			
		
		} else {
			rl_rengou_price.setVisibility(View.GONE);
			rl_rengou_time.setVisibility(View.GONE);
			rl_genjin_money_path.setVisibility(View.VISIBLE);
			rl_qianyue_time.setVisibility(View.VISIBLE);
			rl_genjin_qianyue_price.setVisibility(View.VISIBLE);
			et_qianyue_total.setText(rengouGenjin.dealmoney);

			// With no stored signing date the field defaults to today, and the locally held
			// special approval pictures are shown instead of server ones.
			if (StringUtils.isNullOrEmpty(rengouGenjin.qianyue_time)) {
				tv_qianyue_time.setText(dateFormat.format(new Date()));
				showPic(tepiimaglist, imagtepiArr, imagtepiDelArr,
						imagtepiArr.length, imagtepiArr.length);
			} else {
				if (rengouGenjin.qianyue_time.contains("/")) {
					try {
						Date date = dateFormat1.parse(rengouGenjin.qianyue_time);
						tv_qianyue_time.setText(dateFormat.format(date));
					} catch (ParseException e) {
						e.printStackTrace();
						tv_qianyue_time.setText(rengouGenjin.qianyue_time);
					}
				}
				String special_imgStr = tempInfo.special_img;
				String[] special_images = null;
				if (!StringUtils.isNullOrEmpty(special_imgStr)) {
					special_images = special_imgStr.split("\\|");
				}
				showNetPic(special_images, tepiimaglist, imagtepiArr,
						imagtepiDelArr, imagtepiArr.length, imagtepiArr.length);
			}
			if (StringUtils.isNullOrEmpty(rengouGenjin.paytype)) {
				tv_genjin_money_tip.setText(pay_method[0]);
			} else {
				// Codes 2 and 3 map to pay_method[code - 1]. Code 1, unknown codes and unparsable
				// text all fall back to pay_method[0]; the empty catch leaves paytype at 0.
				int paytype = 0;
				try {
					paytype = Integer.valueOf(rengouGenjin.paytype);
				} catch (Exception e) {
				}
				switch (paytype) {
					case 2:
					case 3:
						tv_genjin_money_tip.setText(pay_method[paytype - 1]);
						break;
					default:
						tv_genjin_money_tip.setText(pay_method[0]);
						break;
				}
			}
			if("贷款".equals(tv_genjin_money_tip.getText().toString().trim())){
				rl_genjin_pay_money.setVisibility(View.VISIBLE);
				et_pay_money.setText(rengouGenjin.paymoney);
			}else{
				rl_genjin_pay_money.setVisibility(View.GONE);
			}
			
		}
		// A flag of "1" means the value was typed under the 其他 option. The input row is shown with
		// the value and the label reads 其他. Otherwise the label shows the value and the input is
		// emptied.
		if ("1".equals(tempInfo.islounum)) {
			rl_projname_input.setVisibility(View.VISIBLE);
			et_projname.setText(tempInfo.lounum);
			tv_projname.setText("其他");
		} else {
			tv_projname.setText(tempInfo.lounum);
			rl_projname_input.setVisibility(View.GONE);
			et_projname.setText("");
		}
		// Focus is cleared after each programmatic fill so no field keeps focus from it.
		et_projname.clearFocus();

		if ("1".equals(tempInfo.isdanyuan)) {
			rl_unit_input.setVisibility(View.VISIBLE);
			et_unit.setText(tempInfo.danyuan);
			tv_unit.setText("其他");
		} else {
			tv_unit.setText(tempInfo.danyuan);
			rl_unit_input.setVisibility(View.GONE);
			et_unit.setText("");
		}
		et_unit.clearFocus();
		if ("1".equals(tempInfo.islouceng)) {
			rl_louceng_input.setVisibility(View.VISIBLE);
			et_louceng.setText(tempInfo.louceng);
			tv_louceng.setText("其他");
		} else {
			tv_louceng.setText(tempInfo.louceng);
			rl_louceng_input.setVisibility(View.GONE);
			et_louceng.setText("");
		}
		et_louceng.clearFocus();
		if ("1".equals(tempInfo.isfangnum)) {
			rl_house_num_input.setVisibility(View.VISIBLE);
			et_house_num.setText(tempInfo.fangnum);
			tv_house_num.setText("其他");
		} else {
			tv_house_num.setText(tempInfo.fangnum);
			rl_house_num_input.setVisibility(View.GONE);
			et_house_num.setText("");
		}
		et_house_num.clearFocus();
		et_area.setText(tempInfo.area);
		et_area.clearFocus();
		et_real_allowance.setText(tempInfo.butie);
		et_real_allowance.clearFocus();
		et_sure_money.setText(tempInfo.rengoumoney);
		et_sure_money.clearFocus();
		String huxing = tempInfo.HuXing_Combo;
		tv_huxing.setText(huxing);
		if (!StringUtils.isNullOrEmpty(huxing)) {
			// Each type takes two characters: the one just before the first occurrence of the
			// marker and the marker's first character. For example, a marker at index 3 gives
			// substring(2, 4). This requires the marker not to start the string, since index -1
			// would throw.
			if (huxing.contains(CHOOSE_1)) {
				CHOOSE_TYPE1 = huxing.substring(huxing.indexOf(CHOOSE_1) - 1,
						huxing.indexOf(CHOOSE_1) + 1);
			}
			if (huxing.contains(CHOOSE_2)) {
				CHOOSE_TYPE2 = huxing.substring(huxing.indexOf(CHOOSE_2) - 1,
						huxing.indexOf(CHOOSE_2) + 1);
			}
			if (huxing.contains(CHOOSE_3)) {
				CHOOSE_TYPE3 = huxing.substring(huxing.indexOf(CHOOSE_3) - 1,
						huxing.indexOf(CHOOSE_3) + 1);
			}
			if (huxing.contains(CHOOSE_4)) {
				CHOOSE_TYPE4 = huxing.substring(huxing.indexOf(CHOOSE_4) - 1,
						huxing.indexOf(CHOOSE_4) + 1);
			}
		}
		// An empty or unmapped charge pattern hides all three income rows. rl_commission keeps its
		// previous visibility.
		if (StringUtils.isNullOrEmpty(tempInfo.chargepattern)
				|| fufeiMap.get(tempInfo.chargepattern.trim()) == null) {
			rl_huyuan_income.setVisibility(View.GONE);
			rl_qudao_qiye_yongjin.setVisibility(View.GONE);
			rl_real_income.setVisibility(View.GONE);
		} else {
			int pattern = fufeiMap.get(tempInfo.chargepattern.trim());

			switch (pattern) {
				// Pattern 0 shows only member income and uses it as the real income. Pattern 1
				// does the same with enterprise income.
				case 0:
					rl_commission.setVisibility(View.GONE);
					rl_huyuan_income.setVisibility(View.VISIBLE);
					rl_qudao_qiye_yongjin.setVisibility(View.GONE);
					rl_real_income.setVisibility(View.VISIBLE);
					et_huyuan_income.setText(tempInfo.ChannelMemberIncome);
					tv_real_income.setText(tempInfo.ChannelMemberIncome);
					break;
				case 1:
					rl_commission.setVisibility(View.VISIBLE);
					rl_huyuan_income.setVisibility(View.GONE);
					rl_qudao_qiye_yongjin.setVisibility(View.VISIBLE);
					rl_real_income.setVisibility(View.VISIBLE);
					et_qudao_qiye_yongjin
							.setText(tempInfo.ChannelEnterpriseIncome);
					tv_real_income.setText(tempInfo.ChannelEnterpriseIncome);
					break;
				case 2:
					rl_commission.setVisibility(View.VISIBLE);
					rl_qudao_qiye_yongjin.setVisibility(View.VISIBLE);
					rl_real_income.setVisibility(View.VISIBLE);
					et_huyuan_income.setText(tempInfo.ChannelMemberIncome);
					et_qudao_qiye_yongjin
							.setText(tempInfo.ChannelEnterpriseIncome);
					// Pattern 2 sums both incomes, counting unparsable values as 0. For example,
					// "1200.5" and "300" give 1500.5, formatted through df before being shown.
					Double income = 0.0;
					try {
						income = Double.valueOf(tempInfo.ChannelMemberIncome);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Double qiye = 0.0;
					try {
						qiye = Double.valueOf(tempInfo.ChannelEnterpriseIncome);
					} catch (Exception e) {
						e.printStackTrace();
					}
					BigDecimal bigDecimal = new BigDecimal(df.format(income
							+ qiye));
					tv_real_income.setText(bigDecimal.toString());
					break;
				default:
					break;
			}
		}
		// The building list request starts only after every field above has been filled.
		new GetLouListAsy().execute(new String[] { "310.aspx" });

	}

}
