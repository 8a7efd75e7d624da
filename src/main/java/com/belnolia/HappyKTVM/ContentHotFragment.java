/*
 * Shows users fetched by a UserQuery in pages of 33, with a load-more footer below the list. Page
 * 0 is requested in onCreate, and each result comes back through onMsgNotify to the handler, which
 * appends it to totalList and refreshes the list. Further pages are requested through the
 * load-more listener that onResume registers with ContentHomeFragment. canLoadMore allows one
 * request at a time, up to page 2, after which the footer is removed. Tapping a row opens
 * MyAreaActivity for that user.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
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
import com.belnolia.HappyKTVM.adapter.ContentHotAdapter;
import com.belnolia.HappyKTVM.dataservice.UserQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.util.ListViewUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class ContentHotFragment extends Fragment implements MyListener,AdapterView.OnItemClickListener{
	/**
	 * Rows per requested page.
	 */
	private final int LIST_PAGE_SIZE = 33;
	/**
	 * Highest page index load-more will request. Pages run 0 through 2, so at most three pages, 99
	 * users, are fetched.
	 */
	private final int TATAL_PAGE = 2;//总的页数
	private long m_UserId = 0L;
	private UserQuery m_Query;
	private RequestQueue mRequestQueue = null;
	private ListView pullToRefresh_content_hot;
	private ImageView content_hot_loading;
	private List<Object> userList,totalList;//当前页用户
	private View footerView;
	private TextView textView_footer_view;
	private ContentHotAdapter adapter;
	private int currentPage;//当前页
	/**
	 * False until a page arrives, and false again while a load-more request is pending, so
	 * repeated bottom touches request each page once. It stays false if a page comes back null.
	 */
	private boolean canLoadMore=false;
	private ContentHomeFragment.loadmoreListener listener;
	/**
	 * For what 10, reads the page numbered currentPage from the query and reveals the list if it
	 * is hidden. It then either drops the footer once page 2 has arrived or resets the footer text
	 * to the load-more prompt.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler m_Handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    userList = m_Query.getOnePage(currentPage);
                    if (pullToRefresh_content_hot.getVisibility() == View.INVISIBLE){
                    	pullToRefresh_content_hot.setVisibility(View.VISIBLE);
                    }
					if (currentPage >= 2) {
						pullToRefresh_content_hot.removeFooterView(footerView);
					}else{
						textView_footer_view.setText(R.string.area_pullto_loadmore);
					}
                    if (userList != null) {
                    	totalList.addAll(userList);
                    	adapter.notifyDataSetChanged();
                    	ListViewUtils.setListViewHeightBasedOnChildren(pullToRefresh_content_hot);
                    	canLoadMore=true;
                    }
                    ImageUtil.hideProgress(content_hot_loading);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	initQuery();
    }
    
	private void initQuery() {
    	currentPage=0;
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		userList=new ArrayList<Object>();
		totalList=new ArrayList<Object>();
		// Passing this fragment as the listener routes query results to onMsgNotify.
		m_Query = new UserQuery(getActivity(), this, 6, "",LIST_PAGE_SIZE, m_UserId, "");
		// Starts the request for page 0; the list fills when the handler receives it.
		userList = m_Query.getOnePage(currentPage);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_content_hot, container,false);
		pullToRefresh_content_hot = (ListView) view.findViewById(R.id.pullToRefresh_content_hot);
		content_hot_loading=(ImageView) view.findViewById(R.id.content_hot_loading);
		ImageUtil.showProgress(getActivity(), content_hot_loading);
		adapter = new ContentHotAdapter(totalList, getActivity(), mRequestQueue);
		
		footerView = inflater
				.inflate(R.layout.layout_footer_view, null);
		textView_footer_view = (TextView) footerView.findViewById(R.id.textView_footer_view);
		
		// With no data yet, the list stays hidden behind the progress image until the first page
		// arrives. If the view is recreated after data has loaded, the spinner is hidden and the
		// list is sized at once.
		if (totalList.isEmpty()) {
			pullToRefresh_content_hot.setVisibility(View.INVISIBLE);
		} else {
			ImageUtil.hideProgress(content_hot_loading);
		}
		// The footer is not selectable and is added before setAdapter, which older ListView
		// versions require.
		pullToRefresh_content_hot.addFooterView(footerView, null, false);//加载更多	
		
		pullToRefresh_content_hot.setAdapter(adapter);
		if (!totalList.isEmpty()) {
			ListViewUtils.setListViewHeightBasedOnChildren(pullToRefresh_content_hot);
		}
		pullToRefresh_content_hot.setOnItemClickListener(this);
		
		
		//监听加载更多事件
		listener=new ContentHomeFragment.loadmoreListener() {
			@Override
			public void onLoadmore() {
				// After page 0 arrives, load-more moves currentPage to 1, and after page 1 it
				// moves to 2. Once page 2 arrives, 2 < 2 fails and further calls do nothing.
				if (currentPage < TATAL_PAGE&&canLoadMore) {
					canLoadMore=false;
					currentPage++;
					userList = m_Query.getOnePage(currentPage);
					textView_footer_view.setText(R.string.area_loading);
				}
			}
        };
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers on every resume, replacing whatever listener ContentHomeFragment held.
		ContentHomeFragment.setOnLoadmoreListener(listener);
	}
	 @Override
	    public void onMsgNotify(int id) {
	        // Same split as in ContentHomeFragment: the top byte is the command and the low 24
	        // bits are the payload.
	        int payload = id & 0xFFFFFF;
	        int cmd = (id & 0xFF000000) >> 24;
	        try {
	            Message msg = new Message();
	            msg.what = cmd;
	            msg.obj = payload;
	            m_Handler.sendMessage(msg);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    @Override
	    public void onMsgNotify(int id, Object param, String token) {
	        try {
	            Message msg = new Message();
	            msg.what = id;
	            msg.obj = param;
	            m_Handler.sendMessage(msg);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes totalList directly because the only footer sits after the rows.
			UserItem item=(UserItem) totalList.get(position);
			Intent intent=new Intent();
			intent.putExtra("userid", item.getM_UserId());
			intent.setClass(getActivity(), MyAreaActivity.class);
			startActivity(intent);
		}
}
