/*
 * Shows a grid of floor plans for the user's current project, fetched from the 167.aspx endpoint,
 * and hands a chosen plan on to ApartmentAblumSelectActivity. onCreate reads the room filter,
 * title and request_code, starts ApartmentPicAsy and then builds the views; the task's results
 * arrive on the main thread after onCreate returns, so the views exist by then. The task fills
 * GetAblumAdapter, whose list is the activity's datalist, or shows the empty or error view. A tap
 * copies the whole list into SolvivoConstants.louPan for the selector, and onActivityResult sends
 * the selector's answer back to the caller or on to ApartmentAddActivity.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.SolvivoConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.ApartmentInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.UtilsVar;
import solrinor.app.xfb.view.RemoteImageView;

public class ApartmentAblumListActivity extends BaseActivity{
	private GridView gv_piclist=null;
	private TextView tv_picnum = null;
	private TextView tv_no = null;
	private LinearLayout ll_error=null;
	private RelativeLayout rl_bottom = null;
	private GetAblumAdapter adapter = null;
	private List<ApartmentInfo> datalist = new ArrayList<ApartmentInfo>();
	float density = 1.0f;
	private ApartmentPicAsy dataAsy = null;
	private String selectRoom = null;
	private String room_title = null;
	/**
	 * Starting position for the selector; while it is -1 the tapped position is sent instead.
	 */
	private int selectId = -1;
	/**
	 * -1 when the caller gave no request_code. It decides which request code the selector is
	 * opened with, and so which branch of onActivityResult handles its answer.
	 */
	private int request_code = -1;
	private ProjnameList projnameInfo = null;
	/**
	 * Progress dialog of the current load, held by the activity so onDestroy can dismiss it if the
	 * activity goes away first.
	 */
	private Dialog proDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_apartment_ablum_list,1);
		selectRoom = this.getIntent().getStringExtra("selectRoom");
		String selectRoomName = this.getIntent().getStringExtra("selectRoomName");
	    room_title = getIntent().getStringExtra("title");
	    request_code =getIntent().getIntExtra("request_code", -1);
	    // The title reads "全部·户型" when no room name was passed, otherwise the name followed by
	    // "·户型".
	    if(StringUtils.isNullOrEmpty(selectRoomName)){
	    	setTitle("返回", "全部·户型", "");
	    }else{
	    	setTitle("返回", selectRoomName + "·户型", "");
	    }
	    // Project whose newcode is sent with every load.
	    projnameInfo = mApp.getShop_projname(mApp.getUserInfo_Xfb());
	    loadData();
	    initView();
		registerListener();
	}
	private void registerListener() {
		ll_error.setOnClickListener(this);
	}
	private void loadData(){
		// Cancels a running load first, so a retry from the error view does not also get the
		// earlier task's result.
		if(dataAsy!=null){
			dataAsy.cancel(true);
		}
		dataAsy = new ApartmentPicAsy();
		dataAsy.execute("167.aspx");
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_header_left) {
			 handleHeaderEvent(0);
			return;
		}else if(id == R.id.ll_error){
			loadData();
		}
		
	}
	private void initView(){
		
		gv_piclist=(GridView)findViewById(R.id.gv_piclist);
		tv_picnum=(TextView)findViewById(R.id.tv_picnum);
		tv_picnum.setVisibility(View.GONE);
		rl_bottom=(RelativeLayout)findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.GONE);
		ll_error=(LinearLayout)findViewById(R.id.ll_error);
		tv_no=(TextView)findViewById(R.id.tv_no);
		adapter = new GetAblumAdapter(mContext, datalist);
		gv_piclist.setAdapter(adapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	   // Code 110 is used when this screen got no request_code: the selector's result is passed
	   // straight back to this screen's caller and this screen closes.
	   if(requestCode == 110 ){
		   if(resultCode ==110){
			   setResult(110,data);
			   finish();
		   }
	   }else if(requestCode == 1000){
		   if(resultCode ==1000){
			   if(data != null){
			   		data.setClass(this, ApartmentAddActivity.class);
			   		data.putExtra("title",room_title);
			   		startActivityForAnima(data);
			   		finish();
			   		}
		   }
	   }
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// room_title is the only state saved, because the 1000 branch of onActivityResult
			// needs it even if the activity was recreated in between.
			outState.putString("title",room_title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		room_title = savedInstanceState.getString("title");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(proDialog !=null && proDialog.isShowing()){
			proDialog.dismiss();
		}
	}
	/**
	 * 楼盘户型图数据加载 
	 *
	 */
	class ApartmentPicAsy extends AsyncTask<String, Void, QueryResult<ApartmentInfo>>{
		private boolean isCancel;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the dialog, for example with the back key, cancels the load;
			// onPostExecute and onCancelled also dismiss it.
			proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					ApartmentPicAsy.this.cancel(true);
				}
			});
		}

		@Override 
		protected QueryResult<ApartmentInfo> doInBackground(String... params) {
			QueryResult<ApartmentInfo> result = null;
			// The first parameter is the endpoint name; without it result stays null and the error
			// view is shown.
			if(params !=null && params[0] !=null){
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("newcode",projnameInfo.newcode);
					map.put("userid", mApp.getUserInfo_Xfb().userid);
					// A missing filter is sent as an empty room value, matching the "全部" title set
					// in onCreate.
					if(StringUtils.isNullOrEmpty(selectRoom)){
						map.put("room", "");
					}else{
						map.put("room", selectRoom);
					}
					result = HttpApi.getQueryResultByPullXml(params[0],map,"one",ApartmentInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(proDialog != null && proDialog.isShowing()){
				proDialog.dismiss();
			}
			isCancel = true;
			this.cancel(isCancel);
		}
		@Override
		protected void onPostExecute(QueryResult<ApartmentInfo> result) {
			if(proDialog != null && proDialog.isShowing()){
				proDialog.dismiss();
			}
			if(result!=null ){
				 // Only result code "8700" counts as success, showing the grid or, for an empty
				 // list, the no-data text. Any other code shows the tappable error view.
				 if(result.result.equals("8700")){
					 if(result.getList()!=null&&result.getList().size()>0){
						 tv_no.setVisibility(View.GONE);
						 ll_error.setVisibility(View.GONE);
						 gv_piclist.setVisibility(View.VISIBLE);
						 adapter.update(result.getList());
					 }else{
						 tv_no.setVisibility(View.VISIBLE);
						 ll_error.setVisibility(View.GONE);
						 gv_piclist.setVisibility(View.GONE);
					 }
				}else{
					ll_error.setVisibility(View.VISIBLE);
					gv_piclist.setVisibility(View.GONE);
					tv_no.setVisibility(View.GONE);
				}
			}else{
				// A null result, from no response or an exception, shows a timeout toast and the
				// retry view.
				toast("网络连接超时，请稍后再试!");
				ll_error.setVisibility(View.VISIBLE);
				gv_piclist.setVisibility(View.GONE);
				tv_no.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	class GetAblumAdapter extends BaseAdapter{
		private LayoutInflater inflater=null;
		private List<ApartmentInfo> mValues=new ArrayList<ApartmentInfo>();
		public GetAblumAdapter(Context context,List<ApartmentInfo> values){
			super();
			inflater = LayoutInflater.from(context);
			mValues =values;
		}
		
		@Override
		public int getCount() {
			return mValues !=null ? mValues.size():0;
		}
		/**
		 * The list is cleared only when new entries arrive, so an empty update leaves the old
		 * entries shown. Because mValues is the activity's datalist, that list changes too.
		 */
		public void update(List<ApartmentInfo> values){
			if(values !=null && values.size()>0 ){
				mValues.clear();
			}
			mValues.addAll(values);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position!=getCount()-1 ? (mValues != null ? mValues.get(position):null):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.xfb_apartment_ablum_item, null);
				holder.riv = (RemoteImageView)convertView.findViewById(R.id.riv_apartment_item_icon);
				holder.tv_apartment_tip_name = (TextView) convertView.findViewById(R.id.tv_apartment_tip_name);
				holder.ll_apartment_ablum_item_bottom_bg = (LinearLayout)convertView.findViewById(R.id.ll_apartment_ablum_item_bottom_bg);
				holder.tv_apartment_tip_square = (TextView)convertView.findViewById(R.id.tv_apartment_tip_square);
				holder.tv_body = (TextView) convertView.findViewById(R.id.iv_apartment_item_bg);
				holder.ll_apartment_item_bg = (RelativeLayout)convertView.findViewById(R.id.ll_apartment_item_bg);
				holder.fl_apartment_ablum_item = (RelativeLayout)convertView.findViewById(R.id.fl_apartment_ablum_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ApartmentInfo info = mValues.get(position);
			if(!StringUtils.isNullOrEmpty(info.url)){
				holder.riv.setNewImage(info.url,false);
			}
			UtilsLog.e("bai", "UtilsVar.screenWidth ="+UtilsVar.screenWidth);
			// Each cell is a square half the screen wide; if UtilsVar.screenWidth is still 0 the
			// display is measured instead, e.g. a width of 1080 pixels gives 540 by 540 cells.
			int hw = UtilsVar.screenWidth/2;
			if(hw ==0){
				DisplayMetrics metric = new DisplayMetrics();
				ApartmentAblumListActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
				hw = metric.widthPixels/2;
			}
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(hw, hw);
			holder.riv.setLayoutParams(layoutParams);
			holder.ll_apartment_item_bg.setLayoutParams(layoutParams);
			// added "0" hides the overlay layer and uses the xfb_aparment_tuijian_bottom_bg
			// background. Any other value, or none, shows the overlay over a transparent bottom.
			if(!StringUtils.isNullOrEmpty(info.added) && "0".equals(info.added.trim())){
				holder.ll_apartment_item_bg.setVisibility(View.GONE);
				holder.ll_apartment_ablum_item_bottom_bg.setBackgroundResource(R.drawable.xfb_aparment_tuijian_bottom_bg);
			}else{
				holder.ll_apartment_item_bg.setVisibility(View.VISIBLE);
				holder.ll_apartment_ablum_item_bottom_bg.setBackgroundResource(R.color.transparent);
			}
			// Builds a line such as the title plus "   3室2厅1卫1厨   ", with each missing count
			// written as 0 and a missing title left empty.
			String title =(StringUtils.isNullOrEmpty(info.title)?"":info.title)+"   "+(StringUtils.isNullOrEmpty(info.room)?"0":info.room)+"室"
				+(StringUtils.isNullOrEmpty(info.hall)?"0":info.hall) + "厅" + (StringUtils.isNullOrEmpty(info.toilet)?"0":info.toilet)+"卫"
				+(StringUtils.isNullOrEmpty(info.kitchen)?"0":info.kitchen)+"厨" + "   ";
			holder.tv_apartment_tip_name.setText(title);
			// A missing area still shows the unit alone.
			holder.tv_apartment_tip_square.setText((StringUtils.isNullOrEmpty(info.buildingarea)?"":info.buildingarea) + "㎡");
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Plans whose added is "1" ignore taps; any other or missing value opens the
					// selector.
					if(StringUtils.isNullOrEmpty(info.added) || !"1".equals(info.added.trim())){
						// The whole list goes to the selector through the static
						// SolvivoConstants.louPan. It is cleared first so entries from an earlier
						// screen do not remain.
						SolvivoConstants.louPan.clear();
						SolvivoConstants.louPan.addAll(mValues);
						Intent intent = new Intent(mContext, ApartmentAblumSelectActivity.class);
						if(selectId != -1){
							intent.putExtra("pos", selectId);
						}else{
							intent.putExtra("pos", position);
						}
						// request_code -1 opens the selector with 110, otherwise with 1000, and
						// the same code goes into the intent as request_code.
						if(request_code == -1){
							intent.putExtra("request_code", 110);
							startActivityForResultAndAnima(intent, 110);
						}else{
							intent.putExtra("request_code", 1000);
							startActivityForResultAndAnima(intent, 1000);
						}
					}
				}
			});
			return convertView;
		}
		class ViewHolder{
			RemoteImageView riv;
			ImageView iv_select;
			TextView tv_body;
			RelativeLayout fl_apartment_ablum_item;
			TextView tv_apartment_tip_name;
			LinearLayout ll_apartment_ablum_item_bottom_bg;
			TextView tv_apartment_tip_square;
			RelativeLayout ll_apartment_item_bg;
		}
	}
}
