/*
 * Drives CommunicationArea's expandable directory against the seeded Server. The directory shows
 * its stored groups first; a server refresh then sets a new adapter and downloads member photos
 * into the app's photo path on external storage. The directory() helper holds Server.class while
 * opening, so the adapter it captures is the stored one, and it returns only after the refreshed
 * adapter replaces it. membersOf200002 and restoreMembers swap the shared GetQunUser handler and
 * put it back, so one group's reply can be spoiled without touching the others.
 */
package com.fenlalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class CommunicationAreaTest extends AppTest {

	private ExpandableListView open() {
		return (ExpandableListView) Robolectric.buildActivity(CommunicationArea.class,
				new Intent(app(), CommunicationArea.class)).setup().get().findViewById(R.id.expandableListView1);
	}

	/** opens the directory and waits until its refresh has set a new adapter */
	private ExpandableListView directory() throws Exception {
		ExpandableListView lv;
		ExpandableListAdapter before;
		// the server answers only once the lock is released, after the stored directory is shown
		synchronized (Server.class) {
			lv = open();
			// The adapter read here comes from the stored directory, because the server cannot
			// reply while the lock is held.
			before = lv.getExpandableListAdapter();
		}
		waitFor(() -> lv.getExpandableListAdapter() != before);
		return lv;
	}

	private File photo(String name) {
		return new File(Environment.getExternalStorageDirectory(), app().getString(R.string.PhotoPath) + name);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void directoryListsTheGroupsWithTheirMembersAndOpensAMember() throws Exception {
		signIn("alice", "123456");
		ExpandableListView lv = directory();
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertEquals("计算机一班", text(a.getGroupView(0, false, null, lv), R.id.title_view));
		assertEquals(2, a.getChildrenCount(0));
		assertEquals(2, a.getChildrenCount(1));
		for (String name : new String[] { "1.jpg", "2.jpg", "3.jpg" }) {
			// Each downloaded photo must match, byte for byte, the resource the server serves
			// under /photo/.
			assertArrayEquals(Server.class.getResourceAsStream("/photo/" + name).readAllBytes(),
					Files.readAllBytes(photo(name).toPath()));
		}

		lv.expandGroup(0);
		// Child 1 of group 0 is the member with nickname 李四 and signature 天天向上.
		View bob = a.getChildView(0, 1, true, null, lv);
		assertEquals("李四", text(bob, R.id.nickname));
		assertEquals("天天向上", text(bob, R.id.tv_msg));
		assertTrue(((ImageView) bob.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
		ImageView tag = (ImageView) a.getGroupView(0, true, null, lv).findViewById(R.id.tag_img);
		// An expanded group's indicator uses the down-arrow drawable.
		assertEquals(R.drawable.list_indecator_button_down, shadowOf(tag.getDrawable()).getCreatedFromResId());

		// The flat position is computed from the packed child position, because item clicks index
		// the flattened list.
		lv.performItemClick(bob, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent info = shadowOf(app()).getNextStartedActivity();
		assertEquals(ViewUserInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("2", info.getStringExtra("fid"));
		assertEquals("计算机一班", info.getStringExtra("Qun_Title"));
	}

	@Test
	public void aStoredDirectoryShowsAtOnceAndPhotosAreNotFetchedAgain() throws Exception {
		signIn("alice", "123456");
		directory();
		// The local 2.jpg is overwritten with three marker bytes; after the refresh they are still
		// there, so a photo already on disk is not fetched again.
		Files.write(photo("2.jpg").toPath(), new byte[] { 1, 2, 3 });
		ExpandableListView lv;
		synchronized (Server.class) {
			lv = open();
			ExpandableListAdapter stored = lv.getExpandableListAdapter();
			// These counts are read under the lock, so they come from the stored directory before
			// any refresh reply.
			assertEquals(2, stored.getGroupCount());
			// bob, in both groups, is stored once
			assertEquals(2, stored.getChildrenCount(0));
			assertEquals(2, stored.getChildrenCount(1));
		}
		ExpandableListAdapter stored = lv.getExpandableListAdapter();
		waitFor(() -> lv.getExpandableListAdapter() != stored);
		assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(1));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(photo("2.jpg").toPath()));
	}

	@Test
	public void anExpiredSessionShowsTheFailure() throws Exception {
		signIn("alice", "123456");
		app().setSid("expired");
		ExpandableListView lv = open();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("读取信息失败~"));
		// The refused session leaves the directory with no groups, and the failure toast starts
		// with 读取信息失败~.
		assertEquals(0, lv.getExpandableListAdapter().getGroupCount());
	}

	/**
	 * The handler GetQunUser had before any override; it is captured only once, so a second
	 * override still falls back to the server's own handler.
	 */
	private Server.Handler members;

	/** the server answers the member request of group 200002, the last one, with reply */
	private void membersOf200002(Object reply) {
		if (members == null) {
			members = Server.handlers.get("GetQunUser");
		}
		// Only group 200002 gets the given reply; every other group's request goes to the captured
		// handler.
		Server.handlers.put("GetQunUser", form -> "200002".equals(form.get("qunid")) ? reply : members.handle(form));
	}

	@After
	public void restoreMembers() {
		// Null means no override was made, so there is nothing to put back.
		if (members != null) {
			Server.handlers.put("GetQunUser", members);
		}
	}

	/** a failed or unreadable member reply spoils only its own group, and a photo the server lacks leaves no empty file */
	@Test
	public void aFailedOrUnreadableMemberReplyAndAMissingPhotoSpoilNothingElse() throws Exception {
		signIn("alice", "123456");
		// Alice's photo name now points at a file the server does not have.
		Server.users.get(1).info.put("Photo", "9.jpg");
		membersOf200002(Server.statu(Server.FAILED));
		ExpandableListAdapter a = directory().getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertEquals(2, a.getChildrenCount(0));
		// The failed reply for 200002 leaves the first group's members in place, and the missing
		// photo leaves no file behind.
		assertFalse(photo("9.jpg").exists());

		membersOf200002("不是JSON");
		// A non-JSON member reply leaves the second group, 200002, with no children.
		assertEquals(0, directory().getExpandableListAdapter().getChildrenCount(1));
	}
}
