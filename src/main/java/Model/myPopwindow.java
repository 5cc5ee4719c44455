/*
 * Popup window whose content is inflated from a layout resource; the view is measured before it is
 * attached so the popup's height follows the content's natural height, while the width is fixed at
 * 250 pixels.
 */
package Model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class myPopwindow extends PopupWindow{
	
	private View mView;
	
	public myPopwindow(Context context,int resId){
		//获取layout视图
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(resId, null);
		// Measuring must happen before getMeasuredHeight below; without it that call returns 0 and
		// the popup would have no height.
		caculateView(mView);
		this.setContentView(mView);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = mView.getMeasuredHeight();
		this.setWidth(250);
		this.setHeight(mScreenHeight);
		// 设置弹出窗体可点击
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// 设置背景颜色(全透明)
		ColorDrawable mDrawable = new ColorDrawable(0);
		this.setBackgroundDrawable(mDrawable);
	}

	public View getView(){
		return mView;
	}

	private void caculateView(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);		
		view.measure(w, h);
	}
	
}
