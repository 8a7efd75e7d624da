package com.belnolia.HappyKTVM.widget;

/**
 * 界面间传递的播放信息：每条是一对 label / info_string（如 "MK_MSG_CUR_PLAYTYPE" / "together"）。
 */
public class MKActivityManager {

	public static class MKActivityInfo {
		public String label;
		public String info_string;
	}
}
