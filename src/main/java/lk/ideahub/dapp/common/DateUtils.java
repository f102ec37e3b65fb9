/*
 * Static helpers that produce, reformat and compare timestamps written with the pattern yyyy-MM-dd
 * HH:mm:ss.
 */
package lk.ideahub.dapp.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lk.ideahub.framework.android.common.Logger;

public class DateUtils {
	
	public static String currentTimestamp() {
		// The pattern has no fraction of a second, so milliseconds are dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return sdf.format(date);
	}
	
	/**
	 * Returns abbreviated month, day without leading zero and four-digit year, or null when
	 * parsing fails for any reason, null input included.
	 */
	public static String formatDate(String inputDate) {
		String outputDate = null;
		
		try {
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.ENGLISH);
			Date date = inputFormat.parse(inputDate);

			SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy");
			outputDate = outputFormat.format(date);
			Logger.log("I", "DATE: " + outputDate);
		} catch (Exception ex) {
			Logger.log("I", "DATE: eror" + ex.toString());
			outputDate = null;
		}

		return outputDate;
	}
	
	/**
	 * Reparses the current timestamp so both sides have whole seconds, then truncates toward zero:
	 * 5,399,999 ms gives 1. Future timestamps give zero or negative counts, and -1 means either a
	 * parse failure or a real result of -1.
	 */
	public static int hoursSince(String inputDate) {
		int timeDiffHours = -1;
		
		try {
			Logger.log("I", "OT: " + inputDate);
			String currentDateTimeStr = currentTimestamp();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date currentDateTime = sdf.parse(currentDateTimeStr);
			Date postedDateTime = sdf.parse(inputDate);

			// Calculate the difference in milliseconds
			long timeDiffMilis = currentDateTime.getTime() - postedDateTime.getTime();
			Logger.log("I", "Time diff in mls: " + String.valueOf(timeDiffMilis));

			// Calculate the difference in hours
			long timeDiffInHours = timeDiffMilis / 3600000L;
			Logger.log("I", "Time diff in ours: " + String.valueOf(timeDiffInHours));
			timeDiffHours = (int) timeDiffInHours;
		} catch (Exception ex) {
			Logger.log("I", "Time diff calculation error " + ex.toString());
		}
	  	
		return timeDiffHours;
	}
	
	public static long currentTimeMillis() {
		long time = System.currentTimeMillis();
		return time;
	}
}
