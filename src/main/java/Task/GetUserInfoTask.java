/*
 * Loads a friend's profile from the server and shows it on a detail screen, wiring its buttons to
 * dial or text the friend's numbers. doInBackground posts action=friend and the sid to the given
 * URL and stores the parsed reply. onPostExecute, on the UI thread, looks up the views in the
 * Activity passed to the constructor and fills them from the JSON. It then attaches click
 * listeners that read the displayed numbers at click time.
 */
package Task;

import Config.Config;
import Warn.Warn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalio.R;
import com.fenlalio.Url_Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoTask extends AsyncTask<String, Integer, String> {
	String warninfo = ""; // 错误信息
	JSONObject jo = null; // json对象
	int	statu = 0;
	String fid;
	private String photopath;
	private Context context;


	public GetUserInfoTask(Context context) {
		this.context = context;
		// Joins the external-storage directory and the PhotoPath string resource with a slash; the
		// constructor needs a Context that has resources.
		photopath = new StringBuilder(Environment.
				getExternalStorageDirectory().getAbsolutePath())
				.append("/")
				.append(context.getResources().
						getString(R.string.PhotoPath))
				.toString();
	}

	@Override
	protected String doInBackground(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("action", "friend"));
		// Unlike the other tasks, args[0] is the URL and args[1] the sid.
		params.add(new BasicNameValuePair("sid", args[1]));
		Url_Post mylogin = new Url_Post(args[0]);

		String result = mylogin.GetLoginResult(params);

		try {
			jo = new JSONObject(result);
			statu = jo.getInt("statu");
			Warn mywarn = new Warn(jo);
			warninfo += mywarn.showWarn();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 任务被取消
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// 任务被完成
	@Override
	protected void onPostExecute(String result) {


		if (statu == Config.Success) {

			try {
				truename = (TextView) ((Activity) context).findViewById(R.id.tv_name);

				tel = (TextView) ((Activity) context).findViewById(R.id.tel);

				shorttel = (TextView) ((Activity) context).findViewById(R.id.shorttel);

				qq = (TextView) ((Activity) context).findViewById(R.id.qq);

				email = (TextView) ((Activity) context).findViewById(R.id.email);

				dormitory = (TextView) ((Activity) context).findViewById(R.id.dormitory);

				hometown = (TextView) ((Activity) context).findViewById(R.id.hometown);

				tv_sex_age = (TextView) ((Activity) context).findViewById(R.id.tv_sex_age);

				moodsign = (TextView) ((Activity) context).findViewById(R.id.tv_signature);

				major = (TextView) ((Activity) context).findViewById(R.id.major);

				// The buttons are looked up before any JSON value is read, so a missing key cannot
				// leave them null for the listener setup below.
				call1 = (Button) ((Activity) context).findViewById(R.id.call1);

				call2 = (Button) ((Activity) context).findViewById(R.id.call2);

				message1 = (Button) ((Activity) context).findViewById(R.id.ms1);

				message2 = (Button) ((Activity) context).findViewById(R.id.ms2);

				msg = (Button) ((Activity) context).findViewById(R.id.msg);

				// A missing key stops the remaining setText calls; fields already set keep their
				// values.
				truename.setText(jo.getString("TrueName"));

				photo = (ImageView)((Activity) context).findViewById(R.id.img_head);

				tel.setText(jo.getString("Tel"));
				shorttel.setText(jo.getString("ShortTel"));
				qq.setText(jo.getString("QQ"));
				email.setText(jo.getString("Email"));
				dormitory.setText(jo.getString("Dormitory"));
				hometown.setText(jo.getString("Hometown"));
				tv_sex_age.setText(jo.getString("Sex"));
				major.setText(jo.getString("Major"));
				moodsign.setText(jo.getString("MoodSign"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The listeners sit outside the try, so they are attached even when some JSON fields
			// were missing.
			call1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the displayed Tel text at click time; for example " 5550100 " is
					// trimmed to 5550100 and opened in the dialer as tel:5550100, while blank text
					// does nothing.
					String phone_number = tel.getText().toString();
					phone_number = phone_number.trim();
					if(phone_number==null||phone_number.equals("")){

					}
					else{
						// Only this button shows the number in a toast before opening the dialer.
						Toast.makeText(context, "电话号码"+phone_number, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone_number));
						context.startActivity(intent);
					}
				}
			});

			// Works like call1 but dials the ShortTel text and shows no toast.
			call2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String phone_number = shorttel.getText().toString();
					phone_number = phone_number.trim();
					if(phone_number==null||phone_number.equals("")){

					}
					else{
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone_number));
						context.startActivity(intent);
					}
				}
			});

			// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the trimmed
			// Tel number; blank text does nothing.
			message1.setOnClickListener(new View.OnClickListener() { //发送短信

				@Override
				public void onClick(View v) {

					String phone_number = tel.getText().toString();
					phone_number = phone_number.trim();
					if(phone_number==null||phone_number.equals("")){

					}
					else{
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:" + phone_number));
						context.startActivity(intent);

					}
				}
			});

			// Works like message1 but addresses the ShortTel number.
			message2.setOnClickListener(new View.OnClickListener() {//发送短信

				@Override
				public void onClick(View v) {

					String phone_number = shorttel.getText().toString();
					phone_number = phone_number.trim();
					if(phone_number==null||phone_number.equals("")){

					}
					else{
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:" + phone_number));
						context.startActivity(intent);

					}
				}
			});

		} else {
			// Appends the warnings gathered from the reply's Warn object, which stay empty if the
			// reply never parsed.
			Toast.makeText(context, "读取个人信息失败~" + warninfo,
					Toast.LENGTH_SHORT).show();
		}
	}

	TextView truename, tv_sex_age, tel, shorttel;
	TextView qq, email, dormitory, hometown;
	TextView moodsign, major, department;
	ImageView photo;
	Button msg, call1, call2;
	Button message1, message2;

	// 任务开始
	@Override
	protected void onPreExecute() {

	}

	// 任务更新
	@Override
	protected void onProgressUpdate(Integer... values) {

	}

}
