/*
 * Builds a tuning dialog with five vertical seek bars and forwards the user's changes to a
 * MKPlayerTunningListener. createMenu must run first: it inflates the layout, loads each bar's
 * saved value through MKConfigManager.loadVol, and registers this object for seek and click
 * events. onMenuOpened builds the MKDialog once and later only reshows it. Seek changes reach the
 * listener through a delayed Handler message as the seek bar's view id and progress.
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

public class MKPlayerTurning implements View.OnClickListener,
            SeekBar.OnSeekBarChangeListener {
    public interface MKPlayerTunningListener {
        public void onTunningItemPosChanged(int item, int pos);
        public void onTunningItemClicked(int item);
    }

    private Context m_Context = null;

    private MKDialog m_menuDialog;

    private MKPlayerTunningListener m_listener = null;

    private View m_menuView;

    private MKSeekBarVertical m_accompany;
    private MKSeekBarVertical m_mic;
    private MKSeekBarVertical m_echo;
    private MKSeekBarVertical m_speed;
    private MKSeekBarVertical m_tone;

    /**
     * The no-argument Handler uses the Looper of the thread that constructs this object, so the
     * listener runs on that thread. msg.what carries the seek bar id and arg1 its progress.
     */
    private Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (m_listener != null)
                m_listener.onTunningItemPosChanged(msg.what, msg.arg1);

        }
    };

    /**
     * Saved values are set before this object is registered as listener, so loading them sends
     * nothing to the listener.
     */
    public void createMenu(Context c) {
        m_Context = c;

        m_menuView = View.inflate(c,
                R.layout.activity_player_turning, null);

        m_accompany = (MKSeekBarVertical) m_menuView.findViewById(R.id.accom_tunning);
        int vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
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

        m_speed = (MKSeekBarVertical) m_menuView.findViewById(R.id.speed_tunning);
        vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO);
        m_speed.setProgress(vol);
        m_speed.setOnSeekBarChangeListener(this);

        m_tone = (MKSeekBarVertical) m_menuView.findViewById(R.id.tong_tunning);
        vol= MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_TONE);
        m_tone.setProgress(vol);
        m_tone.setOnSeekBarChangeListener(this);

        m_menuView.findViewById(R.id.turning_original).setOnClickListener(this);
    }

    /**
     * Matches type against the five MKConfigManager command names and updates that bar, and
     * ignores any other type. A matching call before createMenu throws NullPointerException on the
     * null bar.
     */
    public void setProgress(String type, int vol) {
        if (type.equals(MKConfigManager.PLY_CMD_SETVOL_ACCOM)) {
            m_accompany.setProgress(vol);
            return;
        }

        if (type.equals(MKConfigManager.PLY_CMD_SETVOL_MICL)) {
            m_mic.setProgress(vol);
            return;
        }

        if (type.equals(MKConfigManager.PLY_CMD_SETVOL_ECHO)) {
            m_echo.setProgress(vol);
            return;
        }

        if (type.equals(MKConfigManager.PLY_CMD_SETVOL_TEMPO)) {
            m_speed.setProgress(vol);
            return;
        }

        if (type.equals(MKConfigManager.PLY_CMD_SETVOL_TONE)) {
            m_tone.setProgress(vol);
        }
    }


    /**
     * Returns true whenever the dialog has ever been created, even if it was not showing.
     */
    public boolean onMenuClosed() {
        if (m_menuDialog != null) {
            m_menuDialog.dismiss();
            return true;
        }
        return false;
    }

    public boolean IsMenuOpened() {
        if (m_menuDialog != null) {
            return m_menuDialog.isShowing();
        }
        return false;
    }
    /**
     * The dialog is built only on the first call, so a later createMenu changes the fields but not
     * the view this dialog already shows.
     */
    public void onMenuOpened() {
        if (m_menuDialog == null) {
            m_menuDialog = new MKDialog(m_Context,
                    R.style.menu_option);

            m_menuDialog.setCanceledOnTouchOutside(true);

            m_menuDialog.setContentView(m_menuView);
            Window dialogWindow = m_menuDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow
                    .getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = (int) m_Context.getResources()
                    .getDimension(R.dimen.px948); // 宽度
            lp.height = (int) m_Context.getResources()
                    .getDimension(R.dimen.px850);

            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(m_Context
                    .getResources().getDrawable(
                            R.drawable.common_dialog_bg));
        }
        m_menuDialog.show();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // debounce: only the last change within 100 ms reaches the listener
        m_Handler.removeMessages(seekBar.getId());
        // With changes at 0, 40 and 80 ms, the first two messages are removed, and only the 80 ms
        // progress reaches the listener, at 180 ms. Each bar uses its own id as what, so bars do
        // not cancel each other.
        Message msg = m_Handler.obtainMessage(seekBar.getId(),
                progress, 0);
        m_Handler.sendMessageDelayed(msg, 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * createMenu registers only the turning_original view for clicks, and the listener receives
     * the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        if (m_listener != null) {
            m_listener.onTunningItemClicked(v.getId());
        }
    }

    public void setPlayerTunningListener(MKPlayerTunningListener l) {
        m_listener = l;
    }


}
