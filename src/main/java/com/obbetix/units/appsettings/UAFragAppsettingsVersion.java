/*
 * Shows the installed app version and, when an update is available, a message and a button that
 * opens the update link. onCreateView inflates the layout, injects the views, then fills them in
 * initUnit. initUnit takes the version name from the package manager, or from the model if the
 * package lookup fails. The injected click handler sends the user to the model's proxy URL. Back
 * presses from the host activity are routed to this screen's backPressed.
 */
package com.obbetix.units.appsettings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAFont;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

public class UAFragAppsettingsVersion extends Unit {

    private static final String TAG = UAFragAppsettingsVersion.class.getName();

    @InjectView(R.id.version_title) UATextView versionTitleText;
    @InjectView(R.id.version_number) UATextView versionNumberText;
    @InjectView(R.id.version_update_text) UATextView updateText;
    @InjectView(R.id.version_update_btn_wrapper) LinearLayout updateBtnWrapper;
    @InjectView(R.id.version_update_btn) UAButton updateBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_version, container, false);
        // Injection must come before initUnit, which writes to all the injected text views.
        ButterKnife.inject(this, rootView);
        setNavigationParams();
        initUnit();
        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });
        return rootView;
    }

    @OnClick(R.id.version_update_btn)
    public void OnClick(View view) {
        goToUpdate();
    }

    @Override
    protected void initUnit() {
        setUnitTitle(getUALanguage().getString(UALanguage.UALang.settings_main_general_label_version));
        versionTitleText.setText(getUALanguage().getString(UALanguage.UALang.settings_version_label_version));
        versionTitleText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        String versionName;
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version shown comes from the model instead.
            versionName = getUAModel().getVersion();
            e.printStackTrace();
        }
        versionNumberText.setText(versionName);

        // In the no-update branch the button wrapper is left in whatever visibility the layout
        // gives it.
        if (isUpdateAvailable()) {
            updateAvailable();
        } else {
            updateText.setText(getUALanguage().getString(UALanguage.UALang.settings_version_label_noupdate));
            updateText.setTextColor(getResources().getColor(R.color.text_secondary));
        }
    }

    private void updateAvailable() {
        // The model's version is inserted as the single placeholder value in the update message.
        updateText.setText(getUALanguage().getStringWithPlaceholder(UALanguage.UALang.settings_version_label_update, new String[] { getUAModel().getVersion() }));
        updateBtn.setText(getUALanguage().getString(UALanguage.UALang.settings_version_button_update));
        updateText.setTextColor(getResources().getColor(R.color.text_primary));
        updateBtnWrapper.setVisibility(View.VISIBLE);
    }

    private void goToUpdate() {
        // ACTION_VIEW lets the system choose an app for the proxy URL; startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getUAModel().getProxyUrl()));
        startActivity(goToMarket);
    }
}
