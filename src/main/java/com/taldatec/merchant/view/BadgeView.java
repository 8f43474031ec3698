/*
 * TextView whose three constructors each set the round mipmap image as background, so instances
 * made in code or inflated from XML look the same.
 */
package com.taldatec.merchant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldatec.merchant.R;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setBackgroundResource(R.mipmap.round);
		
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.mipmap.round);;
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.mipmap.round);;
	}

}
