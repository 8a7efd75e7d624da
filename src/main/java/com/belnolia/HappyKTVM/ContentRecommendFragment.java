/*
 * Shows recommended songs: the first two in a top area with cover and name, the rest in a grid.
 * onCreate sets up the Volley queue, the image loader and a ShareSongQuery for page 0 of 98 songs,
 * with this fragment as the query's listener. Each onMsgNotify call is turned into a Message for
 * m_Handler. On code 10 the handler reads the page, fills the two top slots and the grid's
 * totalList, and hides the spinner. Code 31 shows a network toast once and asks for page 0 again.
 * Clicking a cover or a grid item opens PlaySongActivity for that song.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.adapter.ContentRecommendAdapter;
import com.belnolia.HappyKTVM.customview.RecommendGridView;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongQuery;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class ContentRecommendFragment extends Fragment implements View.OnClickListener,MyListener,AdapterView.OnItemClickListener {

	private RecommendGridView gridView_content_recommend;
	private ImageView imageView_recommend_onepic;
	private ImageView imageView_recommend_twopic;
	private TextView textView_recommend_onesong;
	private TextView textView_recommend_onesinger;
	private TextView textView_recommend_twosong;
	private TextView textView_recommend_twosinger;
	private ImageView content_recommend_loading;
	

	private ShareSongQuery m_Query = null;
	private List<Object> songList;
	private List<Object> newList = null;
	private ContentRecommendAdapter recommendAdapter = null;
	private RequestQueue mRequestQueue = null;
	private ImageLoader mImageLoader = null;
	
	private List<Object> totalList = null;
	/**
	 * Page index passed to getOnePage; onStart and the code 31 handler set it back to 0.
	 */
	private int page = 0;//第几页默认第0页
	private static final int PAGE_SIZE = 98; //每页加载98首歌曲
	
	/**
	 * Set by initOneTwo and null until then, which is why onClick checks them before use; twoItem
	 * stays null when the page has one song.
	 */
	private ShareSongItem oneItem,twoItem;
	
	private boolean isToasted = false; //网络差时只弹一次Toast提示
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initQuery();
	}


	private void initQuery() {
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(getActivity()));
		songList = new ArrayList<Object>();
		newList = new ArrayList<Object>();
		totalList = new ArrayList<Object>();
	
		
		// The song list is read later in the handler, so the value getOnePage returns on the next
		// line is replaced once code 10 arrives.
		m_Query = new ShareSongQuery(getActivity(), this, 3, "", PAGE_SIZE, 0L, 0, 0, "");
		
		songList = m_Query.getOnePage(page);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content_recommend, container, false);
		imageView_recommend_onepic = (ImageView) view.findViewById(R.id.imageView_recommend_onepic);
		imageView_recommend_twopic = (ImageView) view.findViewById(R.id.imageView_recommend_twopic);
		textView_recommend_onesong = (TextView) view.findViewById(R.id.textView_recommend_onesong);
		textView_recommend_onesinger = (TextView) view.findViewById(R.id.textView_recommend_onesinger);
		textView_recommend_twosong = (TextView) view.findViewById(R.id.textView_recommend_twosong);
		textView_recommend_twosinger = (TextView) view.findViewById(R.id.textView_recommend_twosinger);
		content_recommend_loading = (ImageView) view.findViewById(R.id.content_recommend_loading);
		gridView_content_recommend = (RecommendGridView) view.findViewById(R.id.gridView_content_recommend);
		
		
		// The spinner stays visible until the handler hides it on code 10, whether or not that
		// page had songs.
		ImageUtil.showProgress(getActivity(), content_recommend_loading);
		
		initGridView();
		
		return view;
	}


	//初始化九宫格(扣除前两首)
	private void initGridView() {
		
		// The adapter starts with the still-empty newList and is handed totalList through
		// notifyDataSetChanged(totalList) when pages arrive.
		recommendAdapter = new ContentRecommendAdapter(newList, getActivity(), mRequestQueue);
		gridView_content_recommend.setAdapter(recommendAdapter);
		// Grid positions are used as indexes into totalList in onItemClick.
		gridView_content_recommend.setOnItemClickListener(this);

	}


	//给毛玻璃区域的两个控件添加内容
	private void initOneTwo() {
		
		// Needs at least one song in songList; with only one, the second place stays empty.
		oneItem = (ShareSongItem) songList.get(0);
		twoItem = songList.size() > 1 ? (ShareSongItem) songList.get(1) : null;
		
		textView_recommend_onesong.setText("1." + oneItem.getM_SongName());//歌名
		textView_recommend_onesinger.setText(oneItem.getM_NickName());//昵称
		
		ImageLoader.ImageListener firstpicListener = ImageLoader.getImageListener(imageView_recommend_onepic,
				R.drawable.pic_rect, R.drawable.pic_rect);
		// Requests the cover at no more than 200x200, with pic_rect shown while loading and on
		// error.
		mImageLoader.get(oneItem.getM_PicUrl(), firstpicListener, 200, 200);//第一张封面
		
		if (twoItem != null) {
			textView_recommend_twosong.setText("2." + twoItem.getM_SongName());//歌名
			textView_recommend_twosinger.setText(twoItem.getM_NickName());//昵称
			ImageLoader.ImageListener secondpicListener = ImageLoader.getImageListener(imageView_recommend_twopic,
					R.drawable.pic_rect, R.drawable.pic_rect);
			mImageLoader.get(twoItem.getM_PicUrl(), secondpicListener, 200, 200);//第二张封面
		}
		
		// Both listeners are set even when twoItem is null; onClick then ignores taps on the empty
		// second cover.
		imageView_recommend_onepic.setOnClickListener(this);
		imageView_recommend_twopic.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_recommend_onepic://点击的是第一张封面
			if(oneItem != null){
				WatchSongsInfo(oneItem); //跳到播放界面
			}
			break;
		case R.id.imageView_recommend_twopic://点击的是第二张封面
			if(twoItem != null){
				WatchSongsInfo(twoItem); //跳到播放界面
			}
			break;
		default:
			break;
		}
		
	}

	
	
	
	@Override
	public void onMsgNotify(int statcode) {
		int wParam,lParam;
		// The low 24 bits carry the value and the top 8 bits the message code. For example,
		// 0x0A000005 gives what 10 and obj 5. Because >> keeps the sign, codes 128 to 255 come out
		// negative, so 0x80000000 gives -128.
		wParam = statcode & 0x00ffffff;
		lParam = (statcode & 0xff000000) >> 24;
		
		try {
			Message msg = new Message();
			msg.what = lParam;
			msg.obj = wParam;
			// m_Handler runs handleMessage on the thread that created the fragment, so the views
			// are only touched there.
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onMsgNotify(int op, Object extra, String strdata) {
		try {
			Message msg = new Message();
			msg.what = op;
			// strdata is not forwarded; only op and a non-null extra reach the handler.
			if(null != extra){
				msg.obj = extra;
			}
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * 事件响应处理Handler
	 */
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Code 1 maps the message object's text to an error string, shown only when it is
				// not blank and the fragment is still attached.
				String errorString = UrlControl.GetErrorString(msg.obj.toString());
				if(errorString.trim().length() > 0 && ContentRecommendFragment.this.getActivity() != null){
					Toast.makeText(ContentRecommendFragment.this.getActivity(), errorString.trim(), Toast.LENGTH_SHORT).show();
				}
			break;
				
			case 10://获取歌曲列表
				
				songList = m_Query.getOnePage(page);
				// Only page 0 is split between the top two slots and the grid.
				if(songList != null && songList.size() > 0 && page == 0){ //第一页的处理
					// subList is a view of songList, empty with fewer than three songs. Example: 98
					// songs give grid items 2..97, and totalList gets copies of those 96
					// references.
					newList = songList.subList(Math.min(2, songList.size()), songList.size());//截取从第三首到最后的歌曲
					totalList.addAll(newList);
					recommendAdapter.notifyDataSetChanged(totalList);
					
					initOneTwo();//初始化第一二首的封面和歌名
				}else if(songList != null && page > 0){//第二页以后的处理
					totalList.addAll(songList);
					recommendAdapter.notifyDataSetChanged(totalList);
				}
				ImageUtil.hideProgress(content_recommend_loading);
				break;
			case 31://网络差
				if(ContentRecommendFragment.this.getActivity() != null && !isToasted){
					Toast.makeText(ContentRecommendFragment.this.getActivity(), getResources().getString(R.string.net_no_good), Toast.LENGTH_SHORT).show();
					isToasted = true;
				}
				// Resets to page 0 and asks again. isToasted is never cleared, so repeated
				// failures retry silently after the first toast.
				if(m_Query != null){
					page = 0;
					songList = m_Query.getOnePage(page);
				}
				break;
			default:
				Log.d("msg", "--->>msg error:" + msg.what);
				break;
			}
		}
	};
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid shows totalList, so the clicked position indexes it directly.
		ShareSongItem item = (ShareSongItem) totalList.get(position);
		WatchSongsInfo(item);
	}


	//跳到播放界面
	private void WatchSongsInfo(ShareSongItem item) {
		Intent intent = new Intent(getActivity(), PlaySongActivity.class);
		// The song is stored in this static field before startActivity, so the play screen can
		// read it.
		ShareSongInfoQuery.m_ShareSong = item;
		SkipUtils.readyToPlaySong(intent, item);//封装Intent里的键值
		startActivity(intent);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment becomes visible again, the next request starts from page 0.
		page = 0;
	}


}
