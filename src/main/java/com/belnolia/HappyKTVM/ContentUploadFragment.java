/*
 * Lists uploaded songs 22 per page in a ListView with a footer, loading the next page when
 * ContentHomeFragment fires the load-more listener. onCreate creates a ShareSongQuery for page 0
 * with this fragment as listener, and onMsgNotify forwards each code to m_Handler. On code 10 the
 * handler appends the page to totalList and shows the list. It also sizes the list to its rows and
 * sets canLoadMore. The listener is handed to ContentHomeFragment in onResume; it requests the
 * next page only while canLoadMore is true. Tapping a row opens PlaySongActivity for that song.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.ContentUploadAdapter;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.util.ListViewUtils;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class ContentUploadFragment extends Fragment implements MyListener, AdapterView.OnItemClickListener {

	private ShareSongQuery m_Query = null;
	private List<Object> songList;
	private List<Object> totalList = null;
	
	private ListView pullToRefresh_content_upload;
	private ContentUploadAdapter adapter;
	private int currentPage;
	private int LIST_PAGE_SIZE = 22;
	private RequestQueue mRequestQueue = null;
	/**
	 * False until the first page arrives, and false again while a page request is pending.
	 */
	private boolean canLoadMore;// 是否能加载更多
	/**
	 * Created in onCreateView and registered with ContentHomeFragment each time this fragment
	 * resumes.
	 */
	private ContentHomeFragment.loadmoreListener listener;
	private TextView textView_footer_view;
	private ImageView content_upload_loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initQuery();
	}
	
	private void initQuery() {
		currentPage = 0;
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		songList = new ArrayList<Object>();
		totalList = new ArrayList<Object>();
		
		// The page size passed here is LIST_PAGE_SIZE (22).
		m_Query = new ShareSongQuery(getActivity(), this, 1, "", LIST_PAGE_SIZE, 0L, 0, 0, "");
		songList = m_Query.getOnePage(currentPage);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content_upload, container, false);
		content_upload_loading = (ImageView) view.findViewById(R.id.content_upload_loading);
		pullToRefresh_content_upload = (ListView) view.findViewById(R.id.pullToRefresh_content_upload);
		
		ImageUtil.showProgress(getActivity(), content_upload_loading);

		adapter = new ContentUploadAdapter(totalList, getActivity(), mRequestQueue, false);
		//加载尾部view
		View footer_view = inflater.inflate(R.layout.layout_footer_view, null);
		textView_footer_view = (TextView) footer_view.findViewById(R.id.textView_footer_view);
		
		// The list stays hidden until the handler gets its first page on code 10.
		pullToRefresh_content_upload.setVisibility(View.INVISIBLE); //初次加载大小为0的时候不显示滚动条
		// The footer is added before setAdapter, which older ListView versions require, and is not
		// selectable.
		pullToRefresh_content_upload.addFooterView(footer_view, null, false);
		pullToRefresh_content_upload.setAdapter(adapter);

		pullToRefresh_content_upload.setOnItemClickListener(this);

		listener = new ContentHomeFragment.loadmoreListener() {
			@Override
			public void onLoadmore() {
				//如果可以加载更多
				if(canLoadMore){
					// Cleared before the request so further load-more events are ignored until
					// code 10 sets it again. This keeps only one page request pending.
					canLoadMore = false;
					currentPage++;
					songList = m_Query.getOnePage(currentPage);
					textView_footer_view.setText(R.string.area_loading);
				}
			}
		};
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume, so ContentHomeFragment gets this fragment's listener again
		// whenever it comes back to the front.
		ContentHomeFragment.setOnLoadmoreListener(listener);
	}
	
	@Override
	public void onMsgNotify(int statcode) {
		// The code is split as in the recommend fragment: the top 8 bits become what and the low
		// 24 bits become obj.
		int wParam = statcode & 0x00ffffff;
		int lParam = (statcode & 0xff000000) >> 24;

		try {
			Message msg = new Message();
			msg.what = lParam;
			msg.obj = wParam;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int op, Object extra, String strdata) {
		try {
			Message msg = new Message();
			msg.what = op;
			if (null != extra) {
				msg.obj = extra;
			}
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 事件响应处理Handler
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 获取歌曲列表
				// Reads the page that the load-more listener or initQuery last requested.
				songList = m_Query.getOnePage(currentPage);
				if(pullToRefresh_content_upload.getVisibility() == View.INVISIBLE){
					pullToRefresh_content_upload.setVisibility(View.VISIBLE);//显示滚动条
				}
				// The footer goes back from the loading text to the pull-to-load-more prompt.
				textView_footer_view.setText(R.string.area_pullto_loadmore);
				if (songList != null) {
					totalList.addAll(songList);
					adapter.notifyDataSetChanged(totalList);
					//解决ScrollView里只显示第一行的问题
					ListViewUtils.setListViewHeightBasedOnChildren(pullToRefresh_content_upload);
					// Load-more is re-enabled only when a page was returned. A null page leaves it
					// off and the footer still shows the pull prompt.
					canLoadMore = true;
				}
				ImageUtil.hideProgress(content_upload_loading);
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Rows map one-to-one onto totalList, which is the list the adapter shows.
		ShareSongItem shareSongItem = (ShareSongItem) totalList.get(position);
		Intent intent = new Intent(ContentUploadFragment.this.getActivity(), PlaySongActivity.class);
		ShareSongInfoQuery.m_ShareSong = shareSongItem;
		SkipUtils.readyToPlaySong(intent, shareSongItem);
		startActivity(intent);
	}
}
