package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.PlayerQuery;
import com.belnolia.HappyKTVM.dataservice.RecordSongQuery;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.lg.lrcview_master.LrcView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** Singing on the phone: PointPlaySongActivity, the score page, audio optimisation. */
@RunWith(RobolectricTestRunner.class)
public class SingJobsTest {

	private HomeActivity home;

	@Before
	public void startApp() throws Exception {
		standin.backend.BackendServer.start();
		EngineAuth.set(false); // a new process: the engine's authorisation is not passed yet
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		// IMKSystem.Init starts the engine on a Timer thread: wait for it to end
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-"))
				t.join(10000);
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on by ms in steps, giving the engine thread real time to follow. */
	private static void play(long ms, long step) throws InterruptedException {
		for (long t = 0; t < ms; t += step) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(20);
		}
	}

	/** Moves the clock on in 500 ms steps until the screen closes (at most a minute). */
	private static void playToEnd(Activity a) throws InterruptedException {
		for (int t = 0; t < 60000 && !a.isFinishing(); t += 500)
			play(500, 500);
	}

	/** Idles (clock and real time) until the condition holds, up to 10 s. */
	private static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	private static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks item pos of the MulPopupWindow list now shown. */
	private static void clickPopupItem(Activity a, int pos) {
		ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
		ListView list = null;
		for (View v : wm.getViews())
			if (v.findViewById(R.id.listView_headpic_show) != null)
				list = (ListView) v.findViewById(R.id.listView_headpic_show);
		assertNotNull("no popup list", list);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	private HomePointActivity openPoint(boolean trans) {
		Intent i = new Intent(home, HomePointActivity.class).putExtra("isTrans", trans);
		return start(HomePointActivity.class, i);
	}

	/** The sing button of a recommended song (a server song not yet on the phone). */
	private PointPlaySongActivity singRecommended(int row) throws Exception {
		home.findViewById(R.id.imageView_content_sing).performClick();
		HomePointActivity point = start(HomePointActivity.class, next(home));
		final ListView list = (ListView) point.findViewById(R.id.listView_home_recommend);
		waitFor(() -> list.getAdapter().getCount() > row);
		list.getAdapter().getView(row, null, list).findViewById(R.id.button_home_sing).performClick();
		return start(PointPlaySongActivity.class, next(point));
	}

	/** Sings a recommended song to its end and opens the score page. */
	private SingScoreActivity singToScorePage(int row) throws Exception {
		EngineAuth.set(true);
		final PointPlaySongActivity sing = singRecommended(row);
		waitFor(() -> text(sing, R.id.textView_point_play_time).matches("00:0\\d/00:[1-9]\\d"));
		playToEnd(sing);
		return start(SingScoreActivity.class, next(sing));
	}

	@Test
	public void singSongWithCountdownLyricsScoreTuningAndScorePage() throws Exception {
		EngineAuth.set(true);
		final PointPlaySongActivity sing = singRecommended(0);
		// the song is fetched from the server, then played: the total time shows
		waitFor(() -> text(sing, R.id.textView_point_play_time).matches("00:0\\d/00:[1-9]\\d"));

		// countdown 3, 2, 1 before the first line
		View hint = sing.findViewById(R.id.imageView_play_hint);
		Set<Integer> shown = new HashSet<Integer>();
		for (int i = 0; i < 60; i++) {
			play(100, 100);
			if (hint.getVisibility() == View.VISIBLE)
				shown.add(Shadows.shadowOf(hint.getBackground()).getCreatedFromResId());
		}
		assertTrue(shown.toString(), shown.contains(R.drawable.play_hint_num_3));
		assertTrue(shown.contains(R.drawable.play_hint_num_2));
		assertTrue(shown.contains(R.drawable.play_hint_num_1));

		// lyrics follow the song, the time runs, a score shows
		LrcView lrc = (LrcView) sing.findViewById(R.id.lrcView);
		int row = lrc.getCurRow();
		play(5000, 500);
		assertTrue(lrc.getCurRow() > row);
		assertTrue(text(sing, R.id.textView_point_play_time).startsWith("00:1"));
		assertTrue(text(sing, R.id.textView_score_all).matches(".* [1-9]\\d*分"));

		// More → 调音: the mic and tone bars save to the config (and its file)
		sing.findViewById(R.id.imageView_point_play_more).performClick();
		sing.findViewById(R.id.textView_point_play_adjust).performClick();
		Dialog tuning = ShadowDialog.getLatestDialog();
		assertTrue(tuning.isShowing());
		((SeekBar) tuning.findViewById(R.id.mic_tunning)).setProgress(40);
		((SeekBar) tuning.findViewById(R.id.tong_tunning)).setProgress(75);
		play(300, 100);
		MKConfig.load(IMKSystem.ResConfigPath);
		assertEquals(40, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_MICL));
		assertEquals(6, MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TONE));
		tuning.dismiss();

