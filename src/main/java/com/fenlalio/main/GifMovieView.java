/*
 * Decodes a GIF from a raw resource into a Movie, sizes the view to the movie, and draws the frame
 * for the current time centred in the view. onDraw derives that time from mMovieStart and keeps
 * asking for redraws while playing and visible, and setPaused freezes or resumes that clock.
 */
package com.fenlalio.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 播放GIF动画(如加载进度图)的视图：setMovieResource读入资源中的GIF，未暂停时循环播放。
 * 读不出动画时(mMovie为null)视图不显示任何内容。
 */
public class GifMovieView extends View {
	private Movie mMovie;
	private long mMovieStart = 0;
	private int mCurrentAnimationTime = 0;
	private boolean mPaused = false;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int id) {
		InputStream is = getResources().openRawResource(id);
		mMovie = Movie.decodeStream(is);
		requestLayout();
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		// Example: paused at frame time 700 ms and resumed at uptime 10000, the start becomes
		// 9300, so the next draw computes 700 again.
		if (!paused) {
			// 从暂停处继续播放
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	public boolean isPaused() {
		return mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		if (!mPaused) {
			long now = SystemClock.uptimeMillis();
			// A start of 0 means playback has not begun, so the first draw fixes the start at the
			// current uptime.
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			// A reported duration of 0 is replaced by 1000 ms so that the modulo below never
			// divides by zero.
			int duration = mMovie.duration() == 0 ? 1000 : mMovie.duration();
			mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
		}
		mMovie.setTime(mCurrentAnimationTime);
		mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2f, (getHeight() - mMovie.height()) / 2f);
		if (!mPaused && getVisibility() == VISIBLE) {
			invalidate();
		}
	}
}
