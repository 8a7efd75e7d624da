/*
 * Lets the signed-in user edit their profile. It loads the user's record through UserInfoQuery and
 * fills the name, city, birthday, sex, phone, email and head-picture views, then sends the edited
 * values back with a second query. Sex and head source are picked from one shared popup list, name
 * and birthday come back from other activities through onActivityResult, and the city comes from a
 * wheel dialog. A new head picture goes from camera, gallery or album to
 * CameraUtils.startPhotoZoom, then to request 3, which stores it and sets isUpload. Query
 * callbacks reach the UI thread through m_Handler, where message 10 either reloads the user or
 * closes the screen after an update.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.adapter.PopHeadAdapter;
import com.belnolia.HappyKTVM.citypicker.MyAlertDialog;
import com.belnolia.HappyKTVM.citypicker.WheelViewUtils;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.CameraUtils;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.SDCardHelper;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的个人信息修改
 *
 */
public class MyAreaEditActivity extends Activity implements AdapterView.OnItemClickListener, MyListener {

	/**
	 * Query tagged "user_info"; the callback token lets m_Handler tell a profile reload apart from
	 * an update reply.
	 */
	private UserInfoQuery infoQuery;
	private UserItem userItem;
	private TextView textView_edit_name, textView_edit_city, textView_edit_birthday, textView_edit_sex;
	private TextView textView_edit_phone, textView_edit_email;     //手机号码，邮箱
	private ImageView imageView_edit_headpic;
	/**
	 * One popup serves both the head-source menu and the sex menu; its title and list are refilled
	 * before each showing.
	 */
	private PopupWindow picWindow;
	private TextView textView_headpic_title;
	private ListView listView_headpic_show;

	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;
	/**
	 * Photo URL of the loaded profile; onDestroy also uses it as the key to evict from
	 * MyImageCache once a new head was picked.
	 */
	private String picUrl;

