package com.fenlalio.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// SKELETON: to be completed (issue 3)
public class AnimationLayout extends FrameLayout {
	public AnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setListener(Listener l) {}
	public void openSidebar() {}
	public void closeSidebar() {}
	public void toggleSidebar() {}
	public boolean isOpening() { return false; }
	public interface Listener {
		public void onSidebarOpened();
		public void onSidebarClosed();
		public boolean onContentTouchedWhenOpening();
	}
}
