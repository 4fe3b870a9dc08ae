/*
 * Serializable business section holding a title, a subtitle and its app entries.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商务模块数据 model
 *
 */
public class BusinessAreaModel implements Serializable{

	public String bizTitle;
    
    public String bizSubTitle;
    
    /**
     * Starts as an empty list, so a newly built model needs no null check.
     */
    public ArrayList<WalletH5AppInfo> bizInfos = new ArrayList<WalletH5AppInfo>();
}
