/*
 * Holds the file name of a payment plugin package as a constant.
 */
package com.belnolia.HappyKTVM;

public class PartnerConfig {
	//支付宝插件的名字
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin250_1221.apk";
}
