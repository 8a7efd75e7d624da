/*
 * Robolectric tests that drive the app's remote-control screens against a TvBox running in the
 * same JVM, covering discovery, QR-code connection, volumes, playback, song ordering, queue
 * management, TV history, song-DB transfer, doodles and account sync. Each test starts a box if it
 * needs one, opens MainActivity through HomeActivity's side menu, connects, then acts on views and
 * polls the box's recorded state. The fields box, mainCtl, main and home carry that state between
 * the helper steps, and tearDown undoes it. Helpers must run in order: openMain before connect,
 * connect only while the label reads 连接电视. waitFor polls in real time, while waitForTimed also
 * moves Robolectric's fake clock forward.
 */
package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnolia.HappyKTVM.domain.SongItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.tvbox.TvBox;

/** The TV remote (side menu → 遥控 → MainActivity) driving the TV-box stand-in over UDP and TCP. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTvTest {

	/**
	 * Set by startBox or directly by the QR test; tearDown stops it only when non-null, and
	 * closeMain waits on it only then.
	 */
	private TvBox box;
	/**
	 * Null whenever no MainActivity is open; closeMain clears it, so a second closeMain does
	 * nothing.
	 */
	private ActivityController<MainActivity> mainCtl;
	private MainActivity main;
	/**
	 * Built once per test by openMain, or rebuilt by logIn. Later openMain calls reuse it, so a
	 * reopened remote starts from the same HomeActivity and its already-open menu.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// Runs before any activity is built in every test.
		standin.backend.BackendServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// scan() points CaptureActivity at its PNG through this property; clearing it keeps one
		// test's image path out of the next test.
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
		// The finally block stops the box even when closeMain's wait for a disconnect times out,
		// so the next test can bind the same port.
		try {
			closeMain();
		} finally {
			if (box != null) {
				box.stop();
			}
		}
	}

	// ------------------------------------------------------------------ jobs

	/** 连接电视 → device list → askConnect → allowConnect ("断开连接"); then disconnect. */
	@Test
	public void findsConnectsAndDisconnectsTheTvBox() throws Exception {
		startBox(null);
		openMain();
		connect();
		assertEquals(1, box.getConnectedCount());

		// While connected, the label opens the disconnect confirmation; its positive button
		// disconnects and puts the label back to 连接电视.
		label().performClick();
		idle();
		clickDialogButton(R.id.button_reconnect_positive);
		assertEquals("连接电视", label().getText().toString());
		// The box learns of the disconnect on its own thread, so its count is polled rather than
		// asserted.
		waitFor(() -> box.getConnectedCount() == 0);
	}

	/** no answer: after 8 s the reconnect dialog offers the QR scan. */
	@Test
	public void opensReconnectDialogWhenNoTvAnswers() throws Exception {
		openMain();
		// No box was started, so the search can only time out.
		searchUntilTimeout();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.remote_hasnodevice),
				((TextView) dialog.findViewById(R.id.textView_reconnect_title)).getText().toString());
		assertEquals("连接电视", label().getText().toString());
	}

	/** reconnect dialog → CaptureActivity type 2 → the TV's QR code → connected; a foreign code is refused. */
	@Test
	public void connectsByScanningTheTvQrCode() throws Exception {
		openMain();
		// This code is rejected with the toast. No box is running yet, so nothing could connect
		// even though the query names port 20000.
		scan("http://www.elsewhere.example/?ip=127.0.0.1&port=20000");
		assertEquals("请扫描电视端的二维码", ShadowToast.getTextOfLatestToast());

		// a box that discovery (port 20000) does not reach: only its QR code tells its port
		box = new TvBox(20002, null);
		box.start();
		scan("http://m.ktvhost.example/tv?ip=127.0.0.1&port=20002");
		// Connecting runs on the app's threads; the label changes only after the box accepts.
		waitFor(() -> "断开连接".equals(label().getText().toString()));
		assertEquals(1, box.getConnectedCount());
	}

	/** the mixer steps by 10 within 0..100, the box follows, and values the box pushes are shown. */
	@Test
	public void mixerStepsVolumesAndShowsTheBoxValues() throws Exception {
		startBox(null);
		openMain();
		connect();
		TextView mic = (TextView) main.findViewById(R.id.textView_remote_left);
		TextView accompany = (TextView) main.findViewById(R.id.textView_remote_mid);
		TextView echo = (TextView) main.findViewById(R.id.textView_remote_right);
		// Mic starts at 50. Each tap adds 10: i=0 wants 60 … i=4 wants 100, and i=5 wants min(100,
		// 110) = 100, which checks the upper clamp.
		for (int i = 0; i < 6; i++) {
			main.findViewById(R.id.btn_remote_left_add).performClick();
			final int want = Math.min(100, 60 + 10 * i);
			waitFor(() -> box.getVolumes()[0] == want);
		}
		// The mic text shows 100 once the box has followed all six taps.
		assertEquals("100", mic.getText().toString());
		main.findViewById(R.id.btn_remote_mid_minus).performClick();
		// Accompaniment starts at 50, so one minus gives 40.
		waitFor(() -> box.getVolumes()[1] == 40);
		assertEquals("40", accompany.getText().toString());
		main.findViewById(R.id.btn_remote_right_add).performClick();
		// Echo starts at 50, so one add gives 60.
		waitFor(() -> box.getVolumes()[2] == 60);
		assertEquals("60", echo.getText().toString());

		// a new remote starts at 50 and shows what the box pushes on connect
		closeMain();
		openMain();
		connect();
		// The new remote's own values start at 50, so these three numbers can only come from the
		// box.
		waitFor(() -> "100".equals(text(R.id.textView_remote_left)) && "40".equals(text(R.id.textView_remote_mid))
				&& "60".equals(text(R.id.textView_remote_right)));
	}

	/** pause, replay, next, original/accompaniment, flowers and applause reach the box. */
	@Test
	public void playbackButtonsDriveTheBox() throws Exception {
		startBox(null);
		openMain();
		connect();
		main.findViewById(R.id.imageView_remote_pause).performClick();
		waitFor(() -> box.isPaused());
		main.findViewById(R.id.imageView_remote_return).performClick();
		// Replay is expected to count once and also clear the pause set by the previous click.
		waitFor(() -> box.getReplays() == 1 && !box.isPaused());
		main.findViewById(R.id.imageView_remote_accompany).performClick();
		// The accompaniment button switches the box to the original track.
		waitFor(() -> box.isOriginal());
		main.findViewById(R.id.imageView_remote_floower).performClick();
		waitFor(() -> box.getFlowers() == 1);
		main.findViewById(R.id.imageView_remote_applause).performClick();
		waitFor(() -> box.getApplause() == 1);
	}

	/** songs from the hot list, a category, a singer and the search go to the box; "已点(n)" follows. */
	@Test
	public void ordersSongsFromListsCategoriesSingersAndSearch() throws Exception {
		startBox(null);
		openMain();
		connect();
		String hot = orderFromHotList(0);
		tab(1);
		click(R.id.imageView_point_classify);
		click(R.id.layout_songcategory_children);
		// First song of the children category.
		String children = orderRow(R.id.pullToRefreshListView_songs, 0);
		tab(1);
		click(R.id.imageView_point_star);
		click(R.id.layout_allstars_male);
		ListView singers = list(R.id.pullToRefreshListView_singers);
		// Singer rows load asynchronously, so the click waits for at least one.
		waitFor(() -> singers.getAdapter().getCount() > 0);
		singers.performItemClick(null, 0, 0);
		idle();
		String bySinger = orderRow(R.id.pullToRefreshListView_songsbysinger, 0);
		tab(1);
		click(R.id.imageView_point_search);
		// Robolectric records started intents without launching them, so SearchActivity is built
		// by hand from the intent the search icon started.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		((android.widget.SearchView) search.findViewById(R.id.searchView_search)).setQuery("xrwf", false);
		ListView found = (ListView) field(search, "listView_search");
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		// The toast confirms the tap before the box reports the song.
		assertEquals(search.getString(R.string.search_haspointed), ShadowToast.getTextOfLatestToast());
		waitFor(() -> box.getQueue().size() == 4);

		// The box keeps arrival order: hot, category, singer, then the search hit with id 10001.
		assertEquals(Arrays.asList(hot, children, bySinger, "10001"), songIds());
		assertEquals("夏日晚风", box.getQueue().get(3).name);
		// The title count is updated only after app-side delays, so it needs the fake clock to
		// advance.
		waitForTimed(() -> "已点(4)".equals(text(R.id.textView_title_haspointed)));
	}

	/** the queue tab lists the box's queue; top, swipe delete, delete duplicates, play now, DeleteActivity. */
	@Test
	public void managesTheQueueOnTheBox() throws Exception {
		startBox(null);
		openMain();
		connect();
		// Rows 0, 1, 2 give a, b, c; ordering row 0 again queues a duplicate, so the box holds a,
		// b, c, a.
		String a = orderFromHotList(0), b = orderFromHotList(1), c = orderFromHotList(2);
		orderFromHotList(0);
		tab(2);
		ListView queue = list(R.id.listView_haspointed_show);
		waitFor(() -> queue.getAdapter().getCount() == 4);
		// The "next" label ends with the name at the head of the box's queue.
		assertTrue(text(R.id.textView_haspointed_next).endsWith(box.getQueue().get(0).name));

		// Top on row 2 (c) moves it to the front: a, b, c, a becomes c, a, b, a.
		row(queue, 2).findViewById(R.id.imageView_haspointed_top).performClick();
		waitFor(() -> songIds().equals(Arrays.asList(c, a, b, a)));
		// Advances the fake clock one second before comparing the shown list with the box.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(c, a, b, a), shownIds(queue));

		// Deleting row 2 (b) leaves c, a, a on the box, and the list must follow.
		row(queue, 2).findViewById(R.id.item_right).performClick();        // the swiped-out delete button
		waitFor(() -> songIds().equals(Arrays.asList(c, a, a)) && shownIds(queue).equals(songIds()));

		main.findViewById(R.id.imageView_haspointed_more).performClick();
		idle();
		// morePopup is read from the fragment in the container; the outer field(…, null) call only
		// casts that object to PopupWindow.
		PopupWindow more = field(field(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_fragmentcontainer), "morePopup"), null);
		ListView actions = find(more.getContentView(), ListView.class);
		// The first action in the popup list removes duplicates: c, a, a becomes c, a.
		actions.performItemClick(null, 0, 0);
		waitFor(() -> songIds().equals(Arrays.asList(c, a)) && shownIds(queue).equals(songIds()));

		// item_left on row 1 (a) opens the play-now dialog. Confirming makes the box play a, and a
		// leaves the shown queue, leaving only c.
		row(queue, 1).findViewById(R.id.item_left).performClick();
		clickDialogButton(R.id.button_reconnect_positive);                 // 立即播放
		waitFor(() -> box.getPlaying() != null && a.equals(box.getPlaying().songId));
		waitFor(() -> shownIds(queue).equals(Arrays.asList(c)));

		// One more order joins c, so the new queue view waits for two rows.
		orderFromHotList(1);
		tab(2);
		ListView queue2 = list(R.id.listView_haspointed_show);
		waitFor(() -> queue2.getAdapter().getCount() == 2);
		// A long press starts DeleteActivity for a result.
		row(queue2, 0).findViewById(R.id.item_left).performLongClick();
		ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeleteActivity.class.getName(), started.intent.getComponent().getClassName());
		// Pausing and stopping main imitates it going to the background while DeleteActivity is in
		// front.
		mainCtl.pause().stop();
		DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class, started.intent).setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.listView_delete);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// Select all, then delete, removes both songs on the box.
		delete.findViewById(R.id.imageView_selectall).performClick();
		delete.findViewById(R.id.imageView_delete).performClick();
		waitFor(() -> box.getQueue().isEmpty());
		delete.findViewById(R.id.imageView_complete).performClick();
		assertTrue(delete.isFinishing());
		// The result is delivered between restart and resume, the order in which a returning
		// activity receives it.
		mainCtl.restart();
		Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(delete).getResultCode(),
				Shadows.shadowOf(delete).getResultIntent());
		mainCtl.resume();
		waitFor(() -> queue2.getAdapter().getCount() == 0);
	}

	/** songs the box played show in 历史点歌 (SongsFragment category 2) and can be ordered again. */
	@Test
	public void showsTvHistoryAndOrdersFromIt() throws Exception {
		startBox(null);
		openMain();
		connect();
		String first = orderFromHotList(0);
		String second = orderFromHotList(1);
		tab(0);
		// With nothing playing, the first "next" makes the box play the first queued song.
		click(R.id.imageView_remote_junp);                                  // next: the box plays the first
		waitFor(() -> box.getPlaying() != null && first.equals(box.getPlaying().songId));
		click(R.id.imageView_remote_junp);
		waitFor(() -> second.equals(box.getPlaying().songId));
		// Both songs have left the queue, and the count shows the box's events have reached the
		// app.
		waitForTimed(() -> "已点(0)".equals(text(R.id.textView_title_haspointed)));   // the box's events are in

		tab(1);
		click(R.id.imageView_point_time);
		// The time icon opens SongsFragment titled with the history string.
		assertEquals(main.getString(R.string.histroy_song), text(R.id.textView_songs_title));
		ListView history = list(R.id.pullToRefreshListView_songs);
		waitFor(() -> history.getAdapter().getCount() == 2);
		// History lists the most recently played first.
		assertEquals(Arrays.asList(second, first), shownIds(history));
		// Ordering row 1 (first) puts it into the empty queue.
		row(history, 1).findViewById(R.id.layout_point_animcontainer).performClick();
		waitFor(() -> songIds().equals(Arrays.asList(first)));
	}

	/** the box's song DB arrives over TCP and localdb reloads from it; a box without one makes the app reload its own. */
	@Test
	public void receivesTheBoxSongDbAndFallsBackToItsOwn() throws Exception {
		// The box serves a temp copy of the bundled song DB with extra rows.
		File db = File.createTempFile("tvbox", ".db");
		db.deleteOnExit();
		java.nio.file.Files.copy(new File("src/main/assets/Res/skym.db").toPath(), db.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Flag 0 is SQLiteDatabase.OPEN_READWRITE, needed for the inserts below.
		android.database.sqlite.SQLiteDatabase sql = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null, 0);
		sql.execSQL("INSERT INTO song(id, name, singer_id, singer, category, pinyin) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { 20001, "电视新歌", 1, "林子航", 1, "dsxg" });
		// These 141 rows join those the bundled copy already holds for this singer; the search
		// below expects 145 in all.
		for (int i = 0; i < 140; i++) // 林子航 has 145 songs on the box, more than twelve pages of twelve
			sql.execSQL("INSERT INTO song(id, name, singer_id, singer, category, pinyin) VALUES (?, ?, ?, ?, ?, ?)",
					new Object[] { 20002 + i, "电视歌" + i, 1, "林子航", 1, "dsg" + i });
		sql.close();

		startBox(db);
		openMain();
		connect();
		// The app stores the DB received from the box as skymBig.db under IMKSystem.ResFilePath.
		File big = new File(com.belnolia.HappyKTVM.dataservice.IMKSystem.ResFilePath, "skymBig.db");
		// The TCP transfer finishes on its own thread; the file's existence marks it done.
		waitFor(() -> big.isFile());
		assertEquals(1, searchCount("dsxg"));
		assertEquals(145, searchCount("lzh")); // the singer hit brings all his songs

		closeMain();
		box.stop();
		startBox(null);
		openMain();
		connect();
		// Connecting to a box that sends no DB must remove skymBig.db.
		waitFor(() -> !big.exists());
		// With the file gone, the added song disappears and the bundled song is found again.
		assertEquals(0, searchCount("dsxg"));
		assertEquals(1, searchCount("xrwf"));
	}

	/** a doodle drawn in DrawActivity goes to the box over TCP. */
	@Test
	public void sendsADoodleToTheBox() throws Exception {
		startBox(null);
		openMain();
		connect();
		click(R.id.imageView_remote_draw);
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
		View canvas = draw.findViewById(R.id.drawView_draw_container);
		// One stroke: down at (10, 10), move to (60, 80), up there, at event times 0, 10 and 20
		// ms.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 80, 0));
		draw.findViewById(R.id.textView_draw_send).performClick();
		// The toast appears on the send click itself, before the box has the file.
		assertEquals("发送涂鸦成功！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> box.getDoodles().size() == 1);
		File doodle = box.getDoodles().get(0);
		// The box writes the file while it is received, so the test waits for bytes before
		// decoding it as a bitmap.
		waitFor(() -> doodle.length() > 0);
		assertTrue(android.graphics.BitmapFactory.decodeFile(doodle.getPath()) != null);
	}

	/** More → 同步账号 → the found box → confirm → allowSync within 3 s → the sync history lists it. */
	@Test
	public void syncsTheAccountToTheBoxAndKeepsHistory() throws Exception {
		startBox(null);
		// logIn returns early when the app is already logged in.
		logIn();
		home.findViewById(R.id.layout_menu_more).performClick();
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		Activity more = Robolectric.buildActivity(MoreActicity.class, intent).setup().get();
		idle();
		more.findViewById(R.id.more_sync_account).performClick();
		SyncAccountActivity sync = Robolectric.buildActivity(SyncAccountActivity.class,
				Shadows.shadowOf(more).getNextStartedActivity()).setup().get();
		idle();
		ListView history = (ListView) field(sync, "m_HistoryAccountListView");
		// Sync history must be empty before the first sync.
		assertEquals(0, history.getAdapter().getCount());

		sync.findViewById(R.id.textView_sync_account_start).performClick();
		Object pop = field(sync, "m_DevicesPop");
		// The popup's window and list are private fields of the devices-popup object.
		PopupWindow window = field(pop, "picWindow");
		waitFor(() -> window.isShowing());
		ListView devices = field(pop, "listView_headpic_show");
		// Each device row reads the box name, then " : " and 0.
		assertEquals("KTV TV box (stand-in) : 0", devices.getAdapter().getItem(0).toString());
		devices.performItemClick(null, 0, 0);
		idle();
		clickDialogButton(R.id.button_reconnect_positive);                 // 账号不同, 确定同步
		String uid = String.valueOf(com.belnolia.HappyKTVM.util.UserUtil.m_UserId);
		waitFor(() -> uid.equals(box.getUserId()) && history.getAdapter().getCount() == 1);   // no clock moves: well within 3 s
		assertEquals(sync.getString(R.string.scan_qrcode_sync_success),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_reconnect_message)).getText().toString());
		com.belnolia.HappyKTVM.domain.HistoryAccount account =
				(com.belnolia.HappyKTVM.domain.HistoryAccount) history.getAdapter().getItem(0);
		assertEquals("KTV TV box (stand-in)", account.getDevInfo());
		assertEquals(uid, account.getUserId());
	}

	// ------------------------------------------------------------------ steps

	private void startBox(File db) throws Exception {
		// The box listens on the default UDP port, the one the app's discovery reaches.
		box = new TvBox(TvBox.DEFAULT_UDP_PORT, db);
		box.start();
	}

	/** HomeActivity → side menu → 遥控 → MainActivity */
	private void openMain() throws Exception {
		// The first call builds HomeActivity and opens its sliding menu; later calls go straight
		// to the menu item.
		if (home == null) {
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			idle();
			home.getSlidingMenu().showMenu();
			idle();
		}
		home.findViewById(R.id.textView_menu_remote).performClick();
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		// The menu's remote entry must start MainActivity; it is then built by hand from that
		// intent.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		mainCtl = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = mainCtl.get();
		// Runs work posted during setup so the remote is ready to click.
		idle();
	}

	/** Leaves the remote; its onDestroy tells a connected box goodbye. */
	private void closeMain() throws Exception {
		if (mainCtl != null) {
			// Takes the activity through its whole lifecycle so onDestroy runs.
			mainCtl.pause().stop().destroy();
			mainCtl = null;
			if (box != null) {
				waitFor(() -> box.getConnectedCount() == 0);
			}
		}
	}

	private void connect() throws Exception {
		// Precondition: the remote is not yet connected.
		assertEquals("连接电视", label().getText().toString());
		label().performClick();
		idle();
		// The dialog's positive button starts the device search.
		clickDialogButton(R.id.button_reconnect_positive);
		// devicesWindow is a private field of the fragment shown in the container.
		final PopupWindow devices = field(remote(), "devicesWindow");
		waitFor(() -> devices.isShowing());
		ListView list = (ListView) devices.getContentView().findViewById(R.id.listView_dialog_devices);
		// Exactly one box must answer discovery.
		assertEquals(1, list.getAdapter().getCount());
		// The row built here supplies the name to check and the view passed to performItemClick.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("KTV TV box (stand-in)", ((TextView) row.findViewById(R.id.textView_devices_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		waitFor(() -> "断开连接".equals(label().getText().toString()));
		waitFor(() -> box.getConnectedCount() == 1);
		// the box answers a connect with the volumes, then the count: once "已点(n)" shows, the volumes are in
		waitForTimed(() -> text(R.id.textView_title_haspointed).startsWith("已点("));
	}

	/** 连接电视 with nothing answering: the reconnect dialog appears when the 8 s search times out. */
	private void searchUntilTimeout() throws Exception {
		label().performClick();
		idle();
		clickDialogButton(R.id.button_reconnect_positive);
		// Moves the fake clock 8 s so the search timeout fires without any real wait.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
	}

	/** Scans a QR code with the given text from the reconnect dialog and hands the result back. */
	private void scan(String text) throws Exception {
		File png = File.createTempFile("tvqr", ".png");
		png.deleteOnExit();
		// Encodes the text as a 240×240 QR code, draws set modules black and the rest white, and
		// saves the result as a PNG.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ImageIO.write(image, "png", png);
		// CaptureActivity reads the PNG from this property instead of a camera.
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());

		// The scan is offered on the reconnect dialog, so a search must time out first; its
		// positive button starts CaptureActivity.
		searchUntilTimeout();
		clickDialogButton(R.id.button_reconnect_positive);
		ShadowActivity shadow = Shadows.shadowOf(main);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// CaptureActivity is started with the type extra 2.
		assertEquals(2, started.intent.getIntExtra("type", 0));
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// CaptureActivity decodes the image during setup and finishes at once with its result.
		assertTrue(capture.isFinishing());
		// The result is handed back to main by hand, since Robolectric does not return it on its
		// own.
		shadow.receiveResult(started.intent, Shadows.shadowOf(capture).getResultCode(),
				Shadows.shadowOf(capture).getResultIntent());
		idle();
	}

	/** Opens the hot list from the point tab and orders its row; returns the song id the box got. */
	private String orderFromHotList(int row) throws Exception {
		tab(1);
		click(R.id.imageView_point_hot);
		assertEquals("热门", text(R.id.textView_songs_title));
		// The count is taken before ordering; the caller compares against it.
		int before = box.getQueue().size();
		String id = orderRow(R.id.pullToRefreshListView_newsongs, row);
		waitFor(() -> box.getQueue().size() == before + 1);
		return id;
	}

	/** Taps a song row of a pull-to-refresh list once it has loaded; returns the row's song id. */
	private String orderRow(int listId, int position) throws Exception {
		ListView list = list(listId);
		waitFor(() -> list.getAdapter().getCount() > position);
		int before = box.getQueue().size();
		// The row's item is read before the click so its name and id can be compared with what the
		// box records.
		SongItem item = (SongItem) list.getAdapter().getItem(position);
		row(list, position).findViewById(R.id.layout_point_animcontainer).performClick();
		waitFor(() -> box.getQueue().size() == before + 1);
		// New orders go to the end of the box's queue, at index before.
		assertEquals(item.getM_SongName(), box.getQueue().get(before).name);
		// the box's change event and the count it answers have reached the app
		waitForTimed(() -> ("已点(" + (before + 1) + ")").equals(text(R.id.textView_title_haspointed)));
		// The id is returned as a string so it compares with TvBox.Song.songId.
		return String.valueOf(item.getM_SongIndex());
	}

	private int searchCount(String word) throws Exception {
		tab(1);
		click(R.id.imageView_point_search);
		// Each call builds a new SearchActivity, so earlier queries do not carry over.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		((android.widget.SearchView) search.findViewById(R.id.searchView_search)).setQuery(word, false);
		return ((ListView) field(search, "listView_search")).getAdapter().getCount();
	}

	private void logIn() throws Exception {
		// Always builds a new HomeActivity and replaces any earlier one in home.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.imageView_head_pic).performClick();
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		// The head picture starts LoginActivity only when logged out; otherwise there is nothing
		// to do.
		if (intent == null || !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
			return;                                                          // still logged in from an earlier test
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((android.widget.EditText) login.findViewById(R.id.editText_login_name)).setText("13800138001");
		((android.widget.EditText) login.findViewById(R.id.editText_login_password)).setText("123456");
		login.clickButton(login.findViewById(R.id.button_login_ok));
		// The login finishes on the app's threads; finishing is the sign of success.
		waitFor(() -> login.isFinishing());
	}

	private void tab(int index) {
		((ViewGroup) main.findViewById(R.id.layout_main_container)).getChildAt(index).performClick();
		idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private ListView list(int id) {
		View v = main.findViewById(id);
		// Pull-to-refresh lists wrap the ListView; getRefreshableView unwraps it.
		return v instanceof ListView ? (ListView) v
				: ((com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView) v).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row bound to that position. Tests click
		// this view, not one in the list's layout.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> shownIds(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Ids are kept as strings so the lists compare with songIds().
			ids.add(String.valueOf(((SongItem) list.getAdapter().getItem(i)).getM_SongIndex()));
		}
		return ids;
	}

	private List<String> songIds() {
		List<String> ids = new ArrayList<String>();
		for (TvBox.Song song : box.getQueue()) {
			ids.add(song.songId);
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		// Searches depth-first, root included, and returns the first match, or null when nothing
		// matches.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Like waitFor, but lets the app's own delays run (fake clock 100 ms per round). */
	private static void waitForTimed(Callable<Boolean> condition) throws Exception {
		// Ten seconds of real time bound the loop. The condition is checked first, so an
		// already-true condition moves no clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			// Each round advances the fake clock 100 ms so the app's delayed posts run, then
			// sleeps 20 ms so background threads can answer.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private Fragment remote() {
		// The remote fragment, found by container id; the tests read its devicesWindow field.
		return main.getSupportFragmentManager().findFragmentById(R.id.layout_main_fragmentcontainer);
	}

	private TextView label() {
		return (TextView) main.findViewById(R.id.textView_remote_connect);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when the latest dialog has already been dismissed.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// A null name returns the owner unchanged, which casts it to the caller's type.
		if (name == null) {
			return (T) owner;
		}
		// getDeclaredField finds only fields of the owner's own class, not those it inherits.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	private static void idle() {
		// Runs tasks already due on the main looper without advancing the fake clock.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the box and the app's threads answer on their own). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Idles first so posted work runs before each check. A real 20 ms sleep per round lets the
		// box and app threads make progress, for at most 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			Thread.sleep(20);
		}
	}

}
