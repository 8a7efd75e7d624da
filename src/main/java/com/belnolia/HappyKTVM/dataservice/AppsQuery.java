package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.App;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐应用列表（Apps&a=getAppsList），分页方式同 CoinQuery：
 * 请求 {type, from, count, t}，返回 status, errorCode, total, from, count, items[{title, desc, img, url}]
 */
public class AppsQuery extends MKNetListQuery {
	private static final String TAG = "AppsQuery";
	private int m_AppsType;
	private List<App> m_AppList;

	public AppsQuery(Context context, MyListener listener, int type, int pageSize, String token) {
		super(context, listener, MKNETLIST_QUERY_TYPE_APPS, 0, "", pageSize, token);
		m_AppsType = type;
		m_AppList = new ArrayList<App>();
	}

	@Override
	public List<Object> getOnePage(int page) {
		List<Object> itemsList = null;
		if (m_NetQuerying == 0) {
			if (m_PageSize * page >= m_ItemFrom && m_Inited == 1) {
				int size = m_AppList.size();
				if (m_PageSize * page + m_PageSize <= m_ItemFrom + m_ItemCount) {
					itemsList = new ArrayList<Object>();
					for (int i = 0; i < m_PageSize && m_PageSize * page - m_ItemFrom + i < size; i++) {
						itemsList.add(m_AppList.get(m_PageSize * page - m_ItemFrom + i));
					}
				} else if (m_PageSize * page + m_PageSize > m_itemTotal && m_ItemFrom + m_ItemCount >= m_itemTotal) {
					itemsList = new ArrayList<Object>();
					for (int i = 0; i < m_itemTotal - m_PageSize * page && m_PageSize * page - m_ItemFrom + i < size; i++) {
						itemsList.add(m_AppList.get(m_PageSize * page - m_ItemFrom + i));
					}
				} else {
					new Thread(new myThread(m_PageSize * page, m_PageSize * m_CachePage)).start();
				}
			} else {
				new Thread(new myThread(m_PageSize * page, m_PageSize * m_CachePage)).start();
			}
		}
		return itemsList;
	}

	public class myThread implements Runnable {
		int From;
		int Count;

		public myThread(int from, int count) {
			From = from;
			Count = count;
			m_NetQuerying = 1;
		}

		@Override
		public void run() {
			String[] tmpkey = new String[] {"type", "from", "count", "t"};
			String[] tmpvalue = new String[] {String.valueOf(m_AppsType), String.valueOf(From), String.valueOf(Count), String.valueOf(System.currentTimeMillis())};
			String[] key = new String[] {"userid", "uid", "webContent"};
			String[] value = new String[] {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			String[] jsonKeyArray = new String[] {"status", "errorCode", "total", "from", "count"};
			String[] jsonKeyArray2 = new String[] {"title", "desc", "img", "url"};
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				Json jsonUtil = new Json();
				String[] array = jsonUtil.getJSON(webContent, jsonKeyArray);
				if (array[0].equals("0")) {
					m_NetQuerying = 0;
					if (array[1].trim().length() > 0) {
						Log.e(TAG, array[1]);
						myControlUART(1, array[1].trim());
					} else {
						myControlUART(1, "array[0] = " + array[0]);
					}
					return;
				}
				try {
					m_itemTotal = Integer.valueOf(array[2]);
					m_ItemFrom = Integer.valueOf(array[3]);
					m_ItemCount = Integer.valueOf(array[4]);
					m_AppList.clear();
					if (m_ItemCount > 0) {
						JSONArray items = new JSONObject(webContent).getJSONArray("items");
						for (int i = 0; i < items.length() && i < m_ItemCount; i++) {
							array = jsonUtil.getJSON(items.getJSONObject(i).toString(), jsonKeyArray2);
							m_AppList.add(new App(array[0], array[1], array[2], array[3]));
						}
					}
					m_Inited = 1;
					m_NetQuerying = 0;
					myControlUART(10, Integer.valueOf(0));
				} catch (JSONException e) {
					e.printStackTrace();
					m_NetQuerying = 0;
					myControlUART(2, e.toString());
				} catch (NumberFormatException e) {
					m_NetQuerying = 0;
					myControlUART(2, e.toString());
				}
			} else {
				m_NetQuerying = 0;
				myControlUART(31, "res = " + res);
			}
		}
	}
}
