package com.fenlalio.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be completed (issue 3)
public class GifMovieView extends View {
	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setMovieResource(int id) {}
	public void setPaused(boolean paused) {}
	public boolean isPaused() { return false; }
}
