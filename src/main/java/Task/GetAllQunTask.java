/*
 * Downloads the current user's groups and each group's members in the background, copies them into
 * the local qun, users and qun_user tables, caches member photos on external storage, and then
 * hands the lists to the CommunicationArea's expandable list. doInBackground runs getGroupList,
 * which snapshots the stored ids through querydata and posts for the group list. For each group it
 * calls getchildList, which posts for that group's members and sends each member's photo through
 * DownLoadPhoto. The database is closed before onPostExecute, which reads only the in-memory
 * groupList and childList on the UI thread. statu and warninfo collect the outcome and server
 * messages of the requests.
 */
package Task;

import Config.Config;
import Adapter.MyListAdapter;

import Warn.Warn;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalio.CommunicationArea;
import com.fenlalio.MyData;
import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one sync per instance: the database connection opened in the constructor is closed at the
 * end of doInBackground.
 */
public class GetAllQunTask extends AsyncTask<String, Integer, String>
{
	/**
	 * Path of the last photo file this task created; set only when a download actually writes a
	 * new file.
	 */
	String filepath;
	/**
	 * Created only when notNull is false, so it can stay null.
	 */
	private ProgressDialog bar;
	
    ExpandableListView expandablelistview;
	
	JSONObject jo=null;
	/**
	 * groupList rows are maps keyed Qun_ID, Title, Qun_Gonggao, Qun_Logo and CreateDate. childList
	 * holds one list per group of maps keyed User_ID, Is_Admin, TrueName, Photo and MoodSign,
	 * where Photo is a local file path.
	 */
	private ArrayList<HashMap<String, String>> groupList =new  ArrayList<HashMap<String, String>>(); 
    private ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
    String url_group,url_child,sid;
    /**
     * Compared against Config.Success by getGroupList and onPostExecute; updated by the group
     * reply and then by member replies.
     */
    int statu=0;
    String warninfo = "";
    /**
     * Raw member replies, concatenated in request order.
     */
    String childresult = "";
    private String result2;
    Button cancel,modify;
    String post_getphoto_url;
    TextView nickname,hometown,dormitory,qq,shorttel,tel,email;
    private final CommunicationArea context;
    String sql;
    private MyDatabaseHelper mydatabasehelper;
    private SQLiteDatabase db;
    /**
     * Ids already stored for this user, filled by querydata; myqunuser holds User_ID and Qun_ID
     * pairs as strings.
     */
    ArrayList<String> myqun,myusers;
    ArrayList<HashMap> myqunuser;
    private MyData mydata;
    /**
     * When true, the sync runs without a progress dialog.
     */
    boolean notNull;
    public GetAllQunTask( CommunicationArea context,int[] tags,boolean notNull) 
    {   
    	this.context = context;
    	this.tags = tags;
    	// The database name comes from a string resource and the schema version is 1; the
    	// connection is opened on the thread that builds the task.
    	mydatabasehelper = new MyDatabaseHelper(this.context, context.getResources().getString(R.string.db), null, 1);
		db = mydatabasehelper.getReadableDatabase();
		myqun = new ArrayList<String>();
		myusers = new ArrayList<String>();
		myqunuser = new ArrayList<HashMap>();
		this.notNull = notNull;
		// Supplies the user name that is written into new rows and matched by the queries and
		// group updates.
		this.mydata = (MyData) context.getApplicationContext();
		
    } 
    @Override
    protected String doInBackground(String... params1) 
    {
    	// Expects five arguments: group list URL, member list URL, photo server base URL, session
    	// id, and a folder appended to the external storage root. For example, a fifth argument of
    	// "pics/" saves photos under the storage root's pics folder.
    	this.url_group = params1[0];
    	this.url_child = params1[1];
    	this.post_getphoto_url = params1[2];
    	this.sid = params1[3];
    	this.photopath = this.photopath+params1[4];
    	getGroupList();
    	// Closed after all writes; nothing after this point touches the database.
    	db.close();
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
    	// bar is null when notNull was true at start.
    	if(bar!=null)
    	{
	    	if(bar.isShowing())
	    		bar.cancel();
    	}
    	
    	// statu is set by the group request, then by the first member request. A later member
    	// request only sets it on success, so the sync fails only when no member request succeeded.
    	if(this.statu==Config.Success)
    	{
			if(groupList.size()>0)
	    	{
	    		// One zero flag per group plus one extra entry, shared by the activity and the
	    		// adapter. For example, 3 groups give tags of length 4. With no groups, the tags
	    		// passed to the constructor are kept.
	    		tags = context.tags = new int[groupList.size()+1];
	    		for(int i=0;i<groupList.size();i++)
	    		{
	    			if(groupList.size()>0)
			    		tags[i]=0;
	    		}
	    	}
			// Empties the activity's previous lists, then points it at this task's lists, so the
			// adapter below reads the freshly downloaded data.
			context.childList.clear();
			context.groupList.clear();
	    	context.childList = childList;
	    	context.groupList = groupList;	
	    	context.adapter = new MyListAdapter(this.context, context.groupList, context.childList,tags);
	    	
	    	expandablelistview = (ExpandableListView) context.findViewById(R.id.expandableListView1); // 定义
	        context.adapter.notifyDataSetChanged();
	        // Setting a new adapter rebuilds the list from the new data.
	        expandablelistview.setAdapter(context.adapter);
    	}
        else
        	Toast.makeText(this.context, "读取信息失败~"+warninfo, Toast.LENGTH_SHORT).show();
    }
    @Override  
    protected void onProgressUpdate(Integer... values) 
    {
  
    }
    @Override  
    protected void onPreExecute() 
    { 
    	if(!this.notNull)
    	{
	    	bar = new ProgressDialog(this.context);
	    	bar.setMessage(" 载入中...");
	    	
	    	bar.show();
    	}
	}

