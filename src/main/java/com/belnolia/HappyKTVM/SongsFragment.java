/*
 * Lists the songs of one category, chosen by the song_category argument, and lets the user order a
 * song on the connected TV. Category 2 is paged from the TV through UdpService, with replies
 * arriving via listeners registered on the MobileEventCallBack. Every other category is paged
 * through a SongQuery whose results arrive via onMsgNotify and m_Handler. Both paths append pages
 * to totalList, the list the SongsAdapter shows, and reaching the last item asks for the next
 * page. Tapping a row's order control sends the song to the TV and flies its image toward a dot in
 * an overlay, which is emptied once no flight is running.
 */
package com.belnolia.HappyKTVM;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.SongsAdapter;
import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.dataservice.SongQuery;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.HappyKTVM.util.PointSongsAnimUtils;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SongsFragment extends Fragment implements MyListener {
	
	private UdpService service;
	private ListView listView_category_songs;
	private SongsAdapter adapter;
	private SongQuery m_Query;
	private List<Object> songsList;
	private PullToRefreshListView pullToRefreshListView_songs;
	/**
	 * Rows per page for both the TV history request and SongQuery.
	 */
	private final int LIST_PAGE_SIZE = 9;
	private int pageIndex = 0;
	private int songType = 0;
	private TextView textView_songs_title;
	private Bundle bundle;
	private List<Object> totalList;
	private FrameLayout animation_viewGroup;
	private ImageView imageView_haspointed_dot;
	/**
	 * Set when the last running flight ends and a clear is pending on the handler; doAnim,
	 * onLowMemory and the handler's case 0 reset it.
	 */
	private boolean isClean = false;
	private int AnimationDuration = 1000;
	/**
	 * Flights started but not yet ended; the overlay is cleared only when this returns to 0.
	 */
	private int number=0;
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears the overlay only if no new flight has reset isClean since this message was
			// posted, so a flight started in that gap is not wiped.
			case 0:
				try {
					if (isClean) animation_viewGroup.removeAllViews();
				} catch (Exception e) {

				}
				isClean = false;
				break;
			// Re-reads page pageIndex from the query and appends it; the adapter is refreshed even
			// when the page is null.
			case 10:
				songsList = m_Query.getOnePage(pageIndex);
				if (songsList != null) {
					totalList.addAll(songsList);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		// getArguments() must not be null: the fragment has to be created with a bundle holding
		// song_category.
		songType = bundle.getInt("song_category");
		service=ConnectTVUtil.getUdpService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_songs, container, false);
		textView_songs_title = (TextView) v
				.findViewById(R.id.textView_songs_title);
		pullToRefreshListView_songs = (PullToRefreshListView) v
				.findViewById(R.id.pullToRefreshListView_songs);
		imageView_haspointed_dot = (ImageView) v
				.findViewById(R.id.imageView_haspointed_dot);

		listView_category_songs = pullToRefreshListView_songs
				.getRefreshableView();
		 initTitle();
		loadData();
		return v;
	}
	private void initTitle() {
		// Each listed type sets its own title string; any other type keeps the layout's title.
		switch (songType) {
		case 5:
			textView_songs_title.setText(R.string.red_song);
			break;
		case 6:
			textView_songs_title.setText(R.string.mingge_song);
			break;
		case 3:
			textView_songs_title.setText(R.string.children_song);
			break;
		case 4:
			textView_songs_title.setText(R.string.opera_song);
			break;
		case 2:
			textView_songs_title.setText(R.string.histroy_song);
			break;
	
		case 10:
			textView_songs_title.setText(R.string.old_song);
			break;
		case 9:
			textView_songs_title.setText(R.string.movies_song);
			break;
		

		default:
			break;
		}
	}

	private void loadData() {
		// A fresh list and page 0 on every call, so rebuilding the view reloads from the start and
		// the adapter is bound to the new list.
		totalList = new ArrayList<Object>();
		pageIndex = 0;
		adapter = new SongsAdapter(totalList, getActivity());
		// type 2 is the play history, fetched from the TV over UDP
		if (songType == 2) {
			MobileEventCallBack mobileEventCallBack = ConnectTVUtil.getCallBack();
			// When the TV reports a change, the rows are cleared and page 0 is asked for again;
			// the reply comes back through onHistoryList below.
			mobileEventCallBack.setOnHistoryListChanged(new MobileEventCallBack.historyListChangedListener(){

				@Override
				public void onHistoryListChanged() {
					if(totalList!=null){
						totalList.clear();
						pageIndex =0;
						service.getHistorySongList(pageIndex, LIST_PAGE_SIZE);
					}
				}
			});		
			mobileEventCallBack.setOnHistorylist(new MobileEventCallBack.historyListListener(){

				@Override
				public void onHistoryList(Map<String, Object> map) {
					// Each reply is converted from the TV's map and appended, so pages add up in
					// the order the replies arrive.
					songsList =ConnectTVUtil.parseMapToList(map);
					if (totalList != null && songsList != null) {
						totalList.addAll(songsList);
						adapter.notifyDataSetChanged();
					}
				
				}
				
			});		
			service.getHistorySongList(pageIndex, LIST_PAGE_SIZE);
		} else {
			m_Query = new SongQuery(getActivity(), this, songType, "",LIST_PAGE_SIZE, 0, "");
			songsList = m_Query.getOnePage(pageIndex);
			if (songsList != null) {
				totalList.addAll(songsList);
			}
			adapter.notifyDataSetChanged();
		}
		animation_viewGroup = PointSongsAnimUtils.createAnimLayout(getActivity());
		// Clicks give a position in totalList, whose row must be a SongItem; the song index is
		// sent to the TV as a decimal string together with the name and singer.
		adapter.SetOnSetHolderClickListener(new SongsAdapter.HolderClickListener() {

			@Override
			public void onHolderClick(Drawable drawable, int[] start_location, int position) {
				doAnim(drawable, start_location);
				SongItem songItem = (SongItem) totalList.get(position);
				service.orderSong(songItem.getM_SongIndex()+"", songItem.getM_SongName(), songItem.getM_SingerName());
				
			}
		});
		listView_category_songs.setAdapter(adapter);
		pullToRefreshListView_songs.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// pageIndex rises on every call with no upper bound. For history, the next page
				// arrives through onHistoryList; for other types it is read from the query here.
				pageIndex++;
				if (songType == 2) {
					service.getHistorySongList(pageIndex, LIST_PAGE_SIZE);
				}else{
				
					songsList = m_Query.getOnePage(pageIndex);
					if (songsList != null) {
						totalList.addAll(songsList);
						adapter.notifyDataSetChanged();

					}
				}
			}
		});
	}
	private void doAnim(Drawable drawable, int[] start_location) {
		// If a clear is pending, the overlay is emptied now and isClean is reset, so the queued
		// case 0 message skips its removal and the new flight survives.
		if (!isClean) {
			setAnim(drawable, start_location);
		} else {
			try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(drawable, start_location);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isClean = false;
			}
			
		}
	}
	private void setAnim(Drawable drawable, int[] start_location) {

		ImageView iview = new ImageView(getActivity());
		iview.setImageDrawable(drawable);
		final View view =PointSongsAnimUtils. addViewToAnimLayout(animation_viewGroup,
				iview, start_location);
		AnimationSet mAnimationSet = PointSongsAnimUtils.getAnimationSet(
				imageView_haspointed_dot, AnimationDuration, start_location);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				number++;
			
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the last running flight ends, isClean is set and message 0 is posted, so
				// the handler empties the overlay on its next turn.
				number--;
				
				if (number== 0) {
					isClean = true;
					m_Handler.sendEmptyMessage(0);
				}
				
			}
		});
		view.startAnimation(mAnimationSet);

	}
	@Override
	public void onLowMemory() {
		// Empties the overlay at once; isClean ends up false, so a pending case 0 message does
		// nothing.
		isClean = true;
		try {
			animation_viewGroup.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isClean = false;

		super.onLowMemory();
	}
	@Override
	public void onMsgNotify(int value) {
		// The top byte, shifted with its sign, becomes what, and the low 24 bits become obj;
		// 0x0A000009 posts what 10 with data 9, which loads a page.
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
	public void onPause() {
		// Paging keeps its position across a pause; it restarts with the rows in loadData.
		
		super.onPause();
	}
}
