package com.obbetix.units.appsettings;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelAppsettings extends UnitItem {

    private static final String TAG = UAModelAppsettings.class.getName();

    private static final String LANGUAGES_TAG = "languages";
    private static final String NATIVE_TAG = "native";
    private static final String NAME_TAG = "name";
    private static final String LOCALE_TAG = "localestring";
    private static final String UNREAD_TAG = "unread";

    private JSONObject content;
    private JSONObject json;

    private int unread = -1;

    private ArrayList<UAModelLanguageItem> languagesArray;

    public UAModelAppsettings(Context context, String appsettingsContent) {
        super(context, appsettingsContent);
        try {
            json = new JSONObject(appsettingsContent);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    private JSONObject getContent() {
        if (content == null) {
            try {
                content = json.getJSONObject("content");
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }
        return content;
    }

    public int getUnread() {
        if (unread == -1) {
            try {
                unread = getContent().getInt(UNREAD_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return 0;
            }
        }
        return unread;
    }

    public void decrementUnread() {
        unread--;
    }

    public ArrayList<UAModelLanguageItem> getLanguages(String autoName) {
        if (languagesArray == null || languagesArray.isEmpty()) {
            languagesArray = new ArrayList<>();
            try {
                JSONArray languages = getContent().getJSONArray(LANGUAGES_TAG);
                // Automatic language
                languagesArray.add(new UAModelLanguageItem("automatic", autoName, Locale.getDefault().getLanguage().toLowerCase() + "_" + context.getResources().getConfiguration().locale.getCountry()));
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject lang = languages.getJSONObject(i);
                    languagesArray.add(new UAModelLanguageItem(lang.getString(NAME_TAG), lang.getString(NATIVE_TAG), lang.getString(LOCALE_TAG)));
                }
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }
        return languagesArray;
    }
}
