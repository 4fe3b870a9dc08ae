/*
 * Serializable record of one promoted product: display texts, image, detail link, two price
 * strings, product id, two availability flags, a time version and a purchase quantity.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;

public class OptimizationItemModel implements Serializable{
	
	public String tips;
	
    public String name;
    
    public String image;
	
    public String detail_url;
	
    public String title1;
    
    public String title2;
    
    public String title3;
    
    public String price1;
    
    public String price2;
    
    public int goods_id;
    
    public int enable_store;
    
    public int market_enable;
    
    public int timeVersion;
    /**
     * 购买数量
     */
    public int buyNum;
}
