/*
 * Binds an expandable list of follow-up records (CloudGenjinInfo) grouped under string titles, and
 * plays each record's voice note inline. updateData replaces both lists and refreshes the view;
 * getGroupView and getChildView fill rows through a reused ViewHolder. Tapping a voice bar parses
 * the record's voice string and takes a local file path from the static voicePathMap, or downloads
 * the file with FilePostDown first. switchPicture then starts a VoiceDecoder and a Timer whose
 * once-per-second ticks go through mHandler to cycle three drawables until the countdown hits
 * zero. Playback state (isStartVoice, touchId, nowImage, voiceDecoder, mTimer) is shared by
 * switchPicture, mHandler and stopVoice.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

public class ScoopUpCustomerAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private AgentApp mApp;
	private MyCustomerInfo customerInfo ;
	private boolean isQQDS = false;
	/**
	 * Outer index matches groupList, so getChildrenCount and getChildView expect one inner list
	 * per group title.
	 */
	private ArrayList<ArrayList<CloudGenjinInfo>> scoopupchildList = new ArrayList<ArrayList<CloudGenjinInfo>>();
	private List<String> groupList = new ArrayList<String>();
	private final String RENGOU = "认购";
	private final String CHENGJIAO = "成交";
	private final String QIANYUE = "签约";
	private final String RENGOUTAG = "1";
	private List<CloudGenjinInfo> mValues = new ArrayList<CloudGenjinInfo>();
	public VoiceDecoder voiceDecoder=null;
	private ImageView nowImage=null;
	boolean isStartVoice=false;
	
	/**
	 * Frame index 0, 1 or 2 read by the next timer tick; mHandler advances it 0→1→2→0.
	 */
	private int voiceAnimState = 0;
	private int remainingSeconds = 0;
	/**
	 * Holds the id of the row currently playing; getChildView passes the child position as a
	 * string. Empty means nothing is playing.
	 */
	private String touchId = "";//,表示是哪条数据
	
	/**
	 * Static, so every adapter instance shares it for the life of the process; it maps a record's
	 * full voice string to the local file path from a successful download.
	 */
	private static Map<String,String> voicePathMap = new HashMap<String, String>();
	private boolean isExpandeGenjin = false;
	/**
	 * Voice length in seconds parsed on the last click; switchPicture receives it as its countdown
	 * base.
	 */
	private int time;
	public ScoopUpCustomerAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mApp = AgentApp.getSelf();
	}

	public void setCustomerInfo(MyCustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}
	
	public void setQQDS(boolean isQQDS) {
		this.isQQDS = isQQDS;
	}

	/**
	 * Copies the incoming lists into the adapter's own lists rather than keeping the caller's
	 * references, then redraws; isExpandeGenjin controls whether expanded groups show their record
	 * count.
	 */
	public void updateData(List<String> groupList,ArrayList<ArrayList<CloudGenjinInfo>> childList,boolean isExpandeGenjin) {
			scoopupchildList.clear();
			scoopupchildList.addAll(childList);
			this.groupList.clear();
			this.groupList.addAll(groupList);
			this.isExpandeGenjin = isExpandeGenjin;
			notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return scoopupchildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return scoopupchildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list does not rely on ids to
		// track items across updates.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String s = groupList.get(groupPosition);
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_scoop_up_customer_f_item, null);
			viewholder.iv_group_icon_title = (ImageView) convertView.findViewById(R.id.iv_group_icon_title);
			viewholder.tv_group_dingdan_title = (TextView) convertView.findViewById(R.id.tv_group_dingdan_title);
			viewholder.dingdan_line_h = convertView.findViewById(R.id.dingdan_line_h);
			viewholder.ll_genjin_show = (RelativeLayout) convertView.findViewById(R.id.ll_genjin_show);
			viewholder.tv_genjin_number = (TextView) convertView.findViewById(R.id.tv_genjin_number);
			convertView.setTag(viewholder);
		}else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		if (!StringUtils.isNullOrEmpty(groupList.get(groupPosition))) {
			viewholder.tv_group_dingdan_title.setText(groupList.get(groupPosition));
		}else {
			viewholder.tv_group_dingdan_title.setText("");
		}
		// The count panel and up arrow need both the group to be expanded and the isExpandeGenjin
		// flag set from updateData; otherwise the row shows a down arrow and its divider.
		if (isExpanded && isExpandeGenjin) {
			viewholder.ll_genjin_show.setVisibility(View.VISIBLE);
			viewholder.iv_group_icon_title.setBackgroundResource(R.drawable.xfb_arrow_up_light);
			viewholder.dingdan_line_h.setVisibility(View.GONE);
			viewholder.tv_genjin_number.setText("("+getChildrenCount(groupPosition)+")");
		}else {
			viewholder.iv_group_icon_title.setBackgroundResource(R.drawable.xfb_arrow_down_light);
			viewholder.ll_genjin_show.setVisibility(View.GONE);
			viewholder.dingdan_line_h.setVisibility(View.VISIBLE);
		}
		// The last group hides its divider whatever the expanded state.
		if (groupList.size() > 0 && groupList.size() >= 1 && groupPosition == groupList.size()-1) {
			viewholder.dingdan_line_h.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Shared by group and child rows; each layout fills only the fields its own views need, and
	 * the rest stay null.
	 */
	public class ViewHolder {
		public View dingdan_line_h;
		public RelativeLayout ll_genjin_content,ll_genjin_show;
		public TextView tv_group_dingdan_title,tv_genjin_liucheng,tv_genjin_state,tv_genjin_time,tv_voice_time,tv_genjin_text_status,tv_genjin_number;
		public TextView tv_genjin_data,tv_time,tv_genjin_person,tv_genjin_voice_content;
        public ImageView iv_genjin_pos,iv_group_icon_title;
        public TextView tv_genjin_content;
		public LinearLayout ll_voice_play;
		public ImageView iv_icon,iv_voice;
		public View line, line_top;
		public TextView tv_title;
		
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xfb_cloudgenjin_qdds_item, null);
			viewHolder.tv_genjin_time = (TextView) convertView.findViewById(R.id.tv_genjin_time);
			viewHolder.tv_genjin_text_status = (TextView) convertView.findViewById(R.id.tv_genjin_text_status);
			viewHolder.tv_genjin_state = (TextView) convertView.findViewById(R.id.tv_genjin_state);
			viewHolder.tv_genjin_liucheng = (TextView) convertView.findViewById(R.id.tv_genjin_liucheng);
			viewHolder.tv_genjin_content = (TextView) convertView.findViewById(R.id.tv_genjin_content);
			viewHolder.tv_genjin_person = (TextView) convertView.findViewById(R.id.tv_genjin_person);
			
			viewHolder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
			viewHolder.iv_genjin_pos = (ImageView) convertView.findViewById(R.id.iv_genjin_pos);
			viewHolder.ll_voice_play = (LinearLayout) convertView.findViewById(R.id.ll_voice_play);
			viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CloudGenjinInfo genjinInfo = scoopupchildList.get(groupPosition).get(childPosition);
			if (scoopupchildList != null && scoopupchildList.get(groupPosition) != null && scoopupchildList.get(groupPosition).get(childPosition) != null) {
				// A status equal to CHENGJIAO is shown as QIANYUE; any other non-empty status is
				// shown as-is, and an empty one hides the label.
				if (!StringUtils.isNullOrEmpty(genjinInfo.t_status)) {
					if ((CHENGJIAO.equals(genjinInfo.t_status))) {
						viewHolder.tv_genjin_state.setText(QIANYUE);
					}else {
						viewHolder.tv_genjin_state.setText(genjinInfo.t_status);
					}
					viewHolder.tv_genjin_state.setVisibility(View.VISIBLE);
				}else {
					viewHolder.tv_genjin_state.setVisibility(View.GONE);
				}
				
				if (!StringUtils.isNullOrEmpty(genjinInfo.t_editor)) {
					viewHolder.tv_genjin_person.setText("操作人：" + genjinInfo.t_editor);
					viewHolder.tv_genjin_person.setVisibility(View.VISIBLE);
				}else {
					viewHolder.tv_genjin_person.setVisibility(View.GONE);
				}
				
				// A call time is appended to the text after a space; with neither call time nor
				// text the content view is hidden.
				if (!StringUtils.isNullOrEmpty(genjinInfo.t_call_time)) {
					viewHolder.tv_genjin_content.setText(genjinInfo.t_text + " "+ genjinInfo.t_call_time);
				}else if (!StringUtils.isNullOrEmpty(genjinInfo.t_text)) {
					viewHolder.tv_genjin_content.setText(genjinInfo.t_text);
				} else {
					viewHolder.tv_genjin_content.setVisibility(View.GONE);
				}
				
				//语音文件
				if (!StringUtils.isNullOrEmpty(genjinInfo.t_voice)) {
					int index = genjinInfo.t_voice.lastIndexOf("|");
					String cVoiceName=ChatFileCacheManager.getInstance().createVoiceFile();
					String cVoiceFilePath=ChatFileCacheManager.getInstance().getVoicePath()+File.separator+cVoiceName;
			        
					viewHolder.tv_genjin_content.setVisibility(View.GONE);
			        viewHolder.tv_voice_time.setVisibility(View.VISIBLE);
			        // Text that equals the default voice label is not shown next to the voice bar;
			        // any other non-empty text stays visible.
			        if (!StringUtils.isNullOrEmpty(genjinInfo.t_text) && !"语音跟进".equals(genjinInfo.t_text)) {
			        	viewHolder.tv_genjin_content.setVisibility(View.VISIBLE);
			        	viewHolder.tv_genjin_content.setText(genjinInfo.t_text);
					}
			        viewHolder.ll_voice_play.setVisibility(View.VISIBLE);
			        viewHolder.tv_voice_time.setText(genjinInfo.t_voice.substring(index +1,genjinInfo.t_voice.length()) +"\'\' ");
				}else {
					viewHolder.tv_genjin_content.setVisibility(View.VISIBLE);
			        viewHolder.tv_voice_time.setVisibility(View.GONE);
			        viewHolder.ll_voice_play.setVisibility(View.GONE);
				}
				
				// A new listener is set on every bind, so a reused row always plays the record it
				// currently shows.
				viewHolder.ll_voice_play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!Utils.checkSDCardPresent()) {
							Utils.toast(mContext, "手机无SD卡,该功能无法使用");
							return;
						}
						
						// Playback needs a value that starts with "http"; a string with no '|'
						// makes lastIndexOf return -1, so the whole string is parsed as the
						// duration, and the NumberFormatException branch shows the same format
						// toast.
						if (StringUtils.isNullOrEmpty(genjinInfo.t_voice) || !genjinInfo.t_voice.startsWith("http")) {
							Utils.toast(mContext, "语音格式错误!");
							return;
						}
						
						int index = genjinInfo.t_voice.lastIndexOf("|");
						try {
							time = Integer.valueOf(genjinInfo.t_voice.substring(index +1,genjinInfo.t_voice.length()));
						} catch (NumberFormatException e) {
							Utils.toast(mContext, "语音格式错误!");
							return;
						}
						
						// v is the voice bar itself; findViewById on a view also matches that
						// view's own id, so layout is the clicked bar, tinted for 600 ms as press
						// feedback.
						final LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_voice_play);
						ImageView imageveiw = (ImageView) ((LinearLayout)v).findViewById(R.id.iv_voice);
						layout.setBackgroundResource(R.drawable.xfb_genjin_yuyin_bg_h);
						
						layout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.xfb_genjin_yuyin_bg));
							}
						}, 600);
						
						
						String fileLocalPath = voicePathMap.get(genjinInfo.t_voice);
						// A cached file plays at once; if a decoder is already running,
						// switchPicture decides whether this tap stops it or moves playback to
						// this row.
						if (!StringUtils.isNullOrEmpty(fileLocalPath)) {
							if (voiceDecoder ==null) {
								voiceDecoder=new VoiceDecoder(fileLocalPath);
								voiceDecoder.startPlay();
							}
							switchPicture(imageveiw,time,fileLocalPath,childPosition+"");
						}else {
							// A fresh local file name is made for each download; only on success
							// is the path stored in voicePathMap, so a failed download is tried
							// again on the next tap.
							String cVoiceName=ChatFileCacheManager.getInstance().createVoiceFile();
							final String cVoiceFilePath=ChatFileCacheManager.getInstance().getVoicePath()+File.separator+cVoiceName;
							FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
								
								@Override
								public void onPostBack(String filepath,boolean isSuccess, Object obj) {
									if (isSuccess) {
										voicePathMap.put(genjinInfo.t_voice, filepath);
										if (voiceDecoder ==null) {
											voiceDecoder=new VoiceDecoder(filepath);
											voiceDecoder.startPlay();
										}
										switchPicture(imageveiw,time,filepath,childPosition+"");
									}else {
										Utils.toast(mContext, "语音加载失败请重试!");
										return ;
									}
								}
							});
							if (!voicePathMap.containsKey(genjinInfo.t_voice)) {
								// The address passed to the download is the voice string with the
								// "|<seconds>" suffix removed.
								filePostDown.execute(new String[] { genjinInfo.t_voice.substring(0,index),cVoiceFilePath });
							}
						}
					}
				});
				
				if (StringUtils.isNullOrEmpty(genjinInfo.t_datetime)) {
					viewHolder.tv_genjin_time.setText("");
				}else {
					// Reformats the stored timestamp to drop its seconds; an empty value leaves
					// the label blank.
					viewHolder.tv_genjin_time.setText(StringUtils.getStringFormatString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), new SimpleDateFormat("yyyy-MM-dd HH:mm"), genjinInfo.t_datetime));
				}
				
				if (!StringUtils.isNullOrEmpty(genjinInfo.t_audit_name)) {
					viewHolder.tv_genjin_liucheng.setVisibility(View.VISIBLE);
					viewHolder.tv_genjin_liucheng.setText("审核人：" + genjinInfo.t_audit_name);
				}else {
					viewHolder.tv_genjin_liucheng.setVisibility(View.GONE);
				}
				
				if (!StringUtils.isNullOrEmpty(genjinInfo.t_audit_status)) {
					viewHolder.tv_genjin_text_status.setVisibility(View.VISIBLE);
					viewHolder.tv_genjin_text_status.setText(genjinInfo.t_audit_status);
				}else {
					viewHolder.tv_genjin_text_status.setVisibility(View.GONE);
				}
			}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as list items; the voice bar handles its own clicks.
		return false;
	}
	
	/**
	 * 语音状态切换
	 * @param mImageView
	 * @param time
	 * @param data
	 */
	public void switchPicture(final ImageView mImageView,final int time,String data,String touchid){
		// Not playing: the previous row's icon is reset to its idle frame, this row becomes the
		// active one and a countdown timer starts with its first tick at once.
		if(!isStartVoice){
			UtilsLog.e("blj", "adpater switchPicture !isStartVoice touchid="+touchid);
			if(nowImage!=null){
				nowImage.setImageResource(R.drawable.xfb_res_yuyin01);
			}
			this.touchId = touchid;
			this.nowImage=mImageView;
			this.isStartVoice=true;
			mTimer=new Timer();
			TimerTask mTimerTask=new TimerTask() {
				// Starts at time+2 and is decremented before each send, so for time=12 the first
				// tick carries 13 and the 14th tick, about 13 seconds later, carries 0, which ends
				// playback in mHandler.
				int countdown=time+2;
				@Override
				public void run() {
					countdown--;
					Message msg = new Message();
					msg.what = voiceAnimState;
					msg.arg1 = countdown;
					msg.obj = mImageView;
					// The tick runs on the Timer's own thread, so view changes are handed to
					// mHandler instead of being made here.
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		}else{
			// Tapping the row that is already playing stops sound and timer and resets its icon.
			if(touchId.equals(touchid)){
				UtilsLog.e("blj", "adpater switchPicture if(touchId.equals(touchid)) touchid="+touchid);
				this.touchId ="";
				this.isStartVoice=false;
				if (voiceDecoder!=null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder=null;
				mTimer.cancel();
				mTimer.purge();
				mImageView.setImageResource(R.drawable.xfb_res_yuyin01);
			}else{
				// Tapping another row stops the current sound and timer, starts the new file, then
				// calls switchPicture again with isStartVoice now false so the first branch starts
				// a fresh countdown.
				this.isStartVoice=false;
				this.touchId = touchid;
				if (voiceDecoder!=null) {
					voiceDecoder.stopPlay();
				}
				voiceDecoder=null;
				mTimer.cancel();
				mTimer.purge();
				if(voiceDecoder==null){
					voiceDecoder=new VoiceDecoder(data);
					voiceDecoder.startPlay();
				}
				UtilsLog.e("blj", "adpater switchPicture  else{ touchid="+touchid);
				switchPicture(mImageView,time,data,touchid);
			}
		}
	}
	
	/**
	 * Made in switchPicture, cancelled on stop or row switch, and set to null by mHandler once the
	 * countdown reaches zero; stopVoice therefore checks it for null.
	 */
	Timer mTimer;
	/**
	 * 停止音频播放和音频动画
	 */
	public void stopVoice(){
		// Resets all shared playback state so the next switchPicture call takes the start branch;
		// touchId is cleared only when a row icon had been recorded.
		isStartVoice=false;
		if(voiceDecoder!=null){
			voiceDecoder.stopPlay();
		}
		voiceDecoder=null;
		if(mTimer!=null){
			mTimer.cancel();
			mTimer.purge();
		}
		if(nowImage!=null){
			nowImage.setImageResource(R.drawable.xfb_res_yuyin01);
			nowImage = null;
			this.touchId = "";
		}
	}
	
	
	/**
	 * 音频动画显示
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			remainingSeconds = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView) msg.obj;
			// msg.what is the frame chosen when the tick was posted: 0 shows yuyind01, 1 shows
			// yuyind02, 2 shows yuyind03, and each case sets the next state.
			switch (msg.what) {
			case 0:
				voiceAnimState=1;
				v.setImageResource(R.drawable.xfb_yuyind01);
				UtilsLog.e("blj", "adatper mHandler yuyind01 a = 1 b="+remainingSeconds);
				// At zero seconds the same teardown runs in every case: clear touchId, cancel and
				// drop the timer, stop the decoder, and leave the icon on yuyind03.
				if (remainingSeconds==0) {
					touchId="";
					mTimer.cancel();
					mTimer.purge();
					mTimer=null;
					isStartVoice=false;
					if (voiceDecoder!=null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder=null;
					v.setImageResource(R.drawable.xfb_yuyind03);
					UtilsLog.e("blj", "adatper mHandler yuyind03 a = 1 b=0");
				}
				break;
			case 1:
				voiceAnimState=2;
				v.setImageResource(R.drawable.xfb_yuyind02);
				UtilsLog.e("blj", "adatper mHandler yuyind02 a = 2 b="+remainingSeconds);
				if (remainingSeconds==0) {
					touchId="";
					mTimer.cancel();
					mTimer.purge();
					mTimer=null;
					isStartVoice=false;
					if (voiceDecoder!=null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder=null;
					v.setImageResource(R.drawable.xfb_yuyind03);
					UtilsLog.e("blj", "adatper mHandler yuyind03 a = 2 b=0");
				}
				break;
			case 2:
				voiceAnimState=0;
				v.setImageResource(R.drawable.xfb_yuyind03);
				UtilsLog.e("blj", "adatper mHandler yuyind03 a = 0 b="+remainingSeconds);
				if (remainingSeconds==0) {
					touchId="";
					mTimer.cancel();
					mTimer.purge();
					mTimer=null;
					isStartVoice=false;
					if (voiceDecoder!=null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder=null;
					v.setImageResource(R.drawable.xfb_yuyind03);
					UtilsLog.e("blj", "adatper mHandler yuyind03 a =0 b=0");
				}
				break;
			default:
				break;
			}
		};
	};
	
}
