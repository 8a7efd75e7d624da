/*
 * Exercises the phone's song catalogue under Robolectric: the point page's category grid and
 * recommended songs, the per-category pages, singers, search, sing history and its deletion,
 * chorus invitations, the phone's own audio, and the rank page from the side menu. Each test
 * starts the backend and a new HomeActivity, then waits until the local song DB reports a version
 * other than "0". Screens are chained by taking the Intent the current activity started, checking
 * its target class and building that activity. Idling the main looper runs posted work, and
 * waitFor also sleeps in real time for work done on other threads.
 */
package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.module.MKLocalDB;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The song catalogue on the phone: HomeActivity → imageView_content_sing → HomePointActivity, and rank from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SongCatalogueTest {
	/**
	 * Rebuilt in every test by startApp.
	 */
	private HomeActivity home;

	@Before
	public void startApp() throws Exception {
		standin.backend.BackendServer.start();
		// Without this, getVersion would already be non-"0" and the wait below would pass before
		// this app's init had loaded anything.
		MKLocalDB.unloadLocalDb(); // the last test's song DB is still loaded
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// IMKSystem.Init unpacks assets/Res and loads the song DB on its timer thread
		waitFor(() -> !"0".equals(MKLocalDB.getVersion()));
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds. It idles before each check, so a
	 * condition met by posted work returns without sleeping. A timeout throws AssertionError.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static Intent nextStarted(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the Intent it returns, so each started screen can be
		// taken only once.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// The new activity is set up from the Intent `from` started, then its posted work is run.
		T a = Robolectric.buildActivity(cls, nextStarted(from, cls)).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a tap that does
		// nothing fails here.
		assertTrue(a.findViewById(id).performClick());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> songNames(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		// A null adapter gives an empty list. Every item is cast to SongItem, so a list holding
		// other item types fails.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			names.add(((SongItem) adapter.getItem(i)).getM_SongName());
		return names;
	}

	static ListView pullList(Activity a, int id) {
		// The ListView inside the pull-to-refresh wrapper, which holds the adapter.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private HomePointActivity homePoint() {
		click(home, R.id.imageView_content_sing);
		return open(home, HomePointActivity.class);
	}

	/** grid cell position of HomePointFragment → HomePointNewSongsActivity */
	private HomePointNewSongsActivity category(int position) {
		HomePointActivity point = homePoint();
		AdapterView<?> grid = (AdapterView<?>) point.findViewById(R.id.gridView_home_point);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return open(point, HomePointNewSongsActivity.class);
	}

	@Test
	public void categoryGridAndRecommendedSongs() throws Exception {
		HomePointActivity point = homePoint();
		AdapterView<?> grid = (AdapterView<?>) point.findViewById(R.id.gridView_home_point);
		// There is one grid cell for each entry of arrHomePoint.
		assertEquals(point.getResources().getStringArray(R.array.arrHomePoint).length, grid.getAdapter().getCount());
		ListView recommend = (ListView) point.findViewById(R.id.listView_home_recommend);
		waitFor(() -> recommend.getAdapter().getCount() > 0);
		List<String> names = songNames(recommend.getAdapter());
		assertEquals(15, names.size());
		assertEquals("夏日晚风", names.get(0));
		// a row's sing button opens the player with that song
		View row = recommend.getAdapter().getView(0, null, recommend);
		row.findViewById(R.id.button_home_sing).performClick();
		Intent sing = nextStarted(point, PointPlaySongActivity.class);
		// The missing-extra default is 0, so an Intent without songindex fails here.
		assertEquals(10001, sing.getIntExtra("songindex", 0));
		assertEquals("夏日晚风", sing.getStringExtra("songname"));
	}

	@Test
	public void newSongsPageOnAtTheEnd() throws Exception {
		HomePointNewSongsActivity news = category(0);
		assertEquals("新歌", ((TextView) news.findViewById(R.id.textView_home_title)).getText().toString());
		ListView list = pullList(news, R.id.pullListView_home_news);
		// The first page holds 12 songs. onLastItemVisible asks for the next page, which brings
		// the count to 24.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("长路漫漫", songNames(list.getAdapter()).get(0));
		HomePointNewSongsFragment f = (HomePointNewSongsFragment) news.getSupportFragmentManager()
				.findFragmentById(R.id.layout_home_point_container);
		f.onLastItemVisible();
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("蝴蝶飞过", songNames(list.getAdapter()).get(23));
	}

	@Test
	public void singersAtoZThenASingersSongs() throws Exception {
		// nine more songs for 苏晴: 13, more than one page of twelve
		android.database.sqlite.SQLiteDatabase sql = android.database.sqlite.SQLiteDatabase.openDatabase(
				com.belnolia.HappyKTVM.dataservice.IMKSystem.ResFilePath + "/skym.db", null, 0);
		for (int i = 0; i < 9; i++)
			sql.execSQL("INSERT INTO song(id, name, singer_id, singer, category, pinyin) VALUES (?, ?, ?, ?, ?, ?)",
					new Object[] { 20001 + i, "晴歌" + i, 10, "苏晴", 1, "qg" + i });
		// Closed before any catalogue screen opens and reads the DB.
		sql.close();
		HomePointNewSongsActivity stars = category(1);
		click(stars, R.id.layout_allstars_female);
		assertEquals(stars.getString(R.string.female_singer),
				((TextView) stars.findViewById(R.id.textView_singer_title)).getText().toString());
		ListView singers = (ListView) stars.findViewById(R.id.listView_home_singers);
		// Six female singers, ordered by pinyin as listed below.
		assertEquals(6, singers.getAdapter().getCount());
		// sorted by pinyin: he, li, su, xu, yang, zhou
		assertEquals("何佳音", ((com.belnolia.HappyKTVM.domain.SingerModel) singers.getAdapter().getItem(0)).getSingerName());
		assertEquals("周雨桐", ((com.belnolia.HappyKTVM.domain.SingerModel) singers.getAdapter().getItem(5)).getSingerName());
		// the side bar's letter S moves the list to the first singer under S
		com.belnolia.HappyKTVM.customview.SideBar bar = (com.belnolia.HappyKTVM.customview.SideBar) stars.findViewById(R.id.home_singer_sidrbar);
		// If the bar is split into 27 equal letter cells, 18.5/27 of its height is the middle of
		// cell 18 counting from 0. The assert below confirms this lands on S.
		float y = bar.getHeight() * (18.5f / 27);
		// A single ACTION_DOWN at the bar's horizontal centre, with down time, event time and meta
		// state all 0.
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		assertEquals("S", ((TextView) stars.findViewById(R.id.home_singer_dialog)).getText().toString());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// S selects position 2, the first singer under S, third in pinyin order.
		assertEquals(2, singers.getSelectedItemPosition());
		singers.performItemClick(null, 2, 2);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("苏晴", ((TextView) stars.findViewById(R.id.textView_songsbysinger_singername)).getText().toString());
		List<String> songs = songNames(pullList(stars, R.id.pullToRefreshListView_songsbysinger).getAdapter());
		// Four seeded songs plus the nine inserted above.
		assertEquals(13, songs.size());
		assertTrue(songs.contains("晴空万里"));
	}

	@Test
	public void songsByCategoryEachListsItsOwn() throws Exception {
		HomePointNewSongsActivity cat = category(2);
		// Each subcategory shows its own songs. The return button goes back to the subcategory
		// choice before the next one is opened.
		click(cat, R.id.layout_songcategory_movies);
		assertEquals(3, songNames(pullList(cat, R.id.pullToRefreshListView_songs).getAdapter()).size());
		assertTrue(songNames(pullList(cat, R.id.pullToRefreshListView_songs).getAdapter()).contains("银幕之恋"));
		click(cat, R.id.imageView_songs_return);
		click(cat, R.id.layout_songcategory_oldsong);
		List<String> old = songNames(pullList(cat, R.id.pullToRefreshListView_songs).getAdapter());
		assertEquals(5, old.size());
		assertTrue(old.contains("老唱片"));
		click(cat, R.id.imageView_songs_return);
		click(cat, R.id.layout_songcategory_children);
		assertTrue(songNames(pullList(cat, R.id.pullToRefreshListView_songs).getAdapter()).contains("小兔子跳跳"));
	}
	/** the phone's media store, as the system's provider would answer it */
	public static class AudioProvider extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			c.addRow(new Object[] { "我的录音歌", "自己", "/sdcard/Music/mine.mp3", 180000L });
			return c;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void thePhonesOwnAudioFiles() throws Exception {
		// External storage is reported mounted before the local-audio page opens.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registers AudioProvider under MediaStore.AUTHORITY, so the app's media queries reach it.
		Robolectric.setupContentProvider(AudioProvider.class, android.provider.MediaStore.AUTHORITY);
		HomePointNewSongsActivity local = category(5);
		ListView list = (ListView) local.findViewById(R.id.listView_point_hasimported);
		// One provider row gives one list row, and the empty-info text is hidden.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, local.findViewById(R.id.textView_point_import_emptyinfo).getVisibility());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent sing = nextStarted(local, PointPlaySongActivity.class);
		assertEquals("我的录音歌", sing.getStringExtra("songname"));
		// A phone file gets the songindex 1000000 and carries its own path in songpath.
		assertEquals(1000000, sing.getIntExtra("songindex", 0));
		assertEquals("/sdcard/Music/mine.mp3", sing.getStringExtra("songpath"));
	}

	@Test
	public void searchByTypedTextSongsAndChorus() throws Exception {
		HomePointActivity point = homePoint();
		click(point, R.id.imageView_home_search);
		HomePointSearchActivity search = open(point, HomePointSearchActivity.class);
		// The first hot-word button searches the song list straight away. The chorus tab loads
		// asynchronously and needs waitFor.
		click(search, R.id.button_fir); // hot word 夏日晚风
		ListView songs = pullList(search, R.id.pullToRefreshlistView_search_point);
		assertEquals(java.util.Arrays.asList("夏日晚风"), songNames(songs.getAdapter()));
		click(search, R.id.button_search_charus);
		ListView chorus = pullList(search, R.id.pullToRefreshListView_search_chorus);
		waitFor(() -> chorus.getAdapter() != null && chorus.getAdapter().getCount() > 0);
		ShareSongItem item = (ShareSongItem) chorus.getAdapter().getItem(0);
		assertEquals("夏日晚风", item.getM_SongName());
		assertEquals(10001, item.getM_SongIndex());
	}

	@Test
	public void voiceSearchEndsWithoutAService() throws Exception {
		HomePointActivity point = homePoint();
		click(point, R.id.imageView_home_search);
		HomePointSearchActivity search = open(point, HomePointSearchActivity.class);
		click(search, R.id.imageView_search_delete); // the empty box's voice icon
		// The voice screen is started for a result, so it is read from the for-result queue.
		Intent voice = Shadows.shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(ActivityVoiceSearch.class.getName(), voice.getComponent().getClassName());
		ActivityVoiceSearch v = Robolectric.buildActivity(ActivityVoiceSearch.class, voice).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, v.findViewById(R.id.voice_search_record_view).getVisibility());
		// Moves the looper clock on 5 seconds with no recognition happening. The screen then shows
		// its failure view.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, v.findViewById(R.id.voice_search_record_fail_view).getVisibility());
	}

	@Test
	public void singHistoryAndDeletingFromIt() throws Exception {
		com.belnolia.HappyKTVM.module.SongService.m_AddHistorySong(10001, "夏日晚风", "林子航");
		com.belnolia.HappyKTVM.module.SongService.m_AddHistorySong(10005, "月光小路", "陈望舒");
		HomePointActivity point = homePoint();
		android.view.ViewGroup tabs = (android.view.ViewGroup) point.findViewById(R.id.layout_homepoint_titlecontainer);
		tabs.getChildAt(1).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView history = (ListView) point.findViewById(R.id.listView_home_history);
		// History is newest first: the song added second is listed first.
		assertEquals(java.util.Arrays.asList("月光小路", "夏日晚风"), songNames(history.getAdapter()));
		// A long press on row 0 starts DeleteHistoryActivity for a result.
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		Intent del = Shadows.shadowOf(point).getNextStartedActivityForResult().intent;
		DeleteHistoryActivity d = Robolectric.buildActivity(DeleteHistoryActivity.class, del).setup().get();
		ListView rows = (ListView) d.findViewById(R.id.listView_delete);
		((android.widget.CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox_delete)).setChecked(true);
		click(d, R.id.imageView_delete);
		click(d, R.id.imageView_complete);
		// The delete screen's result is handed to the point page by hand, which reloads its
		// history from it.
		Shadows.shadowOf(point).receiveResult(del, Shadows.shadowOf(d).getResultCode(), Shadows.shadowOf(d).getResultIntent());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("夏日晚风"), songNames(history.getAdapter()));
	}

	@Test
	public void deletingHistoryRowsThenLoadingTheNextPage() throws Exception {
		// Adds ten songs, numbered 1 to 10, by the same singer.
		for (int i = 1; i <= 10; i++)
			com.belnolia.HappyKTVM.module.SongService.m_AddHistorySong(10000 + i, "歌" + i, "林子航");
		DeleteHistoryActivity d = Robolectric.buildActivity(DeleteHistoryActivity.class).setup().get();
		ListView rows = (ListView) d.findViewById(R.id.listView_delete);
		// The first page shows 9 of the 10, newest first: songs 10 down to 2.
		assertEquals(9, rows.getAdapter().getCount());
		((android.widget.CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox_delete)).setChecked(true);
		click(d, R.id.imageView_delete);
		// Deleting row 0 leaves 8 rows. A scroll whose first visible plus visible count equals the
		// total of 8, followed by the idle state, loads the next page, which brings song 1 in as
		// the ninth row.
		d.onScroll(rows, 0, 8, 8);
		d.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		List<String> names = songNames(rows.getAdapter());
		assertEquals(9, names.size());
		assertEquals("歌1", names.get(8));
	}

	@Test
	public void chorusInvitationsThenSongInfo() throws Exception {
		HomePointNewSongsActivity chorus = category(4);
		ListView list = pullList(chorus, R.id.pullToRefreshListView_home_chorus);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ShareSongItem first = (ShareSongItem) list.getAdapter().getItem(0);
		// The list's first row is the newest open invitation.
		assertEquals("月光小路", first.getM_SongName()); // newest open invitation
		list.performItemClick(null, 0, 0);
		SongInfoActivity info = open(chorus, SongInfoActivity.class);
		assertEquals("月光小路", ((TextView) info.findViewById(R.id.textView_songinfo_song)).getText().toString());
		ListView others = pullList(info, R.id.pullToRefreshListView_chorus_otherlist);
		waitFor(() -> others.getAdapter().getCount() > 0);
		// The other-chorus list opened from the info page holds takes of the same song, index
		// 10005.
		assertEquals(10005, ((ShareSongItem) others.getAdapter().getItem(0)).getM_SongIndex());
		// After the followed-chorus tab is pressed, the open-invitation tab becomes pressable
		// again.
		click(chorus, R.id.button_chorus_attented);
		assertTrue(chorus.findViewById(R.id.button_chorus_selled).isEnabled());
	}

	@Test
	public void rankFromTheSideMenuWithMvFilter() throws Exception {
		home.getSlidingMenu().showMenu();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.layout_menu_list);
		RankActivity rank = open(home, RankActivity.class);
		android.view.ViewGroup tabs = (android.view.ViewGroup) rank.findViewById(R.id.layout_ranktitle_container);
		// Child 2 of the rank tabs is the all-time list.
		tabs.getChildAt(2).performClick(); // all time
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = pullList(rank, R.id.pullToRefreshListView_rank);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 12); // 11 rows and the footer
		RankFragment f = (RankFragment) rank.getSupportFragmentManager().findFragmentById(R.id.layout_rank_fragmentcontainer);
		// Picks item 1 of the filter popup, which keeps only rows whose MV flag is 1.
		f.onItemClick(null, 1); // the popup's "MV"
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView mv = pullList(rank, R.id.pullToRefreshListView_rank);
		waitFor(() -> mv.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rank.findViewById(R.id.textView_rank_emptyinfo).getVisibility());
		assertTrue(((ShareSongItem) mv.getAdapter().getItem(0)).getM_MvFlag() == 1);
		mv.performItemClick(null, 0, 0);
		// Tapping an MV row opens PlaySongActivity.
		assertNotNull(nextStarted(rank, PlaySongActivity.class));
	}
}
