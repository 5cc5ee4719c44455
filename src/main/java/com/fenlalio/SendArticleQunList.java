/*
 * Shows the admin-channel layout and at once starts GetMyAdminQunListTask with Sid and the
 * GetMyAdminQun URL. Filling the list and handling taps are left to that task.
 */
package com.fenlalio;

import Task.GetMyAdminQunListTask;

import android.app.Activity;
import android.os.Bundle;

//发通知：列出我管理的频道，点击进入发送页面
public class SendArticleQunList extends Activity {

	private MyData mydata;
	String post_url;			//服务器的接口地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myadminqunlist);
		mydata = (MyData) this.getApplicationContext();
		post_url = this.getResources().getString(R.string.Server_Addr) + "GetMyAdminQun";
		GetMyAdminQunListTask task = new GetMyAdminQunListTask(SendArticleQunList.this);
		// Sid comes first and the URL second, the reverse of the order SendArticle uses.
		task.execute(mydata.getSid(), post_url);
	}
}
