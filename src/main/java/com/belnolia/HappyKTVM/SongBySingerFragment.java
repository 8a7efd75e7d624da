/*
 * Lists one singer's songs, nine per page from SongQuery. Tapping a row orders the song over the
 * UdpService while a copy of the row's image flies toward a dot icon. The singer id, name and
 * category come from the arguments built in SingerFragment.onItemClick; the category is used only
 * by the return button to rebuild that singer list. Flight images live in an overlay layout, and
 * number counts the flights still running. When number drops to zero, isClean is set and a Handler
 * message clears the overlay, while onLowMemory clears it at once.
 */
package com.belnolia.HappyKTVM;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.belnolia.HappyKTVM.dataservice.SongQuery;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.HappyKTVM.util.PointSongsAnimUtils;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.List;

public class SongBySingerFragment extends Fragment implements View.OnClickListener {
	
	private UdpService service;    
	private SongQuery m_Query;      
	private List<Object> songsList; 
	private final int LIST_PAGE_SIZE = 9;  
	private int pageIndex = 0;
	
	private int singerId = 0;
	private String singerName = "";
	private int singerType = 0;
	private List<Object> totalList;
	private SongsAdapter adapter;
	private PullToRefreshListView pullToRefreshListView_songsbysinger;
	private ListView listView_songsBySinger;
	
	private FrameLayout animation_viewGroup;
	private ImageView imageView_haspointed_dot;
	/**
	 * True while the overlay is due to be cleared: it is set when the last flight ends and reset
	 * by each path that clears the overlay.
	 */
	private boolean isClean = false;  
	/**
	 * Count of flights started but not yet finished; onAnimationStart and onAnimationEnd keep it
	 * balanced.
	 */
	private int number = 0;  
	private int AnimationDuration = 1000;  
	
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {  
                    // Clears only if a tap has not already cleared the overlay; removal errors are
                    // ignored, and the flag is reset either way.
                    if (isClean) animation_viewGroup.removeAllViews();  
                } catch (Exception e) {  
                }  
                isClean = false;
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		singerId = bundle.getInt("singerId");
		singerName = bundle.getString("singerName");
		singerType = bundle.getInt("singerType");
		// Fetched once when the fragment is created; every song order from this screen goes
		// through this instance.
		service = ConnectTVUtil.getUdpService();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_songsbysinger, container, false);
		
		TextView textView_songsbysinger_singername = (TextView) view.findViewById(R.id.textView_songsbysinger_singername);
		textView_songsbysinger_singername.setText(singerName);
		imageView_haspointed_dot = (ImageView) view.findViewById(R.id.imageView_songsbysinger_dot);
		ImageView imageView_songsbysinger_return = (ImageView) view.findViewById(R.id.imageView_songsbysinger_return);
		pullToRefreshListView_songsbysinger = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_songsbysinger);
		listView_songsBySinger = pullToRefreshListView_songsbysinger.getRefreshableView();
		
		imageView_songsbysinger_return.setOnClickListener(this);
		// Pull-down refresh is off, so only end-of-list paging adds rows.
		pullToRefreshListView_songsbysinger.setPullToRefreshEnabled(false);  
		
		initData();

		return view;
	}
	
	private void initData(){
		Log.d("", "--->>id:"+singerId+" name:"+singerName+" type:"+singerType);
		m_Query = new SongQuery(getActivity(), null, 8, "",LIST_PAGE_SIZE, singerId, "");
		songsList = m_Query.getOnePage(pageIndex);   
		Log.d("", "--->>size:"+songsList.size());
		totalList = new ArrayList<Object>();
		totalList.addAll(songsList);
		
		// The overlay is created before the adapter's click listener is set, since that listener
		// calls doAnim.
		animation_viewGroup = PointSongsAnimUtils.createAnimLayout(getActivity());
		adapter = new SongsAdapter(totalList, getActivity());
		adapter.SetOnSetHolderClickListener(new SongsAdapter.HolderClickListener() {
			@Override
			public void onHolderClick(Drawable mDrawable, int[] startLocation, int position) {
				doAnim(mDrawable, startLocation);
				// position indexes totalList, so rows must stay in the adapter's order; the song
				// index is sent to orderSong as a string.
				SongItem songItem = (SongItem) totalList.get(position);
				service.orderSong(songItem.getM_SongIndex()+"", songItem.getM_SongName(), songItem.getM_SingerName());	
			}
		});
		listView_songsBySinger.setAdapter(adapter);
		pullToRefreshListView_songsbysinger.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				pageIndex = pageIndex + 1;
				songsList = m_Query.getOnePage(pageIndex);
				// No throttle: each end-of-list event appends the next page, if there is one.
				if (songsList != null) {
					totalList.addAll(songsList);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void doAnim(Drawable mDrawable, int[] start_location) {  
        // The clean branch empties the overlay, then animates. The finally leaves isClean false,
        // so the next tap does not clear the overlay under a running flight.
        if (!isClean) {  
            setAnim(mDrawable, start_location);  
        } else {  
            try {  
                animation_viewGroup.removeAllViews();  
                isClean = false;  
                setAnim(mDrawable, start_location);  
            } catch (Exception e) {  
                e.printStackTrace();  
            } finally {  
                isClean = false;  
            }  
        }  
    }  
      
    private void setAnim(Drawable mDrawable, int[] start_location) {  
        ImageView iview = new ImageView(getActivity());  
        iview.setImageDrawable(mDrawable);  
        // addViewToAnimLayout places the image copy at start_location in the overlay, and the
        // animation runs on the view it returns.
        View view = PointSongsAnimUtils.addViewToAnimLayout(animation_viewGroup, iview, start_location);  
        AnimationSet mAnimationSet = PointSongsAnimUtils.getAnimationSet(imageView_haspointed_dot, AnimationDuration, start_location);  
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {  
            /** 
             * 开始 
             */  
            @Override  
            public void onAnimationStart(Animation animation) {  
                // For example, two quick taps raise number to 2; the first end drops it to 1, and
                // the second drops it to 0 and triggers the clear.
                number++;  
            }  
            /** 
             * 重复 
             */  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
                  
            }  
            /** 
             * 结束 
             */  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                number--;  
                if (number == 0) {  
                    // isClean is set before the message is posted so that handleMessage's check
                    // passes when the message arrives.
                    isClean = true;  
                    m_Handler.sendEmptyMessage(0);  
                }  
            }  
        });  
        view.startAnimation(mAnimationSet);  
    }
    
    @Override
    public void onLowMemory() {
    	// Removes every in-flight image immediately; isClean ends false, so a message already
    	// waiting in m_Handler does nothing.
    	isClean = true;  
        try {  
            animation_viewGroup.removeAllViews();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        isClean = false;  
    	super.onLowMemory();
    }

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// Rebuilds the singer list for the category this screen was opened from; that list starts
		// again at page 0.
		bundle.putInt("singer_category", singerType);
		SingerFragment singerFragment = new SingerFragment();
		singerFragment.setArguments(bundle);
		getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_main_fragmentcontainer, singerFragment).commit();
	}
}
