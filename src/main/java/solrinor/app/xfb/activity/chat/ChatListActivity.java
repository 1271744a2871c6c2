/*
 * Shows a two-tab chat screen. Tab 0 lists stored conversations from the local chat database,
 * loaded page by page through an _id cursor and optionally filtered by the search box. Tab 1 lists
 * contacts from the IM contact table, with online friends first. The static currentPage decides
 * which tab onResume reloads; each reload cancels a running AsyncTask before starting a new one,
 * whose onPostExecute fills the shared list or friendlist and attaches the matching adapter. On
 * tab 1, when the sync service is not running, a getbuddy request goes to the chat server:
 * getbuddyStart parses the reply, guolv diffs it against local contacts, and AsycnTaskForBatchIm
 * fetches details over HTTP, inserts or deletes contacts and reloads the tab. Conversation avatars
 * are fetched separately by getHeaderUrlData into header_url, which the message adapter reads by
 * sender.
 */
package solrinor.app.xfb.activity.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import solrinor.app.xfb.activity.AnnouncementActivity;
import solrinor.app.xfb.activity.AttestStatusActivity;
import solrinor.app.xfb.activity.PushAskactivity;
import solrinor.app.xfb.activity.RadarAndRecommandListActivity;
import solrinor.app.xfb.activity.ZiXunListActivity;
import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ImDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.FriendAgentInfo;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.service.SynchImService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * The activity puts itself into ChatService.CurrentChatListActivity in onCreate, refreshPage0 and
 * refreshDataPage1, and clears that slot in itemJump, onStop and onDestroy, so the slot is set
 * only while this screen is in front.
 */
public class ChatListActivity extends BaseActivity {
    /**
     * Static, so the selected tab outlives a single instance. finish() and the header back button
     * reset it to 0. onClick, onResume, the text watcher, the scroll listener and both list tasks
     * branch on it, and the tasks drop their results when the tab no longer matches.
     */
    public static int currentPage = 0;// 点击tab标志 0是消息 1是好友
    ListView lv;
    private TextView tv_chatlist_friend, tv_chatlist_message, tv_add;
    ChatListAdapter adapter;
    FriendListAdapter friendAdapter;
    /**
     * Only the latest message load is kept here; refreshPage0 and the scroll listener cancel a
     * running one before replacing it, so two loads never append into list at once.
     */
    ChatListTask listTask;
    /**
     * Latest friend-list load, replaced the same way by refreshPage1.
     */
    FriendListTask flistTask;
    /**
     * Scratch list of user keys for a grouped channel (radar, recommend or secretary), refilled
     * just before that group's chats are deleted.
     */
    private List<String> Userkey_list;
    /**
     * Backing list of the message tab. It is handed to ChatListAdapter in initViews, so adapter
     * and activity share the same object. ChatListTask clears it on the first page and appends on
     * later pages, and the delete paths remove from it directly.
     */
    ArrayList<Chat> list = new ArrayList<Chat>();
    /**
     * Chat rows ticked in edit mode, filled by the checkbox listener in ChatListAdapter;
     * deleteData consumes and clears it.
     */
    private Set<Chat> checkedlist = new HashSet<Chat>();
    private ImageView iv_tu;
    private ImageView iv_header_left;
    private LinearLayout ll_header_left, ll_header_left2, ll_header_right, ll_noAttest, ll_nodata;
    private RelativeLayout rl_search, rl_search_border, rl_search_border_top;
    private LinearLayout ll_show_friend_num;
    private EditText et_keyword_input;
    private TextView tv_cancel, tv_myfriend_num, tv_header_right;
    private ImageView iv_delete;
    private Button btn_submit;
    /**
     * Paging cursor for the message query. It is reset to this start value before every fresh
     * load, and after each loaded page it becomes the _id of the last chat in list, which the next
     * query receives.
     */
    long _id = 1000000000;
    /**
     * Number of message pages loaded since the last reset. At 0 the next result replaces list and
     * an empty result shows the empty layout; above 0 results are appended and an empty result
     * changes nothing.
     */
    public Integer PAGE_INDEX = 0;// 页面索引
    public Integer SEARCH_PAGE_INDEX = 0;// 页面索引
    long sum = 0;
    /**
     * These two flags are reloaded from ChatDbManager for the chat being handled just before each
     * routing decision, so they hold no state between calls.
     */
    private boolean user_qianke = false;
    private boolean user_radar = false;
    private DB db;
    private String nickName;
    private List<ImContact> friendlist = new ArrayList<ImContact>();
    /**
     * sumCount and onlineCount feed the "online/total" label on the friends tab; both are zeroed
     * before a reload.
     */
    private int sumCount = 0;
    public static int onlineCount = 0;// 在线好友数
    /**
     * Dim layer shown behind the search bar while the friends tab is being searched.
     */
    private FrameLayout fl_recommend_pop_bg = null;

    /**
     * Account type read from the user info in initViews. It stays 2 when that info is empty, and
     * isAllow branches on it.
     */
    private int xfbUserType = 2; // 经纪人类别
    /**
     * Avatar URLs keyed by the sender's form with its "x:" prefix, e.g. "x:zhang".
     * getHeaderUrlData fills it and the message adapter reads it by chat.form.
     */
    private HashMap<String, String> header_url = new HashMap<String, String>();// 聊天对象头像url
    private ImDbManager imDbManager;
    /**
     * Blacklisted user names with any "x:" and "l:" prefix removed. getbuddyStart only adds to it,
     * and it is used to drop those names from the friend list it builds.
     */
    private HashSet<String> blacklist = new HashSet<String>();
    /**
     * True while the message tab is in edit mode; ChatListAdapter shows a checkbox on every row
     * when set.
     */
    private boolean isCheck = false;
    /**
     * Lets the watcher reload once when the box is emptied after holding text, and skip reloads
     * when setText("") runs on an already empty box.
     */
    private boolean ishasNotNull = false;// 搜索框是否有过非空输入
    /**
     * Row positions whose checkbox is ticked, used to restore the tick on recycled views. It is
     * kept beside checkedlist, which holds the Chat objects.
     */
    private Set<Integer> deleteid = new HashSet<Integer>();
    /**
     * Set when the message-tab search bar was opened by tapping the search row; after a delete or
     * a cancelled edit it decides whether the search layout or the normal one is restored.
     */
    private boolean isClickSearch = false;

