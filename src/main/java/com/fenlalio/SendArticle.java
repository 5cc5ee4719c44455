/*
 * Collects an article's title, abstract, author, source, sort id and content. It posts them with
 * the target channel id, taken from the launching intent's "Qun_ID" extra, to SendArticle_Servlet
 * through SendArticleDoTask. The only local check is for an empty title; every other field may be
 * empty.
 */
package com.fenlalio;

import Task.SendArticleDoTask;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

//发通知：向自己管理的频道发送文章
public class SendArticle extends Activity {

	private MyData mydata;
	private Button Submit;								//“提交”按钮
	private TextView Title, Abstract, Author, ComeFrom, Sort_ID, Content;
	private String Qun_ID;								//发送到的频道
	String post_url;			//服务器的接口地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_article);
		mydata = (MyData) this.getApplicationContext();
		// This is null if the launching intent has no Qun_ID extra, and it is passed on to the
		// task as it is.
		Qun_ID = getIntent().getStringExtra("Qun_ID");
		post_url = this.getResources().getString(R.string.Server_Addr) + "SendArticle_Servlet";

		Title = (TextView) findViewById(R.id.SendArticleTitle);
		Abstract = (TextView) findViewById(R.id.SendArticleAbstract);
		Author = (TextView) findViewById(R.id.SendArticleAuthor);
		ComeFrom = (TextView) findViewById(R.id.SendArticleComeFrom);
		Sort_ID = (TextView) findViewById(R.id.Sort_ID);
		Content = (TextView) findViewById(R.id.SendArticleContent);
		Submit = (Button) findViewById(R.id.Submit);

		Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is not trimmed, so a title of only spaces passes this check.
				if (Title.getText().toString().equals("")) {
					Toast.makeText(SendArticle.this, "请输入标题~", Toast.LENGTH_SHORT).show();
				} else {
					// 失败时SendArticleDoTask恢复按钮
					Submit.setText("发送中...");
					// Disabling the button stops a second tap from starting a duplicate send while
					// the first is running.
					Submit.setEnabled(false);
					SendArticleDoTask send = new SendArticleDoTask(SendArticle.this);
					// The order is fixed: url, Sid, title, content, abstract, author, source, sort
					// id, channel. Content comes before abstract here.
					send.execute(post_url, mydata.getSid(), Title.getText().toString(),
							Content.getText().toString(), Abstract.getText().toString(),
							Author.getText().toString(), ComeFrom.getText().toString(),
							Sort_ID.getText().toString(), Qun_ID);
				}
			}
		});
	}
}
