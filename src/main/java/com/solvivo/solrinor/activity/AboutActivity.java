/*
 * Shows the "about" page, records a page view, and sends each tap on its three rows to a target
 * after logging an analytics event. Feedback opens ScoreRulesActivity with from set to "ishelp".
 * Share opens ShareActivity with type "2". Rating opens this app's store details page, but only if
 * some activity can handle it. Two private helpers pick a city and a customer-service phone number
 * from the CustomerServicePhone table, each with a fixed fallback.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.CustomerServicePhone;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

/**
 * 关于新房帮
 */
public class AboutActivity extends BaseActivity {
    private RelativeLayout rl_feedback, rl_share, rl_like;
    private DB db;
    /**
     * Passed unchanged as the "from" extra when the feedback row opens ScoreRulesActivity.
     */
    private String from="ishelp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database handle is taken before the layout is set; it is used only by
        // getServicePhone and getLocationCity.
        db = mApp.getDb();
        Analytics.showPageView( "新房帮app-2.6.1-关于新房帮页");
        setView(R.layout.about,1);
        initViews();
        setTitle("返回", "关于新房帮", "", "");

    }


    private void initViews() {
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_like = (RelativeLayout) findViewById(R.id.rl_like);

        rl_feedback.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_like.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_feedback:
                Analytics.trackEvent( "新房帮app-2.6.1-关于新房帮", "点击", "帮助与反馈");
                intent.setClass(mContext, ScoreRulesActivity.class);
                intent.putExtra("from", from);
                startActivity(intent);
                break;
            case R.id.rl_share:
                Analytics.trackEvent( "新房帮app-2.6.1-关于新房帮", "点击", "软件分享");
                intent.setClass(mContext, ShareActivity.class);
                intent.putExtra("title", "软件分享");
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.rl_like:
                Analytics.trackEvent( "新房帮app-2.6.1-关于新房帮", "点击", "喜欢新房帮？打分鼓励一下吧");
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                // A null result means nothing on the device handles the market URI. The user then
                // gets a toast, and startActivity is never called with an intent no activity can
                // handle.
                if (getPackageManager().resolveActivity(intent1, 0) == null) {
                    Utils.toast(this,"打开市场失败");
                } else {
                    startActivity(intent1);
                }
                break;
        }
        // The base class's onClick still runs after the switch for every click, including ids not
        // handled here.
        super.onClick(v);
    }

    @Override
    protected void handleHeaderEvent(int mode) {
        super.handleHeaderEvent(mode);
        if (mode == 0) {
            finish();
        }
    }

    private String getServicePhone(String city) {
        // Reads the phonenum column of the row whose city equals the argument, which is quoted
        // straight into the condition. The stored value can hold several numbers separated by
        // commas, and only the first is used, so "a,b" gives "a". A null or empty result falls
        // back to a fixed number.
        String servicePhone = db.queryString(CustomerServicePhone.class, "city='" + city + "'", "phonenum");
        if (!StringUtils.isNullOrEmpty(servicePhone)) {
            servicePhone = servicePhone.split(",")[0];
        } else {
            servicePhone = "010-55550100";
        }
        return servicePhone;
    }

    /**
     * Takes the city from the app info, or "北京" when there is none. It then checks that the city
     * has a row in the table and falls back to "北京" if not, so a city without a row such as "上海"
     * becomes "北京".
     */
    private String getLocationCity() {
        String city;
        if (mApp.getInfo()!=null) {
            city = mApp.getInfo().getCity();
        } else {
            city = "北京";
        }
        String c = db.queryString(CustomerServicePhone.class, "city='" + city + "'", "city");
        if (StringUtils.isNullOrEmpty(c)) {
            city = "北京";
        }
        return city;
    }

}
