/*
 * Shows a landscape product list and starts a payment when an item is tapped. Work runs through
 * the message codes posted to mHandler: code 81 asks Products to fetch product data, handing it
 * this activity as the MyListener, and code 82 rebuilds the list adapter from Products' list. A
 * tap posts an HTTP request, passes the returned JSON value to MobileSecurePayer, and the pay
 * result comes back as code 1, where its memo is shown after a signature check. mProgress holds
 * the payment spinner between the tap and that result.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Acts as its own MyListener, so codes sent through ControlUART by Products arrive at mHandler.
 */
public class TabWidget3 extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MyListener {
	Context mContext = null;
	ListView mproductListView = null;
	
	ProductListAdapter m_listViewAdapter = null;
	ArrayList<Products.ProductDetail> mproductlist;
	
	Products products;
	MyListener tab3Litener;
	
	ProgressDialog  progressDialog;
	
	AlertDialog.Builder builder;
	
	private ProgressDialog mProgress = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The orientation is requested only when it differs, so an activity that is already
		// landscape is not asked again.
		if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		MobileSecurePayHelper mspHelper=new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();
	
		Intent i = getIntent();
		// A MAIN launch shows only the button bar and creates no list, dialog or Products.
		if(Intent.ACTION_MAIN.equals(i.getAction())){
			setContentView(R.layout.buttonbar);
		}else{
	        setContentView(R.layout.tabwidget_3); 
	        MUtils.updateButtonBar(this, R.id.tab3);
	        mContext = getApplicationContext();
	        mproductListView = (ListView) findViewById(R.id.ProductListView);
	        mproductListView.setOnItemClickListener(this);
			mproductListView.setOnItemLongClickListener(this);
			tab3Litener = this;
			progressDialog = new ProgressDialog(this);  
	        progressDialog.setTitle("");  
	        progressDialog.setMessage("正在获取数据...");  
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			
			// Products must exist before code 81 runs; ControlUART only queues that code, so it is
			// handled after onCreate returns.
			products = new Products();
			// 81: retrieve the product info
			ControlUART(81);
		}
		
	}	
	
	@Override
	protected void onPause() {
	     super.onPause();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			try{
				HttpPostRequest post = new HttpPostRequest();
				String key[] = {"devid", "usrid", "propid"};
				String jsonKey[] = {"url"};
				String value[] = {"1","1","1"};
				String url = "https://m.vendor.example/alipay/trade.php";
				// A result of 1 counts as success; any other value shows the failure toast.
				int res = post.requestHttp(url, key, value);
				String webContent = post.getWebContext();
				if(res == 1){
					Json json = new Json();
					// Values come back in jsonKey order, so index 0 holds the "url" value, which
					// is passed to pay as its info.
					String jsonValueList[] = json.getJSON(webContent, jsonKey);
					String info = jsonValueList[0];
					MobileSecurePayer msp = new MobileSecurePayer();
					// the pay result comes back to mHandler as message 1
					boolean bRet = msp.pay(info, mHandler,
							1, this);
					// Any earlier spinner is closed before the payment spinner opens, so only one
					// is tracked in mProgress.
					if (bRet) {
						closeProgress();
						mProgress = BaseHelper.showProgress(this, null, "正在支付",
								false, true);
					}
				}else{
					Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				Toast.makeText(TabWidget3.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseHelper.log("Tab3", String.format("handleMessage %d", msg.what));
			try {
			switch (msg.what) {
			case 1: {
				String strRet = (String) msg.obj;
				closeProgress();
				BaseHelper.log("Tab3", strRet);
				try {
				String memo = "memo=";
				// For "x;memo=ok;result=9", indexOf gives 2, adding 5 gives 7, and ";result=" sits
				// at 9, so memo is "ok".
				int imemoStart = strRet.indexOf("memo=");
				imemoStart += memo.length();
				int imemoEnd = strRet.indexOf(";result=");
				// If ";result=" is absent, the end index is -1 and substring throws; the catch
				// below then shows the raw result instead.
				memo = strRet.substring(imemoStart, imemoEnd);
				
				ResultChecker resultChecker = new ResultChecker(strRet);
				// Per the comment below, 1 means the signature check failed; any other value shows
				// the memo.
				int retVal = resultChecker.checkSign();
				
				// 1: the signature check failed
				if (retVal == 1) {
					BaseHelper
							.showDialog(
									TabWidget3.this,
									"提示",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
				} else {
					BaseHelper.showDialog(TabWidget3.this, "提示", 
							memo,
							R.drawable.infoicon);
				}
				}
				catch (Exception e) {
					e.printStackTrace();
					
					BaseHelper.showDialog(TabWidget3.this, "提示", 
							strRet,
							R.drawable.infoicon);
				}
			}
				break;
			case 81: {
				products.retrieveProductInfo(mContext, progressDialog, tab3Litener);
			}
			break;
			case 82: {
				// A null list leaves the current adapter in place.
				mproductlist = products.getProductList();
				if(mproductlist != null){
					m_listViewAdapter = new ProductListAdapter(mContext, mproductlist);
		            mproductListView.setAdapter(m_listViewAdapter);
				}
			}
			break;
			default:
				break;
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * the definition of function that would be used in callback interface.
	 * 
	 */
	@Override
	public void FinishActivity() {
		
	}
	@Override
	public void ControlUART(int whichTab) {
		try{
			// Only the code is set, so every case other than 1 reads its data from the fields
			// rather than from the message.
			Message msg = new Message();
			msg.what = whichTab;
			mHandler.sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	void closeProgress() {
		try {
			// The field is cleared after dismissing, so a second call does nothing.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
