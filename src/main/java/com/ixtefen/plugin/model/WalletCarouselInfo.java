/*
 * Serializable carousel image entry with image link, detail link, id, name and navigation and page
 * type codes; WalletGateModel keeps these as its floating layer list.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;

public class WalletCarouselInfo implements Serializable {

    /**
     * 序列化编码
     */
    private static final long serialVersionUID = -7177763114115684343L;
    public String imageUrl;
    public String imageDetailUrl;
    public String imageId;
    public String navType;//跳转类型
    public String appType;//页面类型
    public String imageName;

}
