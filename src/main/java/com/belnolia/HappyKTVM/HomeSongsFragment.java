/*
 * Shows one song category as a paged list. onCreate reads the category code from the arguments,
 * onCreateView sets the title and loads the first page, and each time the last row becomes visible
 * the next page from SongQuery is appended to one list that the adapter displays. SongQuery also
 * reports back through the MyListener callbacks, which are posted to m_Handler so the list is
 * refilled on the thread that owns that Handler. totalList, pageIndex and the adapter are shared
 * by both paths, so loadData must run before any callback or scroll event touches them.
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
import com.belnolia.HappyKTVM.dataservice.SongQuery;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HomeSongsFragment extends Fragment implements MyListener
{
	private PullToRefreshListView pullToRefreshListView_songs;
	private TextView textView_songs_title;

    private SongQuery m_Query;
    /**
     * Message 10 fetches the page at the current pageIndex and appends it to the shown list; any
     * other what value is ignored. It does not change pageIndex.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    {
                        songsList = m_Query.getOnePage(pageIndex);
                        if(songsList != null)
                        {
                            totalList.addAll(songsList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
	private ListView listView_category_songs;
	
	private final int LIST_PAGE_SIZE = 9;  //每页的条目数目
	private List<Object> songsList; //列表中的元素
	/**
	 * Holds every page fetched so far; the adapter wraps this same list, so new rows show only
	 * after notifyDataSetChanged.
	 */
	private List<Object> totalList; //列表中的元素
	private HomeSingAdapter adapter;
	private int pageIndex = 0; // 列表当前页索引
	/**
	 * Category code from the "song_category" argument; initTitle uses it for the title and
	 * loadData, after remapping, for the query type.
	 */
	private int songType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments(); 
		// The creator must set arguments before the fragment is added, since the bundle is read
		// without a check.
		songType = bundle.getInt("song_category");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_songs, container, false);
		 
		 textView_songs_title = (TextView)view.findViewById(R.id.textView_songs_title);
		 pullToRefreshListView_songs = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_songs);
		 // The inner ListView of the pull-to-refresh wrapper is the view that receives the
		 // adapter.
		 listView_category_songs = pullToRefreshListView_songs.getRefreshableView();
		 
		 initTitle();
		 loadData();
		 
		 return view;
	}
	
	private void initTitle()
	{
		// Codes outside 2 to 7 leave the title text as the layout defines it.
		switch(songType)
		{
		case 2:
			textView_songs_title.setText(R.string.old_song);
			break;
		case 3:
			textView_songs_title.setText(R.string.children_song);
			break;
		case 4:
			textView_songs_title.setText(R.string.opera_song);
			break;
		case 5:
			textView_songs_title.setText(R.string.red_song);
			break;
		case 6:
			textView_songs_title.setText(R.string.mingge_song);
			break;
		case 7:
			textView_songs_title.setText(R.string.movies_song);
			break;
		}
	}
	
	private void loadData()
	{
		// This screen's codes 7 (movies) and 2 (old songs) are SongQuery's local and history lists;
		// SongQuery knows these categories as SONG_TYPE_MOVIES and SONG_TYPE_OLD.
		int queryType = songType == 7 ? SongQuery.SONG_TYPE_MOVIES : songType == 2 ? SongQuery.SONG_TYPE_OLD : songType;
		// The fragment passes itself as the listener, so SongQuery's notifications arrive in the
		// onMsgNotify methods below.
		m_Query = new SongQuery(getActivity(), this, queryType, "", LIST_PAGE_SIZE, 0, "");   //初始化数据查询对象
        
        // On a fresh fragment pageIndex is 0, so this is the first page of LIST_PAGE_SIZE rows.
        songsList = m_Query.getOnePage(pageIndex); //获取第一页的内容
        
        totalList = new ArrayList<Object>();
        totalList.addAll(songsList);
        
        adapter = new HomeSingAdapter(totalList, getActivity());
        listView_category_songs.setAdapter(adapter); //绑定列表适配器

        // Each time the last row shows, pageIndex grows by one before the fetch, so the first
        // scroll to the end requests index 1. A null page leaves the list as it is, but the index
        // has still advanced.
        pullToRefreshListView_songs.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){  //注册事件监听器，在滑动到最后一项时加载下一页
                    public void onLastItemVisible() {
                    	pageIndex ++; //翻到下一页，页索引+1
                        songsList = m_Query.getOnePage(pageIndex);   //将当前页索引的内容重新载入
                        if(songsList != null)
                        {
                        	totalList.addAll(songsList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        
        // Only end-of-list loading is used; pulling the list down starts no refresh.
        pullToRefreshListView_songs.setPullToRefreshEnabled(false);
	}
	
	@Override
	public void onMsgNotify(int what) {
		// Unpacks a packed int: the top byte becomes the message what and the low 24 bits the
		// code. For example 0x0A000005 gives what 10 and code 5, which the Handler treats as a
		// request to reload the current page.
		int newCode = what & 0x00FFFFFF;
        int newWhat = (0xFF000000 & what) >> 24;
        try{
            Message msg = new Message();
            msg.what = newWhat;
            msg.obj = newCode;
            m_Handler.sendMessage(msg);
        }catch(Exception e){
            e.printStackTrace();
        }		
	}

	@Override
	public void onMsgNotify(int what, Object obj, String str) {
		try{
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            m_Handler.sendMessage(msg);
        }catch(Exception e){
            e.printStackTrace();
        }		
	}
}
