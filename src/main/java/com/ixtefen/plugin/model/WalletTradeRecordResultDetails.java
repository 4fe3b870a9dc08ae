/*
 * Serializable detail of one trade record: payment link, commodity and app shown with the order,
 * finish time and status, money amounts, phone numbers, merchant number and a type code, with each
 * scalar value stored as a string.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WalletTradeRecordResultDetails implements Serializable {

    /**
     * 序列化编码
     */
    private static final long serialVersionUID = -7177763114115684343L;
    public String toPayUrl;
    public String commodityName;
    public String finishTime;
    public String totalMoney;
    public String appName;
    public String appIconUrl;
    public String orderStatus;
    /**
     * Both amount and detail lists start empty, so callers can iterate them without a null check.
     */
    public ArrayList<WalletTradeDetailListItemModel> transAmountList = new ArrayList<WalletTradeDetailListItemModel>();
    public ArrayList<WalletTradeDetailListItemModel> transDetailList = new ArrayList<WalletTradeDetailListItemModel>();
    public String bankCardMoney;
    public String bonusMoney;
    public String couponAmount;
    public String rechargeMobileNo;
    public String cellNo;
    public String merchantNo;
    public String nvType;

}
