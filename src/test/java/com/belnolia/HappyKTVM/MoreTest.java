/*
 * Drives each More-menu job the way a user would. A fresh HomeActivity is built, its side menu is
 * opened, the More entry is tapped, and then a row in MoreActicity is tapped. Each started intent
 * is followed with next and build, which drain the main looper and pop Robolectric's queue of
 * started activities. Results are checked against toasts, dialogs, ShadowDownloadManager requests,
 * the requests recorded by MoreApi, and live HTTP status codes from BackendServer. waitFor polls
 * in real time because server replies come back off the main thread.
 */
package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.customview.MKCusSwitch;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.backend.BackendServer;
import standin.backend.FeedApi;
import standin.backend.MoreApi;
import standin.backend.State;

/** The More menu: each job from HomeActivity's side menu → MoreActicity → MoreFragment. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Set by more() or a test's own build; moreAgain and openMore use whatever HomeActivity it
	 * holds, so more() must run first in a test.
	 */
	private HomeActivity home;

	/**
	 * The server and the static login fields of UserUtil are reset before every test, so each test
	 * starts logged out with a fresh State, and external storage is reported as mounted.
	 */
	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		State.reset();
		UserUtil.m_UserId = 0;
		UserUtil.m_UserPwd = null;
		UserUtil.m_Token = "";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Removes the image path that scanQrCodeShowsItsText sets, so it cannot carry into a later
		// test.
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
	}

	/**
	 * First submits with empty fields and expects the validation toast with nothing sent. Then a
	 * missing-song report is sent as type "1". A second activity, switched by feedback_feedback to
	 * plain feedback, is sent as type "2".
	 */
	@Test
	public void feedbackAndMissingSongReports() throws Exception {
		FeedBackActivity fb = build(FeedBackActivity.class, more(R.id.more_feedback));
		fb.findViewById(R.id.feedback_submit).performClick();
		idle();
		assertEquals("请输入歌曲名", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.songless_songname)).setText("海阔天空");
		((EditText) fb.findViewById(R.id.songless_userinfo)).setText("qq 12345");
		fb.findViewById(R.id.feedback_submit).performClick();
		// Both conditions are polled together because the activity finishes and the server records
		// the report asynchronously.
		waitFor(() -> fb.isFinishing() && MoreApi.feedback().size() == 1);
		assertSent(MoreApi.feedback().get(0), "1", "海阔天空", "qq 12345");

		// moreAgain reuses the same HomeActivity, so the second report appends to the first and
		// feedback() then holds two entries.
		FeedBackActivity fb2 = build(FeedBackActivity.class, moreAgain(R.id.more_feedback));
		fb2.findViewById(R.id.feedback_feedback).performClick();
		idle();
		((EditText) fb2.findViewById(R.id.feedback_content)).setText("伴奏声音太小");
		((EditText) fb2.findViewById(R.id.feedback_userinfo)).setText("amy@mail.example");
		fb2.findViewById(R.id.feedback_submit).performClick();
		waitFor(() -> fb2.isFinishing() && MoreApi.feedback().size() == 2);
		assertSent(MoreApi.feedback().get(1), "2", "伴奏声音太小", "amy@mail.example");
		assertEquals(fb2.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersionAndDownloadsNewerApp() throws Exception {
		AboutActivity about = build(AboutActivity.class, more(R.id.more_about));
		assertTrue(text(about, R.id.about_now_version).endsWith("1.0"));
		String newest = about.getString(R.string.about_newest_version);
		// The version check runs in the background; while the server's version is not newer, the
		// label settles on about_newest_version and the new-version marker stays hidden.
		waitFor(() -> text(about, R.id.about_version).equals(newest));
		assertEquals(View.GONE, about.findViewById(R.id.about_has_new_version).getVisibility());

		// Raising the server's version makes the next check report a newer app. The first tap
		// reveals the marker, and the second tap opens the download dialog for appUrl.
		State.appVersion = 2;
		State.appUrl = "http://www.ktvsite.example/ktv_app/Apps/1.apk";
		about.findViewById(R.id.about_update).performClick();
		waitFor(() -> about.findViewById(R.id.about_has_new_version).getVisibility() == View.VISIBLE);
		about.findViewById(R.id.about_update).performClick();
		confirmDownload(about, State.appUrl);
	}

	@Test
	public void startOffersNewerAppVersion() throws Exception {
		// The server state is set before HomeActivity is built, so the startup check itself must
		// show the download dialog without any tap.
		State.appVersion = 2;
		State.appUrl = "http://www.ktvsite.example/ktv_app/Apps/2.apk";
		State.appName = "K歌新版";
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		confirmDownload(home, State.appUrl);
	}

	/**
	 * The VIP help row opens WebViewActivity, which must load m_VipDesUrl and offer a buy button
	 * leading to OrderActivity with orderType 1. Every other help and about row must start an
	 * activity whose "url" extra answers HTTP 200.
	 */
	@Test
	public void helpPagesFromServerAndBuyLink() throws Exception {
		HelpActivity help = build(HelpActivity.class, more(R.id.more_help));
		help.findViewById(R.id.help_vip_desc).performClick();
		WebViewActivity web = build(WebViewActivity.class, next(help));
		assertEquals("VIP会员特权", text(web, R.id.textView_webview_title));
		WebView view = (WebView) web.findViewById(R.id.webview);
		waitFor(() -> UrlControl.m_VipDesUrl.equals(Shadows.shadowOf(view).getLastLoadedUrl()));
		assertServed(UrlControl.m_VipDesUrl);
		web.findViewById(R.id.webview_buy).performClick();
		Intent buy = next(web);
		assertEquals(OrderActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(1, buy.getIntExtra("orderType", -1));

		for (int id : new int[] { R.id.help_honor_desc, R.id.help_coin_desc, R.id.help_more }) {
			help.findViewById(id).performClick();
			// next pops the queue, so each click's intent is read exactly once and a click that
			// starts nothing fails the loop.
			Intent i = next(help);
			assertServed(i.getStringExtra("url"));
		}
		AboutActivity about = build(AboutActivity.class, moreAgain(R.id.more_about));
		for (int id : new int[] { R.id.about_contact_us, R.id.about_update_desc, R.id.about_song_desc, R.id.about_html }) {
			about.findViewById(id).performClick();
			assertServed(next(about).getStringExtra("url"));
		}
	}

	@Test
	public void recommendedAppsListAndDownload() throws Exception {
		AppsActivity apps = build(AppsActivity.class, more(R.id.more_apps));
		ListView list = ((PullToRefreshListView) apps.findViewById(R.id.apps_listview)).getRefreshableView();
		// Waits for three server entries. Row 1 is then tapped, with position and id both 1, and
		// it must queue the 2.apk URL.
		waitFor(() -> list.getAdapter().getCount() == 3);
		int row = 1;
		list.performItemClick(null, row, row);
		confirmDownload(apps, "http://www.ktvsite.example/ktv_app/Apps/2.apk");
	}

	@Test
	public void shareSettingSwitchesFlip() throws Exception {
		// The switch is located by a tree search and must start unchecked. Checking it gives the
		// on half a background and clears the off half's, and unchecking restores the off
		// background. The return button finishes the activity.
		ShareSettingActivity s = build(ShareSettingActivity.class, more(R.id.more_share_setting));
		MKCusSwitch sw = findSwitch(s.getWindow().getDecorView());
		assertNotNull(sw);
		assertFalse(sw.getChecked());
		sw.performClick();
		assertTrue(sw.getChecked());
		assertNotNull(sw.findViewById(R.id.m_switch_on).getBackground());
		assertEquals(null, sw.findViewById(R.id.m_switch_off).getBackground());
		sw.performClick();
		assertFalse(sw.getChecked());
		assertNotNull(sw.findViewById(R.id.m_switch_off).getBackground());
		s.findViewById(R.id.imageView_share_setting_return).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void scanQrCodeShowsItsText() throws Exception {
		File png = File.createTempFile("scan", ".png");
		png.deleteOnExit();
		// Encodes a 200x200 QR matrix and paints set modules black and the rest white into a
		// temporary PNG. CaptureActivity reads that PNG through IMAGE_PROPERTY, then finishes
		// during setup with the decoded text as a toast.
		BitMatrix m = new QRCodeWriter().encode("http://www.ktvsite.example/hello", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		ImageIO.write(img, "png", png);
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());

		Intent scan = more(R.id.more_scan_qrcode);
		// The More row must start the scanner with type 1; the default of 0 makes a missing extra
		// fail.
		assertEquals(1, scan.getIntExtra("type", 0));
		CaptureActivity c = build(CaptureActivity.class, scan);
		assertTrue(c.isFinishing());
		assertEquals("http://www.ktvsite.example/hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsMenuAndSecondLogoutSaysSo() throws Exception {
		synchronized (State.class) {
			FeedApi.install();
		}
		// Logs in through the head picture and LoginActivity as a seeded account with password
		// 123456, then waits for the header to show that user's nickname.
		State.User me = State.userByAccount("13800138001");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.imageView_head_pic).performClick();
		LoginActivity login = build(LoginActivity.class, next(home));
		((EditText) login.findViewById(R.id.editText_login_name)).setText(me.mobile);
		((EditText) login.findViewById(R.id.editText_login_password)).setText("123456");
		login.findViewById(R.id.button_login_ok).performClick();
		waitFor(login::isFinishing);
		waitFor(() -> text(home, R.id.textView_head_name).equals(me.nickName));

		// Logging out from More opens a confirmation dialog; its positive button must clear the
		// header, both login checks and UserUtil.m_UserId.
		MoreActicity more = openMore();
		more.findViewById(R.id.button_home_login).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.button_reconnect_positive).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("已退出", ShadowToast.getTextOfLatestToast());
		assertEquals("未登录", text(home, R.id.textView_head_name));
		assertFalse(IMKSystemCheckLogin());
		assertFalse(com.belnolia.HappyKTVM.dataservice.IMKSystem.mUserUtil.m_IsLogin());
		assertEquals(0, UserUtil.m_UserId);

		// A second logout only shows a toast; the latest dialog is still the old one, which proves
		// no new dialog was created.
		more.findViewById(R.id.button_home_login).performClick();
		idle();
		assertEquals("不用重复退出", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == d);
	}

	// ---- helpers ----

	private static boolean IMKSystemCheckLogin() {
		return com.belnolia.HappyKTVM.dataservice.IMKSystem.mUserUtil.checkLogin();
	}

	/** start the app, open More from the side menu and tap the row id there; returns what it starts */
	private Intent more(int id) throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return moreAgain(id);
	}

	/**
	 * Opens the side menu and More again on the current home and taps id. The return value is the
	 * intent that the tap started.
	 */
	private Intent moreAgain(int id) throws Exception {
		MoreActicity more = openMore();
		more.findViewById(id).performClick();
		return next(more);
	}

	private MoreActicity openMore() {
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.layout_menu_more).performClick();
		return build(MoreActicity.class, next(home));
	}

	/** the download dialog of MKSystemDownload: confirming it hands url to the DownloadManager */
	private static void confirmDownload(Activity a, String url) throws Exception {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ShadowDownloadManager dm = Shadows.shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
		int before = dm.getRequestCount();
		d.findViewById(R.id.button_reconnect_negative).performClick(); // "确定"
		assertFalse(d.isShowing());
		assertEquals(before + 1, dm.getRequestCount());
		boolean found = false;
		// Only ids 0 to 99 are scanned, so a matching request is found only when its id falls in
		// that range.
		for (long id = 0; id < 100 && !found; id++) {
			DownloadManager.Request r = dm.getRequest(id);
			found = r != null && url.equals(Shadows.shadowOf(r).getUri().toString());
		}
		assertTrue("no download of " + url, found);
	}

	/**
	 * The contact text is stored under "name", not a separate key; any non-empty uuid passes.
	 */
	private static void assertSent(JSONObject f, String type, String content, String contact) throws Exception {
		assertEquals(type, f.getString("type"));
		assertEquals(content, f.getString("content"));
		assertEquals(contact, f.getString("name"));
		assertTrue(f.getString("uuid").length() > 0);
	}

	/** the page is on the server (through the app's hosts, i.e. the loopback stand-in) */
	private static void assertServed(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		c.disconnect();
	}

	/**
	 * Depth-first search in child order that returns the first MKCusSwitch found, or null when the
	 * tree has none.
	 */
	private static MKCusSwitch findSwitch(View v) {
		if (v instanceof MKCusSwitch)
			return (MKCusSwitch) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MKCusSwitch s = findSwitch(((ViewGroup) v).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}

	/**
	 * Throws a ClassCastException when the id is not a TextView, and a NullPointerException when
	 * it is missing from the layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Drains the looper first so clicks that post their startActivity have run.
	 * getNextStartedActivity removes the intent from the queue, and a missing intent fails the
	 * test.
	 */
	static Intent next(Activity a) {
		idle();
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	/**
	 * Checks that the intent targets the expected class before building, then creates, starts and
	 * resumes the activity and drains what setup posted.
	 */
	static <T extends Activity> T build(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Up to 200 rounds of draining plus a 50 ms real sleep, about 10 s in all. One last check
	 * after the loop fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (c.call())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out", c.call());
	}
}
