/*
 * Loads the signed-in user's own profile from the server and fills an edit form with it.
 * doInBackground builds the URL from the Server_Addr string resource plus GetAllUserInfo. It posts
 * action=self with the sid held by the application-level MyData, and keeps the parsed JSON in jo
 * and its status in statu. onPostExecute, on the UI thread, looks up the form views and copies the
 * JSON fields into them, or shows a toast when the status is not success.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenlalio.MyData;
import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//网络数据请求
public class GetSelfInfoTask extends AsyncTask<String, Integer, String> {

	String warninfo = new String(""); // 错误信息
	JSONObject jo = null; // json对象
	int statu;
	String sid;
	Context context;
	MyData mydata;

	public GetSelfInfoTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... args) {
		// No separator is added, so GetAllUserInfo is appended directly after whatever Server_Addr
		// ends with.
		String post_url = new StringBuilder(context.getResources().
				getString(R.string.Server_Addr))
				.append("GetAllUserInfo")
				.toString();

		// The sid comes from the application MyData rather than the task arguments, so args are
		// not read at all.
		mydata = (MyData) context.getApplicationContext();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("action", "self"));
		params.add(new BasicNameValuePair("sid", mydata.getSid().toString()));

		Url_Post mylogin = new Url_Post(post_url);
		String result = mylogin.GetLoginResult(params);

		try {
			// 将获取到的混合Json数据包进行解析
			jo = new JSONObject(result);
			statu = jo.getInt("statu");
			Warn mywarn = new Warn(jo);
			warninfo += mywarn.showWarn();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 任务被取消
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * 任务被完成
	 */
	@Override
	protected void onPostExecute(String result) {
		// statu keeps its default of 0 if the reply could not be parsed.
		if (statu == Config.Success) {
			// 初始化组件信息及获取组件信息

			truename = (EditText) ((Activity) context)
					.findViewById(R.id.TrueName);

			nickname = (EditText) ((Activity) context)
					.findViewById(R.id.NickName);

			tel = (EditText) ((Activity) context).findViewById(R.id.Tel);

			shorttel = (EditText) ((Activity) context)
					.findViewById(R.id.ShortTel);
			qq = (EditText) ((Activity) context).findViewById(R.id.QQ);

			email = (EditText) ((Activity) context).findViewById(R.id.Email);

			dormitory = (EditText) ((Activity) context)
					.findViewById(R.id.Dormitory);

			hometown = (EditText) ((Activity) context)
					.findViewById(R.id.HomeTown);

			radiogroup1 = (RadioGroup) ((Activity) context)
					.findViewById(R.id.radiogroup1);

			radiobutton1 = (RadioButton) ((Activity) context)
					.findViewById(R.id.radioButton1);

			radiobutton2 = (RadioButton) ((Activity) context)
					.findViewById(R.id.radioButton2);

			describes = (EditText) ((Activity) context)
					.findViewById(R.id.Describes);

			moodsign = (EditText) ((Activity) context)
					.findViewById(R.id.MoodSign);

			modify = (Button) ((Activity) context).findViewById(R.id.Modify);
			mRegBack = (Button) ((Activity) context).findViewById(R.id.reg_back_btn);

			major = (EditText) ((Activity) context).findViewById(R.id.Major);
			try {
				// A missing key throws JSONException and leaves every later field in this block
				// unset, while earlier ones keep the text already written.
				truename.setText(jo.getString("TrueName"));
				nickname.setText(jo.getString("NickName"));
				tel.setText(jo.getString("Tel"));
				shorttel.setText(jo.getString("ShortTel"));
				qq.setText(jo.getString("QQ"));
				email.setText(jo.getString("Email"));
				dormitory.setText(jo.getString("Dormitory"));
				hometown.setText(jo.getString("Hometown"));
				moodsign.setText(jo.getString("MoodSign"));

				// Only an exact match with this literal checks radioButton1; any other value
				// checks radioButton2.
				if (jo.getString("Sex").equals("男")) {
					radiobutton1.setChecked(true);
				} else {
					radiobutton2.setChecked(true);
				}

				major.setText(jo.getString("Major"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(context, "\u7487\u8bf2\u5f47\u6dc7\u2103\u4f05\u6fb6\u8fab\u89e6", Toast.LENGTH_SHORT)
					.show();
		}
	}

	EditText truename, nickname, tel, shorttel;
	EditText qq, email, dormitory, hometown;
	RadioGroup radiogroup1;
	RadioButton radiobutton1, radiobutton2;
	EditText describes, moodsign, major;
	String sex;
	Button mRegBack;
	Button modify, cancel;

	// 任务开始
	@Override
	protected void onPreExecute() {

	}

	// 任务更新
	@Override
	protected void onProgressUpdate(Integer... values) {

	}

}
