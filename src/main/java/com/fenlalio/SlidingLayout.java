package com.fenlalio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// SKELETON: to be completed (issue 9)
public class SlidingLayout extends LinearLayout {
	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setScrollEvent(View v) {}
	public boolean isLeftLayoutVisible() { return false; }
	public void scrollToLeftLayout() {}
	public void scrollToRightLayout() {}
}
