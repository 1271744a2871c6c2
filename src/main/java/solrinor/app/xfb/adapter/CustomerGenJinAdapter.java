/*
 * Binds a customer's follow-up records to list rows and plays the voice notes attached to them.
 * getView picks one of two row layouts from an app-wide flag and fills in the status, operator,
 * text and voice length. It also wires a voice click handler, and in layout 1 it shows audit
 * fields and opens a detail screen when the row is tapped. A voice click downloads the audio once
 * into a process-wide path map, then hands playback to switchPicture. switchPicture runs a
 * one-second Timer whose ticks reach mHandler, which animates the speaker icon and stops playback
 * when a countdown reaches zero. Playback state (voiceDecoder, mTimer, isStartVoice, touchId,
 * nowImage) is shared by all rows, so starting one note stops the previous one.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.activity.CloudCustomerGenJinDetailActivity;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.entity.CloudGenjinInfo;
import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * The host supplies records through update. It sets customerInfo before layout-1 row taps, because
 * that object is passed to the detail screen.
 */
public class CustomerGenJinAdapter extends BaseAdapter{
	private final String RENGOU="认购";
	private final String CHENGJIAO="成交";
	private final String QIANYUE="签约";
	private final String RENGOUTAG="1";
	private Context mContext;
	private List<CloudGenjinInfo> mValues = new ArrayList<CloudGenjinInfo>();
	private LayoutInflater mInflater = null;
	/**
	 * Decoder for the note now playing, or null when idle. The click handler or switchPicture sets
	 * it, and every stop path clears it.
	 */
	public VoiceDecoder voiceDecoder = null;
	/**
	 * Speaker icon of the row last started. It is reset to the idle image when another row starts
	 * or when stopVoice runs.
	 */
	private ImageView nowImage = null;
	private MyCustomerInfo customerInfo = null;
	private boolean isQQDS = false;
	public void setCustomerInfo(MyCustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	public void setQQDS(boolean isQQDS) {
		this.isQQDS = isQQDS;
	}
	
	Timer mTimer;
	/**
	 * Static, so it is shared by every adapter instance. It maps the raw t_voice value to a
	 * downloaded local file, so a note is fetched once per process and replayed from disk after
	 * that.
	 */
	private static Map<String,String> voicePathMap = new HashMap<String, String>();

	public CustomerGenJinAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mApp = AgentApp.getSelf();
	}

	private AgentApp mApp;


