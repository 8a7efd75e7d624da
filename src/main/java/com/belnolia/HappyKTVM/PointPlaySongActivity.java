/*
 * Runs one karaoke session: it plays a song while recording the singer, replays a saved take, or
 * sings along with a shared duet track, all through the static MKPlayer engine. onCreate reads the
 * intent extras and works out where the song comes from: a local file, or a URL that is fetched to
 * a ".tmp" path and then moved to a final path. It also registers the activity for the player's
 * named events. onStart calls startPlayer, which either schedules play or first runs a download
 * whose completion schedules it. Player callbacks, MediaPlayer errors and download results are all
 * reposted to one handler, which refreshes the view, lyrics and score and finishes deferred stops.
 * stopActivity ends the session: it unregisters the callbacks, restores any overwritten settings
 * and either opens the score page or discards the new record.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lg.lrcview_master.LrcRow;
import com.lg.lrcview_master.LrcView;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.customview.MulPopupWindow;
import com.belnolia.HappyKTVM.dataservice.PlayerQuery;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MKDownloadManager;
import com.belnolia.HappyKTVM.module.MKDownloadTask;
import com.belnolia.HappyKTVM.module.MKLyricInfo;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.module.MKSystem;
import com.belnolia.HappyKTVM.module.MyLog;
import com.belnolia.HappyKTVM.module.SongService;
import com.belnolia.HappyKTVM.util.MKLog;
import com.belnolia.HappyKTVM.util.MKNetConnect;
import com.belnolia.HappyKTVM.util.MKTime;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.widget.MKHandler;
import com.belnolia.HappyKTVM.widget.MKPlayerTurning;
import com.belnolia.HappyKTVM.widget.MKSingTurning;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each interface feeds the same shared mcur_* state: player events, MediaPlayer errors, popup
 * clicks, GL render lifecycle, both tuning panels, lyric drag-seeks and download completion.
 */
