/*
 * Adds a public bankCards list to the shared reply fields. The list is null until assigned.
 */
package com.ixtefen.plugin.model;

import java.util.ArrayList;

/**
 * 已绑定银行卡列表 model
 */
public class WalletCardListModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ArrayList<WalletCardInfoModel> bankCards;
}
