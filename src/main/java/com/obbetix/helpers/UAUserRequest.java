package com.obbetix.helpers;

import android.content.Context;
import android.os.Handler;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UAModel;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static calls for the user endpoints. Each builds a JSON body, passes true and "basic" to
 * ApiRequest.makeRequestForResponse, and leaves the response to the given handler.
 */
public abstract class UAUserRequest {
    private static final String TAG = UAUserRequest.class.getName();

    /** Migrate and merge user data with the provided clientcode.
     * Payload (JSON in body)
     * clientcode: (text)
     * device_uid: (text)
     *
     * @param context is the Activity that made the call.
     * @param clientcode is a string that contains the clientcode for migration.
     * @param handler is an <code>Handler</code> that can respond to the http response message.
     */
    public static void migrate(Context context, String clientcode, Handler handler) {
        // If a put fails, the exception is only logged and the request still goes out with
        // whatever keys were added.
        JSONObject obj = new JSONObject();
        try {
            obj.put(CLIENTCODE, clientcode);
            obj.put(DEVICE_UID, UAModel.getInstance(context).getDeviceUid());
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        // The two URL resources are joined as is, so any separator between them has to be part of
        // the resource strings.
        ApiRequest.makeRequestForResponse(true,
                context.getResources().getString(R.string.base_api_url)
                        + context.getResources().getString(R.string.migrate_user_url),
                context,
                obj,
                "basic",
                handler);
    }

    // The image flag is not used; this sends the same request as register(Context, Handler).
    public static void register(Context context, Handler handler, boolean image){
        ApiRequest.makeRequestForResponse(true,
                context.getResources().getString(R.string.base_api_url)
                        + context.getResources().getString(R.string.register_user_url),
                context,
                getUserData(context),
                "basic",
                handler);
    }

    /** Register the user with the locally stored user data.
     * Payload (JSON in body)
     * device_uid: (text)
     * first name, last name, email: (text)
     * image: (text, optional, base64)
     * preposition: (text, optional)
     * phone: (text, optional)
     * street: (text, optional, including housenumber)
     * postalcode: (text, optional)
     * city: (text, optional)
     * country: (text, optional)
     *
     * @param context is the Activity that made the call.
     * @param handler is an <code>Handler</code> that can respond to the http response message.
     */
    public static void register(Context context, Handler handler) {
        ApiRequest.makeRequestForResponse(true,
                context.getResources().getString(R.string.base_api_url)
                        + context.getResources().getString(R.string.register_user_url),
                context,
                getUserData(context),
                "basic",
                handler);
    }

    /** Update the user with the given uid.
     * When no user object is given, the locally stored user data is sent.
     *
     * @param context is the Activity that made the call.
     * @param userUid is a <code>String</code> which contains the user uid you want to edit.
     * @param user is a <code>JSONObject</code> which contains the user credentials you want to edit. May be null!
     * @param handler is an <code>Handler</code> that can respond to the http response message.
     */
    public static void update(Context context, String userUid, JSONObject user, Handler handler) {
        // userUid is appended to the path unchanged. A null uid becomes the text "null" through
        // string concatenation.
        String url = context.getResources().getString(R.string.base_api_url)
                + context.getResources().getString(R.string.edit_user_url) + userUid;
        // A null user falls back to the locally stored data, the same body register sends.
        ApiRequest.makeRequestForResponse(true,
                url,
                context,
                (user == null) ? getUserData(context) : user,
                "basic",
                handler);
    }

    /** Deletes the user with the given uid.
     *
     * @param context is the Activity that made the call.
     * @param userUid is a <code>String</code> that must contain the user uid which must be deleted.
     * @param handler is an <code>Handler</code> that can respond to the http response message.
     */
    public static void delete(Context context, String userUid, Handler handler) {
        String url = context.getResources().getString(R.string.base_api_url)
                + context.getResources().getString(R.string.delete_user_url) + userUid;
        // Delete sends no body.
        ApiRequest.makeRequestForResponse(true,
                url,
                context,
                null,
                "basic",
                handler);
    }

    /**
     * Always returns an object, never null. First name, last name and email are always put.
     * Optional fields are added only when non-empty, so the server never gets empty strings for
     * them.
     */
    private static JSONObject getUserData(Context context) {
        UserModel usrModel = UserModel.getInstance(context);
        UAModel uaModel = UAModel.getInstance(context);
        JSONObject json = new JSONObject();
        try {
            json.put(DEVICE_UID, uaModel.getDeviceUid());
            json.put(UserModel.UserDetail.FIRST_NAME.key(), usrModel.getFirstname());
            json.put(UserModel.UserDetail.LAST_NAME.key(), usrModel.getLastname());
            json.put(UserModel.UserDetail.EMAIL.key(), usrModel.getEmail());
            try {
                // A null image path throws here. The catch below drops only the image and keeps
                // building the other fields.
                if (!usrModel.getUserImage().isEmpty()) {
                    String encodedImage = BitmapHelper.getBase64StringFromPath(usrModel.getUserImage());
                    json.put(UserModel.UserDetail.USER_IMAGE.key(), encodedImage);
                }
            } catch (NullPointerException e) {
                UALogger.logException(TAG, e);
            }
            if (!usrModel.getPreposition().isEmpty())
                json.put(UserModel.UserDetail.PREPOSITION.key(), usrModel.getPreposition());
            if (!usrModel.getPhone().isEmpty())
                json.put(UserModel.UserDetail.PHONE.key(), usrModel.getPhone());
            // Street and house number are sent as one street value, for example "Street" and "12"
            // give "Street 12". The house number is never sent on its own, while setUser reads
            // them back separately.
            if (!usrModel.getStreet().isEmpty()) {
                String address;
                if (!usrModel.getHousenumber().isEmpty())
                    address = usrModel.getStreet() + " " + usrModel.getHousenumber();
                else
                    address = usrModel.getStreet();

                json.put(UserModel.UserDetail.STREET.key(), address);
            }
            if (!usrModel.getPostalcode().isEmpty())
                json.put(UserModel.UserDetail.POSTALCODE.key(), usrModel.getPostalcode());
            if (!usrModel.getCity().isEmpty())
                json.put(UserModel.UserDetail.CITY.key(), usrModel.getCity());
            if (!usrModel.getCountry().isEmpty())
                json.put(UserModel.UserDetail.COUNTRY.key(), usrModel.getCountry());

        } catch(JSONException e) {
            UALogger.logException(TAG, e);
        }
        return json;
    }

    /**
     * Copies the server fields into UserModel. Only keys present in the json overwrite stored
     * values; absent keys keep the old value. A failing key (for example a credits value that is
     * not a number) returns false and skips activation. Fields set before that key stay stored, so
     * the order of these checks decides what survives.
     */
    public static boolean setUser(Context context, JSONObject json){
        UserModel usrModel = UserModel.getInstance(context);
        try {
            if (json.has(UserModel.UserDetail.CLIENT_CODE.key()))
                usrModel.setClientcode(json.getString(UserModel.UserDetail.CLIENT_CODE.key()));
            if (json.has(UserModel.UserDetail.FIRST_NAME.key()))
                usrModel.setFirstname(json.getString(UserModel.UserDetail.FIRST_NAME.key()));
            if (json.has(UserModel.UserDetail.LAST_NAME.key()))
                usrModel.setLastname(json.getString(UserModel.UserDetail.LAST_NAME.key()));
            if (json.has(UserModel.UserDetail.PREPOSITION.key()))
                usrModel.setPreposition(json.getString(UserModel.UserDetail.PREPOSITION.key()));
            if (json.has(UserModel.UserDetail.EMAIL.key()))
                usrModel.setEmail(json.getString(UserModel.UserDetail.EMAIL.key()));
            if (json.has(UserModel.UserDetail.PHONE.key()))
                usrModel.setPhone(json.getString(UserModel.UserDetail.PHONE.key()));
            if (json.has(UserModel.UserDetail.STREET.key()))
                usrModel.setStreet(json.getString(UserModel.UserDetail.STREET.key()));
            if (json.has(UserModel.UserDetail.HOUSENUMBER.key()))
                usrModel.setHousenumber(json.getString(UserModel.UserDetail.HOUSENUMBER.key()));
            if (json.has(UserModel.UserDetail.POSTALCODE.key()))
                usrModel.setPostalcode(json.getString(UserModel.UserDetail.POSTALCODE.key()));
            if (json.has(UserModel.UserDetail.CITY.key()))
                usrModel.setCity(json.getString(UserModel.UserDetail.CITY.key()));
            if (json.has(UserModel.UserDetail.COUNTRY.key()))
                usrModel.setCountry(json.getString(UserModel.UserDetail.COUNTRY.key()));
            // The user uid uses this class's USER_UID key, not a UserDetail key.
            if (json.has(USER_UID))
                usrModel.setUserUid(json.getString(USER_UID));
            if (json.has(UserModel.UserDetail.CREDITS.key()))
                usrModel.setCredits(json.getInt(UserModel.UserDetail.CREDITS.key()));
            if (json.has(UserModel.UserDetail.USER_THUMB.key()))
                usrModel.setUserThumb(json.getString(UserModel.UserDetail.USER_THUMB.key()));
            if (json.has(UserModel.UserDetail.USER_IMAGE.key())) {
                // The image value from the server is stored as given, without decoding.
                UALogger.log(TAG, "user image (from server): " + json.getString(UserModel.UserDetail.USER_IMAGE.key()));
                usrModel.setUserImage( json.getString(UserModel.UserDetail.USER_IMAGE.key()));
            }
            if (json.has(UserModel.UserDetail.BARCODE.key()))
                usrModel.setBarcode(json.getString(UserModel.UserDetail.BARCODE.key()));
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
            return false;
        }
        // The user is marked activated only when every present key was read without error.
        usrModel.setActivated(true);
        return true;
    }

    public static final String DEVICE_UID = "device_uid";
    public static final String USER_UID = "user_uid";
    public static final String CLIENTCODE = "clientcode";
    public static final String SUCCESS = "success";
    public static final String REGISTER_IMAGE = "image";
}
