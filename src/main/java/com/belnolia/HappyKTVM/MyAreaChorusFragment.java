/*
 * Shows the logged-in user's shared songs in a swipe list, fetched one page of 9 at a time through
 * ShareSongQuery. Results arrive through the onMsgNotify callbacks, are posted to m_Handler and
 * routed by token. A finished fetch appends the page to totalList, the list the adapter shows, and
 * a finished delete clears everything and asks for page 0 again.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnolia.HappyKTVM.adapter.MyAreaChorusAdapter;
import com.belnolia.HappyKTVM.customview.SwipeListView;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**********************************
 * 我的屋---合唱页面
 **********************************/
public class MyAreaChorusFragment extends Fragment implements MyListener{

	private ShareSongQuery m_Query;
	/**
	 * Holds the latest page from the query, while totalList accumulates every page the adapter
	 * displays.
	 */
	private List<Object> m_SongList;
	private SwipeListView listView_myarea_works;
	private List<Object> totalList;
	private MyAreaChorusAdapter adapter;
	private static final String GET_SHARE_TOKEN="get_share_token";
	private static final String DELETE_SHARE_TOKEN="delete_share_token";
	private final int LIST_PAGE_SIZE=9;
	private int currentPage=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View currentView=inflater.inflate(R.layout.fragment_myarea_works, container,false);
		listView_myarea_works=(SwipeListView)currentView.findViewById(R.id.listView_myarea_works);
		// Uses the logged-in user's id rather than a passed argument, so it shows the own user's
		// songs.
		m_Query=new ShareSongQuery(getActivity(), this, 6, "", LIST_PAGE_SIZE, UserUtil.m_UserId, 0, 0,GET_SHARE_TOKEN);
		// This return value is not added to totalList; rows appear only when the fetch-done
		// message reaches m_Handler.
		m_SongList=m_Query.getOnePage(currentPage);
		 totalList=new ArrayList<Object>();
		 adapter=new MyAreaChorusAdapter(totalList, getActivity(), listView_myarea_works.getRightViewWidth());
		listView_myarea_works.setAdapter(adapter);
		return currentView;
	}
	
	private Handler m_Handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String token=msg.getData().getString("TOKEN");
			switch (msg.what) {
			case 10:
				if(GET_SHARE_TOKEN.equals(token)){
					m_SongList=m_Query.getOnePage(currentPage);
					if(m_SongList!=null){
						totalList.addAll(m_SongList);
						adapter.notifyDataSetChanged();
					}
				}else if(DELETE_SHARE_TOKEN.equals(token)){
					// After a delete, the shown list and the page counter are reset and page 0 is
					// requested again; its rows come back through the fetch branch.
					totalList.clear();
					if(m_SongList!=null){
						m_SongList.clear();
					}
					currentPage=0;
					m_SongList=m_Query.getOnePage(currentPage);
				}
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int n) {
		  // Same packing as the activity: the top 8 bits become what and the low 24 bits obj.
		  int dwMsg = n & 0x00ffffff;
	        int dwWhat = (n & 0xff000000) >> 24;
	        try
	        {
	            Message rMessage = new Message();
	            rMessage.what = dwWhat;
	            rMessage.obj = dwMsg;
	            m_Handler.sendMessage(rMessage);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	}
	@Override
	public void onMsgNotify(int nMsgId, Object pMsg, String strToken) {
	        try
	        {
	            // The token goes into the bundle so handleMessage can tell fetch results from
	            // delete results.
	            Bundle bundle = new Bundle();
	            bundle.putString("TOKEN", strToken);
	            Message rMessage = new Message();
	            rMessage.setData(bundle);
	            rMessage.what = nMsgId;
	            rMessage.obj = pMsg;
	            m_Handler.sendMessage(rMessage);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	}
}
