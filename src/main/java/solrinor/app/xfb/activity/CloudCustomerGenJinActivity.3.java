package solrinor.app.xfb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import java.util.ArrayList;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.Dfylinfo;
import solrinor.app.xfb.entity.GenjintagInfo;
import solrinor.app.xfb.entity.ImageInfo;
import solrinor.app.xfb.entity.ListGenjintagInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;

public class CloudCustomerGenJinActivity extends BaseActivity {

	private TextView tv_customer_name, tv_customer_sex,
			tv_customer_status_icon,tv_cloud_genjin_msg_num;
	private String[] images;
	private String[] choose_type1, choose_type2, choose_type3, choose_type4;
	private LinearLayout ll_tepizhengming;
	private MyCustomerInfo info;
	private Dfylinfo dfyInfo;
	private String quekeStr;
	private GenjintagInfo selPage;
	private ImageView[] imagtepiDelArr;
	private RemoteImageView[] imagtepiArr;
	private ArrayList<ImageInfo> tepiimaglist;
	private CloudGenjinInfo rengouGenjin;
	private SaveDetailAsy saveAsy;

	private void initData() {
		try {
			Intent getIntent = getIntent();
			info = (MyCustomerInfo) getIntent.getSerializableExtra("info");
			dfyInfo = (Dfylinfo) getIntent.getSerializableExtra("dfylinfo");
			if (info != null) {
				quekeStr = info.qkdimg;
			}
			genjinTag = (ListGenjintagInfo) getIntent
					.getSerializableExtra("taglist");
			selPage = (GenjintagInfo) getIntent
					.getSerializableExtra("selPage");
			if (!StringUtils.isNullOrEmpty(quekeStr)) {
				images = quekeStr.split("\\|");
			}
			String[] temp = getResources().getStringArray(R.array.loupan_type_1);
			// Prepends "0室", so index i maps to temp[i-1] and the array is one longer than the
			// resource.
			choose_type1 = new String[temp.length+1];
			for (int i = 0; i < ( temp.length+1 ); i++ ) {
				if (i==0) {
					choose_type1[i] = "0室";
				}else {
					choose_type1[i] = temp[i-1];
				}
			}
			choose_type2 = getResources().getStringArray(R.array.loupan_type_2);
			choose_type3 = getResources().getStringArray(R.array.loupan_type_3);
			choose_type4 = getResources().getStringArray(R.array.loupan_type_4);
		} catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			finish();
		}

	}

	


	private void saveDate(boolean isdraft) {
			
			// Cancels any previous save so only one task is in flight.
			if (saveAsy!=null) {
				saveAsy.cancel(true);
				saveAsy = null;
			}
			saveAsy = new SaveDetailAsy(genjin,isdraft);
			saveAsy.execute(new String[]{"244.aspx"});
	}


	private void setData(MyCustomerInfo info){
		if (StringUtils.isNullOrEmpty(info.realname)) {
				tv_customer_name.setText("暂无");
		}else {
			tv_customer_name.setText(info.realname);
		}
		tv_cloud_genjin_msg_num.setText("0/200");
		// info.gender must be non-null because it is trimmed. Values other than "1" and "0" show
		// nothing.
		if ("1".equals(info.gender.trim())) {
			tv_customer_sex.setText("先生");
		} else if ("0".equals(info.gender.trim())) {
			tv_customer_sex.setText("女士");
		} else {
			tv_customer_sex.setText("");
		}
		String str = info.salestatus;
		if (StringUtils.isNullOrEmpty(str)) {
			this.tv_customer_status_icon.setVisibility(View.GONE);
		}else{
			this.tv_customer_status_icon.setVisibility(View.VISIBLE);
			tv_customer_status_icon.setText("成交".equals(str)?"签约":str);
		}
		chageBtnState(-1);

	}
	
	/**
	 * str must be non-null. A second trailing dot, as in "1.2.", strips that dot, toasts and
	 * returns null, so callers must handle null. Otherwise both parts are cut to their limits,
	 * e.g. "12345.678" with maxInt 3 and maxPoint 2 becomes "123.67". Each rewrite moves the
	 * cursor to the end.
	 */
	private String formatPoint(String str,int maxInt,int maxPoint,EditText text_edit){
		if (str.endsWith(".")) {
			int indexOf = str.indexOf(".");
			int lastindex = str.length()-1;
			if (indexOf != lastindex) {
				toast("请输入正确格式的数据");
				text_edit.setText(str.substring(0, lastindex));
				text_edit.setSelection(text_edit.getText().toString().length());
				str = null;
				return str;
			}
		}
		if (!StringUtils.isNullOrEmpty(str) && str.contains(".")) {
			String[] split = str.split("\\.");
			if (split.length>1) {
				if (split[1].length()>maxPoint||split[0].length()>maxInt) {
					StringBuilder sbtemp = new StringBuilder();
					if (split[0].length()>maxInt) {
						sbtemp.append(split[0].substring(0, maxInt));
					}else {
						sbtemp.append(split[0]);
					}
					if (split[1].length()>maxPoint) {
						sbtemp.append(".").append(split[1].substring(0, maxPoint));
					}else{
						sbtemp.append(".").append(split[1]);
					}
					text_edit.setText(sbtemp.toString());
					text_edit.setSelection(text_edit.getText().toString().length());
					str = sbtemp.toString();
				}
			}
		} else{
			// Input without a dot is cut to maxInt digits, e.g. "123456" with maxInt 4 becomes
			// "1234".
			if (str.length()>maxInt) {
				text_edit.setText(str.substring(0, maxInt));
				text_edit.setSelection(text_edit.getText().toString().length());
				str = text_edit.getText().toString();
			}
		}
		return str;
	}
	
	/**
	 * Only runs in the 5-tag state, which covers both QIANYUE and CHENGJIAO. currentPage must not
	 * be NOT here, since its tag is null. The last character of yingbutieStr is dropped before
	 * parsing when the string is longer than one character, e.g. "1200x" becomes "1200". Both
	 * strings must then parse as doubles.
	 */
	private void isShowTepi(String yingbutieStr, String realbutieStr) {
		if (!(StringUtils.isNullOrEmpty(yingbutieStr)
				|| StringUtils.isNullOrEmpty(realbutieStr) || !currentPage.getTag()
				.equals(CurrentState.QIANYUE.getTag()))) {
			if (yingbutieStr.length()>1) {
				yingbutieStr = yingbutieStr.substring(0, yingbutieStr.length()-1);
			}
			UtilsLog.e("blj", "isShowTepi----------yingbutieStr ="+yingbutieStr);
			UtilsLog.e("blj", "isShowTepi----------realbutieStr ="+realbutieStr);
			// When isOnline is "1", any difference between the expected and the actual value shows
			// the proof images. When it is "0", only an actual value above the expected one does.
			// Any other isOnline value hides them.
			if ("1".equals(rengouGenjin.isOnline)) {
				double yingdouble = Double.valueOf(yingbutieStr);
				double shijidouble = Double.valueOf(realbutieStr);
				if (yingdouble != shijidouble) {
					ll_tepizhengming.setVisibility(View.VISIBLE);
					String str = rengouGenjin.special_img;
					String[] image_arr = null;
					if (!StringUtils.isNullOrEmpty(str)) {
						image_arr = str.split("\\|");
					}
					showNetPic(image_arr, tepiimaglist, imagtepiArr,
							imagtepiDelArr, imagtepiArr.length,
							imagtepiArr.length);
				} else {
					ll_tepizhengming.setVisibility(View.GONE);
				}
			} else if ("0".equals(rengouGenjin.isOnline)) {
				double yingdouble = Double.valueOf(yingbutieStr);
				double shijidouble = Double.valueOf(realbutieStr);
				if (shijidouble > yingdouble) {
					ll_tepizhengming.setVisibility(View.VISIBLE);
					String str = rengouGenjin.special_img;
					String[] image_arr = null;
					if (!StringUtils.isNullOrEmpty(str)) {
						image_arr = str.split("\\|");
					}
					showNetPic(image_arr, tepiimaglist, imagtepiArr,
							imagtepiDelArr, imagtepiArr.length,
							imagtepiArr.length);
				} else {
					ll_tepizhengming.setVisibility(View.GONE);
				}
			} else {
				ll_tepizhengming.setVisibility(View.GONE);
			}
		}
	}

	private String genjin = null;// 跟进数据
	private ListGenjintagInfo genjinTag = null;// 小标签
	private CurrentState currentPage = CurrentState.CHANGGUI;// 当前状态

	enum CurrentState {

		/**
		 * QIANYUE and CHENGJIAO share tag "5", so comparing by tag treats them as the same state.
		 */
		NOT(null, null), CHANGGUI("0", "常规跟进"), DAOFANG("2", "到访"), RENGOU("4",
				"认购"), TUIRENGOU("8", "退认购"), QIANYUE("5", "签约"), CHENGJIAO("5",
				"成交");

		private String tag;
		private String statutStr;

		CurrentState(String tag, String statutsStr) {
			this.tag = tag;
			this.statutStr = statutsStr;
		}

		public String getTag() {
			return tag;
		}

		public String getStatutStr() {
			return this.statutStr;
		}
	}
}
