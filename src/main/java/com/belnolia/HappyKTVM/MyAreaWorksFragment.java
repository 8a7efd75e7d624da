/*
 * Shows one user's shared songs as a paged, swipeable list and lets the user delete or play them.
 * ShareSongQuery fetches pages and reports back through the MyListener callbacks, which repost
 * each report to m_Handler. On code 10 tagged with GET_SHARE_TOKEN, the handler reads the current
 * page, appends it to totalList (the adapter's backing list) and refreshes the empty-list text.
 * Swiping a row exposes a right-side button whose confirm dialog deletes the item through
 * ShareSongInfoQuery and drops the row locally. onCreate must run with arguments holding
 * "songType" and "userid" before onCreateView builds the queries from them.
 */
package com.belnolia.HappyKTVM;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.MyAreaWorksAdapter;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.customview.SwipeListView;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAreaWorksFragment extends Fragment implements MyListener,
		MyAreaWorksAdapter.onRightItemClickListener, AdapterView.OnItemClickListener {

	private TextView textView_myarea_works_emptyinfo;
	private SwipeListView listView_myarea_works;
	private RequestQueue mRequestQueue;
	private MyAreaWorksAdapter adapter;
	private List<Object> totalList;
	private ShareSongInfoQuery m_InfoQuery;
	private ShareSongQuery m_Query;
	private List<Object> m_SongList;
	/**
	 * Tokens are passed to the two queries and returned with their callbacks, so the handler can
	 * tell page results from delete results; only GET_SHARE_TOKEN results are acted on.
	 */
	private static final String GET_SHARE_TOKEN = "get_share_token";
	private static final String DELETE_SHARE_TOKEN = "delete_share_token";
	/**
	 * Rows per page given to ShareSongQuery; currentPage counts from 0 and only ever grows.
	 */
	private final int LIST_PAGE_SIZE = 12;
	private int currentPage = 0;
	private int songType = 0;
	private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		// getArguments() must be non-null here or getInt throws; a missing key reads as 0.
		Bundle bundle = getArguments();
		songType = bundle.getInt("songType");
		userId = bundle.getInt("userid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myarea_works, container,
				false);
		textView_myarea_works_emptyinfo = (TextView) view
				.findViewById(R.id.textView_myarea_works_emptyinfo);
		listView_myarea_works = (SwipeListView) view
				.findViewById(R.id.listView_myarea_works);
		m_Query = new ShareSongQuery(getActivity(), this, songType, "",
				LIST_PAGE_SIZE, userId, 0, 0, GET_SHARE_TOKEN);
		m_InfoQuery = new ShareSongInfoQuery(getActivity(), this,
				DELETE_SHARE_TOKEN);
		// The returned page is not shown here, because totalList starts empty and rows only arrive
		// when the handler gets code 10 with GET_SHARE_TOKEN.
		m_SongList = m_Query.getOnePage(currentPage);
		totalList = new ArrayList<Object>();
		adapter = new MyAreaWorksAdapter(totalList, getActivity(),
				listView_myarea_works.getRightViewWidth(), songType, mRequestQueue);
		listView_myarea_works.setAdapter(adapter);
		adapter.setOnRightItemClickListener(this);
		MyAreaActivity.setOnLoadmoreListener(new MyAreaActivity.loadmoreListener() {

			@Override
			public void onLoadmore() {
				// The page index only moves on while the next index is below the page count; the
				// rows for the new page are appended later by the handler.
				if (currentPage + 1 < m_Query.GetPageCount()) {
					currentPage++;
					m_SongList = m_Query.getOnePage(currentPage);
				}
			}
		});
		listView_myarea_works.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Shows the empty-list text when totalList has no rows, for example after the last row is
	 * deleted, and hides it otherwise.
	 */
	private void initEmptyInfo() {
		if (totalList.size() == 0) {
			textView_myarea_works_emptyinfo.setText(R.string.area_emptyinfo);
			textView_myarea_works_emptyinfo.setVisibility(View.VISIBLE);
		} else {
			textView_myarea_works_emptyinfo.setVisibility(View.GONE);
		}
	}

	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {
			case 1:
				// Code 1 carries an error value whose text UrlControl maps to a message; the toast
				// is skipped when that message is blank or the fragment is no longer attached.
				String tips = UrlControl.GetErrorString((msg.obj).toString());
				if (tips.trim().length() > 0 && getActivity() != null) {
					Toast.makeText(getActivity(), tips.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 10:
				if (GET_SHARE_TOKEN.equals(token)) {
					// Each result reads whichever page currentPage points at now, so after a
					// load-more has moved currentPage this appends that new page.
					m_SongList = m_Query.getOnePage(currentPage);
					if (m_SongList != null) {
						totalList.addAll(m_SongList);
						adapter.notifyDataSetChanged();
						initEmptyInfo();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onMsgNotify(int code) {
		// Unpacks a packed code: the top byte becomes msg.what and the low 24 bits become msg.obj,
		// so 0x0A000005 gives what 10 and obj 5. The shift is signed, so a top byte of 0x80 or
		// more gives a negative what that falls to default.
		int what = code & 0x00FFFFFF;
		int flag = (code & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = flag;
			msg.obj = what;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		try {
			// The token rides in the data bundle so the handler can filter on it.
			Bundle bundle = new Bundle();
			bundle.putString("TOKEN", token);
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MyAreaActivity.MyTouchListener mTouchListener = new MyAreaActivity.MyTouchListener() {

		@Override
		public void onTouchEvent(MotionEvent event) {
			// A touch down anywhere closes a row whose right-side button is showing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (listView_myarea_works.isShowRightView()) {
					listView_myarea_works.closeRightView();
				}
			}
		}
	};

	@Override
	public void onRightItemClick(View v, int position) {
		ShowConfirmDialog(position);
	}

	/**
	 * position is captured when the dialog opens and is used as an index into totalList when OK is
	 * pressed.
	 */
	private void ShowConfirmDialog(final int position) {
		ConnectDialog.Builder builder = new ConnectDialog.Builder(getActivity());
		String confirmMsg = getResources().getString(
				R.string.myarea_delete_song);
		builder.setMessage(confirmMsg);
		builder.setNegativeButton(R.string.main_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.main_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShareSongItem item = (ShareSongItem) totalList
								.get(position);
						// 收藏的歌曲同时删除本地缓存文件
						if (songType == 7) {
							m_InfoQuery.m_DeleteCollect(item
									.getM_ShareSongIndex());
							// The cache file name is user id, song index and song name joined by
							// underscores; user 3, index 42, name Abc gives
							// KaraokeFilePath/fav/3_42_Abc.mp3.
							String favPath = IMKSystem.KaraokeFilePath + "/fav"
									+ "/" + item.getM_UserId() + "_"
									+ item.getM_ShareSongIndex() + "_"
									+ item.getM_SongName() + ".mp3";
							File file = new File(favPath);
							if (file.exists()) {
								file.delete();
							}
						} else {
							m_InfoQuery.m_Delete(item.getM_ShareSongIndex());
						}
						// The row is removed locally right after the delete call, since no
						// callback for DELETE_SHARE_TOKEN is handled; the empty text is refreshed
						// in case it was the last row.
						listView_myarea_works.closeRightView();
						totalList.remove(position);
						adapter.notifyDataSetChanged();
						initEmptyInfo();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShareSongItem shareSongItem = (ShareSongItem) totalList.get(position);
		Intent intent = new Intent();
		// Type 6 opens the point-play activity; every other type opens PlaySongActivity and also
		// stores the item in the static ShareSongInfoQuery.m_ShareSong before the intent is
		// filled.
		if (songType == 6) {
			intent.setClass(getActivity(), PointPlaySongActivity.class);
			SkipUtils.readyToChorusPointPlay(intent, shareSongItem);
		} else {
			intent.setClass(getActivity(), PlaySongActivity.class);
			ShareSongInfoQuery.m_ShareSong = shareSongItem;
			SkipUtils.readyToPlaySong(intent, shareSongItem);
		}
		startActivity(intent);
	}
}
