/*
 * Keeps one microphone recorder and one player as static state shared by the whole process. Each
 * is opened by its init method and closed by its deinit method. Every method is synchronized on
 * the class, so an init and a deinit never interleave on the same objects. After a failed init the
 * matching object is null, while the channel and rate fields still hold the request. Any reader
 * must therefore check for null before using the recorder or the track.
 */
package com.belnolia.HappyKTVM;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.belnolia.HappyKTVM.util.MKLog;

/**
 * Java 端的音频设备：持有麦克风录音（AudioRecord）和播放（AudioTrack），供引擎读写 PCM。
 * 声道数和采样率字段记录实际打开的设置，MKPlayer 把它们转给引擎。
 */
public class JavaAudioLib {
	private static final String TAG = "JavaAudioLib";

	public static int m_DefaultSampleRate = 44100;

	/**
	 * Filled in by the init methods and 0 until the first init call; any channel count other than
	 * 2 opens the device as mono, but the field keeps the number asked for.
	 */
	public static int m_InChannels = 0;
	public static int m_InSampleRate = 0;
	public static int m_OutChannels = 0;
	public static int m_OutSampleRate = 0;

	/**
	 * Null before the first init, after deinit, and after a failed init.
	 */
	public static AudioRecord m_AudioRecord;
	public static AudioTrack m_AudioTrack;

	/** 打开麦克风录音（16 位 PCM）；失败时 m_AudioRecord 为 null，声道和采样率仍记下所请求的值 */
	public static synchronized void initAudioRecord(int channels, int sampleRate) {
		// Releasing any earlier recorder first means a repeated init replaces it instead of
		// leaving the old one open.
		deinitAudioRecord();
		m_InChannels = channels;
		m_InSampleRate = sampleRate;
		int cfg = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		try {
			// The buffer is twice the larger of the platform minimum and 4096 bytes: a minimum of
			// 3000 gives 8192, 6000 gives 12000, and a negative error code from getMinBufferSize
			// still gives 8192.
			int size = AudioRecord.getMinBufferSize(sampleRate, cfg, AudioFormat.ENCODING_PCM_16BIT);
			m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, cfg,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096) * 2);
			// A constructor that does not throw can still leave the object uninitialized, so the
			// state is checked and the unusable object is released.
			if (m_AudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				m_AudioRecord.release();
				m_AudioRecord = null;
				MKLog.e(TAG, "AudioRecord not initialized");
			}
		} catch (Exception e) {
			// Any exception from construction is logged and swallowed, so the caller only sees the
			// null field.
			m_AudioRecord = null;
			MKLog.e(TAG, "initAudioRecord: " + e);
		}
	}

	/** 打开播放（16 位 PCM，流模式） */
	public static synchronized void initAudioTrack(int channels, int sampleRate) {
		// Uses the same release-then-open order and buffer sizing as initAudioRecord; in stream
		// mode, PCM is pushed with write calls as it is produced.
		deinitAudioTrack();
		m_OutChannels = channels;
		m_OutSampleRate = sampleRate;
		int cfg = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		try {
			int size = AudioTrack.getMinBufferSize(sampleRate, cfg, AudioFormat.ENCODING_PCM_16BIT);
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, cfg,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096) * 2, AudioTrack.MODE_STREAM);
			if (m_AudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				m_AudioTrack.release();
				m_AudioTrack = null;
				MKLog.e(TAG, "AudioTrack not initialized");
			}
		} catch (Exception e) {
			m_AudioTrack = null;
			MKLog.e(TAG, "initAudioTrack: " + e);
		}
	}

	public static synchronized void deinitAudioRecord() {
		if (m_AudioRecord != null) {
			try {
				// stop throws IllegalStateException when recording never started; that is ignored
				// so that release still runs and the field is cleared.
				m_AudioRecord.stop();
			} catch (IllegalStateException e) {
				// 未开始录音
			}
			m_AudioRecord.release();
			m_AudioRecord = null;
		}
	}

	public static synchronized void deinitAudioTrack() {
		if (m_AudioTrack != null) {
			try {
				// As with the recorder, a track that never started must still be released and
				// cleared.
				m_AudioTrack.stop();
			} catch (IllegalStateException e) {
				// 未开始播放
			}
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
	}
}
