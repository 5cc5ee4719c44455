/*
 * Drives the message screens under Robolectric against the Server class. MSGList fetches and
 * groups conversations, MsgSend shows and sends a chat, and MessageList lists every stored
 * message. Each test signs in, then calls conversations() to open MSGList and wait until the fetch
 * has replaced the list's adapter. That fetch fills the local message_list table, which the other
 * screens read. The assertions check stored row counts, rendered rows, the notification, the
 * started Intents and Server.messages.
 */
package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class MessagesTest extends AppTest {

	/**
	 * Builds the Intent from alternating name/value extras and runs the Activity through setup().
	 * The loop needs i + 1 in range, so with an odd count the last name is dropped: ("fid", "2",
	 * "x") puts only fid.
	 */
	private <T extends Activity> T start(Class<T> c, String... extras) {
		Intent intent = new Intent(app(), c);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** opens MSGList and waits until its fetch has rebuilt the list */
	private ListView conversations() throws Exception {
		ListView lv;
		ListAdapter before;
		// the server answers only once the lock is released, after the local list is shown
		synchronized (Server.class) {
			// The adapter is read inside the lock, so it is the one bound before any server reply
			// can arrive.
			lv = (ListView) start(MSGList.class).findViewById(R.id.listViewMsg);
			before = lv.getAdapter();
		}
		// Compares by identity, so the fetch counts as done only once a different adapter object
		// has been set.
		waitFor(() -> lv.getAdapter() != before);
		return lv;
	}

	/**
	 * The where text is concatenated as is, so callers pass complete SQL such as UserName='alice',
	 * or "1" to count every row.
	 */
	private int stored(String where) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("select count(*) from message_list where " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		db.close();
		return n;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * alice holds three messages with bob, the last of them 好的 at 2013-10-13 08:10:00.
	 */
	@Test
	public void conversationListShowsTheLastMessageOfEachSenderAndOpensTheChat() throws Exception {
		signIn("alice", "123456");
		ListView lv = conversations();

		// all three messages are stored, the one alice sent too; one row for bob with his last one
		assertEquals(3, stored("UserName='alice'"));
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", text(row, R.id.Name));
		assertEquals("好的", text(row, R.id.Content));
		assertEquals("2013-10-13 08:10:00", text(row, R.id.SendTime));

		// The fetch posts a notification under id 11 whose text is the newest message.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(11);
		assertEquals("好的", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping the row opens MsgSend with the partner's id and display name as string extras.
		lv.performItemClick(row, 0, 0);
		Intent chat = shadowOf(app()).getNextStartedActivity();
		assertEquals(MsgSend.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("fid"));
		assertEquals("李四", chat.getStringExtra("FriendName"));
	}

	@Test
	public void aStoredConversationOpensTheChatWithItsSenderAndIsNotFetchedTwice() throws Exception {
		signIn("alice", "123456");
		conversations();
		ListView lv;
		ListAdapter before;
		// the server answers only once the lock is released: the row comes from the local store
		synchronized (Server.class) {
			lv = (ListView) start(MSGList.class).findViewById(R.id.listViewMsg);
			// The click passes no view and happens while the server is still held, so the row can
			// only come from the table the earlier conversations() call filled.
			lv.performItemClick(null, 0, 0);
			assertEquals("2", shadowOf(app()).getNextStartedActivity().getStringExtra("fid"));
			before = lv.getAdapter();
		}
		// The fetch still completes once the lock is released, and the count staying at 3 shows
		// already stored messages are not inserted again.
		waitFor(() -> lv.getAdapter() != before);
		assertEquals(3, stored("UserName='alice'"));
	}

	@Test
	public void chatShowsBothSidesAndSendsToTheFriend() throws Exception {
		signIn("alice", "123456");
		conversations();
		// bob's photo is stored, alice's is not
		File dir = new File(Environment.getExternalStorageDirectory(), app().getString(R.string.PhotoPath));
		dir.mkdirs();
		try (InputStream in = Server.class.getResourceAsStream("/photo/2.jpg")) {
			Files.copy(in, new File(dir, "2.jpg").toPath());
		}

		MsgSend chat = start(MsgSend.class, "fid", "2", "FriendName", "李四");
		assertEquals("李四", ((TextView) chat.findViewById(R.id.To)).getText().toString());
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat_form);
		// Row 0 is bob's and uses the received layout holding textView2; row 1 is alice's and uses
		// the sent layout holding textView1.
		assertEquals(3, lv.getAdapter().getCount());
		View received = lv.getAdapter().getView(0, null, lv);
		View sent = lv.getAdapter().getView(1, null, lv);
		assertEquals("你好，明天开会吗？", text(received, R.id.tv_msg));
		assertNotNull(received.findViewById(R.id.textView2));
		assertEquals("开会，九点见", text(sent, R.id.tv_msg));
		assertNotNull(sent.findViewById(R.id.textView1));
		ImageView head = (ImageView) received.findViewById(R.id.imageView1);
		// The stored photo is decoded into a bitmap, while alice, who has none, gets the photo
		// drawable resource.
		assertTrue(head.getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.photo,
				shadowOf(((ImageView) sent.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

		// an empty text sends nothing
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(3, lv.getAdapter().getCount());

		((EditText) chat.findViewById(R.id.et_content)).setText("明天见");
		chat.findViewById(R.id.btn_send).performClick();
		// The sent row is added and the input cleared right away; the server's copy arrives later,
		// hence the wait for four messages.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
		waitFor(() -> Server.messages.size() == 4);
		Server.Message m = Server.messages.get(3);
		// Sender 1 is alice and receiver 2 is the fid extra.
		assertEquals(1, m.from);
		assertEquals(2, m.to);
		assertEquals("明天见", m.content);

		// bob gets it on his next fetch
		signIn("bob", "654321");
		ListView bobs = conversations();
		View row = bobs.getAdapter().getView(0, null, bobs);
		assertEquals("张三", text(row, R.id.Name));
		assertEquals("明天见", text(row, R.id.Content));
	}

	@Test
	public void messageListShowsAllStoredMessagesAndOpensTheSender() throws Exception {
		signIn("alice", "123456");
		conversations();
		// Row 0 holds 好的, the message the conversation row showed as last, and row 2 holds the
		// first one.
		MessageList a = start(MessageList.class);
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertEquals(3, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", text(first, R.id.TrueName));
		assertEquals("好的", text(first, R.id.Content));

		// a selection (keys, focus) opens nothing; a tap opens the sender's profile
		shadowOf(app()).clearNextStartedActivities();
		lv.setSelection(1);
		// Runs any posted selection callback before checking that nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Position 2 toasts that row's content and opens ViewUserInfo for its sender, id 2.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals("你好，明天开会吗？", ShadowToast.getTextOfLatestToast());
		Intent info = shadowOf(app()).getNextStartedActivity();
		assertEquals(ViewUserInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("2", info.getStringExtra("fid"));
	}

	@Test
	public void anExpiredSessionStoresNothingAndFailsTheSend() throws Exception {
		signIn("alice", "123456");
		// With the session id replaced the fetch stores nothing, so even stored("1") counts zero.
		app().setSid("expired");
		conversations();
		assertEquals(0, stored("1"));

		MsgSend chat = start(MsgSend.class, "fid", "2", "FriendName", "李四");
		((EditText) chat.findViewById(R.id.et_content)).setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The send fails with a toast starting with the not-logged-in failure text, and the server
		// keeps its three messages.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发送失败未登录"));
		assertEquals(3, Server.messages.size());
	}
}
