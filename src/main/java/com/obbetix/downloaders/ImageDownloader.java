/*
 * Downloads one image URL into a new, randomly named .jpg file and reports that File to a handler.
 * doInBackground first opens a stream. If the URL text contains "https" it goes through
 * downloadSSL; otherwise it uses a GET HttpURLConnection. Both paths store the stream and content
 * length in fields. The file goes into a directory named after the model's slug: under external
 * storage when it is mounted for writing, otherwise under the app's internal files directory. The
 * copy loop publishes percentage progress. Any exception makes the task return null, so
 * onPostExecute sends arg1 -1 instead of 1 with the file.
 */
package com.obbetix.downloaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class ImageDownloader extends AsyncTask<String, Integer, File> {
	private static final String TAG = "ImageDownloader.class";
	private Context context;
	private Handler handler;
	/**
	 * length and inputStream carry state from whichever open path ran into the copy loop below.
	 */
	private int length;
	private File file;
	private InputStream inputStream;
	private UALanguage language;

	public ImageDownloader(Context context,  Handler handler) {
		this.handler = handler;
		this.context = context;
		language = UAModel.getInstance(context).getLanguage();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected File doInBackground(String... aurl) {
		try {
			if (aurl[0].toLowerCase().contains("https")) {
				downloadSSL(aurl[0]);
			} else {
				URL url = new URL(aurl[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(false);
				urlConnection.setRequestMethod("GET");

				length = urlConnection.getContentLength();
				inputStream = urlConnection.getInputStream();
			}
			// For example, slug "shop" gives "shop/", used under external storage or under the
			// internal files directory.
			String fileDir = (UAModel.getInstance(context).getSlug())+File.separator;
			String filename = UUID.randomUUID().toString()+".jpg";
			
			/* Checks if external storage is available for read and write */
			if (isExternalStorageWritable() && isExternalStorageReadable()) {
				/* Create and setup the album storage directory. */
				File fileDirFinal = getAlbumStorageDir(fileDir);
				// The directory is created before the file object so that createNewFile and
				// FileOutputStream have a parent to write into.
				fileDirFinal.mkdirs();
				file = new File(fileDirFinal, filename);
		    } else {
				File fileDirFinal = new File(context.getFilesDir(), fileDir);
				fileDirFinal.mkdirs();
				file = new File(fileDirFinal, filename);
		    }
			if (!file.exists()) {
				file.createNewFile();
			}
			UALogger.log(TAG,"filename: "+file.getAbsolutePath());
			FileOutputStream fileOutput = new FileOutputStream(file);
			int totalSize = length;
			int downloadedSize = 0;
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0; //used to store a temporary size of the buffer

			// The loop ends on the first read that returns 0 or -1.
			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				// Integer arithmetic; for example, 512 of 2048 bytes gives 512*100/2048 = 25.
				publishProgress((downloadedSize * 100) / totalSize);
			}
			fileOutput.close();
		} catch (Exception e) {
			UALogger.logException(TAG, e);
			// Returning null makes onPostExecute report arg1 -1 with no object.
			return null;
		}
		return file;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		Message message = new Message();
		
		if (result != null) {
			message.obj = result;
			message.arg1 = 1;
		} else {
			UALogger.log(TAG,"Problem occured while downloading image.");
			message.arg1 = -1;
		}
		
		// dispatchMessage calls the handler directly on this (UI) thread instead of queueing the
		// message.
		if (handler != null) {
			handler.dispatchMessage(message);
		}
	}
	
	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	private boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Directory named albumName under the external storage root, created if needed.
	 */
	private File getAlbumStorageDir(String albumName) {
		File file = new File(Environment.getExternalStorageDirectory(), albumName);
		file.mkdirs();
		return file;
	}
	
	/**
	 * Opens a connection of whatever type the URL's protocol selects, then stores its stream and
	 * content length for doInBackground. Returns false after logging a malformed URL or I/O error,
	 * and true once the stream is open.
	 */
	private boolean downloadSSL(String urlHost) {
		try {  
			URL url = new URL(urlHost);  
			URLConnection con = url.openConnection();  
			inputStream = con.getInputStream();
			length = con.getContentLength();
		} catch (MalformedURLException e) {
			UALogger.logException(TAG, e);
			return false;
		} catch (IOException e) {	
			UALogger.logException(TAG, e);
	        return false;
	    }
		return true;
	}
}
