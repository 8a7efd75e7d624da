/*
 * Lists every singer of one category, sorted by the first letter of the name's pinyin, with a
 * letter side bar for jumping. onCreate reads the category code from the arguments, and
 * onCreateView sets the title from it. loadData then reads all pages of SingerQuery at once, turns
 * each SingerItem into a SingerModel with a sort letter, sorts them and binds the adapter.
 * SourceDateList is both the adapter's data and the list onItemClick indexes. Choosing a singer
 * replaces this fragment with HomeSongsBySingerFragment and passes the category along, so its back
 * button can rebuild this list.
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

import com.belnolia.HappyKTVM.adapter.SortAdapter;
import com.belnolia.HappyKTVM.customview.SideBar;
import com.belnolia.HappyKTVM.dataservice.SingerQuery;
import com.belnolia.HappyKTVM.domain.SingerItem;
import com.belnolia.HappyKTVM.domain.SingerModel;
import com.belnolia.HappyKTVM.util.CharacterParser;
import com.belnolia.HappyKTVM.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeSingerFragment extends Fragment implements AdapterView.OnItemClickListener{
	private SideBar home_singer_sidrbar;
	private TextView home_singer_dialog,textView_singer_title;
	private ListView listView_home_singers;
	private SortAdapter adapter;
	
	private List<Object> singersList;
	private List<Object> totalList;
	private SingerQuery m_Query;
	private final int LIST_PAGE_SIZE = 12;
	
    private CharacterParser characterParser;
    private List<SingerModel> SourceDateList;
    private PinyinComparator pinyinComparator;
	
	private int singerType = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Codes 7 to 10 match the male, female, group and all layouts in the hosting activity; a
		// missing key reads as 0.
		singerType = bundle.getInt("singer_category");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_malesinger, container,false);
		
		textView_singer_title = (TextView) view.findViewById(R.id.textView_singer_title);
		listView_home_singers = (ListView) view.findViewById(R.id.listView_home_singers);
		home_singer_sidrbar = (SideBar) view.findViewById(R.id.home_singer_sidrbar);
		home_singer_dialog = (TextView) view.findViewById(R.id.home_singer_dialog);
		
		initSingerType();
		loadData();
		return view;
	}
	
	private void loadData(){
		
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
         
        pinyinComparator = new PinyinComparator();
         
        home_singer_sidrbar.setTextView(home_singer_dialog);
         
        //设置右侧触摸监听
        home_singer_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			// adapter is assigned later in this same method, before any touch on the side bar can
			// arrive.
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no singer starts with that letter, so the list stays where it is.
				if(position != -1){
					listView_home_singers.setSelection(position);
				}
				
			}
		});
		
		// With a null listener nothing is called back; every page is read in the loop below, and
		// GetPageCount is read again on each pass.
		m_Query = new SingerQuery(getActivity(),null,singerType,"",LIST_PAGE_SIZE,"");
		totalList = new ArrayList<Object>();
		
		// Reading all pages first lets the whole category be sorted as one list, e.g. 3 pages of
		// 12 give up to 36 rows in pinyin order.
		for(int i=0;i<m_Query.GetPageCount();i++){
			singersList = m_Query.getOnePage(i);
			totalList.addAll(singersList);
		}
		SourceDateList = filledData(totalList);
		
		// 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(SourceDateList, getActivity());
		listView_home_singers.setAdapter(adapter);
		
		listView_home_singers.setOnItemClickListener(this);
	}
	
	/**
	 * Codes outside 7 to 10 leave the title as the layout set it.
	 */
	private void initSingerType(){
		switch (singerType) {
		case 7:     //男歌手
			textView_singer_title.setText(R.string.male_singer);
			break;
		case 8:     //女歌手
			textView_singer_title.setText(R.string.female_singer);
		    break;
		case 9:		//组合
			textView_singer_title.setText(R.string.group_singer);
			break;
		case 10:    //全部
			textView_singer_title.setText(R.string.all_singer);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 为ListView填充数据
	 * @param objectlist
	 */
	private List<SingerModel> filledData(List<Object> objectlist){
		List<SingerModel> singelist = new ArrayList<SingerModel>();
        for(int i=0; i<objectlist.size(); i++){
        	// Every element must be a SingerItem, or the cast throws.
        	SingerItem singerItem = (SingerItem) objectlist.get(i);
        	SingerModel singerModel = new SingerModel();
        	// The id is stored as a string and parsed back to an int in onItemClick.
        	singerModel.setSingerId(singerItem.getM_SingerInex()+"");
        	singerModel.setSingerName(singerItem.getM_SingerName());
			String pinyin = characterParser.getSelling(singerItem.getM_SingerName());
			// The first pinyin character, upper-cased, is the candidate letter; getSelling must
			// return a non-empty string, or substring throws.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			 
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				// e.g. pinyin starting "zhou" files the singer under "Z".
				singerModel.setSortLetters(sortString.toUpperCase());
			}else{
				// A digit or any other non-letter first character files the singer under "#".
				singerModel.setSortLetters("#");
			}
			 
			singelist.add(singerModel);
        }
		return singelist;
        
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HomeSongsBySingerFragment songBySingerFragment = new HomeSongsBySingerFragment();
		Bundle bundle = new Bundle();
		// Positions index SourceDateList because the adapter was built on that sorted list.
		SingerModel singerItem = SourceDateList.get(position);
		bundle.putInt("singerId", Integer.parseInt(singerItem.getSingerId()));
		bundle.putString("singerName", singerItem.getSingerName());
		bundle.putInt("singerType", singerType);     //传递歌手类型，返回时用
		songBySingerFragment.setArguments(bundle);
		// The replace goes into the activity's container, not into this fragment, so the songs
		// list takes over the whole page.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_home_point_container, songBySingerFragment).commit();
	}


}
