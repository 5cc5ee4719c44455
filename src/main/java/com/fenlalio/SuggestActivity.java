/*
 * Collects a title and content for a suggestion and hands them to SuggestTask, together with the
 * Suggest address and the session id. The back button closes the screen.
 */
package com.fenlalio;

import Model.QunInfo;

import Task.SuggestTask;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

//提交建议反馈
public class SuggestActivity extends Activity {

	private MyData mydata;									//初始化MyData
	private Button mRegBack;								//“返回”按钮
	private Button Submit;								//“提交”按钮
	private TextView Title;								//标题
	private TextView Content;							//内容
	private List<String> list = new ArrayList<String>();
	ArrayList<QunInfo> qun2;
	String post_url;			//服务器的接口地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);			//显示界面
		
		Title = (TextView) findViewById(R.id.SuggestTitle);
		Content = (TextView) findViewById(R.id.SuggestContent);
		Submit = (Button) findViewById(R.id.SuggestSubmit);
		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		
		post_url = this.getResources().getString(R.string.Server_Addr)+"Suggest";
		mydata = (MyData)this.getApplicationContext();  
		//提交按钮
		
		Submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				// Only the title is required; empty content is still sent. The test is for the
				// exact empty string, so a title of only spaces passes.
				if(Title.getText().toString().equals("")){
					Toast.makeText(SuggestActivity.this, "请输入标题~", Toast.LENGTH_SHORT).show();
				}
				else{
					SuggestTask suggest = new SuggestTask(SuggestActivity.this);           	
		         	// SuggestTask receives url, sid, title and content in that order. Every press
		         	// with a non-empty title starts a new task.
		         	suggest.execute(post_url,mydata.getSid(),Title.getText().toString(),Content.getText().toString());
				}	            
			}
		});
		
		mRegBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_register, menu);
		return true;
	}
	
}
