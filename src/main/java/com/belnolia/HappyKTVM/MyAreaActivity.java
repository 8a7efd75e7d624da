/*
 * Shows a user's profile page, either the logged-in user's own page or another user's, by
 * comparing the "userid" intent extra with UserUtil.m_UserId. Three UserInfoQuery objects report
 * back through the onMsgNotify callbacks, which post to m_Handler so results are handled on the
 * main thread and routed by token. A tab strip swaps fragments in a container below the header,
 * and onScroll keeps a copy of that strip pinned once it would scroll off. Lifting a finger at the
 * bottom of the scroll view triggers the shared load-more listener.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.customview.CircleHeadTask;
import com.belnolia.HappyKTVM.customview.CircleImageView;
import com.belnolia.HappyKTVM.customview.HorizontalActivity;
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.TitleScrollView;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.ImageUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAreaActivity extends HorizontalActivity implements TitleScrollView.OnScrollListener,MyListener,View.OnClickListener{

	private TitleScrollView titleScrollView_myarea;
	private UserItem userItem;
	private TextView[] arrLabels;
	private TextView[] arrUnderlines;
	private RelativeLayout[] arrTitles;

	private String[] arrMyAreaTitles;
	private LinearLayout layout_myarea_container;
	private LinearLayout myarea_title_nomal_container;
	private LinearLayout myarea_title_top_container;
	private FrameLayout framelayout_myarea;
	private ImageView imageView_myarea_sex;
	private RelativeLayout myarea_background;
	private List<UserItem.PicInfo> picList=null;
	private TextView textView_otherarea_follow;
	private CircleImageView imageView_myarea_circlehead;
	/**
	 * Id of the user whose page is shown, or -1 when the intent carries no "userid" extra.
	 */
	private int userId;
	/**
	 * Each query is built with its own token, so m_Handler can tell which request finished.
	 */
	private UserInfoQuery infoQuery;
	private UserInfoQuery picQuery;
	private UserInfoQuery followQuery;
	/**
	 * Static, so one listener is shared by every instance of this activity; it is cleared when an
	 * instance is destroyed. The last setOnLoadmoreListener call wins.
	 */
	private static loadmoreListener loadmoreListener;
	/**
	 * Kept so onDestroy can cancel the head download while it is still running.
	 */
	private CircleHeadTask headTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_area);
		userId=getIntent().getIntExtra("userid", -1);
		initView();
	}

	private void initView() {
		picQuery=new UserInfoQuery(this,this,"user_pic");
		followQuery=new UserInfoQuery(this,this,"user_follow");
		infoQuery=new UserInfoQuery(this,this,"user_info");
		// If this is null, the user fields stay unset until the "user_info" message arrives and
		// m_Handler calls initUserInfo.
		userItem=infoQuery.getUserInfo(userId);

		textView_otherarea_follow=(TextView)findViewById(R.id.textView_otherarea_follow);
		imageView_myarea_circlehead=(CircleImageView)findViewById(R.id.imageView_myarea_circlehead);
		myarea_background=(RelativeLayout)findViewById(R.id.myarea_background);
		titleScrollView_myarea=(TitleScrollView)findViewById(R.id.titleScrollView_myarea);
		myarea_title_nomal_container=(LinearLayout)findViewById(R.id.myarea_title_nomal_container);
		myarea_title_top_container=(LinearLayout)findViewById(R.id.myarea_title_top_container);
		layout_myarea_container=(LinearLayout)findViewById(R.id.layout_myareatitle_container);
		framelayout_myarea=(FrameLayout)findViewById(R.id.framelayout_myarea);
		imageView_myarea_sex=(ImageView)findViewById(R.id.imageView_myarea_sex);
		// Must run after textView_otherarea_follow is found above, since it sets that view's
		// visibility.
		JudgeIfMyArea();
		titleScrollView_myarea.setOnScrollListener(this);

		// Re-pins the top title strip after every layout pass, so its position is right even
		// before any scroll happens.
		findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				onScroll(titleScrollView_myarea.getScrollY());
			}
		});
		if(userItem!=null){
			initUserInfo();
		}
		// The length of this array sets how many tab views initTabHost reads from the container.
		arrMyAreaTitles=getResources().getStringArray(R.array.arrMyAreaTitles);
		initTabHost();
		// Tab 0 matches the tab that initTabHost marks as selected.
		ChangeFragment(0);

		titleScrollView_myarea.smoothScrollTo(0, 0);
		titleScrollView_myarea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift is checked, so one gesture asks for more data at most once.
				if(event.getAction()==MotionEvent.ACTION_UP){
					int mLastY=titleScrollView_myarea.getScrollY();
					// True when the view is scrolled to the bottom: content 2000 px tall in a 1200
					// px scroll view gives a threshold of 800.
					if(mLastY>=(framelayout_myarea.getHeight()-titleScrollView_myarea.getHeight())){
						if(loadmoreListener!=null){
							loadmoreListener.onLoadmore();
						}
					}
				}
				// Returning false lets the scroll view still handle the event itself.
				return false;
			}
		});
		textView_otherarea_follow.setOnClickListener(this);
	}

	private void JudgeIfMyArea() {
		// On another user's page the collect, coins and edit controls are hidden and the follow
		// button is shown; on the own page only the follow button is hidden.
		if(userId!=UserUtil.m_UserId){
			((RelativeLayout)findViewById(R.id.layout_myarea_collect)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.layout_myarea_coins)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.line_myarea_coins)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.imageView_myarea_edit)).setVisibility(View.GONE);
			textView_otherarea_follow.setVisibility(View.VISIBLE);
		}else{
			textView_otherarea_follow.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		((TextView)findViewById(R.id.textView_myarea_name)).setText(userItem.getM_UserName());//设置用户名
		((TextView)findViewById(R.id.textView_myarea_age)).setText(userItem.getM_Age()+getResources().getString(R.string.myarea_age));//设置年龄
		((TextView)findViewById(R.id.textView_myarea_address)).setText(userItem.getM_Origen());//设置地址
		//设置鲜花数
		((TextView)findViewById(R.id.textView_myarea_flower)).setText(userItem.getM_Flowers()+"");
		//设置关注数
		((TextView)findViewById(R.id.count_myarea_follows)).setText(userItem.getM_Follows()+"");
		//设置粉丝数
		((TextView)findViewById(R.id.count_myarea_fans)).setText(userItem.getM_Fans()+"");
		//获取虾币数
		((TextView)findViewById(R.id.count_myarea_coins)).setText(userItem.getM_Coins()+"");
		//获取等级
		((MKUserLevelView)findViewById(R.id.levelView_myarea_container)).initLevelView(userItem.getM_Level());

		// Sex value 1 hides the sex icon; any other value shows it.
		if(userItem.getM_Sex()==1){
			imageView_myarea_sex.setVisibility(View.GONE);
		}else{
			imageView_myarea_sex.setVisibility(View.VISIBLE);
		}

		// An empty or null URL uses the bundled default head; otherwise the task loads the image
		// through the shared cache and passes it to LoadImage.
		if(TextUtils.isEmpty(userItem.getM_PhotoUrl())){
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.default_head);
			LoadImage(bitmap);
		}else{
			headTask=new CircleHeadTask(imageView_myarea_circlehead, userItem.getM_PhotoUrl(), MyImageCache.getInstance(this),new CircleHeadTask.OnImageDownloadListener() {
				@Override
				public void onImageDownload(Bitmap bitmap) {
					LoadImage(bitmap);
				}
			});
			headTask.execute();
		}
		// 0 means not followed, so the button offers to follow; any other value offers to cancel.
		if(userItem.getM_Followed()==0){
			textView_otherarea_follow.setText(R.string.myarea_other_follow);
		}else{
			textView_otherarea_follow.setText(R.string.myarea_other_cancel_follow);
		}
		initPic();
	}

	/**
	 * 初始化照片
	 */
	private void initPic() {
		// The first call only starts the picture request; once m_Handler stores the "user_pic"
		// result and calls back here, the list is non-null and its size goes to the picture count.
		if(picList==null){
			picList=picQuery.m_GetPicInfo(userId,1);
		}else{
			((TextView)findViewById(R.id.count_myarea_pics)).setText(picList.size()+"");
		}
	}

	/**
	 * 切换Fragment，根据tabId显示对应的Fragment
	 * @param tabId
	 */
	private void ChangeFragment(int tabId) {
		// Each call builds a new fragment and replaces whatever is in the works container, so a
		// tab keeps no state across switches.
		FragmentManager mFragmentManager=getSupportFragmentManager();
		Fragment m_CurrentFragment=null;
		Bundle bundle=new Bundle();
		switch (tabId) {
		// Tabs 0 and 1 both show works and differ only in songType (4 or 6); the id check picks
		// the own-user or the other-user fragment.
		case 0:
			bundle.putInt("songType", 4);
			bundle.putInt("userid", userId);
			if(userId==UserUtil.m_UserId){
				m_CurrentFragment=new MyAreaWorksFragment();
			}else{
				m_CurrentFragment=new OtherAreaWorksFragment();
			}
			break;
		case 1:
			bundle.putInt("songType", 6);
			bundle.putInt("userid", userId);
			if(userId==UserUtil.m_UserId){
				m_CurrentFragment=new MyAreaWorksFragment();
			}else{
				m_CurrentFragment=new OtherAreaWorksFragment();
			}
			break;
		// On the own page tab 2 shows works with songType 7; for another user it shows the honour
		// fragment, the same one tab 3 always shows.
		case 2:
			bundle.putInt("userid", userId);
			if(userId==UserUtil.m_UserId){
				bundle.putInt("songType", 7);
				m_CurrentFragment=new MyAreaWorksFragment();
			}else{
				m_CurrentFragment=new MyAreaHonourFragment();
			}
			break;
		case 3:
			bundle.putInt("userid", userId);
			m_CurrentFragment=new MyAreaHonourFragment();
			break;

		default:
			break;
		}
		m_CurrentFragment.setArguments(bundle);
		mFragmentManager.beginTransaction().replace(R.id.layout_myarea_works_container, m_CurrentFragment).commit();
	}

	/**
	 * 初始化控件
	 */
	private void initTabHost() {

		// The three arrays are parallel and indexed by tab position.
		arrTitles=new RelativeLayout[arrMyAreaTitles.length];
		arrUnderlines=new TextView[arrMyAreaTitles.length];
		arrLabels=new TextView[arrMyAreaTitles.length];

		for(int mIndex=0;mIndex<arrTitles.length;++mIndex){
			// Expects the container to hold at least as many children as titles, each a
			// RelativeLayout with the label at child 0 and the underline at child 1.
			arrTitles[mIndex]=(RelativeLayout)layout_myarea_container.getChildAt(mIndex);
			arrTitles[mIndex].setEnabled(true);
			// The index stored as the tag lets the click listener tell which tab was tapped.
			arrTitles[mIndex].setTag(mIndex);
			arrLabels[mIndex]=(TextView)arrTitles[mIndex].getChildAt(0);
			arrLabels[mIndex].setTextColor(Color.rgb(255, 255, 255));
			arrUnderlines[mIndex]=(TextView)arrTitles[mIndex].getChildAt(1);
			arrUnderlines[mIndex].setBackgroundColor(Color.rgb(50, 41, 56));
			arrTitles[mIndex].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int mTabIndex=(Integer)v.getTag();
					// Resets every tab to white text and a dark underline before marking the
					// chosen one in yellow.
					for(int i=0;i<arrTitles.length;++i){
						arrTitles[i].setEnabled(true);
						arrUnderlines[i].setBackgroundColor(Color.rgb(50, 41, 56));
						arrLabels[i].setTextColor(Color.rgb(255, 255, 255));
					}
					// A disabled view fires no clicks, so tapping the active tab again does not
					// rebuild its fragment.
					arrTitles[mTabIndex].setEnabled(false);
					arrLabels[mTabIndex].setTextColor(Color.rgb(255, 255, 0));
					arrUnderlines[mTabIndex].setBackgroundColor(Color.rgb(255, 255, 0));
					ChangeFragment(mTabIndex);
				}
			});
		}

		// Marks tab 0 as selected to match the fragment that initView shows first.
		arrTitles[0].setEnabled(false);
		arrLabels[0].setTextColor(Color.rgb(255, 255, 0));
		arrUnderlines[0].setBackgroundColor(Color.rgb(255, 255, 0));

	}

	//加载背景和头像
	private void LoadImage(Bitmap bitmap) {
		imageView_myarea_circlehead.setImageBitmap(bitmap);
		// The same bitmap, blurred, becomes the header background, so head and background change
		// together.
		Drawable drawable=ImageUtil.BlurImages(bitmap, getApplicationContext());
		myarea_background.setBackgroundDrawable(drawable);
	}

	//点击事件的回调
	public void clickReturn(View v){
		// The return button finishes the page; edit opens the editor with request 1001 only on the
		// own page, otherwise it shows a toast.
		switch (v.getId()) {
		case R.id.imageView_myarea_return:
			finish();
			break;
		case R.id.imageView_myarea_edit:
			if(userId==UserUtil.m_UserId){
				Intent intent=new Intent(MyAreaActivity.this, MyAreaEditActivity.class);
				startActivityForResult(intent, 1001);
			}else{
				Toast.makeText(this, getResources().getString(R.string.myarea_no_login), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code must both match: 1001 re-reads the user item after editing, and
		// 1002 re-requests pictures after any screen opened by clickButton.
		if(requestCode==1001&&resultCode==1001){
			userItem=infoQuery.m_GetUserItem(userId,1);
		}else if(requestCode==1002&&resultCode==1002){
			picQuery.m_GetPicInfo(userId,1);
		}
	}
	/**
	 * 滚动改变头标题
	 */
	@Override
	public void onScroll(int scrollY) {

		// The strip stays at the normal title's top until the scroll passes it, then follows the
		// scroll: with the normal title at 600, scrollY 200 places it at 600 and scrollY 800
		// places it at 800.
		int translationY=Math.max(scrollY, myarea_title_nomal_container.getTop());

		myarea_title_top_container.layout(0, translationY, myarea_title_top_container.getWidth(), 
				translationY+myarea_title_top_container.getHeight());
	}

	//让父容器可以处理滑动事件
	private ArrayList<MyTouchListener> myTouchListeners=new ArrayList<MyAreaActivity.MyTouchListener>();

	public void registerMyTouchListener(MyTouchListener listener){
		myTouchListeners.add(listener);
	}

	public void unRegisterMyTouchListener(MyTouchListener listener){
		myTouchListeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every registered listener sees each event before normal dispatch, and none of them can
		// stop it.
		for(MyTouchListener listener:myTouchListeners){
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}


	public interface MyTouchListener{
		void onTouchEvent(MotionEvent event);
	}

	private Handler m_Handler = new Handler()
	{ 

	    @Override
	    public void handleMessage(Message msg) 
	    { String token = msg.getData().getString("TOKEN");
	        // Message 10 means a query finished and the token says which one; message 1 carries an
	        // error value that is turned into text.
	        switch(msg.what)
	        { 
	            case 10:
	                if ("user_info".equals(token))
	                {
	                    userItem = infoQuery.getUserInfo(userId);
	                    if (userItem != null)
	                    {
	                    	initUserInfo();
	                    }
	                }else if ("user_follow".equals(token))
	                {
	                    // After a follow or unfollow the user item is re-read, which updates the
	                    // followed flag that onClick checks.
	                    userItem = infoQuery.m_GetUserItem(userId, 1);
	                    //关注之后的一些状态变换
	                }else if ("user_pic".equals(token))
	                {
	                    picList = picQuery.m_GetPicInfo(userId);
	                    initPic();
	                }
	                break;
	            case 1:
	                String m_ErrDesc = UrlControl.GetErrorString(msg.obj.toString());
	                // Blank error text shows no toast.
	                if (m_ErrDesc.trim().length() > 0)
	                {
	                    Toast.makeText(getApplicationContext(), m_ErrDesc.trim(), Toast.LENGTH_SHORT).show();
	                }
	                break;
	        }
	    }
	};
	
	@Override
	public void onMsgNotify(int n){
		// Splits a packed int: the top 8 bits become the message type and the low 24 bits the
		// payload, so 0x0A000005 gives what 10 and obj 5.
		int dwMsg = n&0xffffff;
		int dwWhat = (n&0xff000000)>>24;
		try{
			Message message = new Message();
			message.what = dwWhat;
			message.obj = dwMsg;
			// The handler was created on the main thread, so posting to it moves view updates onto
			// that thread.
			m_Handler.sendMessage(message);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	   @Override
	    public void onMsgNotify(int nMsgId, Object pMsg, String strToken)
	    { 
	        // The token travels in the message bundle so handleMessage can route the result.
	        Bundle bundle = new Bundle();
	        bundle.putString("TOKEN", strToken);
	        try
	        { 
	            Message msg = new Message();
	            msg.what = nMsgId;
	            msg.obj = pMsg;
	            msg.setData(bundle);
	            m_Handler.sendMessage(msg);
	        }
	        catch (Exception e)
	        { 
	            e.printStackTrace();
	        }
	    }

	/**
	 * onLoadmore fires from the scroll view's touch listener when a drag ends at the bottom.
	 */
	public static void setOnLoadmoreListener(loadmoreListener listener){
		loadmoreListener=listener;
	}
	public interface loadmoreListener{
		void onLoadmore();
	}

	/**
	 * 关注点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_otherarea_follow:
			// Nothing is sent until the user info has loaded; the result returns with the
			// "user_follow" token.
			if(userItem!=null){
				if(userItem.getM_Followed()==0){
					followQuery.m_Follow(userId);
				}else{
					followQuery.m_Unfollow(userId);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 功能按钮的点击事件，实现ListView和图片的跳转。
	 */
	public void clickButton(View view){
		// Every target gets the "userId" extra and is started with request 1002, which
		// onActivityResult uses to refresh pictures.
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putInt("userId", userId);
		switch (view.getId()) {
		case R.id.layout_area_follows:
			intent.setClass(MyAreaActivity.this, FollowsActivity.class);
			bundle.putBoolean("isShop", false);//false表示启动用户的关注而不是商家的关注
			bundle.putInt("songType", 1);//1表示关注的用户，2表示粉丝
			break;
		case R.id.layout_area_pics:
			intent.setClass(this,PhotoAlbumActivity.class);
			break;
		case R.id.layout_area_fans:
			intent.setClass(this, FollowsActivity.class);
			bundle.putBoolean("isShop", false);//false表示启动用户的关注而不是商家的关注
			bundle.putInt("songType", 2);//1表示关注的用户，2表示粉丝
			break;
		// The coins screen gets only the "userId" extra.
		case R.id.layout_myarea_coins:
			intent.setClass(this,MyCoinActivity.class);
		default:
			break;
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener so it is not called after this page is gone.
		loadmoreListener=null;
		// Only a task that is still running is cancelled.
		if(headTask!=null&&headTask.getStatus()==AsyncTask.Status.RUNNING){
			headTask.cancel(true);
		}
	}
}