	@Override
	public int getCount() {
		return mValues != null ? mValues.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Yields null at the last index; getView reads mValues directly and does not use this.
		return position!=getCount()-1?(mValues!=null?mValues.get(position):null):null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		// Two types let ListView recycle each layout separately, so a view inflated for one layout
		// is never bound as the other.
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type from the app-wide flag, so one list uses a single
		// layout throughout.
		return mApp.isQudaoDianShang()?1:0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final int viewType = getItemViewType(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (viewType) {
			case 0:
				convertView = mInflater.inflate(R.layout.xfb_cloudgenjin_item, null);
				viewHolder.tv_genjin_data = (TextView) convertView.findViewById(R.id.tv_genjin_data);
				viewHolder.tv_genjin_voice_content = (TextView) convertView.findViewById(R.id.tv_genjin_voice_content);
				viewHolder.tv_genjin_time = (TextView) convertView.findViewById(R.id.tv_genjin_time);
				viewHolder.tv_genjin_state = (TextView) convertView.findViewById(R.id.tv_genjin_state);
				viewHolder.tv_genjin_content = (TextView) convertView.findViewById(R.id.tv_genjin_content);
				viewHolder.tv_genjin_person = (TextView) convertView.findViewById(R.id.tv_genjin_person);
				viewHolder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
				viewHolder.iv_genjin_pos = (ImageView) convertView.findViewById(R.id.iv_genjin_pos);
				viewHolder.ll_voice_play = (LinearLayout)convertView.findViewById(R.id.ll_voice_play);
				viewHolder.ll_genjin_content = (RelativeLayout) convertView.findViewById(R.id.ll_genjin_content);
				viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.xfb_cloudgenjin_qdds_item, null);
				viewHolder.tv_genjin_time = (TextView) convertView.findViewById(R.id.tv_genjin_time);
				viewHolder.tv_genjin_text_status = (TextView) convertView.findViewById(R.id.tv_genjin_text_status);
				viewHolder.tv_genjin_state = (TextView) convertView.findViewById(R.id.tv_genjin_state);
				viewHolder.tv_genjin_liucheng = (TextView) convertView.findViewById(R.id.tv_genjin_liucheng);
				viewHolder.tv_genjin_content = (TextView) convertView.findViewById(R.id.tv_genjin_content);
				viewHolder.tv_genjin_person = (TextView) convertView.findViewById(R.id.tv_genjin_person);
				viewHolder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
				viewHolder.iv_genjin_pos = (ImageView) convertView.findViewById(R.id.iv_genjin_pos);
				viewHolder.ll_voice_play = (LinearLayout)convertView.findViewById(R.id.ll_voice_play);
				viewHolder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
				break;

			default:
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below can capture this row's record.
		final CloudGenjinInfo genjinInfo = mValues.get(position);
		if (!StringUtils.isNullOrEmpty(genjinInfo.t_status)) {
			// A status of 成交 is displayed as 签约; any other non-empty status is shown as it is.
			if(CHENGJIAO.equals(genjinInfo.t_status))
				viewHolder.tv_genjin_state.setText(QIANYUE);
			else
				viewHolder.tv_genjin_state.setText(genjinInfo.t_status);
			viewHolder.tv_genjin_state.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_genjin_state.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(genjinInfo.t_editor)) {
			viewHolder.tv_genjin_person.setText("操作人：" + genjinInfo.t_editor);
			viewHolder.tv_genjin_person.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_genjin_person.setVisibility(View.GONE);
		}

		// When a call time exists it is appended after a space, for example "text 30".
		if (!StringUtils.isNullOrEmpty(genjinInfo.t_call_time)) {
			viewHolder.tv_genjin_content.setText(genjinInfo.t_text+" "+genjinInfo.t_call_time);
		} else {
			viewHolder.tv_genjin_content.setText(genjinInfo.t_text);	
		}
		// t_voice holds a URL, then "|", then the length in seconds. Only the part after the last
		// "|" is used here, for display.
		if (!StringUtils.isNullOrEmpty(genjinInfo.t_voice)) {
			int index = genjinInfo.t_voice.lastIndexOf("|");
			String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
			String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
			// The note replaces the plain content line. The text comes back below only when it is
			// real text rather than the 语音跟进 placeholder.
			viewHolder.tv_genjin_content.setVisibility(View.GONE);
			viewHolder.tv_voice_time.setVisibility(View.VISIBLE);
			if(viewType == 0){
				viewHolder.iv_genjin_pos.setVisibility(View.VISIBLE);
				viewHolder.tv_genjin_voice_content.setVisibility(View.GONE);
				if(!StringUtils.isNullOrEmpty(genjinInfo.t_text)&&!"语音跟进".equals(genjinInfo.t_text)){
					viewHolder.tv_genjin_voice_content.setVisibility(View.VISIBLE);
					viewHolder.tv_genjin_voice_content.setText(genjinInfo.t_text);
				}
			}else{
				if (!StringUtils.isNullOrEmpty(genjinInfo.t_text)&&!"语音跟进".equals(genjinInfo.t_text)) {
					viewHolder.tv_genjin_content.setVisibility(View.VISIBLE);
					viewHolder.tv_genjin_content.setText(genjinInfo.t_text);	
				}
			}
			viewHolder.ll_voice_play.setVisibility(View.VISIBLE);
			// For "url|12" this shows "12'' ".
			viewHolder.tv_voice_time.setText(genjinInfo.t_voice.substring(index + 1, genjinInfo.t_voice.length())+"'' ");
		} else {
			viewHolder.tv_genjin_content.setVisibility(View.VISIBLE);
			viewHolder.tv_voice_time.setVisibility(View.GONE);
			if(viewType == 0){
				viewHolder.tv_genjin_voice_content.setVisibility(View.GONE);
				viewHolder.iv_genjin_pos.setVisibility(View.GONE);
			}
			viewHolder.ll_voice_play.setVisibility(View.GONE);
		}
		
		// Set on every bind, because recycled views would otherwise keep a listener holding
		// another row's record and position.
		viewHolder.ll_voice_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkSDCardPresent()) {
					// Only http values can be downloaded; anything else shows the format-error
					// toast.
					if (!StringUtils.isNullOrEmpty(genjinInfo.t_voice) && genjinInfo.t_voice.startsWith("http")) {
						int index = genjinInfo.t_voice.lastIndexOf("|");
						try {
							// A non-numeric tail after "|" stops here, before any UI change or
							// download.
							time = Integer.valueOf(genjinInfo.t_voice.substring(index + 1,genjinInfo.t_voice.length()));
						} catch (NumberFormatException e) {
							Utils.toast(mContext, "语音格式错误!");
							return;
						}
						// v is the clicked voice layout itself, so this lookup returns v.
						// imageveiw is that row's speaker icon.
						final LinearLayout layout = (LinearLayout)v.findViewById(R.id.ll_voice_play);
						final ImageView imageveiw = (ImageView)((LinearLayout)v).findViewById(R.id.iv_voice);
						// 点击时短暂切换背景
						layout.setBackgroundResource(R.drawable.xfb_genjin_yuyin_bg_h);
						// Restores the normal background 600 ms after the pressed look is set.
						layout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								layout.setBackgroundDrawable(mContext.getResources().getDrawable(
										R.drawable.xfb_genjin_yuyin_bg));
							}
						}, 600);
						
