package com.fenlalio.imageListview;

import android.content.Context;
import android.widget.ImageView;

// SKELETON: to be completed (issue 5)
public class ImageLoader {
	public ImageLoader(Context context) {}
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {}
}
