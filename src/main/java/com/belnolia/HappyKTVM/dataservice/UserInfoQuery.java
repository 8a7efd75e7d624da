/*
 * Fetches and updates a user's profile, pictures and follow state. Each request runs on a new
 * background thread and reports its result through myControlUART as a code plus a value. Profile
 * reads first check the static m_UserItem, which all instances share. On a miss they start
 * myThread, which parses the reply and replaces that cache; picInfoThread later attaches a picture
 * list to the same cached item. Most request kinds have an int busy flag that the Runnable's
 * constructor sets on the calling thread before start() and that run() clears, so a second call
 * while one is pending is skipped. Each request's parameters become a key/value JSON payload,
 * which is encrypted with the token and posted beside the user id string and the token.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.Honor;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.http.Json;
import com.belnolia.HappyKTVM.http.MKUpload;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.AES;
import com.belnolia.HappyKTVM.module.MKJson;
import com.belnolia.HappyKTVM.widget.MKTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 查询及更新用户信息、美图、关注等.
 */
public class UserInfoQuery extends MKQuery implements MKNetQuery {
		
	/**
	 * Values 1 and 2 go to the server as the request "type" and are then reported as the value of
	 * success code 10. Values 3 and 4 are only reported locally after an update or MV deletion
	 * succeeds.
	 */
	public static int USERINFO_GET_INFO = 1;			//查询用户详细信息
	public static int USERINFO_GET_PIC_INFO = 2;		//查询用户美图
	public static int USERINFO_UPDATE = 3;				//更新用户信息成功， 与命令没有关系
	public static int USERINFO_DEL_MV = 4;				//删除MV成功， 与命令没有关系
	/**
	 * Sent as the "type" of a follow request and echoed back as the value of success code 10.
	 */
	public static int USERINFO_CMD_FOLLOW = 21;			//增加关注命令成功
	public static int USERINFO_CMD_UNFOLLOW = 22;		//取消关注命令成功
	
	/**
	 * Static, so one counter is shared by all instances. The constructors of myThread,
	 * followThread and picInfoThread each raise it by one.
	 */
	private static int m_QueryIndex = 0;				//该请求的次数
	/**
	 * Single-entry cache of the last fetched profile. Because it is static, every UserInfoQuery
	 * sees the same item. myThread replaces it and picInfoThread adds pictures to it.
	 */
	private static UserItem m_UserItem = null;
	/**
	 * Busy flags: each is 1 from the moment its Runnable is constructed until its run() finishes
	 * handling the reply, and 0 otherwise.
	 */
	private int m_NetQuerying = 0;	
	private int m_NetPicQuerying = 0;
	/**
	 * Shared by the profile update and the photo upload, so only one of the two can be pending at
	 * a time.
	 */
	private int m_NetUpdateUserInfoQuerying = 0;
	private int m_NetDelUserMvQuerying = 0;
	
	/**
	 * Never reassigned in this class, so myThread always sends type 1 and reports success with
	 * value 1.
	 */
	private int m_InfoType = USERINFO_GET_INFO;
	/**
	 * Profile URL used by myThread, picInfoThread and followThread. The update and delete threads
	 * look up their own URLs from m_UrlControl.
	 */
	private String m_Url;
	
	public UserInfoQuery(Context context, MyListener listener, String token) {
		super(context, listener, token);
		m_Url = m_UrlControl.getM_UserInfoUrl();
	}
	
