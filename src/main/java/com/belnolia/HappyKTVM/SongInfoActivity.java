/*
 * Shows one shared song's details from the launching Intent's extras and lists other users'
 * recordings of it below, page by page. onCreate reads the extras. initView fills the header and
 * starts a task that loads the round avatar and paints a blurred copy of it behind the header.
 * initOtherList sets up a ShareSongQuery and the list. The query's results come back through
 * onMsgNotify, which posts to m_Handler; on what 10 the handler fetches the current page and
 * appends it to totalList, the list the adapter shows. Scrolling to the end advances currentPage,
 * and tapping a row opens the player for that item.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.OtherListAdapter;
import com.belnolia.HappyKTVM.customview.CircleHeadTask;
import com.belnolia.HappyKTVM.customview.CircleImageView;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class SongInfoActivity extends Activity implements MyListener,PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener{
	private PullToRefreshListView pullToRefreshListView_chorus_otherlist;
	private ShareSongQuery m_Query;
	private List<Object> songList;
	private OtherListAdapter adapter;
	/**
	 * Zero-based index of the last page requested; onLastItemVisible raises it and the handler's
	 * case 10 reads it.
	 */
	private int currentPage = 0;
	/**
	 * Runs on the thread that built the activity, so the list and adapter change only there. Case
	 * 10 reads page currentPage again instead of using msg.obj, so it appends whatever page is
	 * current when the message is handled; a null page adds nothing.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 10:
				
				songList = m_Query.getOnePage(currentPage);
				if (songList != null) {
					totalList.addAll(songList);
					adapter.notifyDataSetChanged();

				}

				break;
			default:
				break;
			}
		}
	};
	private ListView listView_other;
	/**
	 * Rows the adapter shows; songList holds only the latest page read.
	 */
	private List<Object> totalList;
	private RequestQueue mRequestQueue;
	private Bundle bundle;
	private CircleImageView imageView_songinfo_circlehead;
	private RelativeLayout songinfo_background;
	private CircleHeadTask headTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_info);
		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();
		// getExtras() returns null when the Intent carries no extras, so the activity must be
		// launched with them; later steps read songname, singername, chours, vip, picUrl, userid,
		// songindex, shareindex and url.
		bundle = getIntent().getExtras();
		bundle.getString("url");
		initView();
	}
	private void initView(){
		imageView_songinfo_circlehead= (CircleImageView) findViewById(R.id.imageView_songinfo_circlehead);
		TextView textView_songinfo_song = (TextView) findViewById(R.id.textView_songinfo_song);
		TextView textView_songinfo_singer = (TextView) findViewById(R.id.textView_songinfo_singer);
		TextView textView_song_info_count = (TextView) findViewById(R.id.textView_song_info_count);
		songinfo_background = (RelativeLayout) findViewById(R.id.songinfo_background);
		pullToRefreshListView_chorus_otherlist = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_chorus_otherlist);
		listView_other = pullToRefreshListView_chorus_otherlist
				.getRefreshableView();
		textView_songinfo_song.setText(bundle.getString("songname"));
		textView_songinfo_singer.setText(bundle.getString("singername"));
		textView_song_info_count.setText(bundle.getInt("chours") + "人合过");
		UserVipView userVipView_songinfo = (UserVipView) findViewById(R.id.userVipView_songinfo);
		userVipView_songinfo.initVipView(bundle.getInt("vip"));
		
		// The listener sets the downloaded bitmap and also builds the blurred background drawable
		// from it, so the header and backdrop come from the same image.
		headTask= new CircleHeadTask(imageView_songinfo_circlehead,bundle.getString("picUrl"),MyImageCache.getInstance(this),new CircleHeadTask.OnImageDownloadListener(){
			@Override
			public void onImageDownload(Bitmap bitmap) {
				imageView_songinfo_circlehead.setImageBitmap(bitmap);
				Drawable drawable = ImageUtil.BlurImages(bitmap,SongInfoActivity.this.getApplicationContext());
				songinfo_background.setBackgroundDrawable(drawable);
			}
		});
		// Executed with an empty argument array, since the picture URL was already given to the
		// constructor; onDestroy cancels this task if it is still running.
		headTask.execute(new String[0]);
	
		initOtherList();
	}
	/**
	 * Forwards the song's extras to PointPlaySongActivity, renaming url to songpath and setting
	 * playtype to together; any other view id does nothing.
	 */
	public void clickButton(View v){
		switch (v.getId()) {
		case R.id.layout_song_info_sing:
			Intent intent = new Intent(this, PointPlaySongActivity.class);
			Bundle bundle1 =new Bundle();
			bundle1.putString("songname",bundle.getString("songname"));
			bundle1.putInt("songindex", bundle.getInt("songindex"));
			bundle1.putString("singername",bundle.getString("singername"));
			bundle1.putInt("shareindex",bundle.getInt("shareindex"));
			bundle1.putString("songpath", bundle.getString("url"));
			bundle1.putString("playtype", "together");
			intent.putExtras(bundle1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	private void initOtherList(){
		totalList = new ArrayList<Object>();
		// The activity goes in as both the first and second argument; as a MyListener it receives
		// the query's onMsgNotify calls. The song filter is set on the next line, before the first
		// page is asked for.
		m_Query = new ShareSongQuery(this, this, 9, "", 20, bundle.getInt("userid"), 0,0, "");
		m_Query.setSongId(bundle.getInt("songindex"));
		// Rows reach totalList only through the handler's case 10, so the list stays empty until
		// the query reports back.
		songList = m_Query.getOnePage(currentPage);
		adapter = new OtherListAdapter(totalList, this,mRequestQueue);
		listView_other.setAdapter(adapter);
		listView_other.setOnItemClickListener(this);
		pullToRefreshListView_chorus_otherlist.setOnLastItemVisibleListener(this);
		// Pull-to-refresh is switched off; only reaching the last visible item loads more.
		pullToRefreshListView_chorus_otherlist.setPullToRefreshEnabled(false);
	}
	public void clickReturn(View v){
		
		switch (v.getId()) {
		case R.id.imageView_songinfo_return:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onMsgNotify(int value) {
		int data = (value & 0x00FFFFFF );
		int head = (value & 0xFF000000)>>24;
		int what = head;

		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = data;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onLastItemVisible() {
		// With GetPageCount() returning 3, currentPage moves on from 0 up to 3 and then stops. The
		// page fetched here is appended later, when case 10 reaches the handler.
		if(currentPage< m_Query.GetPageCount()){
			currentPage++;	
			songList = m_Query.getOnePage(currentPage);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(SongInfoActivity.this,PlaySongActivity.class);
		
		// position indexes totalList directly, and every row is cast to ShareSongItem; the item is
		// also stored in a static field on ShareSongInfoQuery before SkipUtils fills the intent.
		ShareSongItem shareSongItem = (ShareSongItem)totalList.get(position);
		ShareSongInfoQuery.m_ShareSong = shareSongItem;
		SkipUtils.readyToPlaySong(intent, shareSongItem);
		SongInfoActivity.this.startActivity(intent);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task still in the RUNNING state is cancelled; one that has finished is left as
		// is.
		if(headTask!=null){
			if(headTask.getStatus()==AsyncTask.Status.RUNNING){
				headTask.cancel(true);
			}
		}
	}
}
