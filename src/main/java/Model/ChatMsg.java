/*
 * Plain holder for one chat bubble: its text, whether the current user sent it, the send time and
 * the avatar.
 */
package Model;

public class ChatMsg {
	
	private String msg;
	
	//是否为用户自己发送的
	private boolean mysend;
	
	//发送时间
	private String sendtime;
	
	//头像
	private String photo;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isMySend() {
		return mysend;
	}

	public void setMySend(boolean mySend) {
		this.mysend = mySend;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	
	/**
	 * Despite the class-like name this is an ordinary void method, not a constructor; it only sets
	 * the photo, exactly as setPhoto does.
	 */
	public void chatmsg(String photo){
		this.setPhoto(photo);
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
