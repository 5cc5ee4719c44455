/*
 * Shows a static about screen whose only wired action is a back button that closes it. The five
 * numbered buttons are looked up but get no listeners, and the options menu comes from this
 * screen's own menu resource.
 */
package com.fenlalio;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class AboutUsActivity extends Activity {
	
	Button mRegBack;
	Button ButtonAn;
	Button ButtonWu;
	Button ButtonHe;
	Button buttonsrz;
	Button buttonzt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		ButtonAn = (Button) findViewById(R.id.button1);
		ButtonWu = (Button) findViewById(R.id.button2);
		ButtonHe = (Button) findViewById(R.id.button3);
		buttonsrz = (Button) findViewById(R.id.button4);
		buttonzt = (Button) findViewById(R.id.button5);

		mRegBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishing the activity returns the user to the previous screen on the back
				// stack.
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about_us, menu);
		return true;
	}

}
