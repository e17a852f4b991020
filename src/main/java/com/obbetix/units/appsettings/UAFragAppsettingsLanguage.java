/*
 * Shows the app's selectable languages and, when the user taps one other than the current choice,
 * asks for confirmation, stores it and restarts the app. onCreateView inflates the layout, runs
 * initUnit and sends back presses to backPressed. initUnit loads the language list from the app
 * settings model, resolves the current entry from SharedPreferences through getCurrentLanguage,
 * and wires list taps to confirmLanguage. The current entry is compared by reference, so it must
 * be one of the objects in the loaded list.
 */
package com.obbetix.units.appsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.AppInstanceHelper;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lets the user pick the app's language (one of the unit's languages or "automatic": the device language).
 * The choice is stored in the "language_locale" preferences and the app restarts to load the dictionary in it.
 */
public class UAFragAppsettingsLanguage extends Unit {

    private static final String TAG = UAFragAppsettingsLanguage.class.getName();
    /**
     * Serves as both the SharedPreferences file name and the key inside it that holds the chosen
     * locale.
     */
    private static final String LANGUAGE_LOCALE = "language_locale";
    /**
     * This is the stored value for following the device language. It is also the name that the
     * automatic entry is matched by.
     */
    private static final String AUTOMATIC = "automatic";

    private ArrayList<UAModelLanguageItem> languages;
    private UAModelLanguageItem currentLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_select_list, container, false);
        setNavigationParams();
        // Runs after rootView is inflated, because initUnit looks up its views there.
        initUnit();
        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });
        return rootView;
    }

    @Override
    protected void initUnit() {
        setUnitTitle(getUALanguage().getString(UALang.settings_main_general_label_language));

        UAModelAppsettings sModel;
        try {
            sModel = (UAModelAppsettings)getUnitModel();
        } catch (ClassCastException e) {
            UALogger.logException(TAG, e);
            sModel = (UAModelAppsettings)getUnitModelManager().getUnitModelByType(UAFragAppsettings.UNIT_TYPE);
        }
        // Passes the localized "automatic" label to the model when building the list.
        languages = sModel.getLanguages(getLanguageString(UALang.settings_language_label_automatic));
        // Must come after languages is set, because getCurrentLanguage searches that list.
        currentLanguage = getCurrentLanguage();

        ((UATextView) rootView.findViewById(R.id.settings_select_text)).setText(getUALanguage().getStringWithPlaceholder(
                UALang.settings_language_label_devicelanguage, new String[]{ Locale.getDefault().getDisplayLanguage() }));

        ListView listView = (ListView) rootView.findViewById(R.id.settings_select_list_view);
        listView.setAdapter(new UAAdapterAppsettingsLanguage(getActivity(), languages, currentLanguage));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UAModelLanguageItem language = languages.get(position);
                // This is a reference check, which works because currentLanguage comes from the
                // same list. Tapping the current entry does nothing.
                if (language != currentLanguage) {
                    confirmLanguage(language);
                }
            }
        });
    }

    /**
     * Reads the stored locale, defaulting to AUTOMATIC. For AUTOMATIC it matches an entry by name,
     * otherwise by getLocale. If nothing matches, for example a stored "de" that is no longer
     * offered, it falls back to the first entry, or to null when the list is empty.
     */
    private UAModelLanguageItem getCurrentLanguage() {
        String locale = getActivity().getSharedPreferences(LANGUAGE_LOCALE, Context.MODE_PRIVATE).getString(LANGUAGE_LOCALE, AUTOMATIC);
        for (UAModelLanguageItem language : languages) {
            if (locale.equals(AUTOMATIC) ? language.getName().equals(AUTOMATIC) : language.getLocale().equals(locale)) {
                return language;
            }
        }
        return languages.isEmpty() ? null : languages.get(0);
    }

    private void confirmLanguage(final UAModelLanguageItem language) {
        UAMessage.showAlert(getActivity(),
                getLanguageString(UALang.settings_language_alert_change_language_title),
                getLanguageString(UALang.settings_language_alert_change_language_text),
                getLanguageString(UALang.settings_language_alert_change_language_ok),
                getLanguageString(UALang.settings_language_alert_change_language_cancel),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Acts only when the alert reports arg1 1; any other result leaves the
                        // stored setting unchanged.
                        if (msg.arg1 == 1) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences(LANGUAGE_LOCALE, Context.MODE_PRIVATE).edit();
                            // The value is written in the same form that getCurrentLanguage reads
                            // back: the literal AUTOMATIC, or the entry's locale.
                            editor.putString(LANGUAGE_LOCALE, language.getName().equals(AUTOMATIC) ? AUTOMATIC : language.getLocale());
                            // commit writes synchronously, so the value is on disk before the
                            // restart reads it.
                            editor.commit();
                            AppInstanceHelper.restartApp(getActivity());
                            getActivity().finish();
                        }
                        return false;
                    }
                }));
    }
}
