/*
 * Lets the user pick a bank from a list fetched from 278.aspx and returns the choice to the
 * calling screen. Each time the screen comes to the foreground, onResume starts AsyBankList. It
 * shows a progress dialog, sends the request with no parameters and, on success, installs a new
 * BankListAdapter over the returned items. Tapping a row puts that bank's Name and ID into an
 * intent, sets result code 123 and finishes.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.BankItemInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 
 * 选择银行
 */
public class ChoseBankActivity extends BaseActivity{
	private ListView lv_banks;//银行列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_activity_chosebank, 1);
		setTitle("返回", "选择银行","");
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Because the fetch runs in onResume rather than onCreate, the list is requested again
		// whenever the screen returns to the foreground.
		new AsyBankList().execute("278.aspx");
	}
	private void initView() {
		lv_banks=(ListView) findViewById(R.id.lv_banks);
	}
	class AsyBankList extends AsyncTask<String, Void, QueryScoreResult<BankItemInfo>> {
		private Dialog dialog;
		private ArrayList<BankItemInfo> list;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		@Override
		protected QueryScoreResult<BankItemInfo> doInBackground(String... params) {
			QueryScoreResult<BankItemInfo> result = null;
			HashMap<String, String> pair = new HashMap<String, String>();
			try {
				// Entries are parsed from "Item" elements into BankItemInfo; any exception is
				// printed and leaves the result null.
				result = HttpApi.getQueryScoreResultByPullXml(params[0], pair,"Item", BankItemInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(QueryScoreResult<BankItemInfo> result) {
			super.onPostExecute(result);
			if(dialog!=null){
				dialog.dismiss();
			}
			// With a null result no adapter is set, so the list keeps whatever it showed before.
			if(result!=null){
				list=result.getList();
				lv_banks.setAdapter(new BankListAdapter(list));
			}
		}
	}
	class BankListAdapter extends BaseAdapter{
		private List<BankItemInfo> list_bank=null;
		public BankListAdapter(List<BankItemInfo> list_bank) {
			this.list_bank=list_bank;
		}
		@Override
		public int getCount() {
			return list_bank.size();
		}
		@Override
		public Object getItem(int position) {
			return list_bank.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(ChoseBankActivity.this).inflate(R.layout.xfb_item_banks, null);
				holder.riv_bankIco=(RemoteImageView) convertView.findViewById(R.id.riv_bankIco);
				holder.tv_bankName=(TextView) convertView.findViewById(R.id.tv_bankName);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			BankItemInfo bankItemInfo=null;
			if(list_bank!=null){
				bankItemInfo=list_bank.get(position);
			}
			if(!StringUtils.isNullOrEmpty(bankItemInfo.Icon)){
				holder.riv_bankIco.setNewImage(bankItemInfo.Icon,false);
			}
			if (!StringUtils.isNullOrEmpty(bankItemInfo.Name)) {
				holder.tv_bankName.setText(bankItemInfo.Name);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures the position bound in this call, so it returns that
					// row's bank. The caller must handle result code 123 to read Name and ID.
					Intent intent = new Intent();
					intent.putExtra("Name",list_bank.get(position).Name);
					intent.putExtra("ID",list_bank.get(position).ID);
					setResult(123,intent);
					finish();
				}
			});
			return convertView;
		}
		class ViewHolder{
			private RemoteImageView riv_bankIco;
			private TextView tv_bankName;
		}
	}
}
