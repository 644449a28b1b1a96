/*
 * Stand-in for the support library's ContextCompat, which no registry here serves in a version
 * that has checkSelfPermission. It holds only the member that the app calls and hands it on to
 * Android's own Context.checkSelfPermission.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		// Unlike the support library, this has no path for API levels below 23, which lack this
		// method.
		return context.checkSelfPermission(permission);
	}
}
