/*
 * Builds and shows a dialog of five vertical sliders for accompaniment, mic, echo, reverb and tone
 * levels, each starting from the value MKConfigManager has stored for it. createMenu must run
 * first, because it inflates the view and sets m_Context, and onMenuOpened and setProgress depend
 * on both. Slider moves reach the registered MKSingTunningListener through a 100 ms debounced
 * Handler keyed by the slider's view id. Clicks on the original-sound button are passed on by view
 * id.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.belnolia.HappyKTVM.MKConfigManager;
import com.belnolia.HappyKTVM.R;

// 负责处理总音量调节菜单
public class MKSingTurning implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public interface MKSingTunningListener{
		public void onTunningItemClicked(int Id);
		public void onTunningItemPosChanged(int Id,int pos);
	}
	
	/**
	 * msg.what carries the slider's view id and msg.arg1 its progress, both set in
	 * onProgressChanged; nothing is reported while no listener is set.
	 */
	private Handler m_Handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(m_listener!=null){
				m_listener.onTunningItemPosChanged(msg.what,msg.arg1);
			}
		}
		
	};

	private MKSeekBarVertical m_accompany;
	private MKSeekBarVertical m_mic;
	private MKSeekBarVertical m_echo;
	private MKSeekBarVertical m_speed;
	private MKSeekBarVertical m_tone;
	private MKDialog m_menuDialog;
	private View m_menuView;
	private Context m_Context;

	private MKSingTunningListener m_listener = null;

	public void createMenu(Context context) {
		m_Context = context;
		m_menuView = View.inflate(context, R.layout.activity_sing_turning, null);

		// Each slider gets its stored value before this object is attached as listener, so loading
		// the initial values sends no notifications.
		m_accompany = (MKSeekBarVertical) m_menuView
				.findViewById(R.id.accom_tunning);
		int vol = MKConfigManager
				.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
		m_accompany.setProgress(vol);
		m_accompany.setOnSeekBarChangeListener(this);

		m_mic = (MKSeekBarVertical) m_menuView.findViewById(R.id.mic_tunning);
		vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);
		m_mic.setProgress(vol);
		m_mic.setOnSeekBarChangeListener(this);

		m_echo = (MKSeekBarVertical) m_menuView.findViewById(R.id.echo_tunning);
		vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO);
		m_echo.setProgress(vol);
		m_echo.setOnSeekBarChangeListener(this);

		m_speed = (MKSeekBarVertical) m_menuView
				.findViewById(R.id.speed_tunning);
		// The speed_tunning slider is bound to the reverb key, both here and in setProgress.
		vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_REVERB);
		m_speed.setProgress(vol);
		m_speed.setOnSeekBarChangeListener(this);

		m_tone = (MKSeekBarVertical) m_menuView.findViewById(R.id.tong_tunning);
		vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_TONE);
		m_tone.setProgress(vol);
		m_tone.setOnSeekBarChangeListener(this);

		m_menuView.findViewById(R.id.turning_original).setOnClickListener(this);
	}

	/**
	 * Moves the slider matching the given key; an unknown key changes nothing and a null key
	 * throws. Because listeners are attached, the change is reported back through the debounce
	 * path just like a drag.
	 */
	public void setProgress(String type,int vol){
		if(type.equals(MKConfigManager.PLY_CMD_SETVOL_ACCOM))
		{
			m_accompany.setProgress(vol);
		}
		else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_MICL))
		{
			m_mic.setProgress(vol);
		}
		else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_ECHO))
		{
			m_echo.setProgress(vol);
		}
		else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_REVERB))
		{
			m_speed.setProgress(vol);
		}
		else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_TONE))
		{
			m_tone.setProgress(vol);
		}
	}
	
	public boolean onMenuClosed() {
		boolean ret = false;
		if (m_menuDialog != null) {
			m_menuDialog.dismiss();
			ret = true;
		}
		return ret;
	}
	
	public boolean IsMenuOpened()
	{
		if(m_menuDialog != null)
		{
			return m_menuDialog.isShowing();
		}
		else
		{
			return false;
		}
	}

	public void onMenuOpened() {
		// 声音调节
		if (m_menuDialog == null) {
			m_menuDialog = new MKDialog(m_Context, R.style.menu_option);
			m_menuDialog.setCanceledOnTouchOutside(true);
			m_menuDialog.setContentView(m_menuView);
			Window dialogWindow = m_menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = (int) m_Context.getResources().getDimension(
					R.dimen.px948);
			lp.height = (int) m_Context.getResources().getDimension(
					R.dimen.px850);
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.common_dialog_bg));
		}
		m_menuDialog.show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// 延迟100ms通知，拖动过程中只发送最后一次位置
		m_Handler.removeMessages(seekBar.getId());
		Message msg = m_Handler.obtainMessage(seekBar.getId(), progress, 0);
		m_Handler.sendMessageDelayed(msg, 100);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		// Only the original-sound button is registered for clicks in createMenu, so the id passed
		// on is that button's.
		if(m_listener!=null){
			m_listener.onTunningItemClicked(v.getId());
		}
	}
	
	public void setSingTunningListener(MKSingTunningListener l){
		m_listener = l;
	}
}
