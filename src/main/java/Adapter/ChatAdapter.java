/*
 * Binds a list of ChatMsg rows to a ListView in two layouts: item_chat_right for messages the user
 * sent and item_chat_left for received ones. getItemViewType picks the layout from isMySend, and
 * getViewTypeCount tells the list there are two kinds, so a recycled row handed to getView carries
 * the holder of its own kind. Each row shows the message, its send time and a head picture.
 * setHead decodes each photo file once and keeps the bitmap in headMap for the adapter's lifetime.
 */
package Adapter;

import Model.ChatMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalio.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private List<ChatMsg> list = null;
	private LayoutInflater layoutInflater;

	/**
	 * Holds decoded head bitmaps keyed by photo file path; entries are added but never removed, so
	 * it grows with the number of distinct paths shown.
	 */
	private HashMap<String, Bitmap> headMap;

	/**
	 * These view type ids must lie in 0 to getViewTypeCount() - 1, because the list uses them as
	 * indexes for its recycle pools.
	 */
	private static final int SEND = 0;
	private static final int RECEIVE = 1;

	public ChatAdapter(Context context, List<ChatMsg> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		headMap = new HashMap<String, Bitmap>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsg msg = list.get(position);
		return msg.isMySend() ? SEND : RECEIVE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SendViewHolder sendViewHolder = null;
		ReceiveViewHolder receiveViewHolder = null;
		ChatMsg charMsg = list.get(position);
		int type = getItemViewType(position);
		// A fresh row is inflated and its holder stored as the view tag; a recycled row already
		// holds the holder of this type, so only the tag is read.
		if (convertView == null) {

			switch (type) {
			// 自己发送的消息
			case SEND:
				convertView = layoutInflater.inflate(R.layout.item_chat_right,
						null);
				sendViewHolder = new SendViewHolder();

				sendViewHolder.headImageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				sendViewHolder.msgTextView = (TextView) convertView
						.findViewById(R.id.tv_msg);
				sendViewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(sendViewHolder);

				break;
			// 对方发送的消息
			case RECEIVE:
				convertView = layoutInflater.inflate(R.layout.item_chat_left,
						null);
				receiveViewHolder = new ReceiveViewHolder();

				receiveViewHolder.headImageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				receiveViewHolder.msgTextView = (TextView) convertView
						.findViewById(R.id.tv_msg);
				// The time view id differs between layouts: textView1 in the sent layout,
				// textView2 in the received one.
				receiveViewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(receiveViewHolder);
				break;
			}
		} else {
			switch (type) {
			case SEND:
				sendViewHolder = (SendViewHolder) convertView.getTag();
				break;
			case RECEIVE:
				receiveViewHolder = (ReceiveViewHolder) convertView.getTag();
				break;

			}

		}
		// By now exactly one holder is set, the one matching type, and each case uses only that
		// one.
		switch (type) {
		case SEND:
			sendViewHolder.msgTextView.setText(charMsg.getMsg());
			sendViewHolder.timeTextView.setText(charMsg.getSendtime());
			setHead(sendViewHolder.headImageView, charMsg);
			break;

		case RECEIVE:
			receiveViewHolder.msgTextView.setText(charMsg.getMsg());
			receiveViewHolder.timeTextView.setText(charMsg.getSendtime());
			setHead(receiveViewHolder.headImageView, charMsg);
			break;

		}
		return convertView;
	}

	private void setHead(ImageView imageView, ChatMsg chatMsg) {
		String filePath = chatMsg.getPhoto();
		Bitmap bitmap = null;
		// A path whose file is missing is not cached and the view shows the default head, so the
		// existence check runs again on the next bind.
		if (headMap.containsKey(filePath)) {
			bitmap = headMap.get(filePath);
			imageView.setImageBitmap(bitmap);
		} else {
			File file = new File(filePath);
			if (file.exists()) {
				// The bitmap is cached before it is shown, so any later row with the same path
				// skips both the file check and the decode.
				bitmap = BitmapFactory.decodeFile(filePath);
				headMap.put(filePath, bitmap);
				imageView.setImageBitmap(bitmap);
			} else
				imageView.setImageResource(R.drawable.photo);
		}
	}

	class SendViewHolder {
		ImageView headImageView;
		TextView msgTextView;
		TextView timeTextView;

	}

	class ReceiveViewHolder {
		ImageView headImageView;
		TextView msgTextView;
		TextView timeTextView;

	}

}
