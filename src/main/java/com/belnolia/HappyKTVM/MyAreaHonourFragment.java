/*
 * Shows a user's honour page: experience and flower bars, level, the experience still needed to
 * level up, and a grid of medals. The user record is read once in onCreate through UserInfoQuery,
 * for the signed-in user when the "userid" argument is -1 and for that id otherwise, and the views
 * are filled in onCreateView. Tapping a medal fills a shared popup with its text, tier, time and
 * image. A touch listener is registered with the MyAreaActivity host so that a touch-down closes
 * that popup, and it is unregistered in onDestroy; the host must be a MyAreaActivity.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.adapter.MyAreaHonorAdapter;
import com.belnolia.HappyKTVM.customview.GridViewForScrollView;
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.UserExperienceView;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.Honor;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;
import com.belnolia.HappyKTVM.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的勋章 fragment
 */
public class MyAreaHonourFragment extends Fragment implements MyAreaHonorAdapter.honorClickListener, View.OnClickListener {

	private MKUserLevelView levelView_myarea_honour;
	private UserExperienceView experienceView_myarea_exp;
	private UserExperienceView experienceView_myarea_flower;
	private TextView textView_myarea_levelup_info;
	private GridViewForScrollView gridView_myarea_honour;

	private UserInfoQuery infoQuery;
	private UserItem userItem;
	/**
	 * Starts empty and is replaced by the user's honours in initUserInfo; the adapter and
	 * onHonorClick both index into it, so positions match the grid.
	 */
	private List<Honor> honorList;               
	private MyAreaHonorAdapter adapter;
	private View popupView;
	private PopupWindow popupWindow;
	
	private ImageView imageView_popup_honor;
	private TextView textView_popup_status;
	private TextView textView_popup_time;
	private TextView textView_popup_info;

	private int userId;
	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;
	
