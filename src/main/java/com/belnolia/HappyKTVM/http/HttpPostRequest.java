/*
 * Sends form POSTs and GETs through the weibo4j HttpClient, creating a new client for each call.
 * requestHttp stores the response body in webContext and returns a status code. Callers must check
 * that code before reading getWebContext, because a failed call leaves the previous body in place;
 * the retry overload repeats requestHttp. requestHttpGet and requestHttpPost instead parse the
 * response into a JSONObject and return null on any exception.
 */
package com.belnolia.HappyKTVM.http;

import android.util.Log;

import weibo4j.http.HttpClient;
import weibo4j.http.Response;
import weibo4j.model.PostParameter;
import weibo4j.model.WeiboException;
import weibo4j.org.json.JSONObject;

public class HttpPostRequest  {
	private String webContext;


	public String getWebContext() {
		return webContext;
	}
	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}
	// Returns 1 on success, 2 on a WeiboException, 3 on any other failure.
	public int requestHttp(String url, String name[], String value[]){
		Response res = null;
		HttpClient w4j= new HttpClient();
		// name and value are parallel arrays, and value must be at least as long as name. This
		// loop runs outside the try, so an index error reaches the caller instead of becoming code
		// 3.
		PostParameter s[] = new PostParameter[name.length];
		for(int i=0; i<name.length; i++){
			s[i] = new PostParameter(name[i], value[i]);
		}
		try {
			if (url != null && s != null){
				res  = w4j.post(url, s, false);
			}
		} catch (WeiboException e) {
			e.printStackTrace();
			return 2;
		}
		catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
		
		if (res != null){
			try {
				String web = res.asString();
				if (web != null){
					setWebContext(web);
					return 1;
				}
				else{
					
					return 3;
				}
			} catch (WeiboException e) {
				e.printStackTrace();
				return 2;
			}
			catch (Exception e) {
				e.printStackTrace();
				
				return 3;
			}
		}
		else{
			
			return 3;
		}
	}
	
	/**
	 * Makes up to retryTimes + 1 attempts and stops at the first 1. For example, retryTimes 2
	 * tries at most three times and returns the last code. A negative retryTimes makes no request
	 * and returns 0.
	 */
	public int requestHttp(String url, String name[], String value[], int retryTimes){
		int ret = 0;
		int i=retryTimes;
		for(;i>=0;i--){
			 ret = requestHttp( url,  name,  value);
			 if(ret == 1)	break;
		}
		return ret;
	}
	
	public JSONObject requestHttpGet(String url)
	{
		JSONObject jj = null;
		HttpClient w4j= new HttpClient();
		w4j.setToken("kke");
		try {
			Response res = w4j.get(url);
			jj = res.asJSONObject();
			Log.w("HTTP", res.asString());
		} catch (WeiboException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return jj;
	}
	
	public JSONObject requestHttpPost(String url, PostParameter[] params, String Cookie)
	{
		JSONObject jj = null;
		HttpClient w4j= new HttpClient();
		
		try {
			Response res;
			// Only a non-null cookie is set as the token, and only then is true passed to post.
			if (Cookie != null)
			{
				w4j.setToken(Cookie);
				res = w4j.post(url, params, true);
			}
			else
			{
				res = w4j.post(url, params, false);
			}
			jj = res.asJSONObject();
			Log.w("HTTP", res.asString());
		} catch (WeiboException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return jj;
	}

}
