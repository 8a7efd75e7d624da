/*
 * Measures audio latency and saves it. startOpitization shows a loading dialog, mutes echo,
 * registers this activity for "testlatency" events and starts the test with the bundled test
 * audio. eventCallback restores the saved echo volume and posts the result to m_Handler 100 ms
 * later. The handler closes the dialog; on a positive result it applies the measured latency to
 * the player and the encoder, saves it to MKConfig and shows a success toast. The callback is
 * unregistered on cancel and in onDestroy.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.belnolia.HappyKTVM.customview.LoadingDialog;
import com.belnolia.HappyKTVM.customview.ToastDialog;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.module.MKRecEncoder;

/**
 * @ClassName AudioOptimizationActivity
 * @Description 音频优化页面
 * 
 */
public class AudioOptimizationActivity extends Activity implements JNIServiceCallback {
	private LoadingDialog m_LoadingDialog;
	private static final String TAG = "AudioOptimizationActivity";
	/**
	 * what value used for the test result message.
	 */
	private static final int AUDIO_OPT = 0x01;
	// 音频优化结果提示
	private ToastDialog m_ToastDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_optimization);

		initDialog();
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.imageView_audio_optimization_return:
			finish();
			break;
		// 开始测试
		case R.id.textView_audio_optimization_start:
			startOpitization();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @MethodName startOpitization
	 * @Description 开始测试
	 * @ReturnType void
	 */
	private void startOpitization() {
		if (null != m_LoadingDialog) {
			m_LoadingDialog.show();
		}
		// Echo is muted during the test; eventCallback restores it from the saved volume.
		MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, 0);
		MKPlayer.setEventCallback("testlatency", this);
		MKPlayer.testLatency(IMKSystem.ResPlayerAudioTestPath);
	}

	/**
	 * 初始化dialog
	 */
	private void initDialog() {
		LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
		builder.setMessage(R.string.audio_optimization_testing);
		m_LoadingDialog = builder.create();
		// The back key cannot dismiss the dialog; the cancel listener runs only if cancel() is
		// called, and it stops the player and unregisters the callback.
		m_LoadingDialog.setCancelable(false);
		m_LoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(TAG, "----->cancel audio optimization");
				MKPlayer.stop();
				MKPlayer.setEventCallback("testlatency", null);
			}
		});

		m_ToastDialog = new ToastDialog(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// arg1 carries the data value reported with the "testlatency" event.
			int code = msg.arg1;
			switch (msg.what) {
			case AUDIO_OPT:
				m_LoadingDialog.dismiss();
				// 测试成功
				if (code > 0) {
					int latency = MKPlayer.getLatency();
					MKPlayer.setLatency(latency);
					// 设置音效延迟值
					MKRecEncoder.changeLatency(latency, latency - 100);
					// Saved to the config so the value persists beyond this screen.
					MKConfig.setValue(MKConfigManager.PLY_CMD_TESTLATENCY, latency);
					MKConfig.save();
					m_ToastDialog.setText(R.string.audio_optimization_success).show();
				} else {
					m_ToastDialog.setText(R.string.audio_optimization_error).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int eventCallback(String event, int data) {
		// The handler was created with the activity on the main thread, so dialog and toast work
		// happens there whatever thread delivers the event.
		Message msg = m_Handler.obtainMessage();
		if (event.equals("testlatency")) {
			Log.d(TAG, "---->audio aptimiztion result = " + data);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO,
					MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO));
			msg.what = AUDIO_OPT;
			msg.arg1 = data;
			m_Handler.sendMessageDelayed(msg, 100);
		}
		// Returns 0 for every event, handled or not.
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so later test events do not reach a destroyed activity.
		MKPlayer.setEventCallback("testlatency", null);
	}
}
