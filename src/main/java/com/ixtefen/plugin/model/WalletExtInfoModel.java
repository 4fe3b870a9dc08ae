/*
 * Serializable extra wallet data: lottery text, lottery link and a show flag kept as a string.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;

public class WalletExtInfoModel implements Serializable {

    public String lotteryTitle;//摇奖文案
    public String lotteryUrl;//摇奖地址
    public String showLottery;//是否显示摇奖

}