	//调用者判断该函数的返回值
	public String m_GetUserName(int m_UserId, int m_UseCache) {//如果无缓存，先发起查询，并返回查询状况
		// The cache is used only when m_UseCache is 0 and the cached profile has the same id.
		// Otherwise a fetch is attempted: "will_query" means a new thread was started (status 2),
		// and "error_queryig" means one was already running (status 1).
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) )
			return m_UserItem.getM_UserName();
		int m_QueryRet = m_QueryUserInfo(m_UserId);
		if( m_QueryRet == 2 )
			return "will_query";
		else
			return "error_queryig";
	}	
	/**
	 * Passing 0 lets the cached profile be used.
	 */
	public String m_GetUserName(int m_UserId) {
		return m_GetUserName(m_UserId, 0);
	}
	
	/**
	 * On a cache hit this returns the cached fan count. On a miss it returns m_QueryUserInfo's
	 * status instead: 1 if a fetch is already running, 2 if one was just started.
	 */
	public int m_GetFans(int m_UserId, int m_UseCache) {
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) )
			return m_UserItem.getM_Fans();
		int m_QueryRet = m_QueryUserInfo(m_UserId);
		return m_QueryRet;
	}	
	public int m_GetFans(int m_UserId) {
		return m_GetFans(m_UserId, 0);
	}
	
	/**
	 * Same cache-or-query pattern as m_GetFans, here for the flower count.
	 */
	public int m_GetFlowers(int m_UserId, int m_UseCache) {
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) )
			return m_UserItem.getM_Flowers();
		int m_QueryRet = m_QueryUserInfo(m_UserId);
		return m_QueryRet;
	}	
	public int m_GetFlowers(int m_UserId) {
		return m_GetFlowers(m_UserId, 0);
	}
	
	/**
	 * Same cache-or-query pattern as m_GetFans, here for the coin count.
	 */
	public int m_GetCoins(int m_UserId, int m_UseCache) {
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) )
			return m_UserItem.getM_Coins();
		int m_QueryRet = m_QueryUserInfo(m_UserId);
		return m_QueryRet;
	}	
	public int m_GetCoins(int m_UserId) {
		return m_GetCoins(m_UserId, 0);
	}
	
	/**
	 * Same cache-or-query pattern as m_GetFans, here for experience.
	 */
	public int m_GetExperience(int m_UserId, int m_UseCache) {
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) )
			return m_UserItem.getM_Experience();
		int m_QueryRet = m_QueryUserInfo(m_UserId);
		return m_QueryRet;
	}	
	public int m_GetExperience(int m_UserId) {
		return m_GetExperience(m_UserId, 0);
	}
	
	/**
	 * Same cache-or-query pattern as m_GetFans, here for the level.
	 */
	public int m_GetLevel(int m_UserId, int m_UseCache) {
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) )
			return m_UserItem.getM_Level();
		int m_QueryRet = m_QueryUserInfo(m_UserId);
		return m_QueryRet;
	}	
	public int m_GetLevel(int m_UserId) {
		return m_GetLevel(m_UserId, 0);
	}
		
	// get honor
	public List<Honor> m_GetHonor(int m_UserId, int m_UseCache) {	
		// A cache hit returns the cached honor list. On a miss a fetch is requested and null is
		// returned, whether or not a new thread started.
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) )
			return m_UserItem.getM_Honor();
		int m_QueryRet = m_QueryUserInfo(m_UserId);//query
		if(m_QueryRet == 2)
			return null;
		return null;
	}
	
	// get UserInfo
	public UserItem m_GetUserItem(long m_UserId, int m_UseCache) {
		UserItem varUserItem = null;
		// The long id is compared with the cached id after widening. On a miss the result stays
		// null and a fetch starts unless one is already running.
		if ((m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId)) {
			varUserItem = m_UserItem;
		} else {
			int m_QueryRet = m_QueryUserInfo(m_UserId);//query
			if (m_QueryRet == 2) {
				varUserItem = null;
			}
		}
		return varUserItem;
	}
	
	/**
	 * Cache-preferring shortcut for m_GetUserItem.
	 */
	public UserItem getUserInfo(long m_UserId) {
		return m_GetUserItem(m_UserId, 0);
	}

	public List<Honor> m_GetHonor(int m_UserId) {
		return m_GetHonor(m_UserId, 0);
	}
	
	// 返回 1: 正在查询中; 2: 已发起新的查询
	private int m_QueryUserInfo(long m_UserId) {
		int m_QueryRet = 1;
		// Only one profile fetch runs at a time. myThread's constructor sets m_NetQuerying here on
		// the caller's thread, before start(), so a call made right after this one already sees
		// the flag and gets 1.
		if(m_NetQuerying != 1) {
			new Thread(new myThread(m_UserId)).start();
			m_QueryRet = 2;
		}
		return m_QueryRet;
	}	
	
	public void m_DelUserMv(List<Integer> index){
		// While a deletion is pending the call is dropped, and the caller gets no return value to
		// learn this.
		if(m_NetDelUserMvQuerying == 0) {
			new Thread(new DelUserMvThread(index)).start();
		}
	}

    public boolean m_UpdateUserInfo(String strNickName, String strSex, String strBirth, String strCity, String strMobile, String strEmail, String strPwd, String strIsUpload, String strPicPath){
        boolean bResult = false;
        // Returns true when the thread was started. Returns false while either a profile update or
        // a photo upload is pending, since both share this flag. Null arguments are left out of
        // the payload.
        if (m_NetUpdateUserInfoQuerying == 0) {
            new Thread(new UpdateUserInfoThread(strNickName, strSex, strBirth, strCity, strMobile,strEmail, strPwd,strIsUpload, strPicPath)).start();
            bResult = true;
        }
        return bResult;
    }

    public boolean m_UpdateUserPhoto(String strIndex, String strPath){
        boolean bResult = false;
        // Refused while a profile update is pending, because it checks the same flag as
        // m_UpdateUserInfo.
        if (m_NetUpdateUserInfoQuerying == 0) {
            new Thread(new UpdateUserPhotoThread(strIndex, strPath)).start();
            bResult = true;
        }
        return bResult;
    }

    //关注
	public int m_Follow(long m_UserId){
		// No busy flag guards follow requests, so repeated calls each start a thread. The return
		// value is always 0; the outcome comes later as code 10 with value 21, or as an error
		// code.
		new Thread(new followThread(USERINFO_CMD_FOLLOW, m_UserId)).start();
		return 0;
	}
	
	//取消关注
	public int m_Unfollow(long m_UserId){
		// Same as m_Follow but sends type 22, which success reports back as value 22.
		new Thread(new followThread(USERINFO_CMD_UNFOLLOW, m_UserId)).start();
		return 0;
	}
	
	//get picture information of user
	public List<UserItem.PicInfo> m_GetPicInfo(int m_UserId, int m_UseCache) {
		List<UserItem.PicInfo> listPicInfo = null;
		// The cached list is returned only on a cache hit whose picture list is already set. In
		// every other case this returns null and starts picInfoThread, unless one is already
		// running.
		if( (m_UseCache == 0) && (m_UserItem != null) && (m_UserItem.getM_UserId() == m_UserId) ) {
			if(m_UserItem.getM_PicInfo() != null) {
				listPicInfo = m_UserItem.getM_PicInfo();
			} else {
				if( m_NetPicQuerying == 0 ) {
					new Thread(new picInfoThread(m_UserId)).start();
				}
			}
		} else { 
			if( m_NetPicQuerying == 0 ) {
				new Thread(new picInfoThread(m_UserId)).start();
			}
		}
		return listPicInfo;
	}	
	
	public List<UserItem.PicInfo> m_GetPicInfo(int m_UserId) {
		return m_GetPicInfo(m_UserId, 0);
	}

	
