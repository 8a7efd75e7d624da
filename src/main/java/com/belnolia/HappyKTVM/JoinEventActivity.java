/*
 * Shows a full-screen list whose first row opts out of a competition and whose other rows are rank
 * entries fetched through a RankQuery, and passes the user's choice on to UploadContentActivity.
 * onCreate builds the list, adds the opt-out row, then loads the first page. Query callbacks
 * arrive through either onMsgNotify overload and are wrapped as Messages for m_Handler. The
 * handler reloads the page on code 10, retries after ten seconds on code 31 and shows a toast on
 * codes 1 and 2. m_Data and rankItems are kept in step so that list row n+1 describes
 * rankItems[n].
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.adapter.PopHeadAdapter;
import com.belnolia.HappyKTVM.dataservice.RankQuery;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.listenter.MyListener;

import java.util.ArrayList;
import java.util.List;

public class JoinEventActivity extends Activity implements MyListener,AdapterView.OnItemClickListener {
	
	private static final String TAG = "ActivityJoinEvent";
	private RankQuery m_RankQuery;
	private ListView m_ListView;
	private PopHeadAdapter m_Adapter;
	private List<String> m_Data;
	private List<Object> m_RankList;
	/**
	 * Offset by one from m_Data: rankItems[i] backs list row i+1, because row 0 is the opt-out
	 * entry.
	 */
	private List<RankItem>rankItems=new ArrayList<RankItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_event);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		// The "RANK" token passed here is the one m_Handler compares against before reloading.
		m_RankQuery = new RankQuery(this,this,2,30,"RANK");
		init();
		// Must run before getCmpData, which clears m_Data from index 1 onward; subList(1, size)
		// throws on an empty list.
		initUploadCmpData();
		getCmpData();
	}
	private void init()
	{
		m_Data = new ArrayList<String>();
		m_Adapter = new PopHeadAdapter(m_Data,this);
		m_ListView = (ListView)findViewById(R.id.listView_headpic_show);
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setOnItemClickListener(this);
	}
	
	public void clickButton(View v){
		switch(v.getId()){
			case R.id.button_headpic_cancel:
				finish();
				break;
		}
	}
	
	private void initUploadCmpData()
	{
		m_Data.add("不参赛");
		m_Adapter.notifyDataSetChanged();
	}
	
	private void getCmpData()
	{
	    // Page 0 may come back null, and then the list is left as it is.
	    m_RankList = m_RankQuery.getOnePage(0);
	    if(m_RankList != null) {
	    	rankItems.clear();
	    	// Drops the old rank names but keeps the opt-out row: with m_Data of size 4,
	    	// subList(1, 4) removes the three old names.
	    	m_Data.subList(1, m_Data.size()).clear();
	    	for (int i = 0; i < m_RankList.size(); i++) {
				RankItem item = (RankItem)m_RankList.get(i);
				rankItems.add(item);
				m_Data.add(item.getM_RankName());
			}
	    	m_Adapter.notifyDataSetChanged();
	    }
	}
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages from the single-int onMsgNotify carry no Bundle data, so token is null for
			// them and only cases 1 and 2 can act.
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {
			case 1: {
				String result = UrlControl.GetErrorString(msg.obj.toString());
				if (result.trim().length() > 0 && (JoinEventActivity.this != null))
					Toast.makeText(JoinEventActivity.this, result.trim(), Toast.LENGTH_SHORT)
							.show();
			}
				break;
			case 2:
				if (JoinEventActivity.this != null)
					Toast.makeText(JoinEventActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				break;
			case 10:
				if ("RANK".equals(token)) {
					getCmpData();
				}
				break;
			case 31:
				if("RANK".equals(token))
				{
					// Retries the load after 10000 ms; onDestroy removes this pending Runnable
					// along with any queued messages.
					m_Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getCmpData();
						}
					}, 10000);
				}
				break;
			}
		}
	};
	@Override
	public void onMsgNotify(int arg) {
		Log.i(TAG, String.format("onMsgNotify %d", arg));
		// Unpacks a 32-bit code: the top byte is the message kind and the low 24 bits are the
		// payload, so 0x0A000005 gives what 10 and obj 5.
		int obj = arg&0xFFFFFF;
		int what = (arg&0xFF000000)>>24;
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int arg, Object obj, String token) {
		Bundle b = new Bundle();
		b.putString("TOKEN",token);
		
		try {
			Message msg = new Message();
			msg.what = arg;
			msg.obj = obj;
			msg.setData(b);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The bundle received from the caller is changed here and forwarded to
		// UploadContentActivity.
		Bundle bundle=getIntent().getBundleExtra("uploadpara");
		// Row 0 is the opt-out entry and skips the duet and MV checks.
		if(position==0){
			bundle.putInt("joinCmp", 0);
		}else{
			if(bundle.getInt("isStartDuet")==1||bundle.getInt("isDuet")==1){
				Toast.makeText(this,"合唱歌曲不允许参赛", Toast.LENGTH_SHORT).show();
				// A rejected entry returns without finishing, so the user can pick again.
				return;
			}
			if(bundle.getInt("isMTV")==1){
				Toast.makeText(this, "本地MV歌曲不允许参赛", Toast.LENGTH_SHORT).show();
				return;
			}
			// Converts the list row to a rankItems index: row 3 maps to rankItems[2].
			position=position-1;
			bundle.putInt("joinCmp", 1);
			bundle.putInt("cmpType", rankItems.get(position).getM_RankType());
			bundle.putInt("cmpId", rankItems.get(position).getM_RankId());
		}

		Intent intent = new Intent(JoinEventActivity.this,
				UploadContentActivity.class);
		intent.putExtra("uploadpara",bundle );
		startActivity(intent);
		JoinEventActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
