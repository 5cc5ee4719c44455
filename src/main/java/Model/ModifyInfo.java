/*
 * Mutable holder for the fields of a profile edit, all kept as Strings, plus Sid. Each setter
 * stores its argument as given and each getter returns it unchanged. Nothing is trimmed, validated
 * or defaulted, so a field never set reads as null. Whoever fills this object decides which fields
 * may be empty. Whoever reads it sees exactly what was stored.
 */
package Model;

//个人资料修改信息
public class ModifyInfo {

	private String Truename;
	private String Nickname;
	private String Major;
	private String Tel;
	private String Shorttel;
	private String Qq;
	private String Email;
	private String Dormitory;
	private String Hometown;
	private String Sex;
	private String Moodsign;
	private String Describes;
	/**
	 * Sid is stored and returned like the profile fields, with no check of its own.
	 */
	private String Sid;

	public String getTruename() {
		return Truename;
	}
	public void setTruename(String truename) {
		Truename = truename;
	}
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getMajor() {
		return Major;
	}
	public void setMajor(String major) {
		Major = major;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	public String getShorttel() {
		return Shorttel;
	}
	public void setShorttel(String shorttel) {
		Shorttel = shorttel;
	}
	public String getQq() {
		return Qq;
	}
	public void setQq(String qq) {
		Qq = qq;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getDormitory() {
		return Dormitory;
	}
	public void setDormitory(String dormitory) {
		Dormitory = dormitory;
	}
	public String getHometown() {
		return Hometown;
	}
	public void setHometown(String hometown) {
		Hometown = hometown;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getMoodsign() {
		return Moodsign;
	}
	public void setMoodsign(String moodsign) {
		Moodsign = moodsign;
	}
	public String getDescribes() {
		return Describes;
	}
	public void setDescribes(String describes) {
		Describes = describes;
	}
	public String getSid() {
		return Sid;
	}
	public void setSid(String sid) {
		Sid = sid;
	}
}
