/*
 * Wraps an iFlytek SpeechRecognizer in a lazily created singleton that turns one spoken phrase
 * into text for a VoiceSearchListener. startListening stores the listener, clears the collected
 * result, reapplies the recognizer parameters and starts recording. The SDK's RecognizerListener
 * callbacks are forwarded to that listener. Partial results are concatenated into m_Result and
 * delivered trimmed once the last one arrives; stopListening and cancel end a session early.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class MKMiniSpeech
{
	private static String TAG = "MKMiniSpeech";

	// 听写对象
	private SpeechRecognizer mIat;

	/**
	 * Shared instance; only the Context from the first getInstance call is used for the recognizer
	 * and the cache path, and later contexts are ignored.
	 */
	private static MKMiniSpeech m_MKIflytek;

	/**
	 * Text gathered across onResult calls for the current session; startListening resets it.
	 */
	private String m_Result = "";
	/**
	 * 录音缓存文件
	 */
	private String m_CachePath;
	private VoiceSearchListener voiceSearchListenerListener;

	public interface VoiceSearchListener
	{
		/**
		 * 听写开始说话
		 */
		public void onBeginOfSpeech();

		/**
		 * 音量变化事件
		 */
		public void onVolumeChanged(int volume);

		/**
		 * 听写识别成功，在这里处理
		 * 
		 * @param result 结果
		 */
		public void onSuccess(String result);

		/**
		 * 结束说话
		 */
		public void onEndOfSpeech(String Msg);

		/**
		 * 启动识别引擎失败错误事件监听
		 * 
		 * @param msg 错误消息
		 */
		public void onError(String msg);

	}

	public static MKMiniSpeech getInstance(Context context)
	{
		MyLog.i(TAG, "getInstance");
		if (m_MKIflytek == null)
		{
			m_MKIflytek = new MKMiniSpeech(context);
		}
		return m_MKIflytek;
	}

	private MKMiniSpeech(Context context)
	{
		MyLog.i(TAG, "MKIflytek 执行构造方法");

		// mInitListener is a field initializer, so it is already assigned by the time the
		// constructor body passes it here.
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);

		m_CachePath = context.getCacheDir().getAbsolutePath() + "/iflytek/wavaudio.pcm";
	}

	public void startListening(VoiceSearchListener listener)
	{
		voiceSearchListenerListener = listener;
		m_Result = "";
		setParam();
		int ret = mIat.startListening(recognizerListener);

		// A non-zero start code goes to the listener's onError with the code in the message; a
		// zero code is only logged.
		if (ret != 0)
		{
			MyLog.e(TAG, "start:听写失败,错误码：" + ret);
			if (voiceSearchListenerListener != null)
				voiceSearchListenerListener.onError("听写失败,错误码：" + ret);
		} else
		{
			MyLog.i(TAG, "开始录音");
		}

	}

	public void stopListening()
	{
		// The stop is requested only while the recognizer is recording, so calling this when idle
		// does nothing.
		if (mIat.isListening())
		{
			mIat.stopListening();
		}
	}

	public void cancel()
	{
		mIat.cancel();
	}

	/**
	 * 参数设置
	 */
	private void setParam()
	{
		// 设置语言
		mIat.setParameter("language", "zh_cn");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "0");

		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", m_CachePath);

	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener()
	{

		@Override
		public void onBeginOfSpeech()
		{
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			MyLog.i(TAG, "onBeginOfSpeech");
			if (voiceSearchListenerListener != null)
				voiceSearchListenerListener.onBeginOfSpeech();
		}

		@Override
		public void onError(SpeechError error)
		{
			MyLog.e(TAG, "recognizerListener:onError() " + error.getPlainDescription(true));
			if (voiceSearchListenerListener != null)
				voiceSearchListenerListener.onError(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech()
		{
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			MyLog.i(TAG, "onEndOfSpeech");
			if (voiceSearchListenerListener != null)
				voiceSearchListenerListener.onEndOfSpeech("onEndOfSpeech");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast)
		{
			String text = JsonParser.parseIatResult(results.getResultString());

			// Each callback carries a fragment; e.g. fragments 你好 and 世界 arriving in turn leave
			// m_Result as 你好世界, which only the isLast call passes on.
			m_Result += text;

			if (isLast)
			{
				if (voiceSearchListenerListener != null)
					voiceSearchListenerListener.onSuccess(m_Result.trim());

				MyLog.i(TAG, "onResult：" + m_Result);
			}
		}

		@Override
		public void onVolumeChanged(int volume)
		{
			if (voiceSearchListenerListener != null)
				voiceSearchListenerListener.onVolumeChanged(volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
		{
		}
	};

	private InitListener mInitListener = new InitListener()
	{

		@Override
		public void onInit(int code)
		{
			Log.i(TAG, "SpeechRecognizer init() code = " + code);
			// A failed initialisation is only logged; nothing here prevents later startListening
			// calls.
			if (code != 0)
			{
				MyLog.e(TAG, "初始化失败,错误码：" + code);
			}
		}
	};

}
