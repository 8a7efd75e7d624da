/*
 * Exercises comments and replies, notices and campaigns through the activities. Before each test
 * the backend is seeded with HomeFeedTest.seedAndStart and a fresh HomeActivity is built. Tests
 * log in by calling UserUtil.login directly with a seeded mobile number and the MD5 of 123456.
 * They read lists through rows, which skips a ListView's header and footer views so the indexes
 * match the data. Some tests also build a CommentQuery or NotifyQuery with a listener that ignores
 * callbacks and poll getOnePage until a page comes back, to see what the server holds.
 */
package com.belnolia.HappyKTVM;

import static com.belnolia.HappyKTVM.HomeFeedTest.idle;
import static com.belnolia.HappyKTVM.HomeFeedTest.next;
import static com.belnolia.HappyKTVM.HomeFeedTest.text;
import static com.belnolia.HappyKTVM.HomeFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.NotifyQuery;
import com.belnolia.HappyKTVM.domain.Comment;
import com.belnolia.HappyKTVM.domain.NotifyItem;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Comments and replies, notices, campaigns. */
@RunWith(RobolectricTestRunner.class)
public class FeedSocialTest {
	/**
	 * Built fresh in startApp; tests open its menu and drawer, read its lists and take the intents
	 * it starts.
	 */
	private HomeActivity home;

	@Before
	public void startApp() throws Exception {
		HomeFeedTest.seedAndStart();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
	}

	@After
	public void stopPlayerAndLogOut() {
		// Stops any play and sets the status back to idle, so the next test starts logged out.
		MKPlayer.stop();
		UserUtil.m_LoginStatus = UserUtil.USER_LOGIN_STATUS_LOGIN_IDLE;
	}

	private void login(String mobile) throws Exception {
		// Setting the status to idle first puts UserUtil in the same state for every call,
		// including a second login within one test. The wait ends once m_IsLogin reports true.
		UserUtil.m_LoginStatus = UserUtil.USER_LOGIN_STATUS_LOGIN_IDLE;
		IMKSystem.mUserUtil.login(mobile, com.belnolia.HappyKTVM.util.MD5.md5string("123456"));
		waitFor("login", () -> IMKSystem.mUserUtil.m_IsLogin());
	}

	/** The rows an adapter shows, without the list's headers and footers. */
	private static List<Object> rows(ListView list) {
		// For example, with one header, one footer and an adapter count of 5, positions 1 to 3 are
		// read, giving 3 rows.
		List<Object> l = new ArrayList<Object>();
		ListAdapter a = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
			l.add(a.getItem(i));
		return l;
	}

	/**
	 * Returns the first row whose content equals the text, or null; the waits treat null as not
	 * there yet.
	 */
	private static Comment comment(ListView list, String content) {
		for (Object o : rows(list))
			if (((Comment) o).getContent().equals(content))
				return (Comment) o;
		return null;
	}

	@Test
	public void commentsAreListedPostedRepliedToWithVoiceInputAndAvatarsOpenUserSpaces() throws Exception {
		// The comment screen for work 1 is told it has 2 comments, and its list must show exactly
		// those two top-level comments.
		login("13800138002");
		Intent intent = new Intent(home, CommentActivity.class).putExtra("shareindex", 1).putExtra("commentcount", 2);
		final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		final ListView lv = ((com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView) comments
				.findViewById(R.id.pullTolistView_comment_show)).getRefreshableView();
		waitFor("the work's comments", () -> comment(lv, "高音很稳") != null);
		assertEquals(2, rows(lv).size()); // top-level comments only

		// voice input: ActivityVoiceSearch (comment mode) hands its text back into the box
		comments.findViewById(R.id.imageView_comment_voice).performClick();
		// The voice icon must start ActivityVoiceSearch for a result, with extra comment true. The
		// result is handed back with result code 1007 and a result extra, which must land in the
		// text box.
		ShadowActivity.IntentForResult voice = Shadows.shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(ActivityVoiceSearch.class.getName(), voice.intent.getComponent().getClassName());
		assertTrue(voice.intent.getBooleanExtra("comment", false));
		Shadows.shadowOf(comments).receiveResult(voice.intent, 1007, new Intent().putExtra("result", "真好听"));
		assertEquals("真好听", ((EditText) comments.findViewById(R.id.editText_comment)).getText().toString());

		// Sending raises the title count from 2 to 3 at once; the list shows the new comment only
		// after the server replies.
		comments.findViewById(R.id.textView_comment_send).performClick();
		assertEquals("评论(3)", text(comments, R.id.textView_comment_title));
		waitFor("the posted comment", () -> comment(lv, "真好听") != null);
		assertEquals(3, rows(lv).size());

		// the avatar of a comment opens its writer's space
		int row = rows(lv).indexOf(comment(lv, "高音很稳"));
		// getView counts header views, so the row is built at its data index plus the header
		// count.
		View item = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		item.findViewById(R.id.imageView_comment_head).performClick();
		Intent space = next(comments);
		assertEquals(MyAreaActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(comment(lv, "高音很稳").getUserId(), space.getIntExtra("userid", -1));

		// a comment opens its replies; a reply is posted there
		Comment first = comment(lv, "唱得真好听！");
		// Clicking a comment starts CommentReplyActivity, which the test builds from the captured
		// intent. Its list must begin with the comment itself, followed by its replies.
		lv.performItemClick(null, rows(lv).indexOf(first), 0);
		Intent replies = next(comments);
		assertEquals(CommentReplyActivity.class.getName(), replies.getComponent().getClassName());
		CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, replies).setup().get();
		final ListView rl = ((com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView) reply
				.findViewById(R.id.pullTolistView_comment_show)).getRefreshableView();
		waitFor("the replies", () -> comment(rl, "谢谢支持～") != null);
		assertEquals("唱得真好听！", ((Comment) rows(rl).get(0)).getContent()); // the comment heads its replies
		((EditText) reply.findViewById(R.id.editText_comment)).setText("同意");
		// A reply posted here must show up in that same list.
		reply.findViewById(R.id.textView_comment_send).performClick();
		waitFor("the posted reply", () -> comment(rl, "同意") != null);
	}

