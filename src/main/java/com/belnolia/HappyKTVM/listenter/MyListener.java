package com.belnolia.HappyKTVM.listenter;

/**
 * 查询类（MKQuery 等）向界面回报结果：what 为消息码，obj 为附带数据，token 为发起查询时给出的标记。
 */
public interface MyListener {
	void onMsgNotify(int what);

	void onMsgNotify(int what, Object obj, String token);
}
