/*
 * Binds each row with SimpleAdapter's usual from/to mapping, then recolours the TitleContent text:
 * whitegray when the row's "Is_Readed" value reads as "1", black otherwise. The same data list is
 * kept here and given to the superclass, so one position indexes both.
 */
package Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenlalio.R;

import java.util.List;
import java.util.Map;

/**
 * 文章列表：已读文章(Is_Readed为"1")的标题显示为灰色
 */
public class ArticleListAdapter extends SimpleAdapter {

	private Context context;
	private List<? extends Map<String, ?>> data;

	public ArticleListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView title = (TextView) view.findViewById(R.id.TitleContent);
		if (title != null) {
			// String.valueOf lets a String "1" and an Integer 1 both match; a missing key becomes
			// "null" and counts as unread.
			boolean readed = "1".equals(String.valueOf(data.get(position).get("Is_Readed")));
			// The colour is set on every call, not only for read rows, because a recycled row may
			// still be grey from earlier.
			title.setTextColor(context.getResources().getColor(
					readed ? R.color.whitegray : R.color.black));
		}
		return view;
	}
}
