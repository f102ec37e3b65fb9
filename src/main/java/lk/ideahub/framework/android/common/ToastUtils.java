package lk.ideahub.framework.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. createToast only makes the toast; makeToast also shows it, and may be called from
 * a worker thread (the toast is then made and shown on the main thread, and null is returned).
 */
public class ToastUtils {

	public static Toast createToast(Context context, String message) {
		return Toast.makeText(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast makeToast(final Context context, final String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					createToast(context, message).show();
				}
			});
			return null;
		}
		Toast toast = createToast(context, message);
		toast.show();
		return toast;
	}
}
