/*
 * Geocodes a free-text address and passes every match, as a list of UAAddress, to a handler.
 * doInBackground builds a request from the geocoder base URL resource, the cleaned and encoded
 * address, the device language and the key resource. It sends the request as an HTTP POST and
 * turns each element of the response's "results" array into a UAAddress. Network and JSON failures
 * are logged and leave the list empty.
 */
package com.obbetix.geocoder;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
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

public class AddressFromPartialStringTask extends AsyncTask<String, Void, List<UAAddress>>{

	private static final String TAG = AddressFromPartialStringTask.class.getName();
	
	Context context ;
	Handler handler ;
	Location location ;
	
	private static final String RESULTS_TAG = "results";


	public AddressFromPartialStringTask(Context context, Handler handler, Location location)
	{
		this.handler=handler;
		this.context= context;
	}
	@Override
	protected List<UAAddress> doInBackground(String... params) {
		
		String addr=params[0];
		List<UAAddress> addressArray= new ArrayList<UAAddress>();
		JSONArray jsonAddressArray= new JSONArray();

		StringBuilder httpBuilder = new StringBuilder();

		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		// The URL is built only when both the address and the context are non-null; otherwise the
		// builder stays empty.
		if(addr!=null && context!=null)
		{
			httpBuilder.append(context.getResources().getString(R.string.geocoder_base_url));
			httpBuilder.append("address=");
			// Newlines and commas are removed and spaces become '+'. Uri.encode keeps '+' as
			// allowed and percent-encodes the rest. For example, "Main St 5,\nTown" becomes
			// "Main+St+5Town".
			httpBuilder.append(Uri.encode(addr.replace("\n", "").replace(",", "").replace(" ", "+"), "+"));
			httpBuilder.append("&language=");
			httpBuilder.append(Locale.getDefault().getLanguage());
			httpBuilder.append("&key=");
			httpBuilder.append(context.getResources().getString(R.string.google_services));
		}

		HttpPost httppost = new HttpPost(httpBuilder.toString());
        try {
        	httpResponse = httpclient.execute(httppost);
        	jsonAddressArray = JSONParser.fetchDataFromResponse(httpResponse).getJSONArray(RESULTS_TAG);
        } catch(ClientProtocolException e) {
            UALogger.logException(TAG, e);
        } catch(IOException e) {
            UALogger.logException(TAG, e);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

		// Elements that fail to parse are logged and skipped.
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
		// The list is dispatched even when it is empty, so the handler must be non-null and cope
		// with zero results; arg1 stays 0.
		Message message=new Message();
		message.obj=result;
		handler.dispatchMessage(message);
		super.onPostExecute(result);
	}
}
