/*
 * Shows a paged list of apps from AppsQuery, and a tap hands the app's url, title and description
 * to MKSystemDownload for download into the "51karapk" folder. showData appends whatever page
 * getOnePage returns for m_NowPage; when a callback later reaches m_Handler with what 10, showData
 * runs again. m_IsLoadingOver keeps scroll paging off until the first load finishes.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.AppAdapter;
import com.belnolia.HappyKTVM.dataservice.AppsQuery;
import com.belnolia.HappyKTVM.domain.App;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKSystemDownload;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class AppsActivity extends Activity implements MyListener, PullToRefreshBase.OnLastItemVisibleListener {
	private ListView m_AppsListView;// 应用ListView
	private AppAdapter m_Adapter;// 应用Adapter
	private AppsQuery m_Query;
	/**
	 * Zero-based page index, starting at 0.
	 */
	private int m_NowPage;
	/**
	 * Stays 0 until a page has arrived; 0 is treated as unknown in onLastItemVisible.
	 */
	private int m_TotalPage;
	private static final int PAGE_SIZE = 20;
	private List<Object> m_AllList;
	private RequestQueue m_RequestQueue;// 网络请求队列
	/**
	 * Set true after a page is appended or when a message other than what 10 arrives; it is never
	 * reset to false here, so after the first load it no longer holds paging back.
	 */
	private boolean m_IsLoadingOver = false;
	private String m_DownloadPath;

	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int msgID = msg.what;
			switch (msgID) {
			case 10:
				showData();
				break;
			default:
				m_IsLoadingOver = true;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);

		// Order matters: the adapter built in initViews wraps the m_AllList that initQuery
		// creates.
		initDownloadPath();
		initQuery();
		initViews();
	}

	/**
	 * 
	 * @Description 初始化下载文件夹
	 * @ReturnType void
	 */
	private void initDownloadPath() {
		m_DownloadPath = "51karapk";
	}

	/**
	 * 
	 * @Description 初始化查询
	 * @ReturnType void
	 */
	private void initQuery() {
		VolleySingleton volley = VolleySingleton.getInstance(this);
		m_RequestQueue = volley.getRuquestQueue();
		m_AllList = new ArrayList<Object>();
		// The query must exist before showData asks it for page 0.
		m_Query = new AppsQuery(this, this, 0, PAGE_SIZE, "");
		showData();
	}

	/**
	 * 
	 * @Description 初始化控件
	 * @ReturnType void
	 */
	private void initViews() {
		// 列表刷新
		PullToRefreshListView appsListView = (PullToRefreshListView) findViewById(R.id.apps_listview);
		appsListView.setOnLastItemVisibleListener(this);
		appsListView.setPullToRefreshEnabled(false);
		m_AppsListView = appsListView.getRefreshableView();

		// 关联数据源
		m_Adapter = new AppAdapter(m_AllList, this, m_RequestQueue);
		m_AppsListView.setAdapter(m_Adapter);

		// 点击事件
		m_AppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes m_AllList directly, so each entry must be an App.
				App app = (App) m_AllList.get(position);
				MKSystemDownload.download(AppsActivity.this, app.getUrl(), app.getTitle(), app.getDesc(), m_DownloadPath);
			}
		});
	}

	/**
	 * 
	 * @Description 响应点击事件
	 * @ReturnType void
	 */
	public void clickButton(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.imageView_apps_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void showData() {
		// A null result means nothing is appended now; the handler calls showData again for the
		// same page once the query reports in.
		List<Object> tempList = m_Query.getOnePage(m_NowPage);
		if (tempList != null) {
			m_TotalPage = m_Query.GetPageCount();
			m_AllList.addAll(tempList);
			m_Adapter.notifyDataSetChanged();
			m_IsLoadingOver = true;
		}
	}

	@Override
	public void onLastItemVisible() {
		if (!m_IsLoadingOver)
			return;
		m_NowPage++;
		// Example: with m_TotalPage 3, scrolling loads pages 1 and 2; at 3 nothing loads, but
		// m_NowPage still rises on each later scroll. While m_TotalPage is 0, a load is always
		// tried.
		if (0 == m_TotalPage || m_NowPage < m_TotalPage) {
			showData();
		}
	}

	@Override
	public void onMsgNotify(int code) {
		// Same split as elsewhere: the high 8 bits become what and the low 24 bits the id.
		int msgid = code & 0x00ffffff;
		int token = (code & 0xff000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = token;
			msg.obj = msgid;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		// The token is ignored here; only what and obj reach the handler.
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
