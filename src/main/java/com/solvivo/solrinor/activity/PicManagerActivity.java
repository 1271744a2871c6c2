/*
 * Shows a project photo album as a list of picture categories loaded from the server, and lets the
 * user add photos from the camera or an album picker. Each onResume runs GetPicTask unless
 * isRefresh was cleared before a child screen was opened. GetPicTask replaces picList and the
 * adapter, then copies the category names and codes into the shared SolvivoConstants lists.
 * onActivityResult sends each returning result down its own path: camera shots are downsampled,
 * rewritten as JPEG and passed to PicPublishActivity; album picks are forwarded; counts and cover
 * pictures reported by child screens are patched into picList in place.
 */
package com.solvivo.solrinor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.adapter.PicManagerAdapter;
import solrinor.app.xfb.entity.PicManager;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.SolvivoConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import solrinor.app.xfb.activity.AblumsListActivity;

/**
 * 项目相册
 */
public class PicManagerActivity extends BaseActivity implements MainActivity.OnClickRightBtnListener {
    /**
     * Header view inflated in initViews and added to the list once. Because of it, every list
     * position is one higher than its picList index.
     */
    View describeView;
    ListView lv_pic;
    LinearLayout ll_introduce;
    View loading_error;
    TextView tv_title;
    LayoutInflater mInflater;
    /**
     * Path of an image made ready during the current onActivityResult call; when it names an
     * image, the end of that method opens PicPublishActivity.
     */
    String imagePath;
    Bitmap bitmap;
    /**
     * Camera output file chosen in showDialog and read back when the shot returns with request
     * code 101.
     */
    public File tempFile;
    final int PIC_PUBLISH = 3;
    final int PIC_LIST = 6;
    PicManagerAdapter adapter;
    /**
     * Category rows shown by the adapter; each successful fetch replaces the whole list.
     */
    List<PicManager> picList = new ArrayList<PicManager>();
    Error exception = null;
    /**
     * Starts true so the first onResume loads data. Code that opens a child screen sets it false,
     * and onResume sets it true again after checking it.
     */
    private boolean isRefresh = true;
    /**
     * Decode options shared by both image paths; inSampleSize is copied from size before each
     * decode.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Last OutOfMemoryError caught by a decode loop; null means the most recent attempt succeeded.
     */
    private Error error = null;
    /**
     * Sample size for decoding: 1 by default, raised from the file size or after each
     * OutOfMemoryError, and set back to 1 after a success.
     */
    private int size = 1;
    /**
     * Sent to AblumsListActivity as the "from" extra.
     */
    private int from = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.pic_manager, LAYOUT_TYPE_HEADER);
        setTitle("返回", "随手拍", "上传");
        initViews();
        Analytics.showPageView("新房帮app-2.6.1-随手拍页");
        loading_error.setOnClickListener(onClickListener);
        lv_pic.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Two-item chooser: index 0 opens the camera with request code 101, index 1 opens
     * AblumsListActivity with request code 10.
     */
    private void showDialog() {
        final String[] items = { "拍照", "相册" };
        new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:// 拍照
                    // When getTempPath returns null, the user gets a toast and no camera is
                    // started.
                    tempFile = AlbumAndComera.getTempPath();
                    if (tempFile == null) {
                        Utils.toast(mContext, "sd卡不可用");
                    } else {
                        // Stops the next onResume from reloading the list when the camera returns.
                        isRefresh = false;
                        startActivityForResult(IntentUtils.createShotIntent(tempFile), 101);// 拍照环节
                        Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "拍照");
                    }
                    break;
                case 1:// 相册
                    isRefresh = false;
                    Intent it = new Intent(PicManagerActivity.this, AblumsListActivity.class);
                    it.putExtra("from", from);
                    startActivityForResult(it, 10);
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "手机相册");
                    break;
                default:
                    break;
                }
            }
        }).show();
    }

    /**
     * 设置点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        // Retry for a failed load; loading_error is only made clickable after a failure or a
        // cancel.
        @Override
        public void onClick(View v) {
            new GetPicTask().execute();
        }
    };

    /**
     * item点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps on the header view are ignored. Rows are offset by one, so position 1 reads
            // picList index 0.
            if (!describeView.equals(view)) {
                isRefresh = false;
                PicManager picManager = picList.get(position - 1);
                Intent intent = new Intent(mContext, PicListActivity.class);
                intent.putExtra("title", picManager.pictype_cn);
                intent.putExtra("pictype", picManager.pictype);
                // The reply comes back under PIC_LIST with the category's new count and cover
                // picture.
                startActivityForResult(intent, PIC_LIST);
                // Sends an analytics event for each known category name; any other name sends
                // nothing.
                if ("户型图".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "户型图");
                } else if ("交通图".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "交通图");
                } else if ("外景图".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "外景图");
                } else if ("实景图".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "实景图");
                } else if ("效果图".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "效果图");
                } else if ("样板间".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "样板间");
                } else if ("规划图".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "规划图");
                } else if ("周边配套图".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "周边配套图");
                } else if ("其他".equals(picManager.pictype_cn)) {
                    Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "其他");
                }
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        UtilsLog.e("onresume", "onresume");
        UtilsLog.e("isRefresh", String.valueOf(isRefresh));
        // Example: opening the camera sets the flag false, so this resume skips the fetch, and the
        // line below sets it true again for later resumes.
        if (isRefresh) {
            new GetPicTask().execute();
        }
        isRefresh = true;
    }

    /**
     * 设置相册的图片类型
     */
    private void setType() {
        // Both shared lists are cleared and refilled in picList order, so index i in each one
        // refers to the same category.
        SolvivoConstants.picTypeName.clear();
        SolvivoConstants.picType.clear();
        for (int i = 0; i < picList.size(); i++) {
            SolvivoConstants.picTypeName.add(picList.get(i).pictype_cn);
            SolvivoConstants.picType.add(picList.get(i).pictype);
        }
    }

    /**
     * 拍照或者选取相册返回后处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Cleared so the publish check at the end reacts only to an image produced during this
            // call.
            imagePath = "";

            // Camera result; any result code except RESULT_CANCELED is handled.
            if (requestCode == 101 && resultCode != RESULT_CANCELED) {
                isRefresh = false;
                runOnUiThread(new Runnable() {
                    private String photourl;

                    @Override
                    public void run() {
                        bitmap = null;
                        // With no tempFile in memory, the path saved through ShareUtils under
                        // "tempfilepath" is used instead.
                        if (tempFile == null) {
                            photourl = new ShareUtils(mContext).getStringForShare("tempfilepath", "tempFiepath");
                            tempFile = new File(photourl);
                            UtilsLog.e("msg", tempFile.getAbsolutePath());
                        }
                        // An empty file skips decoding, so imagePath stays cleared.
                        if (tempFile.length() > 0) {
                            if (tempFile.length() > 1024 * 1024) {
                                // Sample size is the file size in MB, rounded up. For example, a
                                // 2.5 MB file gives size 3; files of 1 MB or less keep the current
                                // size.
                                size = (int) Math.ceil((float) tempFile.length() / (1024 * 1024));
                            }
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            // 内存不足时加大采样率重试
                            do {
                                try {
                                    options.inSampleSize = size;
                                    bitmap = ImageUtils.fitSizeImg(tempFile.getAbsolutePath());
                                    bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                                    error = null;
                                    size = 1;
                                } catch (OutOfMemoryError e) {
                                    error = e;
                                    size++;
                                }
                                if (error == null) {
                                    try {
                                        // Rewrites the shot in place as JPEG at quality 80.
                                        // imagePath is set only after this succeeds.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
                                        imagePath = tempFile.getAbsolutePath();
                                        break;
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            } while (true);
                        }
                    }
                });
            } else if (requestCode == 102 && data != null) {// 相册
                isRefresh = false;
                Uri uri = data.getData();
                if (!(AlbumAndComera.isImage(uri.toString()))) {
                    Utils.toast(mContext, "图片格式不正确!");
                    return;
                }
                bitmap = null;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                do {
                    try {
                        ContentResolver cr = mContext.getContentResolver();
                        String filePath = AlbumAndComera.convertStream2File(cr.openInputStream(uri));
                        // The sample size is computed from the file only while no error is
                        // recorded. On a retry after OutOfMemoryError, the raised size is kept.
                        if (error == null && new File(filePath).length() > (1024 * 1024)) {
                            size = (int) Math.ceil((float) new File(filePath).length() / (1024 * 1024));
                        }
                        options.inSampleSize = size;
                        try {
                            // A failure in compressForupload is logged, and decoding still goes
                            // ahead on the same file.
                            AlbumAndComera.compressForupload(filePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(filePath));
                        imagePath = filePath;
                        error = null;
                        size = 1;
                        break;
                    } catch (OutOfMemoryError e) {
                        error = e;
                        size++;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } while (error != null);
            } else if (requestCode == PIC_PUBLISH && resultCode == RESULT_OK) {// 上传图片返回成功
                String title = data.getStringExtra("title");
                String picUrl = data.getStringExtra("picUrl");
                if (!StringUtils.isNullOrEmpty(title)) {
                    for (int i = 0; i < picList.size(); i++) {
                        if (title.equals(picList.get(i).pictype_cn)) {
                            int picCount = Integer.parseInt(picList.get(i).piccount);
                            picList.get(i).piccount = picCount + "";
                            if (!StringUtils.isNullOrEmpty(picUrl)) {
                                picList.get(i).firstpic = picUrl;
                            }
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == PIC_LIST && resultCode == RESULT_OK) {// 删除成功
                String title = data.getStringExtra("title");
                String picUrl = data.getStringExtra("picUrl");
                String picCount = data.getStringExtra("picCount");
                if (!StringUtils.isNullOrEmpty(title)) {
                    for (int i = 0; i < picList.size(); i++) {
                        if (title.equals(picList.get(i).pictype_cn)) {
                            if (!picCount.equals("0"))
                                picList.get(i).piccount = picCount;
                            if (!StringUtils.isNullOrEmpty(picUrl)) {
                                picList.get(i).firstpic = picUrl;
                            }
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == PIC_PUBLISH && resultCode == 100) {// 上传图片返回点到的成功
                isRefresh = false;
                String title = data.getStringExtra("title");
                String picUrl = data.getStringExtra("picUrl");
                int addcount = data.getIntExtra("count", 0);
                String projName = data.getStringExtra("name");
                if (mApp.getUserInfo().bindprojname.equals(projName) && !StringUtils.isNullOrEmpty(title)) {
                    for (int i = 0; i < picList.size(); i++) {
                        if (title.equals(picList.get(i).pictype_cn)) {
                            int picCount = Integer.parseInt(picList.get(i).piccount) + addcount;
                            picList.get(i).piccount = picCount + "";
                            if (!StringUtils.isNullOrEmpty(picUrl)) {
                                picList.get(i).firstpic = picUrl;
                            }
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == 10 && resultCode == 10) {
                Intent it = new Intent(this, PicPublishActivity.class);
                it.putExtra("imageinfo", (ArrayList) data.getSerializableExtra("imageinfo"));
                startActivityForResult(it, PIC_PUBLISH);
            }
            // When imagePath names an image, it is published from a worker thread; otherwise the
            // path text is shown as a toast.
            if (AlbumAndComera.isImage(imagePath)) {
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            isRefresh = false;
                            Intent intent = new Intent(mContext, PicPublishActivity.class);
                            intent.putExtra("imagePath", imagePath);
                            Thread.sleep(10);
                            startActivityForResult(intent, PIC_PUBLISH);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                Utils.toast(mContext, imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Display size is stored in mApp only while the stored width is still 0.
        if (mApp.getWidth() == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            mApp.setDisplay(display.getWidth(), display.getHeight());
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it is attached to the list only after the first successful
        // load.
        describeView = mInflater.inflate(R.layout.pic_describe, null);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_pic = (ListView) findViewById(R.id.lv_pic);
        loading_error = findViewById(R.id.loading_error);
        // The error view stays hidden until a load fails or is cancelled.
        loading_error.setVisibility(View.GONE);
    }

    /**
     * Fetches the category list for the bound project; the String parameters are not read.
     */
    private class GetPicTask extends AsyncTask<String, Void, QueryResult<PicManager>> {

        private boolean isCancel;
        private Dialog mProcessDialog;

        @Override
        protected QueryResult<PicManager> doInBackground(String... params) {
            QueryResult<PicManager> queryResult = null;
            // isCancel is set only in onCancelled, so normally the request always runs.
            if (!isCancel) {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // The request carries the message name "pictype", the user id and the bound
                    // newcode, and parses "list" entries into PicManager. Any exception leaves the
                    // result null, which shows the error view.
                    map.put("messagename", "pictype");
                    map.put("userid", mApp.getUserInfo().userid);
                    map.put("newcode", mApp.getUserInfo().bindnewcode);
                    queryResult = HttpApi.getQueryResultByPullXml(map, "list", PicManager.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return queryResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_error.setVisibility(View.GONE);
            // Dismissing the progress dialog cancels the task.
            mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据...");
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GetPicTask.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(QueryResult<PicManager> result) {
            super.onPostExecute(result);

            if (mProcessDialog != null)
                mProcessDialog.dismiss();
            // A null result shows the retry view. A non-null result with a null list changes
            // nothing on screen.
            if (result != null) {
                if (result.getList() != null) {
                    loading_error.setVisibility(View.GONE);
                    loading_error.setClickable(false);
                    if (mApp != null && mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().bindprojname))
                        tv_title.setText(mApp.getUserInfo().bindprojname + "楼盘相册");
                    // The header is added only once because every load sets a new adapter on the
                    // same ListView.
                    if (lv_pic.getHeaderViewsCount() == 0) {
                        lv_pic.addHeaderView(describeView);
                    }
                    picList = result.getList();
                    adapter = new PicManagerAdapter(mContext, picList);
                    lv_pic.setAdapter(adapter);
                    // Must run after picList is replaced so the shared lists match the new rows.
                    setType();
                }

            } else {// 整个接口没有响应
                loading_error.setVisibility(View.VISIBLE);
                loading_error.setClickable(true);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mProcessDialog.dismiss();
            cancel(true);
            isCancel = true;
            loading_error.setVisibility(View.VISIBLE);
            loading_error.setClickable(true);
        }
    }

    @Override
    protected void handleHeaderEvent(int type) {
        super.handleHeaderEvent(type);
        if (type == HEAD_RIGHT) {
            showDialog();
            Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "上传");
        }
    }

    @Override
    public void handlerRightBtn() {
        showDialog();
        Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘图片列表页", "点击", "上传");
    }

    @Override
    public void handlerRightBtn2()
    {
        
    }
}
