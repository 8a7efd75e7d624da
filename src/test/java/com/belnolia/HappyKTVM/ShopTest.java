/*
 * Runs the shop reached from HomeActivity's side menu under Robolectric, checking its three tabs,
 * the pay-method screen and what tapping the alipay row does with and without a login. setUp
 * resets and seeds the shared State, gives `me` 320 coins, clears UserUtil's login fields and
 * UserInfoQuery's cached user, and opens HomeActivity with its menu shown, so each test starts
 * logged out. Tests move between screens by taking the Intent the current activity started and
 * building the target activity from it. List rows are read by rendering the adapter's view for a
 * position and joining its TextViews' text, each followed by '|'.
 */
package com.belnolia.HappyKTVM;

import static com.belnolia.HappyKTVM.MoreTest.build;
import static com.belnolia.HappyKTVM.MoreTest.idle;
import static com.belnolia.HappyKTVM.MoreTest.next;
import static com.belnolia.HappyKTVM.MoreTest.text;
import static com.belnolia.HappyKTVM.MoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.backend.BackendServer;
import standin.backend.FeedApi;
import standin.backend.State;

/** The shop and the payment, from HomeActivity's side menu. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The screen every test starts from. setUp builds it again for each test.
	 */
	private HomeActivity home;
	/**
	 * `me` logs in through logIn and pays. `friend` is the user `me` follows, picked as the
	 * receiver of a gold gift.
	 */
	private State.User me, friend;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		// Reset, seeding and the coin change all happen while holding the State class lock, so
		// other code that locks State.class never sees them half done.
		synchronized (State.class) {
			State.reset();
			FeedApi.install(); // the seeded users who follow each other
			me = State.userByAccount("13800138001");
			friend = State.userByAccount("13800138004"); // the one me follows
			// This is the balance myCoinBuyOpensGoldTab later waits to see on the gold tab.
			me.coins = 320;
		}
		// Logged-out values: user id 0, no password, an empty token.
		UserUtil.m_UserId = 0;
		UserUtil.m_UserPwd = null;
		UserUtil.m_Token = "";
		// m_UserItem is static, which is why set(null, null) works on it. Clearing it stops a user
		// cached by an earlier test from showing as logged in here.
		Field cached = UserInfoQuery.class.getDeclaredField("m_UserItem");
		cached.setAccessible(true);
		cached.set(null, null);
		// setup() takes the activity through create, start and resume. idle() then runs what those
		// steps posted.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		// The menu is opened as a user would before tapping its rows, such as layout_menu_order in
		// openShop.
		home.getSlidingMenu().showMenu();
		idle();
	}

	@Test
	public void shopListsFittingsVipAndGold() throws Exception {
		OrderActivity shop = openShop();
		// A missing orderType extra also reads 0, so this only shows the menu path opens on the
		// first tab.
		assertEquals(0, shop.getIntent().getIntExtra("orderType", 0));
		ListView fittings = list(shop, OrderFittingsFragment.class);
		// Each tab's list is filled asynchronously, so the test polls until the two seeded items
		// arrive.
		waitFor(() -> fittings.getAdapter().getCount() == 2);
		assertTrue(rowText(fittings, 0).contains("K歌麦克风"));
		// The empty-info text is hidden once the fittings list has rows.
		assertEquals(View.GONE, shop.findViewById(R.id.textView_order_fittings_emptyinfo).getVisibility());

		tab(shop, 1);
		ListView vip = list(shop, OrderVipFragment.class);
		waitFor(() -> vip.getAdapter().getCount() == 2);
		assertTrue(rowText(vip, 1).contains("VIP会员一年"));

		tab(shop, 2);
		ListView gold = list(shop, OrderGoldFragment.class);
		waitFor(() -> gold.getAdapter().getCount() == 2);
		assertTrue(rowText(gold, 0).contains("100金币"));
	}

	@Test
	public void myCoinBuyOpensGoldTab() throws Exception {
		logIn();
		home.findViewById(R.id.imageView_head_pic).performClick();
		MyAreaActivity area = build(MyAreaActivity.class, next(home));
		area.clickButton(area.findViewById(R.id.layout_myarea_coins));
		MyCoinActivity coin = build(MyCoinActivity.class, next(area));
		coin.findViewById(R.id.textView_my_coin_buy).performClick();
		OrderActivity shop = build(OrderActivity.class, next(coin));
		ListView gold = list(shop, OrderGoldFragment.class);
		waitFor(() -> gold.getAdapter().getCount() == 2);
		// The balance of 320 set in setUp must reach the gold tab's header.
		waitFor(() -> text(shop, R.id.textView_order_gold_my).equals("320"));
	}

	@Test
	public void buyWithoutLoginOpensLogin() throws Exception {
		OrderActivity shop = openShop();
		ListView fittings = list(shop, OrderFittingsFragment.class);
		waitFor(() -> fittings.getAdapter().getCount() == 2);
		// Row 0's buy button opens the pay screen with the item's name and price.
		OrderPayMethodActivity pay = buyRow(shop, fittings, 0, R.id.button_order_fittings_buy);
		assertEquals("K歌麦克风", text(pay, R.id.textView_order_pay_name));
		assertEquals("199元", text(pay, R.id.textView_order_pay_price));
		pay.findViewById(R.id.layout_order_pay_alipay).performClick();
		// With no one logged in, choosing a pay method leads to LoginActivity and not to a
		// payment.
		assertEquals(LoginActivity.class.getName(), next(pay).getComponent().getClassName());
	}

	@Test
	public void buyVipForMyselfEndsUnpaid() throws Exception {
		logIn();
		OrderActivity shop = openShop();
		tab(shop, 1);
		ListView vip = list(shop, OrderVipFragment.class);
		waitFor(() -> vip.getAdapter().getCount() == 2);
		OrderPayMethodActivity pay = buyRow(shop, vip, 0, R.id.button_order_vip_buy);
		// A VIP bought for oneself carries the buyer's own id.
		assertEquals(me.id, pay.getIntent().getIntExtra("userid", 0));
		// The expected expiry is today plus 30 days. Calendar.add on DAY_OF_YEAR rolls over month
		// and year ends.
		Calendar until = Calendar.getInstance();
		until.add(Calendar.DAY_OF_YEAR, 30);
		assertEquals("有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(until.getTime()),
				text(pay, R.id.textView_order_pay_time));
		int vipBefore = me.vip;
		pay.findViewById(R.id.layout_order_pay_alipay).performClick();
		idle();
		// Paying leaves the VIP level, the pay screen and the activity stack unchanged.
		assertEquals(vipBefore, me.vip); // nothing granted
		assertFalse(pay.isFinishing());
		assertTrue(Shadows.shadowOf(pay).getNextStartedActivity() == null);
	}

	@Test
	public void giftGoldToFriendEndsUnpaid() throws Exception {
		logIn();
		OrderActivity shop = openShop();
		tab(shop, 2);
		ListView gold = list(shop, OrderGoldFragment.class);
		waitFor(() -> gold.getAdapter().getCount() == 2);
		View row = row(gold, 1);
		// The gold rows reuse the VIP layout's send button id.
		row.findViewById(R.id.button_order_vip_send).performClick();
		Intent pick = next(shop);
		assertTrue(pick.getBooleanExtra("isShop", false));
		FollowsActivity follows = build(FollowsActivity.class, pick);
		ListView friends = findList(follows.getWindow().getDecorView());
		// A one-element array holds the matching row, because the lambda can only capture
		// effectively final locals. The loop stops at the first match.
		int[] r = { -1 };
		waitFor(() -> {
			for (int i = 0; i < friends.getAdapter().getCount() && r[0] < 0; i++)
				if (rowText(friends, i).contains(friend.nickName + "|"))
					r[0] = i;
			return r[0] >= 0;
		});
		friends.performItemClick(null, r[0], r[0]);
		assertTrue(follows.isFinishing());
		// The follows screen's result code and Intent are delivered to the shop by hand, as its
		// onActivityResult would receive them.
		Shadows.shadowOf(shop).receiveResult(pick, Shadows.shadowOf(follows).getResultCode(),
				Shadows.shadowOf(follows).getResultIntent());
		idle();

		// The gift confirmation is the latest PopupWindow the application shadow recorded.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals(friend.nickName, ((TextView) pop.getContentView().findViewById(R.id.textView_shop_send)).getText().toString());
		pop.getContentView().findViewById(R.id.textView_shop_send_ok).performClick();
		OrderPayMethodActivity pay = build(OrderPayMethodActivity.class, next(shop));
		assertEquals(friend.id, pay.getIntent().getIntExtra("userid", 0));
		// Row 1 of the gold tab is the 1200-coin item. Its gift is made out to the friend's id.
		assertEquals("1200金币", text(pay, R.id.textView_order_pay_name));
		int coins = friend.coins;
		pay.findViewById(R.id.layout_order_pay_alipay).performClick();
		idle();
		assertEquals(coins, friend.coins); // nothing granted
		assertFalse(pay.isFinishing());
	}

	// ---- helpers ----

	private void logIn() throws Exception {
		// When logged out, the head picture starts LoginActivity. Login is done when that screen
		// finishes and the home header shows the nickname.
		home.findViewById(R.id.imageView_head_pic).performClick();
		LoginActivity login = build(LoginActivity.class, next(home));
		((EditText) login.findViewById(R.id.editText_login_name)).setText(me.mobile);
		((EditText) login.findViewById(R.id.editText_login_password)).setText("123456");
		login.findViewById(R.id.button_login_ok).performClick();
		waitFor(login::isFinishing);
		waitFor(() -> text(home, R.id.textView_head_name).equals(me.nickName));
	}

	private OrderActivity openShop() {
		home.findViewById(R.id.layout_menu_order).performClick();
		return build(OrderActivity.class, next(home));
	}

	private static void tab(OrderActivity shop, int i) {
		((ViewGroup) shop.findViewById(R.id.layout_ordertitle_container)).getChildAt(i).performClick();
		idle();
	}

	/** the list of the tab fragment shown in the shop, which must be of class c */
	private static ListView list(OrderActivity shop, Class<? extends Fragment> c) {
		// Idling first lets a pending fragment transaction commit. Asserting the class makes a tab
		// click that did not switch fragments fail here.
		idle();
		Fragment f = shop.getSupportFragmentManager().findFragmentById(R.id.layout_order_container);
		assertNotNull(f);
		assertEquals(c, f.getClass());
		ListView l = findList(f.getView());
		assertNotNull(l);
		return l;
	}

	/**
	 * Depth-first search in child order. Returns the first ListView found, or null if there is
	 * none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	private static View row(ListView l, int i) {
		ListAdapter a = l.getAdapter();
		// A null convertView makes the adapter build a new, detached row on every call. Clicks on
		// it reach whatever listeners the adapter sets on that row.
		return a.getView(i, null, l);
	}

	private static String rowText(ListView l, int i) {
		// A row with TextViews "A" and then "B" gives "A|B|".
		StringBuilder sb = new StringBuilder();
		collect(row(l, i), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A parent's own text comes before its children's text.
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	private static OrderPayMethodActivity buyRow(Activity shop, ListView l, int i, int button) {
		// Clicks the given button on row i, then builds the pay screen from the Intent the shop
		// started.
		row(l, i).findViewById(button).performClick();
		return build(OrderPayMethodActivity.class, next(shop));
	}
}
