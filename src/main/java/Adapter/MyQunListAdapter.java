/*
 * Binds each row with SimpleAdapter's mapping, then hides the ArticleNum view when that row's
 * "ArticleNum" value reads as "0" and shows it otherwise.
 */
package Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.fenlalio.R;

import java.util.List;
import java.util.Map;

/**
 * 左边的栏目列表：未读文章数为0时不显示数字
 */
public class MyQunListAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> data;

	public MyQunListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View num = view.findViewById(R.id.ArticleNum);
		if (num != null) {
			// String.valueOf lets an Integer 0 and a String "0" both match; a missing key gives
			// "null", and the count stays visible.
			boolean none = "0".equals(String.valueOf(data.get(position).get("ArticleNum")));
			// INVISIBLE keeps the space the count takes. Visibility is set both ways because rows
			// are recycled.
			num.setVisibility(none ? View.INVISIBLE : View.VISIBLE);
		}
		return view;
	}
}
