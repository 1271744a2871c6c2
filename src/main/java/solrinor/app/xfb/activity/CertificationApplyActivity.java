/*
 * Collects a real name, ID number, card type and front and back ID photos, then submits them as a
 * manual real-name appeal. Tapping a photo slot records which side is being filled and opens a
 * camera-or-album chooser. onActivityResult downsamples and re-encodes the picked image, then
 * UploadImgAsy uploads it and stores the returned URL in FImgUrl or BImgUrl. Submit validates the
 * fields and both URLs before CertificationApplyAsy posts everything. A recognised reply swaps the
 * form for a success panel, and GetMoneyLoanAsy then refreshes the cached wallet info.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.CertificationCheck;
import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 申请人工申诉界面
 */
public class CertificationApplyActivity extends BaseActivity {
    private Button bt_submit;
    private LinearLayout ll_applysuccess, ll_apply, ll_ID01, ll_ID02;
    private ImageView iv_ID01, iv_ID02;
    private RemoteImageView iv_ID_front, iv_ID_back;
    /**
     * Indices match the `which` value in showSelectDialog: 0 opens the camera, 1 opens the album.
     */
    public static final String[] ITEM = { "拍照", "从手机相册选择" };
    public int reuploadNum;


    private TextView tv_account;
    private EditText et_username, et_userID;
    private TextView tv_mobile;
    /**
     * Sent as CardType; ll_ID01 sets it to "1" and ll_ID02 to "2", and it stays "1" until the user
     * taps one of them.
     */
    public String strType = "1";// 证件类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and lets the window resize once it
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setView(R.layout.xfb_certificationapply, 1);
        setTitle("返回", "实名认证申诉", "");
        // CertificationApplyAsy reads user.userid as PassportID, so this must be set before any
        // submit.
        user = mApp.getUserInfo_Xfb();
        initView();
        registerListener();
    }

    private void initView() {
        tv_account = (TextView) findViewById(R.id.tv_account);
        et_username = (EditText) findViewById(R.id.et_username);
        et_userID = (EditText) findViewById(R.id.et_userID);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);

        iv_ID_front = (RemoteImageView) findViewById(R.id.iv_ID_front);
        iv_ID_back = (RemoteImageView) findViewById(R.id.iv_ID_back);
        iv_ID01 = (ImageView) findViewById(R.id.iv_ID01);
        iv_ID02 = (ImageView) findViewById(R.id.iv_ID02);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        ll_applysuccess = (LinearLayout) findViewById(R.id.ll_applysuccess);
        ll_apply = (LinearLayout) findViewById(R.id.ll_apply);
        ll_ID01 = (LinearLayout) findViewById(R.id.ll_ID01);
        ll_ID02 = (LinearLayout) findViewById(R.id.ll_ID02);

        // The mobile number shown here is read back from tv_mobile and sent as MobilePhone on
        // submit.
        tv_account.setText(mApp.getUserInfo_Xfb().username);
        tv_mobile.setText(mApp.getUserInfo_Xfb().telephone);
    }


    private void registerListener() {
        bt_submit.setOnClickListener(this);
        ll_ID01.setOnClickListener(this);
        ll_ID02.setOnClickListener(this);
        iv_ID_front.setOnClickListener(this);
        iv_ID_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The two ll_ID rows act as a radio pair: each tap sets strType and swaps the _s and
            // _n backgrounds so only the chosen row looks selected.
            case R.id.ll_ID01:
                strType = "1";
                iv_ID01.setBackgroundResource(R.drawable.xfb_checkbox_bg_s);
                iv_ID02.setBackgroundResource(R.drawable.xfb_checkbox_bg_n);
                break;
            case R.id.ll_ID02:
                strType = "2";
                iv_ID01.setBackgroundResource(R.drawable.xfb_checkbox_bg_n);
                iv_ID02.setBackgroundResource(R.drawable.xfb_checkbox_bg_s);
                break;
            case R.id.iv_ID_front:
                // Must be set before the chooser opens, because UploadImgAsy reads it when the
                // upload finishes to decide which side receives the URL.
                isSelectImgUrl = true;
                showSelectDialog();
                break;
            case R.id.iv_ID_back:
                isSelectImgUrl = false;
                showSelectDialog();
                break;
            case R.id.bt_submit:
                if (StringUtils.isNullOrEmpty(et_username.getText().toString())) {
                    toast("请输入姓名");
                    return;
                }
                if (!et_username.getText().toString().matches("^[\\u4e00-\\u9fa5]{2,6}$")) {
                    toast("请您输入正确的名字");
                    return;
                } else if (StringUtils.isNullOrEmpty(et_userID.getText().toString())) {
                    toast("请输入身份证号");
                    return;
                } else if (!et_userID.getText().toString().matches("^([1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X))|([1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3})$")) {//校验身份证号码的正确性
                    toast("身份证号码格式不正确");
                    return;
                }else if (StringUtils.isNullOrEmpty(FImgUrl)) {
                    toast("请上传身份证");
                    return;
                } else if (StringUtils.isNullOrEmpty(BImgUrl)) {
                    toast("请上传身份证");
                    return;
                } else {
                    // A new task instance is needed per submit because an AsyncTask can run only
                    // once.
                    new CertificationApplyAsy().execute();
                    return;
                }
        }
    }

    private void showSelectDialog() {
        new AlertDialog.Builder(mContext)// 建立对话框
                .setSingleChoiceItems(ITEM, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The temp file is fetched on every choice because the camera writes its
                        // photo there. On a null result, the early return also skips
                        // dialog.dismiss(), so the chooser stays open.
                        tempFile = AlbumAndComera.getTempPath();
                        switch (which) {
                            case 0:
                                if (tempFile == null) {
                                    Utils.toast(mContext, "sd卡不可用");
                                    return;
                                }
                                // 调用相机
                                startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);
                                break;
                            case 1:
                                // 去相册取图
                                startActivityForResult(IntentUtils.createAlbumIntent(), 102);
                                break;
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private String BImgUrl;//上传的后台的身份证反面图片
    private String FImgUrl;//上传的后台的身份证正面图片
    private UserInfo user;//保存用户相关信息

    /**
     * Posts the appeal form in the background and turns the parsed reply into UI changes on the
     * main thread.
     */
    class CertificationApplyAsy extends AsyncTask<Void, Void, CertificationCheck> {
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = Utils.showProcessDialog(mContext, "正在提交...");
            // Dismissing the progress dialog, for example with the back key, cancels the task; a
            // cancelled AsyncTask skips onPostExecute, so its result is then ignored.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected CertificationCheck doInBackground(Void... params) {
            CertificationCheck item = null;
            Map<String, String> map = new HashMap<String, String>();
            // Text values are trimmed before sending, and CardType comes from the current strType.
            map.put("PassportID", user.userid);//passportid
            map.put("RealName", et_username.getText().toString().trim());//姓名
            map.put("CardType", strType + "");//证件类型
            map.put("CardNumber", et_userID.getText().toString().trim());//身份证号
            map.put("FImgUrl", FImgUrl);//身份证
            map.put("BImgUrl", BImgUrl);//身份证反面
            map.put("MobilePhone", tv_mobile.getText().toString().trim());//电话

            try {
                // Any exception leaves item null, which onPostExecute reports as a network error.
                item = HttpApi.getBeanByPullXml("274.aspx", map, CertificationCheck.class);
            } catch (Exception e) {
            }
            return item;
        }

        @Override
        protected void onPostExecute(CertificationCheck result) {
            super.onPostExecute(result);

            // The dialog is dismissed only while the activity is not finishing, so no dialog is
            // touched on a closing window.
            if (mDialog != null && CertificationApplyActivity.this != null && !CertificationApplyActivity.this.isFinishing()) {
                mDialog.dismiss();
            }
            if (result != null) {
                // A Content of "true" or "false" both lead to the same success panel and wallet
                // refresh; any other content shows the server's Message instead.
                if (!StringUtils.isNullOrEmpty(result.Content) && "true".equals(result.Content)) {
                    ll_apply.setVisibility(View.GONE);
                    bt_submit.setVisibility(View.GONE);
                    ll_applysuccess.setVisibility(View.VISIBLE);
                    new GetMoneyLoanAsy().execute();
                } else if (!StringUtils.isNullOrEmpty(result.Content) && "false".equals(result.Content)) {
                    ll_apply.setVisibility(View.GONE);
                    bt_submit.setVisibility(View.GONE);
                    ll_applysuccess.setVisibility(View.VISIBLE);
                    new GetMoneyLoanAsy().execute();
                } else {
                    toast(result.Message);
                }

            } else {
                toast("网络连接异常,请稍后重新提交...");
            }
        }
    }

    Bitmap bitmap;
    /**
     * The camera and album branches share these options, and inSampleSize is rewritten before
     * every decode.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();// 设置图片偏好
    private File tempFile;
    /**
     * Sample factor carried between decode attempts; it grows after each OutOfMemoryError and is
     * reset to 1 after a success.
     */
    private int size = 1;// 压缩大小
    /**
     * Non-null only after a decode ran out of memory; it keeps the do-while loops retrying with a
     * larger size.
     */
    private Error error = null;
    private boolean isSelectImgUrl;//是否是选取正面图片路径
    private String imagePath;//上传图片路径

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getWindow().getDecorView().invalidate();
        // Cancelled picks return here and leave earlier upload state, including FImgUrl and
        // BImgUrl, untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Runs only for RESULT_OK; a zero-length temp file means no photo was written, and
        // decoding is skipped.
        if (requestCode == 101) {
            // onActivityResult runs on the UI thread, so run() executes immediately, before
            // tempFile is read after this branch.
            runOnUiThread(new Runnable() {
                private String photourl;

                @Override
                public void run() {
                    bitmap = null;
                    // When the field has been lost, the camera path is read back from ShareUtils
                    // storage under the key "tempfilepath".
                    if (tempFile == null) {// 临时文件为空时，从共享当中获取图片路径
                        ShareUtils share = new ShareUtils(mContext);
                        photourl = share.getStringForShare("tempfilepath", "tempFiepath");
                        tempFile = new File(photourl);
                        UtilsLog.e("msg", tempFile.getAbsolutePath());

                    }
                    if (tempFile.length() > 0) {
                        // A file over 1 MB sets the starting sample size to its size in MB,
                        // rounded up; a 2.5 MB file gives ceil(2.5) = 3, while files up to 1 MB
                        // keep size.
                        if (tempFile.length() > 1024 * 1024) {
                            size = (int) Math.ceil((float) tempFile.length() / (1024 * 1024));
                        }
                        options.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
                        // Each OutOfMemoryError raises size by one and retries; a success clears
                        // error, resets size to 1 and leaves the loop.
                        do {
                            try {
                                options.inSampleSize = size;
                                AlbumAndComera.rotate90(tempFile.getAbsolutePath());
                                bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
                                bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                                error = null;
                                size = 1;
                                break;
                            } catch (OutOfMemoryError e) {
                                error = e;
                                size++;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } while (error != null);
                        if (bitmap == null) {
                            return;
                        }
                        try {
                            // Overwrites the captured file with a JPEG at quality 80, so the
                            // upload sends the re-encoded image.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
                            imagePath = tempFile.getAbsolutePath();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (requestCode == 102 && data != null) {
            Uri uri = data.getData();
            // The URI string decides the format check; anything rejected shows a toast, and
            // nothing is uploaded.
            if (AlbumAndComera.isImage(uri.toString())) {
                bitmap = null;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                do {
                    try {
                        ContentResolver resolver = mContext.getContentResolver();
                        // Copies the picked content into a local file so it can be rotated and
                        // rewritten by path.
                        String pathStr = AlbumAndComera.convertStream2File(resolver.openInputStream(uri));
                        // The error == null test limits this computation to the first attempt, so
                        // the increments made after OutOfMemoryError are not overwritten on retry.
                        if (error == null && new File(pathStr).length() > 1024 * 1024) {
                            size = (int) Math.ceil((float) new File(pathStr).length() / (1024 * 1024));
                        }
                        options.inSampleSize = size;

                        AlbumAndComera.rotate90(pathStr);//旋转90
                        bitmap = ImageUtils.fitSizeImg(pathStr);//缩放
                        bitmap = BitmapFactory.decodeFile(pathStr, options);//解析文件
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(pathStr));//保存图片
                        imagePath = pathStr;
                        // Repointing tempFile makes the path read after both branches name the
                        // local copy rather than the camera temp file.
                        tempFile = new File(pathStr);
                        error = null;
                        size = 1;
                        break;
                    } catch (OutOfMemoryError e) {
                        error = e;
                        size++;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } while (error != null);

            } else {
                Utils.toast(mContext, "图片格式不正确!");
                return;
            }
        }
        // Both branches end here, and the path to upload is taken from tempFile.
        imagePath = tempFile.getAbsolutePath();//设置上传图片路径
        if (!StringUtils.isNullOrEmpty(imagePath)) {
            // The upload starts as soon as a picture is ready, with no extra confirmation from the
            // user.
            new UploadImgAsy().execute();
        }
    }

    /**
     * 获取用户钱包信息
     */
    class GetMoneyLoanAsy extends AsyncTask<Void, Void, MyWalletInfo> {
        @Override
        protected MyWalletInfo doInBackground(Void... arg0) {
            MyWalletInfo myWalletInfo = null;
            try {
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("PassportID", mApp.getUserInfo_Xfb().userid);
                myWalletInfo = HttpApi.getBeanByPullXml("272.aspx", maps, MyWalletInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myWalletInfo;
        }

        @Override
        protected void onPostExecute(MyWalletInfo result) {
            // Only a non-null result replaces the app's cached wallet info; failures are printed
            // and leave the previous value in place.
            if (result != null) {
                mApp.setMyWalletInfo(result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads the file at imagePath and assigns the returned URL to the front or back slot chosen
     * by the last tap.
     */
    class UploadImgAsy extends AsyncTask<Void, Void, String> {
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is shown only while the activity is not finishing, so mDialog may stay
            // null; onPostExecute checks for that.
            if (CertificationApplyActivity.this != null && !CertificationApplyActivity.this.isFinishing()) {
                mDialog = Utils.showProcessDialog(mContext, "正在上传身份证图片...");
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // imagePath is read when the task runs, so it uploads whichever file onActivityResult
            // set last.
            return HttpApi.uploadFile(imagePath);
        }

        @Override
        protected void onPostExecute(String result) {
            if (mDialog != null && CertificationApplyActivity.this != null && !CertificationApplyActivity.this.isFinishing()) {
                mDialog.dismiss();
            }
            if (result != null) {
                if (result.startsWith("http://")) {
                    toast("上传身份证图片成功");
                    final String url = result;
                    // Setting the URL also replaces the preview image of the chosen side.
                    if (isSelectImgUrl) {
                        iv_ID_front.setNewImage(url, false);
                        FImgUrl = url;
                    } else {
                        iv_ID_back.setNewImage(url, false);
                        BImgUrl = url;
                    }
                } else {
                    toast("图片格式不正确，请重新上传");
                }
            } else {
                toast("上传图片失败");
            }

        }
    }
}
