/*
 * Loads and shows the details of one on-sale project. The launching Intent supplies the project id
 * and name, and each resume starts OnSaleProDetailsAsy to fetch the details in the background. Its
 * onPostExecute fills the views that initView looked up, or swaps the scroll content for an error
 * panel when nothing came back. The project's newcode from a successful load is kept in a field so
 * the dynamics row can open LouPanDynamicActivity. Tapping the error panel repeats the same
 * request.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.OnSaleDetails;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 在售项目详情界面
 */
public class OnSaleProDetailsActivity extends BaseActivity {
    private RemoteImageView riv_loupan;
    private TextView tv_propertytype, tv_addr, tv_day,
            tv_favourableinfo, tv_subsidizeinfo, tv_quekezhidu,
            tv_loupandongtai, tv_lastupdate, tv_staypeople, tv_remarks,
            tv_header_middle;
    private View line1, line2, line3, line4, line5;
    private RelativeLayout rl_youhuiinfo, rl_soufunbutie, rl_loupandynamic,
            rl_loupandongtai;
    private LinearLayout ll_staypeople, ll_left, ll_myrankingerror;
    private ScrollView sv_layout;

    /**
     * Set only by a successful load whose newcode is non-empty, and left unchanged otherwise;
     * until then the dynamics row click does nothing.
     */
    private String strnewcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 始终隐藏软键盘，布局随键盘调整大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.xfb_onsaleprodetails);
        initView();
        registerListener();
        // Recorded once per creation, not on every resume, even though the data itself reloads on
        // each resume.
        Analytics.showPageView("新房帮app-2.6.1-在售项目列表-项目详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the name passed in the Intent at once so the header is not blank while loading; a
        // non-empty projname from the response later replaces it.
        tv_header_middle.setText(getIntent().getStringExtra("name"));
        // onResume runs on first display and again after returning from another screen, so the
        // details are fetched anew each time the page comes to the front.
        new OnSaleProDetailsAsy().execute();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        riv_loupan = (RemoteImageView) findViewById(R.id.riv_loupan);
        tv_propertytype = (TextView) findViewById(R.id.tv_propertytype);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_day = (TextView) findViewById(R.id.tv_day);

        tv_favourableinfo = (TextView) findViewById(R.id.tv_favourableinfo);
        tv_subsidizeinfo = (TextView) findViewById(R.id.tv_subsidizeinfo);
        tv_quekezhidu = (TextView) findViewById(R.id.tv_quekezhidu);
        rl_loupandynamic = (RelativeLayout) findViewById(R.id.rl_loupandynamic);
        tv_loupandongtai = (TextView) findViewById(R.id.tv_loupandongtai);
        tv_lastupdate = (TextView) findViewById(R.id.tv_lastupdate);
        tv_staypeople = (TextView) findViewById(R.id.tv_staypeople);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        line5 = findViewById(R.id.line5);

        rl_youhuiinfo = (RelativeLayout) findViewById(R.id.rl_youhuiinfo);
        rl_soufunbutie = (RelativeLayout) findViewById(R.id.rl_soufunbutie);
        rl_loupandongtai = (RelativeLayout) findViewById(R.id.rl_loupandongtai);

        ll_staypeople = (LinearLayout) findViewById(R.id.ll_staypeople);
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
        ll_myrankingerror = (LinearLayout) findViewById(R.id.ll_myrankingerror);

        sv_layout = (ScrollView) findViewById(R.id.sv_layout);
    }

    /**
     * 设置控件的监听事件
     */
    private void registerListener() {
        // The activity itself is the listener, so all three clicks arrive in onClick below and are
        // told apart by view id.
        rl_loupandynamic.setOnClickListener(this);
        ll_myrankingerror.setOnClickListener(this);
        ll_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the click first, then this switch handles the ids it knows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_myrankingerror:
                // The error panel doubles as a retry button: it runs the same request, which
                // re-shows the scroll content if data arrives.
                new OnSaleProDetailsAsy().execute();
                break;
            case R.id.ll_left:
                finish();
                break;

            case R.id.rl_loupandynamic:
                Analytics.trackEvent("新房帮app-2.6.1-在售项目详情", "点击", "楼盘动态");
                // Guards against a click before any load has supplied a newcode, which would
                // otherwise open the dynamics page without a project code.
                if (!StringUtils.isNullOrEmpty(strnewcode)) {
                    Intent in = new Intent(mContext, LouPanDynamicActivity.class);
                    in.putExtra("Newcode", strnewcode);
                    startActivityForAnima(in);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether the countdown is a whole number by trying Integer.parseInt; e.g. "15" gives
     * true, while "15.5", "" and a value beyond the int range such as "3000000000" throw and give
     * false.
     */
    private boolean isInteger(String st) {
        boolean result = false;
        try {
            Integer.parseInt(st);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    class OnSaleProDetailsAsy extends AsyncTask<Void, Void, OnSaleDetails> {
        /**
         * Created only when the activity is not finishing, so it may stay null and is null-checked
         * before dismissal.
         */
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            if (OnSaleProDetailsActivity.this != null
                    && !OnSaleProDetailsActivity.this.isFinishing()) {
                // The loading dialog is skipped if the activity is already finishing.
                mDialog = Utils.showProcessDialog(mContext, "正在加载...");
            }
            super.onPreExecute();
        }

        @Override
        protected OnSaleDetails doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            OnSaleDetails result = null;
            // The request's only parameter is the project id from the launching Intent's "id"
            // extra.
            map.put("id", getIntent().getStringExtra("id"));
            try {
                // Any failure while fetching or parsing is swallowed and leaves result null, which
                // onPostExecute reports as a connection problem.
                result = HttpApi.getBeanByPullXml("330.aspx", map,
                        OnSaleDetails.class);
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(OnSaleDetails result) {
            super.onPostExecute(result);
            // Dismisses the loading dialog before touching the views, and only while the activity
            // is still alive.
            if (mDialog != null && OnSaleProDetailsActivity.this != null
                    && !OnSaleProDetailsActivity.this.isFinishing()) {
                mDialog.dismiss();
            }
            // A null result means the request failed outright; any non-null response shows the
            // scroll content, even when its outcode then rejects it.
            if (result != null) {
                sv_layout.setVisibility(View.VISIBLE);
                ll_myrankingerror.setVisibility(View.GONE);
                // Only outcode "100" fills the page; any other code shows the server's outmessage
                // as a toast instead.
                if (!StringUtils.isNullOrEmpty(result.outcode)
                        && "100".equals(result.outcode)) {
                    // 楼盘图
                    if (!StringUtils.isNullOrEmpty(result.pictrue)) {
                        riv_loupan.setNewImage(result.pictrue, false);
                    }
                    // 楼盘名
                    if (!StringUtils.isNullOrEmpty(result.projname)) {
                        tv_header_middle.setText(result.projname);
                    }
                    // 物业类型
                    if (!StringUtils.isNullOrEmpty(result.propertytype)
                            && !"无".equals(result.propertytype)) {
                        tv_propertytype.setText(result.propertytype);
                        if (!StringUtils.isNullOrEmpty(result.dist)) {
                            tv_propertytype.setText(result.propertytype + "-"
                                    + result.dist + "区");
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(result.dist)) {
                            tv_propertytype.setText(result.dist + "区");
                        }
                    }
                    // 地址
                    if (!StringUtils.isNullOrEmpty(result.address)) {
                        tv_addr.setText(result.address);
                    }
                    // 倒计时天数，非整数时显示"?"
                    if (!StringUtils.isNullOrEmpty(result.countdown)) {
                        if (isInteger(result.countdown)) {
                            tv_day.setText(result.countdown);
                        } else {
                            tv_day.setText("?");
                        }
                    }
                    // 优惠信息
                    if (!StringUtils.isNullOrEmpty(result.favourableinfo)) {
                        // line1 is shared by the discount and subsidy rows, so either field being
                        // present shows the divider.
                        line1.setVisibility(View.VISIBLE);
                        rl_youhuiinfo.setVisibility(View.VISIBLE);
                        tv_favourableinfo.setText(result.favourableinfo);
                    }
                    if (!StringUtils.isNullOrEmpty(result.subsidizeinfo)) {
                        line1.setVisibility(View.VISIBLE);
                        rl_soufunbutie.setVisibility(View.VISIBLE);
                        tv_subsidizeinfo.setText(result.subsidizeinfo);
                    }
                    if (!StringUtils.isNullOrEmpty(result.sure)) {
                        // Each optional section below follows the same pattern: a non-empty field
                        // makes its divider and container visible and fills in the text.
                        line2.setVisibility(View.VISIBLE);
                        tv_quekezhidu.setVisibility(View.VISIBLE);
                        tv_quekezhidu.setText(result.sure);
                    }
                    if (!StringUtils.isNullOrEmpty(result.activecontent)) {
                        line3.setVisibility(View.VISIBLE);
                        rl_loupandongtai.setVisibility(View.VISIBLE);
                        tv_loupandongtai.setVisibility(View.VISIBLE);
                        tv_loupandongtai.setText(result.activecontent);
                    }
                    if (!StringUtils.isNullOrEmpty(result.lastupdatetime)) {
                        // The last update time shares line3 and the dynamics container with
                        // activecontent, so either one reveals that block.
                        line3.setVisibility(View.VISIBLE);
                        rl_loupandongtai.setVisibility(View.VISIBLE);
                        tv_lastupdate.setVisibility(View.VISIBLE);
                        try {
                            // Parses the time with the Date(String) constructor and reformats it
                            // as "yyyy-MM-dd HH:mm"; text it cannot parse throws
                            // IllegalArgumentException and is shown unchanged.
                            Date date = new Date(result.lastupdatetime);
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm");
                            tv_lastupdate.setText(format.format(date));
                        } catch (IllegalArgumentException e) {
                            tv_lastupdate.setText(result.lastupdatetime);
                        }
                    }
                    if (!StringUtils.isNullOrEmpty(result.staypeople)) {
                        line4.setVisibility(View.VISIBLE);
                        ll_staypeople.setVisibility(View.VISIBLE);
                        tv_staypeople.setText(result.staypeople);
                    }
                    if (!StringUtils.isNullOrEmpty(result.remarks)) {
                        line5.setVisibility(View.VISIBLE);
                        tv_remarks.setVisibility(View.VISIBLE);
                        tv_remarks.setText(result.remarks);
                    }
                    if (!StringUtils.isNullOrEmpty(result.newcode)) {
                        // Saved for the dynamics row click, which passes it on as the "Newcode"
                        // extra.
                        strnewcode = result.newcode;
                    }

                } else {
                    // The scroll content was already made visible above, so the page stays on
                    // screen with whatever it showed before and the server message appears as a
                    // toast.
                    toast(result.outmessage);
                }
            } else {
                // Hides the details and shows the tappable error panel, which retries the request
                // when clicked.
                sv_layout.setVisibility(View.GONE);
                ll_myrankingerror.setVisibility(View.VISIBLE);
                toast("请检查网络是否连接上....");
            }
        }
    }
}
