/*
 * Plays one audio file with MediaPlayer. startPlay builds and starts a player only while none is
 * held, and stopPlay stops and releases it only while it is playing, so the player is reused
 * across calls until it is stopped during playback. setFilePath changes the file for the next
 * player that is built.
 */
package com.solvivo.voicerecord;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceDecoder {
	private MediaPlayer mPlayer;
	private String mFileName;
	private final String TAGS = "VoiceDecoder";

	public VoiceDecoder(String fileName) {
		mFileName = fileName;
	}

	public void stopPlay() {
		try {
			// A player that is held but not playing is neither stopped nor released here.
			if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
		} catch (Exception e) {
			// The reference is dropped even if stop or release threw.
			mPlayer = null;
		}

	}
	
	public void reset(){
		if(mPlayer != null)
			mPlayer.reset();
	}

	public void setFilePath(String fileName) {
		mFileName = fileName;
	}
	//开始播放音频
	public void startPlay() {
		if(mPlayer == null){
			mPlayer = new MediaPlayer();
			File mFile = new File(mFileName);
			// With a missing file, the new player stays held without a source, so later startPlay
			// calls skip setup until stopPlay clears it.
			if (mFile.exists()) {
				try {
					mPlayer.reset();
					mPlayer.setDataSource(mFile.getAbsolutePath());
					mPlayer.prepare();
					mPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.e(TAGS, "播放出现异常"+e.toString());
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e(TAGS, "播放出现异常"+e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAGS, "播放出现异常"+e.toString());
				}
			}
		}
	}
	

	public boolean isPlaying(){
		return mPlayer != null && mPlayer.isPlaying();
	}
}
