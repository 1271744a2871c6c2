/*
 * Shows a menu screen of five rows, each of which opens another activity. onCreate looks up the
 * rows in initViews before registerlisner makes this activity their shared click listener, and
 * onClick maps the clicked view's id to the target screen.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

public class ToolBoxActivity extends BaseActivity {
	private RelativeLayout rl_contacts;
	private RelativeLayout rl_compute;
	private RelativeLayout rl_tax;
	private RelativeLayout rl_redmine;
	private RelativeLayout rl_scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_toolbox, 1);
		setTitle("返回", "工具箱", "");
		initViews();
		registerlisner();
	}

	private void registerlisner() {
		rl_contacts.setOnClickListener(this);
		rl_compute.setOnClickListener(this);
		rl_tax.setOnClickListener(this);
		rl_redmine.setOnClickListener(this);
		rl_scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first. An id that matches none of the cases starts
		// nothing, and the Intent created here is replaced in every case that does match.
		super.onClick(v);
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.rl_scan:
			it = new Intent(mContext, CaptureActivity.class);
			startActivityForAnima(it);
			break;
		case R.id.rl_tax:
			it = new Intent(mContext, TaxComputeActivity.class);
			startActivityForAnima(it);
			break;
		case R.id.rl_contacts:
			it = new Intent(mContext, CustomerListActivity.class);
			startActivityForAnima(it);
			break;
		case R.id.rl_compute:
			it = new Intent(mContext, LoanComputeActivity.class);
			startActivityForAnima(it);
			break;
		case R.id.rl_redmine:
			it = new Intent(mContext, CalendarRemindTabActivity.class);
			startActivityForAnima(it);
			break;
		}
	}

	private void initViews() {
		rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		rl_compute = (RelativeLayout) findViewById(R.id.rl_compute);
		rl_tax = (RelativeLayout) findViewById(R.id.rl_tax);
		rl_redmine = (RelativeLayout) findViewById(R.id.rl_redmine);
		rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
	}
}
