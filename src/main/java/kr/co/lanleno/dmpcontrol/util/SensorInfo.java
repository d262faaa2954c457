/*
 * Registers for accelerometer readings at UI rate on construction and turns each into a JavaScript
 * call on the WebView, until unreqiSensor releases both.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

/**
 * Feeds the accelerometer to the ad page: each reading calls the page's
 * onSensorChanged(x, y, z) until unreqiSensor() unregisters the listener.
 */
public class SensorInfo implements SensorEventListener {
	private SensorManager mSensorManager;
	private WebView mWebView;

	public SensorInfo(Context context, WebView webview) {
		mWebView = webview;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor service or no accelerometer nothing is registered, and the page receives
		// no calls.
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public void unreqiSensor() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		// Clearing the WebView makes any reading still delivered after unregistering return early.
		mWebView = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mWebView == null || event.values.length < 3) return;
		// Locale.US keeps a decimal point, so a comma separator cannot split the arguments; 1.5 is
		// written as 1.500000.
		mWebView.loadUrl(String.format(java.util.Locale.US, "javascript:onSensorChanged(%f,%f,%f)",
				event.values[0], event.values[1], event.values[2]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
