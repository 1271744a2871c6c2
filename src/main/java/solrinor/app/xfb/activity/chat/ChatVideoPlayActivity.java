/*
 * Plays a local video file with standard media controls. When the "videoInfo" extra carries a
 * position, a distance line is shown as well. onCreate closes the page if the path is missing or
 * the file does not exist, then parses the info, sets up playback and starts it. onPause pauses
 * playback when the page leaves the foreground.
 */
package solrinor.app.xfb.activity.chat;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.File;

import solrinor.app.xfb.utils.Distance;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 播放本地视频："videoFileName" 为文件路径，"videoInfo" 为 "大小;秒数;经度;纬度"(可空)，有位置时显示距离
 */
public class ChatVideoPlayActivity extends BaseActivity {

	private VideoView vv_video;
	private TextView tv_video_desrinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_chat_video_play, 1);
		setTitle("返回", "视频", "");
		vv_video = (VideoView) findViewById(R.id.vv_video);
		tv_video_desrinfo = (TextView) findViewById(R.id.tv_video_desrinfo);
		String videoFileName = getIntent().getStringExtra("videoFileName");
		String videoInfo = getIntent().getStringExtra("videoInfo");
		if (StringUtils.isNullOrEmpty(videoFileName) || !new File(videoFileName).exists()) {
			Utils.toast(mContext, "视频加载失败");
			finish();
			return;
		}
		// The distance line is hidden by default and shown only when the info string parses fully.
		tv_video_desrinfo.setVisibility(View.GONE);
		if (!StringUtils.isNullOrEmpty(videoInfo) && videoInfo.contains(";")) {
			String[] info = videoInfo.split(";");
			// Example "10;5;1.5;2.5" gives latitude 2.5 and longitude 1.5, both non-negative, and
			// Distance.distance receives ("2.5", "1.5"). Fewer than four fields, a negative value
			// or a non-numeric field keeps the line hidden, and that exception is ignored.
			try {
				if (info.length > 3 && Double.valueOf(info[3]) >= 0 && Double.valueOf(info[2]) >= 0) {
					tv_video_desrinfo.setVisibility(View.VISIBLE);
					tv_video_desrinfo.setText(Distance.distance(info[3], info[2]));
				}
			} catch (NumberFormatException e) {
			}
		}
		vv_video.setMediaController(new MediaController(this));
		vv_video.setVideoURI(Uri.fromFile(new File(videoFileName)));
		vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Utils.toast(mContext, "视频无法播放");
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not call a completion listener.
				return true;
			}
		});
		vv_video.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (vv_video != null && vv_video.isPlaying()) {
			vv_video.pause();
		}
	}
}
