/*
 * Shows the signed-in user's total score and opens the score and wallet screens. onCreate sets the
 * layout and title, looks up the views, registers this activity as the click handler for both rows
 * and then fills in the score.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

/**
 * 功    能：我的账户
 */
public class MyAccountActivity extends BaseActivity {

	private RelativeLayout rl_score,rl_packet;
	private TextView tv_score_number,tv_money;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.xfb_my_account, 1);
        setTitle( "返回","我的账户","");
        initviews();
        registerListener();
        initdatas();
    }

	private void initviews() {
		rl_score = (RelativeLayout)findViewById(R.id.rl_score);
		rl_packet = (RelativeLayout)findViewById(R.id.rl_packet);

		tv_score_number = (TextView)findViewById(R.id.tv_score_number);
		tv_money = (TextView)findViewById(R.id.tv_money);
	}

	private void registerListener() {
		// Both rows are handled in onClick below, which passes each click to the base class first.
		rl_score.setOnClickListener(this);
		rl_packet.setOnClickListener(this);
	}

	private void initdatas() {
		// With no user info held, the score view keeps the text from the layout.
		if(mApp.getUserInfo_Xfb()!=null){
			tv_score_number.setText(mApp.getUserInfo_Xfb().score_all);
		}
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_score:
			// 我的积分
			Intent intent = new Intent(mContext, MyScoreActivity.class);
			startActivity(intent);
			break;
			case R.id.rl_packet:
				// 我的钱包
				Intent intent2 = new Intent(mContext, MyWalletActivity.class);
	            startActivity(intent2);
				break;
			default:
				break;
		}
	}

}
