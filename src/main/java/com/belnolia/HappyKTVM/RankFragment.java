/*
 * Hosts the rank screen: a row of title tabs picks which chart is shown, and a filter popup picks
 * between the full list and the MV-only view. Both choices are kept in tabIndex and position.
 * Every change goes through ShowRankFragment, which replaces the content area with a new
 * RankWeekFragment built from those two values, so each switch reloads from the first page. The
 * popup is built in onCreate, but the tabs can only be wired in onCreateView, after the layout
 * that holds them is inflated.
 */
package com.belnolia.HappyKTVM;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.module.ActionItem;
import com.belnolia.HappyKTVM.module.MorePopup;

/**
 * 排行榜两种功能 本周热唱以及周榜总榜
 */
public class RankFragment extends Fragment implements View.OnClickListener,MorePopup.OnItemOnClickListener{
	
	private ImageView imageView_rank_filter;//筛选排行榜
	private LinearLayout layout_ranktitle_container;//本周总榜和周榜切换容器
	
	/**
	 * Its length sets how many tabs are wired, so the title container must have at least that many
	 * RelativeLayout children.
	 */
	private String[] arrRankTitles = null;//本周总榜和周榜切换名字
	private RelativeLayout[] arrTitles = null;//本周总榜和周榜切换
	private TextView[] arrUnderlines = null;//本周总榜和周榜切换外层矩形框
	private TextView[] arrLabels = null;//本周总榜和周榜切换名字
	
	/**
	 * Entry 0 selects the full list and entry 1 the MV-only list; RankWeekFragment branches on
	 * exactly these two indexes.
	 */
	private MorePopup mvPopup;//歌曲类型
	private int tabIndex;//当前切换布局
	private int position;//当前歌曲类型
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrRankTitles = getResources().getStringArray(R.array.arrRankTitles);
		//初始化muPopup
		mvPopup = new MorePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The order of addAction calls fixes the index passed to onItemClick, so reordering these
		// lines swaps the filters.
		mvPopup.addAction(new ActionItem(getActivity(), getResources().getString(R.string.rank_all), null));
		mvPopup.addAction(new ActionItem(getActivity(), getResources().getString(R.string.rank_mv), null));
		mvPopup.setItemOnClickListener(this);
		position = 0;
		tabIndex = 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rank, container, false);
		
		layout_ranktitle_container = (LinearLayout) view.findViewById(R.id.layout_ranktitle_container);
		
		imageView_rank_filter = (ImageView) view.findViewById(R.id.imageView_rank_filter);
		imageView_rank_filter.setOnClickListener(this);
		
		// Runs before initTabHost, so the first list is committed with the default indexes 0 and
		// 0, which match the tab highlighted at the end of initTabHost.
		ShowRankFragment();
		initTabHost();
		return view;
	}
	
	/**
	 * 初始化切换本周热唱榜以及周总榜
	 */
	private void initTabHost(){
		arrTitles = new RelativeLayout[arrRankTitles.length];
		arrUnderlines = new TextView[arrRankTitles.length];
		arrLabels = new TextView[arrRankTitles.length];
		for (int i = 0; i < arrTitles.length; i++) {
			// Each tab must be a RelativeLayout whose child 0 is the label TextView and child 1
			// the underline TextView; any other layout fails these casts.
			arrTitles[i] = (RelativeLayout)layout_ranktitle_container.getChildAt(i);
			arrTitles[i].setEnabled(true);
			// The tag stores the tab's index so the shared click code can tell which tab was
			// pressed.
			arrTitles[i].setTag(i);
			arrLabels[i] = (TextView)arrTitles[i].getChildAt(0);
			arrLabels[i].setTextColor(Color.rgb(255, 255, 255));
			arrUnderlines[i] = (TextView)arrTitles[i].getChildAt(1);
			arrUnderlines[i].setBackgroundColor(Color.rgb(38, 31, 43));
			arrTitles[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shadows the field; the field is updated only after all tabs are restyled.
					int tabIndex = (Integer)v.getTag();
					
					for (int i = 0; i < arrTitles.length; i++) {
						arrTitles[i].setEnabled(true);
						arrUnderlines[i].setBackgroundColor(Color.rgb(38, 31, 43));
						arrLabels[i].setTextColor(Color.rgb(255, 255, 255));
					}
					// Disabling the chosen tab stops repeat clicks on it from reloading the same
					// chart.
					arrTitles[tabIndex].setEnabled(false);
					arrLabels[tabIndex].setTextColor(Color.rgb(255, 255, 0));
					arrUnderlines[tabIndex].setBackgroundColor(Color.rgb(255, 255, 0));
					RankFragment.this.tabIndex = tabIndex;
					ShowRankFragment();
				}
			});
		}
		// The current tabIndex starts highlighted to match the list shown.
		arrTitles[tabIndex].setEnabled(false);
		arrLabels[tabIndex].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[tabIndex].setBackgroundColor(Color.rgb(255, 255, 0));
	}


	/**
	 * 显示排行榜
	 */
	private void ShowRankFragment() {
		Bundle bundle = new Bundle();
		bundle.putInt("tabIndex", tabIndex);
		bundle.putInt("position", position);
		Fragment fragment = new RankWeekFragment();
		fragment.setArguments(bundle);
		// Uses the activity's fragment manager, so R.id.rank_container is looked up in the
		// activity's view tree; the transaction is not added to the back stack.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.rank_container,fragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onClick(View v) {
		// Only imageView_rank_filter registers this listener, so any click here opens the filter
		// popup anchored to that view.
		mvPopup.show(v);
	}

	@Override
	public void onItemClick(ActionItem action, int position) {
		// Stores the popup index (0 full list, 1 MV only) and rebuilds the list page with the
		// current tab.
		this.position = position;
		ShowRankFragment();
	}

}