    protected void getGroupList()
    {    
    	// Cleared so the lists hold only this run's data.
    	this.groupList.clear();
   	 	this.childList.clear();

    	// Snapshots the ids already stored for this user. Rows are then updated instead of
    	// inserted; users inserted in this run join it, so a member of two groups is stored once.
    	querydata();
        List<NameValuePair> params = new ArrayList<NameValuePair>();          
        // Asks for the groups under the parent id Config.QunId, sent with the session id.
        params.add(new BasicNameValuePair("fatherid", Integer.toString(Config.QunId)));
        params.add(new BasicNameValuePair("sid", this.sid));
	    Url_Post mylogin = new Url_Post(url_group);
        result2 = mylogin.GetLoginResult(params);// 得到Post返回的信息        
        // A null reply skips parsing and leaves statu and both lists unchanged.
        if (result2 != null ) 
        {  
           try 
           {  // 由于本项目用的是JSON数据,因此构造一个JSONObject类用来接受数据     
        	  jo = new JSONObject(result2);
        	  statu = jo.getInt("statu");
        	  Warn mywarn = new Warn(jo);
        	  warninfo+=mywarn.showWarn();
           } 
           catch (JSONException e) 
           {
        	   e.printStackTrace();
           }
           
           JSONArray msgarry=null;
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
	           if(msgarry!=null)
	           {
		           for(int i=0;i<msgarry.length();i++) 
		           {
		                try {
						      JSONObject arry = (JSONObject) msgarry.get(i);
						      
						      // The group is listed before its row is written and before its
						      // members are fetched.
						      HashMap<String, String> qun1=new HashMap<String, String>();  
						      qun1.put("Qun_ID", Integer.toString(arry.getInt("qun_ID")));
						      qun1.put("Title",arry.getString("title"));
						      qun1.put("Qun_Gonggao",arry.getString("qun_Gonggao"));
						      qun1.put("Qun_Logo",arry.getString("qun_Logo"));
						      qun1.put("CreateDate",arry.getString("createDate"));
						      groupList.add(qun1);
						      Object[] args;
						      // Updates when this user already stores the group. Otherwise it
						      // inserts the row with the parent id and creation date, which the
						      // update leaves untouched.
						      if(this.myqun.contains(Integer.toString(arry.getInt("qun_ID"))))
						      {
						    	  sql = "update qun set Title = ?,Qun_Gonggao=?,Qun_Logo=? where UserName =? and Qun_ID = ?";
						    	  args = new Object[]{arry.getString("title"),arry.getString("qun_Gonggao"),arry.getString("qun_Logo"),String.valueOf(this.mydata.getUserName()),Integer.toString(arry.getInt("qun_ID"))};
						      }
						      else
						      {
						    	  sql = "insert into qun(UserName,Qun_ID,Title,Qun_Gonggao,Qun_Logo,Father_ID,CreateDate)  values(?,?,?,?,?,?,?)";
						    	  args = new Object[]{String.valueOf(this.mydata.getUserName()),Integer.toString(arry.getInt("qun_ID")),arry.getString("title"),arry.getString("qun_Gonggao"),arry.getString("qun_Logo"),arry.getString("father_ID"),arry.getString("createDate")};
						      }
						      db.execSQL(sql, args);
						      // Fetches this group's members synchronously and appends that list,
						      // which is null when the reply has no qunusers array.
						      childList.add(getchildList(Integer.toString(arry.getInt("qun_ID"))));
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
    
    private void querydata()
    {
    	// Each query is scoped to the current user name. Ids are read as strings so they compare
    	// with the ids built from the JSON.
    	String fetchqun = "select Qun_ID from qun where UserName = ?";
    	String fetchuser = "select User_ID from users where UserName = ?";
    	String fetchqunuser = "select User_ID,Qun_ID from qun_user where UserName = ?";
    	String[] userArgs = new String[]{String.valueOf(this.mydata.getUserName())};
    	Cursor position = db.rawQuery(fetchqun,userArgs);
		while(position.moveToNext())
		{
			this.myqun.add(position.getString(0));
		}
		position  =  db.rawQuery(fetchuser,userArgs);
		while(position.moveToNext())
		{
			this.myusers.add(position.getString(0));
		}
		position  =  db.rawQuery(fetchqunuser,userArgs);
		while(position.moveToNext())
		{
			HashMap qunusercell = new HashMap();
			qunusercell.put("User_ID", position.getString(0));
			qunusercell.put("Qun_ID", position.getString(1));
			myqunuser.add(qunusercell);
		}
    }

    protected ArrayList<HashMap<String, String>> getchildList(String qunid)
    {   
        List<NameValuePair> params = new ArrayList<NameValuePair>();          
        params.add(new BasicNameValuePair("qunid", qunid));
        params.add(new BasicNameValuePair("sid", sid));
        Url_Post mylogin = new Url_Post(url_child);
        String result = mylogin.GetLoginResult(params);// 得到Post返回的信息
        this.childresult +=result;
        // A reply that does not parse leaves this empty object, so the group gets no members.
        jo = new JSONObject();
        try 
        {  // 由于本项目用的是JSON数据,因此构造一个JSONObject类用来接受数据     
     	  jo = new JSONObject(result);
     	  if(childList.isEmpty() || jo.getInt("statu") == Config.Success)
     		  statu = jo.getInt("statu");
     	  Warn mywarn = new Warn(jo);
     	  warninfo+=mywarn.showWarn();
        } 
        catch (JSONException e) 
        {
     	   e.printStackTrace();
        }
        ArrayList<HashMap<String, String>> SigleGroupUserList =  new ArrayList<HashMap<String, String>> ();
        JSONArray msgarry=null;
        try 
        {
     	  msgarry=jo.getJSONArray("qunusers");
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The result is null, not empty, when the reply lacks qunusers; the caller stores that
        // null as the group's member list.
        if(msgarry==null)
    		SigleGroupUserList =null;
        else
        {
	        for(int i=0;i<msgarry.length();i++) 
	        {
		        try 
		        {
				    JSONObject arry = (JSONObject) msgarry.get(i);
				    
				    HashMap<String, String> qun1=new HashMap<String, String>();
				    qun1.put("User_ID", Integer.toString(arry.getInt("user_ID")));
				    qun1.put("Is_Admin",arry.getString("is_Admin"));
				    qun1.put("TrueName",arry.getString("trueName"));
				    // Photo holds the local cache path, while the download below requests the bare
				    // file name from the server's photo folder.
				    qun1.put("Photo",this.photopath+arry.getString("photo"));  
				    qun1.put("MoodSign",arry.getString("moodSign"));  
				    urlimg +=arry.getString("photo");
				    try 
				    {
						// A failed or rejected download is only logged, so the member is still
						// listed and stored.
						DownLoadPhoto(post_getphoto_url+"photo/"+arry.getString("photo"),arry.getString("photo"));
					} 
				    catch (IOException e) 
				    {
						e.printStackTrace();
					}
				    SigleGroupUserList.add(qun1);
				    Object[] args;
				    // The update matches on User_ID alone, not UserName, and leaves UserName and
				    // UserZan as stored.
				    if(this.myusers.contains(arry.getString("user_ID")))
				    {
				    	this.sql = "UPDATE `users` SET `NickName` = ?,`Major` = ?, `Email` = ?, `Tel` = ?, `Photo` = ?, `Hometown` = ?, `Describes` = ?, `QQ` = ?, `ShortTel` = ?, `Dormitory` = ?, `TrueName` = ?, `MoodSign` = ?, `BirthDate` = ?, `Sex` = ? WHERE `User_ID` = ?";
				    	args = new Object[]{arry.getString("nickName"),arry.getString("major"),arry.getString("email"),arry.getString("tel"),arry.getString("photo"),arry.getString("hometown"),arry.getString("describes"),arry.getString("QQ"),arry.getString("shortTel"),arry.getString("dormitory"),arry.getString("trueName"),arry.getString("moodSign"),arry.getString("birthDate"),arry.getString("sex"),arry.getString("user_ID")};
				    }
				    else
				    {
				    	this.sql = "INSERT INTO `users` (`UserName`,`User_ID`,`NickName`,`Major`, `Email`, `Tel`, `Photo`, `Hometown`,  `Describes`, `QQ`, `UserZan`, `ShortTel`, `Dormitory`, `TrueName`, `MoodSign`, `BirthDate`, `Sex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				    	args = new Object[]{String.valueOf(this.mydata.getUserName()),arry.getString("user_ID"),arry.getString("nickName"),arry.getString("major"),arry.getString("email"),arry.getString("tel"),arry.getString("photo"),arry.getString("hometown"),arry.getString("describes"),arry.getString("QQ"),arry.getString("userZan"),arry.getString("shortTel"),arry.getString("dormitory"),arry.getString("trueName"),arry.getString("moodSign"),arry.getString("birthDate"),arry.getString("sex")};
				    	this.myusers.add(arry.getString("user_ID"));
				    }
				    this.db.execSQL(sql, args);
				    // Membership is keyed by the user and group pair and checked against the
				    // snapshot from querydata; the update changes only Is_Admin.
				    HashMap comparecell = new HashMap();
				    comparecell.put("User_ID",arry.getString("user_ID"));
				    comparecell.put("Qun_ID", qunid);
				    if(isonofqunuser(this.myqunuser,comparecell))
				    {
				    	this.sql = "update qun_user set Is_Admin = ? where User_ID = ? and Qun_ID =?";
				    	args = new Object[]{arry.getString("is_Admin"),arry.getString("user_ID"),qunid};
				    }
				    else
				    {
				    	this.sql = "insert into qun_user(UserName,User_ID,Qun_ID,Is_Admin) values (?,?,?,?)";
				    	args = new Object[]{String.valueOf(this.mydata.getUserName()),arry.getString("user_ID"),qunid,arry.getString("is_Admin")};
				    }
				    this.db.execSQL(sql, args);
		        } 
		        catch (JSONException e) 
		        {
		        	e.printStackTrace();
		        }
	        }
        }
        return SigleGroupUserList;
    }
    
    /**
     * Linear scan that returns true at the first entry whose User_ID and Qun_ID both equal the
     * given pair, and false for an empty list.
     */
    private boolean isonofqunuser(ArrayList<HashMap> myqunuser2,HashMap comparecell)
	{
		boolean is = false;
		for(int i = 0;i<myqunuser2.size();i++)
		{
			if(myqunuser2.get(i).get("User_ID").equals(comparecell.get("User_ID"))&&
					myqunuser2.get(i).get("Qun_ID").equals(comparecell.get("Qun_ID")))
			{
				is = true;
				break;
			}
		}
		return is;
	}
    
    int[] tags;
    String urlimg;
    /**
     * External storage root plus a trailing slash; doInBackground appends the folder argument.
     */
    private String photopath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
    /**
     * Photos are cached by file name: an existing file is not downloaded again, although the
     * connection is still opened first.
     */
    private void DownLoadPhoto(String actionUrl,String imagename) throws IOException
	{   
    	URL url = new URL(actionUrl);
    	urlimg = actionUrl;
    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();  
        urlConnection.setRequestMethod("GET");  
        urlConnection.setDoOutput(true);  
        urlConnection.connect(); 
        Environment.getExternalStorageDirectory();
        File file = new File(photopath,imagename);
        // Rejects names that resolve outside the photo folder, such as ones containing ../; the
        // caller catches the IOException and skips that photo.
        if(!isInsideFolder(file, photopath))
        {
        	urlConnection.disconnect();
        	throw new IOException("Invalid photo name: " + imagename);
        }
        if(!file.exists())
        {
        	filepath = file.toString();
            //获取服务端的图片的数据流 
            // Opened before the file is made, so a server error leaves no empty file behind.
            InputStream inputStream = urlConnection.getInputStream();  
        	FileOutputStream fileOutput = new FileOutputStream(file);  
            //获取要下载的文件的大小   
            int totalSize = urlConnection.getContentLength();  
            
            int downloadCount = 0;  
            //记录读取到的位置   
            int read = 0;  
            byte[] buffer = new byte[1024];  
            // Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
            while ((read = inputStream.read(buffer)) > 0) 
            {  
                fileOutput.write(buffer, 0, read);  
                downloadCount += read;  
            }  
            
            fileOutput.close();  
        }
	} 
    
    private static boolean isInsideFolder(File file, String folder) throws IOException
    {
    	// Canonical paths resolve .. before comparing. The separator is appended so that a sibling
    	// folder sharing the prefix does not pass. For example, with folder /sdcard/pics, the file
    	// /sdcard/pics2/a.jpg fails the /sdcard/pics/ prefix, and /sdcard/pics/../a.jpg becomes
    	// /sdcard/a.jpg and fails too.
    	String base = new File(folder).getCanonicalPath();
    	String target = file.getCanonicalPath();
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return target.startsWith(prefix);
    }
}
