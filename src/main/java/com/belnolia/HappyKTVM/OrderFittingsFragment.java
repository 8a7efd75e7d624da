/*
 * Shows a paged list of fitting orders in a pull-to-refresh list with pull-down turned off.
 * onCreateView builds a ShopQuery, asks it for page 0, and binds an adapter to totalList. The
 * adapter and the handler share that list, so rows appear only when the handler appends to it.
 * Query results come back through the MyListener callbacks, which post a Message to m_Handler. On
 * command 10 the handler reads the current page from the query, appends it, refreshes the adapter
 * and updates the empty-state hint, while scrolling to the last row moves currentPage on.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.OrderFittingsAdapter;
import com.belnolia.HappyKTVM.dataservice.ShopQuery;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class OrderFittingsFragment extends Fragment implements MyListener,PullToRefreshBase.OnLastItemVisibleListener{
	private PullToRefreshListView pullToListView_order_fittings;
	private ListView listView_order_fittings; 
    private List<Object> productList;
    private ShopQuery shopQuery;
    private RequestQueue mRequestQueue;
    private OrderFittingsAdapter adapter;
    private final int LIST_PAGE_SIZE = 9;  //每页大小
    private int currentPage = 0;
    private TextView textView_order_fittings_emptyinfo;       //存放空数据的提示
	/**
	 * Created in initQuery before initView because the adapter is built over this same list
	 * instance; assigning a new list later would leave the adapter showing the old one.
	 */
	private List<Object> totalList;          //存放所有商品
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared Volley queue is fetched here, before onCreateView, because initView hands it
		// to the adapter.
		VolleySingleton volley=VolleySingleton.getInstance(getActivity());
		mRequestQueue=volley.getRuquestQueue(); 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_order_fittings, container, false);
		pullToListView_order_fittings=(PullToRefreshListView) view.findViewById(R.id.pullToListView_order_fittings);
		listView_order_fittings= pullToListView_order_fittings.getRefreshableView();
		pullToListView_order_fittings.setPullToRefreshEnabled(false);  //禁用下拉刷新功能
		textView_order_fittings_emptyinfo=(TextView) view.findViewById(R.id.textView_order_fittings_emptyinfo);
		// initQuery must run first: it creates totalList, which initView passes to the adapter.
		initQuery();
		initView();
		return view;
	}
	/**
	 * 初始化listview
	 */
	private void initView() {
		 adapter=new OrderFittingsAdapter(getActivity(), totalList, mRequestQueue);
		listView_order_fittings.setAdapter(adapter);
		
		//设置上拉加载listview
		pullToListView_order_fittings.setOnLastItemVisibleListener(this);
	}
	/**
	 * 初始化提示信息
	 */
	private void initEmptyInfo() {
		// Called after each append, so the hint shows only while no page has returned any rows.
		if(!(totalList.size()>0)){
			textView_order_fittings_emptyinfo.setText(R.string.order_no_fitting);
			textView_order_fittings_emptyinfo.setVisibility(View.VISIBLE);
		}else{
			textView_order_fittings_emptyinfo.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化分页查询
	 */
	private void initQuery() {

		totalList = new ArrayList<Object>();
		shopQuery = new ShopQuery(getActivity(), this, 1,0, "", LIST_PAGE_SIZE, "");
		// Rows do not enter totalList here; they arrive when the handler gets command 10, reads
		// the page again and appends it.
		productList = shopQuery.getOnePage(currentPage);
	}

	//构造Handler对象 
			@SuppressLint("HandlerLeak")
			private Handler m_Handler = new Handler() {
			 @Override
			  public void handleMessage(android.os.Message msg) {
			   switch(msg.what) {
			    case 10:
			    	 // Skips callbacks that arrive before initQuery has built the query.
			    	 if(shopQuery!=null){
			    			productList = shopQuery.getOnePage(currentPage);
			  		    	// Appends rather than replaces, so pages pile up in the order their
			  		    	// results arrive.
			  		    	totalList.addAll(productList);   //存放查询出来的商品信息
				    		adapter.notifyDataSetChanged();
				    		initEmptyInfo();
			    	 }
			     break;
			    default:
			     break;
			   }
			  }
			 };
	@Override
	public void onMsgNotify(int what) {
		int command = what;
		// Unpacks one int: the top 8 bits are the command and the low 24 bits the value, e.g.
		// 0x0A000005 gives cmd 10, value 5. The shift is signed, so a top byte of 0x80 or more
		// yields a negative cmd that falls to default.
		int value = command&0x00FFFFFF;
		int cmd   = (command&0xFF000000)>>24;
		try
		{
			Message msg = new Message();
			msg.what = cmd;
			msg.obj  = value;
			// Posting through the handler runs the list and view updates on the handler's thread
			// rather than the caller's.
			m_Handler.sendMessage(msg);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onMsgNotify(int what, Object cmd, String TOKEN) {
		try
		{
			Message msg = new Message();
			msg.what = what;
			// TOKEN is ignored because this fragment runs a single query, so what alone selects
			// the case.
			msg.obj  = cmd;
			m_Handler.sendMessage(msg);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onLastItemVisible() {
		   // Stops advancing once currentPage reaches the query's page count, so further scrolling
		   // asks for nothing.
		   if(currentPage<shopQuery.GetPageCount())
		     {
		      currentPage++;
		      // The returned list is not added here; its rows are appended when the handler later
		      // receives command 10.
		      productList = shopQuery.getOnePage( currentPage);
		     }
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// OrderFragment keeps this instance in its list and can show it again, so paging restarts
		// from 0.
		currentPage = 0;
	}

}
