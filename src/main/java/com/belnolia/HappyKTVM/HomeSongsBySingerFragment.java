/*
 * Shows all songs of one singer chosen on the singer list, with a back button to that list. init
 * reads the singer id, name and category from the arguments during onCreate, so they are ready
 * when onCreateView sets the title and runs the query. The category is not used by the query; it
 * is only handed back when the return button rebuilds HomeSingerFragment.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.HomeSingAdapter;
import com.belnolia.HappyKTVM.dataservice.SongQuery;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HomeSongsBySingerFragment extends Fragment implements View.OnClickListener{

	private PullToRefreshListView pullToRefreshListView_songsbysinger;
	private ListView listView_home_songbysinger;
	private HomeSingAdapter adapter;
	
	private int singerId;
	private String singerName;
	private int singerType;
	private final int LIST_PAGE_SIZE = 12;
	private int currentPage = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		// getArguments must be non-null; HomeSingerFragment.onItemClick supplies all three keys.
		Bundle bundle =  getArguments();
		singerId = bundle.getInt("singerId");
		singerName = bundle.getString("singerName");
		singerType = bundle.getInt("singerType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_songsbysinger, container,false);
		
		TextView textView_songsbysinger_singername = (TextView) view.findViewById(R.id.textView_songsbysinger_singername);
		// The pull-to-refresh view gets no listener here; only its inner ListView is used.
		pullToRefreshListView_songsbysinger = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_songsbysinger);
		
		ImageView imageView_songsbysinger_return = (ImageView) view.findViewById(R.id.imageView_songsbysinger_return);
		imageView_songsbysinger_return.setOnClickListener(this);
		
		textView_songsbysinger_singername.setText(singerName);
		initQuery();
		return view;
	}
	
	private void initQuery(){
		listView_home_songbysinger = pullToRefreshListView_songsbysinger.getRefreshableView();
		// No listener is passed; every page of the singer's songs is read right here, from
		// currentPage on.
		SongQuery m_Query = new SongQuery(getActivity(),null,8,"",LIST_PAGE_SIZE,singerId,"");
		List<Object> songsList = new ArrayList<Object>();
		for(int i=currentPage;i<m_Query.GetPageCount();i++)
			songsList.addAll(m_Query.getOnePage(i));
		// The adapter gets the full list at once; with currentPage 0 that is every page, e.g. 2
		// pages of 12 give up to 24 rows.
		adapter = new HomeSingAdapter(songsList,getActivity());
		listView_home_songbysinger.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		// The category goes back under "singer_category", the key HomeSingerFragment reads, so
		// that fragment rebuilds the same category list from its query.
		Bundle bundle = new Bundle();
		bundle.putInt("singer_category", singerType);
		HomeSingerFragment singerFragment = new HomeSingerFragment();
		singerFragment.setArguments(bundle);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_home_point_container, singerFragment).commit();
	}

}
