/*
 * Shows the current user's album photos in a grid where each item can be checked, and deletes the
 * checked ones in one batch. onCreate reads the user id. initQuery then builds the adapter over
 * totalList and the three UserInfoQuery objects. If user info is already available the photos load
 * at once; otherwise the queries report back through onMsgNotify, which posts to m_Handler so the
 * reload runs on the main thread. totalList is the adapter's own backing list, so every change to
 * it is followed by notifyDataSetChanged.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.PhotoDeleteAdapter;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.PhotoUploadHelper;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册批量删除界面
 * 
 */
public class PhotoDeleteActivity extends Activity implements MyListener {

	private int userId;
	private PhotoUploadHelper helper;
	private GridView gridview_photo_delete;
	private TextView textView_photo_delete_checkNumber;
	private PhotoDeleteAdapter adapter;
	private UserItem userItem;
	private RequestQueue mRequestQueue;
	private List<UserItem.PicInfo> picList, totalList;
	private UserInfoQuery picQuery, infoQuery, deleteQuery;

	/**
	 * Message type 10 means success; both the "user_pic" and "user_info" tokens lead to reading
	 * the photo list again and appending it to the grid.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String token = data.getString("TOKEN");
			switch (msg.what) {
			/**
			 * 请求成功
			 */
			case 10:
				if ((token.equals("user_pic"))) { // 获取用户相册
					picList = picQuery.m_GetPicInfo(userId);
					initPics();
				} else if (token.equals("user_info")) { // 缓存中无用户简具,重新请求一次
					picList = picQuery.m_GetPicInfo(userId);
					initPics();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_delete);

		helper = PhotoUploadHelper.getInstance();

		userId = (int) UserUtil.m_UserId;

		// initQuery must run before initView, because initView attaches the adapter that initQuery
		// creates.
		initQuery();

		initView();

	}

	private void initView() {
		gridview_photo_delete = (GridView) findViewById(R.id.gridview_photo_delete);
		textView_photo_delete_checkNumber = (TextView) findViewById(R.id.textView_photo_delete_checkNumber);

		gridview_photo_delete.setAdapter(adapter);

		adapter.setOnCheckNumberListener(new PhotoDeleteAdapter.onCheckNumberListener() {

			@Override
			public void onCheckNumber(int checkNumber) {
				textView_photo_delete_checkNumber.setText(new StringBuilder()
						.append(checkNumber).toString());
			}
		});
	}

	private void initQuery() {
		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();

		totalList = new ArrayList<UserItem.PicInfo>();
		adapter = new PhotoDeleteAdapter(totalList, this, mRequestQueue);

		infoQuery = new UserInfoQuery(this, this, "user_info");
		picQuery = new UserInfoQuery(this, this, "user_pic");
		deleteQuery = new UserInfoQuery(this, this, "user_delete");

		// A null result means the user info is not yet at hand; the photos then load later from
		// the handler, once a query reports back.
		userItem = infoQuery.getUserInfo(userId);

		if (userItem != null) {
			picList = picQuery.m_GetPicInfo(userId);
			initPics();
		}
	}

	/**
	 * Appends rather than replaces, so each call adds picList's items to whatever totalList
	 * already holds.
	 */
	private void initPics() {
		if (picList != null) {
			totalList.addAll(picList);
			adapter.notifyDataSetChanged();
		}
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_photo_delete_complete:
			finish();
			break;

		// 全选
		case R.id.imageView_photo_delete_selectall:
			// Rebuilds the state map with true for every position from 0 to size-1, so all items
			// show as checked.
			adapter.clearState();
			HashMap<Integer, Boolean> newstate = new HashMap<Integer, Boolean>();
			for (int i = 0; i < totalList.size(); i++) {
				newstate.put(i, true);
			}
			adapter.setState(newstate);
			adapter.notifyDataSetChanged();
			break;
		// 执行删除
		case R.id.imageView_photo_delete:
			// Collects, in ascending order, every position that has any entry in the adapter's
			// state map.
			HashMap<Integer, Boolean> state = adapter.getState();
			ArrayList<Integer> id = new ArrayList<Integer>();
			int i;
			for (i = 0; i < adapter.getCount(); i++) {
				if (state.get(i) != null) {
					id.add(i);
				}
			}
			List<Integer> delList = new ArrayList<Integer>();
			UserItem.PicInfo picInfo;
			// Walks the positions from last to first, so removing one does not shift those still
			// to be removed. For example, with positions 1 and 3, item 3 goes first and position 1
			// still points at the right photo. The int cast picks remove(int index) rather than
			// remove(Object).
			for (i = id.size() - 1; i >= 0; i--) {
				picInfo = totalList.get(id.get(i));
				delList.add(picInfo.id);
				totalList.remove((int) id.get(i));
			}
			// The request carries photo ids, not grid positions, in descending position order.
			deleteQuery.m_DelUserMv(delList);
			adapter.clearState();
			adapter.notifyDataSetChanged();
			// Sets the same shared helper flag that the upload screen sets when its finish button
			// is tapped.
			helper.setUploaded(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onMsgNotify(int p) {

		// Unpacks a packed code: the top byte is the message type and the low 24 bits are the
		// value. For example, 0x0A000005 gives type 10 and value 5. This path attaches no token
		// bundle.
		int msg = p & 0xFFFFFF; // get low 24 bits
		int msgType = (p & 0xFF000000) >> 24; // get high 8 bits
		try {
			Message message = new Message();
			message.what = msgType;
			message.obj = Integer.valueOf(msg);
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps the type, result and request token in a Message, so handleMessage can tell which query
	 * answered and runs on the handler's thread.
	 */
	@Override
	public void onMsgNotify(int msgType, Object msg, String token) {
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", token);
		try {
			Message message = new Message();
			message.what = msgType;
			message.obj = msg;
			message.setData(bundle);
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
