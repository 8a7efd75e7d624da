/*
 * Main screen that hosts the content fragment beside a sliding side menu and starts the app's
 * background work. onCreate initialises IMKSystem, posts two self-repeating handler messages (a
 * periodic network/encoder update and login polling until connected), starts a thread that
 * refreshes login status every 20 minutes, and listens for finished downloads so a fetched update
 * package can be installed. It also checks for updates and starts a UDP server. The static m_This
 * lets the static handler reach the instance. onDestroy unregisters, uninitialises, logs out,
 * clears m_This and kills the process.
 */
package com.belnolia.HappyKTVM;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.domain.DownloadInfo;
import com.belnolia.HappyKTVM.module.MKAppUpdate;
import com.belnolia.HappyKTVM.module.MKDownloadDb;
import com.belnolia.HappyKTVM.module.MKNetService;
import com.belnolia.HappyKTVM.module.MKRecEncoder;
import com.belnolia.HappyKTVM.module.MKSystemDownload;
import com.belnolia.HappyKTVM.udp.MKUdpService;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.widget.MKHandler;

import jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class HomeActivity extends SlidingFragmentActivity implements ContentFragment.DrawerLayoutListener {

	private ContentFragment mContent;
	private long mExitTime;
	/**
	 * Set in onCreate and cleared in onDestroy. The login case of the static handler reads
	 * m_connected through it.
	 */
	private static HomeActivity m_This = null;
	/**
	 * Turns true once the login connection is made, which stops the login polling.
	 */
	private boolean m_connected = false;
	private static final int msg_reflash_player = 1;
	private static final int msg_reflash_login = 2;
	/**
	 * Delay in milliseconds between runs of the player refresh. Because it is static,
	 * setPlayerRefreshCircle changes the next rescheduling.
	 */
	private static int msg_reflash_player_circle = 1000; // msg_reflash_player的刷新频率

	private IMKSystem m_MKSystem;

	/**
	 * 用户授权、用户数据更新
	 */
	private UserUtil userUtil;
	/**
	 * 20 × 60 × 1000 = 1,200,000 ms, the 20-minute sleep between login-status refreshes.
	 */
	private long TIME = 20 * 60 * 1000;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// The download id is looked up as a string key in m_downloadsInfo, so only
				// downloads recorded there start an install. A missing extra yields -1.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadInfo info = MKSystemDownload.m_downloadsInfo.get(downId + "");
				if (info != null) {
					Intent mintent = new Intent(Intent.ACTION_VIEW);
					// The package-archive MIME type makes the system package installer open the
					// downloaded file. The entry is removed first, so each download is handled
					// once.
					mintent.setDataAndType(Uri.fromFile(info.file), "application/vnd.android.package-archive");
					mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MKSystemDownload.m_downloadsInfo.remove(downId + "");
					startActivity(mintent);
				}
			}

		}
	};

	public static HomeActivity getActivity() {
		return m_This;
	}

	/**
	 * 设置系统后台定时运行频率
	 * 
	 * @param circle
	 *            频率值
	 */
	public static void setPlayerRefreshCircle(int circle) {
		// Takes effect the next time the refresh message reschedules itself.
		msg_reflash_player_circle = circle;
	}

	private static MKHandler activityMainHandler = new MKHandler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Refreshes network and encoder state, then posts itself again, so the loop runs
				// without end from its first post in onCreate.
				case msg_reflash_player: {
					MKNetService.updateSelf(0); // 通信类要定期调用，刷新状态
					MKRecEncoder.updateSelf(0);
					// 再开启一个重复运行
					Message msgnew = Message.obtain();
					msgnew.what = msg_reflash_player;
					sendMessageDelayed(msgnew, msg_reflash_player_circle);
					break;
				}
				case msg_reflash_login: {
					// 已登录且尚未连接时建立连接
					if (IMKSystem.mUserUtil != null && IMKSystem.mUserUtil.m_IsLogin() && !m_This.m_connected) {
						m_This.m_connected = true;
						MKNetService.setConn(MKNetService.m_paraValueOnline);
						MKNetService.setLogin(String.valueOf(IMKSystem.mUserUtil.m_GetUid()),
								IMKSystem.mUserUtil.m_GetUuid(), IMKSystem.mUserUtil.m_GetToken());
						break;
					}
					// 否则稍后再次检查
					Message msgnew = Message.obtain();
					msgnew.what = msg_reflash_login;
					activityMainHandler.sendMessageDelayed(msgnew, 500);
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// =========User更新============

	/**
	 * 开启Timer，定时更新用户数据
	 */
	class TimerThread extends Thread {

		@Override
		public void run() {
			// Runs for the life of the process. An interrupt is only logged, and the loop goes on.
			while (true) {
				// 登陆状态及时更新
				if (IMKSystem.mUserUtil != null && IMKSystem.mUserUtil.m_IsLogin()) {
					userUtil.m_UpdateLoginStatus();
				}
				try {
					Thread.sleep(TIME);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		m_MKSystem = new IMKSystem();
		m_MKSystem.Init(this, null, null, null, false);

		// 左侧标签
		if (findViewById(R.id.layout_home_menu) == null) {

			setBehindContentView(R.layout.layout_home_menu);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// 主界面
		if (savedInstanceState != null)
			mContent = (ContentFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		// A fragment restored from saved state is reused. Only a new one is given this activity as
		// its drawer listener.
		if (mContent == null) {
			mContent = new ContentFragment();
			mContent.setOnDrawerLayoutChangedListener(this);
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.layout_homecontent_container, mContent).commit();
		// The menu fragment goes into layout_home_menu, which exists either in the main layout or
		// in the behind view set above.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_home_menu, new MenuFragment()).commit();

		// 允许菜单
		SlidingMenu sm = getSlidingMenu();
		// The content keeps a fifth of the screen width when the menu is open, for example 216 px
		// on a 1080 px wide screen.
		sm.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 5);
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		sm.setBackgroundImage(R.drawable.bg_sidebar);

		// 菜单缩放
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu scales from 0.75 when closed to 1.0 when fully open. At half open it is
				// 0.5 × 0.25 + 0.75 = 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});

		// 主界面渐变
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks from 1.0 to 0.75 as the menu opens, pivoting on its left
				// edge at mid-height.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		
		// Both handler loops start 500 ms after creation. They run on the main thread after
		// onCreate returns, so m_This is set by then.
		Message msg = Message.obtain();
		msg.what = msg_reflash_player;
		activityMainHandler.sendMessageDelayed(msg, 500);
		msg = Message.obtain();
		msg.what = msg_reflash_login;
		activityMainHandler.sendMessageDelayed(msg, 500);

		m_This = this;
		// userUtil is the object the TimerThread uses to refresh login status.
		userUtil = new UserUtil(getActivity(), null, "");

		new TimerThread().start();
		this.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		//更新监听
		new MKAppUpdate(this).checkUpdate(new MKAppUpdate.AppUpdateListener() {
			@Override
			public void onNoVersion() {

			}

			@Override
			public void onNewVersion(String url, String versionCode, String name, String desc) {

				// The update package is downloaded through MKSystemDownload. Its completion
				// reaches broadcastReceiver, which starts the install.
				MKSystemDownload.download(HomeActivity.this, url, name, desc, "51karapk");
			}
		});
		//服务端monitor
		MKUdpService.getInstance(getApplicationContext()).startServer(IMKSystem.KaraokeFilePath + "/Rec");
		MKUdpService.getInstance(getApplicationContext()).registerConnectListener(new MKUdpService.ConnectListener() {

			@Override
			public void onAllowConnect() {

				Intent intent = new Intent(HomeActivity.this, YinwangActivity.class);
				startActivity(intent);
			}
		});
		
		//下载列表
		MKDownloadDb.checkDb();
		MKDownloadDb.downloadDb();
	
		//调用音网
		Uri uri = getIntent().getData();
		// A launch URI whose host is "yinwang" opens YinwangActivity directly.
		if (uri != null) {
			String host = uri.getHost();
			if (!TextUtils.isEmpty(host) && host.equals("yinwang")) {
				Intent intent = new Intent(HomeActivity.this, YinwangActivity.class);
				startActivity(intent);
			}
		}
	}

	public void showMenu(View view) {
		switch (view.getId()) {
		case R.id.imageView_home_showmenu:
			getSlidingMenu().showMenu();
			break;

		default:
			break;
		}
	}

	public void clickButton(View view) {
		Fragment fragment = null;
		switch (view.getId()) {
		case R.id.layout_menu_homepage:
			fragment = new ContentHomeFragment();
			break;

		default:
			break;
		}
		getSlidingMenu().toggle();

		getSupportFragmentManager().beginTransaction().replace(R.id.layout_rank_container, fragment).commit();

	}

	public void HomePointSong(View view) {
		switch (view.getId()) {
		case R.id.imageView_content_sing:
			Intent intent = new Intent(HomeActivity.this, HomePointActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isTrans", false);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the content fragment under the "mContent" key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	public void onDrawerChanged(boolean isOpen) {
		// The sliding menu is turned off while the content fragment reports its drawer open and
		// turned back on when it closes.
		if (isOpen)
			getSlidingMenu().setSlidingEnabled(false);
		else
			getSlidingMenu().setSlidingEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two Back presses within 2000 ms exit. Example: a press at t=0 shows the toast, and a
			// press at 1.5 s finishes the activity. A second press at 3 s only shows the toast
			// again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else
				finish();
			isHandle = true;
		}

		// Back is always consumed here, and other keys go to the superclass.
		return isHandle ? isHandle : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
		m_MKSystem.Uninit();
		userUtil.m_LogoutLogin();
		m_This = null;

		// Killing the process after cleanup also ends the timer thread and the static handler
		// loops.
		Process.killProcess(Process.myPid());
	}
}
