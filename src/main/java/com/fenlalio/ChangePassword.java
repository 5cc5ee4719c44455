/*
 * Lets the signed-in user change their password. The button handler checks the fields on the UI
 * thread and starts ChangePasswordTask only when the current and new passwords are non-blank and
 * the new one equals its confirmation, both compared after trimming. The task reads the fields
 * again in the background and posts the current password, the new password and the MyData session
 * id to the server's ChangePassword endpoint. It keeps the raw reply in a field, and onPostExecute
 * turns that reply into a status code and a Warn, then either closes the screen or shows the Warn
 * text.
 */
package com.fenlalio;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity {
	EditText password, newpassword, newpassword_confirm;
	Button change,reset;
	Toast toast;
	/**
	 * Set by ChangePasswordTask.onPostExecute on every run, from the parsed reply or from an empty
	 * JSONObject, so it is non-null whenever its text is shown.
	 */
	Warn mywarn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		password = (EditText) this.findViewById(R.id.editText1);
		newpassword = (EditText) this.findViewById(R.id.editText2);
		newpassword_confirm = (EditText) this.findViewById(R.id.editText3);
		change = (Button) this.findViewById(R.id.button1);
		reset = (Button) this.findViewById(R.id.button2);
		Button mRegBack = (Button) this.findViewById(R.id.reg_back_btn);
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The blank checks trim, but the task later posts the untrimmed text, so leading
				// or trailing spaces become part of the sent passwords. The confirmation is not
				// checked for blank here: an empty confirmation against a non-blank new password
				// falls into the mismatch branch.
				if(!password.getText().toString().trim().equals("")&&!newpassword.getText().toString().trim().equals("")){
				if(!newpassword.getText().toString().trim().equals(newpassword_confirm.getText().toString().trim())){
					// On a mismatch only the two new-password fields are cleared, so the user
					// retypes both while the current password stays.
					newpassword.setText("");
					newpassword_confirm.setText("");
					Toast toast=Toast.makeText(getApplicationContext(), "两次密码输入不一致 ", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// A fresh task is built per click because an AsyncTask instance can be
					// executed only once.
					ChangePasswordTask changepassword = new ChangePasswordTask(ChangePassword.this);
					changepassword.execute();
				}
				}else {
					Toast toast = Toast.makeText(getApplicationContext(), "信息不完整", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		// 取消
		mRegBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_change_password, menu);
		return true; 
	}
	
	public class ChangePasswordTask extends AsyncTask<String, Integer, String> {
		ExpandableListView expandablelistview;
		/**
		 * Raw server reply, written in doInBackground and read in onPostExecute. doInBackground
		 * always returns null, so the reply reaches onPostExecute through this field rather than
		 * through its parameter.
		 */
		private String result2;
		String sid;
		String url_allarticle, url_child;
		JSONObject jo = null;
		String warninfo;
		private MyData mydata;
		private Context context;
		/**
		 * Stays 0 on a fresh task until a reply is parsed successfully.
		 */
		int statu=0;
		
		public ChangePasswordTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params1) {
			// The application object is cast to MyData to reach the session id of the logged-in
			// user.
			mydata = (MyData) context.getApplicationContext();//获取全局数据
			String post_url = getResources().getString(R.string.Server_Addr)
					+ "ChangePassword";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The widget text is read here on the background thread, so edits made after the click
			// can still change what is sent.
			params.add(new BasicNameValuePair("password", password.getText()
					.toString()));
			params.add(new BasicNameValuePair("newpassword", newpassword
					.getText().toString()));
			params.add(new BasicNameValuePair("sid", mydata.getSid().toString()));
			Url_Post mylogin = new Url_Post(post_url);
			result2 = mylogin.GetLoginResult(params);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
		     // If the reply is not valid JSON, statu keeps its initial 0 and the failure branch
		     // runs with the warning of a reply without statu.
		     try {   
		            JSONObject jo = new JSONObject(result2);   
		            /* 下面就可以利用JSONObject提供的各种get方法来获取相应的数据了 */  
		            statu = jo.getInt("statu");  
		            // Warn is built from the reply only after statu was read; if the statu key is
		            // missing, getInt throws and the catch branch builds Warn from an empty object
		            // instead.
		            mywarn = new Warn(jo);
		            
		         } catch (JSONException e) {   
		            e.printStackTrace();   
		            mywarn = new Warn(new JSONObject());
		         }
		    // Only a statu of 111 counts as success and closes this screen; any other value shows
		    // the text from Warn.
		    if (statu == Config.Success) {
				toast = Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
				toast.show();
				// The activity closes only on success; on failure the screen stays open with the
				// fields as they were typed.
				finish();
			} else {
				toast = Toast.makeText(getApplicationContext(), mywarn.showWarn(), Toast.LENGTH_SHORT);
				toast.show();
			}
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
