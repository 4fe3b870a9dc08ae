/*
 * Fills an existing layout with shop sections. It finds a title, a subtitle and a container by
 * resource id. setData writes the texts and rebuilds the container with one GoodShopContent view
 * per child bean.
 */
package com.ixtefen.plugin.walletView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtefen.plugin.model.ShopSubjectModel;
import com.ixtefen.plugin.model.SubjectActivityListBean;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

/**
 * Description : 好店实现
 */

public class GoodShopLayout {
    Context context;
    LinearLayout layout;
    TextView nameView;
    TextView subtitleView;

    public GoodShopLayout(Context mContext, LinearLayout mLayout) {
        this.context = mContext;
        initView(mLayout);
    }

    /**
     * Ids are resolved by name through ResourceUtils, so the passed view must contain shop_name,
     * shop_subtitle and shop_layout.
     */
    public void initView(View curLayout){
        nameView = (TextView) curLayout.findViewById(ResourceUtils.getIdId(context,"shop_name"));
        subtitleView = (TextView) curLayout.findViewById(ResourceUtils.getIdId(context,"shop_subtitle"));
        layout = (LinearLayout) curLayout.findViewById(ResourceUtils.getIdId(context,"shop_layout"));
    }

    public void setData(ShopSubjectModel contentBean) {
        // A null model returns before anything changes, so the previous titles and sections stay
        // shown.
        if(contentBean==null)return;
        if(!WalletUtils.isNullOrEmpty(contentBean.activityTitle)){
            nameView.setText(contentBean.activityTitle);
        }else{
            nameView.setText("");
        }
        if(!WalletUtils.isNullOrEmpty(contentBean.activitySubTitle)){
            subtitleView.setText(contentBean.activitySubTitle);
        }else{
            subtitleView.setText("");
        }
        // Old sections are removed first, so repeated calls replace rather than append. A null or
        // empty list leaves the container empty.
        layout.removeAllViews();
        if(contentBean.subjectActivityList!=null&&contentBean.subjectActivityList.size()>0){
            for (int i = 0; i <contentBean.subjectActivityList.size(); i++) {
                SubjectActivityListBean childListBean = contentBean.subjectActivityList.get(i);
                // Each child's style decides whether its section uses the grid or the horizontal
                // form.
                GoodShopContent shop = new GoodShopContent(context, childListBean.style);
                shop.setData(childListBean);
                layout.addView(shop.getView());
            }
        }
    }
}
