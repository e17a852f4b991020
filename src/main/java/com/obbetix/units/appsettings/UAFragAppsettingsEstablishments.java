/*
 * Lists the corporation names of all app instances kept in preferences, passing the currently
 * selected name to the adapter. Tapping a different name opens a confirmation alert; on OK, the
 * tapped index becomes the selected instance, the app restarts and this activity finishes. Back
 * presses are routed through Template's listener to backPressed. The list position is used
 * directly as the instance index, so names must keep the order that getAppsFromPreferences
 * returns.
 */
package com.obbetix.units.appsettings;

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
import com.obbetix.model.AppInstanceHelper;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;

/**
 * Lets the user switch to another establishment (app instance) of the app; after confirming,
 * the instance is selected and the app restarts on it.
 */
public class UAFragAppsettingsEstablishments extends Unit {

    private ArrayList<String> names;
    /**
     * Stays empty when no instance is selected, and then every row counts as different and can be
     * chosen.
     */
    private String currentApp = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_select_list, container, false);
        setNavigationParams();
        // initUnit looks up views in rootView, so the inflate must come first.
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
        setUnitTitle(getUALanguage().getString(UALang.settings_main_establishment_label_establishment));

        names = new ArrayList<>();
        for (AppInstanceHelper.AppInstanceModel app : AppInstanceHelper.getAppsFromPreferences(getActivity())) {
            names.add(app.getCorporationName());
        }
        AppInstanceHelper.AppInstanceModel selected = AppInstanceHelper.getSelectedApp(getActivity());
        // The comparison is by corporation name, so two instances with the same name count as the
        // same one.
        if (selected != null) currentApp = selected.getCorporationName();

        ((UATextView) rootView.findViewById(R.id.settings_select_text)).setText(getLanguageString(UALang.settings_establishment_label_warning));

        ListView listView = (ListView) rootView.findViewById(R.id.settings_select_list_view);
        listView.setAdapter(new UAAdapterAppsettingsEstablishment(getActivity(), names, currentApp));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current establishment does nothing.
                if (!names.get(position).equals(currentApp)) {
                    confirmEstablishment(position);
                }
            }
        });
    }

    private void confirmEstablishment(final int position) {
        UAMessage.showAlert(getActivity(),
                getLanguageString(UALang.settings_establishment_alert_change_establishment_title),
                getUALanguage().getStringWithPlaceholder(UALang.settings_establishment_alert_change_establishment_text, new String[]{ names.get(position) }),
                getLanguageString(UALang.settings_establishment_alert_change_establishment_ok),
                getLanguageString(UALang.settings_establishment_alert_change_establishment_cancel),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only arg1 equal to 1 acts; any other reply leaves the selection
                        // unchanged.
                        if (msg.arg1 == 1) {
                            // The instance is stored before restartApp, so the restarted app
                            // starts on it; finishing afterwards removes the old screen.
                            AppInstanceHelper.setSelectedApp(getActivity(), position);
                            AppInstanceHelper.restartApp(getActivity());
                            getActivity().finish();
                        }
                        // Returning false lets the Handler's own handleMessage run too, and a
                        // plain Handler leaves that empty.
                        return false;
                    }
                }));
    }
}
