/*
 * Exercises the recordings tab of HomePointActivity and the flows that start from it: listing,
 * swipe actions, deleting through TranscribeDeleteActivity's result, uploading with or without a
 * campaign, chorus invitations, campaign entry, and recordings pulled from a YinwangPeer over
 * MKUdpService.PORT. record creates each take as PlayerQuery would: a database row plus an 8-bit
 * PCM WAV file next to it. An upload is judged three ways: the row's progress bar, the percent
 * saved in the local database, and the server's listing fetched through ShareSongQuery. Unlike
 * MoreTest, waitFor here advances the looper clock by 100 ms per round as well as sleeping in real
 * time.
 */
package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnolia.HappyKTVM.customview.SwipeListView;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.RecordSongQuery;
import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.module.OtherAppUploader;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.udp.MKUdpService;
import com.belnolia.HappyKTVM.dataservice.PlayerQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.util.MD5;
import com.belnolia.HappyKTVM.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.peer.YinwangPeer;

/** My recordings (list, delete, upload, chorus invitation, campaign) and a peer app's recordings. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

	/**
	 * Built fresh in startApp for every test; the flows start from its side menu, its sing button
	 * or its started activities.
	 */
	private HomeActivity home;

	/**
	 * Records the live threads, builds HomeActivity, then waits up to 10 s for each new thread
	 * named like a java.util.Timer thread ("Timer-N"). This keeps work those timers started from
	 * overlapping the test.
	 */
	@Before
	public void startApp() throws Exception {
		HomeFeedTest.seedAndStart();
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-"))
				t.join(10000);
	}

	/**
	 * Stops playback and resets the static login status, because static state in the app outlives
	 * a single test.
	 */
	@After
	public void logOut() {
		MKPlayer.stop();
		UserUtil.m_LoginStatus = UserUtil.USER_LOGIN_STATUS_LOGIN_IDLE;
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles (clock and real time) until the condition holds, up to 30 s of clock. */
	private static void waitFor(Callable<Boolean> c) throws Exception {
		// At most 300 rounds of 100 ms looper clock (30 s) plus 50 ms real sleep (15 s), stopping
		// as soon as the condition holds; the final assert carries no message.
		for (int i = 0; i < 300 && !c.call(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	/**
	 * Unlike MoreTest.next, this neither drains the looper nor asserts, and returns null when
	 * nothing was started; tests use that null to show a tap started nothing.
	 */
	private static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	private void login(String mobile) throws Exception {
		// The password is passed as its MD5 hex; the wait ends once m_IsLogin reports true.
		IMKSystem.mUserUtil.login(mobile, MD5.md5string("123456"));
		waitFor(() -> IMKSystem.mUserUtil.m_IsLogin());
	}

	/** A take of the given song, recorded as PointPlaySongActivity does (record entry, take file, its values). */
	private static File record(int songIndex, String name, String singer, int score) throws Exception {
		PlayerQuery q = new PlayerQuery(RuntimeEnvironment.getApplication(), null);
		// m_AddRecordSong returns the path of an .AAC file; the take lives beside it under the
		// same name with .REC.
		String path = q.m_AddRecordSong(songIndex, 0, -1, name, singer, String.valueOf(UserUtil.m_UserId),
				q.m_GetSongPath(songIndex, 0));
		File take = new File(path.replace(".AAC", ".REC"));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int n = 8000 * 30; // 30 s: the encoder stand-in takes a few updates (seconds) for it
		b.write("RIFF".getBytes("US-ASCII"));
		// RIFF size is 36 header bytes after this field plus the data: 36 + 240,000 = 240,036.
		le(b, 36 + n);
		b.write("WAVEfmt ".getBytes("US-ASCII"));
		le(b, 16);
		// Format 1 (PCM) and one channel. The next two values are the sample rate and the byte
		// rate, both 8000, since 8000 × 1 channel × 1 byte is 8000. After them come block align 1
		// and 8 bits per sample.
		b.write(new byte[] { 1, 0, 1, 0 });
		le(b, 8000);
		le(b, 8000);
		b.write(new byte[] { 1, 0, 8, 0 });
		b.write("data".getBytes("US-ASCII"));
		le(b, n);
		// Unsigned 8-bit samples centered on 128 with amplitude 50, so every value stays within 78
		// to 178.
		for (int i = 0; i < n; i++)
			b.write(128 + (int) (50 * Math.sin(i / 3.0)));
		try (FileOutputStream os = new FileOutputStream(take)) {
			b.writeTo(os);
		}
		// Stores the given score and the current time in seconds on the entry just added.
		q.m_UpdateRecordSongInfo(-1, -1, score, System.currentTimeMillis() / 1000, 30000, 80, 90, 30, 20, 0, -1, 0);
		return take;
	}

	/**
	 * Writes v as four little-endian bytes, low byte first; 8000 (0x1F40) becomes 40 1F 00 00.
	 */
	private static void le(ByteArrayOutputStream b, int v) {
		for (int i = 0; i < 4; i++)
			b.write(v >> (8 * i) & 0xff);
	}

	/** HomeActivity's sing button, then the recordings tab (2) of HomePointActivity. */
	private HomePointActivity openRecordings() {
		home.findViewById(R.id.imageView_content_sing).performClick();
		HomePointActivity point = start(HomePointActivity.class, next(home));
		ViewGroup tabs = (ViewGroup) point.findViewById(R.id.layout_homepoint_titlecontainer);
		// Taps the third child of the title container; nothing waits here, so callers poll for the
		// list's adapter.
		tabs.getChildAt(2).performClick();
		idle();
		return point;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView_transcribe_sound);
	}

	/**
	 * Uses the on-screen child when the position is visible. Otherwise it inflates a detached row
	 * from the adapter, which shows the adapter's binding but not the live row.
	 */
	private static View row(ListView l, int pos) {
		View v = l.getChildAt(pos - l.getFirstVisiblePosition());
		return v != null ? v : l.getAdapter().getView(pos, null, l);
	}

	/** The works the server lists (ShareSongQuery type, rankType, rankId), as the app fetches them. */
	private static List<ShareSongItem> works(int type, int rankType, int rankId) throws Exception {
		final ShareSongQuery q = new ShareSongQuery(RuntimeEnvironment.getApplication(), null, type, "", 30,
				UserUtil.m_UserId, rankType, rankId, "works");
		// A one-element array lets the lambda hand out the page, because captured locals must be
		// effectively final; getOnePage(0) is polled until it returns non-null.
		final List<Object>[] page = new List[1];
		waitFor(() -> (page[0] = q.getOnePage(0)) != null);
		List<ShareSongItem> l = new ArrayList<ShareSongItem>();
		for (Object o : page[0])
			l.add((ShareSongItem) o);
		return l;
	}

	/** Picks the row of the popup now shown whose text is the given one (as a tap would). */
	private static void pickInPopup(String text) {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.listView_headpic_show);
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (text.equals(choices.getAdapter().getItem(i))) {
				choices.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no popup row " + text);
	}

	/** Swipes the row in from the right (SwipeListView), showing its actions. */
	private static void swipe(ListView l, int pos) {
		View row = l.getChildAt(pos - l.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f, x = l.getWidth() - 10;
		long t = android.os.SystemClock.uptimeMillis();
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE,
					x - i * l.getWidth() / 6f, y, 0));
		l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP,
				x - l.getWidth() * 5 / 6f, y, 0));
		idle();
	}

	/** Fills in the description on UploadContentActivity and uploads. */
	private static void upload(Activity from, String description) {
		UploadContentActivity up = start(UploadContentActivity.class, next(from));
		((EditText) up.findViewById(R.id.editText_content)).setText(description);
		up.findViewById(R.id.textView_upload).performClick();
		idle();
		assertTrue(up.isFinishing());
	}

	/** The first work of mine the server lists (ShareSongQuery type ...) with this description, or null. */
	private static ShareSongItem myWork(int type, int rankType, int rankId, String description) throws Exception {
		for (ShareSongItem w : works(type, rankType, rankId))
			if (w.getM_UserId() == UserUtil.m_UserId && description.equals(w.getM_Describe()))
				return w;
		return null;
	}

	/** The upload percent of the newest audio take as the local DB keeps it. */
	private static int savedPercent() {
		// Reads page 0 of type 1 and returns the first entry's percent, so this relies on the
		// newest take sorting first; a cancelled upload reads -1.
		RecordSongQuery q = new RecordSongQuery(RuntimeEnvironment.getApplication(), null, 1, 9, "");
		q.getOnePage(0);
		return q.GetUploadPersent(0);
	}

	/** Marks the newest take as an MV take (what the engine's recorder does for a song sung with its video). */
	private static void markNewestAsMv() {
		// Writes straight into the app's userlist.db and marks the row with the highest recindex,
		// which is the take record just added.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(IMKSystem.ResFilePath + "/userlist.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE rec SET mvflag=1 WHERE recindex=(SELECT MAX(recindex) FROM rec)");
		db.close();
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xxhdpi") // a 1080 px wide phone: the action pane is 832 px wide
	public void myRecordingsListAudioAndVideoWithSwipeActions() throws Exception {
		record(10037, "第一首", "歌手甲", 71);
		record(10010, "第二首", "歌手乙", 88);
		record(10013, "MV之歌", "歌手丙", 90);
		markNewestAsMv();
		HomePointActivity point = openRecordings();
		final ListView l = list(point);
		// Three takes exist, but the MV take is not in the audio list, so the count is 2.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		// the newest first, with its score; no upload bar
		assertEquals("第二首", ((TextView) row(l, 0).findViewById(R.id.textView_transcribe_songname)).getText().toString());
		assertEquals("88分", ((TextView) row(l, 0).findViewById(R.id.textView_transcribe_score)).getText().toString());
		assertEquals("00:30", ((TextView) row(l, 0).findViewById(R.id.textView_transcribe_songtime)).getText().toString());
		assertEquals(View.INVISIBLE, row(l, 0).findViewById(R.id.progress_transcribe_upload).getVisibility());
		assertEquals(View.GONE, point.findViewById(R.id.textView_transcribe_emptyinfo).getVisibility());
		// a swipe from the right shows the row's actions
		swipe(l, 1);
		// A full swipe scrolls the row by exactly the right pane's width.
		assertTrue(((SwipeListView) l).isShowRightView());
		assertEquals(((SwipeListView) l).getRightViewWidth(), row(l, 1).getScrollX());

		// the video tab: the MV take, without the chorus action
		point.findViewById(R.id.button_transcribe_video).performClick();
		idle();
		final ListView v = list(point);
		// The video tab lists only the MV take; the chorus action is hidden for it.
		waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() == 1);
		assertEquals("MV之歌", ((TextView) row(v, 0).findViewById(R.id.textView_transcribe_songname)).getText().toString());
		assertEquals(View.GONE, row(v, 0).findViewById(R.id.textView_transcribe_chorus).getVisibility());
	}

	@Test
	public void deleteRecordingAfterConfirming() throws Exception {
		File kept = record(10037, "留下的", "歌手甲", 71);
		File gone = record(10010, "删掉的", "歌手乙", 88);
		HomePointActivity point = openRecordings();
		final ListView l = list(point);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		// Row 0 is the newest take, the one meant to be deleted. The delete action starts
		// TranscribeDeleteActivity for a result, which the test reads from the pending-for-result
		// queue.
		swipe(l, 0);
		row(l, 0).findViewById(R.id.textView_transcribe_delete).performClick();
		Intent ask = Shadows.shadowOf(point).getNextStartedActivityForResult().intent;
		TranscribeDeleteActivity del = start(TranscribeDeleteActivity.class, ask);
		assertTrue(((TextView) del.findViewById(R.id.textView_dialog_title)).getText().toString().contains("删掉的"));
		del.findViewById(R.id.button_dialog_positive).performClick();
		assertTrue(del.isFinishing());
		// Confirming finishes with result code 1004. The result is then handed back by hand
		// through receiveResult, because the two activities were built separately.
		assertEquals(1004, Shadows.shadowOf(del).getResultCode());
		Shadows.shadowOf(point).receiveResult(ask, 1004, Shadows.shadowOf(del).getResultIntent());
		idle();
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("留下的", ((RecordSongItem) l.getAdapter().getItem(0)).getM_SongName());
		// Deletion must drop the adapter row, remove only that take's .REC file and remove its
		// database row.
		assertTrue(!gone.exists() && kept.exists());
		RecordSongQuery q = new RecordSongQuery(point, null, 1, 9, "");
		assertEquals(1, q.getOnePage(0).size());
		assertEquals("留下的", q.GetSongName(0));
	}

	@Test
	public void uploadWithDescriptionIntoRunningCampaign() throws Exception {
		login("13800138001");
		record(10037, "测试歌", "歌手甲", 88);
		HomePointActivity point = openRecordings();
		final ListView l = list(point);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		swipe(l, 0);
		// the contest popup lists the running campaigns (Cmp&a=getCmpList, fetched in the background)
		waitFor(() -> {
			row(l, 0).findViewById(R.id.textView_transcribe_upload).performClick();
			idle();
			PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView rows = (ListView) p.getContentView().findViewById(R.id.listView_headpic_show);
			if (rows.getAdapter().getCount() == 3)
				return true;
			p.dismiss();
			return false;
		});
		pickInPopup("夏日好声音");
		upload(point, "我的第一首");
		final ProgressBar pb = (ProgressBar) row(l, 0).findViewById(R.id.progress_transcribe_upload);
		assertEquals(View.VISIBLE, pb.getVisibility());
		// Both the row's bar and the saved percent must reach 100, so the upload has to update the
		// screen and the database.
		waitFor(() -> pb.getProgress() == 100 && savedPercent() == 100);
		ShareSongItem w = myWork(2, 1, 1, "我的第一首");
		assertNotNull(w);
		assertEquals(88, w.getM_Score());
	}

	@Test
	public void cancelUploadByTappingItsBar() throws Exception {
		login("13800138002");
		record(10037, "不传了", "歌手甲", 80);
		HomePointActivity point = openRecordings();
		final ListView l = list(point);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		// No swipe is done here; the upload action is tapped directly on the row.
		row(l, 0).findViewById(R.id.textView_transcribe_upload).performClick();
		idle();
		pickInPopup("不参赛");
		upload(point, "取消的上传");
		// 1.5 s of looper clock lets the upload start while the 30 s take is still being encoded,
		// so progress stays below 50.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ProgressBar pb = (ProgressBar) row(l, 0).findViewById(R.id.progress_transcribe_upload);
		assertTrue(pb.getProgress() < 50); // still encoding
		pb.performClick();
		PopupWindow ask = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ask.getContentView().findViewById(R.id.button_dialog_positive).performClick();
		idle();
		assertEquals(View.GONE, pb.getVisibility());
		// Sixteen rounds of 500 ms clock (8 s) and 100 ms real sleep (1.6 s) give any work still
		// running time to end before the database and server are checked.
		for (int i = 0; i < 16; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		assertEquals(-1, savedPercent());
		assertEquals(null, myWork(1, 0, 0, "取消的上传"));
	}

	@Test
	public void startChorusInvitationFromRecording() throws Exception {
		login("13800138003");
		record(10029, "合唱邀请", "歌手甲", 85);
		HomePointActivity point = openRecordings();
		final ListView l = list(point);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		swipe(l, 0);
		row(l, 0).findViewById(R.id.textView_transcribe_chorus).performClick();
		idle();
		pickInPopup("不参赛");
		// peek leaves the intent queued, so upload can still take it with next afterwards.
		assertEquals(1, Shadows.shadowOf(point).peekNextStartedActivity().getBundleExtra("uploadpara").getInt("isStartDuet"));
		upload(point, "一起来唱");
		final ProgressBar pb = (ProgressBar) row(l, 0).findViewById(R.id.progress_transcribe_upload);
		waitFor(() -> pb.getProgress() == 100);
		// the server lists it among the open chorus invitations
		assertNotNull(myWork(5, 0, 0, "一起来唱"));
	}

	@Test
	public void enterCampaignWithExistingRecording() throws Exception {
		login("13800138004");
		record(10037, "参赛歌", "歌手甲", 93);
		record(10013, "MV参赛", "歌手乙", 90);
		markNewestAsMv();
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.layout_menu_give).performClick();
		CampActivity camps = start(CampActivity.class, next(home));
		final ListView cl = (ListView) camps.findViewById(R.id.listView_campaign);
		waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() >= 2);
		// Position 1 with id 0; the campaign screen must show the title of the campaign at that
		// row.
		cl.performItemClick(null, 1, 0);
		CampaignActivity c = start(CampaignActivity.class, next(camps));
		assertEquals("夏日好声音", ((TextView) c.findViewById(R.id.textView_campain_title)).getText().toString());
		c.findViewById(R.id.button_campaign_join).performClick();
		pickInPopup("从我的录制中选歌");
		// HomePointActivity opens on the recordings tab
		HomePointActivity point = start(HomePointActivity.class, next(c));
		final ListView l = list(point);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		row(l, 0).findViewById(R.id.textView_transcribe_upload).performClick();
		idle();
		// no contest popup: the upload goes into this campaign
		Intent i = Shadows.shadowOf(point).peekNextStartedActivity();
		assertEquals(1, i.getBundleExtra("uploadpara").getInt("joinCmp"));
		assertEquals(1, i.getBundleExtra("uploadpara").getInt("cmpId"));
		upload(point, "我来参赛");
		final ProgressBar pb = (ProgressBar) row(l, 0).findViewById(R.id.progress_transcribe_upload);
		waitFor(() -> pb.getProgress() == 100);
		assertNotNull(myWork(2, 1, 1, "我来参赛"));

		// an MV take can't enter a campaign
		point.findViewById(R.id.button_transcribe_video).performClick();
		idle();
		final ListView v = list(point);
		waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() == 1);
		// The MV take's upload tap must only show the refusal toast, so next returns null.
		row(v, 0).findViewById(R.id.textView_transcribe_upload).performClick();
		idle();
		assertEquals("MV作品不能参加比赛", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(point));
	}

	@Test
	public void joinEventRefusesChorusAndMvTakes() throws Exception {
		// The Bundle goes in as the "uploadpara" extra. The test then changes para between taps to
		// set the chorus case first and the MV case second.
		Bundle para = new Bundle();
		para.putInt("isStartDuet", 1);
		JoinEventActivity join = start(JoinEventActivity.class,
				new Intent(home, JoinEventActivity.class).putExtra("uploadpara", para));
		final ListView l = (ListView) join.findViewById(R.id.listView_headpic_show);
		waitFor(() -> l.getAdapter().getCount() == 3); // 不参赛 + the running campaigns
		// Row 1 is a running campaign; with isStartDuet 1 it must refuse with a toast and start
		// nothing.
		l.performItemClick(null, 1, 1);
		assertEquals("合唱歌曲不允许参赛", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(join));
		para.putInt("isStartDuet", 0);
		para.putInt("isMTV", 1);
		l.performItemClick(null, 1, 1);
		assertEquals("本地MV歌曲不允许参赛", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(join));
		// not entering a campaign is allowed
		l.performItemClick(null, 0, 0);
		Intent up = next(join);
		assertEquals(UploadContentActivity.class.getName(), up.getComponent().getClassName());
		assertEquals(0, up.getBundleExtra("uploadpara").getInt("joinCmp"));
	}

	@Test
	public void peerAppRecordingsListedAndUploaded() throws Exception {
		login("13800138005");
		// The peer is started after login and is stopped in finally, even when an assertion fails.
		YinwangPeer peer = new YinwangPeer(MKUdpService.PORT).start();
		try {
			// the peer connects: HomeActivity opens its recordings
			waitFor(() -> peer.allowed() && Shadows.shadowOf(home).peekNextStartedActivity() != null);
			YinwangActivity yw = start(YinwangActivity.class, next(home));
			final ListView l = ((PullToRefreshListView) yw.findViewById(R.id.listView_yinwang_list)).getRefreshableView();
			waitFor(() -> l.getAdapter().getCount() == 3);
			RecordSongItem first = (RecordSongItem) l.getAdapter().getItem(0);
			assertEquals("月亮代表我的心", first.getM_SongName());
			assertEquals("00:20", ((TextView) l.getChildAt(0).findViewById(R.id.textView_transcribe_songtime)).getText().toString());
			l.performItemClick(l.getChildAt(0), 0, 0);
			Dialog ask = ShadowDialog.getLatestDialog();
			ask.findViewById(R.id.button_reconnect_positive).performClick();
			idle();
			pickInPopup("不参赛");
			upload(yw, "来自音网");
			// fetched from the peer (sendDownloadRecord / onRecordOver), then uploaded
			final OtherAppUploader up = OtherAppUploader.getInstance(yw.getApplicationContext());
			// The uploader reports completion as 1, while the row's label shows "100%"; the polls
			// check both forms.
			waitFor(() -> up.getPercent(first.getM_RecordId()) == 1);
			TextView label = (TextView) l.getChildAt(0).findViewById(R.id.progress_transcribe_upload);
			waitFor(() -> "100%".equals(label.getText().toString())); // the row's label follows the upload
			// The peer must have served exactly one download for this take.
			assertEquals(1, peer.downloads());
			assertNotNull(myWork(1, 0, 0, "来自音网"));
		} finally {
			peer.stop();
		}
	}

	@Test
	public void yinwangDeepLinkOpensPeerRecordings() throws Exception {
		YinwangPeer peer = new YinwangPeer(MKUdpService.PORT).start();
		try {
			waitFor(peer::allowed);
			HomeActivity h = Robolectric.buildActivity(HomeActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse("happyktvm://yinwang"))).setup().get();
			idle();
			YinwangActivity yw = start(YinwangActivity.class, next(h));
			final ListView l = ((PullToRefreshListView) yw.findViewById(R.id.listView_yinwang_list)).getRefreshableView();
			waitFor(() -> l.getAdapter().getCount() == 3);
		} finally {
			peer.stop();
		}
	}
}
