/*
 * Static gate in front of android.util.Log that uses one fixed tag. Each d, e, i, w and v call
 * reaches logcat only when logging is enabled and lowestLevel is at or below that call's Log
 * priority.
 */
package co.welvito.logger;

import android.util.Log;

/**
 * Simple class for managing custom logging.
 * Makes it easier to enable and disable logging from the code, depending on the logger level.
 *
 */
public final class AdsATALog {

	private static String TAG = "WelviTo-1.2.5";
	
	public static boolean logEnabled = false;
	public static int lowestLevel = Log.INFO;
	
	public static void logLongText(String text) {
		// Together with the check in v, chunks reach logcat only when lowestLevel equals
		// Log.VERBOSE exactly.
		if(logEnabled && lowestLevel >= Log.VERBOSE){
			while (text.length() > 0) {
		        // The text is split into chunks of 1000 characters; for example, 2500 characters
		        // are logged as 1000, 1000 and 500.
		        if (text.length() > 1000) {
		        	String logString = text.substring(0, 1000);
		        	text = text.substring(1000, text.length());
		        	AdsATALog.v(logString);
		        } else {
		        	AdsATALog.v(text);
		        	text = "";
		        }
		    }
		}
	}
	
	public static void setLogEnabled(boolean enabled){
		logEnabled = enabled;
	}

	public static void setLogLevel(int level){
		// A level of 0 disables logging; any other value enables it and becomes the threshold. For
		// example, Log.WARN lets only w and e through.
		logEnabled = level != 0;	
		lowestLevel = level;
	}

	public static void d(String message) {
		d(message, null);
	}
	public static void e(String message) {
		e(message, null);
	}
	public static void i(String message) {
		i(message, null);
	}
	public static void w(String message) {
		w(message, null);
	}
	public static void v(String message) {
		v(message, null);
	}


	public static void d(String message, Throwable throwable) {
		// The same threshold test is used at every level: a message passes when its priority is at
		// or above lowestLevel.
		if(logEnabled && lowestLevel <= Log.DEBUG){
			Log.d(TAG, message, throwable);
		}		
	}
	public static void e(String message, Throwable throwable) {
		if(logEnabled && lowestLevel <= Log.ERROR){
			Log.e(TAG, message, throwable);
		}		
	}
	public static void i(String message, Throwable throwable) {
		if(logEnabled && lowestLevel <= Log.INFO){
			Log.i(TAG, message, throwable);
		}		
	}
	public static void w(String message, Throwable throwable) {
		if(logEnabled && lowestLevel <= Log.WARN){
			Log.w(TAG, message, throwable);
		}		
	}
	public static void v(String message, Throwable throwable) {
		if(logEnabled && lowestLevel <= Log.VERBOSE){
			Log.v(TAG, message, throwable);
		}		
	}
}
