/*
 * Base for RecyclerView adapters that take their items and a type string through setData.
 */
package com.ixtefen.plugin.walletView;

import android.support.v7.widget.RecyclerView;

public abstract class ShopBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public abstract void setData(Object data,String resultForGood);
}
