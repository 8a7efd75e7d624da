/*
 * Shows one shared recording and drives the global MKPlayer for it. onCreate takes the work's
 * details from one of three sources and starts playback, unless it is rejoining a work that is
 * still playing. It then shows the details and starts a 500 ms polling loop that mirrors the
 * player's state into the button, seek bar and time text. The static m_PlayingBundle remembers
 * which work was last started, which lets a later resume=true launch show the right details.
 * Leaving the screen only stops the polling; the player keeps its state.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.module.MKPlayer;

/**
 * 播放分享的作品：用引擎播放器(MKPlayer)播放作品url，显示歌名、演唱者、得分、鲜花数、评论数，可进入评论。
 * 退出界面后继续播放；播放器未停止时以resume=true进入回到正在播放的作品。
 */
public class PlaySongActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Static so that it outlives this activity; set by every startPlay call, even one with an
	 * empty url.
	 */
	private static Bundle m_PlayingBundle = null; // 正在播放的作品信息

	/**
	 * Details of the work on screen; this must be set before startPlay runs, since startPlay
	 * copies it into m_PlayingBundle.
	 */
	private Bundle bundle;
	private TextView textView_playsong_name, textView_playsong_singer, textView_playsong_score,
			textView_playsong_flowers, textView_playsong_comment, textView_playsong_time;
	private Button button_playsong_play;
	private SeekBar seekBar_playsong;
	private Handler m_Handler = new Handler();
	/**
	 * Reposts itself every 500 ms until onDestroy removes it.
	 */
	private Runnable m_Progress = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			m_Handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_song);
		textView_playsong_name = (TextView) findViewById(R.id.textView_playsong_name);
		textView_playsong_singer = (TextView) findViewById(R.id.textView_playsong_singer);
		textView_playsong_score = (TextView) findViewById(R.id.textView_playsong_score);
		textView_playsong_flowers = (TextView) findViewById(R.id.textView_playsong_flowers);
		textView_playsong_comment = (TextView) findViewById(R.id.textView_playsong_comment);
		textView_playsong_time = (TextView) findViewById(R.id.textView_playsong_time);
		button_playsong_play = (Button) findViewById(R.id.button_playsong_play);
		seekBar_playsong = (SeekBar) findViewById(R.id.seekBar_playsong);
		seekBar_playsong.setOnSeekBarChangeListener(this);

		Bundle extras = getIntent().getExtras();
		// Missing extras count as resume=false.
		boolean resume = extras != null && extras.getBoolean("resume", false);
		// Rejoins only when asked, when a work was started before, and when the player has not
		// stopped. Otherwise a fresh start uses the url extra first, then
		// ShareSongInfoQuery.m_ShareSong.
		if (resume && m_PlayingBundle != null && !isStopped()) {
			// 回到正在播放的作品，不重新开始
			bundle = m_PlayingBundle;
		} else if (extras != null && extras.containsKey("url")) {
			bundle = extras;
			startPlay(bundle.getString("url"));
		} else if (ShareSongInfoQuery.m_ShareSong != null) {
			bundle = fromItem(ShareSongInfoQuery.m_ShareSong);
			startPlay(bundle.getString("url"));
		} else {
			// With no source for a work the screen closes at once; the return keeps showInfo from
			// reading a null bundle and keeps the polling from starting.
			finish();
			return;
		}
		showInfo();
		m_Handler.post(m_Progress);
	}

	/**
	 * Copies the item into the same keys the url extras use, so showInfo and the comment button
	 * can read either source alike.
	 */
	private static Bundle fromItem(ShareSongItem item) {
		Bundle b = new Bundle();
		b.putString("url", item.getM_Url());
		b.putInt("shareindex", item.getM_ShareSongIndex());
		b.putString("songname", item.getM_SongName());
		b.putString("nickname", item.getM_NickName());
		b.putInt("score", item.getM_Score());
		b.putInt("flowers", item.getM_Flowers());
		b.putInt("commentcount", item.getM_CommentCount());
		return b;
	}

	/**
	 * Int keys that are absent show as 0.
	 */
	private void showInfo() {
		textView_playsong_name.setText(bundle.getString("songname"));
		textView_playsong_singer.setText("演唱：" + bundle.getString("nickname"));
		textView_playsong_score.setText("得分：" + bundle.getInt("score"));
		textView_playsong_flowers.setText("鲜花：" + bundle.getInt("flowers"));
		textView_playsong_comment.setText("评论(" + bundle.getInt("commentcount") + ")");
	}

	/**
	 * True only when the player reports m_stateStopped; paused and every other state count as not
	 * stopped.
	 */
	private static boolean isStopped() {
		return MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped);
	}

	/** 作品按录音回放的方式交给引擎播放器：song模式、不录音，filepath为作品url。 */
	private void startPlay(String url) {
		// Stops whatever the player was doing before it is reconfigured, so the previous work is
		// never resumed in place of this one.
		MKPlayer.stop();
		m_PlayingBundle = bundle;
		// With an empty url the player stays stopped after the toast, while m_PlayingBundle
		// already points at this work.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "作品地址为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// All parameters are set before play(): the url is played as a song with recording off and
		// with empty save and record paths.
		MKPlayer.setPlayerType("mus");
		MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
		MKPlayer.setPlayPara("recon", "off");
		MKPlayer.setPlayPara("savepath", "");
		MKPlayer.setPlayPara("recpath", "");
		MKPlayer.setPlayPara("filepath", url);
		// Any non-zero result from play() is shown as the network message.
		if (MKPlayer.play() != 0)
			Toast.makeText(this, R.string.net_no_good, Toast.LENGTH_SHORT).show();
	}

	private void updateProgress() {
		// The button offers pause only while playing; paused and stopped both show play.
		boolean playing = MKPlayer.getPlayState().equals(MKPlayer.m_statePlaying);
		button_playsong_play.setText(playing ? "暂停" : "播放");
		// When stopped, the bar and time are reset and the player's times are not read.
		if (isStopped()) {
			seekBar_playsong.setProgress(0);
			textView_playsong_time.setText("00:00/00:00");
			return;
		}
		int total = MKPlayer.getTotalTime(), now = MKPlayer.getPlayTime();
		// A negative total is clamped to 0 for the bar's max. setProgress called from here fires
		// onProgressChanged with fromUser false, so polling never causes a seek.
		seekBar_playsong.setMax(Math.max(total, 0));
		seekBar_playsong.setProgress(now);
		textView_playsong_time.setText(formatTime(now) + "/" + formatTime(total));
	}

	/**
	 * Formats whole seconds as mm:ss, with negatives shown as 00:00: 125400 ms is 125 s, shown as
	 * 02:05. Minutes are not capped, so 6000000 ms shows as 100:00.
	 */
	private static String formatTime(int ms) {
		int sec = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_playsong_return:
			finish();
			break;
		case R.id.button_playsong_play:
			// Playing pauses, paused resumes, and any other state restarts the current work from
			// its url.
			String state = MKPlayer.getPlayState();
			if (state.equals(MKPlayer.m_statePlaying))
				MKPlayer.pause();
			else if (state.equals(MKPlayer.m_statePaused))
				MKPlayer.resume();
			else
				startPlay(bundle.getString("url"));
			// Refreshes at once instead of waiting up to 500 ms for the next poll.
			updateProgress();
			break;
		case R.id.textView_playsong_comment:
			// Passes the work's index and comment count; both are 0 for a work whose extras did
			// not carry them.
			Intent intent = new Intent(this, CommentActivity.class);
			Bundle b = new Bundle();
			b.putInt("shareindex", bundle.getInt("shareindex"));
			b.putInt("commentcount", bundle.getInt("commentcount"));
			intent.putExtras(b);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek, and never while stopped; the progress uses the same unit
		// that updateProgress took from getPlayTime.
		if (fromUser && !isStopped())
			MKPlayer.seekTime(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 作品在后台继续播放，resume=true可以回到这里
		m_Handler.removeCallbacks(m_Progress);
	}
}
