/*
 * Shows a paged list of the user's houses for sale, lets a row expand into view, edit, share and
 * delete actions, and supports checking rows for a bulk delete. onResume clears all state and
 * calls requestData, which starts RequestCSListAsy; its result goes to onHasData, onNoneData or
 * onError, and these append rows and switch the visible panels. The activity and its inner classes
 * share list, count, currentPage, deleteList and _position. The adapter's notifyDataSetChanged
 * recounts checked rows and picks one of three bottom-bar layouts, so every change to isChecked is
 * followed by a notify call. Deletes pass through a confirm dialog, then deleteHouse and
 * DeleteCSHouseAsy, which removes the rows that were deleted from list and lowers count.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.entity.CSHouseInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.UpdatePassword;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import solrinor.app.xfb.activity.ShareActivity;

/**
 * 渠道售房列表页
 */
public class CSHouseListActivity extends BaseActivity {

    /**
     * Rows loaded so far across all requested pages, in the order pages arrived; the adapter reads
     * this outer field directly, so clearing or changing it changes what the list shows after the
     * next notify.
     */
    private ArrayList<CSHouseInfo> list;
    private CSHouseListAdapter adapter;
    /**
     * Footer row used as a "load more" item: added while more rows remain on the server, removed
     * once the last page is in, and matched by identity in the item click listener.
     */
    private View moreView;
    private LinearLayout ll_count, ll_error, ll_bottom;
    private TextView tv_count, tv_more_text, tv_nodata;
    private ListView lv_list;
    private Button btn_all, btn_cancel, btn_delete_multi;

    private LayoutInflater mInflater;
    /**
     * Next page to request, not the page on screen; onHasData increments it after each page, and
     * many branches test for 1 to tell a first load from a load-more.
     */
    private int currentPage = 1;// 当前页
    private int pagesize = 20;// 每页条数
    /**
     * Total reported by the server; deletes subtract from it, and refreshPage falls back to the
     * empty view when it reaches 0.
     */
    private int count = 0;// 总条数

    /**
     * Key in the default SharedPreferences; it defaults to true, so the hint overlay keeps
     * appearing on first-page loads until it is touched once.
     */
    private static final String HINT = "hint";// 说明
    private ImageView iv_hint;

    /**
     * Index of the row whose action panel was toggled last, or -1 for none; it is used to collapse
     * that row when a different one is tapped.
     */
    private int _position = -1;// 上次点击了条目的哪个位置

    /**
     * Rows sent in the latest delete request; DeleteCSHouseAsy removes them from list when the
     * server confirms, then empties it.
     */
    private ArrayList<CSHouseInfo> deleteList = null;