	/** A blank comment is not sent; leaving before a posted comment's reply arrives does not crash. */
	@Test
	public void blankCommentIsNotSentAndLeavingBeforeThePostReturnsIsSafe() throws Exception {
		// Two spaces count as blank, so the title stays at 2. A real comment is then sent and the
		// screen destroyed at once, before the post returns.
		login("13800138002");
		org.robolectric.android.controller.ActivityController<CommentActivity> c = Robolectric.buildActivity(
				CommentActivity.class, new Intent(home, CommentActivity.class).putExtra("shareindex", 1).putExtra("commentcount", 2)).setup();
		CommentActivity comments = c.get();
		((EditText) comments.findViewById(R.id.editText_comment)).setText("  ");
		comments.findViewById(R.id.textView_comment_send).performClick();
		assertEquals("评论(2)", text(comments, R.id.textView_comment_title));
		((EditText) comments.findViewById(R.id.editText_comment)).setText("再来一首");
		comments.findViewById(R.id.textView_comment_send).performClick();
		c.pause().stop().destroy();
		// Success is checked on the server. Each round of the outer wait builds a new CommentQuery
		// for work 1, and the inner wait polls getOnePage until it returns a page. That page must
		// hold 3 comments with the new one first.
		waitFor("the comment on the server", () -> {
			com.belnolia.HappyKTVM.dataservice.CommentQuery q = new com.belnolia.HappyKTVM.dataservice.CommentQuery(home, new MyListener() {
				public void onMsgNotify(int n) {
				}

				public void onMsgNotify(int what, Object obj, String token) {
				}
			}, 2, 9, "check");
			q.setParamId(1);
			final List<?>[] page = new List<?>[1];
			waitFor("comments", () -> (page[0] = q.getOnePage(0)) != null);
			return page[0].size() == 3 && "再来一首".equals(((Comment) page[0].get(0)).getContent());
		});
		// The sleep and idle give the late reply time to reach the destroyed screen's callbacks;
		// the test passes if that does not throw.
		Thread.sleep(300);
		idle(); // the post's reply reaches the closed screen
	}

