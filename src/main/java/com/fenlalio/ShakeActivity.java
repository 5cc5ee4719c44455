/*
 * Listens to the accelerometer while the screen is visible and, on each new shake, asks
 * ShakeToChooseArticle to pick an article. MyData's isshaked flag makes one continuous shake count
 * only once. The flag is set when a shake fires and cleared when a reading drops back under the
 * threshold or the screen resumes. The listener is registered in onResume and removed in onPause,
 * so no readings are handled while the screen is not in front.
 */
package com.fenlalio;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenlalio.shake.ShakeToChooseArticle;

//摇一摇：摇动手机随机看一篇未读文章
public class ShakeActivity extends Activity implements SensorEventListener {

	private MyData mydata;
	private Button mBack;								//“返回”按钮
	private SensorManager sensorManager;
	private ShakeToChooseArticle shake;
	/**
	 * Accelerometer values are in m/s², so 17 on an axis is well above the roughly 9.8 of gravity,
	 * and a phone held still never triggers.
	 */
	private static final int SHAKE_VALUE = 17;			//任一方向的加速度超过它即为摇动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);
		mydata = (MyData) this.getApplicationContext();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		shake = new ShakeToChooseArticle(this);
		mBack = (Button) findViewById(R.id.shake_bac_btn);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here keeps a flag left set when the screen was last left from blocking the
		// first shake after returning.
		mydata.setIsshaked(false);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// Each axis is tested on its own. For example, readings (3, 18, 9) count as a shake
		// because |18| > 17.
		boolean shaking = Math.abs(values[0]) > SHAKE_VALUE || Math.abs(values[1]) > SHAKE_VALUE
				|| Math.abs(values[2]) > SHAKE_VALUE;
		if (!shaking) {
			// 手机静止后才算下一次摇动
			mydata.setIsshaked(false);
			return;
		}
		if (mydata.isIsshaked()) {
			return;
		}
		mydata.setIsshaked(true);
		shake.chooseArticle();
		// The flag is checked after chooseArticle and cleared straight away, so each time it is
		// raised gives one toast.
		if (mydata.isUnReadedArticleNull()) {
			mydata.setUnReadedArticleNull(false);
			Toast.makeText(this, "没有未读文章了，别再摇了~", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
