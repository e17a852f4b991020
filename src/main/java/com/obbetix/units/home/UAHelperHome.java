package com.obbetix.units.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls of the home unit
 */
public abstract class UAHelperHome {
	private static final String TAG = UAHelperHome.class.getName();
	private static final String DEAL_UID = "deal_uid";

	/**
	 * Buy the deal for the activated user. On success the deal is marked purchased (DealManager records it).
	 * Payload (JSON in body)
	 * user_uid: (text)
	 * deal_uid: (text)
	 *
	 * @param activity the Activity that made the call.
	 * @param item the deal to buy.
	 * @param handler gets the ApiRequest answer (arg1 1 = bought, 0 = ApiError in obj, -1 = no answer).
	 */
	public static void purchaseDeal(final Activity activity, final UAModelDealItem item, final Handler handler) {
		JSONObject purchaseJson = new JSONObject();
		try {
			purchaseJson.put(UAUserRequest.USER_UID, UserModel.getInstance(activity).getUserUid());
			purchaseJson.put(DEAL_UID, item.getUid());
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}

		ApiRequest.makeRequestForResponse(false,
				activity.getResources().getString(R.string.base_api_url)
						+ activity.getResources().getString(R.string.home_buy_deal),
				activity,
				purchaseJson,
				"basic",
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.arg1 == 1) {
							item.setOnDealPurchaseListener(DealManager.getInstance(activity));
							item.purchase();
						}
						handler.dispatchMessage(msg);
					}
				});
	}
}
