/*
 * Runs an identity-verification form where a user enters real name, sex, city, company, a bound
 * project and an optional invite code, and uploads three photos: ID, card and avatar. onCreate
 * starts GetAttentStatusAsy to fetch the earlier submission and its server image URLs, while
 * initData sets up the screen from the cached UserInfo. A photo flows choosePhoto → camera or
 * album → onActivityResult (sets flag) → uploadImage (downsample, recompress) → UploadTask, which
 * stores the returned URL in map and the local file in localPath for setImage previews.
 * checkAttestConditions merges URLs from fresh uploads, saved state and server values, validates
 * every field in a fixed order, and after confirmation AgentAttestTask submits. isAttested, set
 * when a review is pending, blocks editing; the mutable fields flag, size, error, options and
 * bitmap are shared by these steps.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.Attest;
import solrinor.app.xfb.entity.AttestPicUrls;
import solrinor.app.xfb.entity.AttestStatus;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * Request codes 0 to 5 below are matched in onActivityResult; the city and project pickers both
 * use request code 100 and are told apart by their resultCode (100 for city, 10 for project).
 */
public class AttestStatusActivity extends BaseActivity {
    /** 身份证 */
    public static final int ID_COMERA = 0;
    /** 名片 */
    public static final int CARD_COMERA = 1;
    /** 头像 */
    public static final int PROFESSION_COMERA = 2;
    /** 身份证 */
    public static final int ID_ALBUM = 3;
    /** 名片 */
    public static final int CARD_ALBUM = 4;
    /** 头像 */
    public static final int PROFESSION_ALBUM = 5;

    /**
     * Taken from the application in onCreate; initData falls back to the "userinfo" intent extra
     * only when that is null.
     */
    private UserInfo userInfo;

    private LinearLayout ll_all, ll_header_left, ll_remoteIV, ll_remoteIV1,
            ll_remoteIV2;
    private RelativeLayout rl_projname, rl_id_attest, rl_card_attest,
            rl_license_attest;
    private TextView tv_select_loupan, tv_id_attest, tv_card_attest,
            tv_license_attest, tv_city;
    /**
     * Server URLs returned by UploadTask, keyed "id_card_url", "card_url" or "license_url"; read
     * first by checkAttestConditions when building the submission.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Same three keys mapped to local image file paths; setImage decodes each entry to redraw the
     * previews.
     */
    private Map<String, String> localPath = new HashMap<String, String>();
    /**
     * Which photo slot the pending upload belongs to: "id", "card" or "phone". onActivityResult
     * sets it before uploadImage, and UploadTask.onPostExecute reads it to pick the slot.
     */
    private String flag;
    /**
     * bind_newcode comes from the status query or the project picker and is cleared when a new
     * city is picked; submission is refused while it is empty.
     */
    private String bind_newcode, bind_projname;
    /**
     * Filled by showPic on the worker thread started from GetAttentStatusAsy.
     */
    private Bitmap bitmap_id, bitmap_card, bitmap_licennce;
    /**
     * Image URLs from the status query; checkAttestConditions uses them only when no newer URL
     * exists for a slot.
     */
    private String http_id_card_url, http_card_url, http_license_url;
    /**
     * While this task is RUNNING, onClicker ignores every click.
     */
    private GetAttentStatusAsy attentStatusAsy;
    private RelativeLayout rl_city, rl_sex;
    /**
     * URLs that AgentAttestTask sends; set by UploadTask on a successful upload and completed by
     * checkAttestConditions.
     */
    private String id_card_url, card_url, license_url;

    /**
     * Shared by uploadImage and setImage. options.inSampleSize is rewritten from size before every
     * decode, so both paths use the current sample factor.
     */
    Bitmap bitmap;
    BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Reset to 0 for each new upload; UploadTask increments it on an empty result and retries only
     * while it is still at most 1, giving one retry.
     */
    public int reuploadTime;
    private String filePath;
    /**
     * error and size drive the OutOfMemoryError retry loops: size is the sample factor, starts at
     * 1, grows by one after each OutOfMemoryError, and returns to 1 after a successful decode.
     */
    private Error error = null;
    private int size = 1;
    /**
     * 利用sharepreferance保存的临时路径
     */
    AttestPicUrls picurls = new AttestPicUrls();

    /**
     * The three status strings below come from GetAttentStatusAsy; the city click handler reads
     * them to decide whether changing city needs a confirmation.
     */
    private String isSubmited;
    private String isApproved;
    private String is_zygw_house_approve;
    /**
     * Invite-code row; shown only when the user has not been approved and is not under review.
     */
    private RelativeLayout ll_invite;
    private TextView tv_tishi, tv_sex;
    private View line;
    private EditText et_invite_code, et_company, ed_realname;

    /**
     * Set by initData when approveStatus is "approving". It blocks the photo choosers, pickers and
     * submit, and GetAttentStatusAsy then makes the text fields unfocusable.
     */
    private boolean isAttested = false;// 是否正在审核认证
    /**
     * True when the invite row is visible; only then does GetAttentStatusAsy copy the server's
     * invite code into the field.
     */
    private boolean isShowCode = false;
    /**
     * Invite code returned by the status query, shown by showCode.
     */
    private String enter_invite_code;
    /**
     * Local paths of images whose upload returned a URL. They are saved in onSaveInstanceState and
     * restored in onCreate, so setImage can redraw previews after the activity is recreated.
     */
    private String id_card_urltemp, card_urltemp, licennce_urltemp;
    /**
     * Server URLs restored from saved state; checkAttestConditions uses each one only when no
     * upload in this instance filled its slot.
     */
    private String id_card_url1, card_url1, license_url1;