						// A cache hit skips the download and plays the local file at once.
						String path = voicePathMap.get(genjinInfo.t_voice);
						if (!StringUtils.isNullOrEmpty(path)) {
							// A decoder is started only when none exists. If another row is
							// playing, switchPicture stops it and starts this file itself.
							if (voiceDecoder == null) {
								voiceDecoder = new VoiceDecoder(path);
								voiceDecoder.startPlay();
							}
							// The position string identifies the row, so switchPicture can tell a
							// second tap on the same row from a tap on another row.
							switchPicture(imageveiw,time, path,position+"");
						} else {
							String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
							String cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + cVoiceName;
							// On success the callback caches the downloaded path and follows the
							// same play path as a cache hit; on failure it only shows a toast.
							FilePostDown filePostDown = new FilePostDown(new FileBackDataI() {
								@Override
								public void onPostBack(String voicePath, boolean isSuccess, Object flag) {
									if (isSuccess) {
										voicePathMap.put(genjinInfo.t_voice, voicePath);
										if (voiceDecoder == null) {
											voiceDecoder = new VoiceDecoder(voicePath);
											voiceDecoder.startPlay();
										}
										switchPicture(imageveiw,time, voicePath,position+"");
									} else {
										Utils.toast(mContext, "语音加载失败请重试!");
									}
								}
							});
							if (!voicePathMap.containsKey(genjinInfo.t_voice)) {
								// Downloads the URL part before the last "|" into a new file in
								// the chat voice cache directory.
								filePostDown.execute(genjinInfo.t_voice.substring(0, index), cVoiceFilePath);
							}
						}
					} else {
						Utils.toast(mContext, "语音格式错误!");
					}
				} else {
					Utils.toast(mContext, "手机无SD卡,该功能无法使用");
				}
			}
		});
		
		switch (viewType) {
		case 0:
			viewHolder.tv_genjin_data.setText(genjinInfo.t_date);
			// An empty or unparsable timestamp leaves the time blank rather than showing stale
			// text from a recycled view.
			if (StringUtils.isNullOrEmpty(genjinInfo.t_datetime)) {
				viewHolder.tv_genjin_time.setText("");
			} else {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = sdf.parse(genjinInfo.t_datetime);
					viewHolder.tv_genjin_time.setText(StringUtils.getCurrentFormatTime(date));
				} catch (ParseException e) {
					e.printStackTrace();
					viewHolder.tv_genjin_time.setText("");
				}
			}
			// Clears any row-level listener, so tapping a row in this layout does nothing.
			convertView.setOnClickListener(null);
			break;
		case 1:
			if (StringUtils.isNullOrEmpty(genjinInfo.t_datetime)) {
				viewHolder.tv_genjin_time.setText("");
			} else {
				// Reformats the seconds-precision timestamp using the minute-precision pattern.
				viewHolder.tv_genjin_time.setText(StringUtils.getStringFormatString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), new SimpleDateFormat("yyyy-MM-dd HH:mm"), genjinInfo.t_datetime));
			}
			if (!StringUtils.isNullOrEmpty(genjinInfo.t_audit_name)) {
				viewHolder.tv_genjin_liucheng.setVisibility(View.VISIBLE);
				viewHolder.tv_genjin_liucheng.setText("审核人：" + genjinInfo.t_audit_name);
			} else {
				viewHolder.tv_genjin_liucheng.setVisibility(View.GONE);
			}
			if (!StringUtils.isNullOrEmpty(genjinInfo.t_audit_status)) {
				viewHolder.tv_genjin_text_status.setVisibility(View.VISIBLE);
				viewHolder.tv_genjin_text_status.setText(genjinInfo.t_audit_status);
			} else {
				viewHolder.tv_genjin_text_status.setVisibility(View.GONE);
			}
			// Stops any playing note before leaving the screen. It casts mContext to Activity, so
			// this layout needs an Activity context.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮-2.6.1-客户管理-订单详情", "点击", "时间轴详情");
					stopVoice();
					Intent intent=new Intent(mContext, CloudCustomerGenJinDetailActivity.class);
					intent.putExtra("t_status", genjinInfo.t_status);
					intent.putExtra("tid", genjinInfo.t_id);
					intent.putExtra("info", customerInfo);
					Utils.startAnimActivity(intent, (Activity)mContext);
				}
			});
		
			break;

		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Replaces the list contents in place and then redraws.
	 */
	public void update(List<CloudGenjinInfo> arrayList) {
		if (null != mValues) {
			mValues.clear();
		}
		mValues.addAll(arrayList);
		notifyDataSetChanged();
	}

	/**
	 * Only the fields found in the inflated layout are filled. Type 1 leaves tv_genjin_data,
	 * tv_genjin_voice_content and ll_genjin_content null, and type 0 leaves the audit fields null,
	 * so getView guards these with viewType.
	 */
	public class ViewHolder {
		public TextView tv_genjin_data;// 日期
		public TextView tv_genjin_time;// 时间
		public TextView tv_genjin_state;// 跟进状态
		public TextView tv_genjin_content;// 跟进内容
		public TextView tv_genjin_person;// 操作人
		public TextView tv_genjin_liucheng;// 审核人
		public TextView tv_genjin_text_status;// 审核状态
		public TextView tv_voice_time;// 语音时长
		ImageView iv_genjin_pos;
		LinearLayout ll_voice_play;
		public TextView tv_genjin_voice_content;
		RelativeLayout ll_genjin_content;
		ImageView iv_voice;
	}
	/**
	 * Length in seconds of the note clicked last, parsed in the click handler and passed on to
	 * switchPicture.
	 */
	private int time=0;
	boolean isStartVoice = false;
	/**
	 * Next animation frame, 0 to 2. It is read by the timer task when it builds each message and
	 * advanced here, so the icon cycles d01, d02, d03.
	 */
	private int animFrame = 0;
	private int remainingSeconds = 0;
	/**
	 * Built on the adapter's creating thread, so Timer ticks from a background thread update the
	 * ImageView on that thread's looper.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the countdown value the timer task sent with this tick.
			remainingSeconds = Integer.valueOf(msg.arg1);
			ImageView v = (ImageView) msg.obj;
			switch (msg.what) {
			case 0:
				animFrame = 1;
				v.setImageResource(R.drawable.xfb_yuyind01);
				UtilsLog.e("blj", "adatper mHandler yuyind01 a = 1 b=" + remainingSeconds);
				// On the tick that reaches zero the timer is cancelled and dropped, the decoder is
				// stopped, and the icon is left on the d03 frame.
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer=null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
					UtilsLog.e("blj", "adatper mHandler yuyind03 a = 1 b=0");
				}
				break;
			case 1:
				animFrame = 2;
				v.setImageResource(R.drawable.xfb_yuyind02);
				UtilsLog.e("blj", "adatper mHandler yuyind02 a = 2 b=" + remainingSeconds);
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer=null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
					UtilsLog.e("blj", "adatper mHandler yuyind03 a = 2 b=0");
				}
				break;
			case 2:
				animFrame = 0;
				v.setImageResource(R.drawable.xfb_yuyind03);
				UtilsLog.e("blj", "adatper mHandler yuyind03 a = 0 b=" + remainingSeconds);
				if (remainingSeconds == 0) {
					touchId = "";
					mTimer.cancel();
					mTimer.purge();
					mTimer=null;
					isStartVoice = false;
					if (voiceDecoder != null) {
						voiceDecoder.stopPlay();
					}
					voiceDecoder = null;
					v.setImageResource(R.drawable.xfb_yuyind03);
					UtilsLog.e("blj", "adatper mHandler yuyind03 a =0 b=0");
				}
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 当前真正正在播放动画的touch
	 */
	private String touchId = "";
	/**
	 * Plays a state machine on isStartVoice and touchId. When idle it starts the countdown
	 * animation. A tap on the playing row stops it. A tap on another row stops the old note,
	 * starts the new file and calls itself again, and that second call takes the idle branch.
	 */
	public void switchPicture(final ImageView mImageView,final int time,String data,final String touchid){
		if(!isStartVoice){
			UtilsLog.e("blj", "adpater switchPicture !isStartVoice touchid="+touchid);
			// Returns the previously animated icon to its idle image before switching to this row.
			if(nowImage != null)
				nowImage.setImageResource(R.drawable.xfb_res_yuyin01);
			touchId = touchid;
			nowImage = mImageView;
			isStartVoice = true;
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				// 剩余秒数，每秒减一
				int i = time + 2;

				@Override
				public void run() {
					i--;
					Message msg = new Message();
					msg.what = animFrame;
					msg.arg1 = i;
					msg.obj = mImageView;
					mHandler.sendMessage(msg);
				}
			};
			// Ticks start at once and repeat every 1000 ms. With time=3 the counter starts at 5
			// and sends 4, 3, 2, 1, 0, so the stop comes at about 4000 ms, time+1 seconds after
			// start.
			mTimer.schedule(mTimerTask, 0, 1000);
		}else if(touchId.equals(touchid)){
			UtilsLog.e("blj", "adpater switchPicture if(touchId.equals(touchid)) touchid="+touchid);
			touchId ="";
			isStartVoice = false;
			if (voiceDecoder != null) {
				voiceDecoder.stopPlay();
			}
			voiceDecoder = null;
			mTimer.cancel();
			mTimer.purge();
			mImageView.setImageResource(R.drawable.xfb_res_yuyin01);
		}else{
			isStartVoice = false;
			touchId = touchid;
			if (voiceDecoder != null) {
				voiceDecoder.stopPlay();
			}
			voiceDecoder = null;
			mTimer.cancel();
			mTimer.purge();
			if (voiceDecoder == null) {
				voiceDecoder = new VoiceDecoder(data);
				voiceDecoder.startPlay();
			}
			UtilsLog.e("blj", "adpater switchPicture  else{ touchid="+touchid);
			switchPicture(mImageView,time, data,touchid);
		}
	}

	/**
	 * Public stop, also used before leaving for the detail screen. The timer is checked for null
	 * because the handler's zero branch may already have cleared it.
	 */
	public void stopVoice() {
		isStartVoice = false;
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
		}
		voiceDecoder = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		if(nowImage!=null){
			nowImage.setImageResource(R.drawable.xfb_res_yuyin01);
			nowImage = null;
			touchId = "";
		}
	}

}
