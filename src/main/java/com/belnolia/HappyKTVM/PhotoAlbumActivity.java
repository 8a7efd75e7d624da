/*
 * Shows a user's photos in a pull-to-refresh grid. The owner can add photos by camera or from the
 * device, and a tapped photo is either previewed or its url is returned to the caller. onCreate
 * reads userId and isHead from the extras and calls initView. initView binds the adapter to
 * totalList and creates two UserInfoQuery objects tagged "user_info" and "user_pic". Their
 * callbacks pass through onMsgNotify into m_Handler, which calls initPics to append the photos and
 * stop the loading spinner. Photo ids are copied into the shared PhotoUploadHelper, whose uploaded
 * flag triggers a refresh in onRestart.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belnolia.HappyKTVM.adapter.PhotoAlbumAdapter;
import com.belnolia.HappyKTVM.customview.MulPopupWindow;
import com.belnolia.HappyKTVM.dataservice.UserInfoQuery;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.CameraUtils;
import com.belnolia.HappyKTVM.util.FileUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.PhotoUploadHelper;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class PhotoAlbumActivity extends Activity implements MyListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{


	/** 图片视图 */
	private PullToRefreshGridView pull_gridview_photo;
	
	/**缓存*/
	private MyImageCache cache;
	
	/**个人信息查询*/
	private UserInfoQuery infoQuery;
	/**人物照片查询*/
	private UserInfoQuery picQuery;
	
	/**服务器返回的图片信息*/
	private List<UserItem.PicInfo> picList;
	
	/**图片总列表*/
	private List<UserItem.PicInfo> totalList;
	
	/**个人信息*/
	private UserItem userItem;
	
	private RequestQueue mRequestQueue;
	
	private PhotoAlbumAdapter adapter;
	
	/** 等待图像 */
	private ImageView loadingImage;
	
	/** 弹出菜单 */
	private MulPopupWindow popup;
	
	/** 在个人资料入口时为true */
	private boolean isHead;
	
	/** 进入的用户ID */
	private int userId;
	
	private PhotoUploadHelper helper;
	
	
	private GridView gridView_photo;
	
	
	/**存储拍摄图片的临时文件*/
    private File tempFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; "isHead" defaults to false when it is absent.
		userId = bundle.getInt("userId");
		isHead = bundle.getBoolean("isHead", false);
		
        VolleySingleton volley=VolleySingleton.getInstance(PhotoAlbumActivity.this);
        mRequestQueue = volley.getRuquestQueue();
        
        cache=MyImageCache.getInstance(PhotoAlbumActivity.this);
        helper=PhotoUploadHelper.getInstance();
        // The same temp file is reused as the output of every camera capture in this activity.
        tempFile=CameraUtils.getCameraFile();

        loadingImage=(ImageView)findViewById(R.id.img_loading);
		Animation loadingAnimation=AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		// The spinner keeps running until initPics receives a non-null list.
		loadingImage.startAnimation(loadingAnimation);
		
		initView();
	}
	
	
	/**初始化布局*/
	private void initView(){
		pull_gridview_photo = (PullToRefreshGridView)findViewById(R.id.pull_gridview_photo);
		ImageView imageView_photo_add = (ImageView) findViewById(R.id.imageView_photo_add);
		gridView_photo = pull_gridview_photo.getRefreshableView();
		// Only pull-down is enabled, and the pull-up callback is left empty.
		pull_gridview_photo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		totalList = new ArrayList<UserItem.PicInfo>();
		
		adapter=new PhotoAlbumAdapter(totalList,this,mRequestQueue);
		gridView_photo.setAdapter(adapter);
		// 设置监听器
		pull_gridview_photo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				/* 下拉刷新 */
				refreshList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
			}
		});
		
		// Only the signed-in user's own album gets the add button and long-press delete.
		if (userId == UserUtil.m_UserId) {
			imageView_photo_add.setVisibility(View.VISIBLE);
			gridView_photo.setOnItemLongClickListener(this);
		}
		
		gridView_photo.setOnItemClickListener(this);
		
		infoQuery = new UserInfoQuery(this, this,"user_info");
		picQuery = new UserInfoQuery(this, this,"user_pic");
		// If user info is already available, the photos load now; otherwise the handler calls
		// initPics when the "user_info" result arrives.
		userItem = infoQuery.getUserInfo(userId);

		if (userItem != null) {
			initPics();
		}
		
		initPopupWin();
		
	}
	
	/** 清空缓存 */
	private void cleanCache(){
		for(int i=0;i<totalList.size();i++){
			UserItem.PicInfo info = totalList.get(i);
			// Evicts each cached bitmap by url so that a refresh downloads the images again
			// instead of reusing cached ones.
			cache.removeBitmap(info.url);
		}
	}
	
	/**刷新列表*/
	private void refreshList(){
		this.cleanCache();
		// The list is emptied before the new request; new rows come back through the handler
		// calling initPics.
		totalList.clear();
		adapter.notifyDataSetChanged();
		picList = picQuery.m_GetPicInfo(userId, 1);
	}
	
	/**初始化弹窗*/
	private void initPopupWin(){
		popup = new MulPopupWindow(this);
		popup.add(getResources().getString(R.string.myarea_edit_take_photo));
		popup.add(getResources().getString(R.string.photo_from_phone));
		popup.setTitle(getResources().getString(R.string.photo_from_select));
		popup.notifyData();
		
		popup.setItemOnClickListener(new MulPopupWindow.OnItemOnClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of the popup.add calls: 0 is the camera and 1 is the
				// local photo picker.
				if (position == 0) {
					Intent cameraintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 将拍摄的照片保存到指定URI
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					// Request code 4 is handled in onActivityResult, which then crops tempFile.
					startActivityForResult(cameraintent,
							4);
				} else {
					Intent intent = new Intent();
					intent.setClass(PhotoAlbumActivity.this,PhotoFromLocalActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
	/**
	 * 初始化照片
	 * */
	private void initPics(){
		picList = picQuery.m_GetPicInfo(userId);
		if( picList != null )
        {
			totalList.addAll(picList);
			adapter.notifyDataSetChanged();
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			// Ends the pull animation when this load was started by a pull-down.
			if(pull_gridview_photo.isRefreshing()){
				pull_gridview_photo.onRefreshComplete();
			}
			addIdToHelper();//把所有相片的id保存到单例模型中
        }
	};
	
	private void addIdToHelper(){
		// The id list is rebuilt from the whole of totalList on each load, in grid order.
		List<Integer> idList = new ArrayList<Integer>();
		
		for(int i=0;i<totalList.size();i++){
			UserItem.PicInfo _info = totalList.get(i);
			idList.add(_info.id);
		}
		
		helper.setIdList(idList);
	}

	
	/**
	 * 点击事件
	 * */
	public void clickButton(View view){
		switch (view.getId()) {
		case R.id.imageView_photo_add://拍照或选择本地照片
			popup.show();
			break;
		case R.id.imageView_photo_return://返回按钮
			Intent intent=getIntent();
        	// Returns result code 1002 with the original intent.
        	setResult(1002, intent);
        	finish();
			break;
		}
	}
	

	
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if(helper.isUploaded()){
    		refreshList();//刷新两次
    		refreshList();
    		// Clearing the flag means later restarts skip the refresh until another upload sets it
    		// again.
    		helper.setUploaded(false);
    	}
    	
    }

	
	@Override
	public void onMsgNotify(int value) {
		// The type is in the top 8 bits and the data in the low 24 bits, as in the other
		// listeners.
		int data = value & 0xFFFFFF;
        int type= (value & 0xFF000000)>>24;
        try
        {
            Message msg=new Message();
            msg.what=type;
            msg.obj=data;
            m_Handler.sendMessage(msg);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
	}

	@Override
	public void onMsgNotify(int resultCode, Object data, String token) {
		 Bundle bundle=new Bundle();
	     bundle.putString("TOKEN",token);
		 try
         {
             Message msg=new Message();
             msg.what=resultCode;
             msg.obj=data;
             msg.setData(bundle);
             m_Handler.sendMessage(msg);
         }catch(Exception ex)
         {
             ex.printStackTrace();
         }
	}
    
    /**
     * 异步处理
     * */
    private Handler m_Handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
        	// Both the info and picture tokens lead to initPics, which appends whatever photo list
        	// the query then returns.
        	String str_token = msg.getData().getString("TOKEN");
        	switch (msg.what) {
			case 10:
				if(str_token.equals("user_pic")){
					initPics();
				}else if(str_token.equals("user_info")){
					initPics();
				}
				break;
			}  
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	// In normal mode the tapped photo opens a preview of the whole album. When entered from
    	// the profile (isHead), the tapped url is returned to the caller instead.
    	if(!isHead){
    		Intent intent = new Intent(this,PhotoPreviewActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putInt("size",totalList.size());
    		bundle.putInt("position", position);
    		// URLs are copied in grid order, so the passed position points to the tapped photo.
    		String[] arrUrls = new String[totalList.size()];
    		for(int i=0;i<totalList.size();i++){
    			arrUrls[i] = totalList.get(i).url;
    		}
    		bundle.putStringArray("urls",arrUrls);
    		intent.putExtras(bundle);
    		startActivity(intent);
    	}else{
    		Intent intent = getIntent();
    		Bundle bundle = new Bundle();
    		bundle.putString("url", totalList.get(position).url);
    		intent.putExtras(bundle);
    		// Result code 3 carries the chosen url back to the caller.
    		setResult(3, intent);
    		finish();
    	}

	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clears the shared helper's id list and removes saved photos through FileUtil when the
    	// activity is destroyed.
    	helper.clearList();
    	FileUtil.DeletePhoto();
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The long-pressed position is not passed to the delete screen.
		Intent intent = new Intent(this,PhotoDeleteActivity.class);
		startActivity(intent);
		return true;
	}
      
    /**设置图片*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful capture, the saved temp file is sent to cropping.
		if (requestCode == 4 && resultCode == RESULT_OK) {//拍照获取图片
			CameraUtils.startPhotoZoom(PhotoAlbumActivity.this,Uri.fromFile(tempFile));
		} else if (requestCode == 3) {//裁剪后的图片
			// With no data, for example after a cancelled crop, nothing is saved or uploaded.
			// Otherwise the cropped bitmap from the "data" extra is saved, queued on the helper,
			// and PhotoUploadActivity is opened.
			if (data != null) {
				String filepath = FileUtil.saveToSDCard((Bitmap) data.getExtras().get("data"));
				Intent intent = new Intent(this,PhotoUploadActivity.class);
				PhotoUploadHelper phelper = PhotoUploadHelper.getInstance();
				phelper.addPhoto(filepath);
				startActivity(intent);
			}
		}
	}

}
