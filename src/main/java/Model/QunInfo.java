/*
 * Data holder for a group: ID, title, announcement, logo address, parent group ID and creation
 * date.
 */
package Model;

public class QunInfo {
	
	/**
	 * Qun_ID is public, unlike the other fields, so code can change it directly without going
	 * through setQun_ID.
	 */
	public int Qun_ID;  //小组ID
	
	private String Title; //小组名称
	
	private String Qun_Gonggao;  //小组公告

	private String Qun_Logo;  //小组头像地址
	
	/**
	 * Holds 0, the int default, when never set.
	 */
	private int Father_ID;  //小组创建父亲群

	private String CreateDate;  //小组创建时间
	
	public int getQun_ID() {
		return Qun_ID;
	}
	public void setQun_ID(int qun_ID) {
		Qun_ID = qun_ID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getQun_Gonggao() {
		return Qun_Gonggao;
	}
	public void setQun_Gonggao(String qun_Gonggao) {
		Qun_Gonggao = qun_Gonggao;
	}
	public String getQun_Logo() {
		return Qun_Logo;
	}
	public void setQun_Logo(String qun_Logo) {
		Qun_Logo = qun_Logo;
	}
	public int getFather_ID() {
		return Father_ID;
	}
	public void setFather_ID(int father_ID) {
		Father_ID = father_ID;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String Date) {
		CreateDate = Date;
	}

}
