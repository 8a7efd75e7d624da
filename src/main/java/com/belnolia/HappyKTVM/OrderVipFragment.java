/*
 * Shows a list of products the user can buy and lets the user send one to another user.
 * onCreateView calls initQuery, which creates the ShopQuery with this fragment as its listener and
 * requests the first page. It then calls initView, which binds an adapter over totalList. Query
 * results arrive in onMsgNotify, which posts a Message to m_Handler. On what 10 the handler reads
 * the page again from shopQuery and appends it to totalList. A row's send tap saves the product
 * and opens FollowsActivity for a result; the chosen person fills the popup, whose confirm button
 * opens the payment screen.
 */
package com.belnolia.HappyKTVM;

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
import com.belnolia.HappyKTVM.domain.Product;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 订购会员
 */
public class OrderVipFragment extends Fragment implements MyListener{

	private ListView listView_order_vip;
	private PopupWindow popupWindow;
	private TextView textView_shop_send;
	private ShopQuery shopQuery;
	private Product product;
	private OrderVipAdapter adapter;
	
	private RequestQueue mRequestQueue;

	/**
	 * 服务器返回的信息列表
	 */
	private  List<Object> productList;
	/**
	 * 总共的信息列表
	 */
	private List<Object> totalList;
	
	// 赠送对象ID userId
	private int userid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VolleySingleton volley=VolleySingleton.getInstance(getActivity());
		mRequestQueue = volley.getRuquestQueue();	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_vip, container, false);
		listView_order_vip = (ListView)view.findViewById(R.id.listView_order_vip);
		// initQuery must run before initView, because it creates totalList, which the adapter
		// wraps.
		initQuery();
		initView();	
		return view;
	}
	
	
	private void initView(){
		// The adapter holds totalList itself, so the handler's addAll followed by
		// notifyDataSetChanged shows the new rows without building a new adapter.
		adapter = new OrderVipAdapter(totalList,getActivity(),mRequestQueue);
		listView_order_vip.setAdapter(adapter);
		initPopupView();
		adapter.setOnSendListener(new OrderVipAdapter.sendListener() {
			
			@Override
			public void onSendListener(View v,Product prod) {
				// The product is kept in a field because the confirm button reads it later, after
				// the friend selection result comes back.
				product = prod;
				selectPerson();
			}
		});
	}
	
	private void selectPerson(){
		Intent intent= new Intent(getActivity(),FollowsActivity.class);
		SkipUtils.redayToFollows(intent, true);
		// Request code 1005 is matched in onActivityResult, which also requires result code 1005.
		startActivityForResult(intent,1005);
	}
	
	private void initPopupView(){
		View popView = getActivity().getLayoutInflater().inflate(R.layout.popup_shop_send, null);
		// The popup covers the whole screen, and the outer layout takes touches outside the dialog
		// area to dismiss it.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView textView_shop_send_cancel = (TextView) popView.findViewById(R.id.textView_shop_send_cancel);
		TextView textView_shop_send_ok = (TextView) popView.findViewById(R.id.textView_shop_send_ok);
		LinearLayout layout_shoo_send_outside = (LinearLayout) popView.findViewById(R.id.layout_shoo_send_outside);
		ImageView imageView_shop_send_friend = (ImageView) popView.findViewById(R.id.imageView_shop_send_friend);
		textView_shop_send = (TextView) popView.findViewById(R.id.textView_shop_send);
		
		//选择朋友
		imageView_shop_send_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectPerson();
			}
		});
		
		//弹窗外面使popupwindow消失
		layout_shoo_send_outside.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		//点击取消
		textView_shop_send_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		//点击确定
		textView_shop_send_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			
				Intent intent = new Intent(getActivity(),OrderPayMethodActivity.class);
				// The popup only opens from onActivityResult, so userid already holds the selected
				// person's id when confirm is pressed.
				SkipUtils.redayToPayMethod(intent, product, userid);
				startActivity(intent);
			}
		});
	}
	
	private void initQuery(){
		totalList = new ArrayList<Object>();
		// Field initializers run at construction, so LIST_PAGE_SIZE (9) and currentPage (0)
		// already hold their values here even though they are declared further down.
		shopQuery = new ShopQuery(getActivity(), this, 2,0, "", LIST_PAGE_SIZE, "");
		// The value returned here is not added to totalList; rows only appear when the handler
		// reads the page again after a notification.
		productList = shopQuery.getOnePage(currentPage);
	}
	

	private int currentPage = 0;
	
	private final int LIST_PAGE_SIZE=9;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extras are expected to carry an int "userid" and a String "name"; any other result
		// leaves the popup hidden.
		if(requestCode == 1005  && resultCode == 1005)
		{
			Bundle bundle = data.getExtras();
			userid = bundle.getInt("userid");
			textView_shop_send.setText(bundle.getString("name"));
			popupWindow.showAtLocation(listView_order_vip, Gravity.CENTER, 0, 0);	
		}
	}
	
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 10:
				if(shopQuery != null)
				{
					// Reads the page at currentPage again; the list is updated only when that page
					// is non-null.
					productList = shopQuery.getOnePage(currentPage);
					if(productList != null)
					{
						totalList.addAll(productList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
	
			}
		}
	};
	@Override
	public void onMsgNotify(int value) {
		// The upper 8 bits carry the message type and the lower 24 bits carry the data. For
		// example, 0x0A000005 gives type 10 and data 5. Because >> is a signed shift, a value with
		// its top bit set yields a negative type, which no case in the handler matches.
		int data = value & 0xFFFFFF;
		int type = (value & 0xFF000000) >> 24;
		try
		{
			// The update is posted through the Handler so that list changes run on the Handler's
			// looper thread, not on the caller's thread.
			Message msg = new Message();
			msg.what = type;
			msg.obj = data;
			m_Handler.sendMessage(msg);
		}catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		
	}
	@Override
	public void onMsgNotify(int resultCode, Object data, String token) {
		try{
			Message msg = new Message();
			// resultCode becomes the handler's switch key; the token is not used in this fragment.
			msg.what=resultCode;
			msg.obj=data;
			m_Handler.sendMessage(msg);
		}catch(Exception ex)
		{
			ex.printStackTrace();
	
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets paging so that a recreated instance starts again at page 0.
		currentPage = 0;
	}

}