    /**
     * Cleared before opening detail, edit or share so the following onResume keeps the list as it
     * is; onResume sets it back to true every time.
     */
    private boolean isRefresh = true;// 是否在onresume中刷新列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.showPageView("新房帮app-2.6.1-列表页-管理出售房源列表页");
        // A "from" extra of 1 wraps the layout in the base activity's header with a back title;
        // any other value, including a missing extra, uses the bare layout.
        int from = getIntent().getIntExtra("from", 0);
        if (from == 1) {
            setView(R.layout.cs_house_list, LAYOUT_TYPE_HEADER);
            setTitle("返回", "管理出售房源", "");
        } else {
            setContentView(R.layout.cs_house_list);
        }
        // Order matters: initData creates the inflater that initView needs for moreView, and
        // listeners and display need the views in place. No data is fetched here; the first
        // request comes from onResume.
        initData();
        initView();
        registerListener();
        display();
    }

    private void initData() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<CSHouseInfo>();
        deleteList = new ArrayList<CSHouseInfo>();
    }

    private void initView() {
        ll_count = (LinearLayout) findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_all = (Button) findViewById(R.id.btn_all);
        btn_delete_multi = (Button) findViewById(R.id.btn_delete_multi);
        // Inflated without a parent so it can be attached later with addFooterView.
        moreView = mInflater.inflate(R.layout.more, null);
        tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
        iv_hint = (ImageView) findViewById(R.id.iv_hint);
    }

    /**
     * Empty state: hides the count header, list, error panel and bottom bar, leaving only the
     * no-data text.
     */
    private void onNoneData() {
        ll_count.setVisibility(View.GONE);
        lv_list.setVisibility(View.GONE);
        ll_error.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * Error state; ll_error has a click listener that calls requestData again to retry with the
     * current page.
     */
    private void onError() {
        ll_count.setVisibility(View.GONE);
        lv_list.setVisibility(View.GONE);
        ll_error.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.GONE);
    }

    /**
     * Called after a reset and after a delete to bring the header and next-page counter in line
     * with list and count; with count at 0 it switches to the empty view.
     */
    private void refreshPage() {
        if (count > 0) {
            tv_count.setText("共" + count + "条");
            ll_count.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Turns the rows still loaded into the next page to request. For example, 19 loaded
            // rows with 20 per page fill 1 page, which gives 1 + 1 = 2.
            currentPage = (list.size() + pagesize - 1) / pagesize + 1;
        } else {
            onNoneData();
        }
    }

    /**
     * Appends one page and updates the header. currentPage still holds the page just loaded at the
     * footer check, which runs before the increment; with count 45: page 1 adds the footer since
     * 20 < 45, page 2 keeps it since 40 < 45, and page 3 removes it since 60 >= 45.
     */
    private void onHasData(final ArrayList<CSHouseInfo> l) {
        tv_count.setText("共" + count + "条");
        ll_count.setVisibility(View.VISIBLE);
        list.addAll(l);
        if (currentPage == 1 && pagesize < count && lv_list.getFooterViewsCount() < 1) {
            lv_list.addFooterView(moreView);
        } else if (pagesize * currentPage >= count && lv_list.getFooterViewsCount() > 0) {
            lv_list.removeFooterView(moreView);
        }

        // The adapter is created only on the first page; later pages reuse it and only call
        // notify.
        if (currentPage == 1) {
            final SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (pres.getBoolean(HINT, true)) {
                iv_hint.setVisibility(View.VISIBLE);
                iv_hint.setClickable(true);
                iv_hint.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            iv_hint.setVisibility(View.GONE);
                            // The overlay consumes only the first down touch; commit writes the
                            // flag so it stays hidden on later visits.
                            pres.edit().putBoolean(HINT, false).commit();
                            return true;
                        }
                        return false;
                    }
                });
            }
            adapter = new CSHouseListAdapter(mContext, list);
            lv_list.setAdapter(adapter);
        }

        // Move to the next page only after the footer check above, which needs the page number
        // that was just loaded.
        currentPage++;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every row checked: show "cancel" instead of "select all", plus the bulk delete button.
     */
    private void onAllItemSelected() {
        ll_count.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.VISIBLE);
        ll_error.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.VISIBLE);
        tv_nodata.setVisibility(View.GONE);
        btn_all.setVisibility(View.GONE);
        btn_delete_multi.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
    }

    /**
     * Some but not all rows checked: offer "select all" and bulk delete.
     */
    private void onOneOrMoreItemSelected() {
        ll_count.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.VISIBLE);
        ll_error.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.VISIBLE);
        tv_nodata.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);
        btn_delete_multi.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.GONE);
    }

    /**
     * Nothing checked: the bottom bar is hidden, so bulk delete cannot be pressed with no
     * selection.
     */
    private void onNoneItemSelected() {
        ll_count.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.VISIBLE);
        ll_error.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);
        btn_delete_multi.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.GONE);
    }

    /**
     * The three bottom buttons go through the activity's onClick, as do the per-row buttons wired
     * in getView.
     */
    private void registerListener() {
        btn_all.setOnClickListener(this);
        btn_delete_multi.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        ll_error.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {
                // The footer sits at position list.size(), so it must be caught before
                // list.get(position); tapping it loads currentPage, the next page.
                if (v.equals(moreView)) {
                    tv_more_text.setText("数据获取中,请稍候...");
                    requestData();
                } else {
                    // Collapses the row opened before when a different row is tapped; the bounds
                    // check covers an index left over after rows were removed or reloaded. Tapping
                    // the same row twice toggles it closed.
                    if (_position != position && _position > -1 && _position < list.size()) {
                        CSHouseInfo c = list.get(_position);
                        c.isClick = false;
                    }
                    CSHouseInfo cs = list.get(position);
                    cs.isClick = !cs.isClick;
                    _position = position;
                    UtilsLog.i("msg", "isclick:" + cs.isClick);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Dispatches by view id; per-row buttons carry their CSHouseInfo as a tag set in getView, so
     * the row is taken from the tag instead of an index.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_all://全选
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "全选");
                onAllClick();
                break;
            case R.id.btn_cancel:
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "取消全选");
                onCancelClick();
                break;
            case R.id.cb_ckeck://勾选
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "勾选");
                CSHouseInfo cs = (CSHouseInfo) v.getTag();
                // Toggles the row's check flag; the notify call then recomputes which bottom-bar
                // layout to show.
                cs.isChecked = !cs.isChecked;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_view://查看详情
                // Skips the reload in onResume on return; request code 101 leads to
                // onActivityResult, which reloads only when RESULT_OK comes back.
                isRefresh = false;
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "查看详情");
                cs = (CSHouseInfo) v.getTag();
                Intent intent = new Intent(mContext,
                        HouseDetailActivity.class);
                intent.putExtra("houseid", cs.taoid);
                startActivityForResultAndAnima(intent, 101);

                break;
            case R.id.btn_edit://编辑房源
                isRefresh = false;
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "编辑房源");
                cs = (CSHouseInfo) v.getTag();
                intent = new Intent(mContext,
                        CSInputActivity.class);
                intent.putExtra("houseid", cs.taoid);
                intent.putExtra("from", 2);
                startActivityForResultAndAnima(intent, 101);
                break;
            case R.id.btn_share://分享
                isRefresh = false;
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "分享房源");
                cs = (CSHouseInfo) v.getTag();
                // Builds the same room-layout text as the adapter, leaving out any part that is
                // zero or null, e.g. room 3, ting 2, chu 0, wei 1 gives "3室2厅1卫".
                String room, ting, chu, wei, total_s;
                float total;
                if (StringUtils.isZeroOrNull(cs.room)) {
                    room = "";
                } else {
                    room = cs.room + "室";
                }
                if (StringUtils.isZeroOrNull(cs.ting)) {
                    ting = "";
                } else {
                    ting = cs.ting + "厅";
                }
                if (StringUtils.isZeroOrNull(cs.chu)) {
                    chu = "";
                } else {
                    chu = cs.chu + "厨";
                }
                if (StringUtils.isZeroOrNull(cs.wei)) {
                    wei = "";
                } else {
                    wei = cs.wei + "卫";
                }
                // Total price is area times unit price, so both fields must parse as floats;
                // dividing by 10000 expresses it in 万, e.g. 89.5 × 20000 = 1,790,000 gives 179
                // before formatting.
                total = Float.parseFloat(cs.jianzhumianji) * Float.parseFloat(cs.price_s);
                total_s = StringUtils.formatNumber(total / 10000) + "万元";
                intent = new Intent(mContext,
                        ShareActivity.class);
                intent.putExtra("title", mApp.getUserInfo().bindprojname + " 房源分享");
                // The share text ends with the row's url, and fydesc is added only when it is
                // non-empty; msgContent carries the same text.
                intent.putExtra("content", "今天我给大家推荐一套" + "# " + mApp.getUserInfo().bindprojname + "#新房房源," + cs.jianzhumianji + "平米的" + room + ting + chu + wei + ",总价" + total_s + "。" + (StringUtils.isNullOrEmpty(cs.fydesc) ? "" : cs.fydesc + "。") + cs.url);
                intent.putExtra("msgContent", "今天我给大家推荐一套" + "# " + mApp.getUserInfo().bindprojname + "#新房房源," + cs.jianzhumianji + "平米的" + room + ting + chu + wei + ",总价" + total_s + "。" + (StringUtils.isNullOrEmpty(cs.fydesc) ? "" : cs.fydesc + "。") + cs.url);
                intent.putExtra("type", "3");
                startActivityForAnima(intent);
                break;
            case R.id.btn_delete://删除
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "删除房源");
                cs = (CSHouseInfo) v.getTag();
                showDeleteDialog(cs);
                break;
            case R.id.btn_delete_multi://批量删除
                Analytics.trackEvent("新房帮app-2.6.1-列表页-管理出售房源列表页", "点击", "批量删除");
                showMutilDeleteDialog();
                break;
        }
    }

    /**
     * Unchecks every loaded row; the notify call switches the bar back to the nothing-checked
     * layout.
     */
    private void onCancelClick() {
        for (CSHouseInfo cs : list) {
            cs.isChecked = false;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks every loaded row, only those already fetched, not the server total.
     */
    private void onAllClick() {
        for (CSHouseInfo cs : list) {
            cs.isChecked = true;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void display() {
        tv_more_text.setText("查看更多");
    }

    /**
     * Also runs right after onCreate, so it performs the first load. refreshPage with count 0
     * shows the empty view, then the no-data text is hidden so it does not flash while the request
     * runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            list.clear();
            currentPage = 1;
            count = 0;
            refreshPage();
            tv_nodata.setVisibility(View.GONE);
            requestData();
        }
        isRefresh = true;
    }

    /**
     * Runs before onResume on return from detail or edit; on RESULT_OK it reloads from page 1 and
     * forgets _position, because old indexes no longer match. Any other result keeps the list, and
     * onResume also skips its reload since isRefresh is still false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            count = 0;
            currentPage = 1;
            _position = -1;
            requestData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the page held in currentPage using the bound user and project; the task's result
     * handler decides whether rows are appended or a state panel is shown.
     */
    private void requestData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("messagename", "houselist");
        map.put("userid", mApp.getUserInfo().userid);
        map.put("newcode", mApp.getUserInfo().bindnewcode);
        map.put("page", currentPage + "");
        map.put("pagesize", pagesize + "");
        new RequestCSListAsy().execute(map);
    }

    /**
     * deleteList is reset to hold just this row, so the result handler removes only it from the
     * list.
     */
    private void showDeleteDialog(final CSHouseInfo cs) {
        new SolvivoDialog.Builder(this).setTitle("提示")
                .setMessage(
                        "您确定要删除该房源吗？ ")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteList.clear();
                        String id = cs.taoid;
                        deleteList.add(cs);
                        deleteHouse(id);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showMutilDeleteDialog() {
        new SolvivoDialog.Builder(this).setTitle("提示")
                .setMessage(
                        "您确定要删除选中的房源吗？ ")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteMulti();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Collects checked rows into deleteList and joins their taoids; the leading comma is dropped,
     * e.g. 12 and 34 give ",12,34" and then "12,34". The button that reaches here is hidden
     * whenever computeCheckNum counts no checked rows.
     */
    private void deleteMulti() {
        CSHouseInfo c;
        deleteList.clear();
        String ids = "";
        for (int i = 0; i < list.size(); i++) {
            c = list.get(i);
            if (c.isChecked) {
                deleteList.add(c);
                ids += "," + c.taoid;
            }
        }
        ids = ids.substring(1, ids.length());
        deleteHouse(ids);
    }

    /**
     * Sends one id or a comma-joined id string; the outcome is handled in
     * DeleteCSHouseAsy.onPostExecute against deleteList.
     */
    private void deleteHouse(String ids) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("messagename", "delhouse");
        map.put("userid", mApp.getUserInfo().userid);
        map.put("newcode", mApp.getUserInfo().bindnewcode);
        map.put("houseid", ids);
        new DeleteCSHouseAsy().execute(map);
    }

    /**
     * Loads one page off the main thread. A blocking progress dialog appears only for the first
     * page, and dismissing it cancels the task, which then shows the error panel.
     */
    private class RequestCSListAsy extends
            AsyncTask<HashMap<String, String>, Void, QueryResult<CSHouseInfo>> {

        Dialog dialog = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (currentPage == 1) {
                onError();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (currentPage == 1) {
                dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        UtilsLog.i("msg", "dialog dismiss!");
                        RequestCSListAsy.this.cancel(true);
                    }
                });
            }
        }

        @Override
        protected QueryResult<CSHouseInfo> doInBackground(
                HashMap<String, String>... params) {
            QueryResult<CSHouseInfo> result = null;
            // Any exception leaves the result null, which onPostExecute reports as a connection
            // timeout.
            if (params[0] != null) {
                try {
                    result = HttpApi.getQueryResultByPullXml(params[0], "list",
                            CSHouseInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult<CSHouseInfo> result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                // "1300" marks success; a missing count is read as 0. A zero count on a later page
                // keeps the rows already shown.
                if ("1300".equals(result.result)) {
                    count = Integer.valueOf(null == result.count ? "0"
                            : result.count);
                    if (count > 0) {
                        ArrayList<CSHouseInfo> l = result.getList();
                        onHasData(l);
                    } else {
                        if (currentPage == 1) {
                            onNoneData();
                        }
                    }
                } else {
                    // Failures replace the screen with the error panel only on a first load; a
                    // failed load-more keeps the rows and only shows the toast.
                    if (currentPage == 1) {
                        onError();
                    }
                    toast(result.message);
                }
            } else {
                if (currentPage == 1) {
                    onError();
                }
                toast("网络连接超时，请稍后再试!");
            }
            // Restores the footer label that the footer click changed to a loading message,
            // whatever the outcome.
            tv_more_text.setText("查看更多");
            super.onPostExecute(result);
        }
    }

    /**
     * Row adapter over the activity's list field; the list argument to the constructor is not
     * kept. getItem and getItemId return placeholders, and clicks look rows up in list instead.
     */
    class CSHouseListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private String projname;

        public CSHouseListAdapter(Context context, ArrayList<CSHouseInfo> list) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The project name is read once, when the adapter is created on a first-page load.
            projname = mApp.getUserInfo().bindprojname;
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycles row views: the holder stored in the tag avoids repeated findViewById calls
            // on reused rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cs_house_list_item, null);
                holder = new Holder();
                holder.cb_ckeck = (CheckBox) convertView
                        .findViewById(R.id.cb_ckeck);
                holder.tv_projname = (TextView) convertView
                        .findViewById(R.id.tv_projname);
                holder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);
                holder.tv_roomtype = (TextView) convertView
                        .findViewById(R.id.tv_roomtype);
                holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                holder.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.ll_pop = (LinearLayout) convertView
                        .findViewById(R.id.ll_pop);
                holder.btn_view = (Button) convertView
                        .findViewById(R.id.btn_view);
                holder.btn_edit = (Button) convertView
                        .findViewById(R.id.btn_edit);
                holder.btn_delete = (Button) convertView
                        .findViewById(R.id.btn_delete);
                holder.btn_share = (Button) convertView
                        .findViewById(R.id.btn_share);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            CSHouseInfo cs = list.get(position);
            String room, ting, chu, wei, danyuan;

            holder.cb_ckeck.setChecked(cs.isChecked);
            // A non-focusable checkbox lets the row itself still receive item clicks for expanding
            // the action panel.
            holder.cb_ckeck.setFocusable(false);

            // The unit is shown only for an all-digit, non-zero value, e.g. "3" becomes "3单元";
            // anything else is left out.
            if (StringUtils.isAllNumber(cs.danyuan) && !StringUtils.isZeroOrNull(cs.danyuan)) {
                danyuan = cs.danyuan + "单元";
            } else {
                danyuan = "";
            }
            // Title is project name plus building, unit, floor and room, passed through
            // getSubString with a limit of 28.
            holder.tv_projname.setText(StringUtils.getSubString(
                    projname + " " + cs.dongname + danyuan + cs.louceng + "层" + cs.fanghao
                    , 28));

            holder.tv_status.setText(cs.salestatus_cn);
            // Rows whose status is "在售" use the blue color resource; every other status uses a
            // fixed dark gray.
            if ("在售".equals(cs.salestatus_cn)) {
                holder.tv_status.setTextColor(getResources().getColor(R.color.blue));
            } else {
                holder.tv_status.setTextColor(Color.parseColor("#313232"));
            }

            if (StringUtils.isZeroOrNull(cs.room)) {
                room = "";
            } else {
                room = cs.room + "室";
            }
            if (StringUtils.isZeroOrNull(cs.ting)) {
                ting = "";
            } else {
                ting = cs.ting + "厅";
            }
            if (StringUtils.isZeroOrNull(cs.chu)) {
                chu = "";
            } else {
                chu = cs.chu + "厨";
            }
            if (StringUtils.isZeroOrNull(cs.wei)) {
                wei = "";
            } else {
                wei = cs.wei + "卫";
            }
            holder.tv_roomtype.setText(room + ting + chu + wei);
            holder.tv_area.setText(cs.jianzhumianji + "平");
            holder.tv_price.setText(cs.price_s + "元/平");

            // Shows the update time, or the creation time when no update time was sent.
            if (!StringUtils.isNullOrEmpty(cs.updatetime)) {
                holder.tv_time.setText("更新时间:" + cs.updatetime);
            } else {
                holder.tv_time.setText("更新时间:" + cs.create_time);
            }

            // isClick, toggled by the item click listener, decides whether this row's action panel
            // is open.
            if (cs.isClick) {
                holder.ll_pop.setVisibility(View.VISIBLE);
            } else {
                holder.ll_pop.setVisibility(View.GONE);
            }

            // These casts require the context passed in to be this activity, whose onClick handles
            // each of these ids.
            holder.cb_ckeck.setOnClickListener((View.OnClickListener) context);
            holder.btn_view.setOnClickListener((View.OnClickListener) context);
            holder.btn_edit.setOnClickListener((View.OnClickListener) context);
            holder.btn_delete.setOnClickListener((View.OnClickListener) context);
            holder.btn_share.setOnClickListener((View.OnClickListener) context);

            // Tags are set again on every bind because recycled views may have held another row.
            holder.cb_ckeck.setTag(cs);
            holder.btn_view.setTag(cs);
            holder.btn_edit.setTag(cs);
            holder.btn_delete.setTag(cs);
            holder.btn_share.setTag(cs);

            return convertView;
        }

        /**
         * Every notify also recomputes the bottom bar, so a change to isChecked shows up in the
         * bar at the same moment.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            computeCheckNum();
        }

        /**
         * 当所有条目都没有选中时是一种布局，有部分条目选中时是另一种布局，所有条目都选中时又是另外一种布局
         */
        public void computeCheckNum() {
            // Picks a bar layout from the number of checked rows, e.g. with 3 rows: 0 checked
            // gives the normal layout, 3 gives all-selected, and 1 or 2 give partial. An empty
            // list counts 0 and takes the normal branch.
            int checkCount = 0;
            for (CSHouseInfo type : list) {
                if (type.isChecked) {
                    checkCount++;
                }
            }
            if (checkCount == 0) {// 正常状态
                onNoneItemSelected();
            } else if (checkCount == list.size()) {// 所有条目都被选中
                onAllItemSelected();
            } else {// 部分条目被选中
                onOneOrMoreItemSelected();
            }

        }

        class Holder {
            CheckBox cb_ckeck;
            TextView tv_projname, tv_status, tv_roomtype, tv_area, tv_price,
                    tv_time;
            LinearLayout ll_pop;
            Button btn_view, btn_edit, btn_delete, btn_share;
        }
    }

    /**
     * Sends a delete request behind a progress dialog; dismissing the dialog cancels the task.
     */
    class DeleteCSHouseAsy extends AsyncTask<HashMap<String, String>, Void, UpdatePassword> {
        Dialog dialog = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Utils.showProcessDialog(mContext, "正在处理,请稍候...");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    DeleteCSHouseAsy.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(UpdatePassword result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result != null) {
                boolean b = false;
                // "2400" means every requested row was deleted: all rows in deleteList leave the
                // list and count drops by their number.
                if ("2400".equals(result.result)) {
                    if (deleteList != null && list != null) {
                        list.removeAll(deleteList);
                        count -= deleteList.size();
                        deleteList.clear();
                    }
                    toast("删除成功!");
                    b = true;
                } else if ("2401".equals(result.result)) {
                    // 删除失败的房源不从列表中移除
                    Iterator<CSHouseInfo> it = deleteList.iterator();
                    while (it.hasNext()) {
                        CSHouseInfo cs = it.next();
                        if (result.failureids != null) {
                            if (result.failureids.contains(cs.taoid)) {
                                it.remove();
                            }
                            result.failureids.replace("", cs.taoid);
                        }
                    }
                    if (deleteList != null && list != null) {
                        list.removeAll(deleteList);
                        count -= deleteList.size();
                        deleteList.clear();
                    }
                    toast("部分删除成功!");
                    b = true;
                }
                // Any other code shows the server message. refreshPage runs for every non-null
                // result, so deleting the last row switches to the empty view; e.g. count 21 with
                // one row deleted leaves 20 loaded and sets the next page to 2.
                if (!b) {
                    toast(result.message);
                }
                refreshPage();
            } else {
                toast("网络连接超时,请稍候重试!");
            }
            super.onPostExecute(result);
        }

        @Override
        protected UpdatePassword doInBackground(
                HashMap<String, String>... params) {
            UpdatePassword pwd = null;
            if (params[0] != null) {
                try {
                    // Exceptions are only printed, so a failed request arrives at onPostExecute as
                    // null and is reported as a timeout.
                    pwd = HttpApi.getBeanByPullXml(params[0],
                            UpdatePassword.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return pwd;
        }

    }
}
