/*
 * Tests the home screen's feed tabs and playing a shared work. It also holds the helpers
 * FeedSocialTest imports: seedAndStart, idle, waitFor, next and text. Before each test the backend
 * is started and reset, FeedApi.install adds the feed data, the login status is set to idle and a
 * HomeActivity is built. After each test the player is stopped.
 */
package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.module.MKPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** The home feed tabs, and playing a shared work (and going back to it). */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
	private HomeActivity home;

	@Before
	public void startApp() throws Exception {
		seedAndStart();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
	}

	/** The backend with its seeded data set (whatever ran before), and no user logged in. */
	static void seedAndStart() throws Exception {
		standin.backend.BackendServer.start();
		// Reset and install run under one lock on State's class, so code that also locks it cannot
		// see State between the two.
		synchronized (standin.backend.State.class) {
			standin.backend.State.reset();
			standin.backend.FeedApi.install();
		}
		com.belnolia.HappyKTVM.util.UserUtil.m_LoginStatus = com.belnolia.HappyKTVM.util.UserUtil.USER_LOGIN_STATUS_LOGIN_IDLE;
	}

	@After
	public void stopPlayer() {
		MKPlayer.stop();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// Drains the main looper, checks, then sleeps 50 ms, for at most 200 rounds. A condition
		// true on the third round returns after two sleeps, about 100 ms; one that is never true
		// throws after about 10 s.
		for (int i = 0; i < 200; i++) {
			idle();
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static Intent next(Activity a) {
		// Returns null when no further activity was started, which the final charts-button check
		// relies on.
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Clicks every page the pager currently holds as a child and collects each started
	 * CampaignActivity's name extra. Pages far from the current one are not children, so the test
	 * moves to page 2 and clicks again to reach the last one.
	 */
	private Set<String> clickCampaignPages(ViewPager pager) {
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = next(home);
			assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());
			names.add(intent.getStringExtra("name"));
		}
		return names;
	}

	@Test
	public void homeTabsShowCampaignsRecommendedHotSingersAndNewUploads() throws Exception {
		// banner pager: the 2 ongoing campaigns (soonest end first), then the ended one
		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager_campaign);
		// The adapter is set only once the campaigns arrive, so both the null and the count are
		// part of the wait.
		waitFor("campaign banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals(new HashSet<String>(java.util.Arrays.asList("校园歌手大赛", "夏日好声音")), clickCampaignPages(pager));
		pager.setCurrentItem(2, false);
		idle();
		assertTrue(clickCampaignPages(pager).contains("春季K歌擂台"));

		// recommended works (type 3, most popular first): the top one in the header, the rest in the grid
		final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView_content_recommend);
		// The header singer is checked once the grid has items, since the header and the grid are
		// filled from the same reply.
		waitFor("recommended works", () -> grid.getAdapter().getCount() > 0);
		assertEquals("老周", ((TextView) home.findViewById(R.id.textView_recommend_onesinger)).getText().toString());

		// hot singers tab (User type 6, most fans first)
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.layout_home_container);
		// Child 1 of the tab row is the hot-singers tab; the idle runs the switch before its list
		// is looked up.
		tabs.getChildAt(1).performClick();
		idle();
		final AdapterView<?> singers = (AdapterView<?>) home.findViewById(R.id.pullToRefresh_content_hot);
		waitFor("hot singers", () -> singers.getAdapter().getCount() > 1);
		assertEquals("林小鹿", ((UserItem) singers.getAdapter().getItem(0)).getM_UserName());

		// new uploads tab (type 1, newest first)
		tabs.getChildAt(2).performClick();
		idle();
		final AdapterView<?> uploads = (AdapterView<?>) home.findViewById(R.id.pullToRefresh_content_upload);
		waitFor("new uploads", () -> uploads.getAdapter().getCount() > 1);
		assertEquals("米粒", ((ShareSongItem) uploads.getAdapter().getItem(0)).getM_NickName());
	}

	@Test
	public void aWorkPlaysThroughTheEngineOpensCommentsAndIsResumedFromTheChartsButton() throws Exception {
		// With EngineAuth.set(true), MKPlayer.play() gets past its authorisation check. It must
		// run before the click, because play begins when PlaySongActivity is built.
		EngineAuth.set(true);
		final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView_content_recommend);
		waitFor("recommended works", () -> grid.getAdapter().getCount() > 0);
		ShareSongItem item = (ShareSongItem) grid.getAdapter().getItem(0);
		grid.performItemClick(null, 0, 0);
		Intent intent = next(home);
		assertEquals(PlaySongActivity.class.getName(), intent.getComponent().getClassName());
		// The tapped item must reach PlaySongActivity through ShareSongInfoQuery's static
		// m_ShareSong.
		assertEquals(item, ShareSongInfoQuery.m_ShareSong);

		PlaySongActivity play = Robolectric.buildActivity(PlaySongActivity.class, intent).setup().get();
		assertEquals(item.getM_SongName(), text(play, R.id.textView_playsong_name));
		assertTrue(text(play, R.id.textView_playsong_singer).contains(item.getM_NickName()));
		assertTrue(text(play, R.id.textView_playsong_score).contains("" + item.getM_Score()));
		assertTrue(text(play, R.id.textView_playsong_flowers).contains("" + item.getM_Flowers()));
		assertTrue(text(play, R.id.textView_playsong_comment).contains("" + item.getM_CommentCount()));
		// the engine player plays the work's url (fetched from the server)
		assertEquals(item.getM_Url(), MKPlayer.getPlayPara("filepath"));
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
		// The total time is known only after the engine opens the url, so it is waited for.
		waitFor("the work's length", () -> MKPlayer.getTotalTime() > 0);

		// The comment count opens CommentActivity with the work's shareindex and commentcount
		// extras.
		play.findViewById(R.id.textView_playsong_comment).performClick();
		Intent comments = next(play);
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(item.getM_ShareSongIndex(), comments.getIntExtra("shareindex", -1));
		assertEquals(item.getM_CommentCount(), comments.getIntExtra("commentcount", -1));

		// leave the screen; the work goes on playing; the charts button goes back to it
		play.finish();
		// idleFor moves the looper's clock 2 s ahead, so the play time must reach at least 2000 ms
		// even though the screen has finished.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int played = MKPlayer.getPlayTime();
		assertTrue(played >= 2000);
		// With play still going, the charts button must start PlaySongActivity with resume true.
		// The rebuilt screen must show the same work, and the play time must not have dropped.
		home.findViewById(R.id.imageView_home_charts).performClick();
		Intent resume = next(home);
		assertEquals(PlaySongActivity.class.getName(), resume.getComponent().getClassName());
		assertTrue(resume.getBooleanExtra("resume", false));
		PlaySongActivity back = Robolectric.buildActivity(PlaySongActivity.class, resume).setup().get();
		assertEquals(item.getM_SongName(), text(back, R.id.textView_playsong_name));
		assertEquals(MKPlayer.m_statePlaying, MKPlayer.getPlayState());
		assertTrue(MKPlayer.getPlayTime() >= played); // not restarted

		// stopped: the charts button does nothing
		MKPlayer.stop();
		// Once stopped, the click must start nothing, so next returns null.
		home.findViewById(R.id.imageView_home_charts).performClick();
		assertEquals(null, next(home));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
