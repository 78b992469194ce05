/*
 * Detects a shake from accelerometer readings and sends it through the activity's native sender as
 * a shake: message. Each reading's total acceleration is measured in units of gravity, and a send
 * fires when that value drops below 1.5 just after the previous reading was above 1.5. The
 * activity registers this listener in onResume and unregisters it in onPause.
 */
package allador.link;

import android.graphics.Color;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Environment;

final class ShakeListener implements SensorListener {
	
	final AllaDorLinkActivityActivity activity;
	private float lastMagnitude;
	
	ShakeListener(AllaDorLinkActivityActivity act) {
		activity = act;
	}
		
  public final void onSensorChanged(int sensor, float[] values) {
    float x;
    float y;
    float z;
        
    if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
      x = values[SensorManager.DATA_X];
      y = values[SensorManager.DATA_Y];
      z = values[SensorManager.DATA_Z];
      double magnitude = 0;
      // Each axis is divided by standard gravity, so a phone at rest reads about 1.0 and a reading
      // of (0, 0, 19.6) gives about 2.0.
      magnitude += Math.pow(x/SensorManager.GRAVITY_EARTH, 2);
      magnitude += Math.pow(y/SensorManager.GRAVITY_EARTH, 2);
      magnitude += Math.pow(z/SensorManager.GRAVITY_EARTH, 2);
      magnitude = Math.sqrt(magnitude);
      
      // Fires once per falling edge through 1.5: readings 2.1 then 1.2 send shake:1.2 with the
      // full double digits, while steady values on either side send nothing.
      if (magnitude < 1.5 && lastMagnitude > 1.5) {
    	  String shakevalue = "shake:"+Double.toString(magnitude);
    	
    	  activity.resultText.setText(shakevalue);
        String barcodedir = Environment.getExternalStorageDirectory() + "/AllaDorBarcode";
        String result = activity.sqs_send_barcode(barcodedir,shakevalue, AllaDorLinkActivityActivity.simSerial);
        // Only failures are shown, in red; a successful shake send leaves the status text
        // unchanged.
        if(result.startsWith("SUCCESS") == false) {
          activity.statusText.setText(result);
          activity.statusText.setTextColor(Color.RED);
        }
      }
      // Stored after the check so the test compares against the previous reading; the first
      // reading cannot fire because lastMagnitude starts at 0.
      this.lastMagnitude = (float) magnitude;
    }
  }

  public final void onAccuracyChanged(int sensor, int accuracy) {
		
	}
}
