/*
 * Robolectric tests that drive the app's user-space screens against a backend started in the same
 * process, checking both the views and the backend's records. Every test begins in logIn, which
 * starts the backend, reseeds State, clears the app's cached user, builds HomeActivity and logs in
 * through LoginActivity. Tests move from screen to screen by taking the activity's next started
 * intent with next() and building it with build(). They pump the main looper with idle() and poll
 * with waitFor() until backend answers reach the views. Every read of backend State here is made
 * while holding the State.class lock.
 */
package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnolia.HappyKTVM.util.MyImageCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;
import standin.backend.FeedApi;
import standin.backend.State;

/** The user spaces, reached from the app's start after logging in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)

public class UserSpaceTest {
	/**
	 * The HomeActivity built in logIn; every test starts its path through the app from this
	 * instance.
	 */
	private HomeActivity home;
	/**
	 * Seeded users looked up by account in logIn; me is the one who logs in, and the tests expect
	 * jie and zhou among me's fans.
	 */
	private State.User me, jie, zhou;

	@Before
	public void logIn() throws Exception {
		// The backend is started before any activity is built below.
		BackendServer.start();
		// Reseeding and the lookups run under the State lock, so no backend access can interleave
		// with them.
		synchronized (State.class) {
			State.reset();
			FeedApi.install(); // the seeded users, follows and works
			me = State.userByAccount("13800138001");
			jie = State.userByAccount("13800138002");
			zhou = State.userByAccount("13800138004");
			// 320 gives the three-digit coin view checked in coinsAndMedals and the count shown on
			// my space.
			me.coins = 320;
			// The first medal has metalStatus 2 and the second metalStatus 1; coinsAndMedals
			// clicks the first and expects its tip text in the popup.
			me.metals = new JSONArray() // one copper medal won, one not yet
					.put(new JSONObject("{metalId:1,metalType:1,metalStatus:2,time:1700000000,imgUrl:'',imgMd5:'',smallImageUrl:'',"
							+ "smallImageMd5:'',tips:[{content:'第一次上传作品',color:-1}]}"))
					.put(new JSONObject("{metalId:2,metalType:2,metalStatus:1,time:0,imgUrl:'',imgMd5:'',smallImageUrl:'',"
							+ "smallImageMd5:'',tips:[{content:'收到100朵鲜花',color:-1}]}"));
		}
		// a fresh app process: no user cached by an earlier test
		java.lang.reflect.Field cached = com.belnolia.HappyKTVM.dataservice.UserInfoQuery.class.getDeclaredField("m_UserItem");
		// The field is static, so it is set with a null target; clearing it makes the login below
		// go through the backend instead of reusing an earlier test's user.
		cached.setAccessible(true);
		cached.set(null, null);
		// Marks external storage as mounted; the album test writes to the external cache and to
		// the public pictures directory.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's SD card
		// setup() takes the activity through create, start and resume.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		// The side menu is shown first, so the avatar inside it is visible when clicked.
		home.getSlidingMenu().showMenu();
		idle();
		home.findViewById(R.id.imageView_head_pic).performClick();
		// While logged out, the avatar click starts LoginActivity; build fails the test if another
		// class was started.
		LoginActivity login = build(LoginActivity.class, next(home));
		((EditText) login.findViewById(R.id.editText_login_name)).setText(me.mobile);
		((EditText) login.findViewById(R.id.editText_login_password)).setText("123456");
		login.clickButton(login.findViewById(R.id.button_login_ok));
		// Both waits poll the backend's answer: first the login screen finishes, then the side
		// menu header shows me's nickname.
		waitFor(login::isFinishing);
		waitFor(() -> text(home, R.id.textView_head_name).equals(me.nickName));
	}

	/** side menu avatar -> my space */
	private MyAreaActivity mySpace() throws Exception {
		// Once logged in, the same avatar click opens my own space instead of the login screen.
		home.findViewById(R.id.imageView_head_pic).performClick();
		MyAreaActivity area = build(MyAreaActivity.class, next(home));
		waitFor(() -> text(area, R.id.textView_myarea_name).equals(me.nickName));
		return area;
	}

	/** my space -> fans list (songType 2) -> the row of user u -> u's space */
	private MyAreaActivity spaceOfFan(MyAreaActivity mine, State.User u) throws Exception {
		// u must be one of me's fans, or waitForRow times out.
		mine.clickButton(mine.findViewById(R.id.layout_area_fans));
		FollowsActivity fans = build(FollowsActivity.class, next(mine));
		ListView list = findList(fans);
		// row is an adapter position; it is also used as the child index, and the two agree while
		// the list shows from its first row.
		int row = waitForRow(list, u.nickName);
		list.performItemClick(list.getChildAt(row), row, row);
		MyAreaActivity area = build(MyAreaActivity.class, next(fans));
		waitFor(() -> text(area, R.id.textView_myarea_name).equals(u.nickName));
		return area;
	}

	/**
	 * Covers own space against another's: own space shows coins and hides the follow button,
	 * another's does the reverse, and the tabs hold different fragments.
	 */
	@Test
	public void viewsMySpaceAndAnothers() throws Exception {
		MyAreaActivity area = mySpace();
		assertEquals(me.origen, text(area, R.id.textView_myarea_address));
		android.text.format.Time now = new android.text.format.Time();
		// Time.month counts from 0, hence the +1 below.
		now.setToNow(); // the app's clock: one year less while this year's birthday has not come
		String[] birth = me.birth.split("-");
		// Compares month*100+day: today in month 3, day 10 gives 310; a birthday in month 8, day
		// 15 gives 815; 310 < 815 subtracts one year.
		int age = now.year - Integer.parseInt(birth[0]) - ((now.month + 1) * 100 + now.monthDay
				< Integer.parseInt(birth[1]) * 100 + Integer.parseInt(birth[2]) ? 1 : 0);
		assertEquals(age + "岁", text(area, R.id.textView_myarea_age));
		// The seeded data gives me four fans and one follow.
		assertEquals("4", text(area, R.id.count_myarea_fans));
		assertEquals("1", text(area, R.id.count_myarea_follows));
		assertEquals(String.valueOf(me.coins), text(area, R.id.count_myarea_coins));
		assertEquals(View.GONE, area.findViewById(R.id.textView_otherarea_follow).getVisibility());
		// The background becomes a BitmapDrawable only after its image has loaded, so this is
		// polled.
		waitFor(() -> area.findViewById(R.id.myarea_background).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		// Tabs 0 and 2 (works and collection) both use MyAreaWorksFragment; tab 3 uses the honour
		// fragment.
		assertTrue(tab(area) instanceof MyAreaWorksFragment);
		clickTab(area, 2);
		assertTrue(tab(area) instanceof MyAreaWorksFragment); // my collection
		clickTab(area, 3);
		assertTrue(tab(area) instanceof MyAreaHonourFragment);

		MyAreaActivity other = spaceOfFan(area, jie);
		assertEquals(jie.origen, text(other, R.id.textView_myarea_address));
		assertEquals(View.VISIBLE, other.findViewById(R.id.textView_otherarea_follow).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.layout_myarea_coins).getVisibility());
		assertTrue(tab(other) instanceof OtherAreaWorksFragment);
		clickTab(other, 2);
		// On another user's space the honour fragment sits at tab 2.
		assertTrue(tab(other) instanceof MyAreaHonourFragment);
	}

	/** the age counts this year's birthday from its day on */
	@Test
	public void ageCountsTheBirthdayOnItsDay() {
		// Birth set to today's month and day, thirty years back: the age must already count as 30
		// on the birthday itself, not from the day after.
		android.text.format.Time now = new android.text.format.Time();
		now.setToNow();
		com.belnolia.HappyKTVM.domain.UserItem u = new com.belnolia.HappyKTVM.domain.UserItem();
		u.setM_Birth(String.format("%d-%02d-%02d", now.year - 30, now.month + 1, now.monthDay));
		assertEquals("30", u.getM_Age());
	}

	/**
	 * Checks own works end to end: playing one, deleting one, uncollecting one, with each change
	 * confirmed on the backend and again after a tab reload.
	 */
	@Test
	public void myWorksPlayDeleteAndUncollect() throws Exception {
		MyAreaActivity area = mySpace();
		ListView works = findList(tab(area).getView());
		waitFor(() -> works.getAdapter().getCount() == 2); // my two solo works
		// The view argument may be null here; only the started PlaySongActivity intent is checked.
		works.performItemClick(null, 0, 0);
		assertEquals(PlaySongActivity.class.getName(), next(area).getComponent().getClassName());

		swipeDelete(works, 0);
		assertEquals(1, works.getAdapter().getCount());
		// myWorks counts every work with my userId, duets included, so 2 remain after one solo is
		// deleted.
		waitFor(() -> myWorks() == 2); // one solo and the duet left on the server
		clickTab(area, 1); // chorus: my one duet
		waitFor(() -> findList(tab(area).getView()).getAdapter().getCount() == 1);
		// Switching back to tab 0 reloads from the backend, so a count of 1 shows the deletion
		// reached the server.
		clickTab(area, 0); // reloaded from the server: the deleted work is gone
		waitFor(() -> findList(tab(area).getView()).getAdapter().getCount() == 1);

		clickTab(area, 2);
		ListView collect = findList(tab(area).getView());
		waitFor(() -> collect.getAdapter().getCount() == 2);
		// Removes the second collected work; the backend set for me must shrink from 2 to 1.
		swipeDelete(collect, 1);
		waitFor(() -> myCollection() == 1);
		// Leaving tab 2 and coming back forces a reload of the collection.
		clickTab(area, 0);
		clickTab(area, 2);
		waitFor(() -> findList(tab(area).getView()).getAdapter().getCount() == 1);

		// another's works: OtherAreaWorksFragment lists them and plays one
		MyAreaActivity other = spaceOfFan(area, zhou);
		ListView theirs = findList(tab(other).getView());
		waitFor(() -> theirs.getAdapter().getCount() > 0);
		theirs.performItemClick(null, 0, 0);
		assertEquals(PlaySongActivity.class.getName(), next(other).getComponent().getClassName());
	}

	/** the backend's feed data (FeedApi keeps it as area "feed") */
	static Object feed(String field) throws Exception {
		synchronized (State.class) {
			Object d = State.area("feed", () -> null);
			// getDeclaredField looks only at the object's own class, so the named field must be
			// declared there, not inherited.
			java.lang.reflect.Field f = d.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(d);
		}
	}

	/**
	 * The lock is re-entered inside feed; Java monitors allow this for the same thread.
	 */
	int myWorks() throws Exception {
		synchronized (State.class) {
			int n = 0;
			for (Object w : (java.util.List<?>) feed("works"))
				n += ((FeedApi.Work) w).userId == me.id ? 1 : 0;
			return n;
		}
	}

	int myCollection() throws Exception {
		synchronized (State.class) {
			// The map goes from user id to that user's set of collected items; a user with no
			// entry counts as 0.
			java.util.Set<?> s = ((java.util.Map<Long, java.util.Set<?>>) feed("collects")).get(me.id);
			return s == null ? 0 : s.size();
		}
	}

	/** taps the row's right panel (shown by a swipe) and confirms in the ConnectDialog */
	static void swipeDelete(ListView list, int pos) throws Exception {
		// Measuring and laying out at 720x4000 pixels makes the list create child views, so
		// getChildAt(pos) exists; pos is a child index.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		int n = list.getAdapter().getCount();
		list.getChildAt(pos).findViewById(R.id.myarea_item_right).performClick();
		idle();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.button_reconnect_positive).performClick();
		idle();
		assertEquals(n - 1, list.getAdapter().getCount());
	}

	/**
	 * Follows jie from his space and then unfollows, checking the button label, jie's fan count
	 * and my follows on the backend each time.
	 */
	@Test
	public void followUnfollowAndLists() throws Exception {
		MyAreaActivity area = mySpace();
		MyAreaActivity other = spaceOfFan(area, jie);
		String follow = other.getString(R.string.myarea_other_follow), cancel = other.getString(R.string.myarea_other_cancel_follow);
		assertEquals(follow, text(other, R.id.textView_otherarea_follow));
		// Before the follow, jie has one fan; the follow raises it to 2 and the unfollow brings it
		// back to 1.
		assertEquals("1", text(other, R.id.count_myarea_fans));
		other.findViewById(R.id.textView_otherarea_follow).performClick();
		waitFor(() -> text(other, R.id.textView_otherarea_follow).equals(cancel));
		assertEquals("2", text(other, R.id.count_myarea_fans));
		synchronized (State.class) {
			assertTrue(State.followsOf(me.id).contains(jie.id));
		}

		area.clickButton(area.findViewById(R.id.layout_area_follows));
		FollowsActivity follows = build(FollowsActivity.class, next(area));
		ListView list = findList(follows);
		// My follows list must show the seeded follow of zhou as well as the new one of jie.
		waitForRow(list, zhou.nickName);
		waitForRow(list, jie.nickName);

		// Clicking the same button again unfollows, since its label is now the cancel text.
		other.findViewById(R.id.textView_otherarea_follow).performClick();
		waitFor(() -> text(other, R.id.textView_otherarea_follow).equals(follow));
		assertEquals("1", text(other, R.id.count_myarea_fans));
		synchronized (State.class) {
			assertFalse(State.followsOf(me.id).contains(jie.id));
		}
	}

	/** a contacts provider with two people, standing for the phone's address book */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes its columns from the caller's projection and every query gets the
			// same two rows of id and name, whatever the uri or selection; a projection without
			// exactly two columns makes MatrixCursor.addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 1L, "王芳" });
			c.addRow(new Object[] { 2L, "张伟" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Follows a user found by nickname search, checks the recommended list, then fills in a phone
	 * number and code to reach the address-book list.
	 */
	@Test
	public void findFriendsBySearchRecommendAndContacts() throws Exception {
		home.findViewById(R.id.layout_menu_add).performClick();
		AddFriendActivity add = build(AddFriendActivity.class, next(home));
		State.User mili;
		synchronized (State.class) {
			mili = State.userByAccount("13800138005");
		}
		((com.belnolia.HappyKTVM.customview.SearchEditText) add.findViewById(R.id.editText_add)).setText(mili.nickName);
		// The search is run with mili's full nickname as the query text.
		add.returnButton(add.findViewById(R.id.textView_add_search));
		AddFriendsSearchActivity search = build(AddFriendsSearchActivity.class, next(add));
		ListView found = findList(search);
		int row = waitForRow(found, mili.nickName);
		// waitForRow returns an adapter position, so the first visible position is subtracted to
		// get the child view.
		found.getChildAt(row - found.getFirstVisiblePosition()).findViewById(R.id.button_add_friends_follow).performClick();
		waitFor(() -> {
			// The lock is taken inside the lambda, on every poll, because the backend may change
			// State between polls.
			synchronized (State.class) {
				return State.followsOf(me.id).contains(mili.id);
			}
		});

		add.AddFriends(add.findViewById(R.id.layout_add_attention));
		AddFriendsRecommendActivity rec = build(AddFriendsRecommendActivity.class, next(add));
		ListView recommended = findList(rec);
		waitForRow(recommended, jie.nickName);
		// zhou is already followed in the seeded data and so must not be recommended.
		assertFalse(hasText(recommended, zhou.nickName)); // already followed

		// The provider must be registered before AddressListActivity queries the contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		add.AddFriends(add.findViewById(R.id.layout_add_maillist));
		AddressListActivity book = build(AddressListActivity.class, next(add));
		((EditText) book.findViewById(R.id.editText_phone_number)).setText(me.mobile);
		book.findViewById(R.id.button_address_next_num).performClick();
		idle();
		((EditText) book.findViewById(R.id.editText_phone_idcode)).setText("1234");
		book.findViewById(R.id.button_address_next_idcode).performClick();
		idle();
		ListView contacts = (ListView) book.findViewById(R.id.listView_address_list);
		waitForRow(contacts, "王芳");
		waitForRow(contacts, "张伟");
	}

	/**
	 * Edits name, sex, birthday, city and head picture, saves, and checks both the backend user
	 * and the name shown back on my space.
	 */
	@Test
	public void editsMyProfile() throws Exception {
		MyAreaActivity area = mySpace();
		area.clickReturn(area.findViewById(R.id.imageView_myarea_edit));
		// This intent is kept, so that at the end the edit screen's result can be delivered back
		// to my space against the same request.
		Intent editIntent = next(area);
		MyAreaEditActivity edit = build(MyAreaEditActivity.class, editIntent);
		waitFor(() -> text(edit, R.id.textView_edit_name).equals(me.nickName));

		edit.clickButton(edit.findViewById(R.id.layout_edit_name));
		Intent i = next(edit);
		ChangeNameActivity name = build(ChangeNameActivity.class, i);
		((EditText) name.findViewById(R.id.editText_change_name)).setText(" 小鹿鹿 ");
		name.clickButton(name.findViewById(R.id.textView_change_name_finish));
		returnResult(edit, i, name);

		edit.clickButton(edit.findViewById(R.id.layout_edit_sex));
		// Item 0 of the sex popup; the backend must then hold sex 1.
		pickInPopup(0); // male

		edit.clickButton(edit.findViewById(R.id.layout_edit_birthday));
		i = next(edit);
		TimePickerActivity picker = build(TimePickerActivity.class, i);
		((com.belnolia.HappyKTVM.customview.NumberPicker) picker.findViewById(R.id.numberPicker_year)).setValue(1992);
		((com.belnolia.HappyKTVM.customview.NumberPicker) picker.findViewById(R.id.numberPicker_month)).setValue(7);
		picker.clickButton(picker.findViewById(R.id.textView_timepicker_ok));
		returnResult(edit, i, picker);

		edit.clickButton(edit.findViewById(R.id.layout_edit_city));
		// Confirming the city dialog straight away must select 北京.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_pos).performClick();
		idle();
		assertEquals("北京", text(edit, R.id.textView_edit_city));

		edit.clickButton(edit.findViewById(R.id.layout_edit_headpic));
		pickInPopup(0); // take a photo
		cameraAndCrop(edit, Color.RED);

		edit.clickButton(edit.findViewById(R.id.textView_edit_finish));
		waitFor(edit::isFinishing);
		// 1001 is the result code the edit screen finishes with; it is passed on to my space
		// below.
		assertEquals(1001, Shadows.shadowOf(edit).getResultCode());
		byte[] photo;
		synchronized (State.class) {
			assertEquals("小鹿鹿", me.nickName);
			assertEquals(1, me.sex);
			assertEquals("1992-7", me.birth);
			assertEquals("北京", me.origen);
			// The stored file's name is the part of photoUrl after its last '/'; State.file
			// returns its bytes.
			photo = State.file(me.photoUrl.substring(me.photoUrl.lastIndexOf('/') + 1));
		}
		Bitmap head = android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// A red center pixel shows that the uploaded head picture is the cropped bitmap.
		assertEquals(Color.RED, head.getPixel(head.getWidth() / 2, head.getHeight() / 2));

		// Delivering the edit result to my space must make it refresh the name.
		Shadows.shadowOf(area).receiveResult(editIntent, 1001, Shadows.shadowOf(edit).getResultIntent());
		waitFor(() -> text(area, R.id.textView_myarea_name).equals("小鹿鹿"));
	}

	@Test
	public void changePasswordChecksOldOneLocallyAndSendsNothing() throws Exception {
		MyAreaActivity area = mySpace();
		area.clickReturn(area.findViewById(R.id.imageView_myarea_edit));
		MyAreaEditActivity edit = build(MyAreaEditActivity.class, next(area));
		edit.clickButton(edit.findViewById(R.id.layout_edit_password));
		ChangePasswordActivity pwd = build(ChangePasswordActivity.class, next(edit));
		// The error view shows only after the original-password field loses focus, which is why
		// focus moves between the fields.
		EditText old = pwd.findViewById(R.id.editText_origin_pwd), neu = pwd.findViewById(R.id.editText_new_pwd);
		View error = pwd.findViewById(R.id.textView_origin_pwd_error);
		old.requestFocus();
		old.setText("654321");
		neu.requestFocus();
		idle();
		assertEquals(View.VISIBLE, error.getVisibility());
		old.requestFocus();
		old.setText("123456");
		neu.requestFocus();
		neu.setText("abcdef");
		old.requestFocus();
		idle();
		assertEquals(View.GONE, error.getVisibility());
		// Waits a short while, then checks that the stored password hash is still that of the old
		// password.
		Thread.sleep(200);
		synchronized (State.class) {
			assertEquals(State.md5("123456"), me.pwdMd5);
		}
	}

	/** an image in the phone's gallery (MediaStore), standing for the media provider */
	public static class Media extends Contacts {
		/**
		 * Set by the test before the provider is registered, since each query reads it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row with one column: the path of the test's image, whatever the projection.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}
	}

	/**
	 * Adds one photo from the camera and one from the phone, uploads, previews and saves one, then
	 * deletes all, checking the backend count each time.
	 */
	@Test
	public void photoAlbumUploadPreviewSaveAndDelete() throws Exception {
		MyAreaActivity area = mySpace();
		area.clickButton(area.findViewById(R.id.layout_area_pics));
		// The controller is kept so the album's lifecycle can be replayed later to make it reload.
		org.robolectric.android.controller.ActivityController<PhotoAlbumActivity> albumC =
				Robolectric.buildActivity(PhotoAlbumActivity.class, next(area)).setup();
		PhotoAlbumActivity album = albumC.get();
		AdapterView<?> grid = (AdapterView<?>) ((com.handmark.pulltorefresh.library.PullToRefreshGridView) album
				.findViewById(R.id.pull_gridview_photo)).getRefreshableView();
		idle();
		assertEquals(0, grid.getAdapter().getCount());

		// from the camera: take, crop, upload screen
		album.clickButton(album.findViewById(R.id.imageView_photo_add));
		pickInPopup(0);
		cameraAndCrop(album, Color.GREEN);
		// The camera route must end at the upload screen; only the intent is checked, the screen
		// is not built.
		Intent upload1 = next(album);
		assertEquals(PhotoUploadActivity.class.getName(), upload1.getComponent().getClassName());

		// from the phone: PhotoFromLocalActivity -> CropPictureActivity -> upload screen
		java.io.File png = new java.io.File(album.getExternalCacheDir(), "local.png");
		Bitmap blue = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (java.io.FileOutputStream os = new java.io.FileOutputStream(png)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Media.path = png.getAbsolutePath();
		// Registered under the "media" authority, where MediaStore queries are sent.
		Robolectric.setupContentProvider(Media.class, "media");
		album.clickButton(album.findViewById(R.id.imageView_photo_add));
		// Item 1 of the add popup picks a photo from the phone instead of the camera.
		pickInPopup(1);
		PhotoFromLocalActivity local = build(PhotoFromLocalActivity.class, next(album));
		AdapterView<?> locals = (AdapterView<?>) local.findViewById(R.id.gridView_photo_local);
		assertEquals(1, locals.getAdapter().getCount());
		locals.performItemClick(null, 0, 0);
		CropPictureActivity crop = build(CropPictureActivity.class, next(local));
		crop.clickButton(crop.findViewById(R.id.textView_crop_upload));
		PhotoUploadActivity upload = build(PhotoUploadActivity.class, next(crop));
		assertEquals(2, ((AdapterView<?>) upload.findViewById(R.id.gridView_photo_upload)).getAdapter().getCount());
		upload.clickButton(upload.findViewById(R.id.imageView_photo_upload_finish));
		// The finish button uploads, and the backend must then hold two photos for me.
		waitFor(() -> {
			synchronized (State.class) {
				return photosOnServer() == 2;
			}
		});

		// Pause, stop, restart, start and resume stand for coming back to the album, which makes
		// it reload the grid from the backend.
		albumC.pause().stop().restart().start().resume(); // back to the album: it reloads
		waitFor(() -> grid.getAdapter().getCount() == 2);

		// the grid's thumbnails are written to the disk cache in the background: let that finish
		waitFor(() -> {
			// Each of the two cache files must decode; a null decode or an exception means it is
			// still being written.
			for (int k = 0; k < 2; k++) {
				String f = com.belnolia.HappyKTVM.util.MyImageCache.getCacheFilePath(
						((com.belnolia.HappyKTVM.domain.UserItem.PicInfo) grid.getAdapter().getItem(k)).url);
				try {
					if (android.graphics.BitmapFactory.decodeFile(f) == null)
						return false;
				} catch (RuntimeException e) { // still being written
					return false;
				}
			}
			return true;
		});
		// a picture of the same name in another folder has a cache file of its own, not this one's
		String url = ((com.belnolia.HappyKTVM.domain.UserItem.PicInfo) grid.getAdapter().getItem(0)).url;
		// Same file name under another folder: the two cache paths must differ, and the other url
		// must have no cached bitmap.
		String other = url.replace("/Uploads/", "/Uploads/old/");
		assertFalse(MyImageCache.getCacheFilePath(url).equals(MyImageCache.getCacheFilePath(other)));
		assertEquals(null, MyImageCache.getInstance(album).getBitmap(other));
		grid.performItemClick(null, 0, 0);
		PhotoPreviewActivity preview = build(PhotoPreviewActivity.class, next(album));
		waitFor(() -> ((android.widget.ImageView) preview.findViewById(R.id.imageView_photo_pre_show)).getDrawable() != null);
		preview.clickButton(preview.findViewById(R.id.imageView_photo_pre_save));
		// Saving is done in the background, so the success toast is polled.
		waitFor(() -> preview.getString(R.string.photo_pre_save_success).equals(ShadowToast.getTextOfLatestToast()));
		java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_PICTURES), "kke").listFiles();
		// Exactly one file is expected in the public pictures directory's kke folder.
		assertEquals(1, saved.length);

		// The long-click listener is called directly, with a null view, to open the delete screen.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		PhotoDeleteActivity del = build(PhotoDeleteActivity.class, next(album));
		waitFor(() -> ((AdapterView<?>) del.findViewById(R.id.gridview_photo_delete)).getAdapter().getCount() == 2);
		// Select-all and then delete must leave no photos on the backend.
		del.clickButton(del.findViewById(R.id.imageView_photo_delete_selectall));
		del.clickButton(del.findViewById(R.id.imageView_photo_delete));
		waitFor(() -> {
			synchronized (State.class) {
				return photosOnServer() == 0;
			}
		});
	}

	/** photos in my album on the backend (UserSpaceApi keeps them by user id) */
	int photosOnServer() {
		// The map goes from user id to that user's photos keyed by an int; callers hold the State
		// lock. A user with no entry counts as 0.
		java.util.Map<Long, java.util.Map<Integer, ?>> albums = State.area("userspace.albums", java.util.HashMap::new);
		return albums.containsKey(me.id) ? albums.get(me.id).size() : 0;
	}

	/**
	 * Checks the coin screen, its buy button's intent, the honour tab's level-up text, and the tip
	 * popup of the first medal.
	 */
	@Test
	public void coinsAndMedals() throws Exception {
		MyAreaActivity area = mySpace();
		area.clickButton(area.findViewById(R.id.layout_myarea_coins));
		MyCoinActivity coins = build(MyCoinActivity.class, next(area));
		assertEquals(me.nickName, text(coins, R.id.textView_my_coin_name));
		assertEquals(3, ((ViewGroup) coins.findViewById(R.id.experienceView_my_coin)).getChildCount()); // 320: three digits
		coins.clickButton(coins.findViewById(R.id.textView_my_coin_buy));
		Intent buy = next(coins);
		assertEquals(OrderActivity.class.getName(), buy.getComponent().getClassName());
		// The buy button must start OrderActivity with orderType 2.
		assertEquals(2, buy.getIntExtra("orderType", 0));

		clickTab(area, 3);
		MyAreaHonourFragment honour = (MyAreaHonourFragment) tab(area);
		View v = honour.getView();
		// The hint shows the experience still needed: next level's experience minus the current
		// one.
		assertEquals("还差" + (me.nextLevelExp() - me.experience) + "经验升级",
				((TextView) v.findViewById(R.id.textView_myarea_levelup_info)).getText().toString());
		AdapterView<?> medals = (AdapterView<?>) v.findViewById(R.id.gridView_myarea_honour);
		assertEquals(me.metals.length(), medals.getAdapter().getCount());
		// getView with a null convertView builds a fresh row for medal 0; clicking its image must
		// show a popup with the medal's tip.
		medals.getAdapter().getView(0, null, medals).findViewById(R.id.imageView_myarea_honor).performClick();
		idle();
		PopupWindow pop = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertTrue(hasText(pop.getContentView(), "第一次上传作品"));
	}

	/** picks item i of the list in the latest popup window */
	static void pickInPopup(int i) {
		// Runs queued tasks first, so the popup opened by the preceding click is already showing.
		idle();
		PopupWindow pop = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView l = findList(pop.getContentView());
		l.performItemClick(null, i, i);
		idle();
	}

	/** answers the camera (request 4) and then the system crop (request 3) with a bitmap of color */
	static void cameraAndCrop(Activity a, int color) {
		// The first started intent must be an image capture; it is answered with RESULT_OK and no
		// data.
		Intent cam = next(a);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Shadows.shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A solid 300x300 bitmap in the "data" extra stands for the cropped photo, so callers can
		// check its color after upload.
		Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		Shadows.shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		idle();
	}

	static void returnResult(Activity caller, Intent request, Activity callee) {
		// The callee must already be finishing; its result code and intent are then delivered to
		// the caller for the same request.
		assertTrue(callee.isFinishing());
		Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(callee).getResultCode(),
				Shadows.shadowOf(callee).getResultIntent());
		idle();
	}

	static Fragment tab(FragmentActivity a) {
		// Queued fragment transactions run first, so the fragment now in the works container is
		// returned.
		idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.layout_myarea_works_container);
	}

	static void clickTab(Activity a, int i) {
		((ViewGroup) a.findViewById(R.id.layout_myareatitle_container)).getChildAt(i).performClick();
		idle();
	}

	static ListView findList(Activity a) {
		return findList(a.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree for the first ListView that is shown; returns null if
	 * there is none.
	 */
	static ListView findList(View v) {
		if (v instanceof ListView && v.isShown())
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** waits until a row of the list shows text; returns its position (the list is laid out) */
	static int waitForRow(AdapterView<?> list, String text) throws Exception {
		// A one-element array lets the lambda pass the found position out; it stays -1 only if the
		// wait times out.
		int[] pos = { -1 };
		waitFor(() -> {
			// Measuring and laying out on every poll turns newly loaded adapter data into child
			// views.
			list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 720, 4000);
			for (int i = 0; i < list.getChildCount(); i++)
				if (hasText(list.getChildAt(i), text)) {
					// Child index plus the first visible position gives the adapter position.
					pos[0] = i + list.getFirstVisiblePosition();
					return true;
				}
			return false;
		});
		return pos[0];
	}

	static boolean hasText(View v, String text) {
		// Matches when a TextView's text contains the string, not only when it equals it; children
		// are searched recursively.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		// Runs queued tasks first, so a start posted by the click has happened;
		// getNextStartedActivity takes the intent off the queue, so each is returned once.
		idle();
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	static <T extends Activity> T build(Class<T> c, Intent i) {
		// Fails the test if the intent targets another activity class.
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		// Runs every task queued on the main looper.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Up to 200 polls with 50 ms sleeps, about ten seconds; each poll first runs the main
		// looper so answers from the backend get delivered.
		for (int i = 0; i < 200; i++) {
			idle();
			if (c.call())
				return;
			Thread.sleep(50);
		}
		// One last check after the final poll; a false result fails the test with "timed out".
		assertTrue("timed out", c.call());
	}
}