	/**
	 * Called by the host activity for its touches; a touch-down closes the medal popup if it is
	 * open.
	 */
	private MyAreaActivity.MyTouchListener mTouchListener = new MyAreaActivity.MyTouchListener() {

		@Override
		public void onTouchEvent(MotionEvent event) { 
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		VolleySingleton volley = VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();
		mImageLoader = new ImageLoader(mRequestQueue,
				MyImageCache.getInstance(getActivity()));
		Bundle bundle = getArguments();    //获取到绑定好的userid
		// A value of -1 selects the signed-in user; see initQuery.
		userId = bundle.getInt("userid");
		initQuery();
		((MyAreaActivity) getActivity()).registerMyTouchListener(mTouchListener);
	}

	/**
	 * 
	 * 根据获取到的 userItem --对象的数据来装载，动态的转化显示 --我的勋章内容模块
	 */
	private void initUserInfo() {
		// Must run before the adapter is built in onCreateView, since the adapter receives
		// whatever honorList refers to at that moment.
		honorList = userItem.getM_Honor();
		experienceView_myarea_exp.initExperience(userItem.getM_Experience());       
		experienceView_myarea_flower.initExperience(userItem.getM_Flowers());
		levelView_myarea_honour.initLevelView(userItem.getM_Level());
		// Experience still missing; for example, next-level 500 and current 320 give "还差180经验升级".
		int next = userItem.getM_Nextlevelexp() - userItem.getM_Experience();   //需要差的经验
		textView_myarea_levelup_info.setText("还差" + next + "经验升级");
	}

	/**
	 * 初始化数据源 ，当进入我的KKE 的时候传入参数：当前用户id -1 ，如果是查看别人的历史 传入具体 userid
	 */
	private void initQuery() {
		honorList = new ArrayList<Honor>();
		// No listener and an empty token: only the direct getUserInfo result is used here, with no
		// callback.
		infoQuery = new UserInfoQuery(getActivity(), null, "");
		if (userId == -1) {
			userItem = infoQuery.getUserInfo(UserUtil.m_UserId);
		} else {
			userItem = infoQuery.getUserInfo(userId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myarea_honour, container,
				false);
		levelView_myarea_honour = (MKUserLevelView) view
				.findViewById(R.id.levelView_myarea_honour);
		experienceView_myarea_exp = (UserExperienceView) view
				.findViewById(R.id.experienceView_myarea_exp);
		experienceView_myarea_flower = (UserExperienceView) view
				.findViewById(R.id.experienceView_myarea_flower);
		gridView_myarea_honour = (GridViewForScrollView) view
				.findViewById(R.id.gridView_myarea_honour);
		textView_myarea_levelup_info = (TextView) view
		.findViewById(R.id.textView_myarea_levelup_info);
		ImageView imageView_myarea_honour_warning = (ImageView) view
				.findViewById(R.id.imageView_myarea_honour_warning);
		imageView_myarea_honour_warning.setOnClickListener(this);
		
		
		// Without a user record the bars stay unset and the grid is built on the empty list.
		if (userItem != null) {
			initUserInfo();
		}
		adapter = new MyAreaHonorAdapter(getActivity(), honorList);
		gridView_myarea_honour.setAdapter(adapter);
		adapter.setOnHonorClickListener(this);

		initPopupView();
		return view;
	}

	/**
	 * 初始化勋章详细介绍信息框
	 */
	private void initPopupView() {
		popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_honor,
				null);
		// -2 is WRAP_CONTENT for both width and height.
		popupWindow = new PopupWindow(popupView, -2, -2);
		imageView_popup_honor = (ImageView) popupView
				.findViewById(R.id.imageView_popup_honor);
		textView_popup_status = (TextView) popupView
				.findViewById(R.id.textView_popup_status);
		textView_popup_time = (TextView) popupView
				.findViewById(R.id.textView_popup_time);
		textView_popup_info = (TextView) popupView
				.findViewById(R.id.textView_popup_info);
	}

	/**
	 * 点击勋章显示的popupWindow
	 * 
	 * @param position 通过传参已经定位到到底是那个一个 honor ，只需要调用弹出即可
	 */
	@Override
	public void onHonorClick(int position) {
		   /*对应一个honor--中有 具体Title  本身自己的一些情况*/
	       Honor honor = honorList.get(position); 
	       
		   // The popup text is the str pieces of the honour's content, joined with no separator.
		   List<MKTextView.MKTextViewInfo> infoList = honor.getContent();   //获取到关于本勋章的描述内容
		   StringBuffer buffer = new StringBuffer();    //缓存
		   for (int i = 0; i < infoList.size(); i++) 
		   {
			buffer.append(infoList.get(i).str);
		   }
		   //最终显示的文字内容 
		   textView_popup_info.setText(buffer);    
		   if (honor.getHonorStatus() == 1)     //1代表 状态为没有获得
		   {
			 // Status 1 hides the image and tier and shows the no-honour text in the time field.
			 imageView_popup_honor.setVisibility(View.GONE);
			 textView_popup_status.setVisibility(View.GONE);
			 textView_popup_time.setText(R.string.area_no_honor);
		   } 
		   else 
		   {
			   imageView_popup_honor.setVisibility(View.VISIBLE);
			    /*显示获得的层级還有獲得时间*/  
			   ShowHonorStatus(honor);
			   // Only obtained honours show a time and load their image at most 200x200, with
			   // default_honour_kke as both placeholder and error image.
			   textView_popup_time.setText(GetTimeUtil.getFormatTime(honor.getTime()));  
			   mImageLoader.get(honor.getImageUrl(),
						ImageLoader.getImageListener(imageView_popup_honor,
								R.drawable.default_honour_kke,
								R.drawable.default_honour_kke),200,200);
		  }
		   popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	
	/**
	 * 显示honor获得的层级
	 */
	private void ShowHonorStatus(Honor honor){
		// Statuses 2, 3 and 4 map to copper, silver and gold; any other value keeps the
		// not-obtained label.
		String status = getResources().getString(R.string.myarea_honor_notget);
		switch (honor.getHonorStatus()) { 
		case 2:       //铜
			status = getResources().getString(R.string.myarea_honor_copper);
			break;
		case 3:       //银
			status = getResources().getString(R.string.myarea_honor_silver);
			break;
		case 4:       //金
			status = getResources().getString(R.string.myarea_honor_gold);
			break;

		default:
			break;
		}
		textView_popup_status.setText(status);
		// Made visible again because a previously shown not-obtained honour may have hidden it.
		textView_popup_status.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_myarea_honour_warning: // 点击头顶警告

		   Intent intent=new Intent(getActivity(), WebViewActivity.class);
		   // Opens the honour rules page in WebViewActivity with a fixed title.
		   intent.putExtra("title", "勋章说明");
		   intent.putExtra("url", UrlControl.m_HonorDesUrl);
		   startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	//注意 要注册 监听感应者   解绑
	@Override
	    public void onDestroy() {
	        // Removing the listener from the host stops it from reaching the popup of a destroyed
	        // fragment.
	        super.onDestroy();
	        // 解绑界面
	        ((MyAreaActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
	    }
}
