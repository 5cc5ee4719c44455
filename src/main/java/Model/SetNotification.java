/*
 * Posts a fixed app notification that opens WelcomeActivity when tapped, using the legacy
 * Notification constructor and setLatestEventInfo API; the context given at construction supplies
 * the system service, resources and PendingIntent.
 */
package Model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenlalio.WelcomeActivity;

import me.maxwin.R;

public class SetNotification {
	private Context context;
	
	public SetNotification(Context context) {
		this.context =context;
	}
	
	// 发送通知
	public void setNotificationDo() {
		// A constant ID means each call replaces the notification already shown instead of adding
		// another.
		int notificationID = 12;
		String ns = Context.NOTIFICATION_SERVICE;
		// getSystemService returns Object, hence the cast to NotificationManager.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(ns);

		// The icon comes from the me.maxwin R class, while the LED color is read from
		// com.fenlalio.R.
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "鸽子信";
		long when = System.currentTimeMillis();
		// 创建通知
		Notification notification = new Notification(icon, tickerText, when);		
		// 放入"正在运行"组
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// 不可清除
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB=context.getResources().getColor(com.fenlalio.R.color.red);
		notification.ledOnMS=5000;//闪光时间，毫秒
		
		CharSequence contentTitle = "鸽子信";

		// 点击后回到
		Context context = this.context;

		// 主Activity所在包.类
		Intent intent = new Intent(this.context,WelcomeActivity.class);
		// Request code 0 and flags 0: a later call with an equal Intent gets the existing
		// PendingIntent back rather than a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);

		// 标题&文字信息
		notification.setLatestEventInfo(context, contentTitle,"正在运行", contentIntent);
		// 点击通知后自动清除，覆盖以上标志
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 发送通知
		notificationManager.notify(notificationID, notification);
	}

}
