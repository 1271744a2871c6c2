/*
 * Shows one filtered chat list, chosen by the "from" intent extra ("callXF", "qianke" or
 * "secretary"), which is loaded page by page from ChatDbManager by a background ChatListTask.
 * refresh resets the paging cursor _id and PAGE_INDEX and starts a new task. Each finished task
 * stores its rows in list, moves _id to the last row's _id and increments PAGE_INDEX, and
 * scrolling to the bottom of a full page starts the next task. Tapping a row opens
 * SecretaryActivity for "xf_notice" rows and ChatActivity for all others; long-pressing offers
 * view or delete, and delete removes the row from list and from the matching database tables.
 * While resumed, the activity registers itself in ChatService.CurrentChatRadarorRecActivity and
 * clears the other current-activity slots.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.service.ChatService;

import java.util.ArrayList;
import java.util.List;

public class RadarAndRecommandListActivity extends BaseActivity {
    private ListView lv;
    private LinearLayout ll_nodata;

    private String nickName;
    private DB db;
    /**
     * Number of pages loaded since the last refresh. At 0 the next result replaces list instead of
     * being appended, and an empty result shows the no-data view only on page 0. Because the field
     * is static, every instance of this activity shares it.
     */
    public static Integer PAGE_INDEX = 0;

    ArrayList<Chat> list = new ArrayList<Chat>();
    ChatListAdapter adapter;

    private UserInfo userinfo;
    ChatListTask listTask;
    /**
     * Paging cursor passed to getAllListRecommendorRadar. refresh resets it to 1000000000, and
     * after each non-empty load it holds the _id of the last row, which the next query receives.
     */
    long _id = 1000000000;
    long sum = 0;
    Chat chat = new Chat();
    /**
     * Intent extra that selects both the title and the list type that doInBackground queries. Any
     * other value, including null, leaves the title unset and makes every load return null.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = mApp.getDb();
        // This must run before the findViewById calls below, which look up views in this layout.
        setView(R.layout.chat_list, 1);
        from = getIntent().getStringExtra("from");
        if ("callXF".equals(from)) {
            setTitle("返回", "找房雷达", "");
        } else if ("qianke".equals(from)) {
            setTitle("返回", "潜客推荐", "");
        } else if ("secretary".equals(from)) {
            setTitle("返回", "新房帮小秘书", "");
        }
        lv = (ListView) findViewById(R.id.lv);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        adapter = new ChatListAdapter(mContext, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(onItemListener);
        lv.setOnItemLongClickListener(onItemLongListener);
        // The adapter also serves as the scroll listener, so it can start the next page load once
        // the list is scrolled to the bottom.
        lv.setOnScrollListener(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilsLog.e("chat", "chatlist_onResume");
        // Reloads from page 0 each time the activity returns to the foreground, so rows changed on
        // other screens appear.
        refresh();
        // Activity管理
        ChatService.CurrentChatRadarorRecActivity = this;
        ChatService.CurrentChatListActivity = null;
        ChatService.CurrentChatActivity = null;
        ChatService.CurrentChatHomeActivity = null;
        ChatService.CurrentChatTabActivity = null;
    }

    /**
     * 刷新事件
     */
    public void refresh() {
        UtilsLog.e("message", "ChatListActivity  onResume");
        // 重置判断参数
        _id = 1000000000;
        userinfo = mApp.getUserInfo();
        // With PAGE_INDEX back at 0, the next result replaces list instead of being added to it.
        PAGE_INDEX = 0;
        // A load that is still running is cancelled so its rows are not applied on top of the
        // fresh first page; onPostExecute skips cancelled tasks.
        if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
            listTask.cancel(true);
            listTask = null;
        }
        listTask = new ChatListTask();
        listTask.execute();
    }

    /**
     * 给ListView的item设置监听事件
     */
    AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChatService.CurrentChatRadarorRecActivity = null;
            Chat chat = list.get(position);
            itemJump(chat);
        }

    };

    /**
     * 点击item跳转
     * 
     * @param chat
     */
    private void itemJump(Chat chat) {
        Intent intent = new Intent();
        // Secretary notices open SecretaryActivity and first update the notice's stored state by
        // user_key and purpose; every other row opens ChatActivity. In both cases the whole Chat
        // is passed as the "message" extra.
        if ("xf_notice".equals(chat.command)) {
            intent.setClass(mContext, SecretaryActivity.class);
            new ChatDbManager(mContext).updateState_Secretary(chat.user_key, chat.purpose);
        } else {
            intent.setClass(mContext, ChatActivity.class);
        }

        intent.putExtra("message", chat);
        startActivityForAnima(intent);
    }

    /**
     * 给ListView的item设置长按监听事件
     */
    AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The row is captured now and position is final, so the dialog callback later acts on
            // the same entry.
            final Chat chat = list.get(position);

            // Index 0 views the row through itemJump; index 1 deletes it.
            String[] items = new String[] { "查看", "删除" };
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatService.CurrentChatRadarorRecActivity = null;
                    // Both flags are read before the switch, whichever item is chosen. In the
                    // delete branch they decide which extra table an ordinary chat is removed from
                    // when housetype does not settle it.
                    boolean user_qianke = new ChatDbManager(mContext).getUser_qianke(chat.user_key);
                    boolean user_radar = new ChatDbManager(mContext).getUser_radar(chat.user_key);
                    switch (which) {
                    case 0:
                        itemJump(chat);
                        break;
                    case 1:
                        try {
                            // The row leaves the in-memory list first. The database work follows,
                            // and adapter.update and the toast run only if none of that work
                            // throws.
                            list.remove(position);
                            // Secretary notices are removed from both chat_secretary and chat. The
                            // secretary entry in chat_trust then gets its last message and the
                            // remaining new-message count, or is deleted when that count is 0.
                            if ("xf_notice".equals(chat.command)) {
                                new ChatDbManager(mContext).deleteUserChat_Secretary(chat.user_key,
                                        "chat_secretary", chat.purpose);
                                new ChatDbManager(mContext).deleteUserChat_Secretary(chat.user_key,
                                        "chat", chat.purpose);
                                long allcount_secretary = new ChatDbManager(mContext).getALLNewLastCount("secretary");
                                if (allcount_secretary != 0) {
                                    new ChatDbManager(mContext).updateLastMessage(chat.user_key, "secretary");
                                    new ChatDbManager(mContext).updateStateNum_Chat_trust(chat.user_key, allcount_secretary);
                                } else {
                                    new ChatDbManager(mContext).deleteUserChat(chat.user_key, "chat_trust");
                                }

                            } else {
                                // Ordinary chats are removed from chat. They are then removed from
                                // chat_radar when housetype is "callXF" or the user is a radar
                                // user, otherwise from chat_recommend when housetype is "qianke"
                                // or the user is a qianke user. The radar test comes first, so a
                                // user flagged both ways is removed only from chat_radar.
                                new ChatDbManager(mContext).deleteUserChat(chat.user_key, "chat");
                                if ((!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype))
                                        || user_radar) {
                                    new ChatDbManager(mContext).deleteUserChat(chat.user_key, "chat_radar");
                                    // If getALLNewLastCount still reports callXF messages, the
                                    // last message is updated; at 0 the callXF entry in chat_trust
                                    // is deleted instead. The qianke branch below follows the same
                                    // pattern.
                                    if (new ChatDbManager(mContext).getALLNewLastCount("callXF") != 0) {
                                        new ChatDbManager(mContext).updateLastMessage(chat.user_key, "callXF");
                                    } else {
                                        new ChatDbManager(mContext).deleteUserChatType("callXF", "chat_trust");
                                    }
                                } else if ((!StringUtils.isNullOrEmpty(chat.housetype) && "qianke"
                                        .equals(chat.housetype)) || user_qianke) {
                                    new ChatDbManager(mContext).deleteUserChat(chat.user_key, "chat_recommend");
                                    if (new ChatDbManager(mContext).getALLNewLastCount("qianke") != 0) {
                                        new ChatDbManager(mContext).updateLastMessage(chat.user_key, "qianke");
                                    } else {
                                        new ChatDbManager(mContext).deleteUserChatType("qianke", "chat_trust");
                                    }
                                }
                            }
                            adapter.update(list);
                            Utils.toast(mContext, "删除成功");
                        } catch (Exception e) {

                        }
                        break;

                    default:
                        break;
                    }
                    // The dialog is dismissed for either choice, including after a delete that
                    // threw.
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;
        }
    };

    /**
     * 消息列表适配器
     */
    class ChatListAdapter extends BaseListAdapter<Chat> implements android.widget.AbsListView.OnScrollListener {

        public ChatListAdapter(Context context, List<Chat> values) {
            super(context, values);
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ViewHolder viewHolder;
            // A new row is inflated and tagged with a ViewHolder only when no recycled view is
            // passed in; otherwise the stored holder is reused and no lookups are repeated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.chat_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
                viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.iv_findhouse = (ImageView) convertView.findViewById(R.id.iv_findhouse);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Chat chat = mValues.get(position);
            viewHolder.tv_time.setText(Tools.getChatListTime(chat.messagetime));
            // The message text is made visible again because a recycled row may previously have
            // shown any command type.
            viewHolder.tv_message.setVisibility(View.VISIBLE);
            // Chat, image, video and voice rows show the default avatar and the stored nickname
            // for user_key, falling back to agentname when none is found.
            if ("chat".equals(chat.command) || "img".equals(chat.command) || "video".equals(chat.command)
                    || "voice".equals(chat.command)) {
                viewHolder.iv_pic.setBackgroundResource(R.drawable.chat_default_photo);
                nickName = db.queryForChat(chat.user_key);
                if (StringUtils.isNullOrEmpty(nickName)) {
                    viewHolder.tv_name.setText(chat.agentname);
                } else {
                    viewHolder.tv_name.setText(nickName);
                }

                // The count is capped for display: 150 shows "99+", 7 shows "7", and 0 or less
                // hides the badge. Any state other than "1" makes it INVISIBLE, so it still keeps
                // its space.
                if ("1".equals(chat.state)) {//有新消息
                    viewHolder.tv_pic.setVisibility(View.VISIBLE);
                    if (chat.newcount > 99) {
                        viewHolder.tv_pic.setVisibility(View.VISIBLE);
                        viewHolder.tv_pic.setText("99+");
                    } else if (chat.newcount > 0) {
                        viewHolder.tv_pic.setVisibility(View.VISIBLE);
                        viewHolder.tv_pic.setText("" + chat.newcount);
                    } else {
                        viewHolder.tv_pic.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                }

                // Media rows show a bracketed placeholder instead of the message body.
                if ("img".equals(chat.command)) {
                    viewHolder.tv_message.setText("[图片]");
                } else if ("video".equals(chat.command)) {
                    viewHolder.tv_message.setText("[视频]");
                } else if ("voice".equals(chat.command)) {
                    viewHolder.tv_message.setText("[语音]");
                } else if (!StringUtils.isNullOrEmpty(chat.message)) {
                    viewHolder.tv_message.setText(chat.message);
                }
            }

            // Notice rows use the announcement icon and take a fixed title from purpose; any other
            // purpose falls back to housetitle.
            if ("xf_notice".equals(chat.command)) {
                viewHolder.iv_pic.setBackgroundResource(R.drawable.icon_announce);
                if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_qiangdan".equals(chat.purpose)) {
                    viewHolder.tv_name.setText("渠道电商抢单");// 抢单通知消息的提示
                }
                else if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_400_genjin".equals(chat.purpose)) {
                    viewHolder.tv_name.setText("渠道客户400来电提醒");//客户跟进，打400电话的提醒
                } else if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_400_savecontact".equals(chat.purpose)) {
                    viewHolder.tv_name.setText("渠道400客户保存提醒");//客户跟进，保存400客户通话记录
                } else if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_qrxiadan".equals(chat.purpose)) {
                    viewHolder.tv_name.setText("二维码下单提醒");
                } else if (!StringUtils.isNullOrEmpty(chat.purpose) && "liandong_qiangdan".equals(chat.purpose)) { // 连动抢单提醒
                    viewHolder.tv_name.setText("新客户来袭：快抢");
                } else if (!StringUtils.isNullOrEmpty(chat.purpose) && "ptds_qiangdan".equals(chat.purpose)) { // 搜房电商抢单提醒
                    viewHolder.tv_name.setText("搜房电商抢客户");
                } else {
                    viewHolder.tv_name.setText(chat.housetitle);
                }

                viewHolder.tv_message.setVisibility(View.VISIBLE);
                viewHolder.tv_message.setText(chat.message);

                // Unlike the chat branch, a notice badge stays visible whenever state is "1", even
                // when the count is 0 or less, and shows the number as it is.
                if ("1".equals(chat.state)) {
                    viewHolder.tv_pic.setVisibility(View.VISIBLE);
                    if (chat.newcount > 99) {
                        viewHolder.tv_pic.setText("99+");
                    } else {
                        viewHolder.tv_pic.setText(chat.newcount + "");
                    }
                } else {
                    viewHolder.tv_pic.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        /**
         * ViewHolder 内部类
         */
        public class ViewHolder {
            public TextView tv_name;
            public TextView tv_pic;
            public TextView tv_time;
            public TextView tv_message;
            public ImageView iv_pic, iv_findhouse;
        }

        /**
         * 滚动监听 android.widget.AbsListView.OnScrollListener
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int first = lv.getFirstVisiblePosition();
            switch (scrollState) {
            // Only the idle state is handled, so the bottom is checked once scrolling stops.
            case SCROLL_STATE_IDLE: // 停止拖动
                int count = lv.getChildCount();
                int total = this.getCount();
                // The bottom is reached when the last visible child reaches the adapter's last
                // item. For example, first 15 with 6 visible children and 20 items gives 15 + 6 >=
                // 20, which counts as the bottom.
                if ((first + count) >= total) {
                    // 已滑到底部且当前为整页（20条）时加载下一页
                    if (list.size() % 20 == 0) {
                        try {

                            // This task is not stored in listTask, so refresh does not cancel it.
                            new ChatListTask().execute();
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 消息列表异步任务
     */
    private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The no-data view is hidden before each load; onPostExecute shows it again only when
            // page 0 comes back empty.
            ll_nodata.setVisibility(View.GONE);

        }

        @Override
        protected void onPostExecute(ArrayList<Chat> result) {
            super.onPostExecute(result);
            // A cancelled task leaves the list and paging state unchanged.
            if (!isCancelled()) {
                lv.setVisibility(View.VISIBLE);
                if (result != null) {
                    if (result == null || result.size() == 0) {
                        // An empty later page keeps the current rows, _id and PAGE_INDEX, so the
                        // next scroll to the bottom queries from the same cursor again.
                        if (PAGE_INDEX == 0) {
                            ll_nodata.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.GONE);
                        }
                    } else {
                        // Page 0 replaces list with the result object itself; later pages are
                        // appended to the existing list.
                        if (PAGE_INDEX == 0) {
                            list = new ArrayList<Chat>();
                            list = result;
                        } else {
                            list.addAll(result);
                        }
                        // The last row's _id becomes the cursor for the next page.
                        _id = list.get(list.size() - 1)._id;
                        if (adapter == null) {
                            new ChatListAdapter(mContext, list);
                        } else {
                            adapter.update(list);
                        }
                        PAGE_INDEX++;
                    }

                }
            }
        }

        @Override
        protected ArrayList<Chat> doInBackground(Void... params) {
            try {
                // Runs off the main thread. Each known "from" value queries the list type of the
                // same name, while an exception or an unknown value returns null, and
                // onPostExecute then changes nothing but the list's visibility.
                if ("callXF".equals(from)) {
                    return new ChatDbManager(mContext).getAllListRecommendorRadar(_id, "callXF");
                } else if ("qianke".equals(from)) {
                    return new ChatDbManager(mContext).getAllListRecommendorRadar(_id, "qianke");
                } else if ("secretary".equals(from)) {
                    return new ChatDbManager(mContext).getAllListRecommendorRadar(_id, "secretary");
                }

            } catch (Exception e) {
                return null;
            }
            return null;
        }
    }

}
