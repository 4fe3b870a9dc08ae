/*
 * Wallet gateway response built on BaseModel: a nested data payload, a refresh link and a flag
 * marking data read from cache. The nested class gathers token, member user id, app and carousel
 * entry lists and the section models for today's selection, business area, extra info and subject
 * activities.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 钱包模块数据 model
 * 
 */
public class WalletGateModel extends BaseModel
{

    /**
     * 序列化编码
     */
    private static final long serialVersionUID = 6716980839901381354L;
   
    public WalletGateDataModel data;
    
    public String refreshURL;//刷新页面地址

    public boolean isgetFromCache ; // 是否使用缓存数据

    public static class WalletGateDataModel implements Serializable {
        public String token; // 钱包token
        public String memberUserId; 

        /**
         * The three lists start empty, while the section models below stay null until assigned.
         */
        public ArrayList<WalletH5AppInfo> functionWalletH5AppInfos = new ArrayList<WalletH5AppInfo>();
        public ArrayList<WalletH5AppInfo> leftWalletH5AppInfos = new ArrayList<WalletH5AppInfo>();
        public ArrayList<WalletCarouselInfo> floatingLayerInfos = new ArrayList<WalletCarouselInfo>(); // 漂浮层轮播图
        
        public TodaySelectModel optimizationActivityMap;
        
        public BusinessAreaModel bizMap;
        
        public WalletExtInfoModel walletExtInfo;
        public ShopSubjectModel subjectActivityMap;
    }
    
}
