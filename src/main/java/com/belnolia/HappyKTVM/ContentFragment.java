/*
 * Hosts the home screen: a content area holding ContentHomeFragment and a right-side drawer
 * holding a UserMessageFragment. The drawer switches between user notices (noticeType 1) and
 * system notices (noticeType 2). The title bar's background alpha follows the value reported
 * through ContentHomeFragment's title-scroll listener. Drawer open and close events are passed to
 * an optional DrawerLayoutListener. The charts icon opens PlaySongActivity in resume mode only
 * while MKPlayer is not stopped.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.HappyKTVM.module.MKPlayer;

public class ContentFragment extends Fragment implements View.OnClickListener, DrawerLayout.DrawerListener {

	private DrawerLayout layout_home_drawer;
	private LinearLayout layout_home_rightdrawer, content_title;
	private ImageView imageView_home_notice, imageView_home_charts;
	private Button button_drawer_user, button_drawer_system;
	private DrawerLayoutListener mListener;
	private FragmentManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Child fragments are placed through the activity's support fragment manager rather than
		// getChildFragmentManager().
		manager = getActivity().getSupportFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_content, container, false);
		layout_home_drawer = (DrawerLayout) v.findViewById(R.id.layout_home_drawer);
		layout_home_rightdrawer = (LinearLayout) v.findViewById(R.id.layout_home_rightdrawer);
		imageView_home_notice = (ImageView) v.findViewById(R.id.imageView_home_notice);
		imageView_home_charts = (ImageView) v.findViewById(R.id.imageView_home_charts);
		imageView_home_charts.setOnClickListener(this);
		imageView_home_notice.setOnClickListener(this);
		button_drawer_user = (Button) v.findViewById(R.id.button_drawer_user);
		button_drawer_system = (Button) v.findViewById(R.id.button_drawer_system);
		content_title = (LinearLayout) v.findViewById(R.id.content_title);
		button_drawer_system.setOnClickListener(this);
		button_drawer_user.setOnClickListener(this);
		layout_home_drawer.setDrawerListener(this);
		manager.beginTransaction().replace(R.id.layout_rank_container, new ContentHomeFragment()).commit();
		// The drawer starts on the user-notice tab.
		ShowUserMsg();
		content_title.setBackgroundColor(getResources().getColor(R.color.content_title_bg));
		// The title background starts fully transparent and is faded in by the scroll listener
		// below.
		content_title.getBackground().setAlpha(0);
		// The listener is registered on the ContentHomeFragment class itself, so each call to
		// onCreateView replaces the previous listener.
		ContentHomeFragment.setOnTitleScrollListener(new ContentHomeFragment.TitleScrollListener() {
			@Override
			public void onTitleScroll(int alpha) {
				// Values are clamped to the drawable's range: 120 is used as is and 300 becomes
				// 255. A negative value matches no branch, so the alpha stays unchanged.
				if (alpha < 255 && alpha > 0) {
					content_title.getBackground().setAlpha(alpha);
				} else if (alpha == 0) {
					content_title.getBackground().setAlpha(0);
				} else if (alpha >= 255) {
					content_title.getBackground().setAlpha(255);
				}
			}
		});
		return v;
	}

	/**
	 * Disables and greys the active tab's button and re-enables the other in yellow, so the
	 * disabled button marks the tab being shown. Each call creates a new fragment that replaces
	 * the old one in the drawer container.
	 */
	private void ShowUserMsg() {
		button_drawer_user.setEnabled(false);
		button_drawer_user.setTextColor(getResources().getColor(R.color.drawer_text_normal));
		UserMessageFragment userMsg = new UserMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("noticeType", 1);
		userMsg.setArguments(bundle);
		manager.beginTransaction().replace(R.id.layout_drawer_container, userMsg).commit();
		button_drawer_system.setEnabled(true);
		button_drawer_system.setTextColor(getResources().getColor(R.color.drawer_text_yellow));
	}

	/**
	 * Mirrors ShowUserMsg for system notices (noticeType 2), with the two buttons' roles swapped.
	 */
	private void ShowSystemMsg() {
		button_drawer_system.setEnabled(false);
		button_drawer_system.setTextColor(getResources().getColor(R.color.drawer_text_normal));
		UserMessageFragment systemMsg = new UserMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("noticeType", 2);
		systemMsg.setArguments(bundle);
		manager.beginTransaction().replace(R.id.layout_drawer_container, systemMsg).commit();
		button_drawer_user.setEnabled(true);
		button_drawer_user.setTextColor(getResources().getColor(R.color.drawer_text_yellow));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_home_notice:
			if (layout_home_drawer.isDrawerOpen(layout_home_rightdrawer)) {
				layout_home_drawer.closeDrawer(layout_home_rightdrawer);
			} else {
				layout_home_drawer.openDrawer(layout_home_rightdrawer);
			}
			break;
		case R.id.imageView_home_charts:
			// Compares the play state to MKPlayer.m_stateStopped with equals; when the player is
			// stopped the tap does nothing.
			if (!MKPlayer.getPlayState().equals(MKPlayer.m_stateStopped)) {
				Intent lyrics = new Intent(getActivity(), PlaySongActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("resume", true);
				lyrics.putExtras(bundle);
				startActivity(lyrics);
			}
			break;
		case R.id.button_drawer_user:
			ShowUserMsg();
			break;
		case R.id.button_drawer_system:
			ShowSystemMsg();
			break;
		default:
			break;
		}
	}

	/**
	 * Lets the host react to the drawer opening or closing; only these two events are passed on.
	 */
	public interface DrawerLayoutListener {
		public void onDrawerChanged(boolean isOpen);
	}

	public void setOnDrawerLayoutChangedListener(DrawerLayoutListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// mListener stays null until setOnDrawerLayoutChangedListener is called, and events before
		// that are ignored.
		if (mListener != null) {
			mListener.onDrawerChanged(false);
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (mListener != null) {
			mListener.onDrawerChanged(true);
		}
	}

	/**
	 * Slide progress and drawer state changes are not used; only the final opened and closed
	 * events are reported.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}
}
