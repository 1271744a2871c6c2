/*
 * Shows one saved collection item, fetched from the server using the id passed in the intent, and
 * lays out an image, video, voice or text view according to the item's type. onCreate reads the
 * intent extras and starts CollectionDetailAsy. That task's onPostExecute fills the shared fields
 * c_body, c_type, path and videoFileName, which the send, play, copy and video click handlers read
 * later, so those actions depend on that fetch having succeeded. Delete runs through a
 * confirmation dialog and DelCollectionAsy. Send either hands a Chat back to the chat screen or
 * opens a person picker. Voice files are downloaded once per body string, cached in a static map
 * and played through VoiceDecoder, while a Timer drives mHandler to animate the speaker icon.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrinor.app.xfb.activity.chat.ChatSelectPersonActivity;
import solrinor.app.xfb.activity.chat.ChatVideoPlayActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.CollectionDetailInfo;
import solrinor.app.xfb.manager.image.BitmapManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Distance;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.MM_VideoImageView;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 我的收藏详情界面
 */
public class MyCollectionDetailActivity extends BaseActivity {
    private ImageView iv_header_left_collection, iv_detail_del;
    private TextView tv_collection_del, tv_collection_detail_text,tv_collection_detail_name,tv_collection_detail_time,tv_collection_voice_time;
    public TextView tv_video_collection_time,tv_video_collection_desrinfo;
    private RemoteImageView riv_collection_detail_pic,riv_collection_pic;
    private LinearLayout ll_collection_detail_text,ll_collection_voice_all,ll_collection_voice_play;
    private FrameLayout fl_collection_pop_bg,fl_collection_video;
    private RelativeLayout collection_detail_header,rl_collection_pic;
    private PopupWindow mypopView;
    private View myView;
    private Button btn_del, btn_share;
    private String collectid = "1";
    /**
     * Checked by the link spans before opening a URL and set back to false after each span click.
     */
    private boolean flag = false;
    /**
     * c_body is the raw body from the server. For images it is a comma-separated list of URLs. For
     * video and voice it is a semicolon-separated record whose first field is the remote file URL.
     */
    private String c_from,c_body ,c_type,imgFileName;
    /**
     * Image URLs split from c_body. The first one is displayed and all of them go to the picture
     * viewer.
     */
    private String[] c_bodys;
    private SolvivoDialog dialogs;
    /**
     * Filled in onWindowFocusChanged and used to place the popup just below the header. It stays 0
     * until the window first gains focus.
     */
    private int statusbarHeight;
    private ChatDbManager chatDbManager;
    /**
     * The Chat received from the chat screen. When fromchat is "chat" it is modified and sent back
     * as the message to forward.
     */
    private Chat chats;
    Timer mTimer;
    /**
     * fromchat decides where "send" goes. videoFileName is the local video path once downloaded
     * and empty before that. path is the image saved locally. video is the remote video URL. cid
     * is the collection id sent to both server calls.
     */
    private String fromchat,videoFileName,path,video,cid;
    /**
     * Everything after the first ';' in a video body.
     */
    String videoInfoFlag = null;
    private String cVoiceFilePath =  null;
    private ImageView iv_collection_voice;
    /**
     * Non-null only while a voice clip is playing. A new decoder is created only when this is
     * null, and stopping always clears it.
     */
    private VoiceDecoder voiceDecoder;
    /**
     * Voice length in seconds, taken from the third ';' field of c_body. It sets how many ticks
     * the icon animation runs.
     */
    private Integer time;
    private MM_VideoImageView mm_collection_video;
    /**
     * Set by a long press so that the link span click arriving with the same gesture is ignored
     * instead of opening a page.
     */
    private boolean longclick = false;
	/**
	 * Maps a voice body string to its downloaded local file. Because the map is static, a clip
	 * downloaded once is replayed from disk, even after this screen is opened again in the same
	 * process.
	 */
	private static Map<String,String> voicePathMap = new HashMap<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xfb_my_collection_details);
        // Views must be looked up before registerListener attaches handlers to them.
        initview();
        registerListener();
        Analytics.showPageView("新房帮app-2.6.1-我的收藏-详情");
        // cid must be assigned before the task starts, because doInBackground reads it on the
        // worker thread.
        cid = getIntent().getStringExtra("cid");
        fromchat = getIntent().getStringExtra("from");
        chats = (Chat) getIntent().getSerializableExtra("chat");
        new CollectionDetailAsy()
        .execute("378.aspx");

    }

    private void initview() {
        iv_header_left_collection = (ImageView) findViewById(R.id.iv_header_left_collection);
        iv_detail_del = (ImageView) findViewById(R.id.iv_detail_del);
        tv_collection_del = (TextView) findViewById(R.id.tv_collection_del);
        riv_collection_detail_pic = (RemoteImageView) findViewById(R.id.riv_collection_detail_pic);
        tv_collection_detail_name = (TextView) findViewById(R.id.tv_collection_detail_name);
        tv_collection_detail_time = (TextView) findViewById(R.id.tv_collection_detail_time);
        tv_collection_detail_text = (TextView) findViewById(R.id.tv_collection_detail_text);
        ll_collection_detail_text = (LinearLayout) findViewById(R.id.ll_collection_detail_text);
        // The popup content is inflated from a share layout. Its two buttons are reused:
        // btn_share_netfriends acts as delete and btn_share_tonghang acts as send.
        myView = LayoutInflater.from(mContext).inflate(
                R.layout.xfb_invite_share, null);
        fl_collection_pop_bg = (FrameLayout) findViewById(R.id.fl_collection_pop_bg);
        collection_detail_header = (RelativeLayout) findViewById(R.id.collection_detail_header);
        btn_del = (Button) myView.findViewById(R.id.btn_share_netfriends);
        btn_share = (Button) myView.findViewById(R.id.btn_share_tonghang);
        riv_collection_pic =  (RemoteImageView) findViewById(R.id.riv_collection_pic);
        rl_collection_pic = (RelativeLayout) findViewById(R.id.rl_collection_pic);
        mm_collection_video = (MM_VideoImageView) findViewById(R.id.mm_collection_video);
        tv_video_collection_time = (TextView) findViewById(R.id.tv_video_collection_time);
        tv_video_collection_desrinfo = (TextView) findViewById(R.id.tv_video_collection_desrinfo);
        ll_collection_voice_all = (LinearLayout) findViewById(R.id.ll_collection_voice_all);
        ll_collection_voice_play = (LinearLayout) findViewById(R.id.ll_collection_voice_play);
        
        iv_collection_voice = (ImageView) findViewById(R.id.iv_collection_voice);
        tv_collection_voice_time = (TextView) findViewById(R.id.tv_collection_voice_time);
        
        fl_collection_video = (FrameLayout) findViewById(R.id.fl_collection_video);
    }

    private void registerListener() {
        iv_header_left_collection.setOnClickListener(onClicker);
        iv_detail_del.setOnClickListener(onClicker);
        btn_del.setOnClickListener(onClicker);
        btn_share.setOnClickListener(onClicker);
        tv_collection_del.setOnClickListener(onClicker);
        ll_collection_voice_play.setOnClickListener(onClicker);
        // Returning false leaves the long press unconsumed, so the link span may still receive the
        // release. The longclick flag lets that span swallow it.
        tv_collection_detail_text.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				longclick = true;
				copyshow() ;
				return false;
			}
		});
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path goes through here, so the right-slide animation always plays.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /** 弹出框 */
    private void showPop() {
        // Works as a toggle with three cases. The first call creates and shows the popup. A call
        // while it is showing dismisses it and clears the field. A call after it was dismissed by
        // an outside touch rebuilds it and shows it again.
        if (mypopView == null) {
            mypopView = new PopupWindow(myView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

            mypopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mypopView.setOutsideTouchable(true);
            // Anchored top-right with x offset 10 and y equal to the header height plus the status
            // bar height. For example, a 96 px header with a 50 px status bar puts it 146 px from
            // the top.
            mypopView.showAtLocation(collection_detail_header, Gravity.RIGHT
                    | Gravity.TOP,
                    10, collection_detail_header.getHeight() + statusbarHeight);
            // The dimming frame behind the popup is shown here and hidden again by the dismiss
            // listener below.
            fl_collection_pop_bg.setVisibility(View.VISIBLE);
            mypopView.update();
        } else {
            if (mypopView.isShowing()) {
                mypopView.dismiss();
                mypopView = null;
            } else {
                mypopView = null;
                mypopView = new PopupWindow(myView,
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                mypopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mypopView.setOutsideTouchable(true);
                mypopView.showAtLocation(collection_detail_header,
                        Gravity.RIGHT | Gravity.TOP, 10,
                        collection_detail_header.getHeight() + statusbarHeight);
                fl_collection_pop_bg.setVisibility(View.VISIBLE);
                mypopView.update();
            }
        }
        // The listener is attached only when a popup exists. After a toggle-dismiss the field is
        // null and nothing is attached.
        if (mypopView != null) {
            mypopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    fl_collection_pop_bg.setVisibility(View.GONE);
                }
            });
        }
    }

    OnClickListener onClicker = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_header_left_collection:
                // Returns result code 1234 with an intent naming the collection list screen, then
                // closes.
                Intent in = new Intent(MyCollectionDetailActivity.this,MyCollectionPageActivity.class);
                setResult(1234, in);
                MyCollectionDetailActivity.this.finish();
                setResult(200);
                break;
            case R.id.iv_detail_del:
                showPop();
                break;
            case R.id.tv_collection_del:
            	// 你的收藏-删除
            	Analytics.trackEvent("新房帮app-2.6.1-收藏详情", "点击", "删除");
                delshowDialog();
                break;
            case R.id.btn_share_netfriends:
            	// 收藏-删除
            	Analytics.trackEvent("新房帮app-2.6.1-收藏详情", "点击", "删除");
                // The popup is dismissed before the confirmation dialog is shown, so both are
                // never on screen together.
                mypopView.dismiss();
                delshowDialog();

                break;
            case R.id.btn_share_tonghang:
            	// 收藏-发送
            	Analytics.trackEvent("新房帮app-2.6.1-收藏详情", "点击", "发送给好友");
                mypopView.dismiss();
                Intent intent;
				// From chat, the incoming Chat is reused and its command and dataname are set by
				// item type. Other types, such as voice, keep the values the Chat arrived with.
				// c_type must already be set by a successful fetch.
				if ("chat".equals(fromchat)) {
					 intent = new Intent("com.solvivo.xf.intent.chat.refresh");
					if(c_type.equals("text")||c_type.equals("link")){
						chats.command = "chat";
	    				chats.dataname = "";
					}
					else if(c_type.equals("video")){
						chats.command = "video";
						chats.dataname = videoFileName;
					}
					else if(c_type.equals("image")){
						chats.command = "img";
						chats.dataname = path;
					}
					
					chats.message = c_body;
					intent.putExtra("message", chats);
					intent.putExtra("isback", "isback");
					intent.putExtra("transfertype", chats.command);
					intent.putExtra("transferdataname", chats.dataname);
    				// For video, only the part after the first ';' is forwarded. For example,
    				// "u;12;a;b;c;d" forwards "12;a;b;c;d". Images forward an empty message and
    				// everything else forwards the whole body.
    				if( !StringUtils.isNullOrEmpty(chats.command) && "video".equals(chats.command)){
            			String tempVideoInfo = chats.message.substring(chats.message.indexOf(";")+1);
            			intent.putExtra("transfermessage", tempVideoInfo);
            		}
    				else if( !StringUtils.isNullOrEmpty(chats.command) && "img".equals(chats.command)){
    					intent.putExtra("transfermessage", "");
    				}
    				else{
    					intent.putExtra("transfermessage",chats.message);
    				}
					startActivity(intent);
				} else {
					// Outside chat, a fresh Chat carries the item to the person picker. Its
					// command and dataname stay at their defaults for types not matched below.
					intent = new Intent(mContext, ChatSelectPersonActivity.class);
					Chat chat = new Chat();
					if(c_type.equals("text")||c_type.equals("link")){
						chat.command = "chat";
	    				chat.dataname = "";
					}
					else if(c_type.equals("video")){
						chat.command = "video";
						chat.dataname = videoFileName;
					}
					else if(c_type.equals("image")){
						chat.command = "img";
						chat.dataname = path;
					}
					chat.message = c_body;
					intent.putExtra("message", chat);
					startActivity(intent);
				}
                break;
            case R.id.ll_collection_voice_play:
    	    	if(Utils.checkSDCardPresent()){
    	    		if (!StringUtils.isNullOrEmpty(c_body)){
    					// The third ';' field must be an integer. For example, "u;x;8" gives 8
    					// seconds.
    					time = Integer.valueOf((c_body.split(";")[2]));
    	    			ll_collection_voice_play.setBackgroundResource(R.drawable.xfb_genjin_yuyin_bg_h);
    				    // Shows the pressed background, then restores the normal one after 600 ms.
    				    ll_collection_voice_play.postDelayed(new Runnable()
    						{
    					@Override
    					public void run()
    					{
    						ll_collection_voice_play.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.xfb_genjin_yuyin_bg));
    					}
    						}, 600);
    	    			String path = null;
    	    			// Uses a file already downloaded for this exact body string when there is
    	    			// one. Otherwise it downloads first.
    	    			path=voicePathMap.get(c_body);
    	    			if(!StringUtils.isNullOrEmpty(path)){
    		    			// Playback starts only when no decoder exists. If one is already
    		    			// playing, switchPicture below acts as a stop toggle instead.
    		    			if(voiceDecoder == null){
    		    				voiceDecoder = new VoiceDecoder(path);
    							voiceDecoder.startPlay();
    		    			} 
    		    			switchPicture(iv_collection_voice,time,path);
    	    			}else{
    	    		    	// A new cache file name is allocated and the remote URL from field 0
    	    		    	// is downloaded into it. On success the callback records the path
    	    		    	// under c_body and starts playback just like the cached branch. On
    	    		    	// failure it shows a retry toast.
    	    		    	String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
    	    		    	String cVoiceFilePath =  ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
    	    				FilePostDown filePostDown= new FilePostDown(new FileBackDataI(){
    							@Override
    							public void onPostBack(String tempData,boolean flag,Object ext){
    								if(flag){
    									voicePathMap.put(c_body, tempData);
    					    			if(voiceDecoder == null){
    					    				voiceDecoder = new VoiceDecoder(tempData);
    										voiceDecoder.startPlay();
    					    			} 
    					    			switchPicture(iv_collection_voice,time,tempData);
    								}
    								else{
    									Utils.toast(mContext, "语音加载失败请重试!");
    								}
    							}
    						});
    	    				// The download runs only when no map entry exists for this body.
    	    				if(!voicePathMap.containsKey(c_body)){
    	    					filePostDown.execute(new String[]{c_body.split(";")[0],cVoiceFilePath});
    	    				}
    	    			} 
    					
    				}
    	    	}
    	    	break;
            }
        }
    };

    /**
     * 获取状态栏的高度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The top of the visible display frame is the status bar height. It is recomputed on every
        // focus change.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusbarHeight = frame.top;
    }

    /**
     * 是否有SD卡
     */
    public static boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts. Read-only or missing storage returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    protected void copyshow() {
    	// A one-item menu. Choosing index 0 copies the full text shown in the detail view.
    	String[] items = { "复制" };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							String string = tv_collection_detail_text.getText().toString();
						      copy(string, getBaseContext());
						      Toast.makeText(getBaseContext(), "文本已复制到粘贴板", 2000).show();
							break;
						}
					}
				}).show();
	}
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {  
        // Uses the older android.text ClipboardManager API, hence the deprecation suppression.
        // Leading and trailing whitespace is trimmed before copying.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
        cmb.setText(content.trim());
    }
    /**
     * 查看图片详情
     * 
     * @param position
     * @param pics
     */
    private void DetailPic(int position, String[] pics) {
        // The viewer gets the URLs as numbered extras plus a count. For example, two URLs give
        // length 2, picture0 and picture1, along with the given position.
        Intent intent = new Intent(mContext, PeerPicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("length", pics.length);
        bundle.putInt("position", position);
        bundle.putString("c_photo", "c_photo");
        for (int i = 0; i < pics.length; i++) {
            bundle.putString("picture" + i, pics[i]);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice clip still playing when the screen is destroyed.
        if (voiceDecoder != null){
        	voiceDecoder.stopPlay();
        }
        voiceDecoder = null;
    }
    /**
     * 获取收藏详情
     */
    @SuppressLint("NewApi")
	private class CollectionDetailAsy extends
            AsyncTask<String, Void, CollectionDetailInfo> {
        /**
         * The progress dialog shown while loading. It is kept so it can be dismissed on completion
         * or cancel.
         */
        Dialog dialog = null;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The dialog is dismissed only while the activity is not finishing, so it is never
            // closed against a window that is going away.
            if (dialog != null && dialog.isShowing() && MyCollectionDetailActivity.this != null && !MyCollectionDetailActivity.this.isFinishing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
            // Dismissing the progress dialog, for example with the back key, cancels the task. A
            // cancelled AsyncTask calls onCancelled instead of onPostExecute.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CollectionDetailAsy.this.cancel(true);
                }
            });
        }

        @SuppressWarnings("deprecation")
		@Override
        protected CollectionDetailInfo doInBackground(String... params) {
            try {
                HashMap<String, String> pairs = new HashMap<String, String>();
                // Sends the current user id and the collection id. Any exception is printed and
                // null is returned, which onPostExecute reports as a network timeout.
                pairs.put("userid", mApp.getUserInfo_Xfb().userid);
                pairs.put("collectid", cid);
                return HttpApi.getBeanByPullXml("378.aspx", pairs,
                        CollectionDetailInfo.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CollectionDetailInfo result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing() && MyCollectionDetailActivity.this != null && !MyCollectionDetailActivity.this.isFinishing()) {
                dialog.dismiss();
            }
            if (result != null) {
                // Only this result code counts as success. Any other code shows the server's
                // message and leaves the layout unchanged.
                if ("19100".equals(result.result)) {
                    if(!StringUtils.isNullOrEmpty(result.iconurl)){
                    	riv_collection_detail_pic.setNewImage(result.iconurl, false);
                    }else{
                    	riv_collection_detail_pic.setBackgroundResource(R.drawable.xfb_user_default);
                    }
                    if(!StringUtils.isNullOrEmpty(result.c_tempname)){
                    	tv_collection_detail_name.setText(result.c_tempname);
                    }else{
                    	tv_collection_detail_name.setText("");
                    }
                    if(!StringUtils.isNullOrEmpty(result.add_time)){
                    	// Reformats the server time from yyyy-MM-dd HH:mm:ss into yy/MM/dd.
                    	tv_collection_detail_time.setText(getStringFormatDate(result.add_time));
                    }else{
                    	tv_collection_detail_time.setText("");
                    }
                    if(!StringUtils.isNullOrEmpty(result.c_from)){
                    	c_from = result.c_from;
                    }else{
                    	c_from = "";
                    }
                    // An empty or missing body becomes "" so the later split and substring calls
                    // have a string to work on.
                    if(!StringUtils.isNullOrEmpty(result.c_body)){
                    	c_body = result.c_body;
                    }else{
                    	c_body = "";
                    }
                    // When the type is missing, c_type stays as it was and none of the type
                    // layouts below is applied.
                    if(!StringUtils.isNullOrEmpty(result.c_type)){
                    	c_type = result.c_type;
                    	 if ("image".equals(result.c_type)) {
                        	// Image: the popup icon replaces the delete text, and the first URL is
                        	// shown.
                        	c_bodys = c_body.split(",");
                        	iv_detail_del.setVisibility(View.VISIBLE);
                     	    tv_collection_del.setVisibility(View.GONE);
                        	rl_collection_pic.setVisibility(View.VISIBLE);
                        	ll_collection_detail_text.setVisibility(View.GONE);
                			fl_collection_video.setVisibility(View.GONE);
                			ll_collection_voice_all.setVisibility(View.GONE);
                			tv_collection_voice_time.setVisibility(View.GONE);
                        	riv_collection_pic.setNewImage(c_bodys[0], false);
    					    try {
    							// Saves the first image to local storage and adds it to the system
    							// gallery. An empty path is reported as no SD card, and path is
    							// also what "send" uses as the image dataname.
    							path = BitmapManager.saveImg(c_bodys[0]);
    	 					if(!StringUtils.isNullOrEmpty(path)){
    							MediaStore.Images.Media.insertImage(getContentResolver(), path, "", "");
    	 					}else{
    	 						toast("未找到SD卡");
    	 					}
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
                        	// Tapping the picture opens the full viewer with every URL from the
                        	// body.
                        	riv_collection_pic.setOnClickListener(new OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								DetailPic(1, c_bodys);
    							}
    						});
                        }  else if ("video".equals(result.c_type)) {
                        	iv_detail_del.setVisibility(View.VISIBLE);
                        	tv_collection_del.setVisibility(View.GONE);
                        	fl_collection_video.setVisibility(View.VISIBLE);
                        	ll_collection_detail_text.setVisibility(View.GONE);
                        	rl_collection_pic.setVisibility(View.GONE);
                        	ll_collection_voice_all.setVisibility(View.GONE);
                			tv_collection_voice_time.setVisibility(View.GONE);
                        	
                        	String cVideoName = ChatFileCacheManager.getInstance().createVideoFile();
                        	// The download target is prepared up front. videoFileName stays empty
                        	// until the callback returns the downloaded path, which is also what
                        	// gets sent as the video's dataname.
                        	String videoTarget = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + cVideoName;
                        	// An empty value marks the video as not yet downloaded. The click
                        	// handler checks it before playing.
                        	videoFileName = "";
                        	if(!StringUtils.isNullOrEmpty(c_body)){
                        		// Field 0 is the remote URL and the rest is kept as video info.
                        		video = c_body.split(";")[0];
                        		videoInfoFlag= c_body.substring(c_body.indexOf(";")+1);
                        	}
                        	FilePostDown filePostDowns = new FilePostDown(
									new FileBackDataI() {

										@Override
										public void onPostBack(String data, boolean flag, Object ext) {
											if(flag){
												
													//切换本地视频
												videoFileName = data;
												// Builds the thumbnail from the downloaded local
												// file. A null result falls back to the placeholder
												// image.
												Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
												if(thumbnailImg != null ) {
													mm_collection_video.setImageBitmap(thumbnailImg);
												}else{
													mm_collection_video.setImageResource(R.drawable.xfb_chat_not_load_or_upload);
												}
													// Metadata is read only when the body has at least
													// three ';' fields. Otherwise the time and distance
													// labels are hidden.
													if(c_body.split(";").length>2){
														System.out.println("aaa--"+c_body.split(";").length);
														if(!StringUtils.isNullOrEmpty(c_body.substring(c_body.split(";")[0].length() + 1)) && c_body.substring(c_body.split(";")[0].length() + 1).contains(";")){
															// Splits the part after the first field. It needs
															// more than four entries. Entry 1 is the duration in
															// seconds, and entries 2 and 3 are passed to
															// Distance.distance in reverse order.
															String[] tempVideoInfo = c_body.substring(c_body.split(";")[0].length() + 1).split(";");
															if(tempVideoInfo.length>4){
																int videoTime = Integer.valueOf(tempVideoInfo[1]);
																// Durations are shown as 00:SS. For example, 7
																// becomes "00:07" and 12 becomes "00:12".
																if(videoTime>=10){
																	tv_video_collection_time.setText("00:"+videoTime);
																}else{
																	tv_video_collection_time.setText("00:0"+videoTime);
																}
																// The distance is shown only when both values are
																// present and non-negative. Otherwise the label is
																// hidden.
																if(!StringUtils.isNullOrEmpty(tempVideoInfo[3]) && !StringUtils.isNullOrEmpty(tempVideoInfo[2])&&Double.valueOf(tempVideoInfo[3])>=0 && Double.valueOf(tempVideoInfo[2])>=0){
																	tv_video_collection_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
																}else{
																	tv_video_collection_desrinfo.setVisibility(View.GONE);
																}
															}
														}
													}else{
														tv_video_collection_time.setVisibility(View.GONE);
														tv_video_collection_desrinfo.setVisibility(View.GONE);
													}
											}
										}
									});
                        	// Downloads the remote URL into the prepared cache file. The callback
                        	// above receives the local path as its data argument.
                        	filePostDowns.execute(new String[] { video, videoTarget });
                        	mm_collection_video.setOnClickListener(new OnClickListener() {
        						
        						@Override
        						public void onClick(View v) {
        							
        							UtilsLog.e("xfb_dev", "你点击的视频路径为："+c_body.split(";")[0]);
        							// There are three cases. If the video was downloaded and the
        							// body has metadata, the info after field 0 is passed. If it
        							// was downloaded without metadata, an empty info string is
        							// passed. If it has not been downloaded, the intent is filled
        							// but never started, so the tap does nothing.
        							if (hasSdcard()) {
        								Intent videoIntent = new Intent(mContext, ChatVideoPlayActivity.class);
        								if(!StringUtils.isNullOrEmpty(videoFileName) && !videoFileName.equals("fail") && c_body.split(";").length>2){//播放本地视频
        		    						videoIntent.putExtra("videoFileName", videoFileName);
        		    						videoIntent.putExtra("videoInfo", c_body.substring(c_body.split(";")[0].length() + 1));
        		    						startActivity(videoIntent);
        		    					}else if(!StringUtils.isNullOrEmpty(videoFileName) && !videoFileName.equals("fail")){//播放本地视频
        		    						videoIntent.putExtra("videoFileName", videoFileName);
        		    						videoIntent.putExtra("videoInfo", "");
        		    						startActivity(videoIntent);
        		    					}else{
        		    						videoIntent.putExtra("videoFileName", "");
        		    						videoIntent.putExtra("videoInfo", "");
        		    					}
        							} else {
        								Utils.toast(mContext, "手机无SD卡,该功能无法使用");
        							}
        							
        						}
        					});
                        }
                        else if ("voice".equals(result.c_type)) {
                        	// Voice: the delete text replaces the popup icon, so voice items offer
                        	// no send. The label shows field 2 as seconds, for example " 8''".
                        	iv_detail_del.setVisibility(View.GONE);
                        	fl_collection_video.setVisibility(View.GONE);
                        	rl_collection_pic.setVisibility(View.GONE);
                        	ll_collection_detail_text.setVisibility(View.GONE);
                    	    tv_collection_del.setVisibility(View.VISIBLE);
                            ll_collection_voice_all.setVisibility(View.VISIBLE);
                			tv_collection_voice_time.setVisibility(View.VISIBLE);
                			tv_collection_voice_time.setText(" "+c_body.split(";")[2]+"''");
                        }  
                         else if ("text".equals(result.c_type)) {
                        	// Text: URLs in the body become clickable spans.
                        	iv_detail_del.setVisibility(View.VISIBLE);
                			tv_collection_del.setVisibility(View.GONE);
                        	ll_collection_detail_text.setVisibility(View.VISIBLE);
                        	rl_collection_pic.setVisibility(View.GONE);
                			fl_collection_video.setVisibility(View.GONE);
                			ll_collection_voice_all.setVisibility(View.GONE);
                			tv_collection_voice_time.setVisibility(View.GONE);
                			List<String> stringList = new ArrayList<String>();
                			Map<Integer, Integer> mapindex = new HashMap<Integer, Integer>();
                			final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(c_body);
						       Pattern pattern1=Pattern.compile("(((?:https://)|(?:http://)|(?:www))[a-z|A-Z|0-9|\\.|-]+[a-zA-Z]{2,3}[x00-xff|/|.|%|&|\\-|=|\\#|\\!|\\d|\\+|a-z|A-Z|]*)");
						       Matcher m1=pattern1.matcher(c_body);
						       while(m1.find()){
						        // Maps each match's start index to its end index. indexOf finds
						        // the first occurrence, so a URL repeated in the body gives the
						        // same start key and only one span.
						        mapindex.put(c_body.indexOf(m1.group()), c_body.indexOf(m1.group()) + m1.group().length());
						       }
						       Set<Map.Entry<Integer, Integer>> set = mapindex.entrySet();
						       Iterator<Map.Entry<Integer, Integer>> i = set.iterator();
						       while(i.hasNext()){
						    	   final Map.Entry me = i.next();
						    	   // Each span is drawn blue without an underline. A click opens
						    	   // the URL in XfWapDetailActivity unless a long press just
						    	   // happened, in which case it only clears longclick.
						    	   spannableStringBuilder.setSpan(new ClickableSpan() {
						    		   
						    		   @Override
						    		   public void updateDrawState(TextPaint ds) {
						    			   super.updateDrawState(ds);
						    			   ds.setColor(Color.BLUE);
						    			   ds.setUnderlineText(false);
						    		   }
						    		   
						    		   @Override
						    		   public void onClick(View widget) {
						    			   if(longclick){
						    				longclick=false;
						    			   }else{
						    			   if (!flag) {
						    				   Intent intent = new Intent(mContext, XfWapDetailActivity.class);
						    				   intent.putExtra("from", "chat");
						    				   intent.putExtra("xf_url", c_body.substring((Integer)me.getKey(),(Integer)me.getValue()));
						    				   MyCollectionDetailActivity.this.startActivityForAnima(intent);
						    			   }
						    			   flag = false;
						    		   }
						    			}
						    		   
						    	   }, (Integer)me.getKey(), (Integer)me.getValue(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						       }
						       tv_collection_detail_text.setText(spannableStringBuilder);
						       // LinkMovementMethod is needed for the TextView to pass taps to the
						       // ClickableSpans.
						       tv_collection_detail_text.setMovementMethod(LinkMovementMethod.getInstance());
                        	
                        }
                    }
                   
                }else{
                	toast(result.message);
                }
                
            } else {
            	// A null result means the request failed. Every content view is hidden and a
            	// timeout toast is shown.
            	riv_collection_detail_pic.setVisibility(View.GONE);
            	iv_detail_del.setVisibility(View.GONE);
            	fl_collection_video.setVisibility(View.GONE);
            	rl_collection_pic.setVisibility(View.GONE);
            	ll_collection_detail_text.setVisibility(View.GONE);
        	    tv_collection_del.setVisibility(View.GONE);
        	    ll_collection_voice_all.setVisibility(View.GONE);
    			tv_collection_voice_time.setVisibility(View.GONE);
            	toast("网络连接超时");
            }
        }
    }

    /**
     * Deletes the current collection item on the server and closes the screen on success.
     */
    private class DelCollectionAsy extends
    AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {
    	Dialog dialog = null;


    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if (dialog != null && dialog.isShowing() && MyCollectionDetailActivity.this != null && !MyCollectionDetailActivity.this.isFinishing()) {
    			dialog.dismiss();
    		}
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// As in the load task, dismissing this dialog cancels the delete.
    		dialog = Utils.showProcessDialog(mContext, "正在删除,请稍候...");
    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			@Override
    			public void onDismiss(DialogInterface dialog) {
    				DelCollectionAsy.this.cancel(true);
    			}
    		});
    	}

    	@Override
    	protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
    		super.onPostExecute(result);
    		if (dialog != null && dialog.isShowing() && MyCollectionDetailActivity.this != null && !MyCollectionDetailActivity.this.isFinishing()) {
    			dialog.dismiss();
    		}
    		if (result != null) {
                // On the success code, the message is shown, result code 4321 is returned and the
                // screen closes. On any other code, the message is shown and the popup is closed.
                if ("19000".equals(result.result)) {
					toast(result.message);
	    			Intent in = new Intent(MyCollectionDetailActivity.this,MyCollectionPageActivity.class);
	                setResult(4321, in);
	                MyCollectionDetailActivity.this.finish();
                }else{
                	toast(result.message);
    				if (mypopView != null) {
    					mypopView.dismiss();
    				}
                	
                }
    		}
    	}

    	@Override
    	protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
    		// Null on any exception, in which case onPostExecute does nothing visible apart from
    		// closing the dialog.
    		solrinor.app.xfb.entity.Result list = null;
    		try {
    			HashMap<String, String> pairs = new HashMap<String, String>();
    			pairs.put("userid", mApp.getUserInfo_Xfb().userid);
    			pairs.put("collectid", cid);
    			return HttpApi.getBeanByPullXml("379.aspx", pairs,
    					solrinor.app.xfb.entity.Result.class);

    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return list;
    	}
    }
    public void delshowDialog(){
    	// The dialog is stored in the field so that both button handlers can dismiss it.
    	// Confirming starts DelCollectionAsy.
    	dialogs = new SolvivoDialog.Builder(this).setTitle("提示")
				.setMessage("确认删除？").setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogs.dismiss();
								new DelCollectionAsy()
								.execute("379.aspx");
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogs.dismiss();
							}
						}).show();
    }
    /**
     * isStartVoice is true while the icon animation timer runs. voiceFrame is the next icon frame,
     * cycling 0, 1, 2. countdown is the tick count left.
     */
    boolean isStartVoice = false;
	private int voiceFrame = 0;
	private int countdown = 0;
	/**
	 * Runs on the main thread for each timer tick. msg.what picks the frame, msg.arg1 is the
	 * remaining count and msg.obj is the icon view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countdown = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				// Each case sets the following frame index. When the count reaches 0, every case
				// stops the timer and the decoder and leaves frame 03 showing.
				voiceFrame = 1;
				v.setImageResource(R.drawable.xfb_yuyind01);
				if (countdown == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
	    			if (voiceDecoder != null){
	    				voiceDecoder.stopPlay();
	    			}
	    			voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			case 1:
				voiceFrame = 2;
				v.setImageResource(R.drawable.xfb_yuyind02);
				if (countdown == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
	    			if (voiceDecoder != null){
	    				voiceDecoder.stopPlay();
	    			}
	    			voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			case 2:
				voiceFrame = 0;
				v.setImageResource(R.drawable.xfb_yuyind03);
				if (countdown == 0) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					isStartVoice = false;
	    			if (voiceDecoder != null){
	    				voiceDecoder.stopPlay();
	    			}
	    			voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
				}
				break;
			}
		}
	};
	 /**
	  * Toggles playback animation. When idle, it starts a timer that ticks immediately and then
	  * every second. When running, it stops the decoder and the timer and resets the icon.
	  */
	 public void switchPicture(final ImageView mImageView, final int time,String data) {
			if (!isStartVoice) {
				isStartVoice = true;
				mTimer = new Timer();
				TimerTask mTimerTask = new TimerTask() {
					// Starts at time + 2 and is decremented before each send. For time 3 the ticks
					// carry 4, 3, 2, 1, 0, so the animation stops on the fifth tick, about four
					// seconds after starting.
					int i = time + 2;
		
					@Override
					public void run() {
						i--;
						Message msg = new Message();
						msg.what = voiceFrame;
						msg.arg1 = i;
						msg.obj = mImageView;
						mHandler.sendMessage(msg);
					}
				};
				// The timer thread only builds messages. All view changes happen in mHandler on
				// the main thread.
				mTimer.schedule(mTimerTask, 0, 1000);
			} else {
				isStartVoice = false;
				if (voiceDecoder != null){
					voiceDecoder.stopPlay();
				}
				voiceDecoder = null;
				mTimer.cancel();
				mTimer.purge();
				mImageView.setImageResource(R.drawable.xfb_res_yuyin01);
			}
		}
	 /**
	  * Converts a yyyy-MM-dd HH:mm:ss string into yy/MM/dd. If parsing throws for any reason, d
	  * keeps the current time, so today's date is returned.
	  */
	 public static String getStringFormatDate(String date) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat f=new SimpleDateFormat("yy/MM/dd");
			Date d=new Date();
			 try {  
		            d=formatter.parse(date);
			     } catch (Exception e) {  
			    	 e.printStackTrace();
			     }
			 String dateString=f.format(d);  
			return dateString;
		}
}
