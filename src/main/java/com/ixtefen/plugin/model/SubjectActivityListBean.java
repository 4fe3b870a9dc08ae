/*
 * Serializable single activity with id, name, sort key, banner, type, params, style, link and
 * product tiles.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectActivityListBean implements Serializable {
    public int id;
    public String name;
    public int sort;
    public String bannerurl;
    public String type;
    public String params;
    public String style;
    public String url;
    /**
     * Never initialized here, so it is null until filled.
     */
    public ArrayList<ShopContentBean> content;
}
