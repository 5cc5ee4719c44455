/*
 * Shows a user's details. It sets the department field from the Qun_Title extra and starts
 * GetUserInfoTask with the GetAllUserInfo address and the user id taken from the intent.
 */
package com.fenlalio;

import Task.GetUserInfoTask;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

//查看用户的详细信息
public class ViewUserInfo extends Activity {
	/*用户信息*/
	TextView truename;
	TextView nickname;
	TextView tel;
	TextView shorttel;
	TextView dormitory;
	TextView department;
	TextView email;
	TextView qq;
	TextView hometown;
	/* 控件的设置 */
	Button mRegBack;
	Button modify;
	Button cancel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		department = (TextView) findViewById(R.id.department);
		mRegBack=(Button)findViewById(R.id.reg_back_btn);
		
		// Expects the extras "fid" (MineActivity puts "sid") and "Qun_Title". The user id goes to
		// GetUserInfoTask as the second argument, after the url.
		String fid = getIntent().getExtras().getString("fid", getIntent().getExtras().getString("sid"));
		String Qun_Title = getIntent().getExtras().getString("Qun_Title");
		truename = (TextView)findViewById(R.id.tv_name);
		
		MyData mydata = (MyData) getApplicationContext();

		//显示传递过来的组名
		department.setText(Qun_Title);
		
		//从服务器获取用户信息
		String post_url = this.getResources().getString(R.string.Server_Addr)+"GetAllUserInfo";
		GetUserInfoTask getuserinfotask = new GetUserInfoTask(ViewUserInfo.this);
		// The task is given this activity and fills in the user's details after onCreate returns.
		getuserinfotask.execute(post_url,fid);
		
		//返回按钮
		mRegBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
		});
	}

	/**
	 * Returns true without adding any items to the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
