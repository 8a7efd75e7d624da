/*
 * Lists songs of one type nine at a time and orders a chosen song through the UdpService from
 * ConnectTVUtil. NetSongQuery pages are appended to totalList, the adapter's backing list, both
 * when the last row becomes visible and when the MyListener callbacks deliver code 10 to
 * m_Handler. Tapping a row's holder flies a copy of its image toward the imageView_haspointed_dot
 * icon on an overlay layout. It then orders the song with its index as text, its name and its
 * singer. number counts running flights; when it returns to 0, isClean is raised and message 0
 * clears the overlay.
 */
package com.belnolia.HappyKTVM;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.SongsAdapter;
import com.belnolia.HappyKTVM.dataservice.NetSongQuery;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.HappyKTVM.util.PointSongsAnimUtils;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.List;

public class NewSongsFragment extends Fragment implements MyListener, PullToRefreshBase.OnLastItemVisibleListener {

	private static final String TAG = "NewSongsFragment";
	private int currentPage = 0;
	private final int LIST_PAGE_SIZE = 9;
	private SongsAdapter adapter;
	private NetSongQuery m_Query;
	private List<Object> songsList;
	private TextView textView_songs_title;
	private int songType;
	private ListView listView_newsongs;
	private PullToRefreshListView pullToRefreshListView_newsongs;
	private List<Object> totalList;
	private FrameLayout animation_viewGroup; // 加载帧动画的软布局
	private UdpService service;
	private ImageView imageView_haspointed_dot; // 点歌图标
	private int AnimationDuration = 1000; // 动画时间
	private boolean isClean=false;  //是否消除了所有显示，标志位
	/**
	 * Number of fly animations that have started and not yet ended.
	 */
	private int number=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Type 1, 2 or 3 picks the title; getArguments() must be non-null, and a missing "type"
		// reads as 0.
		songType = bundle.getInt("type");
		service=ConnectTVUtil.getUdpService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_new_songs, container,
				false);
		textView_songs_title = (TextView) view
				.findViewById(R.id.textView_songs_title);
		pullToRefreshListView_newsongs = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView_newsongs);
		imageView_haspointed_dot = (ImageView) view.findViewById(R.id.imageView_haspointed_dot);
		listView_newsongs = pullToRefreshListView_newsongs.getRefreshableView();
		initData();
		return view;
	}

	private void initData() {
		m_Query = new NetSongQuery(getActivity(), this, songType, "",
				LIST_PAGE_SIZE, "");
		// This first page is not added to totalList here; its rows arrive through the code 10
		// handler path.
		songsList = m_Query.getOnePage(currentPage);
		totalList = new ArrayList<Object>();
		animation_viewGroup = PointSongsAnimUtils.createAnimLayout(getActivity());
		adapter = new SongsAdapter(totalList, getActivity());
		adapter.SetOnSetHolderClickListener(new SongsAdapter.HolderClickListener() {
			@Override
			public void onHolderClick(Drawable drawable, int[] start_location, int position) {
			    doAnim(drawable, start_location);
			    SongItem songItem=(SongItem) totalList.get(position);
			    service.orderSong(new StringBuilder().append(songItem.getM_SongIndex()).toString(), songItem.getM_SongName(), songItem.getM_SingerName());
			}
		});
		listView_newsongs.setAdapter(adapter);
		initTitle();
		pullToRefreshListView_newsongs.setOnLastItemVisibleListener(this);
	}

	@Override
	public void onLastItemVisible() {
		// The page index always advances, with no page-count check, and the new page is appended
		// at once when getOnePage returns non-null.
		currentPage++;
		songsList = m_Query.getOnePage(currentPage);
		if (songsList != null) {
			totalList.addAll(songsList);
			adapter.notifyDataSetChanged();
		}
	}
	
	  /**
     * 0：清理动画布局；10：加载当前页的歌曲
     */
    private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                try {
                    // The overlay is cleared only if isClean is still set. A tap processed after
                    // the last flight ended has already cleared it and reset the flag, so its new
                    // view is not wiped mid-flight. Any exception is ignored.
                    if (isClean) animation_viewGroup.removeAllViews();
                } catch (Exception e) {
                }
            	isClean=false;
                break;
            case 10:
                songsList = m_Query.getOnePage(currentPage);
				if (songsList != null) {
					totalList.addAll(songsList);
					adapter.notifyDataSetChanged();
				}
                break;
            default:
                break;
            }
        };
    };
    
    private void doAnim(Drawable drawable, int[] start_location){
    	 // If the last flight has ended but message 0 is still pending, the overlay is cleared
    	 // now, before the new view is added; finally keeps isClean false even if setAnim throws.
    	 if(!isClean){
    		 setAnim(drawable, start_location);
    	 }else{
         try {
        	 animation_viewGroup.removeAllViews();
        	 isClean=false;
        	 setAnim(drawable, start_location);
         } catch (Exception e) {
             e.printStackTrace();
         }finally{
        	 isClean=false;
         }
    	 }
    }
    
    /**
     * 设置动画
     */
    private void setAnim(Drawable drawable, int[] start_location) {
        ImageView iview = new ImageView(getActivity());
        iview.setImageDrawable(drawable);
        final View view = PointSongsAnimUtils.addViewToAnimLayout(animation_viewGroup, iview, start_location);
        AnimationSet mAnimationSet = PointSongsAnimUtils.getAnimationSet(imageView_haspointed_dot, AnimationDuration, start_location);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            	 number++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                number--;
                //通知handler清理动画列表
                if(number==0){
                	isClean=true;
                	m_Handler.sendEmptyMessage(0);
                }
            }
        });
        view.startAnimation(mAnimationSet);
    }
    
    @Override
	public void onLowMemory() {
        // Clears every overlay view at once on low memory, including flights still running, then
        // leaves isClean false.
        isClean=true;
        try {
       	 animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    	isClean=false;
		super.onLowMemory();
	}

	private void initTitle() {
		// Any other type leaves the title text as the layout sets it.
		switch (songType) {
		case 1:
			textView_songs_title.setText(R.string.newsongs_title_new);
			break;
		case 2:
			textView_songs_title.setText(R.string.newsongs_title_hot);
			break;
		case 3:
			textView_songs_title.setText(R.string.newsongs_title_recommend);
			break;
		default:
			break;
		}
	}

	@Override
	public void onMsgNotify(int code) {
		// The top byte goes to what and the low 24 bits to obj, so 0x0A000000 gives what 10 and
		// appends the current page, while what 0 reaches the overlay-clearing case.
		int what = code & 0x00FFFFFF;
		int flag = (code & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = flag;
			msg.obj = what;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		try {
			Message msg = new Message();
			// The token is not kept, so code 10 from any source appends the page that currentPage
			// points at.
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
