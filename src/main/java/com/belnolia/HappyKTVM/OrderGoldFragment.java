/*
 * Lists shop items with OrderVipAdapter, shows the user's coin balance, and runs a gift flow. Two
 * queries report through the same MyListener callbacks, and the TOKEN placed in the message bundle
 * tells the handler whether a shop page or user info has arrived. Gifting works in steps: the
 * adapter's send action stores the product and opens FollowsActivity for result 1005, the returned
 * userid and name fill a popup, and confirming the popup opens OrderPayMethodActivity with that
 * product and recipient. Pages build up in totalList, which the adapter shares.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.OrderVipAdapter;
import com.belnolia.HappyKTVM.dataservice.ShopQuery;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.Product;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class OrderGoldFragment extends Fragment implements MyListener{
	private ListView listView_order_gold;
	private TextView textView_order_gold_my;
	private PopupWindow popupWindow;       //赠劵popupwindow
	private TextView textView_shop_send; //赠劵人名字

	private RequestQueue mRequestQueue;
	private OrderVipAdapter adapter;
	 
	    private List<Object> productList;   //存放分页查询出来的商品
		private ShopQuery shopQuery;
		private UserInfoQuery userQuery;
	    private List<Object> totalList;          //存放所有商品
		private UserItem userItem;
	    private final int LIST_PAGE_SIZE = 9;  //每页大小
	    private int currentPage = 0;
		/**
		 * Each query gets one of these tokens and echoes it back through onMsgNotify, where it
		 * routes command 10.
		 */
		private final static String USER_TOKEN="token_user";
		private final static String SHOP_TOKEN="token_shop";
	    /**
	     * Set by the adapter's send callback before the friend picker opens, and read again when
	     * the popup's OK button starts payment.
	     */
	    private Product product; //选中赠送的商品
		/**
		 * Filled from the picker result; it stays 0 until a friend has been picked.
		 */
		private int userid; //赠送的对象
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VolleySingleton volley=VolleySingleton.getInstance(getActivity());
		mRequestQueue=volley.getRuquestQueue(); 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_order_gold, container, false);
		listView_order_gold=(ListView) view.findViewById(R.id.listView_order_gold);
		textView_order_gold_my=(TextView) view.findViewById(R.id.textView_order_gold_my);
		initQuery();
		initView();
		return view;
	}
	private void initView() {
		// Built over the same totalList the handler appends to, so initQuery must run first.
		adapter=new OrderVipAdapter(totalList, getActivity(), mRequestQueue);
		listView_order_gold.setAdapter(adapter);
		// The popup is built once and reused for every gift; it appears only after the picker
		// returns a friend.
		initPopupView();  
		
		//获取赠送人信息，并且弹出msgBox
		adapter.setOnSendListener(new OrderVipAdapter.sendListener() {
			@Override
			public void onSendListener(View v, Product prod) {
				product=prod;
				selectPerson();	
			}
		}); 
	}
	/**
	 * 选择赠送对象
	 */
	private void selectPerson() {
		Intent intent_follows = new Intent(getActivity(), FollowsActivity.class);   //跳转好友列表
		SkipUtils.redayToFollows(intent_follows, true);
	    // onActivityResult matches 1005, and the popup opens only if the picker also returns
	    // result code 1005.
	    startActivityForResult(intent_follows, 1005);
	}
   private void initPopupView() {
	   //加载赠劵popupwindow
		View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_shop_send, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView textView_shop_send_cancel = (TextView) popupView.findViewById(R.id.textView_shop_send_cancel);
		TextView textView_shop_send_ok = (TextView) popupView.findViewById(R.id.textView_shop_send_ok);
		LinearLayout layout_shoo_send_outside = (LinearLayout) popupView.findViewById(R.id.layout_shoo_send_outside);
		ImageView imageView_shop_send_friend = (ImageView) popupView.findViewById(R.id.imageView_shop_send_friend);
		textView_shop_send = (TextView) popupView.findViewById(R.id.textView_shop_send);
		// 选择赠送好友
		imageView_shop_send_friend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
					// Lets the user pick a different friend from inside the popup; the new result
					// refills the name and shows the popup again.
					selectPerson();	
			}
		});
		// 点击赠劵取消区域，关闭赠劵popupwindow
		layout_shoo_send_outside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 取消赠送
		textView_shop_send_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 确定赠送
		textView_shop_send_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Dismissed before leaving, so the popup is not still over the list when the user
				// comes back.
				popupWindow.dismiss();  
				
				//跳转付款页面
				Intent intent_pay_method=new Intent(getActivity(),OrderPayMethodActivity.class);
				// Passes the product chosen most recently in the adapter and the recipient
				// returned by the picker.
				SkipUtils.redayToPayMethod(intent_pay_method,product, userid);
				startActivity(intent_pay_method);
			}
		});
   }
	/**
	 * 初始化查询信息
	 */
	private void initQuery() {
		totalList = new ArrayList<Object>();
		//获取商品列表
		shopQuery = new ShopQuery(getActivity(), this, 3,0, "", LIST_PAGE_SIZE, SHOP_TOKEN);
		//获取自己账户信息
		userQuery = new UserInfoQuery(getActivity(), this, USER_TOKEN);
		// Reads user info straight away; if it is null, the balance is filled in later when the
		// USER_TOKEN callback arrives.
		userItem = userQuery.getUserInfo(UserUtil.m_UserId);
		if(userItem!=null){
			textView_order_gold_my.setText(new StringBuilder().append(userItem.getM_Coins()).toString());
		}
		// Rows are not added here; the shop page is appended when command 10 arrives with
		// SHOP_TOKEN.
		productList = shopQuery.getOnePage(currentPage);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 1005, so any other result, such as a cancelled picker, leaves the
		// popup hidden.
		if (requestCode == 1005
				&& resultCode == 1005) {
			Bundle bundle = data.getExtras();
			userid=bundle.getInt("userid");
			textView_shop_send.setText(bundle.getString("name"));
			// The list serves only as the window anchor; CENTER with zero offsets places the popup
			// in the middle of that window.
			popupWindow.showAtLocation(listView_order_gold,
					Gravity.CENTER, 0, 0);
		}
	}
	// 构造Handler对象
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The token set by the three-argument onMsgNotify tells which query answered.
			String TOKEN=msg.getData().getString("TOKEN");
			switch (msg.what) {
			case 10:
				if(TOKEN.equals(SHOP_TOKEN)){
					if (shopQuery != null) {
						productList = shopQuery.getOnePage(currentPage);
						// Appends, so pages pile up in the order their results arrive.
						totalList.addAll(productList); // 存放查询出来的商品信息
						adapter.notifyDataSetChanged();
					}
				}else if(TOKEN.equals(USER_TOKEN)){
					// 用户信息
					if (userQuery != null) {
						// 获取用户信息
						userItem = userQuery.getUserInfo(UserUtil.m_UserId);
						// The StringBuilder turns the coin value into text whatever its numeric
						// type.
						textView_order_gold_my.setText(new StringBuilder().append(userItem.getM_Coins()).toString());
					}
				}

				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onMsgNotify(int what) {
		int command = what;
		int value = command & 0x00FFFFFF;
		// The top byte is the command and the low 24 bits the value, e.g. 0x0A000005 gives cmd 10,
		// value 5; a top byte of 0x80 or more comes out negative.
		int cmd = (command & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = cmd;
			msg.obj = value;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMsgNotify(int what, Object cmd, String TOKEN) {
		try {
			Bundle data=new Bundle();
			data.putString("TOKEN", TOKEN);
			Message msg = new Message();
			// The token travels in the data bundle because what and obj already carry the command
			// and the payload.
			msg.setData(data);
			msg.what = what;
			msg.obj = cmd;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// OrderFragment keeps this instance in its list and can show it again, so paging restarts
		// at 0.
		currentPage = 0;
	}
}
