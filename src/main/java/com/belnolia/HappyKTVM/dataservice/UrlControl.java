/*
 * Holds the server endpoints the app calls. Static URLs are built once from the host constants
 * when the class loads. Per-instance URLs are exposed through getters and setters, so one instance
 * can be pointed elsewhere. GetMusUrl and GetSingerImgUrl derive resource paths from numeric ids,
 * and GetNetListUrl maps a list type code to its endpoint. GetErrorString is the only part that
 * does network work: it posts an error code, then blocks the caller and polls shared static fields
 * until a worker thread stores the decoded description.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.http.HttpPostRequest;
import com.belnolia.HappyKTVM.util.MKNetConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlControl {
	/**
	 * The static URLs below concatenate IP51kara during class initialisation, so reassigning this
	 * host later does not change the URLs already built.
	 */
	public static String IP51karaM = "m.ktvsite.example";
	public static String IP51karaPK = "www.ktvmirror.example";
	public static String IP51kara = "www.ktvsite.example";

	// ----------用户中心
	public static String m_UpdateUserPhotoUrl = "http://" + IP51kara
			+ "/ktv_app/index.php?m=User&a=updateUserMV";
	// 传错误码，返回错误描述
	private static String m_ErrorUrl = "http://" + IP51kara
			+ "/ktv_app/index.php?m=Common&a=getErrorString";

	public static String m_UpadateUrl = "http://" + IP51kara
			+ "/ktv_app/index.php?m=Common&a=updateApp";
	public static String m_ConinDesUrl = "http://" + IP51kara
			+ "/ktv_app/Public/html/coin_des.html";
	public static String m_ContactUsUrl = "http://" + IP51kara
			+ "/ktv_app/Public/html/contact_us.html";
	public static String m_HonorDesUrl = "http://" + IP51kara
			+ "/ktv_app/Public/html/honor_des.html";
	public static String m_SongDesUrl = "http://" + IP51kara
			+ "/ktv_app/Public/html/song_des.html";
	public static String m_UpdateDesUrl = "http://" + IP51kara
			+ "/ktv_app/Public/html/update_des.html";
	public static String m_VipDesUrl = "http://" + IP51kara
			+ "/ktv_app/Public/html/vip_des.html";
	public static String m_MoreHelpUrl = "http://" + IP51kara
			+ "/ktv_app/Public/html/more_help.html";
	public static String m_FeedBackUrl = "http://" + IP51kara
			+ "/ktv_app/index.php?m=Feedback&a=feedtext";

	/**
	 * State shared between GetErrorString and its worker thread. errorCode is written before the
	 * thread starts, which makes it visible to the worker. errorStr and queryEnd are volatile
	 * because the worker writes them while the caller polls queryEnd.
	 */
	private static String errorCode = "";
	private static volatile String errorStr = "";
	private static volatile int queryEnd = 0;

	/**
	 * GetMusUrl builds song paths from this field, so set_MusUrlPrefix has no effect on them.
	 */
	private String m_MusUrlPrefixEx = "http://cdnsong.ktvmirror.example/song1/mus/";
	private String m_MusUrlPrefix = "";
	private String m_SingerImgUrlPrefix = "http://www.ktvsite.example/ktv_app/Public/Images/Singer/";
	/**
	 * Starts empty, so GetNetListUrl(41) returns an empty string until set_BannerInfoUrl supplies
	 * a URL.
	 */
	private String m_BannerInfoUrl = "";

	private String m_ShareSongInfoUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=getShareSongInfo";
	private String m_UserInfoUrl = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=getUserInfo";
	private String m_DelUserMvUrl="http://www.ktvsite.example/ktv_app/index.php?m=User&a=delUserMV";
	private String m_UpdateUserInfoUrl="http://www.ktvsite.example/ktv_app/index.php?m=User&a=updateUserInfo";
	private String m_SongInfoUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Song&a=getSongInfo";
	private String m_SingSongUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Song&a=sing";

	// 免登陆相关
	private String m_GetUuidUrl = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=getUuid";
	private String m_RegisterUrl = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=register";
	private String m_LoginUrl = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=login";
	private String m_UpdateLoginStatusUrl = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=updateLogin";
	private String m_LogoutUrl = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=logout";
	private String m_GetIdByUuid = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=getUserInfoByUuid";
	private String m_UploadFileUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=uploadRecordFile";
	private String m_UploadFileRecShare = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=shareRecord";

	// 检测更新
	private String m_AppUploadCheckUrl = "http://www.ktvsite.example/ktv/client/kketv/appUpdatePermit.php";

	// 分享歌曲操作接口
	private String m_ShareSongCmdUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=operateSharesong";
	// 添加评论
	private String m_AddCommentUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Comment&a=addComment";
	// 删除评论
	private String m_DeleteCommentUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Comment&a=deleteComment";
	// 得到评论列表
	private String m_GetCommentUrl = "http://www.ktvsite.example/ktv_app/index.php?m=Comment&a=getComments";

	public UrlControl() {
	}

	public String getM_AddCommentUrl() {
		return m_AddCommentUrl;
	}

	public void setM_AddCommentUrl(String m_AddCommentUrl) {
		this.m_AddCommentUrl = m_AddCommentUrl;
	}

	public String getM_DeleteCommentUrl() {
		return m_DeleteCommentUrl;
	}

	public void setM_DeleteCommentUrl(String m_DeleteCommentUrl) {
		this.m_DeleteCommentUrl = m_DeleteCommentUrl;
	}

	public String getM_GetCommentUrl() {
		return m_GetCommentUrl;
	}

	public void setM_GetCommentUrl(String m_GetCommentUrl) {
		this.m_GetCommentUrl = m_GetCommentUrl;
	}

	public String get_MusUrlPrefix() {
		return m_MusUrlPrefix;
	}

	public void set_MusUrlPrefix(String m_MusUrlPrefix) {
		this.m_MusUrlPrefix = m_MusUrlPrefix;
	}

	public String get_SingerImgUrlPrefix() {
		return m_SingerImgUrlPrefix;
	}

	public void set_SingerImgUrlPrefix(String m_SingerImgUrlPrefix) {
		this.m_SingerImgUrlPrefix = m_SingerImgUrlPrefix;
	}

	public String get_BannerInfoUrl() {
		return m_BannerInfoUrl;
	}

	public void set_BannerInfoUrl(String m_BannerInfoUrl) {
		this.m_BannerInfoUrl = m_BannerInfoUrl;
	}

	public String getM_UserInfoUrl() {
		return m_UserInfoUrl;
	}