public class PointPlaySongActivity extends Activity implements JNIServiceCallback, MyListener,
		MediaPlayer.OnErrorListener, MulPopupWindow.OnItemOnClickListener, KaraokeRenderer.RenderStartStopListener,
		MKPlayerTurning.MKPlayerTunningListener, LrcView.OnSeekToListener,
		MKSingTurning.MKSingTunningListener, MKDownloadTask.OnCompleteListener {
	private static final String TAG = "ActivityPlayer";

	public final int m_ui_reflash_interval = 500;
	public final int m_func_reflash_interval = 200;
	public final int m_func_reflash_interval_long = 500;

	
	/**
	 * These are the case labels in getVocalStatusName; any other status value from getVocalStatus
	 * falls through to the idle label.
	 */
	public final int music_vocal_on = 0;
	public final int music_vocal_off = 1;
	public final int music_vocal_idle = -1;
	public String m_vocal_on_label;
	public String m_vocal_off_label;
	public String m_vocal_follow_label;
	public String m_vocal_idle_label;
	public String m_highest_score_label;
	private String m_str_score_all;
	private String m_str_score_single;
	private String m_str_score_unit;
	/**
	 * Set by stopActivity. onStop and onDestroy read it to skip stopping the player and
	 * unregistering callbacks, because stopActivity has already done both.
	 */
	private boolean m_stopActivity;
	/**
	 * Holds the action deferred behind an asynchronous stop: 1 replays, 2 leaves the activity.
	 * stop() keeps it only when MKPlayer.stop() returns non-zero, and the later stop event
	 * (message 5) acts on it.
	 */
	private int m_stopReason;
	/**
	 * Message codes come from eventCallback, onError, success, error, startPlayer and
	 * updatePlayerView. Every branch runs inside one try/catch, so an exception in one message is
	 * printed and does not escape handleMessage.
	 */
	private MKHandler activityMsgHandler = new MKHandler() {
		@Override
		public void handleMessage(Message msg) {
			Message message = Message.obtain();
			try {
				switch (msg.what) {
				case 1: // update player view
					// updatePlayerView posts message 1 again itself, so a single message 1 starts
					// a repeating refresh loop.
					updatePlayerView();
					break;

				case 3: // exec play
					play();
					break;
					
				// arg2 is 1 when MKPlayer.isEndedStop() reported that playback ran to the end; in
				// that case the activity closes whatever m_stopReason holds.
				case 5: // player stopped by callback

					if (msg.arg2 == 1) { // playing end
						stopActivity(true);
					} else {
						// Reached when replay or a leave request called stop() and the player
						// could not stop at once, so the follow-up action is carried out here when
						// the stop event finally arrives.
						if (m_stopReason == 1) { // replay
							resetRecSong();
							play();
						} else if (m_stopReason == 2) { // return
							stopActivity(true);
						}
						// Clearing the reason keeps a later stop event from repeating the replay
						// or the exit.
						m_stopReason = 0;
					}
					break;

				// Countdown hint: arg1 4, 3 and 2 show the images 3, 2 and 1, and arg1 1 hides the
				// view. Any other value leaves it visible with its previous image.
				case 14: // drawhintball
					imageView_play_hint.setVisibility(View.VISIBLE);
					if (msg.arg1 == 4) {
						imageView_play_hint.setBackgroundResource(R.drawable.play_hint_num_3);
					} else if (msg.arg1 == 3) {
						imageView_play_hint.setBackgroundResource(R.drawable.play_hint_num_2);
					} else if (msg.arg1 == 2) {
						imageView_play_hint.setBackgroundResource(R.drawable.play_hint_num_1);
					} else if(msg.arg1 == 1){
						imageView_play_hint.setVisibility(View.INVISIBLE);
					}
					break;

				// Posted 200 ms after the player's "play" event, so the saved echo and microphone
				// levels are applied again once playback is running.
				case 11: // setVol after playing
					MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO));
					MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL));
					MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICR, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICR));
					MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL));
					break;

				// Posted 100 ms after onError. It acts only for an MV song whose "hwvideo"
				// parameter is "1" while hardware decoding is on and the player is playing.
				// Clearing m_hwdecode first makes it fire at most once per session.
				case 13: // stop mv when hw decoding mediaplayer reports an error
					if (isMVSong()) {
						if(((MKPlayer.getPlayPara("hwvideo")).equals("1"))){
							if (m_hwdecode && MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
								m_hwdecode = false;
								if (stop(2) == 0) {
									stopActivity(true);
								}
							}
						}
					}
					break;

				case 15: // clearhintball
					imageView_play_hint.setVisibility(View.INVISIBLE);
					break;

				case 16: // lyricloaded->loadlyric
					getLyrics();
					break;

				// arg1 is the lyric line and arg2 the percent sung within it. The view is
				// re-seeked only when the line changes and the line is not finished, so each
				// percent tick does not restart the scroll.
				case 18: // lyricpercent->updatelyric
					if (imageView_play_hint.isShown()) {
						imageView_play_hint.setVisibility(View.INVISIBLE);
					}
					if (msg.arg2 < 100) {
						if (lyricView.getCurRow() != msg.arg1) {
							seekLyric(msg.arg1);
						}
					}
					break;

				// The finished download at the final path becomes the play source. Nulling both
				// save paths means setPlayerPlayPara passes an empty "savepath" and stopActivity
				// no longer deletes the file. Nulling the task ends the download branch of
				// updatePlayerView.
				case 19: // download song finish callback
					mcur_songpath = mcur_netsavepath;
					mcur_netsavepath = null;
					mcur_netsavepathtmp = null;
					m_taskDownloadSong = null;
					lyricView.setBrushPercent(100);
					activityMsgHandler.sendEmptyMessageDelayed(3, 500);
					break;

				// A failed download leaves a partial file at the final path; it is removed, and
				// the activity closes without the score page.
				case 20: // download song fail callback
					File filesrc = new File(mcur_netsavepath);
					if (filesrc.exists()) {
						filesrc.delete();
					}
					stopActivity(false);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * -1 never equals a real score, so the first refresh always writes the score text;
	 * setPlayerPlayPara resets it for each take.
	 */
	private int m_last_score = -1;
	/**
	 * Latest raw engine score from updatePlayerView; getScorePageScore turns it into the value
	 * shown on the score page.
	 */
	private int m_setScorePageScore = 0;
	/**
	 * True between onPause and onResume. onStart uses it to choose between resume and a fresh
	 * start, and onStop uses it to choose between pause or stop and a full stop.
	 */
	private boolean m_activityPaused = false;
	public static boolean m_activityStarted = false;
	private SurfaceView mMediaView;
	public KaraokeRenderer mkaraokerender;
	private KaraokeView mkaraokeview;
	private LrcView lyricView;
	private View m_player_layout;
	private List<LrcRow> lyric_rows = null;
	/**
	 * Non-null only while the song must be fetched: it is the final local path, and the temp path
	 * is the same path with ".tmp" added, which the player gets as "savepath".
	 */
	private String mcur_netsavepath = null;
	private String mcur_netsavepathtmp = null;
	/**
	 * A local file path or, while downloading, the URL from m_GetSongUrl; the download-finished
	 * message replaces it with the local file.
	 */
	private String mcur_songpath = null;
	private String mcur_recpath = null;
	private String mcur_mp3path = null;
	/**
	 * One of "normal", "playrec" or "together"; replay switches every other type to "normal".
	 */
	private String mcur_playtype = null;
	private String mcur_playname = null;
	private String mcur_singername = null;

	private int mcur_playsongindex = 0;
	private int mcur_playsharesongindex = 0;
	private int mcur_recscore = 0;
	private int mcur_rectime = 0;
	private int mcur_recduration = 0;
	private int mcur_reciscamera = 0;
	private int mcur_recismtv = 0;
	private int mcur_recduetfrom = 0;
	private int mcur_recsongindex = 0;
	private int mcur_recaccomvol = 0;
	private int mcur_recvocalvol = 0;
	private int mcur_rececho = 0;
	private int mcur_recreverb = 0;
	private int mcur_rectone = 0;
	
	/**
	 * Config values saved in onCreate before a "playrec" session overwrites them with the
	 * recording's settings; stopActivity and replay write them back.
	 */
	private int mcur_recaccomvolbak = 0;
	private int mcur_rectonebak = 0;
	private int mcur_recmicbak = 0;
	
	/**
	 * Playback position in ms tracked by updatePlayerView and passed to the score page as
	 * "stoptime".
	 */
	private long mcur_songstoptime = 0;
	

	private PlayerQuery m_PlayerQuery;
	/**
	 * When true, getScorePageScore always returns 60.
	 */
	private boolean m_testmode = false;
	private MulPopupWindow backPopup; // 点评歌曲界面反馈按钮弹窗
	private MKPlayerTurning m_PlayerTurning;
	private MKSingTurning m_SingTurning;
	/**
	 * Copied from the "HWDECODE" config value in startPlayer; message 13 checks it and clears it.
	 */
	private boolean m_hwdecode = false;
	/**
	 * Static so that the surface holder outlives this instance; it is also handed to JavaVideoLib
	 * in onCreate.
	 */
	private static SurfaceHolder mSurfaceHolder; 
	/**
	 * Read once from the extras (default false). When true, the three main buttons become re-sing,
	 * upload and sound tuning instead of vocal toggle, done and more.
	 */
	private boolean watchsound = false;
	private boolean m_recFileSaved = false;
	/**
	 * Set only when saveDownloadedSong moves the temp file into place. Upload is refused while a
	 * download path is set but this is still false.
	 */
	private boolean m_MusFileSaved = false;
	/**
	 * Non-null while a download is running; stopActivity cancels it and the completion message
	 * clears it.
	 */
	MKDownloadTask m_taskDownloadSong = null;
	private TextView textView_point_play_original;
	private TextView textView_point_play_done;
	private TextView textView_point_play_more;
	private TextView textView_point_play_time;
	private TextView textView_score_all;
	private TextView textView_score_single;
	private TextView textView_play_songname;
	private ImageView imageView_point_play_done;
	private ImageView imageView_point_play_more;
	private ImageView imageView_point_play_ori;
	private ImageView imageView_play_hint;
	private ImageView imageView_voicerec;
	private LinearLayout layout_point_play_more;
	private MulPopupWindow m_UploadTypePop;
	/**
	 * m_UploadTypePop is created in onCreate by initUploadTypeData, so this must not run before
	 * that.
	 */
	private void showUploadTypeDialog() {
		m_UploadTypePop.show();
	}
	
	/**
	 * Position 0 uploads to the user's works and position 1 starts a duet; showUploadCmpDialog
	 * receives the position directly as its duet flag.
	 */
	private void initUploadTypeData(){
		m_UploadTypePop = new MulPopupWindow(this);
		m_UploadTypePop.setTitle("选择上传途径");
		m_UploadTypePop.add("上传到我的作品");
		m_UploadTypePop.add("发起合唱");
		m_UploadTypePop.notifyData();  //  不要忘记调用, 通知适配器数据改变, 刷新视图
		m_UploadTypePop.setItemOnClickListener(new MulPopupWindow.OnItemOnClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				showUploadCmpDialog(position);
			}
		});
	}
	
	/**
	 * First stores the current accompaniment, mic, echo, reverb and tone config values on the
	 * record entry, with startDuet as the last argument. It then sends the upload bundle to
	 * JoinEventActivity.
	 */
	private void showUploadCmpDialog(int startDuet){
		boolean duetUpload = (startDuet == 1)? true:false;
			Bundle uploadpara = new Bundle();
			m_PlayerQuery.m_UpdateRecordSongInfo(
					mcur_playsongindex,
					mcur_recsongindex, -1, -1, -1, 
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE), -1, startDuet);
			getUploadPara(uploadpara, duetUpload);
			Intent intent = new Intent(PointPlaySongActivity.this, JoinEventActivity.class);
			intent.putExtra("uploadpara", uploadpara);
			startActivity(intent);
			
	}

	/**
	 * Fills the bundle read by JoinEventActivity. Volumes come from the live config, not from the
	 * values the take was recorded with, so changes made during playback are uploaded.
	 */
	private void getUploadPara(Bundle para, boolean startDuet){
			para.putString("songName", mcur_playname);
			para.putString("singerName", mcur_singername);
			para.putString("nickName", mcur_singername);
			para.putInt("songIndex", mcur_playsongindex);
			para.putString("filePath", mcur_songpath);
			para.putString("recPath", mcur_recpath);
			para.putString("outFile", mcur_mp3path);
			// Voice-only recordings are always sent as non-MTV, whatever the extras said.
			if (isVoiceRec()){
				para.putInt("isMTV", 0);
			}
			else{
				para.putInt("isMTV", mcur_recismtv);
			}
			para.putInt("isCamera", mcur_reciscamera);
			para.putInt("score", mcur_recscore);
			para.putInt("time", mcur_rectime);
			para.putInt("accomVol", MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM));
			para.putInt("vocalVol", MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL));
			para.putInt("echo", MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO));
			para.putInt("reverb", MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB));
			para.putInt("tone", MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE));
			para.putInt("parent", mcur_recduetfrom);
			// Only -1 means "not a duet"; any other value, including 0, sets isDuet to 1.
			if (mcur_recduetfrom == -1){
				para.putInt("isDuet", 0);
			}
			else{
				para.putInt("isDuet", 1);
			}
			if (startDuet){
				para.putInt("isStartDuet", 1);
			}
			else{
				para.putInt("isStartDuet", 0);
			}
	}
	
	public void clickButton(View v) {
		switch (v.getId()) {
		// stop(2) returns 0 when the player stopped at once; otherwise the stop event closes the
		// activity through m_stopReason 2.
		case R.id.imageView_point_play_return:
			if (stop(2) == 0) {
				stopActivity(true);
			}
			break;
		case R.id.button_point_play_transcribe:
			ShowConfirmDialog();
			break;
		case R.id.imageView_point_play_ori:
			// In watch mode this button means re-sing: it leaves watch mode, restores the singing
			// buttons and starts a new recorded take.
			if(watchsound){
				watchsound = false;
				initView();
				replay();
			}else{
				// Toggles the "vocal" config and the player together; the label and icon follow
				// the same on/off mapping that initView uses.
				if (MKConfig.getStringValue("vocal").equals("on")) {
					textView_point_play_original.setText(R.string.remote_original);
					imageView_point_play_ori.setImageResource(R.drawable.selector_btn_sing_original);
					MKConfig.setStringValue("vocal", "off");
					MKPlayer.setVocal("off");
				}else{
					textView_point_play_original.setText(R.string.remote_accompany);
					imageView_point_play_ori.setImageResource(R.drawable.selector_btn_sing_accompany);
					MKConfig.setStringValue("vocal", "on");
					MKPlayer.setVocal("on");
				}
			}
			break;
		case R.id.imageView_point_play_done:
			// Setting m_recFileSaved here happens before the check that may reject the upload.
			if(watchsound){
				if(!m_recFileSaved){
					m_recFileSaved = true;
				}
				
				// The song was streamed but not saved to the buffer (saveDownloadedSong did not
				// succeed), so the upload is refused with a toast.
				if(mcur_netsavepath != null && !m_MusFileSaved ){
					Toast.makeText(PointPlaySongActivity.this, getResources().getString(R.string.point_play_mus_file_leak),Toast.LENGTH_SHORT).show();
				}else{
					showUploadTypeDialog(); // 弹出上传途径
				}
			}else{
				// Outside watch mode "done" ends the session the same way as the return button.
				if (stop(2) == 0) {
					stopActivity(true);
			}
		}
			
			
			break;
		case R.id.imageView_point_play_more:
			if(watchsound){
				// Replays of a recorded MV take whose song is not an ".mp3" cannot be tuned.
				if(isMVSong() && !mcur_songpath.endsWith(".mp3") && mcur_playtype.equals("playrec")){
					Toast.makeText(PointPlaySongActivity.this, getResources().getString(R.string.point_play_mv_rec_no_tunning),Toast.LENGTH_SHORT).show();
				}else{
					SingTurning();
				}
			}else{
				ChangeMoreVisible();
			}
			break;
		// Click More Poppup Window List Item
		case R.id.textView_point_play_adjust:
			ChangeMoreVisible();
			if(watchsound){
				SingTurning();
			}else{
				PlayTurning();
			}
			break;
		case R.id.textView_point_play_resing:
			ChangeMoreVisible();
			replay();
			break;
		case R.id.textView_point_play_back:
			ChangeMoreVisible();
			backPopup.show();
			break;
		default:
			break;
		}
	}

	/**
	 * The panel is built once on first use and reused; its changes come back through
	 * onTunningItemClicked and onTunningItemPosChanged.
	 */
	private void PlayTurning(){
		if(m_PlayerTurning == null){
			m_PlayerTurning = new MKPlayerTurning();
			m_PlayerTurning.createMenu(this);
			m_PlayerTurning.setPlayerTunningListener(this);
		}
		m_PlayerTurning.onMenuOpened();
	}
	/**
	 * Same lazy setup for the watch-mode tuning panel, which reports to the same listener methods.
	 */
	private void SingTurning(){
		if(m_SingTurning == null){
			m_SingTurning = new MKSingTurning();
			m_SingTurning.createMenu(this);
			m_SingTurning.setSingTunningListener(this);
		}
		m_SingTurning.onMenuOpened();
	}
	

	/**
	 * Shows a yes/no confirmation; both buttons only dismiss the dialog.
	 */
	private void ShowConfirmDialog() {

		final ConnectDialog.Builder builder = new ConnectDialog.Builder(this);
		String confirmMsg = getResources().getString(R.string.point_play_song_dialoginfo);
		builder.setMessage(confirmMsg);
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Only GONE counts as hidden: VISIBLE or INVISIBLE both switch to GONE.
	 */
	private void ChangeMoreVisible() {
		
		int visible = layout_point_play_more.getVisibility();
		if (visible == View.GONE) {
			layout_point_play_more.setVisibility(View.VISIBLE);
		} else {
			layout_point_play_more.setVisibility(View.GONE);
		}
	}
	
	// 初始化反馈界面弹窗数据
	private void initBackPopup() {
		backPopup = new MulPopupWindow(this);
		backPopup.setTitle("反馈");
		backPopup.add("歌词错误");
		backPopup.add("旋律不准");
		backPopup.add("没有原唱");
		backPopup.notifyData(); // 不要忘记调用, 通知适配器数据改变, 刷新视图
		backPopup.setItemOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:

			break;
		default:
			break;
		}
	}

	/**
	 * Called by the player for each event registered in onCreate. Events that touch views are
	 * posted to the handler; "error" and "savefile" run their file work right here. Unknown events
	 * are ignored, and the return value is always 0.
	 */
	@Override
	public int eventCallback(String event, int str) {
		if (event.equals("play")) {
			MKLog.debug("PLY_EVENT_PLAY ");
			Message a = Message.obtain();
			a.what = 11;
			a.arg1 = str;
			activityMsgHandler.sendMessageDelayed(a, 200);
		} else if (event.equals("stop")) {
			MKLog.debug("PLY_EVENT_STOP");
			Message a = Message.obtain();
			a.what = 5;
			a.arg1 = str;
			// Lets the stop handler tell a natural end of the song from a stop the user asked for.
			if (MKPlayer.isEndedStop()) {
				a.arg2 = 1;
			} else {
				a.arg2 = 0;
			}
			activityMsgHandler.sendMessageDelayed(a, 200);
		}
		
		else if (event.equals("error")) {
			MKLog.debug("PLY_EVENT_ERROR");
			delDownloadedSong();
		}

		else if (event.equals("savefile")) {
			MKLog.debug("PLY_EVENT_SAVE_FILE");
			// str is passed on as the success flag; saveDownloadedSong keeps the file only when it
			// is 1.
			saveDownloadedSong(str);
		}

		else if (event.equals("drawhintball")) {
			Message a = Message.obtain();
			a.what = 14;
			a.arg1 = MKPlayer.getEventParaIntValue(event, "num");
			activityMsgHandler.sendMessageDelayed(a, 1);
		}

		else if (event.equals("clearhintball")) {
			Message a = Message.obtain();
			a.what = 15;
			activityMsgHandler.sendMessageDelayed(a, 1);
		}

		else if (event.equals("lyricloaded")) {
			MKLog.debug("PLY_EVENT_LYRIC_LOADED");
			Message a = Message.obtain();
			a.what = 16;
			activityMsgHandler.sendMessageDelayed(a, 1);
		}

		else if (event.equals("lyricpercent")) {
			Message a = Message.obtain();
			// Progress is dropped while the user drags the lyrics, so automatic seeking does not
			// fight the drag. The brush percent is set here directly, while the line seek goes
			// through message 18.
			if (!lyricView.isScrolling()) {
				a.what = 18;
				a.arg1 = MKPlayer.getEventParaIntValue(event, "lineno");
				a.arg2 = MKPlayer.getEventParaIntValue(event, "linepercent");
				activityMsgHandler.sendMessageDelayed(a, 1);
				lyricView.setBrushPercent(a.arg2);
			}
		}

		return 0;
	}

	/**
	 * Steps run in order. It marks the stop, cancels any download and deletes its partial file,
	 * stops the player, and unregisters every callback so late events cannot reach this activity.
	 * It then finishes by one of three routes.
	 */
	private void stopActivity(boolean showscore) {
		m_stopActivity = true;
		if( m_taskDownloadSong != null){
			m_taskDownloadSong.cancel();
			m_taskDownloadSong = null;
			if(mcur_netsavepath!=null){
				File filesrc = new File(mcur_netsavepath);
				if (filesrc.exists()) {
					filesrc.delete();
				}
			}
		}
		stop(0);
		MKPlayer.setEventCallback("stop", null);
		MKPlayer.setEventCallback("play", null);
		MKPlayer.setEventCallback("pause", null);
		MKPlayer.setEventCallback("error", null);
		MKPlayer.setEventCallback("savefile", null);
		MKPlayer.setEventCallback("drawhintball", null);
		MKPlayer.setEventCallback("clearhintball", null);
		MKPlayer.setEventCallback("lyricpercent", null);
		MKPlayer.setEventCallback("lyricloaded", null);
		// A replayed take writes the settings used during playback back to its record and restores
		// the config values it overwrote in onCreate.
		if (mcur_playtype.equals("playrec")) {
			m_PlayerQuery.m_UpdateRecordSongInfo(
					mcur_playsongindex,
					mcur_recsongindex, -1, -1, -1, 
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_REVERB),
					MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE), -1, -1);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvolbak);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectonebak);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_MICL, mcur_recmicbak);
			finish();
		} else {
			// Only takes scoring above 10 reach the score page, for example an MV song always gets
			// at least 60. Otherwise the record created for this take is deleted.
			if (showscore && getScorePageScore() > 10) {
				Intent i = new Intent(PointPlaySongActivity.this,
						SingScoreActivity.class);
				Bundle b = new Bundle();
				b.putString("songname", mcur_playname);
				b.putString("singername", mcur_singername);
				b.putString("playtype", mcur_playtype);
				b.putInt("songindex", mcur_playsongindex);
				b.putInt("recindex", mcur_recsongindex);
				b.putInt("shareindex", mcur_playsharesongindex);
				b.putString("songpath", mcur_songpath);
				b.putString("recpath", mcur_recpath);
				b.putString("savepath", mcur_netsavepath);
				b.putInt("score", getScorePageScore());
				b.putInt("stoptime", (int) mcur_songstoptime);
				i.putExtras(b);
				finish();
				startActivity(i);
			} else {
				m_PlayerQuery.m_DeleteLastRecordSong();
				finish();
			}
		}
	}
	
	/**
	 * Stops without a reason, so m_stopReason is cleared and no follow-up runs when the stop event
	 * arrives.
	 */
	private void stopPlayer() {
		stop(0);
		
	}

	/**
	 * A local song is played after 500 ms. A remote song is first downloaded from the URL to the
	 * final path, with this activity as the completion listener. Meanwhile the lyric view shows
	 * one placeholder row spanning 0 to 100000 ms, whose brush updatePlayerView drives with the
	 * download percent.
	 */
	private void startPlayer() {
		MKLog.w(null,"MKPlayerState = " + MKPlayer.getPlayState());
		showPlayerView();
		if(mcur_netsavepath == null){
			activityMsgHandler.sendEmptyMessageDelayed(3, 500);
		} else {
			m_taskDownloadSong = new MKDownloadTask(mcur_netsavepath, mcur_songpath, this);
			MKDownloadManager.execTask(m_taskDownloadSong );
			lyric_rows = new ArrayList<LrcRow>();  
			LrcRow row; 
			row = new LrcRow(0, 100000, getResources().getString(R.string.point_play_song_downloading));
			lyric_rows.add(row);
			lyricView.setLrcRows(lyric_rows);
			lyricView.seekTo(0, false, false);
		}
		
		if(MKConfig.getValue("HWDECODE") == 1){
			m_hwdecode = true;
		}else{
			m_hwdecode = false;
		}
		MKPlayer.setPlayerType("video");
	}

	/**
	 * Resets tone to 50 for "normal" and "together" sessions and tempo to 50 for every session,
	 * shows the player layout and posts message 1 to start the refresh loop.
	 */
	private void showPlayerView() {

		if (mcur_playtype.equals("normal")) {
			MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50,
					true);
		} else if (mcur_playtype.equals("together")) {
			MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50,
					true);
		}
		int ret2 = MKConfigManager.saveVol(
				MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50, true);
		MKLog.w(null, "setSpeed = " + ret2);

		m_player_layout.setVisibility(View.VISIBLE);
		activityMsgHandler.sendEmptyMessageDelayed(1, 1);
		
	}

	/**
	 * While downloading it refreshes every 30 ms with the task's percent times 100, for example
	 * 0.42 becomes 42. Otherwise, every 500 ms while playing, it updates the stop time, score and
	 * clock text.
	 */
	private void updatePlayerView() {
		if( m_taskDownloadSong != null){
			float bp = m_taskDownloadSong.getPercent() * 100;
			lyricView.setBrushPercent((int)bp );
			activityMsgHandler.sendEmptyMessageDelayed(1, 30);
		}else {
			if (MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying)) {
				int cur = MKPlayer.getPlayTime();
				int total = MKPlayer.getTotalTime();
				if(cur>0){
					// The first positive position is stored. After that the position is taken only
					// when it is below the stored value plus 3000: stored 10000, cur 10500 gives
					// 10500, but cur 20000 leaves 10500. A jump of 3 s or more forward is
					// therefore not recorded.
					if (mcur_songstoptime == 0){
						mcur_songstoptime = cur;
					}
					else{
						if (cur < (mcur_songstoptime + 3000)){
							mcur_songstoptime = cur;
						}
					}
				}
				int score = getCurScore();
				setScorePageScore(score);
				if (score != m_last_score) {
					m_last_score = score;
					textView_score_all.setText(m_str_score_all + " " + score
							+ m_str_score_unit);
				}
				// Voice recordings take their total from the recorded duration on replay, or from
				// a fixed 900000 ms cap while recording.
				if (isVoiceRec()) {
					if (mcur_playtype.equals("playrec")) {
						total = mcur_recduration;
					} else {
						total = 900000; // 15min;
					}
				}
				// Past the total, only MV songs that are not ".mp3" switch to showing elapsed time
				// alone; other songs keep their last clock text.
				if (cur < total) {
					textView_point_play_time.setText(MKTime.ms2Format_MM_SS(cur) + "/" + MKTime.ms2Format_MM_SS(total));
				}else{
					if (isMVSong()) {
						if(mcur_songpath.endsWith(".mp3") == false){
							textView_point_play_time.setText(MKTime.ms2Format_MM_SS(cur));
						}
					}
				}
				// The cap ends a voice recording: once the position passes the total, the session
				// closes with the score page.
				if(isVoiceRec() && cur > total) {
					stopActivity(true);
				}
			}
			activityMsgHandler.sendEmptyMessageDelayed(1, 500);
		}
	}

	// maximum number of buffered songs, chosen by the song save buffer setting
	public static int getBufferSaveSongMax() {
		int pos = MKConfigManager.loadFuncPos(MKConfigManager.PLY_CMD_SONGSAVEBUF);
		if (pos == 0) {
			return 50;
		} else if (pos == 1) {
			return 100;
		} else if (pos == 2) {
			return 200;
		} else if (pos == 3) {
			return 400;
		}
		// Any stored position other than 0 to 3 falls through to this effectively unlimited value.
		return 999999;
	}

	/**
	 * Runs when the player reports that its save file is done. With succ 1 and the buffer count
	 * below the cap, the temp file is renamed to the final path, the count is incremented and
	 * saved, and the song is added to the user's list. Otherwise the temp file is removed, for
	 * example with cap 50 and count 50.
	 */
	private void saveDownloadedSong(int succ) {
		try {
			MKLog.debug("PLY_EVENT_SAVE_FILE getBufferSaveSongMax= " + getBufferSaveSongMax());
			MKLog.debug("PLY_EVENT_SAVE_FILE getBufferSaveSong= " + MKConfig.getValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM));
			if (mcur_netsavepathtmp != null && mcur_netsavepath != null) {
				File filesrc = new File(mcur_netsavepathtmp);
				if (succ == 1
						&& MKConfig
								.getValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM) < getBufferSaveSongMax()) {
					File filedes = new File(mcur_netsavepath);
					filesrc.renameTo(filedes);
					int n = MKConfig.getValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM);
					MKConfig.setValue(
							MKConfigManager.PLY_CMD_ADDBUFFSONGNUM, ++n);
					MKConfig.save();
					m_PlayerQuery.m_AddMySong(mcur_playsongindex, 0);
					m_MusFileSaved = true;
				} else if (filesrc.exists()) {
					filesrc.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a player error. It removes the temp and final download files; when no download was
	 * set up, it deletes the local song file, unless the path starts with "http".
	 */
	private void delDownloadedSong() {

		if (mcur_netsavepathtmp != null) {
			File filesrc = new File(mcur_netsavepathtmp);
			if (filesrc.exists()) {
				filesrc.delete();
			}
		}

		if (mcur_netsavepath != null) {
			File filesrc = new File(mcur_netsavepath);
			if (filesrc.exists()) {
				filesrc.delete();
			}
		} else if (mcur_songpath != null) {
			if (mcur_songpath.startsWith("http") == false) {
				File filesrc = new File(mcur_songpath);
				filesrc.delete();
			}
		}

	}
	
	/**
	 * Swaps the last record entry for a new one before another take. A returned name ending in
	 * ".AAC" is rewritten: "take.AAC" loses its last four characters and becomes "take.REC".
	 * Sessions of type "playrec" are left unchanged.
	 */
	private void resetRecSong(){
		if( mcur_playtype.equals("normal") ){
			m_PlayerQuery.m_DeleteLastRecordSong();
			mcur_recpath = m_PlayerQuery.m_AddRecordSong( mcur_playsongindex, 0, -1, mcur_playname, mcur_singername, String.valueOf(UserUtil.m_UserId), mcur_songpath );
			if(mcur_recpath.endsWith(".AAC")){
				mcur_recpath = mcur_recpath.substring(0,mcur_recpath.length()-4)+".REC";
			}

		} else if( mcur_playtype.equals("together") ){
			m_PlayerQuery.m_DeleteLastRecordSong();
			mcur_recpath = m_PlayerQuery.m_AddRecordSong( mcur_playsongindex, 0, mcur_playsharesongindex, mcur_playname, mcur_singername, String.valueOf(UserUtil.m_UserId), mcur_songpath );
		}		
	}	
	/**
	 * Must run just before MKPlayer.play(), as play() does. Later calls override earlier ones: the
	 * voice-recording block mutes the accompaniment set above, a null record path turns "recon"
	 * off, and the final block replaces the file paths for recorded MV takes.
	 */
	private void setPlayerPlayPara(){
		int mixmode = 0;
		boolean playrec = false;
		mcur_songstoptime = 0;
		m_last_score = -1;
		m_MusFileSaved = false;
		if( mcur_playtype.equals("playrec") ){
			// Mixed playback (mixmode 1) is used for replays of takes that came from a duet
			// (duetfrom above 0) and for "together" sessions.
			if (mcur_recduetfrom > 0){mixmode = 1;}
			playrec = true;
			MKPlayer.setSPSoundEffect(true);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvol);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TEMPO));
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectone);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, mcur_rececho);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, mcur_recreverb);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, mcur_recvocalvol);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, mcur_recvocalvol);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICR, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICR));
		} else {
			if( mcur_playtype.equals("together") ){mixmode = 1;}
			MKPlayer.setSPSoundEffect(false);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM));
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TEMPO));
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE));
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ECHO));
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL));
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICR, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICR));
		}
		if (isVoiceRec()){
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, 0);
			MKPlayer.setViewVisible(MKPlayer.VIEW_NONE);
			MKPlayer.enableStaff(false);
			MKPlayer.enableLyric(false);
		}
		MKPlayer.setPlayPara("mixmode", String.valueOf(mixmode));		
		if( isMVSong() ){

			if(mcur_songpath.endsWith(".mp3") == false){
				MKPlayer.setPlayPara("hwvideo", "0");
				
				MKPlayer.setPlayPara("hwaudio", "0");
				
				if(!playrec)MKPlayer.setPlayPara("playertype", "video");
			}
			
		}		
		MKPlayer.setPlayPara("songname", mcur_playname);
		MKPlayer.setPlayPara("songindex", String.valueOf(mcur_playsongindex));
		MKPlayer.setPlayPara("staffon", "on");
        MKPlayer.setPlayPara("scoreon", "on");
        MKPlayer.setPlayPara("lyricon", "on");

		
		// Replays never record; their "savepath" is empty so nothing new is written to the buffer.
		if( playrec ){
			MKPlayer.setPlayPara("recon", "off");
			MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeRec);
			MKPlayer.setPlayPara("savepath", "");
		} else {
			// Below API level 16, MV songs that are not ".mp3" are played without recording.
			if( isMVSong() && Build.VERSION.SDK_INT < 16){
				if(mcur_songpath.endsWith(".mp3") == false){
					MKPlayer.setPlayPara("recon", "off");
				}else{
					MKPlayer.setPlayPara("recon", "on");
				}
			}else{
				MKPlayer.setPlayPara("recon", "on");
			}
			MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
			if (mcur_netsavepathtmp != null) {
				MKPlayer.setPlayPara("savepath", mcur_netsavepathtmp);
			} else {
				MKPlayer.setPlayPara("savepath", "");
			}
		}
		MKPlayer.setPlayPara("filepath", mcur_songpath);
		
		// Without a record path recording is forced off, even if it was turned on above.
		if (mcur_recpath != null) {
			MKPlayer.setPlayPara("recpath", mcur_recpath);
		} else {
			MKPlayer.setPlayPara("recon", "off");
		}
		
		// For a recorded MV take that is not ".mp3", the recording itself is played as the song
		// and no separate record file is given.
		if( playrec && isMVSong() ){
			if(mcur_songpath.endsWith(".mp3") == false){
				MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
				MKPlayer.setPlayPara("filepath", mcur_recpath);
				MKPlayer.setPlayPara("recpath", "");
			}
		}
		
	}
	/**
	 * A failed free-space check leaves the player idle and shows the blocking dialog instead.
	 * Views are enabled before setPlayerPlayPara so that a voice recording can switch them off
	 * again.
	 */
	private void play() {
		MKLog.w(TAG, "playSong");
		if (checkFreeSpace() == false) {
			MKLog.w(TAG, "playSong - no enough space");
		} else {

			showPlayerView();
			
			if( isMVSong() ){
				if(mcur_songpath.endsWith(".mp3") == false){
					MKPlayer.setPlayerType("video");
					
				}else 
					MKPlayer.setPlayerType("mus");
			}else
				MKPlayer.setPlayerType("mus");
			
			MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);
			MKPlayer.setViewVisible(MKPlayer.VIEW_STAFF);
			MKPlayer.enableStaff(true);
			MKPlayer.enableLyric(true);
			setPlayerPlayPara();
			MKPlayer.play();
		}
	}

	/**
	 * After a successful pause request it polls the state up to 31 times, 100 ms apart, which
	 * blocks the calling thread for about 3 s at most. While the renderer is idle it calls
	 * MKPlayer.updateSelf(0) itself. The loop gives up quietly if the paused state never appears.
	 */
	private void pause() {
		String state = MKPlayer.getPlayState();
		if (state.equals(MKPlayer.m_statePlaying)) {
			int r = MKPlayer.pause();
			int c = 30;
			while (r == 0) {
				if (KaraokeRenderer.isRenderIdle()) {
					MKPlayer.updateSelf(0);
				}
				state = MKPlayer.getPlayState();
				if (state.equals(MKPlayer.m_statePaused)) {
					// successfully pause
					break;
				}
				if (c-- == 0) {
					// fail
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
	 * Returns false when the player is not paused; onStart then finishes the activity.
	 */
	private boolean resume() {
		String state = MKPlayer.getPlayState();
		boolean ret = false;
		if (state.equals(MKPlayer.m_statePaused)) {
			MKPlayer.resume();
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns 0 when the player was already stopped or stopped at once. A non-zero result means
	 * the stop is still in progress, and a reason above 0 is kept for the stop event. Reason 0
	 * never sets a reason.
	 */
	private int stop(int reason) {
		int r = 0;
		MKLog.w(TAG, "stop");
		if (reason > 0) {
			m_stopReason = reason;
		}
		String state = MKPlayer.getPlayState();
		if (!state.equals(MKPlayer.m_stateStopped)) {
			r = MKPlayer.stop();
		}
		if (r == 0) {
			m_stopReason = 0;
		}
		return (r);
	}

	/**
	 * When stop(1) is deferred, nothing else happens here; the stop event later calls resetRecSong
	 * and play instead.
	 */
	private void replay() {
		if (stop(1) == 0) {
			seekLyric(0);
			if ("normal".equals(mcur_playtype)) {
				resetRecSong();
			} else {
				// Leaving a replay: the config values overwritten for the replay are restored and
				// a fresh record entry is created. The session then continues as a normal singing
				// session.
				if ("playrec".equals(mcur_playtype)) {
					MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvolbak);
					MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectonebak);
					MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_MICL, mcur_recmicbak);
					mcur_recpath = m_PlayerQuery.m_AddRecordSong(mcur_playsongindex, 0, -1, mcur_playname, mcur_singername, String.valueOf(UserUtil.m_UserId), mcur_songpath);
					if(mcur_recpath.endsWith(".AAC")){
						mcur_recpath = mcur_recpath.substring(0,mcur_recpath.length()-4)+".REC";
					}
				}
				mcur_playtype = "normal";
			}
			play();
		}
	}

	/**
	 * Inclusive range check: 1234567 is an MV song, 999999 is not.
	 */
	private boolean isMVSong() {
		boolean ret = false;
		if ((mcur_playsongindex >= 1000000 && mcur_playsongindex <= 99999999)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 100000000 lies just above the MV range, so a song is never both an MV and a voice recording.
	 */
	private boolean isVoiceRec() {
		boolean ret = false;
		if (mcur_playsongindex == 100000000) {
			ret = true;
		}
		return ret;
	}
	private void getLyrics(){
		int lineno = 0;
		MKLyricInfo inf = new MKLyricInfo();
		lyric_rows = new ArrayList<LrcRow>();
		while (MKPlayer.getLyric(lineno, inf) == 0) {
			++lineno;
			LrcRow row = new LrcRow(inf.m_startTime, inf.m_endTime
					- inf.m_startTime, inf.m_lineStr);
			lyric_rows.add(row);
		}
		lyricView.setLrcRows(lyric_rows);
		MyLog.i(TAG, "lyric line count=" + lineno);
	}

	/**
	 * Does nothing before lyrics exist and logs lines past the end; a valid line moves the view to
	 * its start time with an empty brush.
	 */
	private void seekLyric(int lineno) {
		MyLog.i(TAG, "seek lyric line=" + lineno);
		if (lyric_rows != null) {
			if (lineno < lyric_rows.size()) {
				lyricView.seekTo(lyric_rows.get(lineno).getTime(), false, false);
				lyricView.setBrushPercent(0);
			} else {
				MyLog.i(TAG, "seek lyric lineno is illegal");
			}
		}
	}

	public String getVocalStatusName() {
		int r;
		String s;
		r = MKActivityPlayerInterface.getVocalStatus();
		switch (r) {
		case music_vocal_on:
			s = m_vocal_on_label;
			break;
		case music_vocal_off:
			s = m_vocal_off_label;
			break;
		default:
			s = m_vocal_idle_label;
			break;
		}
		// MV songs always report an empty label, whatever the vocal status is.
		if (isMVSong()) {
			s = "";
		}
		return s;
	}

	private int getCurScore() {
		int s = MKPlayer.getScore();
		return s;
	}

	private void setScorePageScore(int s) {
		m_setScorePageScore = s;
	}

	/**
	 * Voice recordings and test mode get 60. MV songs map raw scores above 1 to 60 + raw*2/5 and
	 * clamp the result: 50 gives 80, 103 gives 101 which becomes 98, and 1 gives 1 which becomes
	 * 60. Other songs use the raw score.
	 */
	private int getScorePageScore() {
		int r = 0;
		if (m_testmode || isVoiceRec()) {
			r = 60;
		} else if (isMVSong()) {
			if (m_setScorePageScore > 1) {
				r = 60 + m_setScorePageScore * 2 / 5;
			} else {
				r = m_setScorePageScore;
			}
			if (r > 100) {
				r = 98;
			} else if (r < 60) {
				r = 60;
			}
		} else {
			r = m_setScorePageScore;
		}
		MKLog.w(TAG, "SCORE:" + r);
		return (r);
	}

	/**
	 * The folder of the song storage path is created if missing, and its free space is checked in
	 * whole megabytes. At 20 MB or less it shows a dialog that ignores the back key; its OK button
	 * closes the activity without the score page.
	 */
	private boolean checkFreeSpace() {
		boolean ret = true;
		String songpath = SongService.getSongFilePath(1, 0, 0);
		File file = new File(new File(songpath).getParent());
		if (!file.exists()) {
			file.mkdirs();
		}
		long freeSpace = file.getFreeSpace();
		freeSpace = freeSpace / 1024 / 1024;
		MyLog.i(TAG,
				"checkFreeSpace: freeSpace=" + freeSpace);
		if (file.exists() && freeSpace <= 20) {
			ret = false;
			AlertDialog.Builder alert = new AlertDialog.Builder(
					PointPlaySongActivity.this);
			alert.setMessage("内存空间不足,请及时清理");
			alert.setTitle("提示");
			alert.setCancelable(false);
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_BACK) { // 监听返回键
						return true; // 返回true为不响应，false为响应
					} else {
						return false;
					}
				}
			});
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					stopActivity(false);
				}
			});

			alert.create().show();
		}
		return ret;
	}
	
	/**
	 * Sets the button images and labels for the current mode. In singing mode it also pushes the
	 * saved "vocal" setting to the player, so the player matches the label.
	 */
	private void initView(){
		if(watchsound){
			imageView_point_play_ori.setImageResource(R.drawable.selector_btn_resing);
			imageView_point_play_done.setImageResource(R.drawable.selector_btn_upload);
			imageView_point_play_more.setImageResource(R.drawable.selector_btn_register);
			textView_point_play_done.setText("上传");
			textView_point_play_original.setText("重唱");
			textView_point_play_more.setText("调音");
		}else{
			if (MKConfig.getStringValue("vocal").equals("on")) {
				textView_point_play_original.setText(R.string.remote_accompany);
				imageView_point_play_ori.setImageResource(R.drawable.selector_btn_sing_accompany);
				MKPlayer.setVocal("on");
			}else{
				textView_point_play_original.setText(R.string.remote_original);
				imageView_point_play_ori.setImageResource(R.drawable.selector_btn_sing_original);
				MKPlayer.setVocal("off");
			}
			imageView_point_play_done.setImageResource(R.drawable.selector_btn_sing_done);
			imageView_point_play_more.setImageResource(R.drawable.selector_btn_sing_more);
			textView_point_play_done.setText("完成");
			textView_point_play_more.setText("更多");
		}
	}
	/**
	 * Order matters: any old playback is stopped before this activity registers for player events,
	 * and the views must exist before the extras are read and the song path is resolved. Each of
	 * the three no-network branches calls finish() and returns, so later setup is skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MKLog.w(null, "ActivityPlayer onCreate Begin");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_point_play_song);
		m_stopActivity = false;
		stop(0);
		MKPlayer.setEventCallback("stop", this);
		MKPlayer.setEventCallback("play", this);
		MKPlayer.setEventCallback("pause", this);
		MKPlayer.setEventCallback("error", this);
		MKPlayer.setEventCallback("savefile", this);
		MKPlayer.setEventCallback("drawhintball", this);
		MKPlayer.setEventCallback("clearhintball", this);
		MKPlayer.setEventCallback("lyricpercent", this);
		MKPlayer.setEventCallback("lyricloaded", this);
		MKPlayer.setViewVisible(MKPlayer.VIEW_STAFF);
		MKPlayer.enableStaff(true);
		MKPlayer.enableLyric(true);
		lyricView = (LrcView) this.findViewById(R.id.lrcView);
		imageView_point_play_ori = (ImageView) this.findViewById(R.id.imageView_point_play_ori);
		imageView_play_hint = (ImageView) this.findViewById(R.id.imageView_play_hint);
		imageView_voicerec = (ImageView) this.findViewById(R.id.imageView_voicerec);
		layout_point_play_more = (LinearLayout) this.findViewById(R.id.layout_point_play_more);
		textView_point_play_original = (TextView) this.findViewById(R.id.textView_point_play_original);
		textView_point_play_time = (TextView) this.findViewById(R.id.textView_point_play_time);
		textView_score_all = (TextView) this.findViewById(R.id.textView_score_all);
		textView_score_single = (TextView) this.findViewById(R.id.textView_score_single);
		textView_play_songname = (TextView) this.findViewById(R.id.textView_play_songname);
		imageView_point_play_done = (ImageView) this.findViewById(R.id.imageView_point_play_done);
		textView_point_play_done = (TextView) this.findViewById(R.id.textView_point_play_done);
		imageView_point_play_more = (ImageView) this.findViewById(R.id.imageView_point_play_more);
		textView_point_play_more = (TextView) this.findViewById(R.id.textView_point_play_more);
		
		imageView_play_hint.setVisibility(View.INVISIBLE);
		
		m_str_score_all = getResources().getString(R.string.point_play_score_all);
		m_str_score_single = getResources().getString(R.string.point_play_score_single);
		m_str_score_unit = getResources().getString(R.string.point_play_score_unit);
		textView_score_all.setText(m_str_score_all + " " + 0 + m_str_score_unit);
		mMediaView = (SurfaceView) findViewById(R.id.surfaceViewMedia);
		// Registers this activity as MediaPlayerLib's static listener, whose methods are the empty
		// onMsgNotify handlers below.
		MediaPlayerLib.myListener = this;
		mSurfaceHolder = mMediaView.getHolder();
		mMediaView.setVisibility(View.INVISIBLE);	

		mkaraokeview = (KaraokeView) findViewById(R.id.karaokeview);
		mkaraokeview.setZOrderMediaOverlay(true);
		// The lyric and staff GL view is drawn above the video surface.
		mkaraokeview.setZOrderOnTop(true);
		mkaraokerender = new KaraokeRenderer();
		mkaraokerender.setRenderListener(this);

		mkaraokeview.setRenderer(mkaraokerender);
		
        JavaVideoLib.setView(mMediaView.getContext(),mSurfaceHolder);
        JavaVideoLib.setOnErrListener(this);
        // The surface lifecycle drives the video views. On destroy an MV player is stopped,
        // otherwise only the background video; on create the surface goes to MediaPlayerLib and
        // the video views are set up.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v(TAG, "surfaceDestroyed");
				if(MKPlayer.isMVPlayer()){
					stop(0);
				}
				else {
					MKPlayer.stopBgv();
				}
				MKPlayer.deinitBgvView("video");
				MKPlayer.deinitView("video");
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.v(TAG, "surfaceCreated");
				MediaPlayerLib.SetMediaSurface(holder.getSurface(),holder);
	
		        MKPlayer.initBgvView("video");
		        MKPlayer.initView("video");
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				Log.v(TAG, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
				
			}
		});
        


		m_player_layout = findViewById(R.id.player_layout);
		Bundle myBundle = getIntent().getExtras();
		if (myBundle != null) {
			mcur_playsongindex = myBundle.getInt("songindex");
			mcur_recsongindex = myBundle.getInt("recindex");
			mcur_playsharesongindex = myBundle.getInt("shareindex");
			mcur_songpath = myBundle.getString("songpath");
			mcur_mp3path = myBundle.getString("mp3path");
			mcur_recpath = myBundle.getString("recpath");
			mcur_playtype = myBundle.getString("playtype");
			mcur_playname = myBundle.getString("songname");
			mcur_singername = myBundle.getString("singername");
			if( mcur_singername == null ){
				mcur_singername = UserUtil.m_GetNickName();
			}
			
			watchsound = myBundle.getBoolean("watchsound", false);
			
			mcur_recscore = myBundle.getInt("score");
			mcur_rectime = myBundle.getInt("time");
			mcur_recduration = myBundle.getInt("duration");
			mcur_reciscamera = myBundle.getInt("iscamera");
			mcur_recismtv = myBundle.getInt("ismtv");
			mcur_recduetfrom = myBundle.getInt("duetfrom");
			mcur_recaccomvol = myBundle.getInt("accomvol");
			mcur_recvocalvol = myBundle.getInt("vocalvol");
			mcur_rececho =  myBundle.getInt("echo");
			mcur_recreverb = myBundle.getInt("reverb");
			mcur_rectone = myBundle.getInt("tone");
		}
		m_PlayerQuery = new PlayerQuery(this, this);
		// For "normal" sessions a song path missing from the extras is looked up. If that file
		// does not exist, the song is streamed from its URL and saved at the looked-up path.
		if (mcur_playtype.equals("normal")) {
			if (mcur_songpath == null) {
				mcur_songpath = m_PlayerQuery.m_GetSongPath(mcur_playsongindex, 0);
				MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);
				File file = new File(mcur_songpath);
				if (file.exists() == false) {
					if(MKNetConnect.isNetWorkAvailable(this) == false){
						mcur_netsavepath = null;
						mcur_netsavepathtmp = null;
						Toast.makeText(PointPlaySongActivity.this, getResources().getString(R.string.mkactivity_net_error),
								Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					// Example: a looked-up path "/songs/a.mp4" gives the temp path
					// "/songs/a.mp4.tmp", and the play source becomes the song's URL.
					mcur_netsavepath = mcur_songpath;
					mcur_netsavepathtmp = mcur_songpath + ".tmp";
					mcur_songpath = m_PlayerQuery.m_GetSongUrl(mcur_playsongindex);
					MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);
				} else {
					mcur_netsavepath = null;
					mcur_netsavepathtmp = null;
				}
				m_PlayerQuery.m_AddMyPlayedSong(mcur_playsongindex, mcur_playname, mcur_singername);
			}
			// A new record entry gets the same ".AAC" to ".REC" rewrite as in resetRecSong.
			if (mcur_recpath == null) {
				mcur_recpath = m_PlayerQuery.m_AddRecordSong(mcur_playsongindex, 0, -1, mcur_playname, mcur_singername, String.valueOf(UserUtil.m_UserId), mcur_songpath);
				if(mcur_recpath.endsWith(".AAC")){
					mcur_recpath = mcur_recpath.substring(0,mcur_recpath.length()-4)+".REC";
				}
				MKLog.debug("GetInfo mcur_recpath = " + mcur_recpath);
			
			}
		} else if (mcur_playtype.equals("playrec")) {
			File file = new File(mcur_songpath);
			if (file.exists() == false) { //这里可能是网络的分享歌曲
				if(MKNetConnect.isNetWorkAvailable(this) == false){
					mcur_netsavepath = null;
					mcur_netsavepathtmp = null;
					Toast.makeText(PointPlaySongActivity.this, getResources().getString(R.string.mkactivity_net_error),
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				mcur_netsavepath = mcur_songpath;
				mcur_netsavepathtmp = mcur_songpath + ".tmp";
				mcur_songpath = m_PlayerQuery.m_GetSongUrl(mcur_playsongindex);
				MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);
			} else {
				mcur_netsavepath = null;
				mcur_netsavepathtmp = null;
			}
			mcur_recaccomvolbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
			mcur_rectonebak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE);
			mcur_recmicbak = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL);
			
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ACCOM, mcur_recaccomvol);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_REC, mcur_recvocalvol);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_MICL, mcur_recvocalvol);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_ECHO, mcur_rececho);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_REVERB, mcur_recreverb);
			MKConfig.setValue(MKConfigManager.PLY_CMD_SETVOL_TONE, mcur_rectone);
		} else if (mcur_playtype.equals("together")) {
			String duet_songpath = m_PlayerQuery
					.m_GetSongPath(mcur_playsongindex, 1);
			MKLog.debug("GetInfo duet_songpath = " + duet_songpath);
			File file = new File(duet_songpath);
			if (file.exists() == false) { // 这里可能是网络的分享歌曲
				if (MKNetConnect.isNetWorkAvailable(this) == false) {
					mcur_netsavepath = null;
					mcur_netsavepathtmp = null;
					Toast.makeText(PointPlaySongActivity.this,
							getResources().getString(
									R.string.mkactivity_net_error),
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				mcur_netsavepath = duet_songpath;
				mcur_netsavepathtmp = duet_songpath + ".tmp";
				MKLog.debug("GetInfo mcur_songpath = " + mcur_songpath);
			} else {
				mcur_songpath = duet_songpath;
				mcur_netsavepath = null;
				mcur_netsavepathtmp = null;
			}
			mcur_recpath = m_PlayerQuery.m_AddRecordSong(mcur_playsongindex, 0, mcur_playsharesongindex, mcur_playname, mcur_singername, String.valueOf(UserUtil.m_UserId), mcur_songpath);
		}
		initView();
		textView_play_songname.setText(mcur_playname);		
		
		// Only "normal" MV songs that are not ".mp3" start with the video player type.
		if( isMVSong()  ){
			if(mcur_songpath.endsWith(".mp3") == false && mcur_playtype.equals("normal")){
				MKPlayer.setPlayerType("video");
			}else 
				MKPlayer.setPlayerType("mus");
		}else
			MKPlayer.setPlayerType("mus");
		
		initBackPopup();
		
		// Voice recordings and MV songs show the voice icon and hide the running score text.
		if(!isVoiceRec() && !isMVSong()){
			imageView_voicerec.setVisibility(View.INVISIBLE);
		}else{
			textView_score_all.setVisibility(View.INVISIBLE);
			imageView_voicerec.setVisibility(View.VISIBLE);
		}
		
		if( isMVSong() ){
			if(mcur_songpath.endsWith(".mp3") == false){
				textView_point_play_time.setText("00:00");
			}else{
				textView_point_play_time.setText("00:00/00:00");
			}
		}else{
			textView_point_play_time.setText("00:00/00:00");
		}
		
		lyricView.setBrushColor(0xccfedc23);
		lyricView.setOnSeekToListener(this);	
		initUploadTypeData();
	}

	/**
	 * Coming back after a pause, a music player is resumed, and the activity finishes if there was
	 * nothing paused to resume. A first start begins playback through startPlayer.
	 */
	@Override
	protected void onStart() {
		MKLog.w(null, "ActivityPlayer onStart Begin");
		super.onStart();
		m_activityStarted = true;
		if (m_activityPaused) {
			if (MKPlayer.isMusPlayer()) {
				if (!resume()) {
					finish();
				}
			}
		} else {
			startPlayer();
		}
		MKLog.w(null, "ActivityPlayer onStart End");
	}

	/**
	 * Skipped after stopActivity. After a pause an MV player is stopped and a music player paused;
	 * otherwise playback is stopped.
	 */
	@Override
	protected void onStop() {
		MKLog.w(null, "ActivityPlayer onStop Begin");
		m_activityStarted = false;
		if (!m_stopActivity) {
			if (m_activityPaused) {
				if (MKPlayer.isMVPlayer()) {
					stop(0);
				} else {
					pause();
				}
			} else {
				stopPlayer();
			}
		}
		MKLog.w(null, "ActivityPlayer onStop End");
		super.onStop();
	}

	@Override
	protected void onResume() {
		MKLog.w(null, "ActivityPlayer onResume Begin");
		super.onResume();
		m_activityPaused = false;
		MKLog.w(null, "ActivityPlayer onResume End");
	}

	@Override
	protected void onPause() {
		MKLog.w(null, "ActivityPlayer onPause Begin");
		m_activityPaused = true;
		super.onPause();
		MKLog.w(null, "ActivityPlayer onPause End");
	}

	/**
	 * Removing queued messages keeps delayed refreshes, plays and downloads from running after
	 * destruction.
	 */
	@Override
	protected void onDestroy() {
		MKLog.w(null, "ActivityPlayer onDestroy");
		activityMsgHandler.removeCallbacksAndMessages(null);
		if (!m_stopActivity) {
			MKPlayer.setEventCallback("stop", null);
			MKPlayer.setEventCallback("play", null);
			MKPlayer.setEventCallback("pause", null);
			MKPlayer.setEventCallback("error", null);
			MKPlayer.setEventCallback("savefile", null);
			MKPlayer.setEventCallback("drawhintball", null);
			MKPlayer.setEventCallback("clearhintball", null);
			MKPlayer.setEventCallback("lyricpercent", null);
			MKPlayer.setEventCallback("lyricloaded", null);
		}
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int n) {

	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
	}

	/**
	 * Only schedules the hardware-decoding check of message 13 and returns false.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Message a = Message.obtain();
		a.what = 13;
		activityMsgHandler.sendMessageDelayed(a, 100);
		return false;
	}

	/**
	 * Back works like the return button and is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (stop(2) == 0) {
				stopActivity(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets up GL at the view's current size and the player's music view, then clears to the fixed
	 * background color. onRenderStop undoes the same two steps in reverse order.
	 */
	@Override
	public int onRenderStart() {
		MKSystem.initGL(mkaraokeview.getWidth(), mkaraokeview.getHeight());
		MKPlayer.initView("mus");
		GLES20.glClearColor(40f / 255.0f, 33f / 255.0f, 45f / 255.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		return 0;
	}

	@Override
	public int onRenderStop() {
		MKPlayer.deinitView("mus");
		MKSystem.deinitGL();
		return 0;
	}

	/**
	 * Each frame clears to the same background before the player draws, so no earlier frame shows
	 * through.
	 */
	@Override
	public int onRenderer(int milliseconds) {
		GLES20.glClearColor(40f / 255.0f, 33f / 255.0f, 45f / 255.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		MKPlayer.renderView();
		return 0;
	}

	/**
	 * Resets tempo and tone to 50 in the panel, the saved config and the player at once.
	 */
	@Override
	public void onTunningItemClicked(int Id) {
		switch (Id) {
		case R.id.turning_original:
			m_PlayerTurning.setProgress(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50);
			m_PlayerTurning.setProgress(MKConfigManager.PLY_CMD_SETVOL_TONE, 50);
			int value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50, true);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, value);
			value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50, true);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, value);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTunningItemPosChanged(int id, int Pos) {
		switch (id) {

		case R.id.accom_tunning:
			// Voice recordings keep the accompaniment muted, so the slider is ignored for them.
			if (!isVoiceRec()) {
				int value = MKConfigManager.saveVol(
						MKConfigManager.PLY_CMD_SETVOL_ACCOM, Pos, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, value);
			}
			break;
		case R.id.mic_tunning:
			int value = MKConfigManager.saveVol(
					MKConfigManager.PLY_CMD_SETVOL_MICL, Pos, true);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, value);
			// The mic slider drives both the left mic and the recording level.
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, value);
			break;
		case R.id.echo_tunning:
			value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, Pos, true);
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, value);
			break;
		case R.id.speed_tunning:
			// In watch mode this slider controls reverb, not tempo.
			if(watchsound){
				value = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, Pos, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REVERB, value);
				break;
			}
			if (mcur_playtype.equals("together")) {
				Toast.makeText(PointPlaySongActivity.this,
						getResources().getString(R.string.hint_chorus_limit),
						Toast.LENGTH_SHORT).show();
				m_PlayerTurning.setProgress(
						MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50);
				break;
			}
			// Tempo applies only when "hwaudio" is "0", and the slider is inverted: position 30 is
			// stored and applied as 70. Otherwise the slider changes nothing.
			if ((MKPlayer.getPlayPara("hwaudio")).equals("0")) {
				Pos = 100 - Pos;
				value = MKConfigManager.saveVol(
						MKConfigManager.PLY_CMD_SETVOL_TEMPO, Pos, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, value);

			}
			
			
			break;
		case R.id.tong_tunning:
			// Duet sessions lock tone at 50, and hardware audio refuses tone changes; both cases
			// snap the slider back to 50.
			if (mcur_playtype.equals("together")) {
				Toast.makeText(PointPlaySongActivity.this,
						getResources().getString(R.string.hint_chorus_limit),
						Toast.LENGTH_SHORT).show();
				m_PlayerTurning.setProgress(MKConfigManager.PLY_CMD_SETVOL_TONE,
						50);
			} else if ((MKPlayer.getPlayPara("hwaudio"))
					.equals("0")) {
				value = MKConfigManager.saveVol(
						MKConfigManager.PLY_CMD_SETVOL_TONE, Pos, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, value);
				
			} else {
				Toast.makeText(PointPlaySongActivity.this,
						getResources().getString(R.string.hint_hwdecode_invalid_opr),
						Toast.LENGTH_SHORT).show();
				m_PlayerTurning.setProgress(MKConfigManager.PLY_CMD_SETVOL_TONE,
						50);
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Runs when the user seeks via the lyrics, and only while the player is not stopped. Targets
	 * above 1000 ms start 1000 ms earlier, so 5000 becomes 4000 while 800 stays 800. The calling
	 * thread then sleeps for 1 s.
	 */
	@Override
	public void onSeekTo(int progress) {
		if (!MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped)) {
			int time = progress;
			if(progress > 1000){
				time = progress - 1000;
			}
			
			MKPlayer.seekTime(time);
			lyricView.setBrushPercent(0);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Download completion is handed to the handler (message 19) rather than handled on the
	 * caller's thread.
	 */
	@Override
	public void success() {
		activityMsgHandler.sendEmptyMessageDelayed(19, 1);
	}
	
	/**
	 * Download failure goes to message 20, which deletes the partial file and closes the activity.
	 */
	@Override
	public void error() {
		activityMsgHandler.sendEmptyMessageDelayed(20, 1);
	}
	
}
