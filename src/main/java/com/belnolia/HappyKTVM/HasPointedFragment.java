/*
 * Shows the queue of ordered songs, which a UDP service sends in pages of ten, and lets the user
 * move a song to the top, delete one by swiping, or ask the service to remove duplicates. Each
 * page arrives through the order-list listener set in onStart and is appended to totalList1, the
 * same list the adapter displays. A list-changed event, or result 1 for request 1001, clears the
 * list and asks again for page 0. Moving a song to the top parks it in newList and shows a popup.
 * A handler message one second later puts it back at the front and refreshes the next-song label.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.adapter.HasPointedAdapter;
import com.belnolia.HappyKTVM.customview.SwipeListView;
import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.module.ActionItem;
import com.belnolia.HappyKTVM.module.MorePopup;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HasPointedFragment extends Fragment implements View.OnClickListener, MorePopup.OnItemOnClickListener,
		AbsListView.OnScrollListener {
	private ImageView imageView_haspointed_more;
	private TextView textView_haspointed_next;
	private SwipeListView listView_haspointed_show;
	private MorePopup morePopup;
	private HasPointedAdapter adapter;
	private UdpService service;
	private MobileEventCallBack mobileEventCallBack;
	/**
	 * The list instance handed to the adapter in init. It is only changed in place (clear, addAll,
	 * remove) so the adapter keeps showing the current contents.
	 */
	private List<Object> totalList1;
	/**
	 * Holds songs taken out by PerformTop until handler message 0 puts them back at the front of
	 * totalList1.
	 */
	private List<Object> newList;
	/**
	 * The most recent page parsed from the order-list callback map.
	 */
	private List<Object> songsList;
	private PopupWindow popupWindow;
	/**
	 * Index one past the last visible row, updated by onScroll. It stays -1 until the first scroll
	 * callback.
	 */
	private int lastItem = -1;
	/**
	 * Zero-based page index sent with a page size of 10.
	 */
	private int currentPage = 0;
	private View popup_view;
	private TextView haspointed_underline_empty;

	/**
	 * 处理handler的更新
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// PerformTop sends this message after 1000 ms. It hides the top popup and moves the
			// parked song to the front.
			case 0:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The lists are set to null in onDestroy, so a delayed message after destruction
				// changes nothing.
				if (newList != null && totalList1 != null) {
					
					// newList gets the parked song followed by the rest, and the result is copied
					// back into the adapter's list. Example: totalList1 [B, C] and newList [A]
					// give newList [A, B, C], then totalList1 [A, B, C] and an empty newList.
					newList.addAll(totalList1);
					totalList1.clear();
					totalList1.addAll(newList);
					newList.clear();
					
					adapter.notifyDataSetChanged();
					ChangeNextSong();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Labels the first queued song as the next song. When the list is empty or null, both the
	 * label and its underline are hidden.
	 */
	private void ChangeNextSong() {
		if (totalList1 != null && totalList1.size() > 0) {
			SongItem songItem = (SongItem) totalList1.get(0);
			textView_haspointed_next.setText(getResources().getString(R.string.haspointed_nextsong)
					+ songItem.getM_SongName().toString());
			textView_haspointed_next.setVisibility(View.VISIBLE);
			haspointed_underline_empty.setVisibility(View.VISIBLE);
		} else {
			haspointed_underline_empty.setVisibility(View.GONE);
			textView_haspointed_next.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = ConnectTVUtil.getUdpService();
		mobileEventCallBack = ConnectTVUtil.getCallBack();
		totalList1 = new ArrayList<Object>();
		newList = new ArrayList<Object>();
		songsList = new ArrayList<Object>();
		currentPage = 0;
		
		// Asks for the first page before the view exists. The reply goes to the listener that
		// onStart installs.
		service.getOrderSongList(currentPage, 10);
		MainActivity.setListener(new ConnectTVUtil.orderSongListChangedListener() {

			@Override
			public void onOrderSongListChanged() {
				
				// Pages are appended on arrival, so the list is cleared before page 0 is requested
				// again, which keeps rows from being duplicated.
				if (totalList1 != null) {
					totalList1.clear();
					adapter.notifyDataSetChanged();
					currentPage = 0;
					service.getOrderSongList(currentPage, 10);
				}
			}
		});
		
		MainActivity.onDeviceNotFoundListener(new MainActivity.DeviceNotFoundListener() {

			@Override
			public void onDeviceNotFound() {
				// The device is lost, so the list is emptied and the next-song label is hidden.
				if (totalList1 != null) {
					totalList1.clear();
					adapter.notifyDataSetChanged();
					ChangeNextSong();
				}
			}
		});
		
	}

	@Override
	public void onStart() {
		super.onStart();
		mobileEventCallBack.setOrderListListener(new MobileEventCallBack.orderListListener() {
			
			@Override
			public void orderList(Map<String,Object> map) {
				
				// Each reply is one page. It is appended, so the pages pile up in request order.
				songsList = ConnectTVUtil.parseMapToList(map);
				if (totalList1 != null && songsList != null) {
					totalList1.addAll(songsList);
					adapter.notifyDataSetChanged();
					ChangeNextSong();
				}
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_haspointed, container, false);
		listView_haspointed_show = (SwipeListView) view.findViewById(R.id.listView_haspointed_show);
		textView_haspointed_next = (TextView) view.findViewById(R.id.textView_haspointed_next);
		imageView_haspointed_more = (ImageView) view.findViewById(R.id.imageView_haspointed_more);
		haspointed_underline_empty = (TextView) view.findViewById(R.id.haspointed_underline_empty);
		init();
		return view;
	}

	/**
	 * 初始化
	 */
	private void init() {
		
		// The adapter gets totalList1 itself plus the width of the swipe list's right-hand pane.
		adapter = new HasPointedAdapter(totalList1, getActivity(), listView_haspointed_show.getRightViewWidth(), this);
		listView_haspointed_show.setAdapter(adapter);
		textView_haspointed_next.setVisibility(View.GONE);
		imageView_haspointed_more.setOnClickListener(this);

		morePopup = new MorePopup(getActivity(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		morePopup.addAction(new ActionItem(getActivity(), getResources().getString(R.string.haspointed_deletesame),
				null));
		morePopup.setItemOnClickListener(this);
		adapter.setOnTopClickListener(new HasPointedAdapter.TopClickListener() {

			@Override
			public void onTopClick(View v, int position) {
				// Row 0 is already at the top, so only a toast is shown.
				if (position == 0) {
					Toast.makeText(getActivity(), getResources().getString(R.string.haspointed_hasfirst),
							Toast.LENGTH_SHORT).show();
				} else {
					SongItem songItem = (SongItem) totalList1.get(position);
					// The top request goes to the service, and the local list is reordered and
					// animated right away, without waiting for a reply.
					service.topSong(songItem.getM_SongIndex(), songItem.getM_Radom());
					PerformTop(v, position);
				}
			}
		});
		adapter.setOnRightItemClickListener(new HasPointedAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				// The delete request is a list with one map of songid and random for the swiped
				// song. The row is not removed from totalList1 here, and the swipe pane is then
				// closed.
				List<Map<String, String>> delList = new ArrayList<Map<String, String>>();
				SongItem songItem = (SongItem) totalList1.get(position);
				Map<String, String> map = new HashMap<String, String>();
				map.put("songid", songItem.getM_SongIndex() + "");
				map.put("random", songItem.getM_Radom() + "");
				delList.add(map);
				service.deleteOrderSong(delList);
				listView_haspointed_show.closeRightView();
				
			}
		});
		
		ChangeNextSong();
		listView_haspointed_show.setOnScrollListener(this);
		
	}

	/**
	 * 置顶动画
	 * 
	 * @param v
	 * @param position
	 */
	private void PerformTop(View v, int position) {
		// Parks the song in newList and drops it from the visible list until handler message 0
		// restores it at index 0.
		SongItem item = (SongItem) totalList1.get(position);
		newList.add(item);
		totalList1.remove(position);
		adapter.notifyDataSetChanged();

		// The view's vertical window position selects the popup animation style, for example y =
		// 450 gives style2 and y = 650 gives style4. When y is 0 or less, no style is set.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		popup_view = getActivity().getLayoutInflater().inflate(R.layout.top_view, null);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(popup_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView textView_top_song = (TextView) popup_view.findViewById(R.id.textView_top_song);
		TextView textView_top_singer = (TextView) popup_view.findViewById(R.id.textView_top_singer);
		textView_top_song.setText(item.getM_SongName());
		textView_top_singer.setText(item.getM_SingerName());

		// The popup is first shown at 0,0, then update moves it to the px200/px100 dimension
		// offset and resizes it to match parent.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		if (location[1] > 0 && location[1] <= 400) {
			popupWindow.setAnimationStyle(R.style.popwin_anim_style1);
		} else if (location[1] > 400 && location[1] <= 500) {
			popupWindow.setAnimationStyle(R.style.popwin_anim_style2);
		} else if (location[1] > 500 && location[1] <= 600) {
			popupWindow.setAnimationStyle(R.style.popwin_anim_style3);
		} else if (location[1] > 600) {
			popupWindow.setAnimationStyle(R.style.popwin_anim_style4);
		}
		popupWindow.update((int) getResources().getDimension(R.dimen.px200), (int) getResources().getDimension(
				R.dimen.px100), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// One second later the handler hides this popup and merges newList back in.
		m_Handler.sendEmptyMessageDelayed(0, 1000);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 returning 1 reloads the queue from page 0, after clearing the list for the
		// same reason as the list-changed listener.
		if (requestCode == 1001 && resultCode == 1) {
			if (totalList1 != null) {
				totalList1.clear();
				adapter.notifyDataSetChanged();
			}
			currentPage=0;
			service.getOrderSongList(currentPage, 10);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the lists to null makes the guarded callbacks and the handler skip their work
		// from here on.
		newList = null;
		songsList = null;
		totalList1 = null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_haspointed_more:
			morePopup.show(v);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(ActionItem item, int position) {
		
		// The more popup holds a single action, so any item click asks the service to delete
		// duplicate songs.
		service.deleteDuplicateSong();
		Toast.makeText(getActivity(),"删除重复",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastItem equal to the adapter count means the last row is visible. When scrolling stops
		// there, the next page is requested. Example: 10 rows with first visible 4 and 6 visible
		// give lastItem 10, so page 1 is requested.
		if (lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			currentPage ++;
			service.getOrderSongList(currentPage, 10);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}
}
