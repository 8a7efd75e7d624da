/*
 * Lists another user's shared songs of one song type, loading more pages on demand, and opens a
 * player when a row is tapped. onCreate reads songType and userid from the arguments and registers
 * a load-more callback with MyAreaActivity. onCreateView builds a ShareSongQuery tagged with
 * GET_SHARE_TOKEN and requests page 0. Query callbacks go through onMsgNotify, which places the
 * token in the message bundle. On what 10 with a matching token, the handler reads the current
 * page, appends it to totalList and updates the empty-state text.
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
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.MyAreaWorksAdapter;
import com.belnolia.HappyKTVM.customview.MyListView;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人作品
 */
public class OtherAreaWorksFragment extends Fragment implements MyListener,AdapterView.OnItemClickListener{

	private TextView textView_myarea_works_emptyinfo;
	private MyListView listView_myarea_works;
	private int userId;
	private MyAreaWorksAdapter adapter;

	private ShareSongQuery m_Query;
	private List<Object> m_SongList;
	
	/**
	 * 总共的信息列表
	 */
	private List<Object> totalList;
	
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VolleySingleton volley=VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		Bundle bundle=getArguments();
		// The fragment's arguments must have been set, because the bundle is used without a null
		// check.
		songType = bundle.getInt("songType");
		userId=bundle.getInt("userid");

		// The callback relies on m_Query, which is only created in onCreateView.
		MyAreaActivity.setOnLoadmoreListener(new MyAreaActivity.loadmoreListener() {//添加加载更多监听器

			@Override
			public void onLoadmore() {
				// Only advances while pages remain. With 3 pages and currentPage 1, 2 < 3, so page
				// 2 is requested. At currentPage 2, 3 < 3 fails and nothing is requested.
				if(currentPage+1<m_Query.GetPageCount())
				{
					currentPage++;
					m_SongList = m_Query.getOnePage(currentPage);
				}
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_otherarea_works, container,false);
		textView_myarea_works_emptyinfo = (TextView)view.findViewById(R.id.textView_otherarea_works_emptyinfo);
		listView_myarea_works = (MyListView) view.findViewById(R.id.listView_otherarea_works);
		// The token is passed back in the result callbacks, which lets the handler accept only
		// this query's results.
		m_Query = new ShareSongQuery(getActivity(), this,songType ,"", LIST_PAGE_SIZE,userId,0,0,GET_SHARE_TOKEN);
		m_SongList=m_Query.getOnePage(currentPage) ;

		// totalList is created after the first request is sent, but results reach the list only
		// through posted handler messages, which run after onCreateView returns.
		totalList = new ArrayList<Object>();
		adapter = new MyAreaWorksAdapter(totalList, getActivity(),0,songType,mRequestQueue);
		listView_myarea_works.setAdapter(adapter);
		listView_myarea_works.setOnItemClickListener(this);
		return view;
	}
	
	/**
	 * 无作品时显示空界面
	 * */
	private void initEmptyInfo(){
		// Runs only after a page has arrived, so the empty message never shows before the first
		// result.
		if(totalList.size()==0){
			textView_myarea_works_emptyinfo.setText(R.string.area_emptyinfo);
			textView_myarea_works_emptyinfo.setVisibility(View.VISIBLE);
		}
		else{
			textView_myarea_works_emptyinfo.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 当前页码
	 */
	private int currentPage=0;

	/**
	 * 每页条数
	 */
	private static final int LIST_PAGE_SIZE=12;
	
	private int songType = 0;
	
	private static final String GET_SHARE_TOKEN = "get_share_token";

	@Override
	public void onMsgNotify(int value) {
		// Same packing: the type is in the top 8 bits and the data in the low 24 bits.
		int data = value & 0xffffff;
        int type= (value & 0xff000000)>>24;
        try
        {
            Message msg=new Message();
            msg.what=type;
            msg.obj=data;
            m_Handler.sendMessage(msg);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
	}

	@Override
	public void onMsgNotify(int resultCode, Object data, String token) {
		 try
         {

             // The token travels in the message's data bundle because what and obj already hold
             // the result code and the payload.
             Bundle bundle=new Bundle();
             bundle.putString("TOKEN",token);

             Message msg=new Message();
             msg.setData(bundle);
             msg.what=resultCode;
             msg.obj=data;
             m_Handler.sendMessage(msg);

         }catch(Exception ex)
         {
             ex.printStackTrace();
         }
	}
	
	
	private Handler m_Handler=new Handler()
    {
		@Override
        public void handleMessage(Message msg) {
            String str_token = msg.getData().getString("TOKEN");
            switch (msg.what) {
                case 10:
                	// Calling equals on the constant means a message with no token is ignored
                	// instead of throwing.
                	if(GET_SHARE_TOKEN.equals(str_token)){//他人作品
                		m_SongList=m_Query.getOnePage(currentPage);
                        if(m_SongList!=null)
                        {
                        	totalList.addAll(m_SongList);
    						adapter.notifyDataSetChanged();
    						initEmptyInfo();
                        }
                	}
                    break;
            }
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//item点击事件
		ShareSongItem shareSongItem = (ShareSongItem) totalList.get(position);
		Intent intent = new Intent();

		// songType 6 opens the chorus point-play screen; every other type opens the solo player.
		if(songType == 6){//合唱作品
			intent.setClass(getActivity(), PointPlaySongActivity.class);
			SkipUtils.readyToChorusPointPlay(intent, shareSongItem);
		}else{//独唱
			intent.setClass(getActivity(), PlaySongActivity.class);
			// Besides the intent extras, the solo item is also stored in the static
			// ShareSongInfoQuery.m_ShareSong.
			ShareSongInfoQuery.m_ShareSong = shareSongItem;
			SkipUtils.readyToPlaySong(intent, shareSongItem);
		}
		startActivity(intent);
	}

}
