/*
 * Serializable card information record: card id, bank name and code, account number and card type,
 * each stored as a string.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;

public class WalletCardInfoModel implements Serializable {

    /**
     * 序列化编码
     */
    private static final long serialVersionUID = -7177763114115684343L;
    public String bankCardId;
    public String bankName;
    public String accountNo;
    public String bankCode;
    public String cardType;

}