// Thread method
    public class UpdateUserPhotoThread implements Runnable{

        private String index;
        private String filePath;

        public  UpdateUserPhotoThread(String index, String filePath){
            // Setting the flag in the constructor, on the caller's thread, means a second
            // m_UpdateUserPhoto call made before run() begins is already refused.
            m_NetUpdateUserInfoQuerying = 1;
            this.filePath = filePath;
            this.index = index;
        }

        @Override
        public void run() {
            List<String> key = new ArrayList<String>();
            List<String> value = new ArrayList<String>();

            // Null values are omitted, so the payload holds only the keys that were given plus the
            // time "t".
            if (filePath != null) {
                key.add("filePath");
                value.add(filePath);
            }

            if (index != null) {
                key.add("index");
                value.add(index);
            }

            key.add("t");
            value.add("" + System.currentTimeMillis());

            String[] tmpkey = key.toArray(new String[key.size()]);;
            String[] tmpvalue = value.toArray(new String[value.size()]);;

            // The outer form carries the uid string as "userid", the token as "uid", and the
            // token-encrypted payload as "webContent".
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", mUserUtil.m_GetUidStr());
            params.put("uid", mUserUtil.m_GetToken());
            params.put("webContent", AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()));

            String url = m_UrlControl.getM_UpdateUserPhotoUrl();
            try {
                // The reply must contain both "status" and "errorCode". getString throws
                // JSONException if either is missing, and the catch reports that as code 2. Status
                // "1" reports code 10 with USERINFO_UPDATE; any other status reports code 1 with
                // the server's errorCode.
                String result = MKUpload.post(filePath, url, params);
                JSONObject j = new JSONObject(result);
                String status = j.getString("status");
                String error = j.getString("errorCode");
                if(status.equals("1")) {
                    myControlUART(10, USERINFO_UPDATE);
                }
                else {
                    myControlUART(1, error);
                }

            } catch (Exception e) {
                myControlUART(2, e.getMessage());
                e.printStackTrace();
            }
            // Placed after the try/catch so that success, a rejected status and an exception all
            // allow the next update.
            m_NetUpdateUserInfoQuerying = 0;
        }
    }

    /**
     * Posts a profile update. Each non-null field becomes a payload key, and the current time is
     * added as "t". The encrypted payload and filePath go to the update-info URL through
     * MKUpload.post. The reply is judged as in UpdateUserPhotoThread: status "1" reports code 10
     * with USERINFO_UPDATE, and other statuses report code 1 with errorCode.
     */
    public class UpdateUserInfoThread implements Runnable{

		private String nickName;
		private String sex;
		private String birth;
		private String city;
		private String mobile;
		private String email;
		private String pwd;
        private String isUpload;
        private String filePath;

		public UpdateUserInfoThread(String nickName, String sex, String birth, String city, String mobile, String email,String pwd,String isUpload, String filePath){
			// Same shared flag as the photo upload, set before the thread starts.
			m_NetUpdateUserInfoQuerying = 1;
			this.nickName = nickName;
			this.sex = sex;
			this.birth = birth;
			this.city = city;
			this.mobile = mobile;
            this.email = email;
			this.pwd = pwd;
            this.isUpload = isUpload;
            this.filePath = filePath;
		}

		@Override
		public void run() {
			List<String> key = new ArrayList<String>();
			List<String> value = new ArrayList<String>();
			
			if (nickName != null) {
				key.add("nickName");
				value.add(nickName);
			}
			
			if (sex != null) {
				key.add("sex");
				value.add(sex);
			}
			
			if (birth != null) {
				key.add("birth");
				value.add(birth);
			}
			
			if (city != null) {
				key.add("city");
				value.add(city);
			}
			
			if (mobile != null) {
				key.add("mobile");
				value.add(mobile);
			}
            if(email != null) {
                key.add("email");
                value.add(email);
            }

            if(pwd != null){
                key.add("pwd");
                value.add(pwd);
            }
			if (isUpload != null) {
				key.add("isUpload");
				value.add(isUpload);
			}

			key.add("t");
			value.add(System.currentTimeMillis() + "");
			
			String[] tmpkey = key.toArray(new String[key.size()]);;
			String[] tmpvalue = value.toArray(new String[value.size()]);;
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", mUserUtil.m_GetUidStr());
			params.put("uid", mUserUtil.m_GetToken());
			params.put("webContent", AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken()));
			
			String url = m_UrlControl.getM_UpdateUserInfoUrl();
			try {
				// Any parse failure, or a reply missing "status" or "errorCode", ends up in the
				// catch below as code 2.
				String result = MKUpload.post(filePath, url, params);
				JSONObject j = new JSONObject(result);
				String status = j.getString("status");
				String error = j.getString("errorCode");
				if(status.equals("1")) {
					myControlUART(10, USERINFO_UPDATE);
				}
				else {
                    myControlUART(1, error);
				}
				
			} catch (Exception e) {
                myControlUART(2, e.getMessage());
				e.printStackTrace();
			}
			// Cleared once the reply has been handled or the exception reported.
			m_NetUpdateUserInfoQuerying = 0;
		}
	}
	
	/**
	 * Posts the ids of the MVs to delete, joined into one string, to the delete-MV URL and reports
	 * the server's verdict.
	 */
	public class DelUserMvThread implements Runnable{
		private List<Integer> ids;
		
		public DelUserMvThread(List<Integer> index){
			// Set on the caller's thread so m_DelUserMv drops further calls until run() finishes.
			m_NetDelUserMvQuerying = 1;
			ids = index;
		}
		
		@Override
		public void run() {

			// Each id is followed by a comma, so [4, 7] becomes "4,7,". An empty list gives an
			// empty string.
			String strIndios = "";
			for(Integer i : ids) {
				strIndios += i + ",";
			}
			String[] tmpkey = { "indexes", "t" };
			String[] tmpvalue = { strIndios, "" + System.currentTimeMillis() };
			
			String[] key = { "userid", "uid", "webContent" };
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			// Only these two reply fields are read, in this order, into array[0] and array[1].
			String[] jsonKey = { "status", "errorCode" };

			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_UrlControl.getM_DelUserMvUrl(), key, value);
			String webContent = postMobile.getWebContext();
			// A result other than 1, or an empty body, is reported as code 31 with that result,
			// and no parsing is done.
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				try {
					Json json = new Json();
					String[] array = json.getJSON(webContent, jsonKey);
					// Only status "0" counts as failure. Its errorCode is reported as code 1, or a
					// fallback message when errorCode is blank. Any other status reports code 10
					// with USERINFO_DEL_MV.
					if(array[0].equals("0")) {
						if(array[1].trim().length() > 0)
                            myControlUART(1, array[1].trim());
						else {
							Log.e(TAG, "array[0].equals(0) error");
                            myControlUART(1, "array[0] = " + array[0]);
						}
					}
					else {
                        myControlUART(10, USERINFO_DEL_MV);
					}
				} catch (Exception e) {
					e.printStackTrace();
                    myControlUART(2, e.toString());
				}
			} else {
                myControlUART(31, "res = " + res);
			}
			m_NetDelUserMvQuerying = 0;
		}
	}
	
	/**
	 * Sends a follow or unfollow command to the profile URL. Cmd (21 or 22) goes out as the
	 * payload "type" and the target user as "paraUserId". A non-"0" status is reported as code 10
	 * with Cmd as its value.
	 */
	public class followThread implements Runnable{
		long UserId;
		int Cmd;
		public followThread(int cmd, long userId) {
			UserId = userId;
			Cmd = cmd;
			m_QueryIndex++;
		}

		public void run() {	
			String[] tmpkey = { "type", "paraUserId", "t" };
			String[] tmpvalue = { String.valueOf(Cmd), String.valueOf(UserId), String.valueOf(System.currentTimeMillis())};
			String[] key = { "userid", "uid", "webContent" };
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			// The third key, "total", is read into array[2] on the success branch.
			String[] jsonKey = { "status", "errorCode", "total" };

			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				try {
					Json json = new Json();
					String[] array = json.getJSON(webContent, jsonKey);
					if(array[0].equals("0")) {
						if(array[1].trim().length() > 0)
                            myControlUART(1, array[1].trim());
						else {
							Log.e(TAG, "array[0].equals(0) error");
                            myControlUART(1, "array[0] = " + array[0]);
						}
					}
					else {
						// Integer.valueOf throws NumberFormatException if "total" is not numeric.
						// The catch then reports code 2, and code 10 is not sent.
						int m_MvTotal = Integer.valueOf(array[2]);
                        myControlUART(10, Cmd);
					}
				} catch (Exception e) {
					e.printStackTrace();
                    myControlUART(2, e.toString());
				}
			} else {
                myControlUART(31, "res = " + res);
			}
		}
		
	}
	
	/**
	 * Fetches one user's full profile with request type m_InfoType and the "encode" flag set to
	 * "1". It parses the base fields, the "metals" honors and each honor's "tips", and stores the
	 * result in the shared m_UserItem.
	 */
	public class myThread implements Runnable {
		long UserIndex;
		public myThread(long m_UserId) {
			UserIndex = m_UserId;
			m_QueryIndex++;
			// Set before start() so m_QueryUserInfo refuses a second fetch at once. Each way run
			// handles the reply, whether success, status failure, parse error or HTTP failure,
			// sets it back to 0.
			m_NetQuerying = 1;
		}

		public void run() {
			//do.do?userid=&uid=&webContent=&type=1&paraUserId=103						
			//{"status":1,"errorCode":"0","userId":1,"nickName":"...","shareSongCount":3,"toBeDuetCount":55,"fangleFlag":1,"photoUrl":"...",  "photoMd5":"9", "coins":7,"flowers":8,"fans":9,"follows":16,"experience":17,"level":18}

			String[] tmpkey = { "type", "paraUserId", "t", "encode"};
			String[] tmpvalue = { String.valueOf(m_InfoType), String.valueOf(UserIndex), String.valueOf(System.currentTimeMillis()), "1" };
			
			String[] key = { "userid", "uid", "webContent" };
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			String[] jsonKey = { "status", "errorCode" };// 状态, 错误码

			// Order matters: arrayData[i] holds the value of jsonKey2[i]. The UserItem constructor
			// below therefore reads userId at 0, followed at 13 and nextlevelexp at 22. Inserting
			// a key in the middle shifts every later index.
			String[] jsonKey2 = { "userId", "nickName", "shareSongCount", "toBeDuetCount", "fangleFlag", "photoUrl", "photoMd5", "coins", "flowers", "fans", "follows", "experience", "level", "followed", "interFollowed", "origen", "age", "sex", "vip", "birth", "mobile", "email", "nextlevelexp" };
			// Per-metal fields in the order Honor's constructor takes them: the first four are
			// parsed as ints and the last four are passed as strings.
			String[] jsonKey3 = { "metalId", "metalType", "metalStatus", "time", "imgUrl", "imgMd5", "smallImageUrl", "smallImageMd5" };// 徽章
			String[] jsonKey4 = { "content", "color" };

			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				try {
					Json json = new Json();
					String[] array = json.getJSON(webContent, jsonKey, true);
					// Status "0" is the failure case. The flag is cleared before reporting, so a
					// retry from the callback is not refused.
					if(array[0].equals("0")) {
						m_NetQuerying = 0;
						if(array[1].trim().length() > 0)
                            myControlUART(1, array[1].trim());
						else {
							Log.e(TAG, "array[0].equals(0) error");
                            myControlUART(1, "array[0] = " + array[0]);
						}
					}
					else {
						try {
							// 基本信息
							String[] arrayData = json.getJSON(webContent, jsonKey2, true);
							// 徽章
							JSONObject jsonObject = new JSONObject(webContent);
							// A reply without a "metals" array, or a metal without "tips", throws
							// JSONException. The cache is then left unchanged and code 2 is
							// reported.
							JSONArray jsonArray = jsonObject.getJSONArray("metals");
							List<Honor> listHonor = new ArrayList<Honor>();
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject singleObject = jsonArray.getJSONObject(i);
								String[] singleArrayData = json.getJSON(singleObject.toString(), jsonKey3, true);
																
								// 提示信息
								JSONObject jsonObjectTips = new JSONObject(singleObject.toString());
								JSONArray jsonArrayTips = jsonObjectTips.getJSONArray("tips");
								List<MKTextView.MKTextViewInfo> listTips = new ArrayList<MKTextView.MKTextViewInfo>();
								for(int j = 0; j < jsonArrayTips.length(); j++) {									
									JSONObject jsonElement = jsonArrayTips.getJSONObject(j);
									String[] singleTips = json.getJSON(jsonElement.toString(), jsonKey4, true);
									// The tip color must parse as an int. A non-numeric color
									// throws NumberFormatException, which the outer catch reports
									// as code 2.
									listTips.add(new MKTextView.MKTextViewInfo(singleTips[0], Integer.valueOf(singleTips[1])));
								}
								
								listHonor.add(new Honor(Integer.valueOf(singleArrayData[0]), Integer.valueOf(singleArrayData[1]), 
										Integer.valueOf(singleArrayData[2]), Integer.valueOf(singleArrayData[3]),
										singleArrayData[4], singleArrayData[5], singleArrayData[6], singleArrayData[7], listTips));
							}
							
							// The cache is replaced only when the returned userId equals the
							// requested one. Success code 10 with m_InfoType is reported in both
							// cases.
							if( Integer.valueOf(arrayData[0]) == UserIndex) {
								m_UserItem = new UserItem(0,					//int m_Status
									Integer.valueOf(arrayData[0]),				//int m_UserId, 
									arrayData[1], 								//String m_UserName, 
									Integer.valueOf(arrayData[2]),				//int m_ShareSongCount, 
									Integer.valueOf(arrayData[3]),				//int m_TobeDuetCount, 
									Integer.valueOf(arrayData[4]),				//int m_FangleFlag, 
									arrayData[5], 								//String m_PicUrl,
									arrayData[6], 								//String photoMd5
									Integer.valueOf(arrayData[7]),				//int m_Coins,  
									Integer.valueOf(arrayData[8]),				//int m_Flowers, 
									Integer.valueOf(arrayData[9]),				//int m_Fans, 
									Integer.valueOf(arrayData[10]), 			//int m_Follows, 
									Integer.valueOf(arrayData[11]), 			//int m_Experience, 
									Integer.valueOf(arrayData[12]), 			//int m_Level, 
									listHonor,
									Integer.valueOf(arrayData[13]),				//int m_Followed,	获取的第14项	
									Integer.valueOf(arrayData[14]), 			//int m_InterFollowed,
									arrayData[15],								//private String m_origen;
									arrayData[16],								//private String m_age;
									Integer.valueOf(arrayData[17]), 			//private int m_sex;  
									Integer.valueOf(arrayData[18]), 			//private int m_vip;  
									arrayData[19],								//private String m_birth;  
									arrayData[20],								//private String m_mobile;  
									arrayData[21],								//private String m_email;  
									Integer.valueOf(arrayData[22])				//private int m_nextlevelexp;  
								);
							
							}
							m_NetQuerying = 0;
							myControlUART(10, m_InfoType);

						} catch (JSONException e) {
							e.printStackTrace();
							m_NetQuerying = 0;
                            myControlUART(2, e.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_NetQuerying = 0;
                    myControlUART(2, e.toString());
				}
			} else {
				m_NetQuerying = 0;
                myControlUART(31, "res = " + res);
			}
		}
	}
	
	//子线程 接收美图信息
	public class picInfoThread implements Runnable {
		/**
		 * Id of the user whose pictures are requested, sent as "paraUserId" with type
		 * USERINFO_GET_PIC_INFO.
		 */
		long UserIndex;

		public picInfoThread(long m_UserId) {
			UserIndex = m_UserId;
			m_QueryIndex++;
			// Set before start() so m_GetPicInfo does not start a second picture fetch while this
			// one is pending.
			m_NetPicQuerying = 1;
		}

		public void run() {
			String[] tmpkey = { "type", "paraUserId", "t" };
			String[] tmpvalue = { String.valueOf(USERINFO_GET_PIC_INFO), String.valueOf(UserIndex), String.valueOf(System.currentTimeMillis())};
			
			String[] key = { "userid", "uid", "webContent" };
			String[] value = { mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};
			// The reply's "userid" and "count" come back as array[2] and array[3].
			String[] jsonKey = { "status", "errorCode", "userid", "count" };
			String[] jsonKey2 = { "url", "md5", "id" };

			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp(m_Url, key, value);
			String webContent = postMobile.getWebContext();
			if (res == 1 && webContent != null && webContent.trim().length() > 0) {
				try {
					Json json = new Json();
					String[] array = json.getJSON(webContent, jsonKey);
					if(array[0].equals("0")) {
						m_NetPicQuerying = 0;
						if(array[1].trim().length() > 0)
                            myControlUART(1, array[1].trim());
						else {
							Log.e(TAG, "array[0].equals(0) error");
                            myControlUART(1, "array[0] = " + array[0]);
						}
					}
					else {
						try {
							
							// A reply for a different user is rejected with code 2 before any
							// picture is parsed. The flag is reset first because this path returns
							// early.
							if(!String.valueOf(UserIndex).equals(array[2])) {
								m_NetPicQuerying = 0;
                                myControlUART(2, "userid errpr :" + array[2].trim());
								return ;
							}
							int picCount = Integer.valueOf(array[3]);							
							JSONObject jsonObject = new JSONObject(webContent);

							// 更新美图信息
							JSONArray jsonArray = jsonObject.getJSONArray("items");
							// Keeps at most the declared count and never more than the array
							// holds. For example, count 5 with 3 items keeps 3, and count 2 with 3
							// items keeps the first 2.
							picCount = Math.min(picCount, jsonArray.length());
							List<UserItem.PicInfo> listPic = new ArrayList<UserItem.PicInfo>();
							for (int i = 0; i < jsonArray.length() && i < picCount; ++i) {
								JSONObject singleObject = jsonArray.getJSONObject(i);
								// Each item needs "url", "md5" and a numeric "id". A non-numeric
								// id throws NumberFormatException and is reported by the outer
								// catch as code 2.
								String[] singlePic = json.getJSON(singleObject.toString(), jsonKey2);
								listPic.add(new UserItem.PicInfo(singlePic[0], singlePic[1], Integer.valueOf(singlePic[2])));
							}							
							// The list is attached only if the cached profile still belongs to
							// this user; otherwise it is dropped. Code 10 with
							// USERINFO_GET_PIC_INFO is reported either way.
							if(m_UserItem != null && m_UserItem.getM_UserId() == UserIndex)
								m_UserItem.setM_PicInfo(listPic);
							m_NetPicQuerying = 0;
                            myControlUART(10, USERINFO_GET_PIC_INFO);

						} catch (JSONException e) {
							e.printStackTrace();
							m_NetPicQuerying = 0;
                            myControlUART(2, e.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_NetPicQuerying = 0;
                    myControlUART(2, e.toString());
				}
			} else {
				// The HTTP result was not 1 or the body was empty, so the flag is cleared and code
				// 31 is reported with the result.
				m_NetPicQuerying = 0;
                myControlUART(31, "res = " + res);
			}
		}
	}		

}
