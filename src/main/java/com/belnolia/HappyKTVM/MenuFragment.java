/*
 * Drives the side menu that shows the login state and opens other screens. onCreate builds a
 * UserUtil, also stored in IMKSystem.mUserUtil, and a UserInfoQuery, both reporting back to this
 * fragment as MyListener. It also hooks logout and login listeners and registers a receiver for
 * the login broadcast. Results arrive through onMsgNotify, which wraps them in Messages for
 * m_Handler: type 10 loads the profile into the views and type 1 shows an error toast.
 * CheckLoginState either logs in again with stored credentials or shows the logged-out look.
 */
package com.belnolia.HappyKTVM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.customview.CircleHeadTask;
import com.belnolia.HappyKTVM.customview.CircleImageView;
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.LoginUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.UserUtil;

public class MenuFragment extends Fragment implements View.OnClickListener,MyListener {
	private TextView textView_head_name;
	private CircleImageView imageView_head_pic;
	private UserVipView imageView_menu_level;
	private MKUserLevelView menu_level_container;
	/**
	 * The id passed to getUserInfo; it is refreshed from userUtil before each query.
	 */
	private long m_UserId;
	private UserItem m_UserItem;
	private boolean checkLogin;
	/**
	 * Tags user-info replies so the handler can tell them from replies tagged "login_token".
	 */
	private final String USERINFO_TOKEN = "userinfo";
	private UserInfoQuery m_UserQuery;
	private UserUtil userUtil;
	/**
	 * Decides whether the mine entry and the avatar open MyAreaActivity or LoginActivity. It
	 * becomes true only when getUserInfo gets a non-null user and false on logout.
	 */
	private boolean isLogin = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		IMKSystem.mUserUtil=userUtil=new UserUtil(getActivity(), this, "login_token");
		m_UserQuery = new UserInfoQuery(getActivity(), MenuFragment.this, USERINFO_TOKEN);
		userUtil.setOnLogoutListener(new UserUtil.logoutListener() {		
			@Override
			public void onLogoutListener() {
				Log.d("", "--->>登出了");
				CheckLoginState();
				isLogin = false;
			}
		});
	    // Registered here and unregistered in onDestroy, so the receiver lives as long as this
	    // fragment.
	    registerBoradcastReceiver();
		LoginUtil loginUtil = LoginUtil.getInstance();
		// LoginUtil is shared through getInstance, and a login reported there re-runs
		// CheckLoginState.
		loginUtil.setOnIsLoginListener(new LoginUtil.isLoginListener() {		
			@Override
			public void loginListener() {						
				CheckLoginState();
				Log.d("", "--->>登录了");
			}
		});
	}
	
    private void registerBoradcastReceiver(){   
           IntentFilter myIntentFilter = new IntentFilter();   
           myIntentFilter.addAction("com.belnolia.HappyKTVM.login");   
           //注册广播        
           getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);   
 } 
	
	/**
	 * With stored credentials it starts a login whose reply comes back later as message type 10
	 * tagged "login_token". Otherwise it resets the avatar, name and level views, so the views
	 * must already exist.
	 */
	private void CheckLoginState(){
        checkLogin	=	userUtil.checkLogin();
		if(checkLogin){
			userUtil.login(userUtil.m_GetUidStr(), userUtil.m_GetPwd());
		}else{
			imageView_head_pic.setImageResource(R.drawable.default_head);
			textView_head_name.setText("未登录");
			imageView_menu_level.setVisibility(View.GONE);
			menu_level_container.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_menu, container, false);
		TextView textView_menu_remote=(TextView) view.findViewById(R.id.textView_menu_remote);
		LinearLayout layout_menu_add=(LinearLayout) view.findViewById(R.id.layout_menu_add);
		LinearLayout layout_menu_mine=(LinearLayout) view.findViewById(R.id.layout_menu_mine);
		LinearLayout layout_menu_order=(LinearLayout) view.findViewById(R.id.layout_menu_order);
		LinearLayout layout_menu_list=(LinearLayout) view.findViewById(R.id.layout_menu_list);
		LinearLayout layout_menu_give=(LinearLayout) view.findViewById(R.id.layout_menu_give);
		LinearLayout layout_menu_more=(LinearLayout) view.findViewById(R.id.layout_menu_more);
		textView_head_name = (TextView) view.findViewById(R.id.textView_head_name);
		imageView_head_pic = (CircleImageView) view.findViewById(R.id.imageView_head_pic);
		menu_level_container = (MKUserLevelView) view.findViewById(R.id.menu_level_container);
		imageView_menu_level = (UserVipView) view.findViewById(R.id.imageView_menu_level);	
		// Runs only after all view fields are assigned, since CheckLoginState writes to them.
		CheckLoginState();
		layout_menu_give.setOnClickListener(this);
		layout_menu_list.setOnClickListener(this);
		layout_menu_order.setOnClickListener(this);		
		layout_menu_add.setOnClickListener(this);
		layout_menu_mine.setOnClickListener(this);
		layout_menu_more.setOnClickListener(this);
		textView_menu_remote.setOnClickListener(this);
		imageView_head_pic.setOnClickListener(this);
		return view;
	}	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_menu_remote:
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_menu_add:
			intent = new Intent(getActivity(), AddFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_menu_mine:
			if(isLogin){
				intent = new Intent(getActivity(), MyAreaActivity.class);
				// The static user id is narrowed to int for the extra.
				intent.putExtra("userid", (int)UserUtil.m_UserId);
				startActivity(intent);
			}else{
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}			
			break;
		case R.id.layout_menu_order:
			intent = new Intent(getActivity(), OrderActivity.class);
			startActivity(intent);			
			break;
		case R.id.layout_menu_list:
			intent = new Intent(getActivity(), RankActivity.class);
			startActivity(intent);			
			break;
		case R.id.layout_menu_give:
			intent = new Intent(getActivity(), CampActivity.class);
			startActivity(intent);			
            break;
		case R.id.layout_menu_more:
			intent = new Intent(getActivity(), MoreActicity.class);
			startActivity(intent);
			break;
		case R.id.imageView_head_pic:
			if(isLogin){
				intent = new Intent(getActivity(), MyAreaActivity.class);
				intent.putExtra("userid", (int)UserUtil.m_UserId);
				startActivity(intent);
			}else{
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}			
			break;
		}
	}	
	private void getUserInfo(){
		// A null result leaves the views and isLogin unchanged.
		m_UserItem = m_UserQuery.getUserInfo(m_UserId);
		if(m_UserItem!=null){
			final String picUrl = m_UserItem.getM_PhotoUrl();
			String name = m_UserItem.getM_UserName();
			UserUtil.m_SetNickName(name);
			// The avatar is fetched only for a non-empty URL; CircleHeadTask loads it with
			// MyImageCache and the callback sets the bitmap.
			if(!TextUtils.isEmpty(picUrl)){
				CircleHeadTask circleHeadTask = new CircleHeadTask(imageView_head_pic, picUrl,MyImageCache.getInstance(getActivity()),
						new CircleHeadTask.OnImageDownloadListener() {
							public void onImageDownload(Bitmap bitmap) {
								imageView_head_pic.setImageBitmap(bitmap);
							}
						});
				circleHeadTask.execute();
			}
			menu_level_container.setVisibility(View.VISIBLE);
			imageView_menu_level.setVisibility(View.VISIBLE);
			imageView_menu_level.initVipView(m_UserItem.getM_Vip());
			textView_head_name.setText(name);
			menu_level_container.initLevelView(m_UserItem.getM_Level());
			isLogin = true;
		}		
	}
	@Override
	public void onMsgNotify(int n) {
       // low 24 bits carry the payload, high 8 bits the message type
       int obj=n & 0xFFFFFF;
       // The shift is signed, so a type byte above 127 yields a negative what. For example,
       // 0x0A000005 gives what 10 and obj 5.
       int what=(n & 0xFF000000) >> 24;
       try
       {
               Message msg = new Message();
               msg.what=what;
               msg.obj=obj;
               m_Handler.sendMessage(msg);
       }
       catch(Exception e)
       {
               e.printStackTrace();
       }
	}
	@Override
	public void onMsgNotify(int n, Object obj, String token) {
       try
       {
    	   Bundle data=new Bundle();
    	   // The token rides in the message data, where the handler reads it to tell login replies
    	   // from user-info replies.
    	   data.putString("token", token);
           Message msg = new Message();
           msg.what=n;
           msg.obj=obj;
           msg.setData(data);
           m_Handler.sendMessage(msg);
       }
       catch(Exception e)
       {
               e.printStackTrace();
       }
	}
    private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
        	Bundle bundle=msg.getData();
        	// Messages from onMsgNotify(int) carry no data, so token is null for them.
        	String token=bundle.getString("token");
            switch(msg.what) {
            case 1:
	            // The error text is derived from obj; the toast appears only when the text is not
	            // blank and the fragment is attached.
	            String errorStr = UrlControl.GetErrorString(msg.obj.toString());
	            if(errorStr.trim().length() > 0 && getActivity()!=null)
					Toast.makeText(getActivity(), errorStr.trim(), Toast.LENGTH_SHORT).show();
                break;
            case 10:
            	// After a login reply the uid is taken from userUtil before the profile query; any
            	// other token queries with the current m_UserId.
            	if("login_token".equals(token)) {
					m_UserId = Long.valueOf(userUtil.m_GetUid());
					m_UserItem = m_UserQuery.getUserInfo(m_UserId);
					getUserInfo();
				} else {
					getUserInfo();
				}
                break;
            }
        }
    };
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {   
          @Override  
          public void onReceive(Context context, Intent intent) {   
               String action = intent.getAction();   
               // A login broadcast refreshes the profile through the same getUserInfo path as a
               // type 10 reply.
               if(action.equals("com.belnolia.HappyKTVM.login")){   
                	   m_UserId = userUtil.m_GetUid(); // the id just logged in (else 0 after a first login)
                	   getUserInfo();
               }
          }
    };   
}
