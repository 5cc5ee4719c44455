/*
 * Turns a RegisterInfo into form fields (client type, username, password, true name and the
 * department id as a decimal string) and posts them through Url_Post.GetLoginResult. The reply
 * string is returned unchanged; RegTo treats a null reply as a failed send.
 */
package com.fenlalio;

import Model.RegisterInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Register_Do {
	private RegisterInfo myregister = null;
	JSONObject jo;

	public Register_Do(RegisterInfo myregister) {
		this.myregister = myregister;
	}

	public String DoIt(String url) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ClientType", "Android"));
		params.add(new BasicNameValuePair("username", myregister.getUsername()));
		params.add(new BasicNameValuePair("password", myregister.getPassword()));
		params.add(new BasicNameValuePair("true_name", myregister.getName()));
		params.add(new BasicNameValuePair("register_department", Integer.toString(myregister.getDepartment())));

		Url_Post mylogin = new Url_Post(url);
		return mylogin.GetLoginResult(params);

	}

}
