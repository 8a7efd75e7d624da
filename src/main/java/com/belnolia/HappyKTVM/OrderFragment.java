/*
 * Hosts three order lists (fittings, VIP, gold) behind a row of tab headers and swaps the matching
 * fragment into layout_order_container. onCreate reads orderType from the arguments and builds the
 * fragment list once. onCreateView wires the headers from the layout, then selects orderType. One
 * int picks the tab, the list entry and the header child, so all three orders must line up.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment {
	private LinearLayout layout_ordertitle_container;
	private RelativeLayout[] arrTitles = null;
	private TextView[] arrUnderlines = null;
	private TextView[] arrLabels = null;
	private String[] arrOrderTitles = null;
	private Fragment mFragment;
	private List<Fragment> list;
	private int orderType=0;  //0配件，1Vip，2金币

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arrOrderTitles = getResources().getStringArray(R.array.arrOrderTitles);
		 Bundle bundle=getArguments();
		 if(bundle!=null){
			// Must be 0 to 2 to index both the three-entry list and the header arrays; a missing
			// key yields 0, the fittings tab.
			orderType=bundle.getInt("orderType");
		 }
		 
	     initList();
	}
	/**
	 * 初始化fragment列表
	 */
	private void initList() {
		 // Built once in onCreate, so picking a tab again reuses the same fragment instance.
		 list=new ArrayList<Fragment>();
		 OrderFittingsFragment orderFittingsFragment=new OrderFittingsFragment();
		 OrderVipFragment orderVipFragment=new OrderVipFragment();
		 OrderGoldFragment orderGoldFragment=new OrderGoldFragment();
		 list.add(orderFittingsFragment);
		 list.add(orderVipFragment);
		 list.add(orderGoldFragment);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		layout_ordertitle_container=(LinearLayout) view.findViewById(R.id.layout_ordertitle_container);
		initTabHost(); 
		replaceFragment(orderType);
		return view;
	}

	private void replaceFragment(int i) {

		// Every header goes back to white text on a dark underline before the chosen one is
		// highlighted in yellow.
		for (int j = 0; j < arrTitles.length; j++) {
			arrTitles[j].setEnabled(true);
			arrUnderlines[j].setBackgroundColor(Color.rgb(38, 31, 43));
			arrLabels[j].setTextColor(Color.rgb(255, 255, 255));
		}

		// Disabling the selected header stops it from taking clicks while its page is shown.
		arrTitles[i].setEnabled(false);
		arrLabels[i].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[i].setBackgroundColor(Color.rgb(255, 255, 0));

		Fragment mNewFragment = getNewFragment(i);

		// 如果点击的是自己本身就不替换
		if (mFragment != mNewFragment) {

			// mFragment starts null, so the first call always commits; picking the tab already
			// shown skips the transaction. The activity's manager is used, so
			// layout_order_container must exist in the activity's view tree.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.layout_order_container, mNewFragment)
					.commit();
			mFragment = mNewFragment;
		}
	}
	/**
	 * 加载页面
	 */
	private Fragment getNewFragment(int i) {
		Fragment fragment=list.get(i);
		   return fragment;
	}

	private void initTabHost() {
		// Sized from the title array. Each header is read as the i-th child of the title
		// container: a RelativeLayout whose child 0 is the label and child 1 the underline.
		arrTitles = new RelativeLayout[arrOrderTitles.length];
		arrUnderlines = new TextView[arrOrderTitles.length];
		arrLabels = new TextView[arrOrderTitles.length];

		for (int i = 0; i < arrTitles.length; i++) {
			arrTitles[i] =(RelativeLayout) layout_ordertitle_container.getChildAt(i);
			arrTitles[i].setEnabled(true);
			// The tag carries the index, so one listener shape can call replaceFragment for any
			// tab.
			arrTitles[i].setTag(i);
			arrLabels[i] = (TextView) arrTitles[i].getChildAt(0);
			arrLabels[i].setTextColor(Color.rgb(255, 255, 255));
			arrUnderlines[i] = (TextView) arrTitles[i].getChildAt(1);
			arrUnderlines[i].setBackgroundColor(Color.rgb(38, 31, 43));
			arrTitles[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int index = (Integer) (v.getTag());
					replaceFragment(index);
				}
			});
		}
		// Tab 0 is shown as selected by default; onCreateView then calls replaceFragment, which
		// repaints the headers for orderType.
		arrTitles[0].setEnabled(false);
		arrLabels[0].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[0].setBackgroundColor(Color.rgb(255, 255, 0));
	}
}
