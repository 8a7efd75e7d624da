/*
 * Lists campaigns, with ongoing ones first and ended ones after them, and opens CampaignActivity
 * for a tapped campaign. onCreate creates two RankQuery objects tagged "ING" and "END" and
 * requests page 0 of the ongoing one. Replies arrive through onMsgNotify, which puts the tag in
 * the message's "TOKEN" extra for m_Handler. The handler appends the ongoing page, then requests
 * the ended page, and only after that page is appended does it refresh the adapter, so the order
 * of the two requests fixes the list order.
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
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.CampaignAdapter;
import com.belnolia.HappyKTVM.dataservice.RankQuery;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class CampaignFragment extends Fragment implements MyListener {

	private ListView listView_campaign;
	private CampaignAdapter adapter;
	private RankQuery m_RankQuery;
	/**
	 * Requested only after the ongoing page has been appended, so ended campaigns always follow
	 * ongoing ones.
	 */
	private RankQuery m_EndRankQuery;
	private List<Object> campaignList;
	private List<Object> totalList;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		totalList = new ArrayList<Object>();
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();

		m_RankQuery = new RankQuery(getActivity(), this,
				2, 10, "ING");
		m_EndRankQuery = new RankQuery(getActivity(), this,
				3, 10, "END");
		campaignList = m_RankQuery.getOnePage(0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_campaign,
				container, false);

		listView_campaign = (ListView) rootView
				.findViewById(R.id.listView_campaign);
		adapter = new CampaignAdapter(totalList, getActivity(), mRequestQueue);
		listView_campaign.setAdapter(adapter);
		listView_campaign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list has no header views, so the position indexes totalList directly.
				RankItem rankItem = (RankItem) totalList.get(position);
				Intent intent = new Intent(getActivity(), CampaignActivity.class);
				SkipUtils.skipToCampaign(intent, rankItem);
				startActivity(intent);
			}
		});

		return rootView;
	}

	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			// The tag set in onMsgNotify routes the reply to the query that produced it.
			String key = msg.getData().getString("TOKEN");
			switch (what) {
			case 10:
				if (key.equals("ING")) {
					campaignList = m_RankQuery.getOnePage(0);
					AddToList();
					// This is only a request; the ended page is appended when its own "END"
					// message arrives.
					campaignList = m_EndRankQuery.getOnePage(0);
				}
				if (key.equals("END")) {
					campaignList = m_EndRankQuery.getOnePage(0);
					AddToList();
					adapter.notifyDataSetChanged(totalList);
				}
				break;
			}
		}
	};

	/**
	 * Copies each fetched item into totalList as a RankItem, then clears the fetched list; a null
	 * page adds nothing.
	 */
	private void AddToList() {
		if (campaignList != null) {
			for (int i = 0; i < campaignList.size(); i++) {
				RankItem item = (RankItem) campaignList.get(i);
				totalList.add(item);
			}
			campaignList.clear();
		}
	}

	@Override
	public void onMsgNotify(int what) {
		// The top byte becomes the message type and the low 24 bits the result; 0x0A000001 gives
		// type 10. No TOKEN extra is attached on this path.
		int result = what & 0x00FFFFFF;
		int type = (what & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = type;
			msg.obj = result;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int dataCmd, Object dataValue, String key) {
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", key);
		try {
			Message msg = new Message();
			msg.what = dataCmd;
			msg.obj = dataValue;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
