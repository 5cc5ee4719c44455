/*
 * Data holder for one stored chat message; its fields match the message_list columns that
 * GetAllMessageTask writes (Message_ID, User_ID, Friend_ID, Content, Is_Readed, SendTime,
 * NickName, TrueName).
 */
package Model;

public class Message {
	private int Message_ID; // 消息ID
	private int User_ID; // 发送用户的一个ID
	private int Friend_ID; // 接受用户的一个ID
	private String Content; // 消息内容
	/**
	 * Kept as an int rather than a boolean, matching the integer Is_Readed column that
	 * GetAllMessageTask fills from the server's is_Readed value.
	 */
	private int Is_Readed; // 消息是否已读

	// 发送时间
	private String SendTime;
	/**
	 * Names are stored with each message, as GetAllMessageTask does, so a message list can show a
	 * name without another lookup.
	 */
	private String NickName;
	private String TrueName;
	
	public int getMessage_ID() {
		return Message_ID;
	}
	public void setMessage_ID(int message_ID) {
		Message_ID = message_ID;
	}
	public int getFriend_ID() {
		return Friend_ID;
	}
	public void setFriend_ID(int friend_ID) {
		Friend_ID = friend_ID;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public int getIs_Readed() {
		return Is_Readed;
	}
	public void setIs_Readed(int is_Readed) {
		Is_Readed = is_Readed;
	}
	public String getSendTime() {
		return SendTime;
	}
	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public int getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(int user_ID) {
		User_ID = user_ID;
	}
	

}
