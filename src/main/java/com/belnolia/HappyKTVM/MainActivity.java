/*
 * Runs the main remote-control screen for a TV karaoke session. On creation it initialises
 * ConnectTVUtil, starts the TCP server on the UDP service it provides, and hooks callbacks on the
 * shared MobileEventCallBack: song-database updates, order-list changes and order counts. One
 * fragment container is swapped by tabs, category buttons and return buttons, mostly by index into
 * a fixed list (0 remote, 1 point, 2 has-pointed, 3 all stars, 4 song category, 5 history), and
 * mFragment records what is shown so repeated taps skip a transaction. Static listener fields let
 * other screens hear about order-list changes and device loss.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.module.MKLocalDB;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.HappyKTVM.util.MUtils;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.List;

/**
 * RemoteFragment reports connection changes back through onDisConnect, which this class
 * implements.
 */
public class MainActivity extends FragmentActivity implements RemoteFragment.disConnectListener{
	private String[] arrTabTitleNames=null;
	private List<Fragment> list=null;	
	private FragmentManager manager =null;
	private RemoteFragment remoteFragment=null;
	private SongsFragment histroyFragment=null;
	private Fragment mFragment=null;		
	private LinearLayout layout_main_container;
	/**
	 * The three arrays are parallel: index i in each refers to the same tab, which is child i of
	 * layout_main_container.
	 */
	private RelativeLayout[] arrTitles=null;
	private TextView[] arrUnderlines=null;
	private TextView[] arrLabels=null;
	private TextView textView_title_haspointed;
	private UdpService service;
	/**
	 * Static, so it can be set through setListener without an instance; it is called after each
	 * order-list change if non-null.
	 */
	private static ConnectTVUtil.orderSongListChangedListener listener;
	private MobileEventCallBack mobileEventCallBack;
	/**
	 * Latest order count from the service; the handler reads it when it redraws the ordered-songs
	 * title.
	 */
	private int pointCount=0;
	/**
	 * Original title size in pixels, captured in onCreate; the handler enlarges from it and
	 * restores it.
	 */
	private float textSize;
	/**
	 * Message codes and delays: the enlarge fires 1000 ms after a count arrives and the reset at
	 * 1500 ms, so the larger text shows for about 500 ms.
	 */
	private static final int LARGE_TEXTSIZE = 101;
	private static final int NOMAL_TEXTSIZE = 102;
	private static final int LARGE_TIME = 1000;
	private static final int NOMAL_TIME = 1500;
	public static DeviceNotFoundListener deviceNotFoundListener;
	public interface DeviceNotFoundListener {
		void onDeviceNotFound();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The service must be initialised before getUdpService and getCallBack are read from
		// ConnectTVUtil.
		ConnectTVUtil.initService(this);
		service = ConnectTVUtil.getUdpService();
		service.startTcpServer("");	
		mobileEventCallBack = ConnectTVUtil.getCallBack();
		// Built from the parent of the cache directory, i.e. the app data directory plus
		// "/Belnolia/Res/skymBig.db". The reload calls below pass the containing directory, not this
		// file.
		final String newPath = getCacheDir().getParent()+"/Belnolia/Res/skymBig.db";
		// The copy runs before the unload and reload, so the reload of the Res directory finds the
		// new skymBig.db in place.
		mobileEventCallBack.setOnFileOverListener(new MobileEventCallBack.fileOverListener() {					
			@Override
			public void onFileOver(String filepath) {				
				MUtils.copyFile(filepath, newPath);
				MKLocalDB.unloadLocalDb();
				MKLocalDB.loadLocalDb(getCacheDir().getParent()+"/Belnolia/Res/");
			}
		});
		// Deletes the copied database and reloads the same directory, so only the files left there
		// are loaded.
		mobileEventCallBack.setOnLoadOldDbListener(new MobileEventCallBack.loadOldDbListener() {		
			@Override
			public void onloadOldDb() {				
				MUtils.deleteFile(newPath);
				MKLocalDB.unloadLocalDb();
				MKLocalDB.loadLocalDb(getCacheDir().getParent()+"/Belnolia/Res/");
			}
		});
		mobileEventCallBack.setorderListChangedListener(new MobileEventCallBack.orderListChangedListener() {
			@Override
			public void orderListChanged() {
				// The refreshed count does not come back here; it arrives later through the
				// orderCount callback below.
				service.getOrderCount();
				if(null!=MainActivity.listener){
					MainActivity.listener.onOrderSongListChanged();
				}				
			}
		});
		mobileEventCallBack.setorderCountListener(new MobileEventCallBack.orderCountListener() {			
			@Override
			public void orderCount(int count) {
				pointCount = count;	
				Log.d("orderCount", "--->>count:"+count);
				// Each count queues its own pair of messages, so counts that arrive close together
				// queue several enlarge and reset pairs.
				handler.sendEmptyMessageDelayed(LARGE_TEXTSIZE, LARGE_TIME);
				handler.sendEmptyMessageDelayed(NOMAL_TEXTSIZE, NOMAL_TIME);			
			}
		});
		layout_main_container=(LinearLayout)this.findViewById(R.id.layout_main_container);	
		textView_title_haspointed=(TextView) this.findViewById(R.id.textView_title_haspointed);
		// getTextSize returns pixels, which is why the handler sets sizes with COMPLEX_UNIT_PX.
		textSize = textView_title_haspointed.getTextSize();
		arrTabTitleNames=getResources().getStringArray(R.array.arrTabTitles);
		manager=this.getSupportFragmentManager();
		list=new ArrayList<Fragment>();	
		remoteFragment=new RemoteFragment();
		remoteFragment.setOnDisConnectListener(this);
		// The remote fragment is shown first, matching mFragment = remoteFragment set in initList
		// and tab 0 highlighted in initTabHost.
		manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, remoteFragment).commit();	
		// initList must run before initTabHost because the tab click handlers index list; the
		// layout needs at least as many children as there are tab titles.
		initList();
		initTabHost();
	}
	public void clickButton(View view){
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.imageView_point_search:
			intent.setClass(MainActivity.this, SearchActivity.class);
	        startActivity(intent);
			break;
		case R.id.imageView_remote_pause:;
			service.playOrPause("pause");
			break;
		case R.id.imageView_remote_return:
			service.repeatSing();
			break;
		case R.id.imageView_remote_junp:
			service.playNext();
			break;
		case R.id.imageView_remote_accompany:
			service.changeSingerStatus();
			break;
		case R.id.imageView_remote_floower:
			service.sendFlower();
			break;
		case R.id.imageView_remote_applause:
			service.applause();
			break;
		case R.id.imageView_remote_draw:
			intent.setClass(MainActivity.this, DrawActivity.class);
	        startActivity(intent);
			break;
		}
		
	}	
	/**
	 * Maps the pressed button to a type: new 1, hot 2, good 3, time 4. Type 4 reuses the history
	 * SongsFragment with song_category 2; the others build a new NewSongsFragment with "type" set,
	 * and an unmatched id passes 0.
	 */
	public void pointSongs(View v){	
		int songType = 0;
		switch (v.getId()) {
		case R.id.imageView_point_newsong:
			songType = 1;
			break;
		case R.id.imageView_point_hot:
			songType = 2;
			break;
		case R.id.imageView_point_good:
			songType = 3;
			break;
		case R.id.imageView_point_time:
			songType = 4;
			break;
		default:
			break;
		}
		if(songType ==4){
			Bundle bundle = new Bundle();
	        bundle.putInt("song_category",2);
	        histroyFragment.setArguments(bundle);
			manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, histroyFragment).commit();
			mFragment=histroyFragment;
		}else{
			NewSongsFragment newSongsFragment = new NewSongsFragment();
			Bundle bundle = new Bundle();
	        bundle.putInt("type", songType);
	        newSongsFragment.setArguments(bundle);
			manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, newSongsFragment).commit();
			mFragment=newSongsFragment;
		}	
	}
	/**
	 * Each return button goes to a list index. For example, new songs goes to 1 (point) and singer
	 * to 3 (all stars); songs goes to 1 when history is showing, else to 4 (song category).
	 */
	public void clickReturn(View view){		
		switch (view.getId()) {
		case R.id.imageView_newsongs_return:
			ReplaceFragment(1);
			break;
		case R.id.imageView_allstars_return:
			ReplaceFragment(1);
			break;
		case R.id.imageView_point_return:
			ReplaceFragment(0);
			break;
		case R.id.imageView_singer_return:
			ReplaceFragment(3);
			break;
		case R.id.imageView_songcategory_return:
			ReplaceFragment(1);
			break;
		case R.id.imageView_songs_return:
			if(mFragment == histroyFragment){
				ReplaceFragment(1);
			}else{
				ReplaceFragment(4);
			}			
			break;
		}	
	}
	/**
	 * The instance comparison skips the transaction when the requested fragment is already shown.
	 */
	private void ReplaceFragment(int fragmentNum){
		if(mFragment!=list.get(fragmentNum)){
			manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, list.get(fragmentNum)).commit();
			mFragment=list.get(fragmentNum);
		}
	}
	public void StarOrClassify(View view){
		switch (view.getId()) {
		case R.id.imageView_point_star:
			// Index 3 is AllStarsFragment and index 4 is SongCategoryFragment, as ordered in
			// initList.
			if(mFragment!=list.get(3)){
				manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, list.get(3)).commit();
				mFragment=list.get(3);
			}
			break;
		case R.id.imageView_point_classify:
			if(mFragment!=list.get(4)){
				manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, list.get(4)).commit();
				mFragment=list.get(4);
			}
			break;
		}		
	}		
	/**
	 * Maps the pressed layout to a category: male 7, female 8, group 9, all 10, and 0 otherwise. A
	 * new SingerFragment is built each time, so it never matches a list entry and a later
	 * ReplaceFragment always replaces it.
	 */
	public void selectSinger(View v){
		int singer_category = 0;
		switch (v.getId()) {
		case R.id.layout_allstars_male:
			singer_category = 7;
			break;
		case R.id.layout_allstars_female:
			singer_category = 8;
			break;
		case R.id.layout_allstars_group:
			singer_category = 9;
			break;
		case R.id.layout_allstars_all:
			singer_category = 10;
			break;
	    default:
	    	break;
		}
		Bundle bundle = new Bundle();
		SingerFragment singerFragment = new SingerFragment();
        bundle.putInt("singer_category", singer_category);
        singerFragment.setArguments(bundle);
		manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, singerFragment).commit();
		mFragment=singerFragment;
	}
	/**
	 * Maps the pressed layout to a category: children 3, opera 4, red song 5, mingge 6, movies 9,
	 * old song 10, and 0 otherwise, passed to a new SongsFragment as song_category.
	 */
	public void selectSong(View view){		
		int song_category = 0;
		switch (view.getId()) {
		case R.id.layout_songcategory_children:
			song_category = 3;
			break;
		case R.id.layout_songcategory_redsong:
			song_category = 5;
			break;
		case R.id.layout_songcategory_movies:
			song_category = 9;
			break;
		case R.id.layout_songcategory_opera:
			song_category = 4;
			break;
		case R.id.layout_songcategory_mingge:
			song_category = 6;
			break;
		case R.id.layout_songcategory_oldsong:
			song_category = 10;
			break;
	    default:
	    	break;
		}
		Bundle bundle = new Bundle();
		SongsFragment songsFragment = new SongsFragment();
        bundle.putInt("song_category", song_category);
        songsFragment.setArguments(bundle);
		manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, songsFragment).commit();
		mFragment=songsFragment;
	}	
	private void initTabHost(){
		arrTitles=new RelativeLayout[arrTabTitleNames.length];
		arrUnderlines=new TextView[arrTabTitleNames.length];
		arrLabels=new TextView[arrTabTitleNames.length];
		for(int i=0;i<arrTitles.length;i++){
			arrTitles[i]=(RelativeLayout)layout_main_container.getChildAt(i);			
			arrTitles[i].setEnabled(true);
			// The tag stores the tab index, which the click handler reads back to select the tab
			// and its fragment.
			arrTitles[i].setTag(i);
			
			arrLabels[i]=(TextView)arrTitles[i].getChildAt(0);
			arrLabels[i].setTextColor(Color.rgb(255, 255, 255));	
			
			arrUnderlines[i]=(TextView)arrTitles[i].getChildAt(1);
			arrUnderlines[i].setBackgroundColor(Color.rgb(76, 49, 128));			
			
			arrTitles[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Every tab is first reset to white text and a purple underline. The chosen
					// tab then turns yellow and is disabled, so it ignores taps while it is
					// selected.
					int tabIndex=(Integer)v.getTag();		
					for(int j=0;j<arrTitles.length;j++){
						arrTitles[j].setEnabled(true);	
						arrUnderlines[j].setBackgroundColor(Color.rgb(76, 49, 128));
						arrLabels[j].setTextColor(Color.rgb(255, 255, 255));
					}
					arrTitles[tabIndex].setEnabled(false);
					arrLabels[tabIndex].setTextColor(Color.rgb(255, 255, 0));
					arrUnderlines[tabIndex].setBackgroundColor(Color.rgb(255, 255, 0));					
					if(mFragment!=list.get(tabIndex)){
						manager.beginTransaction().replace(R.id.layout_main_fragmentcontainer, list.get(tabIndex)).commit();
						mFragment=list.get(tabIndex);
					}				
				}
			});
		}
		// Tab 0 starts selected to match the remote fragment shown in onCreate.
		arrTitles[0].setEnabled(false);
		arrLabels[0].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[0].setBackgroundColor(Color.rgb(255, 255, 0));
	}
	/**
	 * The order of the adds defines the index scheme used by the tabs, ReplaceFragment and
	 * StarOrClassify.
	 */
	private void initList(){
		PointFragment pointFragment=new PointFragment();
		HasPointedFragment hasPointedFragment=new HasPointedFragment();	
		AllStarsFragment allStarsFragment = new AllStarsFragment();
		SongCategoryFragment songCategoryFragment = new SongCategoryFragment();
		histroyFragment = new SongsFragment();
		list.add(remoteFragment);
		list.add(pointFragment);
		list.add(hasPointedFragment);
		list.add(allStarsFragment);
		list.add(songCategoryFragment);	
		list.add(histroyFragment);
		mFragment = remoteFragment;		
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		// Sends a disconnect only when ConnectTVUtil holds a non-empty IP.
		if(!(ConnectTVUtil.getIp().equals(""))){
			service.disconnect(ConnectTVUtil.getIp());
		}		
	}
	public static void setListener(ConnectTVUtil.orderSongListChangedListener mlistener) { 
		listener = mlistener; 
	}
	/**
	 * Runs on the main thread. For example, with pointCount 3 the enlarge message shows "已点(3)" at
	 * textSize+3 px, and the reset message later restores the size while keeping the text.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case LARGE_TEXTSIZE:
				textView_title_haspointed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 3f);
				textView_title_haspointed.setText("已点(" + pointCount + ")");	
				break;		
			case NOMAL_TEXTSIZE:
				textView_title_haspointed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onDisConnect(boolean isConnect) {
		// On loss of connection the title drops its count and the static device-not-found
		// listener, if set, is notified.
		if(!isConnect){
			textView_title_haspointed.setText("已点");
			if (deviceNotFoundListener != null) {
				deviceNotFoundListener.onDeviceNotFound();
			}
		}
		
	}
	/**
	 * Stores the listener in the static field that onDisConnect checks.
	 */
	public static void onDeviceNotFoundListener(DeviceNotFoundListener listener) {
		deviceNotFoundListener = listener;
	}
	public void returnHome(View v){
		switch (v.getId()) {
		case R.id.imageView_return_home:
			finish();
			break;
		}
	}
}
