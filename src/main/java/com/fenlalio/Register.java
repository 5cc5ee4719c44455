/*
 * Runs the account sign-up screen. onCreate starts RegisterGetQunListTask, which posts to the
 * GetSonQun URL and fills both qun2 and the spinner's title list from the reply. The spinner's
 * position is kept in choose. A register tap checks the fields, builds myregister with the
 * department taken from qun2.get(choose), and starts RegTo. RegTo sends the form through
 * Register_Do on a background thread, then turns the reply into a Warn on the UI thread. A statu
 * of Success or NeedCheck opens LoginActivity; any other result re-enables the button. qun2,
 * choose and myregister are written on the UI thread and read by the tasks.
 */
package com.fenlalio;

import Config.Config;
import Model.QunInfo;
import Model.RegisterInfo;

import Warn.Warn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
	private Button register;
	private Button reset;
	private Button mRegBack;
	private TextView username;
	private TextView password;
	private TextView password_confirm;
	private TextView name;
	private TextView HadReadxieyi;
	private Spinner mySpinner;
	private MyData mydata;
	private String warninfo;

	/**
	 * Built fresh on each accepted register tap and handed to the Register_Do that a RegTo creates
	 * when it is constructed.
	 */
	RegisterInfo myregister;
	/**
	 * Filled in the same loop iteration as the spinner titles, so spinner position i is the group
	 * at qun2.get(i).
	 */
	ArrayList<QunInfo> qun2;

	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private JSONObject jo;
	/**
	 * Spinner position of the chosen group; used as an index into qun2 when the form is sent.
	 */
	private int choose = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		username = (TextView) findViewById(R.id.UserName);
		password = (TextView) findViewById(R.id.reg_password);
		password_confirm = (TextView) findViewById(R.id.reg_password2);
		name = (TextView) findViewById(R.id.TrueName);
		mySpinner = (Spinner) findViewById(R.id.spinner1);
		register = (Button) findViewById(R.id.register_btn);
		reset = (Button) findViewById(R.id.register_btn);
		HadReadxieyi = (TextView) findViewById(R.id.textView3);
		mRegBack = (Button) findViewById(R.id.reg_back_btn);

		HadReadxieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Register.this,
						com.fenlalio.Agreement.class);
				Register.this.startActivity(intent);
			}
		});
		qun2 = new ArrayList<QunInfo>();

		// ********************************连接服务器
		final String post_url = Register.this.getResources().getString(
				R.string.Server_Addr)
				+ "GetSonQun";
		final String post_url2 = Register.this.getResources().getString(
				R.string.Server_Addr)
				+ "register_servlet";
		mydata = ((MyData) getApplicationContext());

		// The task reads only params1[0], so only the GetSonQun URL is used here. The fetch is
		// asynchronous, so qun2 can still be empty when the user taps register, and the check in
		// the register handler catches that.
		RegisterGetQunListTask getqunlist = new RegisterGetQunListTask(this);
		getqunlist.execute(post_url, post_url2);

		// 描述：选择部门
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the adapter position, which matches the index into qun2 because both
				// lists grow together.
				choose = arg2;
				arg0.setVisibility(View.VISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// 未选中时候调用
				username.setText("NONE");
				arg0.setVisibility(View.VISIBLE);

			}

		});
		mySpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);
				return false;
			}
		});
		mySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 将用户名、密码、姓名置空
				username.setText("");
				password.setText("");
				password_confirm.setText("");
				name.setText("");
			}
		});
		mRegBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Register.this.finish();
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Blank checks use trimmed text, but myregister later receives the untrimmed text.
				// An empty qun2 means the group list has not loaded or held no usable entries.
				if (username.getText().toString().trim().equals("")
						|| name.getText().toString().trim().equals("")
						|| password.getText().toString().trim().equals("")
						|| qun2.isEmpty()) {

					Toast toast = Toast
							.makeText(Register.this, "信息不完整", Toast.LENGTH_SHORT);
					toast.show();
					return;
				} else {
					// On a mismatch, both password fields are cleared so the user types them
					// again; no request is sent.
					if (!password.getText().toString().trim()
							.equals(password_confirm.getText().toString().trim())) {
						password.setText("");
						password_confirm.setText("");
						Toast toast = Toast.makeText(Register.this, "两次密码输入不一致",
								Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// The button stays disabled until RegTo.onPostExecute re-enables it or the
						// activity finishes, so a second request cannot start while one is
						// pending.
						register.setText("注册中...");
						// 注册过程中禁用按钮
						register.setEnabled(false);
						register.setTextColor(Color.GRAY);

						myregister = new RegisterInfo();
						myregister
								.setUsername(username.getText().toString());
						myregister.setPassword(password.getText().toString());
						myregister.setName(name.getText().toString());
						// qun2 holds an entry at position choose: the check above stops the tap
						// until the group list has loaded with statu 111; choose starts at 0.
						myregister.setDepartment(qun2.get(choose).getQun_ID());

						// RegTo must be constructed after myregister is set, because its rd field
						// initializer passes the current myregister to Register_Do at
						// construction.
						RegTo regto = new RegTo(Register.this);
						regto.execute(post_url2);

					}
				}
			}
		});

		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				choose = arg2;
				arg0.setVisibility(View.VISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_register, menu);
		return true;
	}

	/**
	 * Every key except back, whose dialog decides, still reaches super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		/*
		 * 3 == Home键, 4 == 手机返回键, 82 == MENU键
		 */
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returning true stops the default back handling, so only the dialog's confirm button
			// closes the screen.
			dialog();
			return true;
		} else if (KeyEvent.KEYCODE_MENU == keyCode) {
			// Menu shows the same dialog but still falls through to super.onKeyDown.
			dialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirm dismisses the dialog and finishes this activity; cancel only dismisses it.
	 */
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Register.this.finish();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Sends one registration request and reports the outcome. result1 is written in doInBackground
	 * and read in onPostExecute, which the AsyncTask framework runs in that order.
	 */
	public class RegTo extends AsyncTask<String, Integer, String> {
		int statu = 0;
		String result1;
		String post_url;
		Warn warninfo = null;
		/**
		 * Evaluated when RegTo is constructed, so it captures whatever myregister holds at that
		 * moment.
		 */
		Register_Do rd = new Register_Do(myregister);
		JSONObject jo = null;
		Context context;

		public RegTo(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params1) {
			// params1[0] is the register_servlet URL passed by the register handler.
			post_url = params1[0];
			RegDo();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// A null result1 means the post returned no reply. The button is restored and the
				// method returns before any Warn is built.
				if (result1 == null) {
					register.setText("注册");
					register.setEnabled(true);
					register.setTextColor(Color.GRAY);
					Toast.makeText(Register.this, "注册失败,服务器忙碌中~", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					jo = new JSONObject(result1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// a reply that is not JSON gets the warning of one without statu
				jo = new JSONObject();

			}
			// The reply's status code and warning text are both read through Warn, so a reply
			// parsed as an empty object yields Warn's default statu.
			warninfo = new Warn(jo);

			statu = warninfo.getStatu();
			// Success and NeedCheck both count as registered and differ only in the toast. Either
			// one opens the login screen and finishes this activity.
			if (statu == Config.Success || statu == Config.NeedCheck) {
				if (statu == Config.Success) {
					Toast.makeText(Register.this, "注册成功!请登陆订阅资讯!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Register.this,
							"注册成功!需管理员审核通过以后方可订阅资讯!", Toast.LENGTH_SHORT).show();
				}

				Intent intent = new Intent(Register.this, com.fenlalio.LoginActivity.class);
				Register.this.startActivity(intent);
				Register.this.finish();
				return;

			} else {
				// Any other statu restores the button so the user can retry, and the toast appends
				// Warn's message.
				register.setText("注册");
				register.setEnabled(true);
				register.setTextColor(Color.GRAY);

				Toast toast = Toast.makeText(Register.this,
						"注册失败" + warninfo.showWarn(), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

		}

		// 取消任务的时候调用的方法
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// doInBackground执行的时候调用
		private void RegDo() {
			result1 = rd.DoIt(post_url);
		}
	}

	/**
	 * Downloads the group list once and binds it to mySpinner. Its own adapter and list fields
	 * shadow the outer ones with the same names.
	 */
	public class RegisterGetQunListTask extends
			AsyncTask<String, Integer, String> {
		JSONObject jo = null;
		int statu = 0;
		String result2;
		String post_url;
		String warninfo;
		String showinfo;

		private ArrayAdapter<String> adapter;
		private List<String> list = new ArrayList<String>();
		Context context;
		String sid;

		public RegisterGetQunListTask(Context context) {
			this.context = context;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params1) {
			post_url = params1[0];
			downloadQunList();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// With no reply, the method returns before updateview, so the spinner gets no
				// adapter and qun2 stays empty, which blocks the register tap.
				if (result2 == null) {
					Toast.makeText(context, "读取服务器数据失败", Toast.LENGTH_SHORT).show();
					return;
				} else {
					jo = new JSONObject(result2);
					// getInt throws if "statu" is missing or not numeric; the catch then leaves
					// statu at its initial 0.
					statu = jo.getInt("statu");
					Warn mywarn = new Warn(jo);
					warninfo += mywarn.showWarn();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (statu == Config.Success) {

				try {
					new ArrayList<QunInfo>();
					JSONArray qun = jo.getJSONArray("qun");
					if (qun == null) {
						return;
					}
					// Each entry must carry all six keys. A missing key throws, which ends the
					// loop but keeps the entries already added, with list and qun2 still the same
					// length.
					for (int i = 0; i < qun.length(); i++) {
						JSONObject arry = (JSONObject) qun.get(i);
						QunInfo qunsigle = new QunInfo();
						qunsigle.setQun_ID(arry.getInt("qun_ID"));
						qunsigle.setTitle(arry.getString("title"));
						qunsigle.setQun_Gonggao(arry.getString("qun_Gonggao"));
						qunsigle.setQun_Logo(arry.getString("qun_Logo"));
						qunsigle.setFather_ID(arry.getInt("father_ID"));
						qunsigle.setCreateDate(arry.getString("createDate"));
						list.add(arry.getString("title"));
						qun2.add(qunsigle);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast toast = Toast.makeText(context,
						"读取群组信息失败~" + statu, Toast.LENGTH_SHORT);
				toast.show();
			}

			// Reached after both the success branch and the failure branch, so the spinner is
			// bound even when the list is empty.
			updateview();
			if (list == null) {
				Toast.makeText(context, "暂无记录", Toast.LENGTH_SHORT).show();
			}
		}

		// 取消任务的时候调用的方法
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// doInBackground执行的时候调用
		private void downloadQunList() {
			// The only form field sent is fatherid with the value "0".
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("fatherid", "0"));

			Url_Post mylogin = new Url_Post(post_url);
			result2 = mylogin.GetLoginResult(params);
		}

		/**
		 * Creates a new adapter over the task's list and attaches it to the outer mySpinner.
		 */
		private void updateview() {
			adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mySpinner.setAdapter(adapter);

		}
	}
}
