/*
 * Serializable product tile with tips, name, image, detail link and two price strings.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;

public class ShopContentBean implements Serializable {

    public String tips;
    public String name;
    public String image;
    public String detail_url;
    public String price1;
    public String price2;

}
