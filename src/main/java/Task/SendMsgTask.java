/*
 * Sends a message to another user through the server with action code "4" and shows a toast only
 * when sending fails. doInBackground opens the app database through MyDatabaseHelper, posts the
 * content, fid and sid, and parses the status and warning text into fields. onPostExecute reads
 * those fields on the main thread.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlalio.MyDatabaseHelper;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgTask extends AsyncTask<String, Integer, String> {

    private String content;
    private String fid;
    private String post_url;
    private String action="4";
    private String sid;
    private String uid;
  
    Context context;
    
    private int statu;
    private JSONObject jo;
    private String warninfo="";
    private MyDatabaseHelper mydatabasehelper;
    private SQLiteDatabase db;
   

    public SendMsgTask(Context context) {
        this.context = context;

    }

    @Override
    protected String doInBackground(String... params1) {
        // The database name comes from the db string resource, with schema version 1.
        mydatabasehelper = new MyDatabaseHelper(context,context.getResources().getString(R.string.db), null, 1);
        db = mydatabasehelper.getReadableDatabase();
        // Argument order: post URL, content, fid, sid, uid, name.
        post_url = params1[0];
        content = params1[1];
        fid = params1[2];
        sid=params1[3];
        uid=params1[4];
        String name=params1[5];
      
        // 传递参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The action code comes from the action field, which is set to "4" when the field is
        // declared.
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("fid", fid));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("sid", sid));
        Url_Post mylogin = new Url_Post(post_url);
        String result1 = mylogin.GetLoginResult(params);
        // With a null reply, statu keeps its default 0 and warninfo stays empty.
        if (result1 != null) {
            try {
                jo = new JSONObject(result1);
                statu = jo.getInt("statu");
                Warn mywarn = new Warn(jo);
                warninfo += mywarn.showWarn();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            db.close();
        }   
        // 任务的执行过程，此方法不能进行任何和UI有关的操作。
        return null;
    }

    // 此方法在主线程执行，任务执行的结果作为此方法的参数返回

    @Override
    protected void onPostExecute(String result)

    {

        // Success is silent; any other status, including the default left by a null or unparsable
        // reply when it differs from Config.Success, shows the failure toast with the accumulated
        // warning text.
        if (statu == Config.Success) {
          
        } else {
            Toast.makeText(context, "发送失败" + warninfo, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected void onProgressUpdate(Integer... values) // 更新进度
    {

    }

    @Override
    protected void onCancelled() {

        super.onCancelled();

    }

}
