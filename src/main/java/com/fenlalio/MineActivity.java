/*
 * Shows the "mine" screen, where each image tile opens another screen (the photo tile only shows a
 * toast) and the back button finishes the activity. The only shared state is the MyData
 * application object, which is read when the info tile is tapped so the current user id can be
 * passed on.
 */
package com.fenlalio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

/**
 *我的界面
 */
public class MineActivity extends Activity {
	MyData mydata;
    private Button myBackBut;
	private ImageView myInfo;   //个人信息视图
	private ImageView modifyPersonal ;//修改个人资料
	private ImageView modifyPhoto;//修改头像
	private ImageView modifyPassword;//修改密码
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		setContentView(R.layout.activity_mine);
		
		// The cast succeeds only when the running application object is a MyData instance.
		mydata = (MyData) getApplicationContext();
        
		myInfo = (ImageView) findViewById(R.id.myInfo);
		myInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(MineActivity.this,
						ViewUserInfo.class);
				// The user id is read at tap time, so a login change made after this screen opened
				// is still picked up. ViewUserInfo receives it under the "sid" key along with a
				// fixed group title.
				myintent.putExtra("sid", mydata.getUid());
				myintent.putExtra("Qun_Title", "鸽子信会员");
				startActivity(myintent);
				
			}
		});
		
		modifyPersonal = (ImageView) findViewById(R.id.modifyPersonal);
		modifyPersonal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(MineActivity.this,Modify.class);
				startActivity(myintent);
			}
		});
		
		modifyPassword = (ImageView) findViewById(R.id.modifyPassword);
		modifyPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(MineActivity.this,ChangePassword.class);
				startActivity(myintent);
				
			}
		});
		
		modifyPhoto = (ImageView) findViewById(R.id.modifyPhoto);
		modifyPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This tile opens no screen and only shows a long toast.
				Toast.makeText(getBaseContext(), "该功能未开放~", Toast.LENGTH_LONG).show();
				
			}
		});
		
		myBackBut = (Button) findViewById(R.id.my_back_btn);
		myBackBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_mine, menu);
		return true;
	}
	
	

}
