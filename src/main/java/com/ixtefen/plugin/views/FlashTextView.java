/*
 * Subclasses TextView, only forwarding the inflation constructor; it adds no behaviour of its own.
 */
package com.ixtefen.plugin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tips line of today's picks.
 */
public class FlashTextView extends TextView {

	public FlashTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
