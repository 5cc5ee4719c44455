/*
 * Horizontal two-pane container. The left pane is shown or hidden only by changing its left margin
 * during measurement, with no animation. Views passed to setScrollEvent report their touches here.
 * A long enough horizontal swipe flips isLeftLayoutVisible, and requestLayout then runs onMeasure
 * again to apply the change. Both distance constants are in dp and are scaled by the display
 * density.
 */
package com.fenlalio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

/**
 * 主界面的左右两栏布局：第一个子View为左边栏目列表，第二个为右边文章列表。
 * 左栏显示时右栏向右让出，只露出右边一窄条；左栏隐藏时右栏占满全屏。
 * 开始时只显示右栏。
 */
public class SlidingLayout extends LinearLayout implements OnTouchListener {

	//左栏显示时右栏露出的宽度(dp)
	private static final int RIGHT_EDGE = 60;
	//手指横向滑动超过此距离(dp)才切换左右栏
	private static final int SNAP = 50;
	private boolean isLeftLayoutVisible = false;
	private float xDown;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 按本布局的宽度设定左右两栏的宽，左栏隐藏时把它移到屏幕左边外
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The panes are sized only with exactly two children and a known width; otherwise this
		// measures like a plain LinearLayout.
		if (getChildCount() == 2 && width > 0) {
			float density = getResources().getDisplayMetrics().density;
			LayoutParams left = (LayoutParams) getChildAt(0).getLayoutParams();
			// Example: a width of 1080 px at density 3 gives a left pane of 1080 − 180 = 900 px.
			left.width = width - (int) (RIGHT_EDGE * density);
			// A margin of −900 puts the left pane fully off screen, so the right pane starts at x
			// = 0. A margin of 0 shows it, which pushes the right pane to x = 900 and leaves 180
			// px of it visible.
			left.leftMargin = isLeftLayoutVisible ? 0 : -left.width;
			// The right pane is always the full layout width and runs past the right edge while
			// the left pane is shown.
			getChildAt(1).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 在给定的View上左右滑动时切换左右栏
	 */
	public void setScrollEvent(View v) {
		v.setOnTouchListener(this);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the distance correct even though the touched view moves
			// when the panes switch.
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			float distance = event.getRawX() - xDown;
			float snap = SNAP * getResources().getDisplayMetrics().density;
			// At density 3 the snap distance is 150 px: a 200 px swipe right opens the left pane,
			// and a 100 px swipe does nothing. A swipe toward the state already shown is ignored.
			if (distance > snap && !isLeftLayoutVisible) {
				scrollToLeftLayout();
			} else if (distance < -snap && isLeftLayoutVisible) {
				scrollToRightLayout();
			}
			break;
		}
		//不拦截，列表的点击和滚动照常
		return false;
	}

	public boolean isLeftLayoutVisible() {
		return isLeftLayoutVisible;
	}

	/**
	 * 显示左边栏目列表
	 */
	public void scrollToLeftLayout() {
		// The flag is set first, and requestLayout then applies it in the next onMeasure.
		isLeftLayoutVisible = true;
		requestLayout();
	}

	/**
	 * 隐藏左栏，显示右边文章列表
	 */
	public void scrollToRightLayout() {
		isLeftLayoutVisible = false;
		requestLayout();
	}
}
