/*
 * Drives the account flows through real activities under Robolectric against an in-process
 * backend, whose State the tests both seed (through user) and inspect (userByAccount, tokens,
 * errors). Each test starts HomeActivity with startHome and reaches LoginActivity through the side
 * menu's head picture with openLogin. From there it opens the register screen or fills in the
 * login form. Results that come back later are awaited with waitFor, which keeps draining the main
 * looper so posted callbacks run. setUp empties UserUtil's static fields and UserInfoQuery's
 * cached user, so each test begins as a fresh process would.
 */
package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.module.MKDownloadDb;
import com.belnolia.HappyKTVM.util.MD5;
import com.belnolia.HappyKTVM.util.MUtils;
import com.belnolia.HappyKTVM.util.UserUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.backend.BackendServer;
import standin.backend.State;
import standin.backend.UserApi;

/** The account jobs, each from HomeActivity's side menu: register, log in, stay logged in, error text. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		State.reset();
		// a new process: nothing known about a user until the files are read
		UserUtil.m_UserId = 0;
		UserUtil.m_UserPwd = null;
		UserUtil.m_Token = "";
		UserUtil.m_LoginStatus = UserUtil.USER_LOGIN_STATUS_LOGIN_IDLE;
		// UserInfoQuery keeps its user in a private static field, so reflection is the only way to
		// set it back to null; without this the user of an earlier test could still be held here.
		java.lang.reflect.Field cached = com.belnolia.HappyKTVM.dataservice.UserInfoQuery.class.getDeclaredField("m_UserItem");
		cached.setAccessible(true);
		cached.set(null, null);
	}

	@After
	public void tearDown() {
		// The property set in loginByScanningTvCode names the image CaptureActivity decodes;
		// clearing it keeps that file from reaching scans in later tests.
		System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
	}

	@Test
	public void registerWithPhoneNumber() {
		// A five-digit number must be refused with a toast, and an eleven-digit one must move on
		// to the code step and then the password step. The idle after each click runs what the
		// click posted before the next view is looked up.
		AddressListActivity reg = openRegister(startHome().get());
		EditText phone = (EditText) reg.findViewById(R.id.editText_phone_number);
		phone.setText("12345");
		reg.findViewById(R.id.button_address_next_num).performClick();
		idle();
		assertEquals("请输入正确的电话号码！", ShadowToast.getTextOfLatestToast());

		phone.setText("13800138000");
		reg.findViewById(R.id.button_address_next_num).performClick();
		idle();
		reg.findViewById(R.id.button_address_next_idcode).performClick();
		idle();
		finishRegister(reg, "secret1");

		// Registration ends with a reply that arrives later, so the backend is polled until the
		// account exists; the new account must not be logged in.
		waitFor(() -> State.userByAccount("13800138000") != null);
		State.User u = State.userByAccount("13800138000");
		assertEquals("secret1", u.pwd);
		assertFalse(UserUtil.m_LoginStatus == UserUtil.USER_LOGIN_STATUS_LOGIN_ED);
	}

	@Test
	public void registerWithMailAddress() {
		AddressListActivity reg = openRegister(startHome().get());
		// The mail link switches the form to e-mail; no code step follows, so finishRegister comes
		// straight after the address.
		reg.findViewById(R.id.textView_register_mail).performClick();
		idle();
		((EditText) reg.findViewById(R.id.editText_register_emailaddress)).setText("amy@mail.example");
		reg.findViewById(R.id.button_register_email_next).performClick();
		idle();
		finishRegister(reg, "secret2");

		waitFor(() -> State.userByAccount("amy@mail.example") != null);
		assertEquals("secret2", State.userByAccount("amy@mail.example").pwd);
	}

	@Test
	public void loginShowsUserInMenuAndSurvivesRestart() throws Exception {
		// user() seeds the account in the backend, so a wrong password gets the server's refusal
		// as a toast and LoginActivity stays open.
		State.User u = user("ann@mail.example", "pw1");
		HomeActivity home = startHome().get();
		LoginActivity login = openLogin(home);

		login("ann@mail.example", "wrong", login);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// The right password closes LoginActivity, and the menu must then show the seeded
		// nickname, VIP mark, level and avatar.
		login("ann@mail.example", "pw1", login);
		waitFor(login::isFinishing);
		assertMenuShows(home, u);

		// restart: a new process reads .user3 and logs in again
		UserUtil.m_UserId = 0;
		UserUtil.m_UserPwd = null;
		// With u's tokens dropped, the new HomeActivity can only show u again by logging in afresh
		// from the stored data; u.online then shows that this login reached the server.
		State.dropTokens(u);
		HomeActivity again = startHome().get();
		assertMenuShows(again, u);
		assertTrue(u.online);
	}

	@Test
	public void loginByScanningTvCode() throws Exception {
		State.User u = user("bob@mail.example", "pw2");
		// The QR text carries the user id and the MD5 of the password; qr paints it into a 240x240
		// PNG, and the system property names that file for CaptureActivity.
		File png = File.createTempFile("tvcode", ".png");
		png.deleteOnExit();
		qr("http://www.ktvsite.example/tvlogin?userId=" + u.id + "&pwd=" + MD5.md5string("pw2"), png);
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());

		HomeActivity home = startHome().get();
		LoginActivity login = openLogin(home);
		login.findViewById(R.id.textView_login_tvinfo).performClick();
		// The tap must start the scanner with extra type 3. CaptureActivity is then built from
		// that same intent, and its result is handed back to LoginActivity by hand with
		// receiveResult.
		Intent scan = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(3, scan.getIntExtra("type", 0));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(capture).getResultCode());
		Shadows.shadowOf(login).receiveResult(scan, Activity.RESULT_OK, Shadows.shadowOf(capture).getResultIntent());

		waitFor(login::isFinishing);
		assertMenuShows(home, u);
	}

	@Test
	public void qqLoginIsUnavailableAndChangesNothing() {
		HomeActivity home = startHome().get();
		LoginActivity login = openLogin(home);
		// Tapping the QQ entry must leave the login screen open, give no backend user an openid,
		// and keep the menu's not-logged-in label.
		login.findViewById(R.id.textView_login_qqinfo).performClick();
		idle();
		assertFalse(login.isFinishing());
		assertTrue(State.users.values().stream().noneMatch(x -> x.openid.length() > 0));
		assertEquals("未登录", ((TextView) home.findViewById(R.id.textView_head_name)).getText().toString());
	}

	@Test
	public void staysLoggedInAndLogsOutWhenClosed() throws Exception {
		State.User u = user("cat@mail.example", "pw3");
		ActivityController<HomeActivity> c = startHome();
		LoginActivity login = openLogin(c.get());
		login("cat@mail.example", "pw3", login);
		waitFor(login::isFinishing);
		// Waiting for the backend token makes sure the login is complete before the heartbeat
		// below runs.
		waitFor(() -> State.tokens.containsValue(u.id));

		// the timer's heartbeat
		u.online = false;
		// The call does the work of one timer tick; u.online was cleared just before, so it coming
		// back true shows the call reached the server.
		IMKSystem.mUserUtil.m_UpdateLoginStatus();
		waitFor(() -> u.online);

		// Destroying HomeActivity must log out: the backend drops u's token and marks u offline.
		c.pause().stop().destroy();
		waitFor(() -> !State.tokens.containsValue(u.id));
		assertFalse(u.online);
	}

	@Test
	public void failedReloginShowsServerErrorText() throws Exception {
		State.User u = user("dan@mail.example", "pw4");
		HomeActivity home = startHome().get();
		LoginActivity login = openLogin(home);
		login("dan@mail.example", "pw4", login);
		waitFor(login::isFinishing);
		assertMenuShows(home, u);

		// the password changed elsewhere: the stored login is refused on the next start
		u.setPassword("changed");
		// The second start logs in again with the stored password, which the backend now refuses.
		// The toast must carry exactly the text the backend keeps for ERR_LOGIN.
		startHome();
		String text = State.errors.get(UserApi.ERR_LOGIN);
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** HomeActivity's start fetches the newer song DB the server offers (getDbInfo); the next start installs it. */
	@Test
	public void startFetchesNewerSongDbAndNextStartInstallsIt() throws Exception {
		// A copy of the backend's DB file gets version 1.5 in its info table, and State is told to
		// serve that copy as version 1.5.
		File db = File.createTempFile("skym", ".db");
		db.deleteOnExit();
		Files.copy(new File(State.dbFile).toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("UPDATE info SET value=? WHERE key='version'", new Object[] { "1.5" });
		sql.close();
		State.dbFile = db.getPath();
		State.dbVersion = "1.5";
		// m_ThreadStart is set back to false, as in a new process, so this start is not taken as
		// having already begun the download.
		Field once = MKDownloadDb.class.getDeclaredField("m_ThreadStart");
		once.setAccessible(true);
		once.set(null, false); // a new process

		startHome();
		// The first start downloads into _skym.db.tmp and writes the served file's MD5 to
		// _skym.db.md5. The download counts as done once the temp file's MD5 matches the served
		// one.
		String served = MD5.md5sum(db.getPath());
		File tmp = new File(IMKSystem.ResFilePath, "_skym.db.tmp");
		waitFor(() -> served.equals(MD5.md5sum(tmp.getPath())));
		assertEquals(served, MUtils.readFile(IMKSystem.ResFilePath + "/_skym.db.md5"));

		// The second start must install the temp file as skym.db and remove the temp file.
		startHome();
		assertFalse(tmp.exists());
		assertEquals(served, MD5.md5sum(IMKSystem.ResFilePath + "/skym.db"));
	}

	// ---- helpers ----

	private static State.User user(String mail, String pwd) throws Exception {
		// Creates a backend user with nickname N plus its id, VIP 1, 250 experience and an 8x8
		// black PNG stored as its avatar. assertMenuShows relies on that nickname and on the
		// avatar not being the default.
		State.User u = State.newUser();
		u.email = mail;
		u.setPassword(pwd);
		u.nickName = "N" + u.id;
		u.vip = 1;
		u.experience = 250;
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		u.photoUrl = State.storeFile(png.toByteArray(), "head.png");
		return u;
	}

	private static ActivityController<HomeActivity> startHome() {
		// setup takes the activity through create, start, resume and visible, and idle then runs
		// what onCreate posted. The controller is returned so a test can later pause, stop and
		// destroy the activity.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		return c;
	}

	private static LoginActivity openLogin(HomeActivity home) {
		// The head picture is clicked only after the menu is shown. The click must start
		// LoginActivity, which the test builds itself from the captured intent.
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.imageView_head_pic).performClick();
		Intent i = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	private static AddressListActivity openRegister(HomeActivity home) {
		LoginActivity login = openLogin(home);
		// The register link's intent is captured and AddressListActivity is built from it, then
		// idled so its first step is shown.
		login.findViewById(R.id.textView_login_register).performClick();
		Intent i = Shadows.shadowOf(login).getNextStartedActivity();
		AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class, i).setup().get();
		idle();
		return a;
	}

	private static void finishRegister(AddressListActivity reg, String pwd) {
		((EditText) reg.findViewById(R.id.editText_register_password)).setText(pwd);
		// Goes through the password step, then completes. The register screen must be finishing
		// right after the click, before any backend reply.
		reg.findViewById(R.id.button_register_password_next).performClick();
		idle();
		reg.findViewById(R.id.button_register_complete).performClick();
		assertTrue(reg.isFinishing());
	}

	private static void login(String name, String pwd, LoginActivity login) {
		((EditText) login.findViewById(R.id.editText_login_name)).setText(name);
		((EditText) login.findViewById(R.id.editText_login_password)).setText(pwd);
		// Only clicks OK; the reply comes later, so callers wait for the outcome themselves.
		login.findViewById(R.id.button_login_ok).performClick();
	}

	/** nickname, avatar, VIP mark and level of u in the side menu */
	private static void assertMenuShows(HomeActivity home, State.User u) {
		// Nickname and avatar come from a later user fetch, so both are waited for; the VIP icon
		// and the level row are checked once the nickname shows. The avatar counts as loaded once
		// the head image is no longer default_head.
		TextView name = (TextView) home.findViewById(R.id.textView_head_name);
		waitFor(() -> ("N" + u.id).equals(name.getText().toString()));
		ImageView vip = (ImageView) home.findViewById(R.id.imageView_menu_level);
		assertEquals(View.VISIBLE, vip.getVisibility());
		assertEquals(R.drawable.icon_vip, Shadows.shadowOf(vip.getDrawable()).getCreatedFromResId());
		LinearLayout level = (LinearLayout) home.findViewById(R.id.menu_level_container);
		assertEquals(View.VISIBLE, level.getVisibility());
		assertTrue(level.getChildCount() > 0);
		ImageView head = (ImageView) home.findViewById(R.id.imageView_head_pic);
		waitFor(() -> Shadows.shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.default_head);
	}

	private static void qr(String text, File out) throws Exception {
		// Encodes the text as a 240x240 QR matrix, then paints each set module black (0) and each
		// clear one white (0xffffff).
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		ImageIO.write(img, "png", out);
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) {
		// Each round drains the main looper, checks done, and then fails with "timed out" once
		// 10000 ms have passed, or else sleeps 50 ms. A condition true on the first round returns
		// without sleeping. An interrupt becomes an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
