/*
 * Shows one chart as a paged list inside RankFragment. onCreate reads tabIndex and position from
 * the arguments, maps tabIndex to a rank type and creates a ShareSongQuery with this fragment as
 * its listener. The query reports back through onMsgNotify, which forwards to m_Handler on the
 * main thread. A type 10 message with token "SONG" reloads the current page and reveals the list.
 * Scrolling to the last item fetches the next page, and notifyData either appends it to totalList
 * (position 0) or keeps only its MV items (position 1).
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.RankAdapter;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面 
 */

public class RankWeekFragment extends Fragment implements MyListener,PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener{
	
	private PullToRefreshListView pullToRefreshListView_rank;//排行榜列表
	private TextView textView_rank_emptyinfo;//榜单为空时提示
	private ListView listView_rank;//列表
	
	
	private List<Object> totalList;//当前列表集合
	private List<Object> m_MvList;//MV列表
	private List<Object> m_RankList;//排行榜排行列表
	
	private View footerView;//尾部
	
	private RequestQueue mRequestQueue;
	private RankAdapter rankAdapter;//排行榜适配器
	
	private ShareSongQuery m_Query;
	
	/**
	 * Filled from the arguments; a missing key yields 0 from Bundle.getInt.
	 */
	private int tabIndex = -1;//页面索引
	private int position = -1;//当前歌曲种类
	
