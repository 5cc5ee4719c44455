/*
 * Fetches the groups the user administers from the server in the background, lists them in the
 * calling activity, and opens SendArticle for a tapped group. doInBackground posts the session id
 * through downloadQunList, which fills qunlist and statu. onPostExecute then binds qunlist to the
 * MyAdminQunList view with updateview and installs the click handler, so the context must be an
 * Activity that has that view.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fenlalio.R;
import com.fenlalio.SendArticle;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyAdminQunListTask extends AsyncTask<String, Integer, String>
{
	ArrayList<String> myqun1 ; 
    String sid;
    private SimpleAdapter adapter = null;    
    String post_url;
    private ListView listview;
    String warninfo;
    JSONObject jo=null;  
    int statu = 0;
    JSONArray msgarry =null,myqun =null;
    /**
     * Maps keyed Qun_ID, Title, Qun_Gonggao, Qun_Logo and CreateDate, in server order; positions
     * in the list view index into this list.
     */
    private ArrayList<HashMap<String, String>> qunlist =null;
    private Context context;
    public GetMyAdminQunListTask( Context context) 
    {   
      	this.myqun1 = new ArrayList<String>();
    	this.context = context;
    	qunlist = new ArrayList<HashMap<String, String>>();
    } 
    @Override
    protected String doInBackground(String... params1) 
    {
    	// Expects the session id first, then the URL to post to.
    	this.sid = params1[0];
    	this.post_url = params1[1];
    	downloadQunList();
    	return null;
    }
    
    @Override
    protected void onCancelled() 
    {
        super.onCancelled();
    }
    @Override
    protected void onPostExecute(final String result) 
    {
    	// The cast requires the context to be an Activity.
    	listview = (ListView) ((Activity) context).findViewById(R.id.MyAdminQunList);
    	if(this.statu==Config.Success)
    		updateview();
    	// qunlist is filled only on success, so a failed request also ends with this message.
    	if(qunlist.size()==0)
    	{
    		Toast.makeText(this.context, "您没有管理的频道~可以登录鸽子信官网创建频道~", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			 {
 	            @Override
 	            public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) 
 	            {
 	            	Intent intent;
 	            	intent = new Intent(GetMyAdminQunListTask.this.context, SendArticle.class);
 	                // arg2 is the clicked position, which indexes qunlist because the adapter was
 	                // built over that same list in the same order.
 	                intent.putExtra("Qun_ID", qunlist.get(arg2).get("Qun_ID"));
 	                GetMyAdminQunListTask.this.context.startActivity(intent); 	                
 	            }     
			});
    	}
    }
    @Override 
    protected void onPreExecute() 
    {  
	}

    @Override  
    protected void onProgressUpdate(Integer... values) 
    {
    }
    
    private void downloadQunList()
    {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();          
        params.add(new BasicNameValuePair("sid", this.sid));
      	
	    Url_Post mylogin = new Url_Post(this.post_url);
        // A null reply skips parsing and leaves qunlist empty.
        String result = mylogin.GetLoginResult(params);// 得到Post返回的信息
        
        if (result != null ) 
        {  
          try 
          {  // 由于本项目用的是JSON数据,因此构造一个JSONObject类用来接受数据     
          	  jo = new JSONObject(result);
        	  statu = jo.getInt("statu");
        	  Warn mywarn = new Warn(jo);
        	  warninfo+=mywarn.showWarn();
          } 
          catch (JSONException e) 
          {
              e.printStackTrace();
          }
          if(this.statu==Config.Success)
          {
	          try 
	          {
	        	  msgarry=jo.getJSONArray("qun");
	          } 
	          catch (JSONException e)
	          {
	              e.printStackTrace();
	          }
	          if(msgarry!=null&&this.statu==Config.Success)
	          {
		          for(int i=0;i<msgarry.length();i++) 
		          {
		                try {
						      JSONObject arry = (JSONObject) msgarry.get(i);
						      HashMap<String, String> qun1=new HashMap<String, String>();
						      qun1.put("Qun_ID", Integer.toString(arry.getInt("qun_ID")));
						      qun1.put("Title",arry.getString("title"));
						      qun1.put("Qun_Gonggao",arry.getString("qun_Gonggao"));
						      qun1.put("Qun_Logo",arry.getString("qun_Logo"));
						      qun1.put("CreateDate",arry.getString("createDate"));
						      qunlist.add(qun1);
		                } 
		                catch (JSONException e) 
		                {
		                	e.printStackTrace();
		                }
		            }
	          }
          }
        }
    }
    
    private void updateview()
    {
    	
		// Only Title and Qun_Gonggao are shown, in the qun_Title and Qun_Gonggao views of the
		// qunlistitem layout.
		String[] from =new String[]{"Title","Qun_Gonggao"};
			//用来绑定展示的布局
		adapter = new SimpleAdapter(this.context,qunlist,R.layout.qunlistitem,from,new int[]{R.id.qun_Title,R.id.Qun_Gonggao});
	    listview.setAdapter(adapter);	
		adapter.notifyDataSetChanged();
	}

}