    /**
     * Local friend contacts keyed by user name, loaded in getbuddyStart. guolv removes the names
     * the server still lists, so what remains are the contacts AsycnTaskForBatchIm deletes.
     */
    HashMap<String, ImContact> maps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The databases are opened before setContentView and initViews, because the adapters built
        // there read db while drawing rows; registerListener must follow initViews, since it
        // attaches to the views that initViews looks up.
        super.onCreate(savedInstanceState);
        Analytics.showPageView("新房帮app-2.6.1-消息盒子页");
        UtilsLog.e("chat", "chatlist_onCreate");
        db = mApp.getDb_Xfb();
        imDbManager = new ImDbManager(mContext);
        setContentView(R.layout.xfb_chat_list_tab);
        ChatService.CurrentChatListActivity = this;
        initViews();
        registerListener();
    }

    /**
     * Contacts parsed from the latest getbuddy reply, keyed by user name. AsycnTaskForBatchIm
     * reads it on a background thread to copy each friend's online state into the contact it
     * stores.
     */
    Map<String, ImContact> pair;

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in registerListener and branches on the view id.
        int id = v.getId();
        switch (id) {
            case R.id.ll_header_right:
                Analytics.trackEvent("新房帮app-2.6.1-消息盒子", "点击", "添加好友");
                // Both header-right actions are gated by isAllow; users that fail it only get a
                // toast.
                if (isAllow()) {
                    // On the friends tab the header button adds a friend; on the message tab it
                    // drives a two-step edit: the first press enters edit mode and the second
                    // deletes the ticked rows.
                    if (currentPage == 1) {
                        startActivityForAnima(new Intent(mContext, ChatAddFriendActivity.class));
                    } else {
                        if (list != null && list.size() != 0) {
                            // The label is the edit-mode state machine: "编辑" (edit) means not
                            // editing, "删除" (delete) means rows show checkboxes. cancelDelete and
                            // showPage0 put it back to "编辑".
                            if (tv_header_right.getText().toString().equals("编辑")) {
                                ll_header_left2.setVisibility(View.VISIBLE);
                                ll_header_left.setVisibility(View.GONE);
                                rl_search_border.setVisibility(View.GONE);
                                rl_search_border_top.setVisibility(View.GONE);
                                tv_header_right.setText("删除");
                                // notifyDataSetChanged makes the adapter redraw each row, and
                                // since isCheck is now true every row shows its checkbox.
                                isCheck = true;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (checkedlist != null && checkedlist.size() > 0) {
                                    ll_header_left2.setVisibility(View.GONE);
                                    ll_header_left.setVisibility(View.VISIBLE);
                                    // Order matters: deleteid is emptied and cancelDelete restores
                                    // the normal layout and label before deleteData removes rows,
                                    // so the redraw inside deleteData already shows rows without
                                    // checkboxes.
                                    deleteid.clear();
                                    cancelDelete();
                                    deleteData();
                                    // If every conversation was deleted, the edit button is
                                    // disabled and greyed, and the empty layout is chosen by
                                    // whether a search is open.
                                    if (list == null || list.size() == 0) {
                                        ll_header_right.setEnabled(false);
                                        tv_header_right.setTextColor(getResources().getColor(R.color.gray));
                                        // With a search open the search bar stays on top and the
                                        // message reads "no results"; otherwise the plain "no
                                        // messages" layout with its image is shown.
                                        if (isClickSearch) {
                                            ll_nodata.setVisibility(View.VISIBLE);
                                            iv_tu.setVisibility(View.GONE);
                                            tv_add.setVisibility(View.VISIBLE);
                                            tv_add.setText("很抱歉，没有您要查询的结果");
                                            rl_search_border.setVisibility(View.GONE);
                                            rl_search_border_top.setVisibility(View.VISIBLE);
                                            clickSearch();
                                        } else {
                                            rl_search_border.setVisibility(View.GONE);
                                            ll_nodata.setVisibility(View.VISIBLE);
                                            iv_tu.setVisibility(View.VISIBLE);
                                            tv_add.setVisibility(View.VISIBLE);
                                            tv_add.setText("您还没有消息");
                                            lv.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    toast("您还没有选择要删除的消息，请选择删除！");
                                }
                            }
                        }
                    }
                } else {
                    Utils.toast(mContext, "升级为置业顾问才能添加好友哦！");
                }

                break;
            case R.id.iv_header_left:
                // Back is ignored while the top search bar is visible, so a tap during a search
                // does not close the screen.
                if (rl_search_border_top == null || rl_search_border_top.getVisibility() != View.VISIBLE) {
                    finish();
                    // currentPage is reset so the next launch opens on the message tab.
                    currentPage = 0;
                }
                break;
            case R.id.tv_chatlist_message:
                Analytics.trackEvent("新房帮app-2.6.1-消息盒子", "点击", "消息");
                UtilsLog.e("chatlist", "tv_chatlist_message  onclick");
                // currentPage must be 0 before refreshPage0 runs, because
                // ChatListTask.onPostExecute drops its result unless the message tab is current.
                currentPage = 0;
                tv_chatlist_message.setBackgroundResource(R.drawable.xfb_chat_list_title_left_select);
                tv_chatlist_message.setTextColor(getResources().getColor(R.color.chat_title_text));
                tv_chatlist_friend.setBackgroundResource(R.drawable.xfb_chat_list_title_right);
                tv_chatlist_friend.setTextColor(getResources().getColor(R.color.white));
                // Switching tabs leaves edit mode so message rows come back without checkboxes.
                isCheck = false;
                refreshPage0();
                break;
            case R.id.tv_chatlist_friend:
                Analytics.trackEvent("新房帮app-2.6.1-消息盒子", "点击", "好友");
                ll_header_left2.setVisibility(View.GONE);
                ll_header_left.setVisibility(View.VISIBLE);
                ll_header_right.setEnabled(true);
                // Set before refreshDataPage1 for the same reason: FriendListTask.onPostExecute
                // only applies results while currentPage is 1.
                currentPage = 1;
                tv_chatlist_message.setBackgroundResource(R.drawable.xfb_chat_list_title_left);
                tv_chatlist_message.setTextColor(getResources().getColor(R.color.white));
                tv_chatlist_friend.setBackgroundResource(R.drawable.xfb_chat_list_title_right_select);
                tv_chatlist_friend.setTextColor(getResources().getColor(R.color.chat_title_text));
                refreshDataPage1();
                break;
            case R.id.btn_submit: // 未认证
                startActivity(new Intent(mContext, AttestStatusActivity.class));
                break;
            case R.id.rl_search:
                Analytics.trackEvent("新房帮app-2.6.1-消息盒子", "点击", "搜索");
                // Opening search hides the friend counter and the inline search row and shows the
                // top search bar with the keyboard.
                ll_show_friend_num.setVisibility(View.GONE);
                rl_search_border.setVisibility(View.GONE);
                rl_search_border_top.setVisibility(View.VISIBLE);
                tv_cancel.setText("取消");
                iv_delete.setVisibility(View.GONE);
                // Emptying the box here does not reload messages, because ishasNotNull is false
                // unless text was typed before.
                et_keyword_input.setText("");
                et_keyword_input.requestFocus();
                Utils.showSoftKeyBroad(mContext, et_keyword_input);
                if (currentPage == 0) {
                    // On the message tab the search bar sits below the header and the list stays
                    // visible, filtered as text is typed.
                    isClickSearch = true;
                    clickSearch();
                } else {
                    // On the friends tab the search bar is laid over the header bar (aligned to
                    // its top and bottom), and the list is hidden behind the dim layer until a
                    // search is run.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertDipOrPx(45));
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.header_bar);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.header_bar);

                    rl_search_border_top.setLayoutParams(params);
                    fl_recommend_pop_bg.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                    ll_nodata.setVisibility(View.VISIBLE);
                    tv_add.setText("");
                }
                break;
            case R.id.iv_delete:
                et_keyword_input.setText("");
                break;
            case R.id.tv_cancel:
                // On the message tab cancel empties the box and reloads the full, unfiltered list;
                // because refreshPage0 reads the box text, clearing must come first.
                if (currentPage == 0) {
                    Utils.hideSoftKeyBroad(this, et_keyword_input);
                    et_keyword_input.setText("");
                    et_keyword_input.clearFocus();
                    refreshPage0();
                    isClickSearch = false;
                } else {
                    // The text watcher switches this label between "取消" (cancel) for an empty box
                    // and "搜索" (search) once text is typed, so one button both closes and runs the
                    // friend search.
                    if (tv_cancel.getText().toString().equals("取消")) {
                        rl_search_border_top.setVisibility(View.GONE);
                        rl_search_border.setVisibility(View.VISIBLE);
                        Utils.hideSoftKeyBroad(this, et_keyword_input);
                        et_keyword_input.setText("");
                        et_keyword_input.clearFocus();
                        // Leaving friend search restores the full friendlist, or the empty layout
                        // when there are no friends.
                        if (friendlist.size() == 0) {
                            showPage1(true);
                        } else {
                            showPage1(false);
                            friendAdapter.update(friendlist);
                        }
                    } else {
                        String search_str = et_keyword_input.getText().toString().trim();
                        // Friend search runs synchronously against the local contact table with
                        // the trimmed text; nothing goes to the server.
                        searchlist = imDbManager.searchImcontact(search_str);
                        fl_recommend_pop_bg.setVisibility(View.GONE);
                        if (searchlist.size() > 0) {
                            ll_nodata.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);
                            friendAdapter.update(searchlist);
                        } else {
                            lv.setVisibility(View.GONE);
                            ll_nodata.setVisibility(View.VISIBLE);
                            tv_add.setText("没有查询结果");
                        }
                    }
                }
                break;
            case R.id.ll_header_left2:
                // Cancels edit mode without deleting: both selections are emptied and, if a search
                // was open, the search layout stays while the label and isCheck are reset by hand.
                ll_header_left2.setVisibility(View.GONE);
                ll_header_left.setVisibility(View.VISIBLE);
                deleteid.clear();
                checkedlist.clear();
                if (isClickSearch) {
                    rl_search_border.setVisibility(View.GONE);
                    rl_search_border_top.setVisibility(View.VISIBLE);
                    tv_header_right.setText("编辑");
                    isCheck = false;
                    clickSearch();
                } else {
                    cancelDelete();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Result of the last friend search, kept so the adapter can show it.
     */
    private List<ImContact> searchlist;


    /**
     * Places the top search bar under the header and the list under the search bar, the layout for
     * searching messages.
     */
    private void clickSearch() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertDipOrPx(45));
        params.addRule(RelativeLayout.BELOW, R.id.header_bar);
        rl_search_border_top.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.BELOW, R.id.rl_search_border_top);
        lv.setLayoutParams(params1);
        lv.setVisibility(View.VISIBLE);
    }


    /**
     * Leaves edit mode and restores the normal message layout: inline search row under the header
     * and list under that row.
     */
    private void cancelDelete() {
        rl_search_border.setVisibility(View.VISIBLE);
        tv_header_right.setText("编辑");
        isCheck = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertDipOrPx(45));
        params.addRule(RelativeLayout.BELOW, R.id.header_bar);
        rl_search_border.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.BELOW, R.id.rl_search_border);
        lv.setLayoutParams(params1);
    }

    /**
     * Deletes every ticked conversation from list and from the database. Rows for the radar and
     * recommend channels and for the secretary notice stand for a group of chats, so deleting one
     * clears the whole group: the channel's user keys are read first, the grouped entries are
     * deleted, then each user's "chat" records. A zixun notice deletes only its own records, and
     * any other row deletes just that user's chat.
     */
    private void deleteData() {
        try {
            // The in-memory list is trimmed first, so the adapter update after the loop no longer
            // shows the rows.
            list.removeAll(checkedlist);
            for (Chat chat : checkedlist) {
                user_qianke = new ChatDbManager(mContext).getUser_qianke(chat.user_key);
                user_radar = new ChatDbManager(mContext).getUser_radar(chat.user_key);
                // Media commands are routed like text chats; housetype, or the stored radar and
                // recommend flags, pick the channel.
                if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command)
                        || "voice".equals(chat.command)) {
                    if ((!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype)) || user_radar) {// 找房雷达
                        // The user keys are read before the channel entries are deleted, since the
                        // later per-user deletes need them.
                        Userkey_list = new ChatDbManager(mContext).getUserkey_list("chat_radar");
                        new ChatDbManager(mContext).deleteUserChatType("chat_radar");
                        // 找房雷达
                        new ChatDbManager(mContext).deleteUserChatType("callXF", "chat_trust");
                        for (int i = 0; i < Userkey_list.size(); i++) {
                            String userkey = Userkey_list.get(i);
                            new ChatDbManager(mContext).deleteUserChat(userkey, "chat");
                        }
                    } else if ((!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype))
                            || user_qianke) {// 潜客推荐
                        Userkey_list = new ChatDbManager(mContext).getUserkey_list("chat_recommend");
                        new ChatDbManager(mContext).deleteUserChatType("chat_recommend");
                        // 潜客推荐
                        new ChatDbManager(mContext).deleteUserChatType("qianke", "chat_trust");
                        for (int i = 0; i < Userkey_list.size(); i++) {
                            String userkey = Userkey_list.get(i);

                            new ChatDbManager(mContext).deleteUserChat(userkey, "chat");
                        }
                    } else {
                        new ChatDbManager(mContext).deleteUserChat(chat.user_key);
                    }

                } else if ("xf_notice".equals(chat.command)) {
                    // A zixun notice removes only the records for its own user key, from both the
                    // "chat_trust" and the "chat" tables.
                    if (StringUtils.isNullOrEmpty(chat.purpose) == false && "zixun".equals(chat.purpose)) {// 虚频道资讯
                        new ChatDbManager(mContext).deleteZiXunChat(chat.user_key, "chat_trust");
                        new ChatDbManager(mContext).deleteZiXunChat(chat.user_key, "chat");
                    } else { // 新房帮小秘书
                        // Any other notice belongs to the secretary channel and clears all its
                        // users' non-zixun records.
                        Userkey_list = new ChatDbManager(mContext).getUserkey_list("chat_secretary");
                        // 虚频道
                        new ChatDbManager(mContext).deleteUserChatType("chat_secretary");
                        // 虚频道
                        new ChatDbManager(mContext).deleteNotZiXunChat(chat.user_key, "chat_trust");
                        for (int i = 0; i < Userkey_list.size(); i++) {
                            String userkey = Userkey_list.get(i);

                            new ChatDbManager(mContext).deleteNotZiXunChat(userkey, "chat");
                        }
                    }
                } else {
                    new ChatDbManager(mContext).deleteUserChat(chat.user_key);
                }
            }
            // After the adapter update the selection is cleared, so a following edit starts empty.
            adapter.update(list);
            Utils.toast(mContext, "删除成功");
            checkedlist.clear();
        } catch (Exception e) {
        }
    }


    /**
     * Converts dp to pixels rounded to the nearest integer, away from zero for negatives. For 45
     * dp at density 2.0 it gives 45 × 2.0 + 0.5 = 90.5, truncated to 90; at density 1.5 it gives
     * 67.5 + 0.5 = 68.
     */
    public int convertDipOrPx(int dip) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }

    // 是否允许添加好友
    public boolean isAllow() {
        // Types 0 and 2 may add friends only when the account's isApproved value is present and
        // not "N"; type 3 is always refused, and every other type is allowed.
        boolean isallow = true;
        if (xfbUserType == 0 || xfbUserType == 2) {
            if (StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)
                    || mApp.getUserInfo_Xfb().isApproved.equals("N")) {
                isallow = false;
            } else {
                isallow = true;
            }
        } else if (xfbUserType == 3) {
            isallow = false;
        }
        return isallow;
    }

    private void initViews() {
        // The type string is parsed with Integer.parseInt; when it is empty the default 2 stays.
        if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType)) {
            xfbUserType = Integer.parseInt(mApp.getUserInfo_Xfb().xfbUserType);
        }
        lv = (ListView) findViewById(R.id.lv);
        tv_chatlist_friend = (TextView) findViewById(R.id.tv_chatlist_friend);
        tv_chatlist_message = (TextView) findViewById(R.id.tv_chatlist_message);
        tv_add = (TextView) findViewById(R.id.tv_add);
        iv_tu = (ImageView) findViewById(R.id.iv_tu);
        iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        ll_noAttest = (LinearLayout) findViewById(R.id.ll_noAttest);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        // Both adapters are bound here to list and friendlist, which later loads change in place;
        // they are attached to the ListView only by the show methods and the tasks.
        adapter = new ChatListAdapter(mContext, list, header_url);
        friendAdapter = new FriendListAdapter(mContext, friendlist);
        rl_search_border_top = (RelativeLayout) findViewById(R.id.rl_search_border_top);
        rl_search_border = (RelativeLayout) findViewById(R.id.rl_search_border);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        ll_show_friend_num = (LinearLayout) findViewById(R.id.ll_show_friend_num);
        ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_myfriend_num = (TextView) findViewById(R.id.tv_myfriend_num);
        et_keyword_input = (EditText) findViewById(R.id.et_keyword_input_search);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        fl_recommend_pop_bg = (FrameLayout) findViewById(R.id.fl_recommend_pop_bg);
        ll_header_left2 = (LinearLayout) findViewById(R.id.ll_header_left2);
        ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
        // The screen starts on the empty message layout; ChatListTask swaps in the list once data
        // arrives.
        showPage0(true);
    }

    private void registerListener() {
        tv_chatlist_message.setOnClickListener(this);
        tv_chatlist_friend.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_header_right.setOnClickListener(this);
        ll_header_left2.setOnClickListener(this);
        iv_header_left.setOnClickListener(this);
        // Scroll, item click and long click are set on the one shared ListView, whichever adapter
        // it currently holds.
        lv.setOnScrollListener(onScrollListener);
        lv.setOnItemClickListener(onItemListener);
        lv.setOnItemLongClickListener(onItemLongListener);
        rl_search.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        et_keyword_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // On the friends tab typing only switches the cancel/search label and the clear
                // icon; the search runs when that button is pressed.
                if (currentPage == 1) {
                    if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
                        tv_cancel.setText("搜索");
                        iv_delete.setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNullOrEmpty(s.toString().trim())) {
                        tv_cancel.setText("取消");
                        iv_delete.setVisibility(View.GONE);

                    }
                } else {
                    // On the message tab every non-empty change clears list and reloads;
                    // ChatListTask then runs the search query because the box has text.
                    if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
                        list.clear();
                        refreshPage0();
                        ishasNotNull = true;
                    } else if (ishasNotNull) {
                        refreshPage0();
                        ishasNotNull = false;
                    }
                }
            }
        });
    }

    /**
     * Restarts the message tab from its first page: picks the search or normal empty layout from
     * the box text, takes the chat-list slot in ChatService and clears the other activity slots,
     * resets the cursor and page index, and starts a fresh ChatListTask.
     */
    public void refreshPage0() {
        if (!StringUtils.isNullOrEmpty(et_keyword_input.getText().toString().trim())) {
            showSearchPage0(true);
        } else {
            showPage0(true);
        }
        ChatService.CurrentChatListActivity = this;
        ChatService.CurrentChatActivity = null;
        ChatService.CurrentChatHomeActivity = null;
        ChatService.CurrentChatTabActivity = null;
        ChatService.CurrentChatRadarorRecActivity = null;
        ChatService.CurrentZiXunListActivity = null;
        _id = 1000000000;
        PAGE_INDEX = 0;
        UtilsLog.e("chatlist", "chatlist  onResume refreshPage0   PAGE_INDEX=" + PAGE_INDEX);
        // A still-running load is cancelled; its onPostExecute checks isCancelled and discards its
        // rows, so it cannot append to the new page.
        if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
            listTask.cancel(true);
            listTask = null;
        }
        listTask = new ChatListTask();
        listTask.execute();
    }

    /**
     * Reloads the friend list from the local contact table, cancelling any load still running.
     */
    public void refreshPage1() {
        if (flistTask != null && flistTask.getStatus() == AsyncTask.Status.RUNNING) {
            flistTask.cancel(true);
            flistTask = null;
        }
        flistTask = new FriendListTask();
        flistTask.execute();
    }

    /**
     * Shows the empty friends layout, takes the ChatService slot, resets paging, then reloads
     * friends from the database. When the sync service is not running and SynchImService.flag is
     * false, it also asks the chat server for the friend list through getUsernames.
     */
    public void refreshDataPage1() {
        showPage1(true);
        ChatService.CurrentChatListActivity = this;
        ChatService.CurrentChatActivity = null;
        ChatService.CurrentChatHomeActivity = null;
        ChatService.CurrentChatTabActivity = null;
        ChatService.CurrentChatRadarorRecActivity = null;
        _id = 1000000000;
        PAGE_INDEX = 0;
        refreshPage1();

        // 同步服务未运行时主动获取好友关系列表
        if (!Utils.isServiceRunning(mContext, SynchImService.class.getName()) && !SynchImService.flag) {
            getUsernames();
        }
    }

    /**
     * 显示消息列表，isNoData为true时显示无数据布局
     */
    private void showPage0(boolean isNoData) {
        tv_header_right.setText("编辑");
        tv_header_right.setBackgroundDrawable(null);
        rl_search_border_top.setVisibility(View.GONE);
        rl_search_border.setVisibility(View.VISIBLE);
        ll_show_friend_num.setVisibility(View.GONE);
        fl_recommend_pop_bg.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        // Inline search row directly under the header, list under the search row; showSearchPage0
        // and showPage1 replace these rules with their own.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertDipOrPx(45));
        params.addRule(RelativeLayout.BELOW, R.id.header_bar);
        rl_search_border.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.BELOW, R.id.rl_search_border);
        lv.setLayoutParams(params1);
        if (isNoData) {
            ll_nodata.setVisibility(View.VISIBLE);
            iv_tu.setVisibility(View.VISIBLE);
            tv_add.setVisibility(View.VISIBLE);
            tv_add.setText("您还没有消息");
            lv.setVisibility(View.GONE);
        } else {
            ll_nodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            // If the ListView already has a ChatListAdapter, that instance is adopted and updated
            // instead of attaching a new one, so the adapter field always points at what is on
            // screen.
            ListAdapter temp_adapter = lv.getAdapter();
            if (temp_adapter != null && temp_adapter instanceof ChatListAdapter) {
                adapter = (ChatListAdapter) temp_adapter;
                adapter.update(list, header_url);
            } else {
                lv.setAdapter(adapter);
            }
        }
    }

    /**
     * Same as showPage0 but for a filtered list: the top search bar replaces the inline one and
     * the list is placed under it.
     */
    private void showSearchPage0(boolean isNoData) {
        tv_header_right.setText("编辑");
        tv_header_right.setBackgroundDrawable(null);
        rl_search_border_top.setVisibility(View.VISIBLE);
        rl_search_border.setVisibility(View.GONE);
        ll_show_friend_num.setVisibility(View.GONE);
        fl_recommend_pop_bg.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, convertDipOrPx(45));
        params.addRule(RelativeLayout.BELOW, R.id.header_bar);
        rl_search_border_top.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.BELOW, R.id.rl_search_border_top);
        lv.setLayoutParams(params1);
        if (isNoData) {
            ll_nodata.setVisibility(View.VISIBLE);
            // The empty search result shows text without the image that the plain empty layout
            // uses.
            iv_tu.setVisibility(View.GONE);
            tv_add.setVisibility(View.VISIBLE);
            tv_add.setText("很抱歉，没有您要查询的结果");
            lv.setVisibility(View.GONE);
        } else {
            ll_nodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            ListAdapter temp_adapter = lv.getAdapter();
            if (temp_adapter != null && temp_adapter instanceof ChatListAdapter) {
                adapter = (ChatListAdapter) temp_adapter;
                adapter.update(list, header_url);
            } else {
                lv.setAdapter(adapter);
            }
        }
    }

    /**
     * 显示好友列表，isNoData为true时显示无数据布局
     */
    private void showPage1(boolean isNoData) {
        // The header button becomes an add icon with no text, and the list is laid out under
        // chat_list_line so the friend counter stays visible above it.
        tv_header_right.setText("");
        tv_header_right.setBackgroundResource(R.drawable.xfb_btn_add_apartment);
        lv.setVisibility(View.VISIBLE);
        rl_search_border_top.setVisibility(View.GONE);
        iv_tu.setVisibility(View.GONE);
        fl_recommend_pop_bg.setVisibility(View.GONE);
        rl_search_border.setVisibility(View.VISIBLE);
        ll_show_friend_num.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.BELOW, R.id.chat_list_line);
        lv.setLayoutParams(params1);
        if (isNoData) {
            ll_nodata.setVisibility(View.VISIBLE);
            tv_add.setVisibility(View.VISIBLE);
            tv_add.setText("您还没有添加好友哦！");
            lv.setVisibility(View.GONE);
        } else {
            ll_nodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            ListAdapter temp_adapter = lv.getAdapter();
            // Reuses the FriendListAdapter already on the ListView, as showPage0 does with the
            // message adapter.
            if (temp_adapter != null && temp_adapter instanceof FriendListAdapter) {
                friendAdapter = (FriendListAdapter) temp_adapter;
                friendAdapter.update(friendlist);
            } else {
                lv.setAdapter(friendAdapter);
            }
        }

    }


    /**
     * Row taps read from list, the message data, and route through itemJump.
     */
    AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (list != null && list.size() > 0) {
                Chat chat = list.get(position);
                itemJump(chat);
            }
        }
    };
    /**
     * A long press offers "查看" (view) and "删除" (delete) for the chat at that position.
     */
    AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            final Chat chat = list.get(position);
            String[] items = new String[]{"查看", "删除"};
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The radar and recommend flags are read when a menu item is chosen, and the
                    // delete branch uses them to pick the channel as deleteData does.
                    user_qianke = new ChatDbManager(mContext).getUser_qianke(chat.user_key);
                    user_radar = new ChatDbManager(mContext).getUser_radar(chat.user_key);
                    switch (which) {
                        case 0:
                            itemJump(chat);
                            break;
                        case 1:
                            try {
                                // Removes by position, so the entry is taken from list before the
                                // database cleanup, with the same grouping rules as deleteData.
                                list.remove(position);
                                if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command)
                                        || "voice".equals(chat.command)) {
                                    if ((!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype)) || user_radar) {// 找房雷达
                                        Userkey_list = new ChatDbManager(mContext).getUserkey_list("chat_radar");
                                        new ChatDbManager(mContext).deleteUserChatType("chat_radar");
                                        // 找房雷达
                                        new ChatDbManager(mContext).deleteUserChatType("callXF", "chat_trust");
                                        for (int i = 0; i < Userkey_list.size(); i++) {
                                            String userkey = Userkey_list.get(i);
                                            new ChatDbManager(mContext).deleteUserChat(userkey, "chat");
                                        }
                                    } else if ((!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype))
                                            || user_qianke) {// 潜客推荐
                                        Userkey_list = new ChatDbManager(mContext).getUserkey_list("chat_recommend");
                                        new ChatDbManager(mContext).deleteUserChatType("chat_recommend");
                                        // 潜客推荐
                                        new ChatDbManager(mContext).deleteUserChatType("qianke", "chat_trust");
                                        for (int i = 0; i < Userkey_list.size(); i++) {
                                            String userkey = Userkey_list.get(i);

                                            new ChatDbManager(mContext).deleteUserChat(userkey, "chat");
                                        }
                                    } else {
                                        new ChatDbManager(mContext).deleteUserChat(chat.user_key);
                                    }

                                } else if ("xf_notice".equals(chat.command)) {
                                    if (StringUtils.isNullOrEmpty(chat.purpose) == false && "zixun".equals(chat.purpose)) {// 虚频道资讯
                                        new ChatDbManager(mContext).deleteZiXunChat(chat.user_key, "chat_trust");
                                        new ChatDbManager(mContext).deleteZiXunChat(chat.user_key, "chat");
                                    } else { // 新房帮小秘书
                                        Userkey_list = new ChatDbManager(mContext).getUserkey_list("chat_secretary");
                                        // 虚频道
                                        new ChatDbManager(mContext).deleteUserChatType("chat_secretary");
                                        // 虚频道
                                        new ChatDbManager(mContext).deleteNotZiXunChat(chat.user_key, "chat_trust");
                                        for (int i = 0; i < Userkey_list.size(); i++) {
                                            String userkey = Userkey_list.get(i);

                                            new ChatDbManager(mContext).deleteNotZiXunChat(userkey, "chat");
                                        }
                                    }
                                } else {
                                    new ChatDbManager(mContext).deleteUserChat(chat.user_key);
                                }
                                // Any exception in the delete is swallowed; the dialog is
                                // dismissed in every case.
                                adapter.update(list);
                                Utils.toast(mContext, "删除成功");
                            } catch (Exception e) {

                            }
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
            return true;
        }
    };


    /**
     * Picks the screen for a conversation from its command. Radar and recommend chats open the
     * grouped list with a "from" tag, other chats open ChatActivity with the Chat; announcement
     * commands first mark the announcement read, wenda marks its state, zixun notices open the
     * news list and update their state, and other notices open the secretary group. Unknown
     * commands toast and return without leaving.
     */
    private void itemJump(Chat chat) {
        Intent intent = new Intent();
        if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command)
                || "voice".equals(chat.command)) {

            // The radar check comes before the recommend check, so a user flagged as both opens
            // the radar list.
            user_qianke = new ChatDbManager(mContext).getUser_qianke(chat.user_key);
            user_radar = new ChatDbManager(mContext).getUser_radar(chat.user_key);
            if ((!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype)) || user_radar) {// 找房雷达
                intent.setClass(mContext, RadarAndRecommandListActivity.class);
                intent.putExtra("from", "callXF");
            } else if ((!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype))
                    || user_qianke) {// 潜客推荐
                intent.setClass(mContext, RadarAndRecommandListActivity.class);
                intent.putExtra("from", "qianke");
            } else {// 普通消息
                Analytics.trackEvent("新房帮app-2.6.1-消息盒子", "点击", "消息列表");
                intent.setClass(mContext, ChatActivity.class);
                intent.putExtra("message", chat);
            }

        } else if ("comp_msg".equals(chat.command) || "area_msg".equals(chat.command)
                || "shop_msg".equals(chat.command) || "solvivo_msg".equals(chat.command)
                || "short_msg".equals(chat.command) || "xf_sendannounce".equals(chat.command)) {
            Analytics.trackEvent("新房帮app-2.6.1-消息列表页", "点击", "搜房公告");
            // The read state is updated before the next screen opens.
            new ChatDbManager(mContext).updateAnnounceState(chat.command);
            intent.setClass(mContext, AnnouncementActivity.class);
            intent.putExtra("command", chat.command);
            intent.putExtra("user_key", chat.user_key);
            intent.putExtra("username", chat.username);
            intent.putExtra("form", chat.form);
        } else if ("xf_wenda".equals(chat.command)) {
            Analytics.trackEvent("新房帮app-2.6.1-消息列表页", "点击", "搜房问答");
            new ChatDbManager(mContext).updateState(chat.user_key);
            intent.setClass(mContext, PushAskactivity.class);
            intent.putExtra("command", chat.command);
            intent.putExtra("user_key", chat.user_key);
            intent.putExtra("form", chat.form);
        } else if ("xf_notice".equals(chat.command)) {
            if (StringUtils.isNullOrEmpty(chat.purpose) == false && "zixun".equals(chat.purpose)) {// 虚频道资讯
                intent.setClass(mContext, ZiXunListActivity.class);
                intent.putExtra("message", chat);
                new ChatDbManager(mContext).updateSecretaryState(chat.user_key, chat.purpose, "chat");
            } else {
                intent.setClass(mContext, RadarAndRecommandListActivity.class);
                intent.putExtra("from", "secretary");
            }
        } else {
            Utils.toast(mContext, "暂不支持此类型");
            return;
        }
        // After the next screen starts, the ChatService slot is cleared; refreshPage0 in onResume
        // sets it again on return.
        startActivityForAnima(intent);
        ChatService.CurrentChatListActivity = null;
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state triggers loading, so a fling loads once when it stops rather
            // than on every scroll frame.
            int first = lv.getFirstVisiblePosition();
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (currentPage == 0) {
                        int count = lv.getChildCount();
                        int total = adapter.getCount();
                        // Loads the next page when the last row is visible and list holds a
                        // multiple of 20 chats; a length that is not a multiple of 20 is taken as
                        // the end. With 40 chats another page is requested; with 37 none is.
                        if (first + count >= total && list.size() % 20 == 0) {// 到底部-加载更多
                            try {
                                if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    listTask.cancel(true);
                                    listTask = null;
                                }
                                listTask = new ChatListTask();
                                listTask.execute();
                            } catch (Exception e) {

                            }
                        }
                    }
                    break;

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Draws one conversation row. The avatar, title, preview text and unread badge depend on
     * chat.command, and for notices on chat.purpose; its header_url map is replaced on each
     * update(list, map) call.
     */
    class ChatListAdapter extends BaseListAdapter<Chat> {
        private HashMap<String, String> header_url = new HashMap<String, String>();

        public ChatListAdapter(Context mContext, List<Chat> mValues, HashMap<String, String> header_url) {
            super(mContext, mValues);
            this.header_url = header_url;
        }

        public class ViewHolder {
            public TextView tv_pic;
            public TextView tv_name;
            public TextView tv_time;
            public TextView tv_message;
            public RemoteImageView iv_pic;
            public CheckBox cb_del;
        }

        @Override
        protected View getItemView(View view, final int position) {
            // Standard view-holder reuse: a new row view is inflated and tagged only when the
            // ListView has none to recycle.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.xfb_chat_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_pic = (TextView) view.findViewById(R.id.tv_pic);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_message = (TextView) view.findViewById(R.id.tv_message);
                viewHolder.iv_pic = (RemoteImageView) view.findViewById(R.id.iv_pic);
                viewHolder.cb_del = (CheckBox) view.findViewById(R.id.cb_del);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (isCheck) {
                viewHolder.cb_del.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cb_del.setVisibility(View.GONE);
            }

            final Chat chat = mValues.get(position);
            // The listener is set before setChecked on purpose: setChecked on a recycled row fires
            // the listener, and because the new one is already in place it acts on this row's chat
            // and position, not on the one the view showed before.
            viewHolder.cb_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {

                        checkedlist.add(chat);
                        deleteid.add(position);
                    } else {
                        checkedlist.remove(chat);
                        deleteid.remove(position);
                    }
                }
            });

            // Checked state is looked up by position in deleteid, while checkedlist holds the Chat
            // objects themselves. deleteid is cleared whenever edit mode ends; checkedlist is
            // cleared when edit mode is cancelled and after deleteData finishes.
            viewHolder.cb_del.setChecked(deleteid.contains(position));

            viewHolder.tv_time.setText(Tools.getChatListTime(chat.messagetime));
            viewHolder.tv_message.setVisibility(View.VISIBLE);
            // Unread total for the notice channels, looked up in the database further down.
            long count_secretary = 0;

            if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command)
                    || "voice".equals(chat.command)) {
                UtilsLog.e("chatlist", "chat.form = " + chat.form + "-----11");
                // Avatar choice: any form or user key containing "客服" (customer service) gets the
                // service icon; otherwise a cached URL is loaded, or the default photo is shown.
                if (header_url.containsKey(chat.form) && !StringUtils.isNullOrEmpty(header_url.get(chat.form))) {
                    UtilsLog.e("chatlist", "chat.form = " + chat.form + "--url---" + header_url.get(chat.form));
                    if ((!StringUtils.isNullOrEmpty(chat.form) && chat.form.contains("客服"))
                            || (!StringUtils.isNullOrEmpty(chat.user_key) && chat.user_key.contains("客服"))) {
                        viewHolder.iv_pic.setImageResource(R.drawable.xfb_chat_customservice);
                    } else {
                        if (!StringUtils.isNullOrEmpty(header_url.get(chat.form))) {
                            viewHolder.iv_pic.setNewImage(header_url.get(chat.form), false);
                        } else {
                            viewHolder.iv_pic.setImageResource(R.drawable.xfb_chat_default_photo);
                        }
                    }
                } else {
                    if ((!StringUtils.isNullOrEmpty(chat.form) && chat.form.contains("客服"))
                            || (!StringUtils.isNullOrEmpty(chat.user_key) && chat.user_key.contains("客服"))) {
                        viewHolder.iv_pic.setImageResource(R.drawable.xfb_chat_customservice);
                    } else {
                        viewHolder.iv_pic.setImageResource(R.drawable.xfb_chat_default_photo);
                    }
                }
                // A nickname stored locally for this sender and the current user wins; otherwise
                // agentname is shown with a leading "x:" or "l:" removed, so "x:zhang" becomes
                // "zhang".
                nickName = db.queryForChat(chat.form, mApp.getUserInfo_Xfb().userid);
                if (StringUtils.isNullOrEmpty(nickName)) {
                    viewHolder.tv_name.setText(chat.agentname);
                    if (!StringUtils.isNullOrEmpty(chat.agentname)
                            && (chat.agentname.startsWith("x:") || chat.agentname.startsWith("l:"))) {
                        viewHolder.tv_name.setText(chat.agentname.substring(2));
                    } else {
                        viewHolder.tv_name.setText(chat.agentname);
                    }
                } else {
                    viewHolder.tv_name.setText(nickName);
                }
                // Media messages show a fixed placeholder instead of their content; a text message
                // with an empty body leaves the preview as it was.
                if ("img".equals(chat.command)) {
                    viewHolder.tv_message.setText("[图片]");
                } else if ("video".equals(chat.command)) {
                    viewHolder.tv_message.setText("[视频]");
                } else if ("voice".equals(chat.command)) {
                    viewHolder.tv_message.setText("[语音]");
                } else if (!StringUtils.isNullOrEmpty(chat.message)) {
                    viewHolder.tv_message.setText(chat.message);
                }
                // The badge appears only for unread state "1". Radar and recommend rows count
                // across their whole channel instead of using the row's own count.
                if ("1".equals(chat.state)) {
                    viewHolder.tv_pic.setVisibility(View.VISIBLE);
                    long newcount = chat.newcount.intValue();
                    if ("callXF".equals(chat.housetype)) {// 找房雷达
                        newcount = new ChatDbManager(mContext).getALLNewCountContact2("callXF");
                    } else if ("qianke".equals(chat.housetype)) {
                        newcount = new ChatDbManager(mContext).getALLNewCountContact2("qianke");// 潜客推荐
                    }
                    // Counts over 99 show "99+", 1 to 99 show the number and 0 hides the badge,
                    // e.g. 150 → "99+", 5 → "5".
                    if (newcount > 99) {
                        viewHolder.tv_pic.setVisibility(View.VISIBLE);
                        viewHolder.tv_pic.setText("99+");
                    } else {
                        if (newcount > 0) {
                            viewHolder.tv_pic.setVisibility(View.VISIBLE);
                            viewHolder.tv_pic.setText("" + newcount);
                        } else
                            viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                }
                // Applied last, so the channel icon and name replace the sender's avatar and name
                // set above.
                if ("callXF".equals(chat.housetype)) {// 找房雷达
                    viewHolder.iv_pic.setImageResource(R.drawable.xfb_icon_radar);
                    viewHolder.tv_name.setText("找房雷达");
                } else if ("qianke".equals(chat.housetype)) {
                    viewHolder.iv_pic.setImageResource(R.drawable.xfb_icon_recommand);
                    viewHolder.tv_name.setText("潜客推荐");
                }
            } else if ("xf_sendannounce".equals(chat.command)) {
                // Announcement rows use the form text as title and a fixed caption as preview.
                viewHolder.iv_pic.setImageResource(R.drawable.xfb_icon_announce);
                viewHolder.tv_name.setText(chat.form);
                viewHolder.tv_message.setVisibility(View.VISIBLE);
                viewHolder.tv_message.setText("新房帮公告");
                if ("1".equals(chat.state)) {
                    viewHolder.tv_pic.setVisibility(View.VISIBLE);
                    if (chat.newcount > 99) {
                        viewHolder.tv_pic.setText("99+");
                    } else {
                        viewHolder.tv_pic.setText("" + chat.newcount);
                    }
                } else {
                    viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                }
            } else if ("xf_wenda".equals(chat.command)) {
                viewHolder.iv_pic.setImageResource(R.drawable.xfb_icon_ask);
                viewHolder.tv_name.setText("搜房问答");
                viewHolder.tv_message.setVisibility(View.VISIBLE);
                // Wenda rows preview the house title, or the message rendered with Html.fromHtml
                // when the title is empty.
                if (!StringUtils.isNullOrEmpty(chat.housetitle)) {
                    viewHolder.tv_message.setText(chat.housetitle);
                } else {
                    Spanned title = Html.fromHtml(chat.message);
                    viewHolder.tv_message.setText(title);
                }
                if ("1".equals(chat.state)) {
                    viewHolder.tv_pic.setVisibility(View.VISIBLE);
                    if (chat.newcount > 99) {
                        viewHolder.tv_pic.setText("99+");
                    } else {
                        viewHolder.tv_pic.setText("" + chat.newcount);
                    }
                } else {
                    viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                }

            } else if ("xf_notice".equals(chat.command)) {
                // The zixun purpose decides between the news icon and title and the secretary icon
                // and title.
                if (StringUtils.isNullOrEmpty(chat.purpose) == false && "zixun".equals(chat.purpose)) {// 资讯
                    viewHolder.iv_pic.setImageResource(R.drawable.xfb_chat_zixun);
                    viewHolder.tv_name.setText("资讯");
                } else {
                    viewHolder.iv_pic.setImageResource(R.drawable.xfb_icon_secretary);
                    viewHolder.tv_name.setText("新房帮小秘书");
                }
                // Each known purpose puts its own reminder label in front of the message; an
                // unknown purpose shows housetitle and message joined by "：".
                if (!StringUtils.isNullOrEmpty(chat.purpose)) {
                    viewHolder.tv_message.setVisibility(View.VISIBLE);
                    if ("zixun".equals(chat.purpose)) {
                        viewHolder.tv_message.setText(chat.housetitle);
                    } else if ("qdds_qiangdan".equals(chat.purpose)) {
                        viewHolder.tv_message.setText("渠道电商抢单：" + chat.message);
                    } else if ("qdds_400_genjin".equals(chat.purpose)) {
                        viewHolder.tv_message.setText("渠道客户400来电提醒：" + chat.message);
                    } else if ("qdds_400_savecontact".equals(chat.purpose)) {
                        viewHolder.tv_message.setText("渠道400客户保存提醒：" + chat.message);
                    } else if ("qdds_qrxiadan".equals(chat.purpose)) {
                        viewHolder.tv_message.setText("二维码下单提醒：" + chat.message);
                    } else if ("liandong_qiangdan".equals(chat.purpose)) {
                        viewHolder.tv_message.setText("新客户来袭：快抢：" + chat.message);
                    } else if ("ptds_qiangdan".equals(chat.purpose)) {
                        viewHolder.tv_message.setText("搜房电商抢客户：" + chat.message);
                    } else {
                        viewHolder.tv_message.setText(chat.housetitle + "：" + chat.message);
                    }
                }
                // The badge counts every unread entry of the whole channel (zixun or secretary),
                // not just this row.
                if (!StringUtils.isNullOrEmpty(chat.purpose) && "zixun".equals(chat.purpose)) {// 虚频道资讯
                    count_secretary = new ChatDbManager(mContext).getALLNewCountContact2("zixun");
                } else { // 新房帮小秘书
                    count_secretary = new ChatDbManager(mContext).getALLNewCountContact2("secretary");

                }
                // Same badge rule as chats: over 99 shows "99+" and 0 hides it.
                if ("1".equals(chat.state)) {
                    viewHolder.tv_pic.setVisibility(View.VISIBLE);
                    if (count_secretary > 99) {
                        viewHolder.tv_pic.setText("99+");
                    } else {
                        viewHolder.tv_pic.setText("" + count_secretary);
                        if (count_secretary == 0) {
                            viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                }


            }
            return view;
        }

        /**
         * Swaps the avatar map before the base update, so rows redrawn by that update already see
         * the new URLs.
         */
        public void update(List<Chat> values, HashMap<String, String> header_url) {
            this.header_url = header_url;
            super.update(values);
        }

    }

    /**
     * Loads one page of conversations on a background thread, starting after the _id cursor and
     * filtered by the search text when there is one.
     */
    private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message adapter is attached before loading so the ListView shows the message tab
            // even if it held the friend adapter.
            ll_nodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            lv.setAdapter(adapter);
        }

        @Override
        protected ArrayList<Chat> doInBackground(Void... arg0) {
            ArrayList<Chat> result = null;
            try {
                // The query is chosen by the current box text: any non-blank text runs the search
                // version, passing the same cursor.
                if (!StringUtils.isNullOrEmpty(et_keyword_input.getText().toString().trim())) {
                    result = new ChatDbManager(mContext).getAllSearchListNotBackup(_id, et_keyword_input.getText().toString().trim());
                } else {
                    result = new ChatDbManager(mContext).getAllListNotBackup(_id);
                }

            } catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Chat> result) {
            super.onPostExecute(result);
            // Results are dropped if the task was cancelled or the user switched to the friends
            // tab while it ran.
            if (!isCancelled() && currentPage == 0) {
                ll_noAttest.setVisibility(View.GONE);

                if (result == null || result.size() == 0) {
                    // An empty result matters only on the first page: it disables the edit button
                    // and shows the matching empty layout. An empty later page just means nothing
                    // more to append.
                    if (PAGE_INDEX == 0) {
                        ll_header_right.setEnabled(false);
                        tv_header_right.setTextColor(getResources().getColor(R.color.gray));
                        if (!StringUtils.isNullOrEmpty(et_keyword_input.getText().toString().trim())) {
                            showSearchPage0(true);
                        } else {
                            showPage0(true);
                            rl_search_border.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ll_header_right.setEnabled(true);
                    tv_header_right.setTextColor(getResources().getColor(R.color.white));
                    // The first page replaces list and later pages append to it.
                    if (PAGE_INDEX == 0) {
                        list.clear();
                        list.addAll(result);// 插入数据
                    } else {
                        list.addAll(result);// 插入数据
                    }
                    if (list != null && list.size() != 0) {
                        // Avatars are fetched with a copy of list, so the background thread reads
                        // a fixed snapshot while list keeps changing.
                        new getHeaderUrlData().execute(new ArrayList<Chat>(list));
                    }
                    // The cursor moves to the last loaded chat so the next page continues after
                    // it.
                    _id = list.get(list.size() - 1)._id;
                    if (adapter == null) {
                        adapter = new ChatListAdapter(mContext, list, header_url);// 插入数据
                        lv.setAdapter(adapter);
                    } else {
                        adapter.update(list, header_url);
                    }
                    if (!StringUtils.isNullOrEmpty(et_keyword_input.getText().toString().trim())) {
                        showSearchPage0(false);
                    } else {
                        showPage0(false);
                    }
                    // Counted only on non-empty results, so an empty follow-up page leaves
                    // PAGE_INDEX as it was.
                    PAGE_INDEX++;
                }

            }
        }

    }

    /**
     * Draws one friend row with name, online state and project, plus a click handler that opens
     * the friend's detail screen.
     */
    class FriendListAdapter extends BaseListAdapter<ImContact> {

        public FriendListAdapter(Context mContext, List<ImContact> mValues) {
            super(mContext, mValues);
        }

        public class ViewHolder {
            public TextView tv_friend_name;
            public TextView tv_friend_state;
            public RemoteImageView riv_friend_icon;
        }

        @Override
        protected View getItemView(View view, int position) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.xfb_friend_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_friend_name = (TextView) view.findViewById(R.id.tv_friend_name);
                viewHolder.tv_friend_state = (TextView) view.findViewById(R.id.tv_friend_state);
                viewHolder.riv_friend_icon = (RemoteImageView) view.findViewById(R.id.riv_friend_icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final ImContact imContact = mValues.get(position);
            // The real name is shown when set, else the user name; a leading "x:" is removed.
            String friend_name_str = imContact.realname;
            if (StringUtils.isNullOrEmpty(friend_name_str)) {
                friend_name_str = imContact.username;
            }
            if (friend_name_str.startsWith("x:")) {
                friend_name_str = friend_name_str.substring(2);
            }
            viewHolder.tv_friend_name.setText(friend_name_str);
            // online "1" shows 【在线】 (online), any other value 【离线】 (offline).
            if ("1".equals(imContact.online)) {
                viewHolder.tv_friend_state.setText("【在线】" + imContact.projname);
            } else {
                viewHolder.tv_friend_state.setText("【离线】" + imContact.projname);
            }
            if (StringUtils.isNullOrEmpty(imContact.potrait)) {
                viewHolder.riv_friend_icon.setImageResource(R.drawable.xfb_chat_userdefault);
            } else {
                viewHolder.riv_friend_icon.setNewImage(imContact.potrait, false);
            }

            // The click listener is set on the row view itself each time it is drawn, so a
            // recycled view always opens the contact it shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("新房帮app-2.6.1-消息盒子", "点击", "我的好友列表");
                    Intent intent = new Intent(ChatListActivity.this, ChatUserDetailDataActivity.class);
                    intent.putExtra("from", "chatlist");
                    intent.putExtra("userinfo", imContact.toAgentInfo());
                    intent.putExtra("online", imContact.online); // 在线为1
                    startActivityForAnima(intent);
                }
            });
            return view;
        }
    }

    /**
     * Reads the "我的好友" (my friends) group from the local contact table on a background thread and
     * returns online and offline friends under the keys "online" and "downline".
     */
    private class FriendListTask extends AsyncTask<Void, Void, Map<String, List<ImContact>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ll_nodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            lv.setAdapter(friendAdapter);
        }

        @Override
        protected Map<String, List<ImContact>> doInBackground(Void... arg0) {
            HashMap<String, List<ImContact>> map = null;
            try {
                map = new HashMap<String, List<ImContact>>();
                // An empty group is left out of the map, so a result with no keys means no friends
                // at all; an exception returns null, which is shown the same way.
                List<ImContact> onlinelist = imDbManager.getOnlineListContact("我的好友");
                List<ImContact> downlinelist = imDbManager.getdownlineListContact("我的好友");
                if (onlinelist.size() != 0) {
                    map.put("online", onlinelist);
                }
                if (downlinelist.size() != 0) {
                    map.put("downline", downlinelist);
                }
            } catch (Exception e) {
                map = null;
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, List<ImContact>> result) {
            super.onPostExecute(result);
            ll_noAttest.setVisibility(View.GONE);
            // Results are applied only if the task was not cancelled, the activity is not
            // finishing and the friends tab is still current.
            if (!isCancelled() && !isFinishing() && currentPage == 1) {
                if (result == null || result.size() == 0) {
                    sumCount = 0;
                    onlineCount = 0;
                    tv_myfriend_num.setText(onlineCount + "/" + sumCount);
                    showPage1(true);
                } else {
                    List<ImContact> onlinelist = result.get("online");
                    List<ImContact> downlinelist = result.get("downline");
                    // Online friends come first, each part sorted by sort_key; the label reads
                    // online/total, e.g. 3 online and 7 offline gives "3/10".
                    onlineCount = 0;
                    friendlist.clear();
                    if (onlinelist != null && onlinelist.size() != 0) {
                        onlineCount = onlinelist.size();
                        sortListByWord(onlinelist);
                        friendlist.addAll(onlinelist);
                    }
                    if (downlinelist != null && downlinelist.size() != 0) {
                        sortListByWord(downlinelist);
                        friendlist.addAll(downlinelist);
                    }
                    sumCount = friendlist.size();
                    if (friendAdapter == null) {
                        friendAdapter = new FriendListAdapter(mContext, friendlist);
                        lv.setAdapter(friendAdapter);
                    } else {
                        friendAdapter.update(friendlist);
                    }
                    tv_myfriend_num.setText(onlineCount + "/" + sumCount);
                    // With the top search bar open the list stays hidden, so a reload does not
                    // cover the search screen.
                    if (rl_search_border_top.getVisibility() == View.GONE) {
                        showPage1(false);
                    } else {
                        lv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Sorts contacts in place by sort_key, ignoring case. For each i, any later j that compares
     * smaller is swapped into place i by removing and reinserting both entries, so the list ends
     * up ascending. For example [b, A, c]: i=0 compares b with A, swaps to [A, b, c], and nothing
     * else moves. Cost is quadratic in the list size.
     */
    private void sortListByWord(List<ImContact> list) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (list.get(i).sort_key.compareToIgnoreCase(list.get(j).sort_key) > 0) {
                    ImContact temp_contact = list.get(i);
                    ImContact temp_j = list.get(j);
                    list.remove(i);
                    list.add(i, temp_j);
                    list.remove(j);
                    list.add(j, temp_contact);
                }
            }
        }
    }

    /**
     * Reloads whichever tab currentPage names and restyles the tab buttons to match.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onResume() {
        super.onResume();
        UtilsLog.e("chat", "ChatListActivity  onResume");
        if (currentPage == 0) {// 消息盒子
            UtilsLog.e("chat", "chatlist  onResume refreshPage0");
            tv_chatlist_message.setBackgroundResource(R.drawable.xfb_chat_list_title_left_select);
            tv_chatlist_message.setTextColor(getResources().getColor(R.color.chat_title_text));
            tv_chatlist_friend.setBackgroundResource(R.drawable.xfb_chat_list_title_right);
            tv_chatlist_friend.setTextColor(getResources().getColor(R.color.white));
            refreshPage0();
        } else if (currentPage == 1) {// 我的好友
            // The friends tab reloads only when the search bar is closed, so returning from a
            // friend's detail screen keeps the search.
            if (rl_search_border_top.getVisibility() == View.GONE) {
                et_keyword_input.clearFocus();
                Utils.hideSoftKeyBroad(this, et_keyword_input);
                UtilsLog.e("chat", "chatlist  onResume refreshPage1");
                sumCount = 0;
                onlineCount = 0;
                tv_myfriend_num.setText(onlineCount + "/" + sumCount);
                tv_chatlist_message.setBackgroundResource(R.drawable.xfb_chat_list_title_left);
                tv_chatlist_message.setTextColor(getResources().getColor(R.color.white));
                tv_chatlist_friend.setBackgroundResource(R.drawable.xfb_chat_list_title_right_select);
                tv_chatlist_friend.setTextColor(getResources().getColor(R.color.chat_title_text));
                refreshDataPage1();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ChatService slot taken in onCreate and refreshPage0.
        ChatService.CurrentChatListActivity = null;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop as well, so ChatService does not keep a hidden screen registered.
        ChatService.CurrentChatListActivity = null;
    }

    /**
     * 向聊天服务发送getbuddy请求，获取好友关系列表
     */
    private void getUsernames() {
        // Builds a getbuddy request from this user's "x:"-prefixed name, sends it as JSON over
        // ChatService.client, and registers on the app event bus under "getbuddy" with a fresh
        // random message key. Any exception is swallowed.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("command", "getbuddy");
        map.put("form", "x:" + mApp.getUserInfo_Xfb().username);
        map.put("sendto", "");
        map.put("clienttype", "phone");
        map.put("type", "xf");
        map.put("message", "");
        map.put("agentname", AgentApp.getSelf().getUserInfo_Xfb().realname);
        String messagekey = UUID.randomUUID().toString();
        map.put("messagekey", messagekey);
        try {
            String info = Tools.getJsonForMap(map);
            UtilsLog.e("getbuddy", "--------getJsonForMap-------" + info);
            ChatService.client.send(info);
            AgentApp.getSelf().eBus.register(mContext, "getbuddy", messagekey);
        } catch (Exception e) {
        }
    }

    /**
     * 将imServer获取的好友列表与本地数据库中的列表对比
     *
     * @param usernames 从imServer获取的关系列表
     * @param maps      从本地数据库中获取的关系列表，服务器列表中存在的项会被移除
     * @return add为服务器列表，delete为仅本地存在的用户名
     */
    private static HashMap<String, List<String>> guolv(List<String> usernames, HashMap<String, ImContact> maps) {
        // Diffs the server friend names against the local contact map, changing the map in place.
        // Each name the server lists is removed from maps, so the keys left are the names held
        // only locally. Example: usernames [a, b], maps {a, c} → maps becomes {c}, giving add =
        // [a, b] and delete = [c].
        int size = usernames.size();
        for (int i = 0; i < size; i++) {
            String key = usernames.get(i);
            if (maps.get(key) != null) {
                maps.remove(key);
            }
        }
        ArrayList<String> deleteList = new ArrayList<String>();
        Set<Entry<String, ImContact>> entrySet = maps.entrySet();
        for (Iterator<Entry<String, ImContact>> it = entrySet.iterator(); it.hasNext(); ) {
            Entry<String, ImContact> entry = it.next();
            deleteList.add(String.valueOf(entry.getKey()));
        }
        HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();
        hashMap.put("add", usernames);
        hashMap.put("delete", deleteList);
        return hashMap;
    }

    /**
     * 获取buddy的开始
     *
     * @param obj
     */
    @SuppressWarnings("unchecked")
    public void getbuddyStart(String obj) {
        Log.e("getbuddy", "start=====" + obj);
        try {
            // Parses the getbuddy reply. Each tab-separated line is user name, group and online
            // state separated by commas; blacklist lines go to blacklist and to the database,
            // friend lines become ImContacts in pair and list. Blacklisted names are removed from
            // both, the local friend map is loaded, and the diff is handed to AsycnTaskForBatchIm.
            Chat chat = new Chat(obj);
            List<String> list = new ArrayList<String>();
            pair = new HashMap<String, ImContact>();
            // 每行格式: 用户名,分组,在线状态
            String[] lines = chat.message.split("\\t");// 对chat.message进行切割
            UtilsLog.e("getbuddy", "-----------" + chat.message);
            UtilsLog.e("getbuddy", "----chat.message-------" + lines[0].length());
            for (int i = 0; i < lines.length; i++) {
                String[] parts = lines[i].split(",");
                UtilsLog.e("getbuddy", i + "--for---" + lines[i]);
                if (!StringUtils.isNullOrEmpty(parts[0])) {// 第一个判空非空
                    // Names are stored without an "x:" prefix and then without an "l:" prefix,
                    // e.g. "x:l:wang" becomes "wang"; the database update uses the raw name from
                    // the reply.
                    if ("黑名单".equals(parts[1])) {
                        String name = "";
                        if (parts[0].startsWith("x:")) {
                            name = parts[0].substring(2);
                        } else {
                            name = parts[0];
                        }
                        if (name.startsWith("l:")) {
                            name = name.substring(2);
                        }
                        if (!StringUtils.isNullOrEmpty(name)) {
                            blacklist.add(name);
                        }
                        new ChatDbManager(mContext).updateBlacklist(parts[0], "1");
                    } else if ("我的好友".equals(parts[1])) {
                        String name = "";
                        if (parts[0].startsWith("x:")) {
                            name = parts[0].substring(2);
                        } else {
                            name = parts[0];
                        }
                        if (name.startsWith("l:")) {
                            name = name.substring(2);
                        }
                        if (!StringUtils.isNullOrEmpty(name)) {
                            ImContact imContact = new ImContact();
                            imContact.username = name;
                            imContact.contact_group_id = parts[1];
                            // An online state of "-1" is stored as "0", so the adapter shows such
                            // friends as offline.
                            if ("-1".equals(parts[2])) {
                                imContact.online = "0";
                            } else {
                                imContact.online = parts[2];
                            }
                            imContact.isdelete = "0";
                            list.add(imContact.username);
                            pair.put(imContact.username, imContact);
                        }
                    }
                }
            }
            // blacklist also holds names from earlier replies, so a name blacklisted before is
            // removed here as well.
            if (blacklist != null && blacklist.size() > 0) {
                for (String name : blacklist) {
                    if (list.contains(name)) {
                        list.remove(name);
                        pair.remove(name);
                    }
                }
            }
            // maps is a field because guolv trims it and AsycnTaskForBatchIm later looks up each
            // leftover contact by name to delete it.
            maps = imDbManager.getFriendMapContent();
            HashMap<String, List<String>> hashMap = guolv(list, maps);
            if (hashMap.size() > 0) {
                UtilsLog.e("getbuddy", "----hashMap.size()----" + hashMap.size());
                new AsycnTaskForBatchIm().execute(hashMap);
            }

        } catch (Exception e) {
            UtilsLog.e("getbuddy", "----Exception----" + e);
            e.printStackTrace();
        }
    }

    /**
     * 结束的时候，执行的方法
     *
     * @param obj
     */
    public void getbuddyEnd(String obj) {
        Log.e("getbuddy", "end=====" + obj);
    }

    /**
     * 从后台获取好友详细信息并同步本地好友列表
     */
    public class AsycnTaskForBatchIm extends AsyncTask<HashMap<String, List<String>>, Void, Boolean> {

        /**
         * Friend details returned by the server, also checked after the loop to decide whether the
         * sync changed anything.
         */
        List<FriendAgentInfo> list = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 异步请求后台网络数据对应的用户信息
         *
         * @param params
         * @return
         */
        @Override
        protected Boolean doInBackground(HashMap<String, List<String>>... params) {
            UtilsLog.e("getbuddy", "AsycnTaskForBatchIm" + params[0].get("add").size() + "-----------");
            // 将用户名用(,)进行分隔
            String usernames = "";
            // Joins the add names with commas, e.g. [a, b, c] → "a,b,c"; with no names the request
            // is skipped.
            for (int i = 0; i < params[0].get("add").size(); i++) {
                if (i == 0) {
                    usernames = params[0].get("add").get(i);
                } else {
                    usernames = usernames + "," + params[0].get("add").get(i);
                }
            }
            // 将用户名作为请求参数
            Map<String, String> map = new HashMap<String, String>();
            if (params[0].get("add").size() > 0) {
                map.put("usernames", usernames);
            }
            try {
                if (map.size() > 0) {
                    // 从后台获取详细数据
                    String method = NetConstants.HTTP_URL_XF + "198.aspx";
                    NetManager netManager = new NetManager();
                    String result = netManager.getContentByString(netManager.createPostRequest(method, map));
                    QueryScoreResult<FriendAgentInfo> friendAgentInfo = XmlParserManager.getQueryScoreResult(result,
                            "one", FriendAgentInfo.class);
                    if (friendAgentInfo != null && "10000".equals(friendAgentInfo.result) && friendAgentInfo.getList() != null) {
                        list = friendAgentInfo.getList();
                        UtilsLog.e("getbuddy", "--imContact-------list = " + list.size());
                        // 从 缓存中比对用户
                        for (int i = 0; i < list.size(); i++) {
                            UtilsLog.e("getbuddy", i + "--imContact-------username = " + list.get(i).username);
                            // Only names present in pair are stored, each with the online state
                            // from the getbuddy reply and the group "我的好友".
                            if (!pair.containsKey(list.get(i).username)) {
                                UtilsLog.e("getbuddy", i + "--imContact-------username continue ");
                                continue;
                            } else {
                                ImContact imContact = new ImContact(list.get(i), pair.get(list.get(i).username).online,
                                        "我的好友");
                                // 从 缓存中比对用户
                                ImContact imContactContent = imDbManager.getImContactContent(list.get(i).username);
                                // An existing local isDeleteFriend value is copied onto the new
                                // contact before insert, so the insert keeps it.
                                if (imContactContent != null && imContactContent.isDeleteFriend != null) {
                                    imContact.isDeleteFriend = imContactContent.isDeleteFriend;
                                }
                                imDbManager.insertContact(imContact);
                                UtilsLog.e("getbuddy", i + "----imContact-----insertContact--username--" + imContact.username);
                                UtilsLog.e("getbuddy", i + "---imContact-----insertContact-realname--" + imContact.realname);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean isSuccued = false;
            try {
                // 删除不在好友关系列表中的用户，同步好友列表
                int daleteSize = params[0].get("delete").size();
                if (daleteSize > 0) {
                    for (int i = 0; i < daleteSize; i++) {
                        imDbManager.daleteContact(maps.get(params[0].get("delete").get(i)));
                    }
                    isSuccued = true;
                } else {
                    // With nothing to delete, success means the server returned at least one
                    // friend; if no list was obtained the catch leaves the result false.
                    if (list.size() > 0) {
                        isSuccued = true;
                    }
                }

            } catch (Exception e) {

            }
            return isSuccued;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // 如果成功,则刷新tab
            if (result && currentPage == 1) {
                // The friend list is reloaded from the database only after a successful sync and
                // only while the friends tab is shown.
                refreshPage1();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the friends tab with the search bar open closes the search and restores the full
        // list instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPage == 1
                && rl_search_border_top.getVisibility() == View.VISIBLE) {// 我的好友
            rl_search_border_top.setVisibility(View.GONE);
            rl_search_border.setVisibility(View.VISIBLE);
            Utils.hideSoftKeyBoard(this);
            et_keyword_input.setText("");
            if (friendlist.size() == 0) {
                showPage1(true);
            } else {
                showPage1(false);
                friendAdapter.update(friendlist);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        super.finish();
        // Reset after super.finish() so the next launch opens on the message tab.
        currentPage = 0;
    }

    /**
     * Fetches avatars for a snapshot of conversations. Only senders whose form starts with "x:"
     * are queried, without that prefix and joined by commas; each returned license_url is stored
     * under "x:" plus the user name, matching the chat.form keys the adapter looks up.
     */
    class getHeaderUrlData extends AsyncTask<ArrayList<Chat>, Void, QueryScoreResult<FriendAgentInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 异步请求后台数据对应的用户信息
         *
         * @param params
         * @return
         */
        @Override
        protected QueryScoreResult<FriendAgentInfo> doInBackground(ArrayList<Chat>... params) {
            // A null or empty snapshot, or one with no "x:" senders, returns null and
            // onPostExecute does nothing.
            if (params[0] == null) {
                return null;
            }
            int listSize_params = params[0].size();
            if (listSize_params == 0) {
                return null;
            }
            // 将用户名用(,)进行分隔
            StringBuffer uesernames = new StringBuffer();
            String username = "";
            for (int i = 0; i < listSize_params; i++) {
                username = params[0].get(i).form;
                if (!StringUtils.isNullOrEmpty(username)) {
                    if (username.contains("x:") && username.startsWith("x:")) {
                        username = username.substring(2);
                        if (uesernames.length() == 0) {
                            uesernames.append(username);
                        } else {
                            uesernames.append("," + username);
                        }
                    }
                }
            }
            if (uesernames.length() == 0) {
                return null;
            }
            // 将用户名作为请求参数
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("usernames", uesernames.toString());
            try {
                // 从后台获取详细数据
                String method = NetConstants.HTTP_URL_XF + "198.aspx";
                NetManager netManager = new NetManager();
                String result = netManager.getContentByString(netManager.createPostRequest(method, map));
                // Network or parse failures return null, leaving the current avatars as they are.
                return XmlParserManager.getQueryScoreResult(result, "one", FriendAgentInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(QueryScoreResult<FriendAgentInfo> result) {
            super.onPostExecute(result);
            UtilsLog.e("chatlist", "result = " + result);
            if (result == null) {
                return;
            }
            // Only the result codes 10100 and 10000 are accepted; any other code leaves header_url
            // unchanged.
            if (result.result.equals("10100") || result.result.equals("10000")) {
                UtilsLog.e("chatlist", "result = success   ="
                        + (result.getList() == null ? 0 : result.getList().size()));
                if (result.getList() == null || result.getList().size() <= 0) {
                    return;
                }
                for (FriendAgentInfo info : result.getList()) {
                    UtilsLog.e("chatlist", "username = " + info.username + "-----" + info.license_url);
                    // New URLs are merged into the shared header_url, then the adapter redraws the
                    // current list with them.
                    header_url.put("x:" + info.username, info.license_url);
                }
                adapter.update(list, header_url);
            }
        }

    }
}
