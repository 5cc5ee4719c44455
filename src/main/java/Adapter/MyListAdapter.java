/*
 * Feeds an expandable list: groups come from groupList, and a group's members come from the same
 * index in childList. The lists and the tags array are used by reference, so the caller must keep
 * them in step, with childList and tags at least as long as groupList. A group's indicator image
 * follows tags, not the isExpanded argument, so the caller has to update tags when a group opens
 * or closes. Child rows show a name, a mood sign and a photo decoded from a local file path.
 */
package Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群组列表：组为群（Title），子项为群成员（Photo, TrueName, MoodSign）。
 * childList.get(i) 是第 i 个群的成员，可能为 null；tags[i] 为 0 收起、1 展开，决定组的指示图标。
 */
public class MyListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, String>> groupList;
	private ArrayList<ArrayList<HashMap<String, String>>> childList;
	private int[] tags;

	public MyListAdapter(Context context, ArrayList<HashMap<String, String>> groupList,
			ArrayList<ArrayList<HashMap<String, String>>> childList, int[] tags) {
		this.layoutInflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.childList = childList;
		this.tags = tags;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null entry means no members are loaded for that group, and it is reported as zero
		// children.
		ArrayList<HashMap<String, String>> users = childList.get(groupPosition);
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null check here, unlike getChildrenCount, so this relies on callers asking
		// only for positions below that count.
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are recycled, so every field below is set on each call to avoid showing stale
			// data from another group.
			convertView = layoutInflater.inflate(R.layout.list_group_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title_view);
		ImageView tag = (ImageView) convertView.findViewById(R.id.tag_img);
		title.setText(groupList.get(groupPosition).get("Title"));
		// 展开的组显示向下的指示图标
		if (tags[groupPosition] == 1) {
			tag.setImageResource(R.drawable.list_indecator_button_down);
		} else {
			tag.setImageResource(R.drawable.list_indecator_button);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_child_item, null);
		}
		// The member map holds TrueName, MoodSign and Photo as strings.
		HashMap<String, String> user = childList.get(groupPosition).get(childPosition);
		ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
		TextView name = (TextView) convertView.findViewById(R.id.nickname);
		TextView moodsign = (TextView) convertView.findViewById(R.id.tv_msg);
		name.setText(user.get("TrueName"));
		moodsign.setText(user.get("MoodSign"));
		// 头像文件已下载则显示，否则显示默认头像
		String path = user.get("Photo");
		// Photo is a local file path. When it is null or the file is absent, the default drawable
		// is set so that a recycled row does not keep another member's picture.
		if (path != null && new File(path).exists()) {
			photo.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			photo.setImageResource(R.drawable.photo);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list's child-click listener receive taps on members.
		return true;
	}
}