//	得到网址
	public String getM_DelUserMvUrl() {
		return m_DelUserMvUrl;
	}

	public String getM_UpdateUserInfoUrl() {
		return m_UpdateUserInfoUrl;
	}
	public String getM_UpdateUserPhotoUrl() {
		return m_UpdateUserPhotoUrl;
	}

	/**
	 * Writes the static field, so every UrlControl instance sees the new URL. The other setters
	 * change only this instance.
	 */
	public void setM_UpdateUserPhotoUrl(String m_UpdateUserPhotoUrl) {
		UrlControl.m_UpdateUserPhotoUrl = m_UpdateUserPhotoUrl;
	}

	public void setM_UserInfoUrl(String m_UserInfoUrl) {
		this.m_UserInfoUrl = m_UserInfoUrl;
	}

	/**
	 * Appends the id and ".jpg" to the current prefix; for example, 123 gives the prefix followed
	 * by 123.jpg.
	 */
	public String GetSingerImgUrl(int nSinger) {
		return (m_SingerImgUrlPrefix + nSinger + ".jpg");
	}

	public String GetUpdateLoginStatusUrl() {
		return m_UpdateLoginStatusUrl;
	}

	public String GetLogoutUrl() {
		return m_LogoutUrl;
	}

	/**
	 * Groups songs into folders of 1000. The folder is musid / 1000 padded to at least two digits,
	 * and the file name is musid padded to at least five digits. For example, 1234 gives folder 1
	 * -> "01" and file "01234", so .../mus/01/01234.MUS. 56789 gives .../mus/56/56789.MUS, and 7
	 * gives .../mus/00/00007.MUS.
	 */
	public String GetMusUrl(int musid) {
		int ret = musid / 1000;
		String retstr;
		if (ret < 10)
			retstr = "0" + ret;
		else
			retstr = ret + "";
		String musidstr;
		// Ids of 10000 and above are used unpadded, and the folder can then grow past two digits:
		// 123456 yields folder "123" and file "123456".
		if ((musid < 10000) && (musid >= 1000))
			musidstr = "0" + musid;
		else if ((musid < 1000) && (musid >= 100))
			musidstr = "00" + musid;
		else if ((musid < 100) && (musid >= 10))
			musidstr = "000" + musid;
		else if (musid < 10)
			musidstr = "0000" + musid;
		else
			musidstr = "" + musid;
		return String.format("%s%s%s%s%s", m_MusUrlPrefixEx, retstr, "/",
				musidstr, ".MUS");
	}

	public String get_ShareSongInfoUrl() {
		return m_ShareSongInfoUrl;
	}

	public String get_ShareSongCmdUrl() {
		return m_ShareSongCmdUrl;
	}

	public void set_ShareSongInfoUrl(String m_ShareSongInfoUrl) {
		this.m_ShareSongInfoUrl = m_ShareSongInfoUrl;
	}

	public String getM_SongInfoUrl() {
		return m_SongInfoUrl;
	}

	public void setM_SongInfoUrl(String m_SongInfoUrl) {
		this.m_SongInfoUrl = m_SongInfoUrl;
	}

	public String getM_GetUuidUrl() {
		return m_GetUuidUrl;
	}

	public void setM_GetUuidUrl(String m_GetUuidUrl) {
		this.m_GetUuidUrl = m_GetUuidUrl;
	}

	public String getM_RegisterUrl() {
		return m_RegisterUrl;
	}

	public void setM_RegisterUrl(String m_RegisterUrl) {
		this.m_RegisterUrl = m_RegisterUrl;
	}

	public String getM_LoginUrl() {
		return m_LoginUrl;
	}

	public void setM_LoginUrl(String m_LoginUrl) {
		this.m_LoginUrl = m_LoginUrl;
	}

	public String getM_GetIdByUuid() {
		return m_GetIdByUuid;
	}

	public void setM_GetIdByUuid(String m_GetIdByUuid) {
		this.m_GetIdByUuid = m_GetIdByUuid;
	}

	public String getM_UploadFileUrl() {
		return m_UploadFileUrl;
	}

	public void setM_UploadFileUrl(String m_UploadFileUrl) {
		this.m_UploadFileUrl = m_UploadFileUrl;
	}

	public String getM_UploadFileRecShare() {
		return m_UploadFileRecShare;
	}

	public void setM_UploadFileRecShare(String m_UploadFileRecShare) {
		this.m_UploadFileRecShare = m_UploadFileRecShare;
	}

	public String getM_SingSongUrl() {
		return m_SingSongUrl;
	}

	public void setM_SingSongUrl(String m_SingSongUrl) {
		this.m_SingSongUrl = m_SingSongUrl;
	}

	public String getM_AppUploadCheckUrl() {
		return m_AppUploadCheckUrl;
	}

	public void setM_AppUploadCheckUrl(String appUploadCheckUrl) {
		m_AppUploadCheckUrl = appUploadCheckUrl;
	}

	/**
	 * Several codes share one endpoint: 3 to 7 and 9 give the shared-song list, 21 to 23 the song
	 * list, 61 to 63 the Cmp list, and 81 to 83 the user list. Any code not listed, such as 8,
	 * returns an empty string.
	 */
	public String GetNetListUrl(int type) {
		String url = "";
		switch (type) {
		case 3:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 4:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 5:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 6:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 7:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 9:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=getShareSongList";
			break;
		case 10:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Sharerecord&a=searchDute";
			break;
		case 21:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Song&a=getSongList";
			break;
		case 22:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Song&a=getSongList";
			break;
		case 23:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Song&a=getSongList";
			break;
		case 41:
			// Returns whatever set_BannerInfoUrl last stored, which is empty by default.
			url = m_BannerInfoUrl;
			break;
		case 101:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=HonorCoin&a=getCoinDescribe";
			break;
		case 61:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Cmp&a=getCmpList";
			break;
		case 62:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Cmp&a=getCmpList";
			break;
		case 63:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Cmp&a=getCmpList";
			break;
		case 71:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Notice&a=getNoticeList";
			break;
		case 81:
		case 82:
		case 83:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=getUserList";
			break;
		case 91:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Layout&a=getIndexBanner";
			break;
		case 92:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Layout&a=getMySpaceBanner";
			break;
		case 93:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Layout&a=getKKCenterBanner";
			break;
		case 94:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Layout&a=getNoticeRight";
			break;
		case 95:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Layout&a=getPlayerAds";
			break;
		case 102:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=HonorCoin&a=getHonorDescribe";
			break;
		case 201:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=User&a=optPhone";
			break;
		case 301:
			url = "http://www.ktvsite.example/ktv_app/index.php?m=Shop&a=getPropList";
			break;
		case 401:
			url="http://www.ktvsite.example/ktv_app/index.php?m=Apps&a=getAppsList";
			break;
		case 501:
			url="http://www.ktvsite.example/ktv_app/index.php?m=User&a=getUserCoinInfo";
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * When MKNetConnect reports no network, this returns an empty string at once instead of
	 * entering the blocking poll of the overload below.
	 */
	public static String GetErrorString(String ErrCode,Context context){
		if (!MKNetConnect.isNetWorkAvailable(context)) {
			return "";
		}else{
			return GetErrorString(ErrCode);
		}
	}
	/**
	 * Synchronized because every call shares the static errorCode, errorStr and queryEnd. Without
	 * it, a second caller could reset queryEnd or overwrite errorCode while the first is still
	 * waiting. Returns an empty string when the request fails, the reply lacks a "#", or the
	 * reply's code differs from the one asked for.
	 */
	public static synchronized String GetErrorString(String ErrCode) {
		// Reset before the worker starts, so an earlier call's text cannot leak into this result
		// and the poll loop waits for this request.
		errorStr = "";
		errorCode = ErrCode;
		queryEnd = 0;
		Thread thread = new Thread() {
			public void run() {
				try {
					HttpPostRequest postMobile = new HttpPostRequest();
					String[] key3 = { "code" };
					String[] value3 = { errorCode };

					int res3 = postMobile.requestHttp(m_ErrorUrl, key3, value3);
					String webContent3 = postMobile.getWebContext();
					if (1 == res3) {
						// The reply is read as code#url-encoded-text. For example,
						// "E12#Bad%20code" splits into E12 and Bad%20code, passes the check for
						// code E12, and decodes to "Bad code".
						String[] array = webContent3.split("#");
						if (array.length >= 2 && array[0].equals(errorCode)) {
							try {
								errorStr = URLDecoder.decode(array[1], "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								queryEnd = 1;
							}
						}
					}
					// Set after the request returns whatever its result, so the loop below ends
					// even when res3 is not 1; the catch covers thrown errors.
					queryEnd = 1;
				} catch (Exception e) {
					e.printStackTrace();
					queryEnd = 1;
				}
			}
		};
		thread.start();

		// Polls every 100 ms. An interrupt is only printed, and the loop keeps waiting.
		while (queryEnd == 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return errorStr;
	}

}
