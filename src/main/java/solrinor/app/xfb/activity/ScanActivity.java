/*
 * Shows the name, phone, link and organisation passed in the starting Intent extras "name",
 * "phone", "url" and "org", and lets the user act on two of them. Tapping the phone row, when a
 * phone is present, asks for confirmation and then dials through IntentUtils. Tapping the address
 * row opens the url with an ACTION_VIEW intent.
 */
package solrinor.app.xfb.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 功能：扫一扫结果
 */

public class ScanActivity extends BaseActivity{
	private RelativeLayout rl_phone,rl_address;
	private TextView tv_name,tv_phone,tv_address,tv_company;
	private String name,phone,url,company;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_scan, 1);
		setTitle("返回", "扫描结果", "");
		// getStringExtra returns null for any extra that is absent, so each field may be null and
		// is shown empty.
		Intent intent=getIntent();
		name=intent.getStringExtra("name");
		phone=intent.getStringExtra("phone");
		url=intent.getStringExtra("url");
		company=intent.getStringExtra("org");
		initViews();
		initDatas();
		registerListener();
	}

	private void initViews() {
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_name = (TextView) findViewById(R.id.tv_name1);
		tv_phone = (TextView) findViewById(R.id.tv_phone1);
		tv_address = (TextView) findViewById(R.id.tv_address1);
		tv_company = (TextView) findViewById(R.id.tv_company1);
	}

	private void initDatas() {
		tv_name.setText(name);
		tv_phone.setText(phone);
		// The address field displays the url extra, which is also what the address row opens.
		tv_address.setText(url);
		tv_company.setText(company);
	}

	private void registerListener() {
		rl_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!StringUtils.isNullOrEmpty(phone)) {
					new SolvivoDialog(ScanActivity.this, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
					// The confirmation dialog is built from the builder; only the positive button
					// dials, and both buttons close it.
					SolvivoDialog.Builder builder = new SolvivoDialog.Builder(ScanActivity.this);
					builder.setTitle("提示")
							.setMessage("是否拨打电话")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											IntentUtils.dialPhone(ScanActivity.this,
													phone);
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
					builder.setCancelable(true);
					builder.show();
				}
			}
		});
		
		rl_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty or missing url makes the tap do nothing.
				if (!StringUtils.isNullOrEmpty(url)) {
					Uri uri = Uri.parse(url);  
					Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
					// If no installed app can handle the link, startActivity throws
					// ActivityNotFoundException, which is caught and logged, so the tap has no
					// effect.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
