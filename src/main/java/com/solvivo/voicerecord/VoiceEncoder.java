/*
 * Records microphone audio to the given file as AMR_NB with MediaRecorder. While recording, a
 * background thread samples the peak amplitude once a second into voiceVolumeValue, which
 * getCurrentVoiceVolumeValue returns. startRecord reuses an existing recorder by resetting it, and
 * stopRecord ends the sampling loop, stops and releases the recorder.
 */
package com.solvivo.voicerecord;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class VoiceEncoder {
	private MediaRecorder mRecorder;
	private MyVoiceVolume myVoiceVolume;
	private boolean isStop = true;
	private String mFileName;
	private final String TAGS = "VoiceEncoder";
	private int MAX_VU_SIZE = 15;
	private int voiceVolumeValue = 0;

	public VoiceEncoder(String fileName) {
		mFileName = fileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public void reset() {
		if (mRecorder != null)
			mRecorder.reset();
	}

	/**
	 * With an empty file name, the recorder is created or reset but not configured or started, and
	 * no exception is thrown.
	 */
	public void startRecord() throws Exception {
		if (mRecorder == null)
			mRecorder = new MediaRecorder();
		else
			mRecorder.reset();
		if (myVoiceVolume == null)
			myVoiceVolume = new MyVoiceVolume();

		if (!TextUtils.isEmpty(mFileName)) {
			// The format is set before the encoder, as MediaRecorder requires.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				mRecorder.prepare();
				try {
					mRecorder.start();
				} catch (Exception e) {
					throw new Exception("start record is failed");
				}
				isStop = true;
				// Each successful start launches a new sampling thread sharing the same runnable
				// and volume field.
				new Thread(myVoiceVolume).start();
			} catch (IOException e) {
				Log.e(TAGS, "prepare() failed");
				throw new Exception("prepare record is failed");
			}
		}
	}

	/**
	 * 获取当前麦克风获取的音量大小，范围0~(MAX_VU_SIZE-1)
	 */
	private class MyVoiceVolume implements Runnable {
		@Override
		public void run() {
			while (isStop) {
				// Scales the 16-bit peak to 0..14, for example 15 * 16384 / 32768 = 7.
				voiceVolumeValue = MAX_VU_SIZE * mRecorder.getMaxAmplitude() / 32768;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void stopRecord() throws Exception {
		if (mRecorder != null) {
			// The flag is cleared first so the sampling loop ends after its current sleep. If stop
			// throws, the recorder is not released and startRecord later resets it.
			isStop = false;
			try {
				mRecorder.stop();
			} catch (Exception e) {
				throw new Exception("stop record is failed");
			}
			mRecorder.release();
			mRecorder = null;
		}

	}
	
	/**
	 * 获取当前麦克风获取的音量大小，范围0~(MAX_VU_SIZE-1)
	 */
	public int getCurrentVoiceVolumeValue(){
		return voiceVolumeValue;
	}
}
