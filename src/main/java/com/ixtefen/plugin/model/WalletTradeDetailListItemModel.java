/*
 * Plain serializable holder of four public text fields; sort is held as text, not as a number.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;

/**
 * 交易详情表格中的一行
 */
public class WalletTradeDetailListItemModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String paramDesc;
	public String paramKey;
	public String paramValue;
	public String sort;
}
