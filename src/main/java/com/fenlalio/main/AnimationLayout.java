/*
 * Lays out a sidebar child at the left edge with a full-size content child above it, and shows or
 * hides the sidebar by moving the content right by the sidebar's width or back to 0. openSidebar
 * and closeSidebar flip mOpened, start a slide on the content, request a layout that reads
 * mOpened, then notify the listener. While the sidebar is open, a touch-down on the content is
 * intercepted and either handed to the listener or turned into a close.
 */
package com.fenlalio.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.fenlalio.R;

/**
 * 侧边栏布局：子视图animation_layout_sidebar在左，animation_layout_content在上层；
 * 打开时内容向右滑出侧边栏的宽度，关闭时滑回。
 */
public class AnimationLayout extends ViewGroup {
	private static final int DURATION = 300;
	private View mSidebar;
	private View mContent;
	private boolean mOpened = false;
	private Listener mListener;

	public AnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout's XML must hold children with these two ids, because measuring and layout use
		// both fields without checks.
		mSidebar = findViewById(R.id.animation_layout_sidebar);
		mContent = findViewById(R.id.animation_layout_content);
	}

	public void setListener(Listener l) {
		mListener = l;
	}

	public void openSidebar() {
		if (mOpened) {
			return;
		}
		mOpened = true;
		// Example: with a sidebar 200 px wide, the content's new left is 200 and the animation
		// starts at offset -200, which is screen x 0, so the content slides from where it was.
		slide(-mSidebar.getWidth());
		requestLayout();
		if (mListener != null) {
			mListener.onSidebarOpened();
		}
	}

	public void closeSidebar() {
		if (!mOpened) {
			return;
		}
		mOpened = false;
		slide(mSidebar.getWidth());
		requestLayout();
		if (mListener != null) {
			mListener.onSidebarClosed();
		}
	}

	public void toggleSidebar() {
		if (mOpened) {
			closeSidebar();
		} else {
			openSidebar();
		}
	}

	/** 侧边栏是否打开 */
	public boolean isOpening() {
		return mOpened;
	}

	/** 内容从原位置(相对新位置偏移fromX)滑到新位置 */
	private void slide(int fromX) {
		TranslateAnimation animation = new TranslateAnimation(fromX, 0, 0, 0);
		animation.setDuration(DURATION);
		mContent.startAnimation(animation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChild(mSidebar, widthMeasureSpec, heightMeasureSpec);
		// The content is measured exactly to the layout's full size, so when it is shifted its
		// right part runs past the layout's edge.
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int sidebarWidth = mSidebar.getMeasuredWidth();
		mSidebar.layout(0, 0, sidebarWidth, b - t);
		int left = mOpened ? sidebarWidth : 0;
		mContent.layout(left, 0, left + r - l, b - t);
	}

	/** 侧边栏打开时触到内容：交给监听者(返回false时由本布局关闭侧边栏)，内容不再收到这次触摸 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mOpened && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= mContent.getLeft()) {
			if (mListener == null || !mListener.onContentTouchedWhenOpening()) {
				closeSidebar();
			}
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming the events while open keeps the rest of an intercepted gesture in this layout
		// instead of letting it reach views underneath.
		return mOpened || super.onTouchEvent(ev);
	}

	public interface Listener {
		public void onSidebarOpened();

		public void onSidebarClosed();

		public boolean onContentTouchedWhenOpening();
	}
}