    View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dropped until the status query finishes, so the user cannot edit fields
            // that its onPostExecute is about to overwrite.
            if (attentStatusAsy != null
                    && attentStatusAsy.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            switch (v.getId()) {
                case R.id.rl_projname:
                    Analytics.trackEvent("新房帮app-2.6.1-身份认证", "点击", "楼盘");
                    if (!isAttested) {
                        // A city is required first because the project picker is opened with the
                        // city name. The placeholder text, a "locating" prefix or empty text all
                        // count as no city.
                        if (tv_city.getText().toString().trim()
                                .equals("请选择城市")
                                || tv_city.getText().toString().trim()
                                .startsWith("正在定位")
                                || StringUtils.isNullOrEmpty(tv_city
                                .getText().toString().trim())) {
                            toast("请先选择城市");
                        } else {
                            Intent intent = new Intent(mContext,
                                    BindProjectActivity.class);
                            intent.putExtra("city", tv_city.getText().toString()
                                    .trim());
                            // Request code 100 is shared with the city picker; onActivityResult
                            // separates them by resultCode 10 (project) versus 100 (city).
                            startActivityForResult(intent, 100);
                        }
                    } else {
                        toast("身份认证审核中");
                    }

                    break;
                case R.id.rl_id_attest:
                    Analytics.trackEvent("新房帮app-2.6.1-身份认证", "点击", "身份证");
                    if (!isAttested) {
                        choosePhoto("id");
                    } else {
                        toast("身份认证审核中，不能上传图片");
                    }
                    break;
                case R.id.ll_card_attest:
                    Analytics.trackEvent("新房帮app-2.6.1-身份认证", "点击", "名片");
                    if (!isAttested) {
                        choosePhoto("card");
                    } else {
                        toast("身份认证审核中，不能上传图片");
                    }
                    break;
                case R.id.rl_license_attest:
                    Analytics.trackEvent("新房帮app-2.6.1-身份认证", "点击", "头像");
                    if (!isAttested) {
                        choosePhoto("phone");
                    } else {
                        toast("身份认证审核中，不能上传图片");
                    }
                    break;
                case R.id.btn_submit:
                    Analytics.trackEvent("新房帮app-2.6.1-身份认证", "点击", "提交");
                    if (!isAttested) {
                        checkAttestConditions();
                    }
                    break;
                case R.id.rl_city:
                    if (isAttested) {
                        toast("身份认证审核中");
                    } else {
                        // Asks for confirmation only when a project is bound, the approval flag is
                        // present, and the state is not the combination N / not submitted / not
                        // approved. Example: bindnewcode set and is_zygw_house_approve "Y" shows
                        // the dialog; "N" with isSubmited "0" and isApproved "0" opens the city
                        // picker directly.
                        if (!StringUtils.isNullOrEmpty(userInfo.bindnewcode)
                                && !StringUtils
                                .isNullOrEmpty(is_zygw_house_approve)
                                && !(is_zygw_house_approve.equals("N")
                                && isSubmited.equals("0") && isApproved
                                .equals("0"))) {
                            // A city result makes onActivityResult reset the project text and
                            // clear bind_newcode, which is why this dialog asks before opening the
                            // picker.
                            SolvivoDialog.Builder b = new SolvivoDialog.Builder(
                                    mContext)
                                    .setTitle("选择")
                                    .setMessage("选择城市需要重新绑定楼盘，您是否确认重新绑定楼盘？")
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(
                                                            mContext,
                                                            SelectCityActivity.class);
                                                    startActivityForResult(
                                                            intent, 100);
                                                }
                                            });
                            b.show();
                        } else {
                            Intent intent = new Intent(mContext,
                                    SelectCityActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }

                    break;
                case R.id.rl_sex:
                    if (!isAttested) {
                        selectSex();
                    } else {
                        toast("身份认证审核中");
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfb_attest_status);
        // Only present after the activity was recreated; restores local preview paths and server
        // URLs written by onSaveInstanceState.
        if (savedInstanceState != null) {
            id_card_urltemp = savedInstanceState.getString("id_card_url");
            card_urltemp = savedInstanceState.getString("card_url");
            licennce_urltemp = savedInstanceState.getString("license_url");
            id_card_url1 = savedInstanceState.getString("id_card_url1");
            card_url1 = savedInstanceState.getString("card_url1");
            license_url1 = savedInstanceState.getString("license_url1");
        }
        userInfo = mApp.getUserInfo_Xfb();
        // The task starts before initViews, but AsyncTask delivers onPostExecute on the main
        // thread, which cannot run before onCreate returns, so the views it touches are assigned
        // by then. doInBackground does read userInfo, which the line above sets.
        attentStatusAsy = new GetAttentStatusAsy();
        attentStatusAsy.execute();
        // initViews must run before initData and registerListener, because both use the view
        // fields it assigns.
        initViews();
        initData();
        registerListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every start, including a return from the camera or a picker.
        Analytics.showPageView("新房帮app-2.6.1-身份认证页");
    }

    /**
     * The keys "id_card_url", "card_url" and "license_url" hold local file paths, while the
     * "*_url1" keys hold server URLs. For each URL slot the current value wins over the one
     * restored earlier, and empty values are not written.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!StringUtils.isNullOrEmpty(id_card_urltemp))
            outState.putSerializable("id_card_url", id_card_urltemp);
        if (!StringUtils.isNullOrEmpty(card_urltemp))
            outState.putSerializable("card_url", card_urltemp);
        if (!StringUtils.isNullOrEmpty(licennce_urltemp))
            outState.putSerializable("license_url", licennce_urltemp);
        if (!StringUtils.isNullOrEmpty(id_card_url))
            outState.putSerializable("id_card_url1", id_card_url);
        else if (!StringUtils.isNullOrEmpty(id_card_url1))
            outState.putSerializable("id_card_url1", id_card_url1);
        if (!StringUtils.isNullOrEmpty(card_url))
            outState.putSerializable("card_url1", card_url);
        else if (!StringUtils.isNullOrEmpty(card_url1))
            outState.putSerializable("card_url1", card_url1);
        if (!StringUtils.isNullOrEmpty(license_url))
            outState.putSerializable("license_url1", license_url);
        else if (!StringUtils.isNullOrEmpty(license_url1))
            outState.putSerializable("license_url1", license_url1);
    }

    /**
     * Only delegates; the saved values are read back in onCreate instead.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Also assigns iv_card, iv_id_attest, iv_license_attest and btn_summit, which are declared
     * further down the class.
     */
    private void initViews() {
        iv_card = (ImageView) findViewById(R.id.iv_card);
        tv_card_attest = (TextView) findViewById(R.id.tv_card_attest);
        btn_summit = (Button) findViewById(R.id.btn_submit);
        tv_select_loupan = (TextView) findViewById(R.id.tv_select_loupan);
        iv_id_attest = (ImageView) findViewById(R.id.iv_id_attest);
        iv_license_attest = (ImageView) findViewById(R.id.iv_license_attest);
        rl_projname = (RelativeLayout) findViewById(R.id.rl_projname);
        tv_id_attest = (TextView) findViewById(R.id.tv_id_attest);
        rl_id_attest = (RelativeLayout) findViewById(R.id.rl_id_attest);
        rl_card_attest = (RelativeLayout) findViewById(R.id.ll_card_attest);
        rl_license_attest = (RelativeLayout) findViewById(R.id.rl_license_attest);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_invite_code = (EditText) findViewById(R.id.et_invite_code);
        et_company = (EditText) findViewById(R.id.et_company);
        ll_invite = (RelativeLayout) findViewById(R.id.ll_invite);
        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
        line = findViewById(R.id.line);
        ll_remoteIV = (LinearLayout) findViewById(R.id.ll_remoteIV);
        ll_remoteIV1 = (LinearLayout) findViewById(R.id.ll_remoteIV1);
        ll_remoteIV2 = (LinearLayout) findViewById(R.id.ll_remoteIV2);
        ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        ed_realname = (EditText) findViewById(R.id.ed_realname);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_license_attest = (TextView) findViewById(R.id.tv_license_attest);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
    }

