/*
 * Home recommendation screen with two parts. The first is a grid of categories built in onCreate
 * from a string array and a matching drawable array; tapping one opens HomePointNewSongsActivity
 * with the grid position as its type. The second is a recommended-song list from a NetSongQuery of
 * type 3 that reports back to this fragment. Its notifications reach m_Handler through either
 * onMsgNotify overload. On message 10, the handler appends page 0 to totalList, the list the
 * adapter displays.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnolia.HappyKTVM.adapter.HomePointAdapter;
import com.belnolia.HappyKTVM.adapter.HomeSingAdapter;
import com.belnolia.HappyKTVM.customview.MyListView;
import com.belnolia.HappyKTVM.customview.RecommendGridView;
import com.belnolia.HappyKTVM.dataservice.NetSongQuery;
import com.belnolia.HappyKTVM.listenter.MyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePointFragment extends Fragment implements
		AdapterView.OnItemClickListener, MyListener {

	private RecommendGridView gridView_home_point;
	private MyListView listView_home_recommend;
	private HomePointAdapter gridViewAdapter;
	private HomeSingAdapter adapter;
	private String[] arrHomePoint;
	private TypedArray arrHomePointPics;
	private List<Map<String, Object>> gridViewlist;
	private List<Object> songsList;
	private NetSongQuery m_Query;
	/**
	 * Rows per page requested from NetSongQuery.
	 */
	private final int LIST_PAGE_SIZE = 20;
	private List<Object> totalList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrHomePoint = getResources().getStringArray(R.array.arrHomePoint);
		arrHomePointPics = getResources().obtainTypedArray(
				R.array.arrHomePointPics);
		gridViewlist = new ArrayList<Map<String, Object>>();
		// Assumes arrHomePointPics has at least as many entries as arrHomePoint, since the same
		// index is read from both.
		for (int i = 0; i < arrHomePoint.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", arrHomePoint[i]);
			map.put("image", arrHomePointPics.getDrawable(i));
			gridViewlist.add(map);
		}
		// The TypedArray is recycled only after all drawables are read, and it must not be used
		// after this.
		arrHomePointPics.recycle();
		// The grid adapter is built here rather than in onCreateView, so it is reused when the
		// view is recreated.
		gridViewAdapter = new HomePointAdapter(gridViewlist, getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_point, container,
				false);
		gridView_home_point = (RecommendGridView) view
				.findViewById(R.id.gridView_home_point);
		listView_home_recommend = (MyListView) view
				.findViewById(R.id.listView_home_recommend);
		gridView_home_point.setAdapter(gridViewAdapter);
		gridView_home_point.setOnItemClickListener(this);
		// 按类型查询
		initQuery();
		return view;
	}

	private void initQuery() {
		m_Query = new NetSongQuery(getActivity(), this, 3, "",
				LIST_PAGE_SIZE, "");
		songsList = m_Query.getOnePage(0);
		totalList = new ArrayList<Object>();
		adapter = new HomeSingAdapter(totalList, getActivity());
		listView_home_recommend.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HomePointNewSongsActivity.class);
		Bundle bundle = new Bundle();
		// The zero-based grid position becomes the type extra, in the same order as arrHomePoint.
		bundle.putInt("type", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onMsgNotify(int packed) {
		// The high byte becomes the message type and the low 24 bits the value; for example,
		// 0x0A000003 gives type 10, which the handler handles.
		int value = packed & 0x00FFFFFF; // 取低24位
		int type = (packed & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = type;
			msg.obj = value;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:// 查询成功后
				// Always reads page 0, and the rows are appended to totalList rather than
				// replacing it.
				songsList = m_Query.getOnePage(0);
				if (songsList != null) {
					totalList.addAll(songsList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
