/*
 * Shows the result screen after a song is sung: the score, a playback bar for the recording,
 * tuning controls, and save, upload and re-sing actions. Player events come in through
 * eventCallback and become messages on activityMsgHandler, which polls updatePlayerView every 500
 * ms while playing. Query results arrive through onMsgNotify and are shown by m_Handler. Player
 * volume and tone settings are backed up in onCreate and restored in stopActivity, which is the
 * single exit path. stopActivity also writes the record row and deletes it when the user never
 * saved or uploaded.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.customview.MulPopupWindow;
import com.belnolia.HappyKTVM.customview.UserScoreView;
import com.belnolia.HappyKTVM.dataservice.PlayerQuery;
import com.belnolia.HappyKTVM.dataservice.RecordSongQuery;
import com.belnolia.HappyKTVM.dataservice.SongInfoQuery;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.util.MKLog;
import com.belnolia.HappyKTVM.util.MKTime;
import com.belnolia.HappyKTVM.widget.MKHandler;
import com.belnolia.HappyKTVM.widget.MKSingTurning;

import java.io.File;

public class SingScoreActivity extends Activity implements JNIServiceCallback, MyListener, MKSingTurning.MKSingTunningListener {
	private static final String TAG = "SingScoreActivity";

	/* 调节窗 */
	private MKSingTurning m_PlayerTurning;
	private TextView textView_sing_score_num;
	private ImageView imageView_sing_score_play;
	private TextView textView_score_play_time;
	private ProgressBar m_player_process;
	/**
	 * Set by onPause and cleared by onResume; onStart and onStop use it to decide between
	 * pause/resume and stop/finish.
	 */
	private boolean m_activityPaused = false;

	private MulPopupWindow m_UploadTypePop;

	/**
	 * Becomes true after save or upload; once true, back exits directly and stopActivity keeps the
	 * record row.
	 */
	private boolean m_recFileSaved = false;
	/**
	 * Guards stopActivity so its database writes, config restore and finish run at most once, even
	 * if back, the dialog and replay all reach it.
	 */
	private boolean m_stopActivity = false;

	/* 从上一Activity中传递过来的参数 */
	private String mcur_netsavepath = null;
	private String mcur_songpath = null;
	private String mcur_recpath = null;
	private String mcur_playtype = null;
	private String mcur_playname = null;
	private String mcur_singername = null;
	private int mcur_playsongindex = 0;
	private int mcur_playsharesongindex = 0;
	private int mcur_songstoptime = 0;
	/**
	 * Wall-clock start of MV playback in ms, adjusted by resume to skip paused time; zero means
	 * not yet started.
	 */
	private long mcur_mvplaybartime = 0;
	/**
	 * Moment pause succeeded, consumed and reset to zero by resume.
	 */
	private long mcur_mvpausetime = 0;
	private int mcur_recsongindex = 0;

	/* 录音参数 */
	private int mcur_recaccomvol = 0;
	private int mcur_recvocalvol = 0;
	private int mcur_rececho = 0;
	private int mcur_recreverb = 0;
	private int mcur_rectone = 0;

	/* 调音的备份以便点唱放音的时候使用 */
	private int mcur_recaccomvolbak = 0;
	private int mcur_rectonebak = 0;
	private int mcur_recmicbak = 0;
	private int mcur_score = 0;

	private SongInfoQuery songQuery;

	/**
	 * Receives results posted by the three-argument onMsgNotify, with the query token read from
	 * the message's data bundle.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {

				case 10: {
					// onCreate starts the beat query with its flag set to true; when the result
					// message arrives, the query is called again with false and the returned text
					// is shown with a percent sign.
					if (token.equals("song_score")) {
						String name = songQuery.GetBeatString(false, SongInfoQuery.SONGINFO_QUERY_BEAT,
								mcur_playsongindex, mcur_score, "song_score");

						textView_sing_score_num.setText(name+"%");

					}
					break;
				}

			}
		}

	};

	private PlayerQuery m_PlayerQuery = null; /* 录音数据库查询实例 */

	
	/**
	 * Handles delayed player events from eventCallback. 11 means play and restarts the 500 ms
	 * polling. 5 means stop, which cancels polling and resets the time label and bar.
	 */
	private MKHandler activityMsgHandler = new MKHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Message.obtain();
			try {
				switch (msg.what) {
				case 1: {
					updatePlayerView();
					// Reschedules itself, giving a 500 ms polling loop started by a play event.
					// Stop events cancel it; updatePlayerView does nothing unless playing.
					activityMsgHandler.sendEmptyMessageDelayed(1, 500);
					break;
				}
				case 5: {
					// Cancels polling before resetting the display, so a pending tick cannot
					// overwrite the zeroed bar.
					activityMsgHandler.removeMessages(1);

					textView_score_play_time.setText("00:00/"
							+ MKTime.ms2Format_MM_SS(mcur_songstoptime));
					m_player_process.setProgress(0);
					break;
				}
				case 11: {
					// Removes any queued tick first, so repeated play events still leave only one
					// polling chain.
					activityMsgHandler.removeMessages(1);
					activityMsgHandler.sendEmptyMessageDelayed(1, 500);
					break;
				}

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Registered in onCreate for "stop", "play" and "pause"; only the first two are acted on. Each
	 * is posted 200 ms later to the handler. For stops, arg2 records whether the player reported
	 * an ended stop.
	 */
	public int eventCallback(String eventname, int value) {
		MKLog.debug("eventCallback = " + eventname);
		if (eventname.equals("play")) {
			MKLog.debug("PLY_EVENT_PLAY ");
			Message m = Message.obtain();
			m.what = 11;
			m.arg1 = value;
			activityMsgHandler.sendMessageDelayed(m, 200);
		} else if (eventname.equals("stop")) {
			MKLog.debug("PLY_EVENT_STOP");
			Message m = Message.obtain();
			m.what = 5;
			m.arg1 = value;
			if (MKPlayer.isEndedStop()) {
				m.arg2 = 1;
			} else {
				m.arg2 = 0;
			}

			activityMsgHandler.sendMessageDelayed(m, 200);
		}

		return 0;
	}
	
	/**
	 * Runs at most once per activity. It writes the final record values, then restores the
	 * backed-up settings, stops the player and unregisters callbacks. A record that was never
	 * saved or uploaded is deleted before finish.
	 */
	private void stopActivity()
	{
		if(m_stopActivity){
			return;
		}
		m_stopActivity = true;		
		
		// Written before the restore below, so the record keeps the values tuned on this screen
		// rather than the backed-up ones.
		m_PlayerQuery.m_UpdateRecordSongInfo(-1, -1, mcur_score, System.currentTimeMillis()/1000, mcur_songstoptime,
				                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM),
				                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
				                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO),
				                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
				                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE),-1,-1);
		
		MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvolbak);
		MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectonebak);
		MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_MICL, mcur_recmicbak);
		
		stop();
		MKPlayer.setEventCallback("stop", null);
		MKPlayer.setEventCallback("play", null);
		MKPlayer.setEventCallback("pause", null);
		
		if(!m_recFileSaved){
			/* 删除未保存的歌曲记录信息 */
			m_PlayerQuery.m_DeleteLastRecordSong();
		}
		finish();
	}
	
	/**
	 * Only acts while playing. Example: at 45000 ms of 180000 ms the bar is set to
	 * 45000*100/180000 = 25.
	 */
	private void updatePlayerView() {
		String cur_state = MKPlayer.getPlayState();
		if (cur_state.equals(MKPlayer.m_statePlaying)) {
			int curplaytime = 0;
			int maxplaytime = 0;
			// For MV songs, progress is measured as wall-clock time since the first playing tick,
			// less time spent paused.
			// Zero in mcur_mvplaybartime means not yet started; playBackRec resets it.
			if (isMVSong()) // mp4文件没法取进度条值
			{
				if (mcur_songstoptime != 0) {
					if (mcur_mvplaybartime == 0) {
						mcur_mvplaybartime = System.currentTimeMillis();
					}
					// Clamped just below, so an MV running past mcur_songstoptime shows the full
					// length rather than an overrun.
					curplaytime = (int) (System.currentTimeMillis() - mcur_mvplaybartime);
					maxplaytime = mcur_songstoptime;
				}
			} else {
				// Non-MV playback takes position and length from the player itself.
				curplaytime = MKPlayer.getPlayTime();
				maxplaytime = MKPlayer.getTotalTime();
			}
			if (curplaytime > maxplaytime) {
				curplaytime = maxplaytime;
			}
			String curpos = MKTime.ms2Format_MM_SS(curplaytime);
			String maxpos = MKTime.ms2Format_MM_SS(maxplaytime);
			textView_score_play_time.setText(curpos + "/" + maxpos);
			// Skips the bar update when no length is known, avoiding a division by zero.
			if (maxplaytime > 0) {
				m_player_process.setProgress((curplaytime * 100) / maxplaytime);
			}
		}
	}
	
	/**
	 * Sets the player up for audio-only playback without staff or lyrics, then picks one of two
	 * modes. An MV whose song path does not end in ".mp3" plays mcur_recpath alone in song mode
	 * with recording off. Anything else plays in record mode, where the song file and the
	 * recording are given separately.
	 */
	private void playBackRec() {
		String songpath = mcur_songpath;
		MKLog.w(TAG, "playBackRec");
		MKPlayer.setPlayerType("mus");
		MKPlayer.setViewVisible(MKPlayer.VIEW_NONE);
		MKPlayer.enableStaff(false);
		MKPlayer.enableLyric(false);
		MKPlayer.setSPSoundEffect(true);

		if (isMVSong() && !mcur_songpath.endsWith(".mp3")) {
			// Resets the MV clock so updatePlayerView starts timing again from the first playing
			// tick.
			mcur_mvplaybartime = 0;
			MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);
			MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
			MKPlayer.setPlayPara("filepath", mcur_recpath);
			MKPlayer.setPlayPara("recpath", "");
			MKPlayer.setPlayPara("savepath", "");
			MKPlayer.setPlayPara("recon", "off");
		} else {
			MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 1);
			MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeRec);
			// A downloaded copy at mcur_netsavepath replaces the song path only if that file
			// exists on disk.
			if (mcur_netsavepath != null) {
				File file = new File(mcur_netsavepath);
				if (file.exists()) {
					songpath = mcur_netsavepath;
				}
			}
			MKPlayer.setPlayPara("filepath", songpath);
			MKPlayer.setPlayPara("recpath", mcur_recpath);
			MKPlayer.setPlayPara("savepath", "");
			// The recorded voice track plays at the saved mic level, matching
			// onTunningItemPosChanged, which sets REC and MICL together.
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL));
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB));
		}
		MKPlayer.play();
	}

	/**
	 * Calls the player only when it is not already stopped; returns 0 in that case, otherwise the
	 * player's return value.
	 */
	private int stop() {
		int retval = 0;
		String play_state = MKPlayer.getPlayState();
		if (!play_state.equals(MKPlayer.m_stateStopped)) {
			retval = MKPlayer.stop();
		}
		return retval;
	}
	
	/**
	 * Does nothing unless playing. After a successful pause it polls the state up to 31 times with
	 * 100 ms sleeps between checks, so it can block the calling thread for about 3 s until the
	 * player reports paused.
	 */
	private void pause() {
		String play_state = MKPlayer.getPlayState();
		if (!play_state.equals(MKPlayer.m_statePlaying)) {
			return;
		}
		int retval = MKPlayer.pause();

		int count = 30;// 读取暂停状态多少次

		if (0 == retval) {
			// Stamped before polling so resume can subtract the whole paused span from the MV
			// clock.
			mcur_mvpausetime = System.currentTimeMillis();
			while (true) {
				MKPlayer.updateSelf(0);
				play_state = MKPlayer.getPlayState();
				if (play_state.equals(MKPlayer.m_statePaused)) {
					break;
				}
				count--;
				if (count < 0) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when the player was paused. Example: MV clock started at 10000, paused at
	 * 40000, resumed at 55000; the start moves to 25000, so elapsed time stays 30000.
	 */
	private boolean resume() {
		boolean flag = false;
		String play_state = MKPlayer.getPlayState();
		if (play_state.equals(MKPlayer.m_statePaused)) {
			if (mcur_mvplaybartime != 0 && mcur_mvpausetime != 0) {
				mcur_mvplaybartime += System.currentTimeMillis() - mcur_mvpausetime;
			}
			mcur_mvpausetime = 0;
			MKPlayer.resume();
			flag = true;
		}
		return flag;
	}

	/**
	 * Passes the song details on to PointPlaySongActivity for another take. stopActivity runs
	 * first, so an unsaved record is deleted and settings are restored before the new screen
	 * starts.
	 */
	private boolean replay() {
		Intent intent = new Intent(SingScoreActivity.this, PointPlaySongActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("songname", mcur_playname);
		bundle.putString("singername", mcur_singername);
		bundle.putString("playtype", mcur_playtype);
		bundle.putInt("songindex", mcur_playsongindex);
		bundle.putInt("shareindex", mcur_playsharesongindex);
		bundle.putString("songpath", mcur_songpath);
		bundle.putString("recpath", mcur_recpath);

		intent.putExtras(bundle);
		stopActivity();
		startActivity(intent);

		return true;

	}

	/**
	 * True only when mcur_playsongindex equals 100000000.
	 */
	private boolean isVoiceRec() {
		return !(mcur_playsongindex != 100000000);
	}

	/**
	 * True for indexes from 1000000 to 99999999 inclusive; used both for MV timing and for
	 * choosing the playback mode.
	 */
	private boolean isMVSong() {
		return (mcur_playsongindex >= 1000000 && mcur_playsongindex <= 99999999);
	}

	/**
	 * Fills the upload bundle from row 0 of the first page of a record query. Voice recordings
	 * take file and rec paths from this activity's fields; other recordings take them from the
	 * database row.
	 */
	private void getUploadPara(Bundle b, boolean isstartgd) {
		/* 从数据库读取记录 */
		RecordSongQuery m_Query = new RecordSongQuery(this, this, 1, 9, "");
		m_Query.getOnePage(0);

		b.putString("songName", m_Query.GetSongName(0));
		b.putString("singerName", m_Query.GetSingerName(0));
		b.putString("nickName", m_Query.GetSingerName(0));

		b.putInt("songIndex", m_Query.GetSongIndex(0));

		if (isVoiceRec()) {
			b.putString("filePath", mcur_songpath);
			b.putString("recPath", mcur_recpath);
			b.putString("outFile", m_Query.GetRecordMp3Path(0));
			b.putInt("isMTV", 0);
			b.putInt("isCamera", m_Query.GetCameraFlag(0));
			b.putInt("score", m_Query.GetScore(0));
			b.putInt("time", m_Query.GetTime(0));
		} else {
			b.putString("filePath", m_Query.GetRecordMusPath(0));
			b.putString("recPath", m_Query.GetRecordFilePath(0));
			b.putString("outFile", m_Query.GetRecordMp3Path(0));
			b.putInt("isMTV", m_Query.GetMvFlag(0));
			b.putInt("isCamera", m_Query.GetCameraFlag(0));
			b.putInt("score", m_Query.GetScore(0));
			b.putInt("time", m_Query.GetTime(0));
		}

		b.putInt("accomVol", m_Query.GetAccomVol(0));
		b.putInt("vocalVol", m_Query.GetVocalVol(0));
		b.putInt("echo", m_Query.GetEcho(0));
		b.putInt("reverb", m_Query.GetReverb(0));	
		b.putInt("tone", m_Query.GetTone(0));

		// A parent of -1 marks a solo recording; any other value marks it as a duet.
		int parentIndex = m_Query.GetDuetFrom(0);
		b.putInt("parent", parentIndex);
		if (parentIndex == -1) {
			b.putInt("isDuet", 0);
		} else {
			b.putInt("isDuet", 1);
		}
		if (isstartgd) {
			b.putInt("isStartDuet", 1);
		} else {
			b.putInt("isStartDuet", 0);
		}
	}

	/*
	 * *******************************************************************
	 * 以下Android生命周期事件
	 * ********************************************************************
	 */

	protected void onStart() {
		MKLog.w(null, "SingScoreActivity onStart Begin");
		super.onStart();
		// Coming back after onPause, playback must be resumable; if the player is not paused, the
		// screen ends instead of staying with nothing to play.
		if (m_activityPaused) {
			if (!resume()) {
				stopActivity();
			}
		}
		MKLog.w(null, "SingScoreActivity onStart End");
	}

	protected void onStop() {
		MKLog.w(null, "SingScoreActivity onStop Begin");

		// Android calls onPause before onStop, so the flag is normally set here and playback is
		// paused, which lets onStart resume it. Nothing is done once stopActivity has already run.
		if (!m_stopActivity) {
			if (m_activityPaused) {
				pause();
			} else {
				stop();
			}
		} 
		MKLog.w(null, "SingScoreActivity onStop End");
		super.onStop();
	}

	@Override
	protected void onResume() {
		MKLog.w(null, "SingScoreActivity onResume Begin");
		super.onResume();
		m_activityPaused = false;
		MKLog.w(null, "SingScoreActivity onResume End");
	}

	protected void onPause() {
		MKLog.w(null, "SingScoreActivity onPause Begin");
		m_activityPaused = true;
		super.onPause();
		MKLog.w(null, "SingScoreActivity onPause End");
	}

	protected void onDestroy() {
		MKLog.debug("TAG + onDestroy ");
		// Clears pending ticks and events so the 500 ms polling loop cannot touch views after
		// destruction.
		activityMsgHandler.removeCallbacksAndMessages(null);
		// stopActivity has already unregistered the callbacks when it ran, so this only covers
		// exits that bypassed it.
		if (!m_stopActivity) {
			MKPlayer.setEventCallback("stop", null);
			MKPlayer.setEventCallback("play", null);
			MKPlayer.setEventCallback("pause", null);
		}
		super.onDestroy();

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_sing_score);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mcur_playsongindex = bundle.getInt("songindex");
			mcur_recsongindex = bundle.getInt("recindex");
			mcur_playsharesongindex = bundle.getInt("shareindex");
			mcur_songpath = bundle.getString("songpath");
			mcur_recpath = bundle.getString("recpath");
			mcur_netsavepath = bundle.getString("savepath");
			mcur_playtype = bundle.getString("playtype");
			mcur_playname = bundle.getString("songname");
			mcur_singername = bundle.getString("singername");
			mcur_songstoptime = bundle.getInt("stoptime");		
			mcur_score = bundle.getInt("score");			
		}
		// Backups are taken before the tuning menu can change these values, which is what
		// stopActivity restores.
		mcur_recaccomvolbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
		mcur_rectonebak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE);
		mcur_recmicbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL);

		textView_sing_score_num = (TextView) findViewById(R.id.textView_sing_score_num);

		imageView_sing_score_play = (ImageView) findViewById(R.id.imageView_sing_score_play);

		textView_score_play_time = (TextView) findViewById(R.id.textView_score_play_time);
		textView_score_play_time.setText("00:00/"
				+ MKTime.ms2Format_MM_SS(mcur_songstoptime));
		m_player_process = (ProgressBar) findViewById(R.id.progressBar_sing_score);
		m_player_process.setProgress(0);

		UserScoreView userScoreView_sing_score = (UserScoreView) findViewById(R.id.userScoreView_sing_score);
		userScoreView_sing_score.initScore(mcur_score);

		TextView textView_sing_score_title = (TextView) findViewById(R.id.textView_sing_score_title);
		textView_sing_score_title.setText(mcur_playname);
		
		// The player calls back into this activity from now on; stopActivity or onDestroy must
		// clear these registrations.
		MKPlayer.setEventCallback("stop", this);
		MKPlayer.setEventCallback("play", this);
		MKPlayer.setEventCallback("pause", this);
		
		songQuery = new SongInfoQuery(this, this,
				"song_score");
		songQuery.GetBeatString(true, SongInfoQuery.SONGINFO_QUERY_BEAT, mcur_playsongindex,
				mcur_score, "song_score");
		

		m_PlayerQuery = new PlayerQuery(this, this);
		m_stopActivity = false;
		initUploadTypeData();
		// Voice recordings and MVs hide the score layouts, the score info and the text view
		// textView_sing_score_soso.
		if (isVoiceRec() || isMVSong()) {
			LinearLayout layout_sing_score = (LinearLayout) findViewById(R.id.layout_sing_score);
			layout_sing_score.setVisibility(View.INVISIBLE);
			LinearLayout layout_sing_score_info = (LinearLayout) findViewById(R.id.layout_sing_score_info);
			layout_sing_score_info.setVisibility(View.INVISIBLE);
			TextView textView_sing_score_soso = (TextView) findViewById(R.id.textView_sing_score_soso);
			textView_sing_score_soso.setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * *******************************************************************
	 * 以上Android生命周期事件
	 * ********************************************************************
	 */

	// 按钮点击事件
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.imageView_sing_score_return:
			back();
			break;
		case R.id.imageView_sing_score_play:
			// Toggles playback. A stopped player starts a fresh playBackRec, and a paused one
			// resumes, keeping MV timing intact.
			if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
				pause();
				imageView_sing_score_play.setImageResource(R.drawable.selector_btn_play);
			} else {
				if (MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped)) {
					playBackRec();
				} else {
					resume();
				}
				imageView_sing_score_play.setImageResource(R.drawable.selector_btn_play_stop);
			}
			break;
		case R.id.button_sing_turn:
			// The tuning menu is built on first use and reused after that.
			if (m_PlayerTurning == null)
			{
				m_PlayerTurning = new MKSingTurning();
				m_PlayerTurning.createMenu(this);
				m_PlayerTurning.setSingTunningListener(this);
			}
			m_PlayerTurning.onMenuOpened();
			break;

		case R.id.imageView_sing_save:

			// Saving marks the row as kept, so stopActivity will not delete it, then writes the
			// current tuning values.
			if(!m_recFileSaved)
			{
				m_recFileSaved = true;
			}			
			
			m_PlayerQuery.m_UpdateRecordSongInfo(-1, -1, mcur_score, System.currentTimeMillis()/1000, mcur_songstoptime,
					                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM),
					                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
					                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO),
					                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
					                             MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE),-1,-1);

			Toast.makeText(this, R.string.point_play_score_saved, Toast.LENGTH_SHORT).show();
			break;
		case R.id.imageView_sing_upload:	
			// Counts as saved even before an upload type is picked, so backing out of the popup
			// keeps the record.
			if(!m_recFileSaved)
			{
				m_recFileSaved = true;
			}
			
			showUploadTypeDialog();
			break;
		case R.id.imageView_sing_resing:
			replay();
			break;
		default:
			break;
		}
	}

	/*
	 * 播放事件通知
	 */
	public void onMsgNotify(int fd) {
		// Splits fd into a message code in the top 8 bits and a value in the low 24 bits. Example:
		// 0x0A000005 gives what 10 and arg1 5. Because the shift is signed, a set top bit gives a
		// negative what.
		int what = (fd & ~0xFFFFFF) >> 24;
		int arg1 = fd & 0xFFFFFF;
		try {
			Message m = new Message();
			m.what = what;
			m.obj = arg1;
			m_Handler.sendMessage(m);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int arg0, Object arg1, String arg2) {
		Bundle bd =  new Bundle();
		bd.putString("TOKEN", arg2);
		try {
			Message m = new Message();
			m.what = arg0;
			m.obj = arg1;
			m.setData(bd);
			
			m_Handler.sendMessage(m);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	public void onBackPressed() {
		back();
	}

	/**
	 * An unsaved recording asks before leaving; choosing to give up runs stopActivity, which
	 * deletes the row.
	 */
	private void back() {
		if(m_recFileSaved){
			stopActivity();
		}else{
			showNotSaveDialog();
		}
	}
	
	private void initUploadTypeData()
	{
		m_UploadTypePop = new MulPopupWindow(this);
		m_UploadTypePop.setTitle("选择上传途径");
		// Entry order matters: showUploadCmpDialog treats position 1, the second entry, as
		// starting a duet.
		m_UploadTypePop.add("上传到我的作品");
		m_UploadTypePop.add("发起合唱");
		m_UploadTypePop.notifyData();
		
		m_UploadTypePop.setItemOnClickListener(new MulPopupWindow.OnItemOnClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showUploadCmpDialog(position);
			}
		});
	}

	private void showNotSaveDialog() {

		new ConnectDialog.Builder(this).setMessage("作品还未保存,是否放弃?")
				.setNegativeButton("留下", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton("放弃", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						stopActivity();
					}
				}).create().show();
	}

	private void showUploadTypeDialog()
	{
		m_UploadTypePop.show();
	}
	
	/**
	 * Updates the record row, passing the chosen position as the last argument, before
	 * getUploadPara reads that row back. The resulting bundle goes to JoinEventActivity.
	 */
	private void showUploadCmpDialog(int index) {
		boolean startduet = false;
		if(index == 1)
		{
			startduet = true;
		}
		m_PlayerQuery.m_UpdateRecordSongInfo(-1, -1, mcur_score, System.currentTimeMillis()/1000, mcur_songstoptime,
                                          MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM),
                                          MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
                                          MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO),
                                          MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
                                          MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE),-1,index);	
		Bundle b = new Bundle();

		getUploadPara(b, startduet);
		Intent intent = new Intent(this, JoinEventActivity.class);
		intent.putExtra("uploadpara", b);
		startActivity(intent);
	}

	@Override
	public void onTunningItemClicked(int id) {
	}

	/**
	 * Each slider stores its value through saveVol and applies the value it returns to the player.
	 * Accompaniment is ignored for voice recordings. Mic sets both MICL and REC, because playback
	 * uses the REC level. The speed slider drives reverb.
	 */
	@Override
	public void onTunningItemPosChanged(int id, int progress) {
		switch (id)
		{
			case R.id.accom_tunning:
			{
				if(!isVoiceRec())
				{
					int vol = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, progress, true);
					MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, vol);
				}
				
				break;
			}
			case R.id.mic_tunning:
			{
				int vol = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_MICL, progress, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, vol);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, vol);
				break;
			}
			case R.id.echo_tunning:
			{
				int vol = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, progress, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, vol);
				break;
			}
			case R.id.speed_tunning:
			{
				int vol = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, progress, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, vol);
				break;
			}
			case R.id.tong_tunning:
			{
				int vol = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, progress, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, vol);
				break;
			}
		}
	}

}