    private void initData() {
        // The same redraw request is repeated in onActivityResult after returning from another
        // screen.
        ll_all.postInvalidate();
        // Keeps the keyboard closed on entry and resizes the layout when it does open.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // When "from" is non-empty, every way out of this screen (back key, header back,
        // successful submit) first opens IndexActivity.
        from = getIntent().getStringExtra("from");
        if (userInfo == null) {
            userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        }
        if (userInfo != null) {

            if (!StringUtils.isNullOrEmpty(userInfo.realname)) {
                ed_realname.setText(userInfo.realname);
                ed_realname.setTextColor(getResources()
                        .getColor(R.color.black));
                ed_realname.setTextSize(17f);
            }
            if (!StringUtils.isNullOrEmpty(userInfo.sex)) {
                // "0" shows female and any other non-empty value shows male, matching the encoding
                // AgentAttestTask sends ("1" for 男, else "0").
                if (userInfo.sex.equals("0")) {
                    tv_sex.setText("女");
                } else {
                    tv_sex.setText("男");
                }
            }

            // Chooses one of three screen states: isApproved "Y" means approved; otherwise an
            // approveStatus of "approving" means under review; anything else means not yet
            // submitted. An empty isApproved leaves the layout defaults untouched.
            if (!StringUtils.isNullOrEmpty(userInfo.isApproved)) {
                // The avatar image is left alone here; the handler shows it once it has been
                // downloaded.
                if (userInfo.isApproved.equals("Y")) {// 已经认证通过
                    ll_invite.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    tv_tishi.setVisibility(View.GONE);
                    tv_id_attest.setText("已认证");
                    tv_card_attest.setText("已认证");
                    tv_license_attest.setText("已认证");
                    iv_id_attest.setImageDrawable(getResources().getDrawable(
                            R.drawable.xfb_tongguo));
                    iv_card.setImageDrawable(getResources().getDrawable(
                            R.drawable.xfb_tongguo));
                } else if (userInfo.isApproved.equals("N")) {
                    if (!StringUtils.isNullOrEmpty(userInfo.approveStatus)) {
                        if (userInfo.approveStatus.equals("approving")) {// 正在审核中
                            // Under review: the submit button is greyed out and relabelled, and
                            // isAttested blocks the choosers and submit.
                            isAttested = true;
                            ll_invite.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                            tv_tishi.setVisibility(View.VISIBLE);
                            btn_summit
                                    .setBackgroundResource(R.drawable.xfb_iv_attest);
                            btn_summit.setTextColor(Color.GRAY);
                            btn_summit.setText("身份审核中");
                            tv_id_attest.setText("未认证");
                            tv_card_attest.setText("未认证");
                            tv_license_attest.setText("上传头像");
                            iv_id_attest.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.xfb_weitongguo));
                            iv_card.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.xfb_weitongguo));
                        } else {// 未认证审核
                            // Not submitted: the invite row is shown and isShowCode lets
                            // GetAttentStatusAsy fill in a server invite code.
                            isShowCode = true;
                            ll_invite.setVisibility(View.VISIBLE);
                            line.setVisibility(View.VISIBLE);
                            tv_tishi.setVisibility(View.GONE);
                            tv_id_attest.setText("未认证");
                            tv_card_attest.setText("未认证");
                            tv_license_attest.setText("上传头像");
                            iv_id_attest.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.xfb_weitongguo));
                            iv_card.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.xfb_weitongguo));
                        }
                    } else {
                        isShowCode = true;
                        ll_invite.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        tv_tishi.setVisibility(View.GONE);
                        tv_id_attest.setText("未认证");
                        tv_card_attest.setText("未认证");
                        tv_license_attest.setText("上传头像");
                        iv_id_attest.setImageDrawable(getResources()
                                .getDrawable(R.drawable.xfb_weitongguo));
                        iv_card.setImageDrawable(getResources().getDrawable(
                                R.drawable.xfb_weitongguo));
                    }
                } else {
                    // Any isApproved value other than "Y" or "N" gets the same two-way choice as
                    // "N".
                    if (!StringUtils.isNullOrEmpty(userInfo.approveStatus)) {
                        if (userInfo.approveStatus.equals("approving")) {
                            isAttested = true;
                            ll_invite.setVisibility(View.GONE);
                            line.setVisibility(View.GONE);
                            tv_tishi.setVisibility(View.VISIBLE);
                            btn_summit
                                    .setBackgroundResource(R.drawable.xfb_iv_attest);
                            btn_summit.setTextColor(Color.GRAY);
                            btn_summit.setText("身份审核中");
                            tv_id_attest.setText("未认证");
                            tv_card_attest.setText("未认证");
                            tv_license_attest.setText("上传头像");
                            iv_id_attest.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.xfb_weitongguo));
                            iv_card.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.xfb_weitongguo));
                        } else {
                            isShowCode = true;
                            ll_invite.setVisibility(View.VISIBLE);
                            line.setVisibility(View.VISIBLE);
                            tv_tishi.setVisibility(View.GONE);
                            tv_id_attest.setText("未认证");
                            tv_card_attest.setText("未认证");
                            tv_license_attest.setText("上传头像");
                            iv_id_attest.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.xfb_weitongguo));
                            iv_card.setImageDrawable(getResources().getDrawable(
                                    R.drawable.xfb_weitongguo));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs on every key-down the activity receives, not only the back key, and always finishes
        // the screen.
        if (!StringUtils.isNullOrEmpty(from)) {
            startActivityForAnima(new Intent(mContext, IndexActivity.class));
        }
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Preselects the entry matching the view's current text; getItemPosition gives -1 when nothing
     * matches, which leaves the list with no checked item.
     */
    private void showDialog(final String title, final String[] arr,
                            final TextView tv) {
        Utils.hideSoftKeyBoard(AttestStatusActivity.this);
        String s = tv.getText().toString();
        int position = getItemPosition(arr, s);
        showDialog(title, arr, tv, position);
    }

    private void showDialog(final String title, final String[] arr,
                            final TextView tv, int which) {

        new AlertDialog.Builder(mContext).setTitle(title)
                .setSingleChoiceItems(arr, which, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A -1 index never indexes the array; choosing any entry copies its text
                        // into the target view and closes the dialog.
                        if (which > -1) {
                            tv.setText(arr[which]);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns the first index whose element equals value, or -1 when either argument is null or
     * nothing matches. Example: {"男","女"} with "女" gives 1.
     */
    public static int getItemPosition(final String[] arr, String value) {
        int position = -1;
        if (arr != null && value != null) {
            for (int i = 0; i < arr.length; i++) {
                if (value.equals(arr[i])) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private void registerListener() {
        btn_summit.setOnClickListener(onClicker);
        rl_projname.setOnClickListener(onClicker);
        rl_id_attest.setOnClickListener(onClicker);
        rl_card_attest.setOnClickListener(onClicker);
        rl_city.setOnClickListener(onClicker);
        rl_sex.setOnClickListener(onClicker);
        rl_license_attest.setOnClickListener(onClicker);
        // The header back button mirrors onKeyDown: IndexActivity is opened only when "from" was
        // given.
        ll_header_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtils.isNullOrEmpty(from)) {
                    startActivityForAnima(new Intent(mContext,
                            IndexActivity.class));
                }
                finish();

            }
        });
        // These click listeners only show a notice during review; GetAttentStatusAsy also makes
        // the fields unclickable in that state.
        et_invite_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAttested) {
                    toast("身份认证审核中");
                }
            }
        });
        ed_realname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAttested) {
                    toast("身份认证审核中");
                }
            }
        });
        et_company.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAttested) {
                    toast("身份认证审核中");
                }
            }
        });
        // Handles delete on key-down by rebuilding the text without the character before the
        // cursor and moving the cursor back one. Example: "abcd" with the cursor at 3 becomes
        // "abd" with the cursor at 2. The event is consumed even when nothing is deleted (empty
        // text or cursor at 0).
        et_company.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if ((keyCode == KeyEvent.KEYCODE_DEL)
                        && ((event.getAction() == KeyEvent.ACTION_DOWN))) {
                    {
                        if (et_company.getText().toString().length() > 0) {
                            int curSelectIndex = et_company
                                    .getSelectionStart();
                            if (curSelectIndex > 0) {
                                // Only the selection start is used, so with a range selected just
                                // the single character before its start is removed.
                                String temp = new StringBuilder(et_company
                                        .getText().toString().substring(0,
                                                curSelectIndex - 1))
                                        .append(et_company.getText()
                                                .toString()
                                                .substring(curSelectIndex)).toString();
                                et_company.setText(temp);
                                et_company.setSelection(curSelectIndex - 1);
                            }
                        }
                        flag = true;
                    }
                }
                return flag;
            }

        });
        // Same consuming delete handling as the company field, applied to the invite code.
        et_invite_code.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if ((keyCode == KeyEvent.KEYCODE_DEL)
                        && ((event.getAction() == KeyEvent.ACTION_DOWN))) {
                    {
                        if (et_invite_code.getText().toString().length() > 0) {
                            int curSelectIndex = et_invite_code
                                    .getSelectionStart();
                            if (curSelectIndex > 0) {
                                String temp = new StringBuilder(et_invite_code
                                        .getText().toString().substring(0,
                                                curSelectIndex - 1))
                                        .append(et_invite_code.getText()
                                                .toString()
                                                .substring(curSelectIndex)).toString();
                                et_invite_code.setText(temp);
                                et_invite_code.setSelection(curSelectIndex - 1);
                            }
                        }
                        flag = true;
                    }
                }
                return flag;
            }

        });
        // Same consuming delete handling, applied to the real-name field.
        ed_realname.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if ((keyCode == KeyEvent.KEYCODE_DEL)
                        && ((event.getAction() == KeyEvent.ACTION_DOWN))) {
                    {
                        if (ed_realname.getText().toString().length() > 0) {
                            int curSelectIndex = ed_realname
                                    .getSelectionStart();
                            if (curSelectIndex > 0) {
                                String temp = new StringBuilder(ed_realname
                                        .getText().toString().substring(0,
                                                curSelectIndex - 1))
                                        .append(ed_realname.getText()
                                                .toString()
                                                .substring(curSelectIndex)).toString();
                                ed_realname.setText(temp);
                                ed_realname.setSelection(curSelectIndex - 1);
                            }
                        }
                        flag = true;
                    }
                }
                return flag;
            }

        });
        // Non-empty text is drawn black at 17sp and empty text falls back to 14sp; the colour is
        // not reset when the field is emptied.
        et_company.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    et_company
                            .setTextColor(getResources().getColor(R.color.black));
                    et_company.setTextSize(17f);
                } else {
                    et_company.setTextSize(14f);
                }
            }

        });
        // Same size and colour switch for the real-name field.
        ed_realname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    ed_realname
                            .setTextColor(getResources().getColor(R.color.black));
                    ed_realname.setTextSize(17f);
                } else {
                    ed_realname.setTextSize(14f);
                }
            }

        });
        // Same size and colour switch for the invite-code field.
        et_invite_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    et_invite_code.setTextColor(getResources().getColor(
                            R.color.black));
                    et_invite_code.setTextSize(17f);
                } else {
                    et_invite_code.setTextSize(14f);
                }
            }

        });
    }

    /**
     * Single-button message dialog used by checkAttestConditions to report the first failed check.
     */
    private void simpleDialog(String message) {
        new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Index 0 writes 男 and index 1 writes 女; AgentAttestTask later turns 男 into "1" and anything
     * else into "0".
     */
    private void selectSex() {
        String[] items = new String[]{"男", "女"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        tv_sex.setText("男");
                        break;
                    case 1:
                        tv_sex.setText("女");
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void choosePhoto(final String flags) {
        // A new temp file is requested each time; null means no writable storage, and then both
        // the camera and album choices stop with a toast.
        tempFile = AlbumAndComera.getTempPath();
        String[] items = new String[]{"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (tempFile == null) {
                            Utils.toast(mContext, "sd卡不可用");
                        } else {
                            // flags is compared with the same literals that onClicker passes
                            // ("id", "card", "phone"), which selects the matching camera request
                            // code.
                            if (flags == "id") {
                                startActivityForResult(
                                        IntentUtils.createShotIntent(tempFile),
                                        ID_COMERA);
                            } else if (flags == "card") {
                                startActivityForResult(
                                        IntentUtils.createShotIntent(tempFile),
                                        CARD_COMERA);
                            } else if (flags == "phone") {
                                startActivityForResult(
                                        IntentUtils.createShotIntent(tempFile),
                                        PROFESSION_COMERA);
                            }

                            // The temp path is persisted so that uploadImage can rebuild tempFile
                            // if the activity was recreated while the camera app was open.
                            picurls.tempFiepath = tempFile.getAbsolutePath();
                            //存储临时存放图片的本地路径
                            new ShareUtils(mContext).setShareForEntry("tempfilepath", picurls);
                        }
                        break;
                    case 1:
                        if (tempFile == null) {
                            Utils.toast(mContext, "sd卡不可用");
                        } else {
                            // The album route does not use tempFile, but it still requires it to
                            // be non-null because of the check above.
                            if (flags == "id") {
                                startActivityForResult(
                                        IntentUtils.createAlbumIntent(),
                                        ID_ALBUM);
                            } else if (flags == "card") {
                                startActivityForResult(
                                        IntentUtils.createAlbumIntent(),
                                        CARD_ALBUM);
                            } else if (flags == "phone") {
                                startActivityForResult(
                                        IntentUtils.createAlbumIntent(),
                                        PROFESSION_ALBUM);
                            }
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void uploadImage(String type, Intent data) {
        // Called from onActivityResult on the main thread, so runOnUiThread runs this Runnable at
        // once; imagePath is therefore already updated when the upload check at the end of this
        // method runs.
        if (type == "comera") {
            runOnUiThread(new Runnable() {

                private String photourl;

                @Override
                public void run() {
                    bitmap = null;
                    // 如果发生过activity被销毁的情况，为tempFile重新赋值
                    if (tempFile == null) {
                        photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
                        tempFile = new File(photourl);
                    }
                    // A zero-length file means the camera wrote nothing, so decoding and
                    // recompression are skipped.
                    if (tempFile.length() > 0) {
                        // Files over 1 MiB start with a sample factor of ceil(length / 1 MiB).
                        // Example: a 2.5 MiB photo gives size 3, so width and height are decoded
                        // at about a third.
                        if (tempFile.length() > 1048576L) {
                            size = (int) Math.ceil((float) tempFile.length()
                                    / 1048576L);
                        }
                        // RGB_565 uses 2 bytes per pixel instead of 4, halving decode memory.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        do {
                            try {
                                options.inSampleSize = size;
                                bitmap = ImageUtils.fitSizeImg(tempFile
                                        .getAbsolutePath());
                                bitmap = BitmapFactory.decodeFile(
                                        tempFile.getAbsolutePath(), options);
                                // A successful decode ends the loop and resets size so the next
                                // image starts from 1 again.
                                error = null;
                                size = 1;
                            } catch (OutOfMemoryError e) {
                                // Out of memory: raise the sample factor by one and decode again
                                // until it fits.
                                error = e;
                                size++;
                            }
                        } while (error != null);
                        try {
                            if (bitmap != null) {
                                // Overwrites the captured file with the downsampled image at JPEG
                                // quality 80, so that smaller file is what UploadTask sends.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                                        new FileOutputStream(tempFile));
                            }

                            imagePath = tempFile.getAbsolutePath();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (type == "album") {
            // No result data means the picker was cancelled; nothing is uploaded.
            if (data == null) {
                return;
            }
            Uri originalUri = data.getData();
            // Rejects a missing URI or one that AlbumAndComera.isImage does not accept, with a
            // format-error toast.
            if (originalUri == null
                    || !AlbumAndComera.isImage(originalUri.toString())) {
                Utils.toast(mContext, "图片格式不正确!");
                return;

            }

            bitmap = null;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            do {

                try {
                    ContentResolver resolver = mContext.getContentResolver();
                    // Copies the selected content into a local file and works on that copy; its
                    // size picks the starting sample factor exactly as in the camera branch.
                    String temp = AlbumAndComera
                            .convertStream2File(resolver
                                    .openInputStream(originalUri));
                    if (new File(temp).length() > 1048576L) {
                        size = (int) Math.ceil((float) new File(temp).length()
                                / 1048576L);
                    }
                    options.inSampleSize = size;
                    try {
                        // An IOException here is only logged; decoding and recompression still go
                        // ahead on the copied file.
                        AlbumAndComera.compressForupload(temp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bitmap = BitmapFactory.decodeFile(temp, options);
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                                new FileOutputStream(temp));
                    }

                    // Set on each pass that completes without OutOfMemoryError, so after the loop
                    // it points at the recompressed copy.
                    imagePath = temp;
                    error = null;
                    size = 1;
                } catch (OutOfMemoryError e) {
                    error = e;
                    size++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } while (error != null);
        }
        // Each new image starts with a fresh retry count before UploadTask sends the path in
        // imagePath.
        if (!StringUtils.isNullOrEmpty(imagePath)) {
            reuploadTime = 0;
            new UploadTask().execute(imagePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ll_all.postInvalidate();
        // flag must be set before uploadImage because UploadTask.onPostExecute uses it to choose
        // the slot. resultCode is not checked here; cancelled results are handled inside
        // uploadImage.
        if (requestCode == ID_COMERA) {
            flag = "id";
            uploadImage("comera", data);
        } else if (requestCode == CARD_COMERA) {
            flag = "card";
            uploadImage("comera", data);
        } else if (requestCode == PROFESSION_COMERA) {
            flag = "phone";
            uploadImage("comera", data);
        } else if (requestCode == ID_ALBUM) {
            flag = "id";
            uploadImage("album", data);
        } else if (requestCode == CARD_ALBUM) {
            flag = "card";
            uploadImage("album", data);
        } else if (requestCode == PROFESSION_ALBUM) {
            flag = "phone";
            uploadImage("album", data);
        }

        // City picked: show it and clear the bound project, since a project belongs to a city.
        if (requestCode == 100 && resultCode == 100) {
            if (!StringUtils.isNullOrEmpty(data.getStringExtra("city"))) {
                tv_city.setText(data.getStringExtra("city"));
            }
            tv_select_loupan.setText("请选择楼盘");
            bind_newcode = "";
        }

        // Project picked: store its code and show its name.
        if (requestCode == 100 && resultCode == 10) {
            bind_newcode = data.getStringExtra("newcode");
            tv_select_loupan.setText(data.getStringExtra("name"));
        }
    }

    /**
     * True for null or empty input; otherwise true only when StringUtils.isChinese accepts every
     * character. Example: "张三" gives true, "张3" gives false.
     */
    private boolean isChinese(String str) {
        boolean isChinese = true;
        if (!StringUtils.isNullOrEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (!StringUtils.isChinese(str.charAt(i))) {
                    isChinese = false;
                }
            }
        } else {
            isChinese = true;
        }
        return isChinese;
    }

    private void checkAttestConditions() {
        // 图片路径
        for (Map.Entry<String, String> m : map.entrySet()) {
            if (m.getKey() == "id_card_url") {
                id_card_url = m.getValue();
            } else if (m.getKey() == "card_url") {
                card_url = m.getValue();
            } else if (m.getKey() == "license_url") {
                license_url = m.getValue();
            }
        }
        if (!StringUtils.isNullOrEmpty(id_card_url1)
                && StringUtils.isNullOrEmpty(id_card_url)) {
            id_card_url = id_card_url1;
        }
        if (!StringUtils.isNullOrEmpty(card_url1)
                && StringUtils.isNullOrEmpty(card_url)) {
            card_url = card_url1;
        }
        if (!StringUtils.isNullOrEmpty(license_url1)
                && StringUtils.isNullOrEmpty(license_url)) {
            license_url = license_url1;
        }
        if (StringUtils.isNullOrEmpty(id_card_url)
                && !StringUtils.isNullOrEmpty(http_id_card_url)) {
            id_card_url = http_id_card_url;
        }
        if (StringUtils.isNullOrEmpty(card_url)
                && !StringUtils.isNullOrEmpty(http_card_url)) {
            card_url = http_card_url;
        }
        // The avatar has one more fallback than the other two slots: the license_url cached in
        // userInfo.
        if (StringUtils.isNullOrEmpty(license_url)) {
            if (!StringUtils.isNullOrEmpty(http_license_url)) {
                license_url = http_license_url;
            } else {
                license_url = userInfo.license_url;
            }
        }
        // Checks run in a fixed order and only the first failure is reported. Name rules:
        // non-empty after trim, all Chinese, at most 5 characters, so a 6-character name is
        // rejected.
        if (StringUtils.isNullOrEmpty(ed_realname.getText().toString().trim())) {
            simpleDialog("请填写真实姓名");
        } else if (!isChinese(ed_realname.getText().toString().trim())) {
            simpleDialog("姓名必须为汉字，请将姓名修改成汉字");
        } else if (ed_realname.getText().toString().trim().length() > 5) {
            simpleDialog("姓名不能超过5个字");
        } else if (tv_sex.getText().toString().trim().equals("性别")) {
            simpleDialog("请选择性别");
        } else if (tv_city.getText().toString().trim().equals("请选择城市")
                || tv_city.getText().toString().trim().startsWith("正在定位")
                || StringUtils
                .isNullOrEmpty(tv_city.getText().toString().trim())) {
            simpleDialog("请选择城市");
        } else if (StringUtils.isNullOrEmpty(et_company.getText().toString()
                .trim())) {
            simpleDialog("请输入公司名称");
        } else if (StringUtils.isNullOrEmpty(bind_newcode)) {
            simpleDialog("请选择楼盘");
        } else if (StringUtils.isNullOrEmpty(license_url)) {
            simpleDialog("请先上传头像图片");
        } else if (StringUtils.isNullOrEmpty(id_card_url)) {
            simpleDialog("请先上传身份证验证图片");
        } else if (StringUtils.isNullOrEmpty(card_url)) {
            simpleDialog("请先上传名片验证图片");
        } else {
            showAttestDialog();
        }
    }

    private void showAttestDialog() {
        SolvivoDialog.Builder b = new SolvivoDialog.Builder(mContext)
                .setMessage("是否提交认证")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The endpoint name is passed as the task argument and becomes the request
                        // target in doInBackground.
                        new AgentAttestTask().execute("158.aspx");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        b.show();
    }

    private void setImage() {
        // Saved local paths from a previous instance are used only for slots that have no fresh
        // upload path in localPath.
        if (!localPath.containsKey("id_card_url")
                && !StringUtils.isNullOrEmpty(id_card_urltemp)) {
            localPath.put("id_card_url", id_card_urltemp);
        }
        if (!localPath.containsKey("card_url")
                && !StringUtils.isNullOrEmpty(card_urltemp)) {
            localPath.put("card_url", card_urltemp);
        }
        if (!localPath.containsKey("license_url")
                && !StringUtils.isNullOrEmpty(licennce_urltemp)) {
            localPath.put("license_url", licennce_urltemp);
        }
        for (Map.Entry<String, String> e : localPath.entrySet()) {
            // Decodes with the same OutOfMemoryError loop as uploadImage, raising the sample
            // factor until the image fits.
            do {
                try {
                    options.inSampleSize = size;
                    bitmap = BitmapFactory.decodeFile(e.getValue(), options);
                    error = null;
                    size = 1;
                } catch (OutOfMemoryError e1) {
                    error = e1;
                    size++;
                }
            } while (error != null);
            // Picks the preview view for the key; imageview is a shared field reused on every
            // pass.
            if (e.getKey().equals("id_card_url")) {
                imageview = iv_id_attest;
            } else if (e.getKey().equals("card_url")) {
                imageview = iv_card;
            } else if (e.getKey().equals("license_url")) {
                imageview = iv_license_attest;
            }
            // Scales to the target view's current size; OPTIONS_RECYCLE_INPUT recycles the decoded
            // full bitmap, so only the thumbnail stays in memory.
            Bitmap tempAttest = ImageUtils.extractThumbnail(bitmap,
                    imageview.getWidth(), imageview.getHeight(),
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            imageview.setImageBitmap(tempAttest);
        }
    }

    private void showCode() {
        // Applies the same black, 17sp style that the text watcher uses for non-empty input.
        if (!StringUtils.isNullOrEmpty(enter_invite_code)) {
            et_invite_code.setTextColor(getResources().getColor(R.color.black));
            et_invite_code.setTextSize(17f);
            et_invite_code.setText(enter_invite_code);
        }
    }

    /**
     * Does blocking network downloads, so it runs only from runnable on a background thread. The
     * avatar falls back to userInfo.license_url when the server returned none.
     */
    private void showPic() {
        if (!StringUtils.isNullOrEmpty(http_id_card_url)) {
            bitmap_id = returnBitMap(http_id_card_url);
        }

        if (!StringUtils.isNullOrEmpty(http_card_url)) {
            bitmap_card = returnBitMap(http_card_url);
        }

        if (!StringUtils.isNullOrEmpty(http_license_url)) {
            bitmap_licennce = returnBitMap(http_license_url);
        } else if (!StringUtils.isNullOrEmpty(userInfo.license_url)) {
            bitmap_licennce = returnBitMap(userInfo.license_url);
        }
    }

    private ImageView iv_card, iv_id_attest, iv_license_attest, imageview;
    private Button btn_summit;
    /**
     * Started on a new Thread by GetAttentStatusAsy. After the downloads it posts what=1 so the
     * view updates happen on the main thread.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            showPic();
            Message m = new Message();
            m.what = 1;
            handler.sendMessage(m);
        }
    };
    /**
     * Built during field initialisation on the main thread, so handleMessage runs there. For each
     * slot it clears either the image view's background (server URL present) or the container's
     * background; only the avatar bitmap is placed into its view here.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!StringUtils.isNullOrEmpty(http_id_card_url)) {
                iv_id_attest.setBackgroundDrawable(null);
            } else
                ll_remoteIV.setBackgroundDrawable(null);

            if (!StringUtils.isNullOrEmpty(http_card_url)) {
                iv_card.setBackgroundDrawable(null);
            } else
                ll_remoteIV1.setBackgroundDrawable(null);

            if (!StringUtils.isNullOrEmpty(http_license_url)) {
                iv_license_attest.setBackgroundDrawable(null);
                iv_license_attest.setImageBitmap(bitmap_licennce);
            } else if (!StringUtils.isNullOrEmpty(userInfo.license_url)) {
                iv_license_attest.setBackgroundDrawable(null);
                iv_license_attest.setImageBitmap(bitmap_licennce);
            } else {
                ll_remoteIV2.setBackgroundDrawable(null);
            }

        }
    };

    /**
     * Blocking download decoded straight from the stream. It returns null after any exception,
     * including a bad URL or a stream that cannot be decoded, and must stay off the main thread,
     * where Android rejects network access.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 上传图片异步
     *
     * @category 上传图片异步任务
     */
    private class UploadTask extends AsyncTask<String, Void, String> {
        /**
         * Dismissing the progress dialog (for example with the back key) calls cancel(true) on
         * this task.
         */
        private Dialog mProcessDialog;
        /**
         * Set only in onCancelled; checked before the request starts and again before the result
         * is handled.
         */
        private boolean isCancel;

        @Override
        protected String doInBackground(String... args) {
            String result = null;
            if (!isCancel) {
                try {
                    // Stored in the shared field so that onPostExecute can record it as the
                    // preview path and a retry can resend the same file.
                    filePath = args[0];
                    HashMap<String, String> mParams = new HashMap<String, String>();
                    mParams.put("city", mApp.getUserInfo_Xfb().city);
                    mParams.put("agentid", mApp.getUserInfo_Xfb().userid);

                    boolean isZip = false;
                    if (!StringUtils.isNullOrEmpty(filePath)) {
                        File imageFile = new File(filePath);
                        // Files larger than 512 KiB (524288 bytes) are sent with isZip true for
                        // HttpApi.uploadFile.
                        if (imageFile.length() > 524288L) {
                            isZip = true;
                        }
                    }
                    // An exception is logged and leaves result null, which onPostExecute treats as
                    // a failed upload and may retry.
                    result = HttpApi.uploadFile(mParams, filePath, isZip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProcessDialog = Utils.showProcessDialog(mContext, "正在上传图片...");
            mProcessDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            UploadTask.this.cancel(true);
                        }
                    });
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProcessDialog.dismiss();
            // Drops the result when the task was cancelled or the screen is closing, so no field
            // or view is touched.
            if (isCancel || isFinishing()) {
                return;
            }

            if (result != null && !result.equals("")) {
                imagePath = result;
                if (flag.equals("id")) {
                    id_card_url = imagePath;
                    map.put("id_card_url", id_card_url);
                } else if (flag.equals("card")) {
                    card_url = imagePath;
                    map.put("card_url", card_url);
                } else if (flag.equals("phone")) {
                    license_url = imagePath;
                    map.put("license_url", license_url);
                }
                if (result.startsWith("http://")) {
                    Utils.toast(mContext, "上传图片成功");
                    if (flag.equals("id")) {
                        localPath.put("id_card_url", filePath);
                        id_card_urltemp = filePath;
                    } else if (flag.equals("card")) {
                        localPath.put("card_url", filePath);
                        card_urltemp = filePath;
                    } else if (flag.equals("phone")) {
                        localPath.put("license_url", filePath);
                        licennce_urltemp = filePath;
                    }
                } else {
                    Utils.toast(mContext, "图片尺寸小于640x480像素，请重新上传");
                }
            } else {
                // Empty or null result: the first failure (count becomes 1) resends the same file
                // once; the second clears imagePath and reports failure.
                reuploadTime++;
                if (reuploadTime <= 1) {
                    new UploadTask().execute(filePath);
                } else {
                    imagePath = "";
                    Utils.toast(mContext, "上传图片失败");
                }
            }
            // Runs after every outcome, so the previews are redrawn from localPath even when this
            // upload failed.
            setImage();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // isCancel is raised so that a retry chain or a late onPostExecute does nothing.
            cancel(true);
            isCancel = true;
        }
    }

    private String imagePath = "";
    private File tempFile;

    /**
     * 获取用户绑定校验状态的异步方法
     */
    class GetAttentStatusAsy extends
            AsyncTask<String, Void, QueryResult<AttestStatus>> {
        Dialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected QueryResult<AttestStatus> doInBackground(String... params) {
            // The query sends only the user id; the response list is parsed from "usernewcode"
            // elements into AttestStatus objects.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", userInfo.userid);
            QueryResult<AttestStatus> mList = null;
            try {
                mList = HttpApi.getQueryResultByPullXml(
                        "118.aspx", map,
                        "usernewcode", AttestStatus.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mList;
        }

        @Override
        protected void onPostExecute(QueryResult<AttestStatus> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only result code 5400 is handled as data. The first list item supplies the
                // project binding and approval flag, and the remaining values come from the
                // QueryResult itself.
                if (result.result.equals("5400")) {
                    AttestStatus info = result.getList().get(0);
                    isSubmited = result.isSubmited;
                    isApproved = result.isApproved;
                    http_id_card_url = result.id_card_url;
                    http_card_url = result.card_url;
                    http_license_url = result.license_url;
                    enter_invite_code = result.enter_invite_code;
                    bind_newcode = info.newcode;
                    bind_projname = info.projname;
                    is_zygw_house_approve = info.is_zygw_house_approve;
                    // Shows the server's project name, or the "choose project" prompt when none is
                    // bound.
                    if (!StringUtils.isNullOrEmpty(bind_projname)) {
                        tv_select_loupan.setText(bind_projname);
                    } else {
                        tv_select_loupan.setText("请选择楼盘");
                    }
                    if (!StringUtils.isNullOrEmpty(result.city)) {
                        tv_city.setText(result.city);
                    }
                    if (!StringUtils.isNullOrEmpty(result.company)) {
                        et_company.setText(result.company);
                    }
                    // Same sex decoding as initData: "0" is female and anything else is male, so
                    // the server value overrides the cached one.
                    if (!StringUtils.isNullOrEmpty(result.sex)) {
                        if (result.sex.equals("0")) {
                            tv_sex.setText("女");
                        } else {
                            tv_sex.setText("男");
                        }
                    }
                    // The image downloads run on a plain thread because returnBitMap blocks on the
                    // network.
                    new Thread(runnable).start();
                    if (isShowCode) {
                        showCode();
                    }
                } else {
                    // On a failed or unexpected query the loading backgrounds are cleared right
                    // away, since no download thread will run.
                    ll_remoteIV.setBackgroundDrawable(null);
                    ll_remoteIV1.setBackgroundDrawable(null);
                    ll_remoteIV2.setBackgroundDrawable(null);
                    tv_tishi.setVisibility(View.GONE);
                }
            } else {
                ll_remoteIV.setBackgroundDrawable(null);
                ll_remoteIV1.setBackgroundDrawable(null);
                ll_remoteIV2.setBackgroundDrawable(null);
                tv_tishi.setVisibility(View.GONE);
            }
            // Runs after the server values have been written into the fields, locking them only
            // during review.
            if (isAttested) {
                et_invite_code.setFocusable(false);
                et_invite_code.setClickable(false);
                et_company.setFocusable(false);
                et_company.setClickable(false);
                ed_realname.setFocusable(false);
                ed_realname.setClickable(false);
            }
        }
    }

    /**
     * 经纪人认证异步任务
     */
    private final class AgentAttestTask extends
            AsyncTask<String, Void, Attest> {
        private Dialog mProcessDialog;
        /**
         * Encoded value of the chosen sex: "1" for 男, "0" otherwise.
         */
        String sex;

        @Override
        protected Attest doInBackground(String... params) {
            Attest mAttest = null;
            try {
                Map<String, String> mParams = new HashMap<String, String>();
                // Three fields are always sent empty; the image URLs are the ones merged by
                // checkAttestConditions just before this task starts.
                mParams.put("userid", userInfo.userid);

                mParams.put("newcode", bind_newcode);
                mParams.put("sale_loupan", "");
                mParams.put("role", "");
                mParams.put("experience", "");
                mParams.put("id_card_url", id_card_url);
                mParams.put("card_url", card_url);
                mParams.put("license_url", license_url);
                mParams.put("invite_code", et_invite_code.getText().toString());
                mParams.put("company", et_company.getText().toString());
                mParams.put("city", tv_city.getText().toString().trim());
                mParams.put("realname", ed_realname.getText().toString().trim());
                if (tv_sex.getText().equals("男")) {
                    sex = "1";
                } else {
                    sex = "0";
                }
                mParams.put("sex", sex);
                // A failed request is logged and leaves mAttest null, which onPostExecute reports
                // as a network failure.
                try {
                    mAttest = HttpApi.getBeanByPullXml(
                            params[0], mParams,
                            Attest.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mAttest;
        }

        @Override
        protected void onPostExecute(Attest result) {
            // Returns early if the task was cancelled; normally AsyncTask calls onCancelled
            // instead of this method in that case.
            if (isCancelled()) {
                return;
            }
            mProcessDialog.dismiss();
            if (result != null) {
                // Result code 3500 counts as accepted. The chosen sex is then written back into
                // the cached UserInfo and saved to the application before the screen closes.
                if ("3500".equals(result.result.toString())) {
                    Utils.toast(
                            mContext,
                            "已提交搜房网审核，将在1~2个工作日完成。请您关注审核结果。");
                    if (tv_sex.getText().equals("男")) {
                        sex = "1";
                    } else {
                        sex = "0";
                    }
                    userInfo.sex = sex;
                    mApp.setUserInfo_Xfb(userInfo);
                    if (!StringUtils.isNullOrEmpty(from)) {
                        startActivityForAnima(new Intent(mContext,
                                IndexActivity.class));
                    }
                    finish();
                } else {
                    // Any other result code shows the server's message, and the form stays open
                    // for changes.
                    Utils.toast(mContext, result.message);
                }

            } else {
                Utils.toast(mContext, "网络连接失败");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissing this dialog cancels the submission; onPostExecute also dismisses it,
            // which triggers the same listener after the task has already finished.
            mProcessDialog = Utils.showProcessDialog(mContext, "正在认证...");
            mProcessDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AgentAttestTask.this.cancel(true);
                        }
                    });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the progress dialog when the submission is cancelled, because onPostExecute
            // is not reached then.
            mProcessDialog.dismiss();
        }
    }
}
