/*
 * Serializable subject section with a title, a subtitle and its activities.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;
import java.util.List;

public class ShopSubjectModel implements Serializable {
    public String activityTitle;
    public String activitySubTitle;
    /**
     * Never initialized here, so it stays null until assigned.
     */
    public List<SubjectActivityListBean> subjectActivityList;
}
