/*
 * Activity with a ViewPager field; onCreate runs the superclass setup and then initViews, whose
 * body does nothing.
 */
package com.ixtefen.plugin.walletView;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

public class ViewPagerGalleryActivity extends Activity{
	
	private ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		
		
	}
	
	private void initViews(){
		
	}

}
