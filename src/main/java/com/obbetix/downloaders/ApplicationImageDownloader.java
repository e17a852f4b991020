/*
 * Downloads a batch of images on a background thread and reports where each one was saved. The
 * caller passes one map of key to URL, and doInBackground streams each URL into a file in the
 * app's private pictures directory, named after the key. Each success adds the key and the file's
 * absolute path to the result map. onPostExecute then hands that map to the handler on the UI
 * thread. A failing entry is logged and left out, so the result can hold fewer entries than the
 * input.
 */
package com.obbetix.downloaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obbetix.logging.UALogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ApplicationImageDownloader extends AsyncTask<HashMap<String, String>, Void, HashMap<String, String>> {

	private Context context;
	private static final int BUFFER_LEN = 1024;
	private static final String PNG_TAG = ".png";
	private static final String TAG = "ApplicationImageDownloader.class";
	private Handler handler;

	public ApplicationImageDownloader(Context context,  Handler handler) {
        this.context = context;
        this.handler = handler;
    }
	
	
	
	@Override
	protected 
	HashMap<String, String> doInBackground(HashMap<String, String>... urls) {
		// Only the first map passed to execute is read.
		HashMap<String, String> urlsMap = urls[0];
		HashMap<String, String> resultMap = new HashMap<String, String>();
		
		int j = 0;
		for (Map.Entry<String, String> entry : urlsMap.entrySet())
		{
			try {

				URL url = new URL(entry.getValue());
				File file = new File(context.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE),
				                     entry.getKey()+getExtension(entry.getValue()));

				FileOutputStream fileOut = new FileOutputStream(file); 

				byte[] buffer = new byte[BUFFER_LEN];

				int bufferLength = 0;
				InputStream input = url.openStream();
				// read returns -1 only at end of stream, so a read of 0 bytes keeps looping
				// instead of ending the copy.
				while ( (bufferLength = input.read(buffer, 0, BUFFER_LEN)) >= 0)
				{
					fileOut.write(buffer, 0, bufferLength);
				}

				fileOut.close();
				input.close();
				
				// The entry is recorded only after both streams are closed, so a failure mid-copy
				// leaves no result entry.
				j++;
				
				resultMap.put(entry.getKey(), file.getAbsolutePath());

			} catch (MalformedURLException e) {

				UALogger.logException(TAG, e);

			} catch (IOException e) {

				UALogger.logException(TAG, e);

			}
		}
		return resultMap;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		if (handler != null) {
			Message message = new Message();
			if (result != null) {
				message.arg1 = 1;
				message.obj = result;
			} else {
				message.arg1 = -1;
			}
			handler.dispatchMessage(message);
		}
	}

	private String getExtension(String src) {
        String ret;
		try {
			if (src.lastIndexOf('.') < src.lastIndexOf('/')) {
				return PNG_TAG;
			}
			ret = src.replace(
			src.substring(
			0, src.lastIndexOf('.')), "");
			return ret;
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		return PNG_TAG;
	}
}
