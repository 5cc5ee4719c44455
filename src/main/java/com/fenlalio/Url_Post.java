/*
 * Posts form parameters to one fixed address and returns the reply body as a String. Each
 * GetLoginResult call builds a fresh DefaultHttpClient with 30-second connect and read timeouts
 * and sends the parameters UTF-8 form-encoded. A non-200 status or any exception becomes a JSON
 * object whose only field is statu set to Config.ServerError, so callers can parse any non-null
 * result the same way.
 */
package com.fenlalio;

import Config.Config;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Url_Post {

	String destinatiion_page = null;
	HttpResponse httpreponse;
	HttpPost post;
	HttpClient httpclient;
	private final static int SO_TIMEOUT = 30000; //连接超时设置
    private final static int REQUEST_TIMEOUT = 30000;   //请求超时设置
	/**
	 * The address is only stored here; nothing connects until GetLoginResult is called.
	 */
	public Url_Post(String dest){
		
			destinatiion_page = dest;
			
		
	}
	public String  GetLoginResult(List<NameValuePair> params){
		
		
		String msg=null;
		
		try{
      	//初始化连接超时参数
      	 BasicHttpParams httpParams = new BasicHttpParams();
      	 HttpConnectionParams.setConnectionTimeout(httpParams, SO_TIMEOUT); //设定连接超时
      	 HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT);   //设定请求超时
      		 	
   		httpclient= new DefaultHttpClient(httpParams);

   		//连接到服务器

   		try{
   			post = new HttpPost(destinatiion_page);
   			post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
   			httpreponse = httpclient.execute(post);
   		
   		
   			// The body must be read here, inside the try, because the finally block shuts the
   			// connection manager down before the method returns.
   			if(httpreponse.getStatusLine().getStatusCode()==200){//成功连接请求
   				msg= EntityUtils.toString(httpreponse.getEntity());

   			}
   			else{

   				JSONObject jo = new JSONObject();
	  			jo.put("statu",Config.ServerError);
	  			return jo.toString();
   			}
			 
   		 }catch(Exception e){         	
	   	        
   			 post.abort();
   			JSONObject jo = new JSONObject();
  			jo.put("statu",Config.ServerError);
  			return jo.toString();
   		 }finally{

   			 // This runs on every path through the inner try, including the returns in the else
   			 // and catch branches, so each call releases its client's connections.
   			 httpclient.getConnectionManager().shutdown();
   		   
   		 }
   		 
  	 	}catch(Exception e){
  		 
  	 		e.printStackTrace();
  	 		JSONObject jo = new JSONObject();
  	 		try {
  	 			//网络信号不好或者网络请求超时，返回相应的状态码
  	 			jo.put("statu",Config.ServerError);  	 			
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
  	 		return jo.toString();
  	 	}
  	 		
  	 return msg;
		
	}
	
}
