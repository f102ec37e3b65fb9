package lk.ideahub.framework.android.common;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger. The first argument is the level letter the callers use ("I", "E", "D", and
 * "IB", "IR", "IS" for the beacon, request and service parts); the message goes to android.util.Log
 * under the app's tag at that level.
 */
public class Logger {

	private static final String TAG = "DApp";

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void setContext(Context ctx) {
		init(ctx);
	}

	public static void log(String level, String message) {
		String text = level + ": " + message;
		if (level.startsWith("E")) {
			Log.e(TAG, text);
		} else if (level.startsWith("D")) {
			Log.d(TAG, text);
		} else {
			Log.i(TAG, text);
		}
	}
}