	/**
	 * Passed to ShareSongQuery; stays 0 when tabIndex is not 0, 1 or 2.
	 */
	private int rankType;
	/**
	 * Together with the page cap in onLastItemVisible (pages 0 to 8), at most 9 × 11 = 99 rows
	 * load, which matches the 99 limit in notifyData.
	 */
	private final int LIST_PAGE_SIZE = 11; //每次加载11条数据
	private int currentPage = 0;//当前页码
	/**
	 * Blocks paging until a page has arrived; it is cleared before each load and set again in
	 * notifyData.
	 */
	private boolean canLoadMore = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		Bundle bundle = getArguments(); 
		tabIndex = bundle.getInt("tabIndex");
		position = bundle.getInt("position");
		initData();
		
	}
	
	/**
	 * 数据库接口
	 */
	private void initRankQuery(){
		//初始化集合
		m_MvList = new ArrayList<Object>();
		totalList = new ArrayList<Object>();
		m_RankList = new ArrayList<Object>();
		// Needs rankType, so initData must set it before this call.
		m_Query = new ShareSongQuery(getActivity(),RankWeekFragment.this,2,"",LIST_PAGE_SIZE,0,rankType,0,"SONG");
		//第一次加载数据
		m_RankList = m_Query.getOnePage(currentPage);
	}

	/**
	 * 根据页面索引设置排行榜类型并初始化查询
	 */
	private void initData() {
		switch (tabIndex) {//切换排行榜类型
		case 0:
			rankType = -3;
			break;
		case 1:
			rankType = -2;
			break;
		case 2:
			rankType = -1;
			break;
		default:
			break;
		}
		initRankQuery();
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rank_week, container, false);
		
		pullToRefreshListView_rank = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_rank);
		textView_rank_emptyinfo = (TextView) view.findViewById(R.id.textView_rank_emptyinfo);
		
		//必须在得到pullToRefreshListView_rank之后才可以执行，所以不能放在onCreate函数中
		listView_rank = pullToRefreshListView_rank.getRefreshableView();
		
		//初始化适配器
		rankAdapter = new RankAdapter(totalList,getActivity(),mRequestQueue);
		//初始化footerView
		footerView = inflater.inflate(R.layout.layout_rank_footer_view, null);
		// Added before setAdapter, which older Android releases require; passing false makes the
		// footer unselectable, so item clicks never report its index.
		listView_rank.addFooterView(footerView, null, false);
		listView_rank.setAdapter(rankAdapter);
		// Stays hidden until the first type 10 message shows it.
		listView_rank.setVisibility(View.GONE);
		
		pullToRefreshListView_rank.setOnLastItemVisibleListener(this);
		pullToRefreshListView_rank.setPullToRefreshEnabled(false);
		
		listView_rank.setOnItemClickListener(this);
		return view;
	}
	
	private void notifyData(){
		
		if(m_RankList != null){
			if(position == 0){
				totalList.addAll(m_RankList);
				// Example: with GetItemCount 30, pages give 11, 22 and then 33 rows, and 33 ≥ 30
				// removes the footer after the third page.
				if(totalList.size() >= 99 || totalList.size() >= m_Query.GetItemCount()){
					listView_rank.removeFooterView(footerView);
				}
				rankAdapter.notifyDataSetChanged(totalList);
			}
			else if(position == 1){
				ShowMvList();
			}
			// Set only when a page arrived, so a null page leaves paging blocked.
			canLoadMore = true;
		}
		
	}
	/**
	 * 显示MV列表
	 */
	private void ShowMvList(){
		// Adds the items of the page just loaded whose MV flag is 1 (totalList stays empty in this
		// mode). Every element is assumed to be a ShareSongItem.
		for(int i = 0; i < m_RankList.size(); i++){
			ShareSongItem shareSongItem = (ShareSongItem)m_RankList.get(i);
			if(shareSongItem.getM_MvFlag() == 1){
				m_MvList.add(shareSongItem);
			}
		}
		rankAdapter.notifyDataSetChanged(m_MvList);
		if(m_MvList.size() == 0){
			listView_rank.removeFooterView(footerView);
			textView_rank_emptyinfo.setVisibility(View.VISIBLE);
		}else{
			textView_rank_emptyinfo.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onMsgNotify(int sendSessionMsgId) {
		// Unpacks the id: the low 24 bits go to position and the top 8 bits to type. For example
		// 0x0A000005 gives type 10 and position 5. A set top bit makes type negative, because >>
		// keeps the sign.
		int position = sendSessionMsgId&0x00FFFFFF;
		int type = ((sendSessionMsgId&0xFF000000)>>24);
		try {
			Message message = new Message();
			message.what = type;
			message.obj = position;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMsgNotify(int type, Object obj, String token) {
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", token);
		try {
			Message message = new Message();
			message.what = type;
			message.obj = obj;
			message.setData(bundle);
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理消息
	 */
	private Handler m_Handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Messages from the single-argument onMsgNotify carry no bundle, so token is null
			// here.
			String token = msg.getData().getString("TOKEN");
			switch(msg.what){
				case 10:
					if(token.equals("SONG")){
						if(m_Query != null){
							// Reloads page currentPage through the query and shows the list if it
							// is still hidden.
							m_RankList = m_Query.getOnePage(currentPage);
							if(listView_rank.getVisibility() == View.GONE)
								listView_rank.setVisibility(View.VISIBLE);
							notifyData();
						}
					}
					break;
		}
	}
	
};

	@Override
	public void onLastItemVisible() {
		// Pages stop after index 8; canLoadMore is cleared first, so further last-item events are
		// ignored until notifyData runs.
		if (currentPage < 8 && canLoadMore) {
			canLoadMore = false;
			currentPage++;
			m_RankList = m_Query.getOnePage(currentPage);
			notifyData();
		} 
	}

	@Override
	public void onDetach() {
		super.onDetach();
		currentPage = 0;//当前页码
		// After this a late type 10 message finds m_Query null and does nothing.
		m_Query = null;
		m_RankList = null;
		m_MvList = null;
		tabIndex = 0;
		position = 0;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the list the adapter was given for the current mode.
		ShareSongItem shareSongItem = (ShareSongItem) (this.position == 1 ? m_MvList : totalList).get(position);
		Intent intent = new Intent(getActivity(), PlaySongActivity.class);
		// Hands the chosen song over through a static field before the play screen starts.
		ShareSongInfoQuery.m_ShareSong = shareSongItem;
		SkipUtils.readyToPlaySong(intent, shareSongItem);
		startActivity(intent);
		
	}

}
