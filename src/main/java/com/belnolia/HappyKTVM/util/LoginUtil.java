/*
 * Lazily creates one shared instance that holds a single listener, which setIsLogin(true) calls;
 * false does nothing, and setting a new listener replaces the old one.
 */
package com.belnolia.HappyKTVM.util;

public class LoginUtil {
	private static LoginUtil loginUtil;
	private isLoginListener isLoginListener;

	public static LoginUtil getInstance() {
		if (loginUtil == null) {
			loginUtil = new LoginUtil();
		}
		return loginUtil;
	}

	public void setIsLogin(boolean isLogin) {
		if (isLogin) {
			if (isLoginListener != null) {
				isLoginListener.loginListener();
			}
		}
	}

	public interface isLoginListener {
		void loginListener();
	}

	public void setOnIsLoginListener(isLoginListener isLoginListener) {
		this.isLoginListener = isLoginListener;
	}
}
