/*
 * Turns an error description, plus the class and method where it happened, into an ErrorLogging
 * task and starts it. LOG_TYPE should be ERROR, WARNING or DEBUG, since ErrorLogging cancels any
 * other type. No slug or app uid is added here.
 */
package com.obbetix.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obbetix.logging.UALogger;

import java.util.HashMap;

public abstract class ServerLog {
	private static final String TAG = ServerLog.class.getName();

	public static final String ERROR   = "error";
	public static final String WARNING = "warning";
	public static final String DEBUG   = "debug";
	
	public static void send(Context context, String classOfException, String methodOfException, String errMsg, String LOG_TYPE) {
		
		HashMap<String, String> error = new HashMap<String, String>(); 
		
		error.put(ErrorLogging.DESCRIPTION_TAG, errMsg);
		error.put(ErrorLogging.CLASS_TAG, classOfException);
		error.put(ErrorLogging.METHOD_TAG, methodOfException);
		
		try {
			// For example, versionName "2.1" with versionCode 14 gives "2.1.14"; a lookup failure
			// sends "Unknown" instead.
			error.put(ErrorLogging.TEMPLATE_VER_TAG, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "." + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			UALogger.logException(TAG, e);
			error.put(ErrorLogging.TEMPLATE_VER_TAG, "Unknown");
		}
		
		ErrorLogging errorLogging = new ErrorLogging(context, error, LOG_TYPE);
		errorLogging.execute();		
	}
}
