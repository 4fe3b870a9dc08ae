/*
 * Serializable today's-selection section: a title, a subtitle and a promoted-item list that stays
 * null until assigned.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TodaySelectModel implements Serializable{

    public String optimizationActivitTitle;
    
    public String optimizationActivitSubTitle;
    
    public ArrayList<OptimizationItemModel> optimizationActivityList;

}
