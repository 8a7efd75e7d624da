/*
 * Shows the coin page for the user whose id arrives in the "userId" intent extra: name, VIP badge,
 * level, coin count and avatar. UserInfoQuery supplies a UserItem once in onCreate and again
 * whenever the MyListener callbacks deliver code 10 to m_Handler. Each time, initUserInfo redraws
 * the views from it. clickButton closes the page, opens ordering with order type 2, or opens a web
 * page describing coins.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.UserExperienceView;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.VolleySingleton;

public class MyCoinActivity extends Activity implements MyListener {

	private TextView textView_my_coin_name;
	private UserVipView vipView_my_coin;
	private MKUserLevelView levelView_my_coin;
	private ImageView imageView_my_coin_head;
	private UserExperienceView experienceView_my_coin;
	private int userId;
	private UserInfoQuery infoQuery;
	private RequestQueue mRequestQueue;
	private UserItem userItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coin);
		textView_my_coin_name = (TextView) findViewById(R.id.textView_my_coin_name);
		vipView_my_coin = (UserVipView) findViewById(R.id.vipView_my_coin);
		levelView_my_coin = (MKUserLevelView) findViewById(R.id.levelView_my_coin);
		imageView_my_coin_head = (ImageView) findViewById(R.id.imageView_my_coin_head);
		experienceView_my_coin = (UserExperienceView) findViewById(R.id.experienceView_my_coin);
		// getExtras() must be non-null; a missing "userId" key reads as 0.
		userId = getIntent().getExtras().getInt("userId");
		infoQuery = new UserInfoQuery(this, this, "");
		userItem = infoQuery.getUserInfo(userId);
		// The request queue must be set before initUserInfo runs, since the avatar load uses it.
		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();
		initUserInfo();
	}

	private void initUserInfo() {
		// With no UserItem the views keep whatever they showed before, or their layout defaults on
		// the first call.
		if (userItem != null) {
			textView_my_coin_name.setText(userItem.getM_UserName());
			vipView_my_coin.initVipView(userItem.getM_Vip());
			levelView_my_coin.initLevelView(userItem.getM_Level());
			// The coin count, not a separate experience value, is what feeds the experience view.
			experienceView_my_coin.initExperience(userItem.getM_Coins());
			String picUrl = userItem.getM_PhotoUrl();
			if(!TextUtils.isEmpty(picUrl)){
				// A new ImageLoader is built on each redraw but shares the MyImageCache instance.
				// The same placeholder shows while loading and on error, and the bitmap is capped
				// at 200 by 200.
				ImageLoader mImageLoader = new ImageLoader(mRequestQueue,
						MyImageCache.getInstance(this));
				mImageLoader.get(picUrl, ImageLoader.getImageListener(
						imageView_my_coin_head, R.drawable.pic_sq_small,
						R.drawable.pic_sq_small), 200, 200);
			}
		}
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_my_coin_return:
			finish();
			break;
		case R.id.textView_my_coin_buy:
			Intent intent = new Intent(this, OrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("orderType", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.imageView_my_coin_warning:
			Intent intent2 = new Intent(this,WebViewActivity.class);
			intent2.putExtra("title", "金币说明");
			intent2.putExtra("url",UrlControl.m_ConinDesUrl);
			intent2.putExtra("type", "coin");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only code 10 is acted on; it fetches userItem again and redraws from it.
			case 10:
				userItem = infoQuery.getUserInfo(userId);
				initUserInfo();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onMsgNotify(int code) {
		// The top byte becomes what and the low 24 bits obj, so 0x0A000000 gives what 10, which
		// triggers a reload.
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
			// The token is dropped, so code 10 from any query reloads the user.
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