	@Test
	public void noticesShowUserAndSystemTabsOpenTheirSongOrSenderAndClearAll() throws Exception {
		login("13800138004"); // 老周: followed by two, his works commented on
		// the drawer's tabs: the user tab shows the logged-in user's notices
		home.findViewById(R.id.button_drawer_system).performClick();
		home.findViewById(R.id.button_drawer_user).performClick();
		idle();
		final ListView notices = (ListView) home.findViewById(R.id.slideCutListView_user_message);
		waitFor("user notices", () -> rows(notices).size() > 0);
		boolean follow = false, song = false;
		for (Object o : rows(notices)) {
			int type = ((NotifyItem) o).getM_NotifyType();
			assertTrue(type != 1);
			follow |= type == 9;
			song |= type == 2;
		}
		assertTrue(follow && song);

		// a follower's notice opens the sender's space
		NotifyItem fan = null, comment = null;
		// Keeps the last type 9 notice and the last type 2 notice in the list.
		for (Object o : rows(notices)) {
			if (((NotifyItem) o).getM_NotifyType() == 9)
				fan = (NotifyItem) o;
			if (((NotifyItem) o).getM_NotifyType() == 2)
				comment = (NotifyItem) o;
		}
		// The follower's notice must open MyAreaActivity for its sender's user id.
		notices.performItemClick(null, rows(notices).indexOf(fan), 0);
		Intent space = next(home);
		assertEquals(MyAreaActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(fan.getM_FromUserId(), space.getIntExtra("userid", -1));

		// a comment's notice opens (after fetching) the commented work
		notices.performItemClick(null, rows(notices).indexOf(comment), 0);
		final Intent[] play = new Intent[1];
		waitFor("the song of the notice", () -> (play[0] = next(home)) != null);
		assertEquals(PlaySongActivity.class.getName(), play[0].getComponent().getClassName());
		assertEquals(comment.getM_Owner(), play[0].getIntExtra("shareindex", -1));
		assertTrue(play[0].getStringExtra("url").endsWith("/" + comment.getM_Owner() + ".wav"));

		// system tab: the campaign and welcome notices only
		home.findViewById(R.id.button_drawer_system).performClick();
		idle();
		// The drawer reuses the same list view, now filled with the system tab's notices.
		final ListView system = (ListView) home.findViewById(R.id.slideCutListView_user_message);
		waitFor("system notices", () -> rows(system).size() > 0);
		for (Object o : rows(system))
			assertEquals(1, ((NotifyItem) o).getM_NotifyType());

		// clear all (confirmed): the list empties, here and on the server
		home.findViewById(R.id.button_message_clean).performClick();
		idle();
		// Confirming in the latest dialog must empty the list at once and show the empty text. The
		// server side is then polled through noticesOnServer until it reports 0.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_reconnect_positive).performClick();
		idle();
		assertEquals(0, rows(system).size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.textView_user_message_emptyinfo).getVisibility());
		waitFor("notices cleared on the server", () -> noticesOnServer() == 0);
	}

	/** A follows B and comments on B's work; A logs out, B logs in: B's user tab shows both notices, no tab switched. */
	@Test
	public void followAndCommentNoticesShowForTheUserWhoLogsInNext() throws Exception {
		// a and b are seeded backend users found by mobile; a follows b from b's space and
		// comments on b's work 1.
		standin.backend.State.User a = standin.backend.State.userByAccount("13800138006"); // 大海
		standin.backend.State.User b = standin.backend.State.userByAccount("13800138001"); // 林小鹿, work 1 is hers
		login(a.mobile);
		MyAreaActivity space = Robolectric.buildActivity(MyAreaActivity.class,
				new Intent(home, MyAreaActivity.class).putExtra("userid", (int) b.id)).setup().get();
		// cancel is the label the follow button must switch to once the follow is accepted.
		String cancel = space.getString(R.string.myarea_other_cancel_follow);
		waitFor("her space", () -> text(space, R.id.textView_myarea_name).equals(b.nickName));
		space.findViewById(R.id.textView_otherarea_follow).performClick();
		waitFor("followed", () -> text(space, R.id.textView_otherarea_follow).equals(cancel));
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
				new Intent(home, CommentActivity.class).putExtra("shareindex", 1).putExtra("commentcount", 2)).setup().get();
		final ListView lv = ((com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView) comments
				.findViewById(R.id.pullTolistView_comment_show)).getRefreshableView();
		waitFor("the work's comments", () -> comment(lv, "高音很稳") != null);
		((EditText) comments.findViewById(R.id.editText_comment)).setText("唱得好");
		comments.findViewById(R.id.textView_comment_send).performClick();
		waitFor("commented", () -> comment(lv, "唱得好") != null);

