/*
 * Lists the singers of one category, taken from the "singer_category" argument, in pages of
 * twelve, and opens a singer's song list on tap. The title is set from the category first.
 * loadData then fetches page 0 from SingerQuery, fills the shared totalList behind the adapter,
 * and hooks up paging and item clicks. A tap replaces the main container with SongBySingerFragment
 * and passes the category along, so that screen can rebuild this one.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.SingersAdapter;
import com.belnolia.HappyKTVM.dataservice.SingerQuery;
import com.belnolia.HappyKTVM.domain.SingerItem;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SingerFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private final int LIST_PAGE_SIZE = 12;
	private SingerQuery m_Query;
	private SingersAdapter adapter;
	private Bundle bundle;
	private int pageIndex = 0;
	
	private TextView textView_singer_title;
	private PullToRefreshListView pullToRefreshListView_singers;
	private ListView listView_singer_show;
	private List<Object> totalList;
	private List<Object> singersList;
	
	private int singerType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		// getInt returns 0 when the key is missing, and 0 matches no title case.
		singerType = bundle.getInt("singer_category");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_malesinger, container, false);
		textView_singer_title = (TextView) view.findViewById(R.id.textView_singer_title);
		pullToRefreshListView_singers = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_singers);
		listView_singer_show = pullToRefreshListView_singers.getRefreshableView();
		initSingerType();
		loadData();
		return view;
	}
	
	private void loadData(){
		m_Query = new SingerQuery(getActivity(), null, singerType, "", LIST_PAGE_SIZE, "");
		singersList = m_Query.getOnePage(pageIndex);
		totalList = new ArrayList<Object>();
		totalList.addAll(singersList);
		adapter = new SingersAdapter(totalList, getActivity());
		listView_singer_show.setAdapter(adapter);
		
		pullToRefreshListView_singers.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Each end-of-list event loads the following page; a null page is skipped, but
				// pageIndex still advances.
				pageIndex = pageIndex + 1;
				singersList = m_Query.getOnePage(pageIndex);
				if(singersList != null){
					totalList.addAll(singersList);
					adapter.notifyDataSetChanged();
				}
			}
		});
		listView_singer_show.setOnItemClickListener(this);
		
	}
	
	private void initSingerType(){
		// Codes 7, 8, 9 and 10 select the male, female, group or all title; any other value leaves
		// the layout's title text unchanged.
		switch (singerType) {
		case 8:
			textView_singer_title.setText(R.string.female_singer);
			break;
		case 7:
			textView_singer_title.setText(R.string.male_singer);
			break;
		case 9:
			textView_singer_title.setText(R.string.group_singer);
			break;
		case 10:
			textView_singer_title.setText(R.string.all_singer);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast requires each item in totalList to be a SingerItem; position is used directly
		// as the list index.
		SingerItem singerItem = (SingerItem) totalList.get(position);
		SongBySingerFragment songBySingerFragment = new SongBySingerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("singerId", singerItem.getM_SingerInex());
		bundle.putString("singerName", singerItem.getM_SingerName());
		bundle.putInt("singerType", singerType);
		songBySingerFragment.setArguments(bundle);
		// Replaces this fragment in the activity's main container rather than in a child
		// container.
		getActivity().getSupportFragmentManager().beginTransaction()
			.replace(R.id.layout_main_fragmentcontainer, songBySingerFragment).commit();
		
	}
}
