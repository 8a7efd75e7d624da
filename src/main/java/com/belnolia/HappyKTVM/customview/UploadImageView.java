/*
 * upload puts filePath, index and a timestamp "t" into JSON, encrypts it with AES using the user's
 * token as the key, and posts it as multipart form data. The request carries userid and token
 * parts and attaches the file. HttpMultipartPost's progress callback moves the circle through
 * setProgress. Its message callback swaps the circle and background for the check image.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;
import com.belnolia.HappyKTVM.util.HttpMultipartPost;
import com.belnolia.HappyKTVM.util.UserUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Not a View itself: it holds views from upload_imageview, inflated without a parent (getView
 * gives their root to add), and shows a progress circle, then a check image when the upload ends.
 */
public class UploadImageView {
	private LoadingCircleView circleView;
	private TextView imageView_bg;
	private ImageView imageView_ok;
	private ImageView imageView_image;
	private View view;
	/**
	 * The upload address is read once, when the object is created.
	 */
	private String url= UrlControl.m_UpdateUserPhotoUrl;

	public UploadImageView(Context context){
		init(context);
	}

	private void init(Context context){
		   view = LayoutInflater.from(context).inflate(R.layout.upload_imageview, null);
		   imageView_ok = (ImageView) view.findViewById(R.id.imageView_ok);
		   imageView_image = (ImageView) view.findViewById(R.id.imageView_image);
		   imageView_bg = (TextView) view.findViewById(R.id.imageView_bg);
		   circleView = (LoadingCircleView) view.findViewById(R.id.circleView);
		   circleView.setProgressColor(R.color.yellow);
		   circleView.setTextColor(R.color.yellow);
	}

	public View getView(){
		return view;
	}

	public void setImageBitmap(Bitmap source){
		imageView_image.setImageBitmap(source);
	}

	public void setProgress(int progress){
		circleView.setProgress(progress);
	}

	/**
	 *
	 * @param filePath 图片文件路径
	 * @param index 图片名称
	 */
	public void upload(String filePath,String index){
		List<String> keys=new ArrayList<String>();
		List<String> values=new ArrayList<String>();
		// Null arguments are left out of the JSON. keys and values grow in step, so entry i of
		// each array forms one pair, e.g. ["filePath","index","t"] with their values.
		if(filePath!=null){
			keys.add("filePath");
			values.add(filePath);
		}
		if(index!=null){
			keys.add("index");
			values.add(index);
		}
		keys.add("t");
		values.add(System.currentTimeMillis() + "");
		String[] tmpkeys=keys.toArray(new String[keys.size()]);
		String[] tmpvalues=values.toArray(new String[values.size()]);
		// There are always three form parts. If a StringBody throws UnsupportedEncodingException,
		// the stack trace is printed, the remaining entries stay null, and the post is still sent.
		FormBodyPart[] params= new FormBodyPart[3];
		try {
			params[0]=new FormBodyPart("userid",new StringBody(UserUtil.mUserUtil.m_GetUidStr()));
			// The part named "uid" carries the token, the same value used as the AES key below.
			params[1]=new FormBodyPart("uid",new StringBody(UserUtil.mUserUtil.m_GetToken()));
			params[2]=new FormBodyPart("webContent",new StringBody(AES.encrypt(MKJson
		            .paramToJson(tmpkeys,tmpvalues,true),UserUtil.mUserUtil.m_GetToken())));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The file path is the single file attached, and the text parts are encoded as UTF-8.
		HttpMultipartPost mp=new HttpMultipartPost(url,new String[]{filePath},"UTF-8",params);
		mp.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer progress) {
				UploadImageView.this.setProgress(progress);
			}
		});
		mp.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			@Override
			public void msg(String msg) {
				// The message text is not checked, so any message switches the view to the
				// finished state.
				circleView.setVisibility(View.GONE);
				imageView_bg.setVisibility(View.GONE);
				imageView_ok.setVisibility(View.VISIBLE);
			}
		});
		mp.execute();
	}
}
