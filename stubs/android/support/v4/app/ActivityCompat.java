/*
 * Stand-in for the support library's ActivityCompat, which no registry here serves in a version
 * that has requestPermissions. It holds only the member that the app calls and hands it on to
 * Android's own Activity.requestPermissions.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Unlike the support library, this has no path for API levels below 23, which lack this
		// method.
		activity.requestPermissions(permissions, requestCode);
	}
}
