/*
 * Builds a home screen with three parts: a campaign image carousel, a row of tabs that swaps among
 * three content fragments, and a floating title bar driven by the scroll position. Two RankQuery
 * objects run in sequence. The ING page is requested in onCreate, and its result comes back
 * through onMsgNotify to the handler. Only then is the END page requested, and when it arrives
 * both result sets sit in totalList and the carousel is built. Tab clicks replace the fragment in
 * content_container through the activity's fragment manager. Scroll and touch events go to two
 * static listeners, one for title alpha and one for load-more.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.adapter.CampaignViewPagerAdapter;
import com.belnolia.HappyKTVM.customview.TitleScrollView;
import com.belnolia.HappyKTVM.dataservice.RankQuery;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class ContentHomeFragment extends Fragment implements MyListener,ViewPager.OnPageChangeListener,TitleScrollView.OnScrollListener{
	/**
	 * Static, so every instance shares one registration and each new registration replaces the old
	 * one. It is invoked from the touch handler when the scroll view is at its bottom.
	 */
	private static loadmoreListener loadmoreListener;//加载更多接口 
	/**
	 * Also static; it receives the alpha computed in onScroll.
	 */
	private static TitleScrollListener titleScrollListener;
	private FragmentManager manager;
	private RelativeLayout[] arrTitles;
	private TextView[] arrUnderlines;
	private TextView[] arrLabels;
	private String[] arrContentTitles=null;
	/**
	 * The three tab fragments, indexed in tab order. mFragment holds whichever one is currently in
	 * content_container.
	 */
	private List<Fragment> list = null;
	private Fragment mFragment = null;
	private ContentRecommendFragment recommendFragment;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    //挑战赛相关
	private RankQuery m_RankQuery, m_EndRankQuery;
	private ImageView[] dots;
	/**
	 * totalList collects carousel items across both queries; campaignList holds the latest page
	 * read from whichever query is being handled.
	 */
	private List<Object> totalList,campaignList;
	private CampaignViewPagerAdapter pagerAdapter;
	private List<View> pagerList;
	private ImageView imageView_content_camp_default;
    //layout中的view
	private LinearLayout layout_home_container, layout_vp_container;
	private ViewPager viewPager_campaign;
	private TitleScrollView titleScrollView_myarea;//顶部标题滑动控件 
	
	/**
	 * Vertical pixel offset: the floating title is kept this far below the scroll position, and
	 * the value is subtracted in the alpha divisor.
	 */
	private int layout_width;//标题栏移动控件高度
	//标题栏
	private LinearLayout myarea_title_nomal_container;//原始布局
	private LinearLayout myarea_title_top_container;//悬浮布局
	private FrameLayout framelayout_myarea;
	/**
	 * Runs on the main thread. For what 10 with TOKEN ING, it appends the ING page and then
	 * requests the END page. For what 10 with TOKEN END, it appends that page and builds the
	 * carousel, so carousel pages list ING items before END items. What 31 only re-reads the ING
	 * page into campaignList.
	 */
	@SuppressLint("HandlerLeak") 
    private Handler m_Handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {
			case 10:
				if (token.equals("ING")) {
					campaignList = m_RankQuery.getOnePage(0);
					AddToList();
					// Requesting the END page only here keeps the two queries in order; the value
					// assigned now is replaced when the END message is handled.
					campaignList = m_EndRankQuery.getOnePage(0);
				}
				if (token.equals("END")) {
					campaignList = m_EndRankQuery.getOnePage(0);
					AddToList();
					initViewPager();
				}

				break;
			case 31:
				if (m_RankQuery != null) {
					campaignList = m_RankQuery.getOnePage(0);
				}
				break;
			default:
				break;
			}
		}
    };	
    
    /**
     * Copies each entry of campaignList into totalList, then empties campaignList. A null
     * campaignList adds nothing, and every entry must be a RankItem or the cast throws
     * ClassCastException.
     */
    private void AddToList(){
    	if (campaignList != null) {
			for (int i = 0; i < campaignList.size(); i++) {
				RankItem rankItem = (RankItem) campaignList.get(i);
				totalList.add(rankItem);
			}
			campaignList.clear();
		}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//volley请求队列初始化
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		mImageLoader= new ImageLoader(mRequestQueue, MyImageCache.getInstance(getActivity()));
		manager = getActivity().getSupportFragmentManager();
		// Created before initList so tab 0 and the fragment first added in onCreateView are the
		// same instance.
		recommendFragment=new ContentRecommendFragment();
		//挑战赛请求初始化
		totalList= new ArrayList<Object>();
		m_RankQuery = new RankQuery(getActivity(), this, 2, 10, "ING");
		m_EndRankQuery = new RankQuery(getActivity(), this, 3, 10, "END");
		campaignList = m_RankQuery.getOnePage(0);
		
		layout_width = getResources().getDimensionPixelOffset(
				R.dimen.px150);
		
		arrContentTitles = getResources().getStringArray(R.array.arrContentTitles);
		initList();
	}	
	
	private void initList() {
		list = new ArrayList<Fragment>();
		ContentHotFragment hotFragment=new ContentHotFragment();
		ContentUploadFragment uploadFragment=new ContentUploadFragment();
		list.add(recommendFragment);
		list.add(hotFragment);
		list.add(uploadFragment);
		mFragment = recommendFragment;
	}
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_content_home, container,false);
		layout_home_container = (LinearLayout) view.findViewById(R.id.layout_home_container);
		layout_vp_container = (LinearLayout) view.findViewById(R.id.layout_vp_container);
		viewPager_campaign = (ViewPager) view.findViewById(R.id.viewPager_campaign);
		imageView_content_camp_default = (ImageView) view.findViewById(R.id.imageView_content_camp_default);
		
		///titleScrollView///////////////////////////////////////////////////
		titleScrollView_myarea =(TitleScrollView) view.findViewById(R.id.titleScrollView_home);
		myarea_title_nomal_container = (LinearLayout) view.findViewById(R.id.myarea_title_nomal_container);
		myarea_title_top_container = (LinearLayout) view.findViewById(R.id.myarea_title_top_container);
		framelayout_myarea = (FrameLayout) view.findViewById(R.id.framelayout_home);
		///////////////////////////////////////////////////////////////////////////
		initDots();
		viewPager_campaign.setOnPageChangeListener(this);
		// Because this fragment is also mFragment, tab 0's content shows without a click, and
		// clicking tab 0 later does not recommit it.
		manager.beginTransaction().add(R.id.content_container,recommendFragment).commit();
		initTabHost();
		titleScrollView_myarea.setOnScrollListener(this);
		view.findViewById(R.id.parent_layout).getViewTreeObserver()
		.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// A layout pass puts the floating title bar back at its laid-out position,
						// so after every layout it is re-placed using the current scroll offset.
						onScroll(titleScrollView_myarea.getScrollY());
						
					}
		});
		//通过touchListener获取加载更多事件
		titleScrollView_myarea.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int mLastY = titleScrollView_myarea.getScrollY();
					// Fires on finger lift only when scrolled to or past the bottom. For example,
					// with a 2000 px frame in an 800 px scroll view, scrollY must reach 1200.
					if (mLastY >= framelayout_myarea.getHeight()-titleScrollView_myarea.getHeight()) {
						if (loadmoreListener != null) {
							loadmoreListener.onLoadmore();
						}
					}
				}
				// Returning false leaves the event to the scroll view, so scrolling still works.
				return false;
			}
		});
		
		return view;
	}
	
	public static void setOnLoadmoreListener(loadmoreListener listener) {
		ContentHomeFragment.loadmoreListener = listener;
	}
	
	private void initDots() {
		dots = new ImageView[3];

		for (int i = 0; i < dots.length; i++) {
			// Dot i is child i of layout_vp_container, and its tag holds i so the click handler
			// can jump the pager to that page. An enabled dot is an inactive one, and dot 0 starts
			// disabled to mark page 0. The count stays three whatever the page count.
			dots[i] = (ImageView) layout_vp_container.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
			dots[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager_campaign.setCurrentItem((Integer) v.getTag());
				}
			});
		}
		dots[0].setEnabled(false);
		
	}
	/**
	 * Builds one full-size ImageView per totalList entry, in list order. Each image is fetched
	 * through Volley's ImageLoader at no more than 200x200, with pic_camp_default shown while
	 * loading and on error. Without an attached activity, no pages are built and an empty adapter
	 * is set.
	 */
	private void initViewPager() {
		pagerList = new ArrayList<View>();
		if (getActivity() != null) {
			for (int i = 0; i < totalList.size(); i++) {
				final ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// Declared final so the click handler captures this page's own item.
				final RankItem rankItem = (RankItem) totalList.get(i);
				mImageLoader.get(rankItem.getM_SmallPicUrl(),
				         ImageLoader.getImageListener(imageView, R.drawable.pic_camp_default,R.drawable.pic_camp_default),200,200);
				pagerList.add(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//设置挑战赛数据，并传递给活动详情
						Intent intent = new Intent(getActivity(), CampaignActivity.class);
						SkipUtils.skipToCampaign(intent, rankItem);
						startActivity(intent);
					}
				});
			}
		}
		// 将view加入适配器
		pagerAdapter = new CampaignViewPagerAdapter(pagerList);
		viewPager_campaign.setAdapter(pagerAdapter);
		// The placeholder image stays visible while the carousel has no pages.
		if (pagerList.size() > 0) {
			imageView_content_camp_default.setVisibility(View.GONE);
		}
	}
	/**
	 * The tab count comes from arrContentTitles. Tab i must be child i of layout_home_container,
	 * with its label at child 0 and its underline at child 1, and list needs an entry for every
	 * tab index. The selected tab is disabled with a yellow label and underline; the others get a
	 * white label and an rgb(38, 31, 43) underline.
	 */
	private void initTabHost() {
		arrTitles = new RelativeLayout[arrContentTitles.length];
		arrUnderlines = new TextView[arrContentTitles.length];
		arrLabels = new TextView[arrContentTitles.length];
		for (int i = 0; i < arrTitles.length; i++) {
			arrTitles[i] = (RelativeLayout) layout_home_container.getChildAt(i);
			arrTitles[i].setEnabled(true);
			arrTitles[i].setTag(i);
			arrLabels[i] = (TextView) arrTitles[i].getChildAt(0);
			arrLabels[i].setTextColor(Color.rgb(255, 255, 255));
			arrUnderlines[i] = (TextView) arrTitles[i].getChildAt(1);
			arrUnderlines[i].setBackgroundColor(Color.rgb(38, 31, 43));

			arrTitles[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shadows the loop index; the tag supplies the clicked tab's index.
					int i = (Integer) v.getTag();
					for (int j = 0; j < arrTitles.length; j++) {
						arrTitles[j].setEnabled(true);
						arrUnderlines[j].setBackgroundColor(Color.rgb(38, 31, 43));
						arrLabels[j].setTextColor(Color.rgb(255, 255, 255));
					}
					arrTitles[i].setEnabled(false);
					arrLabels[i].setTextColor(Color.rgb(255, 255, 0));
					arrUnderlines[i].setBackgroundColor(Color.rgb(255, 255, 0));
					// Replacing only when the target differs keeps a click on the current tab from
					// recommitting it.
					if (mFragment != list.get(i)) {
						manager.beginTransaction().replace(R.id.content_container, list.get(i)).commit();
						mFragment = list.get(i);
					}
				}
			});
		}
		arrTitles[0].setEnabled(false);
		arrLabels[0].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[0].setBackgroundColor(Color.rgb(255, 255, 0));
	}
	
	public void onMsgNotify(int id){
		// Splits id into a command in the top byte and a 24-bit payload: 0x0A000005 gives what 10
		// and payload 5. The shift keeps the sign, so a top byte of 0x80 or more gives a negative
		// command, which the handler ignores.
		int payload=id&0xFFFFFF;
		int cmd=(id&0xFF000000)>>24;
		try {
			Message msg = new Message();
			msg.what = cmd;
			msg.obj = payload;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onMsgNotify(int id, Object param,String token) {
		Bundle bundle=new Bundle();
		// The handler branches on this token to tell the ING result from the END result.
		bundle.putString("TOKEN",token);
		try {
			Message msg = new Message();
			msg.what = id;
			msg.obj = param;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Indexes dots directly. Pages past the last dot leave every dot enabled.
	 */
	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setEnabled(true);
		}
		if (arg0 < dots.length) {
			dots[arg0].setEnabled(false);
		}
		
	}
	
	@Override
	public void onScroll(int scrollY) {
		// Once scrolling passes the normal title, the floating title stays layout_width pixels
		// below the visible top. With layout_width 150 and the normal title's top at 400, scrollY
		// 100 gives max(250, 400) = 400, while scrollY 300 gives 450.
		int mHeight = layout_width + scrollY;
		mHeight = Math.max(mHeight, myarea_title_nomal_container.getTop());
		myarea_title_top_container.layout(0, mHeight,
				myarea_title_top_container.getWidth(),
				mHeight + myarea_title_top_container.getHeight());
		// Alpha rises linearly and reaches 255 at scrollY 250 in the example above. It is not
		// clamped, so scrollY 300 yields 300 * 255 / 250 = 306.
		int mAlpha = scrollY * 255
				/ (myarea_title_nomal_container.getTop() - layout_width);
		if (titleScrollListener != null) {
			titleScrollListener.onTitleScroll(mAlpha);
		}
	}
	
	/**
	 * Replaces the single static title listener.
	 */
	public static void setOnTitleScrollListener(TitleScrollListener listener) {
		ContentHomeFragment.titleScrollListener = listener;
	}
	
	/**
	 * 加载更多事件响应接口
	 *
	 */
	public interface loadmoreListener{
		public void onLoadmore();
	}
	
	public static interface TitleScrollListener {
		public void onTitleScroll(int alpha);
	}

}
