package com.fenlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.fenlalio.service.RecieveNewArticle;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import Task.GetNewArticleTask;
import pushmessage.Utils;
import server.Server;

/** New articles in the background, push, boot. */
public class BackgroundNewsTest extends NewsTestBase {

	/** RecieveNews's timer task stores the new articles and notifies the newest, whose tap opens ArticleShow */
	@Test
	public void timerTaskStoresNewArticlesAndNotifiesTheNewest() throws Exception {
		signIn("alice", "123456");
		// as RecieveNews's first timer runs it
		new GetNewArticleTask(app()).execute(app().getSid(), app().getUserName(), url("GetArticle"));
		waitFor(() -> notification(10) != null);
		assertEquals(17, localArticles());
		Intent tap = tapOf(notification(10));
		assertEquals(ArticleShow.class.getName(), tap.getComponent().getClassName());
		assertEquals("17", tap.getStringExtra("Article_ID"));
		assertTrue(app().isRefreshDbData());
	}

	/** the alarm LoginTask sets reaches RecieveNewArticle, which fetches the new articles */
	@Test
	public void articleAlarmFetchesNewArticles() throws Exception {
		signIn("alice", "123456");
		storeArticle(15, 102, "外国语学院", "口语考试安排", "2013-10-07 10:00:00");
		app().sendBroadcast(new Intent(app(), RecieveNewArticle.class).setAction("GetArtcile"));
		waitFor(() -> localArticles() == 3);
		waitFor(() -> notification(10) != null);
		assertEquals("17", tapOf(notification(10)).getStringExtra("Article_ID"));
	}

	/** GetNewArticleTask: with push off it stores quietly; an unknown session shows the failure toast */
	@Test
	public void newArticlesWithoutPushOrSession() throws Exception {
		signIn("alice", "123456");
		app().setPush(false);
		GetNewArticleTask quiet = new GetNewArticleTask(app());
		quiet.execute(app().getSid(), app().getUserName(), url("GetArticle"));
		waitFor(() -> quiet.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals(17, localArticles());
		assertNull(notification(10));

		GetNewArticleTask expired = new GetNewArticleTask(app());
		expired.execute("expired", app().getUserName(), url("GetArticle"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取文章失败"));
		assertEquals(17, localArticles());
	}

	/** push started with the manifest's api_key binds, and the receiver sends the ids to the server */
	@Test
	public void pushBindSendsTheIdsToTheServer() throws Exception {
		signIn("alice", "123456");
		// as RecieveNews's push timer starts it
		PushManager.startWork(app(), 0, Utils.getMetaValue(app(), "api_key"));
		waitFor(() -> bindings() != null);
		Map<String, String> binding = bindings().get(0);
		assertEquals("1", binding.get("user_ID"));
		assertFalse(binding.get("PushUser_ID").isEmpty());
		assertFalse(binding.get("Channel_ID").isEmpty());
	}

	private List<Map<String, String>> bindings() {
		synchronized (Server.class) {
			return Server.records.get("push");
		}
	}

	/** a MSG push while logged out shows the reminder; a push notification's tap opens MainActivity */
	@Test
	public void pushMessageAndNotificationClick() throws Exception {
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "MSG"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("移动公文通提醒您，有新消息到达，请登录查看~", ShadowToast.getTextOfLatestToast());

		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("notification_title", "新文章"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("新文章", started.getStringExtra("notification_title"));
	}

	/** signed in, a MSG push stores and notifies the new message, whose tap opens MsgSend with its sender; ARTICLE does so for a new article */
	@Test
	public void pushesFetchNewMessagesAndArticles() throws Exception {
		signIn("alice", "123456");
		Server.Message m = new Server.Message();
		m.id = 4;
		m.from = 2;
		m.to = 1;
		m.content = "今晚有空吗";
		m.sendTime = Server.now();
		Server.messages.add(m);
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "MSG"));
		waitFor(() -> notification(11) != null);
		assertEquals("今晚有空吗", column("select Content from message_list where Message_ID=4"));
		Intent tap = tapOf(notification(11));
		assertEquals(MsgSend.class.getName(), tap.getComponent().getClassName());
		assertEquals("2", tap.getStringExtra("fid"));

		Server.Article a = new Server.Article();
		a.id = 26;
		a.qun = 101;
		a.pubTime = Server.now();
		a.title = "计算机学院新通知";
		a.abstracts = a.content = a.author = a.comeFrom = a.sortTitle = "";
		Server.articles.put(26, a);
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "ARTICLE"));
		waitFor(() -> notification(10) != null);
		assertEquals("计算机学院新通知", column("select Title from article where Article_ID=26"));
		assertEquals("26", tapOf(notification(10)).getStringExtra("Article_ID"));
	}

	/** on boot the launcher, WelcomeActivity, is started in a new task */
	@Test
	public void bootStartsTheLauncher() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private Set<Thread> timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
				.collect(Collectors.toSet());
	}

	/** RecieveNews sets its two timers once however often it is started, and ends them with the service */
	@Test
	public void recieveNewsTimersAreSetOnceAndEndWithIt() throws Exception {
		Set<Thread> before = timers();
		ServiceController<RecieveNews> service = Robolectric.buildService(RecieveNews.class).create().startCommand(0, 1).startCommand(0, 2);
		Set<Thread> started = timers();
		started.removeAll(before);
		assertEquals(2, started.size());
		service.destroy();
		waitFor(() -> started.stream().noneMatch(Thread::isAlive));
	}
}
