/*
 * Shows the user agreement layout without a title bar, with a back button that finishes the
 * activity.
 */
package com.fenlalio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Agreement extends Activity {

	private Button mRegBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature afterwards
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement);

		mRegBack = (Button) findViewById(R.id.reg_back_btn);
		mRegBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
