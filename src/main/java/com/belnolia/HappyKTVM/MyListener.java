/*
 * Callbacks that KaraokeLib.myControlUART and HttpThread receive from their callers.
 */
package com.belnolia.HappyKTVM;

public interface MyListener {
	public void FinishActivity();
	public void ControlUART(int flag);
}
