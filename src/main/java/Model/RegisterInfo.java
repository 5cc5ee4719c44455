/*
 * Mutable holder for a sign-up request: username, password, real name and a department id. The
 * accessors store and return values exactly as given.
 */
package Model;

//注册信息
public class RegisterInfo {

	private String Username;  //用户名

	private String Password;  //密码

	private String Name;  //真实姓名

	/**
	 * This is an int, so a department never set reads as 0.
	 */
	private int Department;  //所属学校的群ID

	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getDepartment() {
		return Department;
	}
	public void setDepartment(int department) {
		Department = department;
	}
}
