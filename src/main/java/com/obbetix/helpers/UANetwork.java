package com.obbetix.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obbetix.model.UALanguage;

public abstract class UANetwork {
	
	/**
	 * Used to check network availability
	 * @param context
	 * @return true if internet available, false if not
	 */
	public static boolean isAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/**
	 * Displays a popup notifying the user of no network
	 * @param context
	 */
	public static void noNetworkPopup(Context context) {
		UALanguage lang = 	UALanguage.getInstance(context);
        UAMessage.showAlert(
        		context, 
        		lang.getString(UALanguage.UALang.general_alert_noconnection_title), 
				lang.getString(UALanguage.UALang.general_alert_noconnection_text), 
				lang.getString(UALanguage.UALang.general_alert_noconnection_button_ok), 
				null);
	}

}
