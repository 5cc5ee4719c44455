/*
 * Sends a profile edit to the server: DoIt turns the fields of the ModifyInfo given at
 * construction into form name/value pairs and posts them through Url_Post, returning the raw
 * reply.
 */
package Model;

import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Modify_Do {
	
	private ModifyInfo mymodify=null;
	JSONObject jo;
	

	public Modify_Do(ModifyInfo mymodify){
		this.mymodify=mymodify;
	}

	public  String DoIt(String url) {
		
		//获取输入的值
		System.out.println("输入的值是："+mymodify.getHometown());
		
		// 发送的数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// ClientType marks the request as coming from the Android client; every key below is the
		// name the server receives, so renaming one changes what the server sees.
		params.add(new BasicNameValuePair("ClientType", "Android"));
		params.add(new BasicNameValuePair("TrueName", mymodify.getTruename()));
		params.add(new BasicNameValuePair("NickName", mymodify.getNickname()));
		params.add(new BasicNameValuePair("Tel", mymodify.getTel()));
		params.add(new BasicNameValuePair("ShortTel", mymodify.getShorttel()));
		params.add(new BasicNameValuePair("QQ", mymodify.getQq()));
		params.add(new BasicNameValuePair("Email", mymodify.getEmail()));
		params.add(new BasicNameValuePair("Dormitory", mymodify.getDormitory()));
		params.add(new BasicNameValuePair("Hometown", mymodify.getHometown()));
		params.add(new BasicNameValuePair("Sex", mymodify.getSex()));
		params.add(new BasicNameValuePair("Describes", mymodify.getDescribes()));
		params.add(new BasicNameValuePair("Moodsign", mymodify.getMoodsign()));
		params.add(new BasicNameValuePair("Major", mymodify.getMajor()));
		
		params.add(new BasicNameValuePair("sid", mymodify.getSid()));
		
		Url_Post mylogin = new Url_Post(url);
		// The reply string is returned unparsed, and callers must read its JSON themselves;
		// GetLoginResult serves as the POST helper here, as it does in ExitTask and
		// GetAllMessageTask.
		return mylogin.GetLoginResult(params);
		
	
	}

}
