// Stand-in for the speech SDK's init callback (the cloud speech service can't be had here).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
