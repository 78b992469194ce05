/*
 * Application subclass that sets an int field to 10 on creation.
 */
package allador.link;

import android.app.Application;

public class GApp extends Application {
	private int startValue;
	public void onCreate() {
		super.onCreate();
		startValue = 10;
	}
}