	// 头像路径
	private File tempFile;
	/**
	 * Local head picture under the external cache dir; if it holds bytes it is shown instead of
	 * downloading picUrl, and it is deleted on exit when no new picture was chosen.
	 */
	private File head;
	/**
	 * Set to "1" once a cropped picture is accepted in request 3; then the update sends head's
	 * path and onDestroy evicts the old cached photo, otherwise it stays "0".
	 */
	private String isUpload = "0";      //默认没有更换头像为资料 。
	private PopHeadAdapter adapter;
	/**
	 * Backing list of the popup; onItemClick uses its size (2 or 3) to tell the sex menu from the
	 * head menu.
	 */
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_area_edit);
		// Target file for the camera and gallery intents; if it is null, onItemClick refuses every
		// head source with an SD card message.
		tempFile = CameraUtils.getCameraFile();
		head = new File(getExternalCacheDir(), "head.png");
		initView();
		initPopupWindow();
	}

	/**
	 * 初始化各种View
	 */
	private void initView() {
		textView_edit_sex = (TextView) findViewById(R.id.textView_edit_sex);
		textView_edit_birthday = (TextView) findViewById(R.id.textView_edit_birthday);
		textView_edit_city = (TextView) findViewById(R.id.textView_edit_city);
		textView_edit_name = (TextView) findViewById(R.id.textView_edit_name);
		imageView_edit_headpic = (ImageView) findViewById(R.id.imageView_edit_headpic);
		
		textView_edit_phone = (TextView) findViewById(R.id.textView_edit_phone);
		textView_edit_email = (TextView) findViewById(R.id.textView_edit_email);	

		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();
		mImageLoader = new ImageLoader(mRequestQueue,
				MyImageCache.getInstance(MyAreaEditActivity.this));

		infoQuery = new UserInfoQuery(MyAreaEditActivity.this, this, "user_info");  //获取个人信息锁
        // Fills userItem with what the query can return now; when the query later posts message 10
        // with token "user_info", m_Handler re-reads it and redraws.
        userItem = infoQuery.m_GetUserItem(UserUtil.m_UserId, 1);
        initUserInfo();
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		if (userItem != null) {
			
			textView_edit_name.setText(userItem.getM_UserName());
			textView_edit_city.setText(userItem.getM_Origen());
			textView_edit_birthday.setText(userItem.getM_Birth());
			String phone = userItem.getM_Mobile();
			String email = userItem.getM_Email();
			// An empty phone or email shows the "not bound" text rather than a blank.
			phone = TextUtils.isEmpty(phone) ? getResources().getString(R.string.no_bind) : phone;
			email = TextUtils.isEmpty(email) ? getResources().getString(R.string.no_bind) : email;
			textView_edit_phone.setText(phone);
			textView_edit_email.setText(email);
			// Sex 0 is shown as female; any other value is shown as male.
			if (userItem.getM_Sex() == 0) {
				textView_edit_sex.setText(R.string.female);
			} else {
				textView_edit_sex.setText(R.string.male);
			}
			picUrl = userItem.getM_PhotoUrl();
			if (!TextUtils.isEmpty(picUrl)) {
				// A non-empty cached head file wins over the network, so a picture picked on an
				// earlier visit shows without a download.
				if (head != null && head.length() > 0) {
					Bitmap headbitmap = BitmapFactory.decodeFile(head
							.getAbsolutePath());
					imageView_edit_headpic.setImageBitmap(headbitmap);
				} else {
					// Volley loads the URL scaled to at most 200x200 and shows default_head while
					// loading and on error.
					mImageLoader.get(picUrl,
							ImageLoader.getImageListener(imageView_edit_headpic,
									R.drawable.default_head,
									R.drawable.default_head),200,200);
					
				}
			}
		}
	}

	/**
	 * 初始化popupwindow
	 */
	private void initPopupWindow() {
		View pic_view = getLayoutInflater().inflate(R.layout.popup_head_pic,
				null);
		// Full-screen popup; it is made focusable below so it takes touches and key events while
		// shown.
		picWindow = new PopupWindow(pic_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textView_headpic_title = (TextView) pic_view
				.findViewById(R.id.textView_headpic_title);
		listView_headpic_show = (ListView) pic_view
				.findViewById(R.id.listView_headpic_show);

		Button button_headpic_cancel = (Button) pic_view
				.findViewById(R.id.button_headpic_cancel);

		button_headpic_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picWindow.dismiss();
			}
		});

		list = new ArrayList<String>();
		adapter = new PopHeadAdapter(list, MyAreaEditActivity.this);
		listView_headpic_show.setAdapter(adapter);

		picWindow.setFocusable(true);
		pic_view.setFocusableInTouchMode(true);

		listView_headpic_show.setOnItemClickListener(this);
	}

	/**
	 * 点击事件
	 * @param view
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.layout_popup_cancel:
			picWindow.dismiss();
			break;
		case R.id.imageView_edit_return:
			finish();
			break;
		case R.id.textView_edit_finish:   //编辑成功并提交
			
			String imgPath = null;
			// The picture path is sent only when a new head was accepted; otherwise imgPath stays
			// null.
			if(isUpload.equals("1")){
				imgPath = head.getAbsolutePath();
			}
			// Sex is sent as "1" only when the label equals the male string, else "0"; a label set
			// from the popup's male entry gives "1".
			String sex = textView_edit_sex.getText()
            .equals(getResources().getString(R.string.male)) ? "1" : "0";
			
			UserInfoQuery updateQuery = new UserInfoQuery(MyAreaEditActivity.this, this, "user_update");
			
			// Passes null for three unused arguments; the reply arrives as message 10 with token
			// "user_update", which closes this screen.
			updateQuery
            .m_UpdateUserInfo(textView_edit_name.getText() + "",
                    sex, textView_edit_birthday
                            .getText() + "", textView_edit_city.getText()
                            + "", null, null, null, isUpload,imgPath);
			Toast.makeText(this, getResources().getString(R.string.changing), Toast.LENGTH_SHORT).show();
			break;
		case R.id.layout_edit_headpic: // 头像
			textView_headpic_title
					.setText(R.string.myarea_edit_change_head);
			// Three entries: camera, album and in-app photos; their order must match positions 0,
			// 1 and 2 in onItemClick.
			list.clear();
			list.add(getResources()
					.getString(R.string.myarea_edit_take_photo));
			list.add(getResources().getString(
					R.string.myarea_edit_from_alumb));
			list.add(getResources().getString(
					R.string.myarea_edit_from_kke));
			adapter.notifyDataSetChanged();
			picWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		case R.id.layout_edit_name: // 名字
			Intent nameintent = new Intent(this,
					ChangeNameActivity.class);
			Bundle bundle = new Bundle();
			bundle.putCharSequence("prename", textView_edit_name.getText());
			nameintent.putExtras(bundle);
			// Request 2; the result is applied only when ChangeNameActivity returns result code 2
			// with the new name under "name".
			startActivityForResult(nameintent, 2);
			break;
		case R.id.layout_edit_sex: // 性别
			textView_headpic_title.setText(R.string.your_sex);
			// Two entries turn the shared popup into the sex menu; onItemClick copies the chosen
			// label into the sex view.
			list.clear();
			list.add(getResources().getString(R.string.male));
			list.add(getResources().getString(R.string.female));
			adapter.notifyDataSetChanged();
			picWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;

		case R.id.layout_edit_birthday: // 生日
			Intent intent = new Intent(MyAreaEditActivity.this,
					TimePickerActivity.class);
			startActivityForResult(intent, 1);  //修改生日状态码为 1
			break;

		case R.id.layout_edit_city:     //城市
			final WheelViewUtils wheelView = new WheelViewUtils(
					MyAreaEditActivity.this);
			// The wheel view is read only in the OK handler; the cancel handler does nothing here,
			// so the city text is left as it was.
			View cityview = wheelView.createDialog();
			MyAlertDialog dialog = new MyAlertDialog(
					MyAreaEditActivity.this)
					.builder()
					.setTitle(getResources().getString(R.string.your_city))
					.setView(cityview)
					.setNegativeButton(getResources().getString(R.string.main_cancel),
							new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
			dialog.setPositiveButton(getResources().getString(R.string.main_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					textView_edit_city.setText(wheelView.getCity());
				}
			});
			dialog.show();
			break;
		case R.id.layout_edit_password: 
			
			Intent changPasswordIntent=new Intent(this,ChangePasswordActivity.class);
			startActivity(changPasswordIntent);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list size tells which menu is showing: 2 means sex, 3 means head source.
		if (list.size() == 2) { // 性别
			textView_edit_sex.setText(list.get(position));
		} else if (list.size() == 3) { // 头像
			if (tempFile != null) {
				switch (position) {
				case 0:// 拍照
					Intent cameraintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full picture to tempFile, which request 4 then hands
					// to the crop step.
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(cameraintent, 4);
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, 5);
					break;
				case 2:
					Intent photointent = new Intent();
					photointent.setClass(MyAreaEditActivity.this,
							PhotoAlbumActivity.class);
					Bundle bundle = new Bundle();
					// The album activity takes an int id, so the user id is cast down to int.
					bundle.putInt("userId", (int) UserUtil.m_UserId);
					bundle.putBoolean("isHead", true);
					photointent.putExtras(bundle);
					startActivityForResult(photointent, 6);
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sdcard_unmounted_info),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The popup closes after every pick, including the SD card failure.
		picWindow.dismiss();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:        //修改个人生日的派发 
			// Result code 1 carries year and month; for example, year 1990 and month 5 give the
			// text "1990-5", with no zero padding.
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();
				StringBuffer buffer = new StringBuffer();
				buffer.append(bundle.getInt("year"));
				buffer.append("-");
				buffer.append(bundle.getInt("month"));
				textView_edit_birthday.setText(buffer);
			}
			break;
		case 2:        //修改个人姓名的派发 
			if (resultCode == 2) {
				Bundle bundle = data.getExtras();
				textView_edit_name.setText(bundle.getString("name"));
			}
			break;
		// Request 3 receives the cropped picture: CameraUtils.sentPicToNext turns data into a
		// bitmap, which is saved as head.png in the private cache dir, marked for upload and shown
		// at once.
		case 3:
			if (data != null) {
				Bitmap bm = CameraUtils.sentPicToNext(data);
				if (bm != null) {
					SDCardHelper.saveBitmapToSDCardPrivateCacheDir(bm,
							"head.png",
							MyAreaEditActivity.this);
					isUpload = "1";
					imageView_edit_headpic.setImageBitmap(bm);
					
				}
			}
			break;
		case 4://启动裁剪
			// Cropping starts only when the camera returned RESULT_OK; the picture is read back
			// from tempFile.
			if (resultCode == RESULT_OK) {
				CameraUtils.startPhotoZoom(this, Uri.fromFile(tempFile));
			}
			break;
		case 5:
			// The gallery's chosen content URI goes straight to the crop step.
			if(data!=null){
			     CameraUtils.startPhotoZoom(this, data.getData());
			}
			break;
		case 6:
			// Result code 3 from the album gives a photo URL; the file MyImageCache keeps for that
			// URL is what gets cropped.
			if (resultCode == 3) {  //相册选择
				String url = data.getExtras().getString("url");

				File file = new File(MyImageCache.getCacheFilePath(url));
				CameraUtils.startPhotoZoom(this, Uri.fromFile(file));

			}

		default:
			break;
		}
	}

	@Override
	public void onMsgNotify(int what) {
		// The int packs two values: the top byte is the message id and the low 24 bits are the
		// token; for example, 0x0A000005 gives mId 10 and mtoken 5.
		int mtoken = what & 0x00ffffff;
		int mId = (what & 0xff000000) >> 24;

		try {
			// Posting to m_Handler moves the callback onto the main thread, where views may be
			// touched.
			Message msg = new Message();
			msg.what = mId;
			msg.obj = mtoken;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		Bundle bundle = new Bundle();
		// 收到消息判断接收线程的token
		bundle.putString("TOKEN", token);

		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 若没有更换头像则删除，若更换头像则清缓存
	 */
	protected void onDestroy() {
		// No new picture was chosen, so the cached head file is deleted and the next visit loads
		// from picUrl.
		if (isUpload.equals("0")) {  // 没有更换 删除掉缓存的头像
			if (head != null){
				head.delete();
			}
		} else if (isUpload.equals("1")) {    //更新了就清除缓存
			// A new picture was uploaded, so the old bitmap cached under picUrl is evicted.
			MyImageCache.getInstance(
					MyAreaEditActivity.this).removeBitmap(picUrl);
		}
		super.onDestroy();
	};

	private Handler m_Handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String token = msg.getData().getString("TOKEN");
			switch (msg.what)
			{
			case 10:
				// Token "user_info" means the profile data is ready: it is re-read and the views
				// are refreshed.
				if (token.equals("user_info")) {
					userItem = infoQuery.getUserInfo(UserUtil.m_UserId);		
					initUserInfo();
				}else if(token.equals("user_update")){
					// Token "user_update" means the update finished; result code 1001 and the
					// launching intent are returned before closing.
					Intent intents = getIntent();
	            	setResult(1001,intents);
				    finish();
				}
			default:
				break;
			}
		}
	};
}
