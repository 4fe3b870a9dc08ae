/*
 * Fills a titled, horizontally scrolling list section from a business-area model, and hides the
 * section when the model is null. initView binds the views, sets a horizontal LinearLayoutManager
 * and an adapter, and registers a callback through which the adapter reports a height. The first
 * height reported is applied to the RecyclerView and later ones are ignored. setData then sets the
 * title and subtitle, clearing either when empty, and hands bizInfos to the adapter.
 */
package com.ixtefen.plugin.walletView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.model.BusinessAreaModel;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

public class JXFWLayout{

    Context context;
    RelativeLayout layout;
    TextView titleText;
    TextView subtitleText;
    RecyclerView mRecyclerView;
    private JXFWRecycleAdapter mAdapter;

    /**
     * Becomes true once the first height is applied and stays true for this instance, so later
     * data or larger items never resize the list.
     */
    boolean heightSet;

    public JXFWLayout(Context context, LinearLayout homeLayout){
        this.context = context;
        initView(homeLayout);
    }

    @SuppressLint("NewApi")
    public void initView(View homeLayout) {
        layout = (RelativeLayout)homeLayout.findViewById(ResourceUtils.getIdId(context, "select_service_layout"));
        titleText = (TextView) homeLayout.findViewById(ResourceUtils.getIdId(context, "service_tv_name"));
        subtitleText = (TextView) homeLayout.findViewById(ResourceUtils.getIdId(context, "service_info"));
        mRecyclerView = (RecyclerView) homeLayout.findViewById(ResourceUtils.getIdId(context, "select_service_recyclerview"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new JXFWRecycleAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setViewHeightCallBack(new ViewHeightCallBack() {
            @Override
            public void setHeight(int height) {
                if (!heightSet) {
                    // The cast requires the RecyclerView's parent to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                    layoutParams.height = height;
                    mRecyclerView.setLayoutParams(layoutParams);
                    heightSet = true;
                }
            }
        });
    }

    /**
     * Call after the constructor. Missing titles are cleared rather than kept, so a reused section
     * shows no stale text.
     */
    public void setData(BusinessAreaModel model){
        if (null == model)
        {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        if (!WalletUtils.isNullOrEmpty(model.bizTitle))
        {
            titleText.setText(model.bizTitle);
        } else {
            titleText.setText("");
        }

        if (!WalletUtils.isNullOrEmpty(model.bizSubTitle))
        {
            subtitleText.setText(model.bizSubTitle);
        } else {
            subtitleText.setText("");
        }

        mAdapter.setData(model.bizInfos);
    }

    public interface GetViewHeightCallBack {
         void setHeight(int height);
    }
}
