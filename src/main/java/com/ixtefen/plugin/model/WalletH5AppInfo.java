package com.ixtefen.plugin.model;

import java.io.Serializable;

public class WalletH5AppInfo implements Serializable
{
	public String appIconUrl; // 图标url
	public String appSubIconUrl; // 副图标url
	public String appType; // 商户 类型
	public String appId;
	public String appStartUrl; // 商户地址
	public String appLevel; // 商户级别
	/**
	 * Flag kept as a string, not a boolean.
	 */
	public String appIsPrevent; // 是否进行防重复点击
	public String appName; // 商户名称
	public String appMerchantId; // 商户ID
	public String appExtDesc; // 商户简介
	public String navType; // 跳转页面类型
	/**
	 * A string: compared as text, "10" sorts before "9".
	 */
	public String sortValue; // 排序字段值
	public String appRedDot; // 红点

}
