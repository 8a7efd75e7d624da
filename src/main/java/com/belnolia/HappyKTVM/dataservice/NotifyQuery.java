package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.NotifyItem;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表（Notice&a=getNoticeList），分页方式与ShareSongQuery相同：getOnePage有本次登录的缓存就返回，
 * 否则返回null并开始查询，完成后myControlUART(10, 0)；m_ClearAll清空服务器上和本地的通知。
 */
public class NotifyQuery extends MKNetListQuery {
	private String TAG = "NotifyQuery";
	private static final String CLEAR_URL = "http://" + UrlControl.IP51kara
			+ "/ktv_app/index.php?m=Notice&a=clearNotice";

	private List<NotifyItem> m_NotifyList = new ArrayList<NotifyItem>();
	private int m_NotifyType;
	private int m_CachePage = 1;
	/** The login (token) the cached page was fetched for: after another login it is fetched again. */
	private String m_CacheToken;

	public NotifyQuery(Context context, MyListener listener, int notifyType, String firstWord, int pageSize,
			String token) {
		super(context, listener, MKNETLIST_QUERY_TYPE_NOTIFY, notifyType, firstWord, pageSize, token);
		m_NotifyType = notifyType;
	}

	@Override
	public List<Object> getOnePage(int pageNumber) {
		List<Object> list = null;
		if (m_NetQuerying == 0) {
			int from = m_PageSize * pageNumber;
			if (m_Inited == 1 && mUserUtil.m_GetToken().equals(m_CacheToken) && from >= m_ItemFrom
					&& (from + m_PageSize <= m_ItemFrom + m_ItemCount || m_ItemFrom + m_ItemCount >= m_itemTotal)) {
				list = new ArrayList<Object>();
				for (int i = from - m_ItemFrom; i < m_NotifyList.size() && i < from - m_ItemFrom + m_PageSize; i++) {
					list.add(m_NotifyList.get(i));
				}
			} else {
				new Thread(new myThread(from, m_PageSize * m_CachePage)).start();
			}
		}
		return list;
	}

	public void m_ClearAll() {
		m_NotifyList.clear();
		m_itemTotal = 0;
		m_ItemFrom = 0;
		m_ItemCount = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] tmpkey = { "type", "t", "encode" };
				String[] tmpvalue = { String.valueOf(m_NotifyType), String.valueOf(System.currentTimeMillis()), "1" };
				String webContent = post(CLEAR_URL, tmpkey, tmpvalue);
				if (webContent == null
						|| new Json().getJSON(webContent, new String[] { "status" }, true)[0].equals("0"))
					myControlUART(31, "clear failed");
			}
		}).start();
	}

	private String post(String url, String[] tmpkey, String[] tmpvalue) {
		String[] key = { "userid", "uid", "webContent" };
		String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(),
				AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()) };
		HttpPostRequest postMobile = new HttpPostRequest();
		int res = postMobile.requestHttp(url, key, value);
		String webContent = postMobile.getWebContext();
		return (res == 1 && webContent != null && webContent.trim().length() > 0) ? webContent : null;
	}

	public class myThread implements Runnable {
		int From, Count;

		public myThread(int from, int count) {
			From = from;
			Count = count;
			m_NetQuerying = 1;
		}

		@Override
		public void run() {
			String token = mUserUtil.m_GetToken();
			String[] tmpkey = { "type", "from", "count", "t", "encode" };
			String[] tmpvalue = { String.valueOf(m_NotifyType), String.valueOf(From), String.valueOf(Count),
					String.valueOf(System.currentTimeMillis()), "1" };
			String webContent = post(m_Url, tmpkey, tmpvalue);
			if (webContent == null) {
				m_NetQuerying = 0;
				myControlUART(31, "res = 0");
				return;
			}
			Json json = new Json();
			String[] array = json.getJSON(webContent, new String[] { "status", "errorCode", "total", "from", "count" },
					true);
			if (array[0].equals("0")) {
				m_NetQuerying = 0;
				Log.e(TAG, "errorCode = " + array[1]);
				myControlUART(1, array[1].trim().length() > 0 ? array[1].trim() : "array[0] = " + array[0]);
				return;
			}
			String[] jsonKey2 = { "id", "type", "owner", "fromUserId", "fromNickName", "content", "time" };
			try {
				m_itemTotal = Integer.valueOf(array[2]);
				m_ItemFrom = Integer.valueOf(array[3]);
				m_ItemCount = Integer.valueOf(array[4]);
				m_NotifyList.clear();
				if (m_ItemCount > 0) {
					JSONArray items = new JSONObject(webContent).getJSONArray("items");
					for (int i = 0; i < items.length() && i < m_ItemCount; i++) {
						String[] a = json.getJSON(items.getJSONObject(i).toString(), jsonKey2, true);
						m_NotifyList.add(new NotifyItem(Integer.valueOf(a[0]), Integer.valueOf(a[1]),
								Integer.valueOf(a[2]), Integer.valueOf(a[3]), a[4], a[5], Integer.valueOf(a[6])));
					}
				}
				m_Inited = 1;
				m_CacheToken = token;
				m_NetQuerying = 0;
				myControlUART(10, Integer.valueOf(0));
			} catch (JSONException e) {
				e.printStackTrace();
				m_NetQuerying = 0;
				myControlUART(2, e.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				m_NetQuerying = 0;
				myControlUART(2, e.toString());
			}
		}
	}
}
