/*
 * Finds the device's current position and starts a reverse-geocode task for it, whose handler
 * receives the address. makeCurrentLocation first tries the last known GPS fix and uses it when
 * its accuracy is 20 metres or better. Otherwise it asks both the network and GPS providers for a
 * single update through one shared listener. That listener starts the task for the first location
 * it receives and then unregisters itself.
 */
package com.obbetix.geocoder;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public class UAGeocodeLocator {
	LocationManager locationManager ;
	Context context ;
	LocationListener listener;
	public UAGeocodeLocator(Context context) {
		this.context = context;
		locationManager= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void makeCurrentLocation(Handler handler)
	{
		// Starting at Float.MAX_VALUE makes the fallback run when GPS is disabled or has no last
		// fix.
		float accuracy= Float.MAX_VALUE;
		Location pos;
		
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
        {
            pos = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (pos != null) 
            {
                accuracy = pos.getAccuracy();
                if(accuracy <= 20 )
                	new AddressFromCoordinatesTask(context, handler, pos.getLatitude(),pos.getLongitude()).execute();
            }
        }
		// For example, a last fix with accuracy 35 requests fresh updates, while 12 starts the
		// task at once and requests nothing.
		if(accuracy>20)
		{
			listener = new SuggestionsFromCoordinatesListener(handler);
            // A null Looper delivers callbacks on the calling thread's looper, so this must run on
            // a thread that has one.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, null);			
		}
	}


    class SuggestionsFromCoordinatesListener implements LocationListener
    {
    	Handler handler;
    	
    	public SuggestionsFromCoordinatesListener(Handler handler)
    	{
    		this.handler= handler;
    	}
        @Override
        public void onLocationChanged(Location loc) {
            double currentLatitude = loc.getLatitude();
            double currentLongitude = loc.getLongitude();
            new AddressFromCoordinatesTask(context,handler,currentLatitude,currentLongitude).execute();  
            // Unregistering the shared listener drops whichever provider's single update is still
            // pending.
            locationManager.removeUpdates(listener);
        }

        @Override
        public void onProviderDisabled(String provider){}

        @Override
        public void onProviderEnabled(String provider){}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){}
    }
}
