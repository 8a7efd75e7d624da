package com.tencent.tauth;

/*
 * Stand-in for the QQ sign-in SDK's result callback (the sign-in service cannot be reached here).
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