		// the natural end opens the score page with the score
		playToEnd(sing);
		Intent score = next(sing);
		assertNotNull(score);
		assertEquals(SingScoreActivity.class.getName(), score.getComponent().getClassName());
		assertTrue(score.getIntExtra("score", 0) > 10);
		assertTrue(sing.isFinishing());
	}

	/** Row 0 of the song recordings (the newest), as {recpath (.REC), score}, or null. */
	private static Object[] newestRecord(Activity a) {
		RecordSongQuery q = new RecordSongQuery(a, (MyListener) a, 1, 9, "");
		if (q.getOnePage(0).isEmpty())
			return null;
		return new Object[] { q.GetRecordFilePath(0).replace(".AAC", ".REC"), q.GetScore(0) };
	}

	@Test
	public void scorePageShowsBeatReplaysSavesUploadsAndSingsAgain() throws Exception {
		final SingScoreActivity page = singToScorePage(0);
		String recPath = page.getIntent().getStringExtra("recpath");
		int score = page.getIntent().getIntExtra("score", 0);
		assertTrue(new File(recPath).length() > 44);
		// the beat percentage comes from the server
		waitFor(() -> text(page, R.id.textView_sing_score_num).matches("\\d+%"));

		// replay the take: song and recording together, the time runs
		page.findViewById(R.id.imageView_sing_score_play).performClick();
		play(3000, 500);
		assertTrue(text(page, R.id.textView_score_play_time).matches("00:0[1-3]/00:[1-9]\\d"));

		// save: the record is kept with its score
		page.findViewById(R.id.imageView_sing_save).performClick();
		idle();
		Object[] rec = newestRecord(page);
		assertEquals(recPath, rec[0]);
		assertEquals(score, rec[1]);

		// upload to my works: JoinEventActivity gets the take
		page.findViewById(R.id.imageView_sing_upload).performClick();
		clickPopupItem(page, 0);
		Intent join = next(page);
		assertEquals(JoinEventActivity.class.getName(), join.getComponent().getClassName());
		Bundle para = join.getBundleExtra("uploadpara");
		assertEquals(score, para.getInt("score"));
		assertEquals(0, para.getInt("isStartDuet"));

		// sing again: the same song, the page closes, the saved record stays
		page.findViewById(R.id.imageView_sing_resing).performClick();
		Intent again = next(page);
		assertEquals(PointPlaySongActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("normal", again.getStringExtra("playtype"));
		assertEquals(page.getIntent().getIntExtra("songindex", -1), again.getIntExtra("songindex", 0));
		assertTrue(page.isFinishing());
		assertEquals(recPath, newestRecord(page)[0]);
	}

	@Test
	public void scorePageLeftUnsavedDropsTheRecord() throws Exception {
		String older = new PlayerQuery(home, null).m_AddRecordSong(10005, 0, -1, "月光小路", "陈望舒", "", "")
				.replace(".AAC", ".REC"); // a take kept before
		SingScoreActivity page = singToScorePage(0);
		String recPath = page.getIntent().getStringExtra("recpath");
		assertEquals(recPath, newestRecord(page)[0]);
		page.findViewById(R.id.imageView_sing_score_return).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.button_reconnect_positive).performClick();
		idle();
		assertTrue(page.isFinishing());
		assertEquals(older, newestRecord(page)[0]); // only the take just sung is dropped
	}

	@Test
	public void songNotOnPhoneWithoutNetworkKeepsTheEarlierTake() throws Exception {
		String older = new PlayerQuery(home, null).m_AddRecordSong(10005, 0, -1, "月光小路", "陈望舒", "", "")
				.replace(".AAC", ".REC"); // a take kept before
		home.findViewById(R.id.imageView_content_sing).performClick();
		HomePointActivity point = start(HomePointActivity.class, next(home));
		final ListView list = (ListView) point.findViewById(R.id.listView_home_recommend);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_home_sing).performClick();
		Intent sing = next(point);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) home
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		PointPlaySongActivity a = Robolectric.buildActivity(PointPlaySongActivity.class, sing).create().get();
		assertTrue(a.isFinishing());
		assertEquals(older, newestRecord(a)[0]);
	}

	@Test
	public void replaySavedTakeFromRecordingsList() throws Exception {
		SingScoreActivity page = singToScorePage(0);
		page.findViewById(R.id.imageView_sing_save).performClick();
		page.findViewById(R.id.imageView_sing_score_return).performClick();
		idle();

		HomePointActivity point = openPoint(true);
		final ListView list = (ListView) point.findViewById(R.id.listView_transcribe_sound);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.item_left).performClick();
		Intent i = next(point);
		assertEquals("playrec", i.getStringExtra("playtype"));
		final PointPlaySongActivity sing = start(PointPlaySongActivity.class, i);
		assertEquals("上传", text(sing, R.id.textView_point_play_done));
		waitFor(() -> text(sing, R.id.textView_point_play_time).matches("00:0[1-9]/00:[1-9]\\d"));
		// at its end the take closes the screen, with no score page
		playToEnd(sing);
		assertTrue(sing.isFinishing());
		assertEquals(null, next(sing));
	}

	@Test
	public void chorusFromInvitation() throws Exception {
		EngineAuth.set(true);
		HomePointActivity point = openPoint(false);
		GridView grid = (GridView) point.findViewById(R.id.gridView_home_point);
		grid.performItemClick(null, 4, 4); // 合唱
		HomePointNewSongsActivity chorus = start(HomePointNewSongsActivity.class, next(point));
		final ListView list = ((PullToRefreshListView) chorus
				.findViewById(R.id.pullToRefreshListView_home_chorus)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// position 0 is the pull-to-refresh header: 1 is the first invitation
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.button_chorus_sing).performClick();
		Intent i = next(chorus);
		assertEquals("together", i.getStringExtra("playtype"));
		final PointPlaySongActivity sing = start(PointPlaySongActivity.class, i);
		waitFor(() -> text(sing, R.id.textView_point_play_time).matches("00:0\\d/00:[1-9]\\d"));
		play(12000, 500);
		assertTrue(text(sing, R.id.textView_score_all).matches(".* [1-9]\\d*分"));
		playToEnd(sing);
		Intent score = next(sing);
		assertEquals(SingScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals("together", score.getStringExtra("playtype"));
		assertEquals(i.getIntExtra("shareindex", 0), score.getIntExtra("shareindex", -1));
		// with no user logged in 关注的合唱 is empty: tapping it and leaving at once (the pause makes the
		// list, so its reply comes when the screen is gone) does not crash
		UserUtil.m_UserId = 0;
		ActivityController<HomePointNewSongsActivity> c = Robolectric.buildActivity(HomePointNewSongsActivity.class,
				chorus.getIntent()).setup();
		c.get().findViewById(R.id.button_chorus_attented).performClick();
		c.pause().stop().destroy();
		Thread.sleep(300);
		idle(); // the empty list's reply reaches the closed screen
	}

	@Test
	public void aCappellaRecording() throws Exception {
		EngineAuth.set(true);
		HomePointActivity point = openPoint(false);
		point.findViewById(R.id.textView_home_voicerecord).performClick();
		final PointPlaySongActivity sing = start(PointPlaySongActivity.class, next(point));
		assertEquals("清唱", text(sing, R.id.textView_play_songname));
		assertEquals(View.VISIBLE, sing.findViewById(R.id.imageView_voicerec).getVisibility());
		waitFor(() -> text(sing, R.id.textView_point_play_time).matches("00:0[1-9]/15:00"));
		play(5000, 500);
		// 完成: the take is kept for the score page
		sing.findViewById(R.id.imageView_point_play_done).performClick();
		idle();
		SingScoreActivity page = start(SingScoreActivity.class, next(sing));
		assertEquals(60, page.getIntent().getIntExtra("score", 0));
		assertTrue(new File(page.getIntent().getStringExtra("recpath")).length() > 8000 * 5);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_sing_score).getVisibility());
	}

	/** Without the engine's authorisation (the engine refuses it) a song picked to sing plays nothing. */
	@Test
	public void withoutAuthorisationNothingPlays() throws Exception {
		assertFalse(MKPlayer.isAuthPassed());
		final PointPlaySongActivity sing = singRecommended(0);
		play(5000, 500);
		assertEquals(MKPlayer.m_stateStopped, MKPlayer.getPlayState());
		assertFalse(new File(MKPlayer.getPlayPara("recpath")).exists());
		assertFalse(sing.isFinishing());
		assertEquals(null, next(sing));
	}

	/** The hot list (热门) puts a song sung here before the songs nobody sang. */
	@Test
	public void hotListFollowsTheSongsSung() throws Exception {
		final SingScoreActivity page = singToScorePage(1);
		waitFor(() -> text(page, R.id.textView_sing_score_num).matches("\\d+%"));
		HomePointActivity point = openPoint(false);
		((GridView) point.findViewById(R.id.gridView_home_point)).performItemClick(null, 3, 3);
		HomePointNewSongsActivity hot = start(HomePointNewSongsActivity.class, next(point));
		final ListView list = ((PullToRefreshListView) hot.findViewById(R.id.pullListView_home_news)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof SongItem)
				names.add(((SongItem) list.getAdapter().getItem(i)).getM_SongName());
		String sung = page.getIntent().getStringExtra("songname");
		assertTrue(names.toString(), names.contains(sung) && names.indexOf(sung) < names.indexOf("城市灯火"));
	}

	@Test
	public void audioOptimisationSavesLatency() throws Exception {
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.layout_menu_more).performClick();
		MoreActicity more = start(MoreActicity.class, next(home));
		more.findViewById(R.id.more_audio_optimization).performClick();
		AudioOptimizationActivity opt = start(AudioOptimizationActivity.class, next(more));
		MKConfig.setValue(MKConfigManager.PLY_CMD_TESTLATENCY, 0);
		opt.findViewById(R.id.textView_audio_optimization_start).performClick();
		waitFor(() -> MKConfig.getValue(MKConfigManager.PLY_CMD_TESTLATENCY) > 0);
		int latency = MKConfig.getValue(MKConfigManager.PLY_CMD_TESTLATENCY);
		MKConfig.load(IMKSystem.ResConfigPath);
		assertEquals(latency, MKConfig.getValue(MKConfigManager.PLY_CMD_TESTLATENCY));
	}
}
