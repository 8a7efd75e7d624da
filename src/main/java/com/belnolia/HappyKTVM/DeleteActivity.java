/*
 * Lets the user select and delete songs from the order list obtained through the UdpService,
 * loaded 10 per page. init asks for page 0 and registers a listener on the shared
 * MobileEventCallBack that appends each returned page to totalList. Stopping the scroll with the
 * last row visible asks for the next page, and the loading flag allows one request at a time.
 * Delete sends songid/random pairs for the checked rows, then clears the list and resets the page.
 * Complete returns result code 1 with the starting intent.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.DeleteAdapter;
import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点歌列表删除页面
 *
 */
public class DeleteActivity extends Activity implements AbsListView.OnScrollListener {

	private ListView listView_delete;
	private int currentPage = 0;
	/**
	 * Starts true because init sends the first request at once; the listener sets it false when a
	 * page arrives.
	 */
	private boolean loading = true;
	private TextView textView_checkNumber;
	private DeleteAdapter adapter;
	private UdpService service;
	private MobileEventCallBack mobileEventCallBack;
	private List<Object> totalList;
	private List<Object> songsList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete);
		listView_delete = (ListView) findViewById(R.id.listView_delete);
		textView_checkNumber = (TextView) findViewById(R.id.textView_checkNumber);
		init();
	}

	@Override
	protected void onPause() {
		// Cleared here, not in onDestroy: the list screen sets its own listener again in its
		// onStart, which runs before this activity is destroyed.
		if (isFinishing()) {
			mobileEventCallBack.setOrderListListener(null);
		}
		super.onPause();
	}
	
	private void init() {
		service = ConnectTVUtil.getUdpService();
		mobileEventCallBack = ConnectTVUtil.getCallBack();
		
		service.getOrderSongList(currentPage, 10);
		
		totalList = new ArrayList<Object>();
		songsList = new ArrayList<Object>();
		
		//监听返回的点歌列表
		mobileEventCallBack.setOrderListListener(new MobileEventCallBack.orderListListener() {
			@Override
			public void orderList(Map<String, Object> order) {
				songsList = ConnectTVUtil.parseMapToList(order);
				loading = false;
				// An empty page steps currentPage back, so the next scroll to the end asks for the
				// same page again. For example, an empty page 3 sets currentPage to 2, and the
				// next request is for page 3.
				if((songsList == null || songsList.isEmpty()) && currentPage > 0){
					currentPage--;
				}
				if(totalList != null && songsList != null){
					totalList.addAll(songsList);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		adapter = new DeleteAdapter(totalList, this);
		listView_delete.setAdapter(adapter);
		
		adapter.setOnCheckNumberListener(new DeleteAdapter.onCheckNumberListener() {
			@Override
			public void onCheckNumber(int checkNumber) {
				// The adapter reports how many rows are checked, and the count is shown as text.
				textView_checkNumber.setText(checkNumber + "");
			}
		});
		
		listView_delete.setOnScrollListener(this);
	}

	@SuppressLint("UseSparseArrays")
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.imageView_complete://点击了完成
			Intent intent = getIntent();
			setResult(1, intent);
			finish();
			break;
		case R.id.imageView_selectall://点击了全选
			adapter.clearState();
			// Select all builds a fresh map marking every index of totalList true.
			HashMap<Integer, Boolean> newstate = new HashMap<Integer, Boolean>();
			for (int i = 0; i < totalList.size(); i++) {
				newstate.put(i, true);
			}
			adapter.setState(newstate);
			adapter.notifyDataSetChanged();
			break;
		case R.id.imageView_delete://点击了删除
			HashMap<Integer, Boolean> state = adapter.getState();
			//遍历点击后返回的集合里的key,即选中项目的序列(position)
			ArrayList<Integer> idList = new ArrayList<Integer>();
			for (int j = 0; j < adapter.getCount(); j++) {
				// A position counts as selected whenever the state map has an entry for it.
				if(state.get(j) != null){
					idList.add(j);
				}
			}
			//根据Id来删除选中的歌曲
			List<Map<String,String>> delList = new ArrayList<Map<String,String>>();
			// Walks the selected positions from last to first, so delList lists them in descending
			// order. For example, picks 1 and 4 give 4 then 1.
			for (int k = idList.size() - 1; k >= 0; k--) {
				Map<String,String> map = new HashMap<String, String>();
				SongItem songItem = (SongItem) totalList.get(idList.get(k));
				map.put("songid", songItem.getM_SongIndex() + "");
				map.put("random", songItem.getM_Radom() + "");
				delList.add(map);
			}
			// The list is emptied and the page reset to 0, so later scroll requests start from the
			// first page.
			totalList.clear();
			currentPage = 0;
			service.deleteOrderSong(delList);//调用删除方法
			adapter.clearState();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Set in onScroll to firstVisibleItem + visibleItemCount. For example, first row 5 with 5
	 * visible gives 10, which equals a count of 10 when the last row is on screen.
	 */
	private int lastItem = -1;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//当停止滚动时，并且最后一个Item可见时
		if(!loading && lastItem == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// Set before the request so further idle events do nothing until the listener delivers
			// the page and clears it.
			loading = true;
			currentPage++;
			service.getOrderSongList(currentPage, 10);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}
}
