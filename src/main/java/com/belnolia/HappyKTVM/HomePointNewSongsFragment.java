/*
 * Shows a paged list of new or hot songs fetched through NetSongQuery and grows it as the user
 * scrolls to the end. The query gets this fragment as its listener. Its notifications are repacked
 * into Messages and handed to m_Handler, which on code 10 reads the current page again and appends
 * it. Reaching the last visible item advances currentPage and appends the next page directly. All
 * pages build up in totalList, the list the adapter shows.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.HomeSingAdapter;
import com.belnolia.HappyKTVM.dataservice.NetSongQuery;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ControllerUtil;

import java.util.ArrayList;
import java.util.List;

public class HomePointNewSongsFragment extends Fragment implements MyListener,PullToRefreshBase.OnLastItemVisibleListener{
	
	private TextView textView_home_title;
	private PullToRefreshListView pullListView_home_news;
	private ListView listView_home_news;
	
	private NetSongQuery m_Query;
	private List<Object> songsList;
	private List<Object> totalList;
	private HomeSingAdapter adapter;
	
	private int type;
	private final int LIST_PAGE_SIZE = 12;
	private int currentPage;
	private int songType = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments must be non-null; the hosting activity forwards its intent extras here.
		type = bundle.getInt("type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_point_new_songs, container,false);
		
		pullListView_home_news = (PullToRefreshListView) view.findViewById(R.id.pullListView_home_news);
		textView_home_title = (TextView) view.findViewById(R.id.textView_home_title);
		
		listView_home_news = pullListView_home_news.getRefreshableView();
		// Pull-down refresh is turned off; the view is used only for its last-item callback.
		pullListView_home_news.setPullToRefreshEnabled(false);
		pullListView_home_news.setOnLastItemVisibleListener(this);
		
		initTitle(type);
		initQuery();
		
		return view;
	}
	
	/**
	 * type 0 gives songType 1 and type 3 gives songType 2; any other type keeps the field's
	 * default of 1.
	 */
	private void initTitle(int type){
		switch (type) {
		case 0:     //新歌
			songType = 1;
			textView_home_title.setText("新歌");
			break;
		case 3:     //热门
			songType = 2;
			textView_home_title.setText("热门");
			break;
		default:
			break;
		}
	}
	
	private void initQuery(){
		m_Query = new NetSongQuery(getActivity(),this,songType,"",LIST_PAGE_SIZE,"");
		// The page read here is stored in songsList but not added to totalList, so the adapter
		// starts empty and rows appear through notifyData.
		songsList = m_Query.getOnePage(currentPage);
		totalList = new ArrayList<Object>();
		adapter = new HomeSingAdapter(totalList,getActivity());
		listView_home_news.setAdapter(adapter);
	}

	@Override
	public void onMsgNotify(int arg0) {
		int info, what;
		// The int carries two fields: the top byte becomes the message code and the low 24 bits
		// the payload, e.g. 0x0A000005 gives what 10 and info 5.
		info = 0xFFFFFF & arg0;
		what = (0xFF000000 & arg0) >> 24;
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = info;
			m_Handler.sendMessage(msg);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String info) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	/**
	 * Built in a field initializer, so the handler binds to the looper of the thread that
	 * constructs the fragment, and handleMessage runs there whatever thread called onMsgNotify.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 10:  //获取网络数据
					// currentPage is not advanced here; the page it already points at is read and
					// appended.
					songsList = m_Query.getOnePage(currentPage);
					notifyData();
					break;

				default:
					break;
			}
		}
	};
	
	@Override
	public void onLastItemVisible() {
		// The page counter moves only when ControllerUtil.isFastDoubleClick(500) returns false.
		if(!ControllerUtil.isFastDoubleClick(500)){
			currentPage++;
			songsList = m_Query.getOnePage(currentPage);
			notifyData();
		}
	}
	
	private void notifyData(){
		// A null page is skipped; otherwise its rows are appended to totalList, the adapter's own
		// list, and the view is told to redraw.
		if(songsList!=null){
			totalList.addAll(songsList);
			adapter.notifyDataSetChanged();
		}
	}

}
