package com.obbetix.units;

import android.content.Context;

import com.obbetix.logging.UALogger;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Caches serializable objects in the app's private files, one file per key.
 */
public class InternalStorage {

	private static final String TAG = InternalStorage.class.getName();

	public static void writeObject(Context context, String key, Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
	}

	/**
	 * @return the object stored under key, null if there is none or it cannot be read
	 */
	public static Object readObject(Context context, String key) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			UALogger.logException(TAG, e);
			return null;
		}
	}
}
