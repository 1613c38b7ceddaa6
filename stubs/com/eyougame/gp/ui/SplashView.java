/* Stand-in for the Eyou SDK's welcome screen: it only logs that it was shown. */
package com.eyougame.gp.ui;

import android.app.Activity;
import android.util.Log;

public class SplashView {

	public static void show(Activity context) {
		Log.i("EyouSDK", "SplashView.show " + context.getLocalClassName());
	}
}
