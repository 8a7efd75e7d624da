/*
 * Fetches a product catalogue through HttpThread and turns its rows into ProductDetail items.
 * retrieveProductInfo clears the list and starts the fetch with the request pair type=1, the array
 * name and the field keys. getProductList reads the thread's parsed rows afterwards. It returns
 * null before any fetch, and an empty list while the rows are still null.
 */
package com.belnolia.HappyKTVM;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public final class Products {
	public class ProductDetail {
		String subject;
		String body;
		String price;
		int resId;
	}
	ArrayList<ProductDetail> mproductlist=new ArrayList<ProductDetail>();
	String[] key;
	String[] jsonKey = { "id", "name", "func", "price", "type" };
	String url = "http://m.songshop.example/api/products.php";
	String[] value;
	String jsonName = "products";
	HttpThread jsonThread;	
	
	public Products(){
		 key = new String[] { "type" };
		 value = new String[] { "1" };
	}
	
	public ArrayList<ProductDetail> getProductList(){
		if(jsonThread!=null){
			ArrayList<HashMap<String, Object>> list=jsonThread.list;
			if(list!=null){
				int listSize=list.size();
				// Each call appends every qualifying row again, so calling twice without a new
				// fetch duplicates items.
				for(int i=0;i<listSize;i++){
					Log.w("Products", String.format("%s", i));
					ProductDetail item=new ProductDetail();
					// jsonKey indices map name to subject, func to body, price to price and id to
					// resId. A missing field or a non-numeric price or id throws.
					item.subject=list.get(i).get(jsonKey[1]).toString();
					item.body=list.get(i).get(jsonKey[2]).toString(); 
					float ftemp=Float.parseFloat(list.get(i).get(jsonKey[3]).toString());
					item.price=  "价格：￥"  + list.get(i).get(jsonKey[3]).toString();
					item.resId=Integer.parseInt(list.get(i).get(jsonKey[0]).toString());
					// Rows priced at 0.01 or less are dropped; for example, "0" parses to 0.0 and
					// is skipped.
					if(ftemp>0.01){
						mproductlist.add(item);
					}
				}
			}
		return mproductlist;
		}
		return null;
	}
	
	public void retrieveProductInfo(Context ctx,ProgressDialog pd,MyListener ml) {
		mproductlist.clear();
		jsonThread = new HttpThread(ctx, pd, ml);
		jsonThread.setUrl(url);
		jsonThread.setKey(key);
		jsonThread.setValue(value);
		jsonThread.setJsonName(jsonName);
		jsonThread.setJsonKey(jsonKey);
		jsonThread.start();
	}
}
