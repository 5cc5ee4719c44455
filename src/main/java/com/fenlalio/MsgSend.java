/*
 * Shows one chat conversation and sends new messages. onCreate reads the friend id and name from
 * the intent, LoadMsg fills the shared list from the local message_list table, getView binds the
 * controls, and firstLoadMsg attaches an adapter over that list. This order matters because the
 * adapter needs both the loaded list and the ListView. Sending appends to the same list, rebuilds
 * the adapter and hands the text to SendMsgTask for the server.
 */
package com.fenlalio;

import Adapter.ChatAdapter;

import Model.ChatMsg;

import Task.SendMsgTask;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MsgSend extends Activity implements OnClickListener {
	private SQLiteDatabase db;

	public MsgSend() {

	}
	
	/**
	 * Shared by LoadMsg, firstLoadMsg and sendMsg, and every ChatAdapter is built over this same
	 * list instance.
	 */
	List<ChatMsg> list = new ArrayList<ChatMsg>();
	ListView lv_chatForm;// 聊天对话框
	EditText et_content;// 聊天内容
	Button btn_send;// 发送按钮


	
	
	private MyDatabaseHelper mydatabasehelper ;
	String fid;
    String photopath ;

	MyData mydata;

	Button mRegBack;
	TextView To;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgsendlist);
		
	   photopath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.PhotoPath);
	   
		mRegBack = (Button)findViewById(R.id.reg_back_btn);
		To = (TextView)findViewById(R.id.To);
		mydata = (MyData)getApplicationContext();

		
		// Requires extras carrying fid. getExtras() returns null when the intent has none, and
		// this call would then throw.
		fid = this.getIntent().getExtras().getString("fid");
		To.setText(this.getIntent().getExtras().getString("FriendName"));
		LoadMsg();
		getView();
		firstLoadMsg();
		
		mRegBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MsgSend.this.finish();

			
			}

		});

	}
	private void LoadMsg() {
		mydatabasehelper = new MyDatabaseHelper(this,getResources().getString(R.string.db),null,1);
		db = mydatabasehelper.getReadableDatabase();
		
		// Matches both directions of the conversation, so the bind arguments below pair
		// friend/user and then user/friend.
		String sql = "select TrueName,Content,SendTime,Friend_ID from message_list where (Friend_ID=? and User_ID =?) or (Friend_ID=? and User_ID =?) order by SendTime ";
		// If fid is null, String.valueOf gives the text "null", which then matches no stored id.
		String friendId = String.valueOf(fid);
		String uid = String.valueOf(mydata.getUid());
		Cursor position = db.rawQuery(sql, new String[]{friendId, uid, uid, friendId});

		
		while (position.moveToNext()) {
			ChatMsg chatmsg = new ChatMsg();
			chatmsg.setMsg(position.getString(1).toString());
			chatmsg.setSendtime(position.getString(2).toString());
			// A row counts as sent by the current user when its Friend_ID differs from the user's
			// own id. For example, with uid 7 and fid 3, a row with Friend_ID 3 is marked as mine
			// and gets a photo path ending in 7.jpg.
			chatmsg.setMySend(!position.getString(3).toString().equals(mydata.getUid().toString()));
			if(!chatmsg.isMySend())
				chatmsg.setPhoto(photopath+fid+".jpg");
			else
				chatmsg.setPhoto(photopath+mydata.getUid()+".jpg");
			list.add(chatmsg);

		}
		position.close();
		db.close();

		
	}
	// 获取控件
	private void getView() {

		btn_send = (Button) findViewById(R.id.btn_send);
		lv_chatForm = (ListView) findViewById(R.id.lv_chat_form);
		et_content = (EditText) findViewById(R.id.et_content);
		lv_chatForm.setDividerHeight(0);
		btn_send.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_send:// 发送消息
			sendMsg();
			break;
		default:
			break;
		}
	}

	// 初次加载聊天内容
	private void firstLoadMsg() {
		ChatAdapter chatAdapter = new ChatAdapter(this, list);
		lv_chatForm.setAdapter(chatAdapter);
	}

	// 发送聊天内容
	private void sendMsg() {
		String msg_str = et_content.getText().toString();
		// Empty input is ignored, so nothing is added to the list or sent.
		if (msg_str == null || "".equals(msg_str)) {} else {
			//清空输入框
			et_content.setText("");
			//显示在自己的聊天界面中
			ChatMsg chatMsg = new ChatMsg();
			chatMsg.setMsg(msg_str);
			chatMsg.setMySend(true);
			chatMsg.setPhoto(photopath+mydata.getUid()+".jpg");
			list.add(chatMsg);
			// A fresh adapter is set instead of notifying the old one. The locally added message
			// carries no send time.
			ChatAdapter chatAdapter = new ChatAdapter(this, list);
			lv_chatForm.setAdapter(chatAdapter);
			lv_chatForm.setSelection(list.size());
			//发送到服务器
			SendMsgTask sendmsgtask = new SendMsgTask(this);
			String post_url = getResources().getString(R.string.Server_Addr)+"Message_Servlet";
			MyData mydata = (MyData)getApplicationContext();
			// The arguments, in order, are the server URL, the text, the friend id, sid, the user
			// id and the user name.
			sendmsgtask.execute(post_url,msg_str,fid,mydata.getSid(),mydata.getUid(),mydata.getUserName());
			
		}
	}
}
