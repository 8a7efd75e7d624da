/*
 * Callback that MKLoading.onDraw calls with the percent whenever it changes.
 */
package com.belnolia.HappyKTVM.widget;

public interface MKLoadingListener
{
    void reflashLoadingPercent(int curper);
}
