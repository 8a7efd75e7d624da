package com.belnolia.HappyKTVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

/** The start: HomeActivity runs its whole onCreate, shows its home screen, and the side menu opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsWithHomeScreenAndSideMenu() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// IMKSystem.Init ran to its end: the resources are unpacked and the user util is set
		assertNotNull(IMKSystem.mUserUtil);
		assertTrue(new File(IMKSystem.ResFilePath, "config.xml").exists());
		assertNotNull(home.findViewById(R.id.layout_rank_container));

		View menu = home.findViewById(R.id.layout_menu_homepage);
		assertTrue(menu == null || !menu.isShown());
		home.getSlidingMenu().showMenu();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		menu = home.findViewById(R.id.layout_menu_homepage);
		assertTrue(menu.isShown());
	}
}
