/*
 * Caches one grid cell's title, icon, sub-icon and extra-text views so ImageAdapter can reuse them
 * through the cell's tag.
 */
package com.ixtefen.plugin.activity;

import android.widget.ImageView;
import android.widget.TextView;

class Holder {
	
	TextView titleText;
    ImageView iconView;
    ImageView subIconView;
    TextView expandText;
    
    final WXWalletMoreActivity activity;
    
    Holder(WXWalletMoreActivity activity) {
    	this.activity = activity;
	}
}
