/*
 * Callback the engine service calls with an event name and an integer value.
 */
package com.belnolia.HappyKTVM.jni;

/**
 * 引擎事件回调：JNIService 以事件名和事件值调用，返回值目前不使用（实现者都返回 0）。
 */
public interface JNIServiceCallback {
	int eventCallback(String eventName, int value);
}
