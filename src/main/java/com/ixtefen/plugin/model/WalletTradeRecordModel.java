/*
 * Adds a public list of trade record results to the shared reply fields. The list is null until
 * assigned.
 */
package com.ixtefen.plugin.model;

import java.util.ArrayList;

/**
 * 交易记录列表 model
 */
public class WalletTradeRecordModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ArrayList<WalletTradeRecordResultDetails> mobileQuerySelfTradeRecordResults;
}
