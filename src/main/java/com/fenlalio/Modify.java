/*
 * Edits the current user's profile. onCreate binds the form fields, hides the mood-sign and
 * description rows, starts GetSelfInfoTask with this activity, and then wires up the sex radio
 * group, the submit button and the back button. The radio listener stores sex in a field, and
 * submit reads it, passing ModifyDoTask twelve strings in a fixed order. Changing that order or
 * count on only one side would misalign the values the task reads.
 */
package com.fenlalio;

import Task.GetSelfInfoTask;
import Task.ModifyDoTask;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

public class Modify extends Activity{
	MyData mydata;
	EditText truename;
	EditText nickname;
	EditText tel;
	EditText shorttel;
	EditText qq;
	EditText email;
	EditText dormitory;
	EditText hometown;
	RadioGroup radiogroup1;
	RadioButton radiobutton1;
	RadioButton radiobutton2;
	EditText describes;
	EditText moodsign;
	EditText major;
	Button modify;
	Button mRegBack;
	Button cancel;
	View moodsignview;
	View describesview;
	/**
	 * Stays null until the user checks a radio button, so submitting without touching the group
	 * sends null in the sex position.
	 */
	String sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyinfo);
		
		
		truename = (EditText) findViewById(R.id.TrueName);
		nickname = (EditText) findViewById(R.id.NickName);
		tel	 = (EditText) findViewById(R.id.Tel);
		shorttel = (EditText) findViewById(R.id.ShortTel);
		qq = (EditText) findViewById(R.id.QQ);
		email = (EditText) findViewById(R.id.Email);
		dormitory = (EditText) findViewById(R.id.Dormitory);
		hometown = (EditText) findViewById(R.id.HomeTown);
		radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
		radiobutton1 = (RadioButton) findViewById(R.id.radioButton1);
		radiobutton2 = (RadioButton) findViewById(R.id.radioButton2);
		describes = (EditText) findViewById(R.id.Describes);
		moodsign = (EditText) findViewById(R.id.MoodSign);
		major = (EditText) findViewById(R.id.Major);
		modify = (Button) findViewById(R.id.Modify);
		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		
		moodsignview = (View) findViewById(R.id.MoodSignView);
		describesview = (View) findViewById(R.id.DescribesView);
		// These rows are only hidden. Their EditTexts are still read and sent on submit.
		moodsignview.setVisibility(View.GONE);
		describesview.setVisibility(View.GONE);
		
		GetSelfInfoTask getselfinfo = new GetSelfInfoTask(Modify.this);
		// Started with no arguments, before the listeners below are attached, and handed this
		// activity to work with.
		getselfinfo.execute(new String[0]);
		
		radiogroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// These are two separate ifs, not if/else. A checkedId that matches neither
				// button, such as the -1 passed when the group is cleared, leaves sex unchanged.
				if(checkedId == radiobutton1.getId())
				{
					sex = "男";
				}
				if(checkedId == radiobutton2.getId())
				{
					sex = "女";
				}
				
			}
		});
		
		modify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ModifyDoTask modifydo = new ModifyDoTask(Modify.this);
				// The order is name, nickname, tel, short tel, QQ, email, dormitory, hometown,
				// sex, mood sign, describes, major. No field is checked for emptiness before
				// sending.
				modifydo.execute(truename.getText().toString(),nickname.getText().toString(),tel.getText().toString(),
						shorttel.getText().toString(),qq.getText().toString(),email.getText().toString(),dormitory.getText().toString(),
						hometown.getText().toString(),sex,moodsign.getText().toString(),describes.getText().toString(),
						major.getText().toString());
			}
		});
		
		mRegBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Modify.this.finish();
			}
		});
		

		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_modify_info, menu);
		return true;
	}

}
