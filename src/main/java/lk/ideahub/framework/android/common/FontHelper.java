/*
 * Loads each of the two typefaces from assets on its first request and keeps it in a static field
 * shared by every FontHelper instance. Every other getter returns one of these two.
 */
package lk.ideahub.framework.android.common;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's two fonts, loaded from assets once and then kept: regular text, and bold text for
 * names and buttons.
 */
public class FontHelper {

	private static final String REGULAR_FONT = "fonts/Montserrat-Regular.otf";

	private static final String BOLD_FONT = "fonts/Montserrat-Bold.otf";

	private static Typeface regular;

	private static Typeface bold;

	public Typeface getTypeface(Context context) {
		return getRegularTypeface(context);
	}

	public Typeface getRegularTypeface(Context context) {
		// Locking on the class makes the null check and the load one step, so concurrent first
		// calls create each font only once.
		synchronized (FontHelper.class) {
			if (regular == null) {
				regular = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT);
			}
			return regular;
		}
	}

	public Typeface getBoldTypeface(Context context) {
		synchronized (FontHelper.class) {
			if (bold == null) {
				bold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT);
			}
			return bold;
		}
	}

	public Typeface getButtonTypeface(Context context) {
		return getBoldTypeface(context);
	}

	public Typeface getTypefaceForName(Context context) {
		return getBoldTypeface(context);
	}

	public Typeface getTypefaceForDescription(Context context) {
		return getRegularTypeface(context);
	}
}