		// Logging out goes through the side menu's More screen and its confirm dialog, and b then
		// logs in without touching the drawer tabs.
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.layout_menu_more).performClick();
		MoreActicity more = Robolectric.buildActivity(MoreActicity.class, next(home)).setup().get();
		more.findViewById(R.id.button_home_login).performClick();
		idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_reconnect_positive).performClick();
		idle();
		login(b.mobile);

		final ListView notices = (ListView) home.findViewById(R.id.slideCutListView_user_message);
		// The user tab's list must come to hold both a type 9 and a type 2 notice sent by a.
		waitFor("her notices from him", () -> {
			boolean follow = false, comment = false;
			for (Object o : rows(notices)) {
				NotifyItem n = (NotifyItem) o;
				follow |= n.getM_FromUserId() == a.id && n.getM_NotifyType() == 9;
				comment |= n.getM_FromUserId() == a.id && n.getM_NotifyType() == 2;
			}
			return follow && comment;
		});
	}

	@Test
	public void commentsOfAWorkAskedForBeforeAClearDoNotFillTheCacheForTheNextWork() throws Exception {
		// getOnePage(0) is called once without waiting, so work 1's reply is still pending when
		// setParamId(5) and clearCache run. The page read afterwards must be work 5's one comment,
		// not work 1's.
		final com.belnolia.HappyKTVM.dataservice.CommentQuery q = new com.belnolia.HappyKTVM.dataservice.CommentQuery(
				home, new MyListener() {
					public void onMsgNotify(int n) {
					}

					public void onMsgNotify(int what, Object obj, String token) {
					}
				}, 2, 9, "check");
		q.setParamId(1);
		q.getOnePage(0); // work 1's comments are on their way
		q.setParamId(5);
		q.clearCache();
		final List<?>[] page = new List<?>[1];
		waitFor("work 5's comments", () -> (page[0] = q.getOnePage(0)) != null);
		assertEquals(1, page[0].size());
		assertEquals("我来接唱啦", ((Comment) page[0].get(0)).getContent());
	}

	/** The logged-in user's notices, as a fresh NotifyQuery gets them. */
	private int noticesOnServer() throws Exception {
		// Builds a new NotifyQuery for the logged-in user and polls getOnePage(0) until it returns
		// a page; the size of that page is the count.
		final NotifyQuery q = new NotifyQuery(home, new MyListener() {
			public void onMsgNotify(int n) {
			}

			public void onMsgNotify(int what, Object obj, String token) {
			}
		}, 1, "", 9, "check");
		final List<?>[] page = new List<?>[1];
		waitFor("notices", () -> (page[0] = q.getOnePage(0)) != null);
		return page[0].size();
	}

	@Test
	public void campaignsFromTheSideMenuShowRankingsAndTheJoinPopup() throws Exception {
		// The side menu's give entry must open CampActivity, whose list must fill with three
		// campaigns in the asserted order.
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.layout_menu_give).performClick();
		Intent camp = next(home);
		assertEquals(CampActivity.class.getName(), camp.getComponent().getClassName());
		final CampActivity campActivity = Robolectric.buildActivity(CampActivity.class, camp).setup().get();
		final ListView list = (ListView) campActivity.findViewById(R.id.listView_campaign);
		waitFor("campaigns", () -> rows(list).size() == 3);
		assertEquals("校园歌手大赛", ((RankItem) rows(list).get(0)).getM_RankName());
		assertEquals("春季K歌擂台", ((RankItem) rows(list).get(2)).getM_RankName());

		// an ongoing campaign: its ranking (most votes first) and the join popup
		list.performItemClick(null, 1, 0);
		// Row 1 opens CampaignActivity, whose ranking of two works must put the one with more
		// votes first.
		Intent ongoing = next(campActivity);
		assertEquals(CampaignActivity.class.getName(), ongoing.getComponent().getClassName());
		CampaignActivity c = Robolectric.buildActivity(CampaignActivity.class, ongoing).setup().get();
		assertEquals("夏日好声音", text(c, R.id.textView_campain_title));
		final ListView rank = (ListView) c.findViewById(R.id.listView_campaign_rank);
		waitFor("the ranking", () -> rows(rank).size() == 2);
		assertTrue(((ShareSongItem) rows(rank).get(0)).getM_Vote() >= ((ShareSongItem) rows(rank).get(1)).getM_Vote());
		Button join = (Button) c.findViewById(R.id.button_campaign_join);
		assertEquals(View.VISIBLE, join.getVisibility());
		// Join shows a popup. Picking its first choice must start HomePointActivity with rankId 1
		// and isTrans true, and must close the popup.
		join.performClick();
		PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.listView_headpic_show);
		choices.performItemClick(null, 0, 0);
		Intent pick = next(c);
		assertEquals(HomePointActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("rankId", -1));
		assertTrue(pick.getBooleanExtra("isTrans", false));
		assertFalse(popup.isShowing());

		// the ended campaign: its final ranking, no join button
		list.performItemClick(null, 2, 0);
		// Row 2 is the ended campaign: its end-time text is set, there is no join button, and its
		// ranking has three works.
		CampaignActivity ended = Robolectric.buildActivity(CampaignActivity.class, next(campActivity)).setup().get();
		assertEquals("活动已经结束", text(ended, R.id.textView_campaign_endtime));
		assertEquals(View.GONE, ended.findViewById(R.id.button_campaign_join).getVisibility());
		final ListView endRank = (ListView) ended.findViewById(R.id.listView_campaign_rank);
		waitFor("the final ranking", () -> rows(endRank).size() == 3);
	}
}
