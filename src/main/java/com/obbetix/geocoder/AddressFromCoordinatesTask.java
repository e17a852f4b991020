/*
 * Reverse-geocodes one latitude and longitude pair and gives the first resulting address to a
 * handler. doInBackground builds a request URL from the geocoder base URL resource, the
 * coordinates, the device language and the key resource. It sends the request as an HTTP POST and
 * reads the "results" array from the parsed response. Each element becomes a UAAddress. Network
 * and JSON failures are logged and leave an empty list, in which case onPostExecute sends nothing.
 */
package com.obbetix.geocoder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obbetix.helpers.JSONParser;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class AddressFromCoordinatesTask extends AsyncTask<Void, Void, List<UAAddress>> {
	private static final String TAG = AddressFromCoordinatesTask.class.getName();
	Handler handler;
	double latitude;
	double longitude;
	Context context;
	
	
	private static final String RESULTS_TAG = "results";

	public AddressFromCoordinatesTask(Context context, Handler handler, double latitude, double longitude)
	{
		this.context = context;
		this.handler = handler;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	protected List<UAAddress> doInBackground(Void... arg0) {
		List<UAAddress> addressArray = new ArrayList<UAAddress>();
		JSONArray jsonAddressArray = new JSONArray();
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		
		// For example, latitude 52.1 and longitude 4.3 on an English locale append
		// "latlng=52.1,4.3&language=en&key=" plus the key resource to the base URL.
		String address = context.getResources().getString(R.string.geocoder_base_url) + "latlng=" +latitude+ "," +longitude+ "&language="+Locale.getDefault().getLanguage()+"&key="+context.getResources().getString(R.string.google_services);
		HttpPost httppost = new HttpPost(address);
		
		try{
        	httpResponse = httpclient.execute(httppost);
        	jsonAddressArray = JSONParser.fetchDataFromResponse(httpResponse).getJSONArray(RESULTS_TAG);
        } catch(ClientProtocolException e) {
           UALogger.logException(TAG, e);
        } catch(IOException e) {
           UALogger.logException(TAG, e);
        } catch (JSONException e) {
           UALogger.logException(TAG, e);
        }
		// An element that throws while being read is logged and skipped, so the list can be
		// shorter than the array.
		for (int i = 0; i < jsonAddressArray.length(); i++) {
            try {
				UAAddress uaAddress = new UAAddress(jsonAddressArray.getJSONObject(i));
				addressArray.add(uaAddress);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
        }
		return addressArray;
	}

	@Override
	protected void onPostExecute(List<UAAddress> result) {
		// Only the first address is sent, with arg1 left at 0. dispatchMessage runs the handler
		// synchronously on the UI thread, and the handler must not be null when there are results.
		if(!result.isEmpty()){
			Message message = new Message();
			message.obj = result.get(0);
			handler.dispatchMessage(message);
		}
		super.onPostExecute(result);
	}
}
