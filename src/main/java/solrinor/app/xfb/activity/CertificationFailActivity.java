/*
 * Shows the result of a failed real-name check and lets the user either correct the data or ask
 * for manual review. The count of failed attempts arrives as the string extra "Counter", and the
 * remaining attempts are shown from it. Each button opens the next screen and finishes this one.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.StringUtils;

/**
 * 实名认证失败界面
 */
public class CertificationFailActivity extends BaseActivity {

    private Button bt_modify, bt_appeal;
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.xfb_applyfail, 1);
        setTitle("返回", "实名认证", "");

        initView();
        registerListener();
        initData();
    }

    private void initData() {

        // Counter values "1", "2" and "3" show 2, 1 and 0 remaining attempts, that is 3 minus the
        // counter; a missing or other value leaves the layout's default text.
        if (getIntent()!=null&&!StringUtils.isNullOrEmpty(getIntent().getStringExtra("Counter"))) {
            if ("3".equals(getIntent().getStringExtra("Counter"))) {
                tv_content.setText("     确认填写无误？您可以申请人工审核\n或者返回修改信息（您还有" + "0" + "次验证机会）");
                // At the third failure, modify is disabled and given the alternate background,
                // leaving only the appeal path.
                bt_modify.setEnabled(false);
                bt_modify.setBackgroundResource(R.drawable.xfb_dialog_right_button_bg_s);
            } else if ("2".equals(getIntent().getStringExtra("Counter"))) {
                tv_content.setText("     确认填写无误？您可以申请人工审核\n或者返回修改信息（您还有" + "1" + "次验证机会）");
            } else if ("1".equals(getIntent().getStringExtra("Counter"))) {
                tv_content.setText("     确认填写无误？您可以申请人工审核\n或者返回修改信息（您还有" + "2" + "次验证机会）");

            }
        }
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        bt_appeal = (Button) findViewById(R.id.bt_appeal);
        bt_modify = (Button) findViewById(R.id.bt_modify);
    }

    private void registerListener() {
        bt_appeal.setOnClickListener(this);
        bt_modify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One Intent is shared, and its target class is chosen by the button pressed.
        Intent in = new Intent();
        switch (v.getId()) {

            case R.id.bt_modify:
                in.setClass(mContext, CertificationActivity.class);
                // Passes the earlier entries on under the keys RName, RID01 and RID02; an absent
                // extra is passed as null.
                in.putExtra("RName", getIntent().getStringExtra("Name"));
                in.putExtra("RID01", getIntent().getStringExtra("ID01"));
                in.putExtra("RID02", getIntent().getStringExtra("ID02"));
                startActivityForAnima(in);
                // Finishing here keeps the back key from returning to this failure screen.
                finish();
                break;
            case R.id.bt_appeal:
                in.setClass(mContext, CertificationApplyActivity.class);
                startActivityForAnima(in);
                finish();
                break;
        }
    }
}
