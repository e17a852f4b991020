/*
 * Shows the demo's share-and-save screen: a header, the saved code read from the "demo"
 * preferences, and buttons to share, save or try again. onCreateView inflates the layout, binds
 * the view fields through ButterKnife and then calls initUnit, which fills each label with text
 * and registers a back handler with the hosting Template activity. submit dispatches clicks by
 * view id. Share opens a chooser that calls shareEmail, shareFacebook or shareTwitter. Save swaps
 * in UAFragDemoSaveForm. Try again shows an alert whose handler can reset the model and restart
 * the Demo activity. The share messages are built from the stored "name" and "code" values.
 */
package com.obbetix.units.demo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.Demo;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.share.EmailShare;
import com.obbetix.share.FacebookShare;
import com.obbetix.share.TwitterShare;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragDemoShareSave extends Unit {

    private static final String TAG = UAFragDemoShareSave.class.getName();

    @InjectView(R.id.demo_share_save_menu_header)
    UATextView demoShareSaveHeader;
    @InjectView(R.id.demo_share_save_menu_code_text)
    UATextView demoShareSaveCodeText;
    @InjectView(R.id.demo_share_save_menu_code)
    UATextView demoShareSaveCode;
    @InjectView(R.id.demo_share_save_menu_seperator)
    UATextView demoShareSaveSeparator;
    @InjectView(R.id.demo_share_save_menu_info)
    UATextView demoShareSaveInfo;
    @InjectView(R.id.demo_share_save_menu_share_button)
    Button demoShareButton;
    @InjectView(R.id.demo_share_save_menu_save_button)
    Button demoSaveButton;
    @InjectView(R.id.demo_share_save_menu_tryagain_button)
    Button demoTryAgainButton;
    @InjectView(R.id.demo_share_scrollView)
    ScrollView scrollView;

    /**
     * Opened in initUnit and null before it runs. Holds the "name" and "code" values used by the
     * code label and every share text.
     */
    private SharedPreferences sPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.demo_save_share_menu, container, false);

        setNavigationParams();

        // Binding must come after inflation and before changeEdgeEffectLollipop and initUnit. Both
        // of those use the bound fields, which would still be null if called earlier.
        ButterKnife.inject(this, rootView);

        changeEdgeEffectLollipop(getActivity(), scrollView);

        initUnit();

        return rootView;
    }

    /**
     * Casts getActivity() to Template here and at the end of the method. Any other host activity
     * makes these casts throw ClassCastException.
     */
    @Override
    protected void initUnit() {

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

        sPref = getActivity().getSharedPreferences("demo", Activity.MODE_PRIVATE);

        setUnitTitle(getResources().getString(R.string.demo_sidebar_save_label));

        demoShareSaveHeader.setText(getLanguageString(UALanguage.UALang.demo_save_label));

        demoShareSaveCodeText.setText(getLanguageString(UALanguage.UALang.demo_save_code_title_label));

        demoShareSaveInfo.setText(getLanguageString(UALanguage.UALang.demo_save_info_label));

        demoShareButton.setText(getLanguageString(UALanguage.UALang.demo_save_share_button_label));
        demoSaveButton.setText(getLanguageString(UALanguage.UALang.demo_save_save_button_label));
        demoTryAgainButton.setText(getLanguageString(UALanguage.UALang.demo_save_tryagain_button_label));
        // A missing code shows as "?". The value is uppercased only for display; shareEmail sends
        // the stored text unchanged, so a stored "ab12" shows as "AB12" here but appears as "ab12"
        // in the mail.
        demoShareSaveCode.setText(sPref.getString("code", "?").toUpperCase());

        demoShareSaveSeparator.setText(getResources().getString(R.string.demo_or_label));

        ((Template) getActivity()).getUaNavigation().hideUnitLoader();
    }

    /**
     * The three checks are separate ifs rather than else-ifs, but the ids are distinct, so at most
     * one branch runs per click.
     */
    @OnClick({R.id.demo_share_save_menu_share_button,
            R.id.demo_share_save_menu_save_button,
            R.id.demo_share_save_menu_tryagain_button})
    public void submit(View v) {

        if (v.getId() == R.id.demo_share_save_menu_share_button) {

            showShare();
        }

        if (v.getId() == R.id.demo_share_save_menu_save_button) {

            Fragment fragment = new UAFragDemoSaveForm();
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Adding the transaction to the back stack lets Back reverse the replace and bring
            // this screen back into the container.
            ft.addToBackStack(null);
            ft.replace(R.id.container, fragment);
            ft.commit();
        }

        if (v.getId() == R.id.demo_share_save_menu_tryagain_button) {

            UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.demo_alert_save_tryagain_title_label),
                    getLanguageString(UALanguage.UALang.demo_alert_save_tryagain_text_label),
                    getLanguageString(UALanguage.UALang.demo_alert_save_tryagain_button_label),
                    getResources().getString(R.string.demo_cancel_button_label),
                    new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Only a message whose arg1 equals 1 resets the model and restarts
                            // Demo. Any other value leaves the current screen as it is.
                            if (msg.arg1 == 1) {

                                getUAModel().resetUnitModelManager();

                                startActivity(new Intent(getActivity(), Demo.class));
                                // Finishing after startActivity takes the current activity off the
                                // stack, so Back from the new Demo screen does not return here.
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    private void shareTwitter() {

        JSONObject jsonShare = new JSONObject();

        // A missing "name" preference fills the placeholder with an empty string.
        String twitterMessage = getUALanguage().getStringWithPlaceholder(UALanguage.UALang.demo_share_twitter_label, new String[]{sPref.getString("name", "")});

        // A JSONException is only logged. TwitterShare still receives the object with whatever
        // keys were added before the failure.
        try {

            jsonShare.put("twitter_msg", twitterMessage);
            // Twitter and Facebook use the logo URL, while shareEmail uses the icon URL.
            jsonShare.put("twitter_image", getResourcesModel().getLogoUrl());

        } catch (JSONException e) {

            UALogger.logException(TAG, e);
        }

        new TwitterShare(getActivity()).shareDemo(jsonShare);
    }

    private void showShare() {

        String[] shareItemsList = new String[]
                {
                        getUALanguage().getString(UALanguage.UALang.images_alert_share_email),
                        getUALanguage().getString(UALanguage.UALang.images_alert_share_facebook),
                        getUALanguage().getString(UALanguage.UALang.images_alert_share_Twitter)
                };

        new MaterialDialog.Builder(getActivity())
                .title(UAModel.getInstance(getActivity()).getLanguage().getString(UALanguage.UALang.images_alert_share_title))
                .items(shareItemsList)
                .cancelable(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        dialog.dismiss();

                        // which is the position in shareItemsList, so the array order must match
                        // these cases: 0 email, 1 Facebook, 2 Twitter. Reordering either one sends
                        // a tap to the wrong share method.
                        switch (which) {

                            case 0:
                                shareEmail();
                                break;

                            case 1:
                                shareFacebook();
                                break;

                            case 2:
                                shareTwitter();
                                break;

                            // Any other index, including none selected, does nothing beyond the
                            // dismiss above.
                            default:
                                break;
                        }
                    }
                }).show();
    }

    private void shareEmail() {

        String logoUrl = UAModel.getInstance(getActivity()).getResourcesModel().getIconUrl();
        String subject = getUALanguage().getStringWithPlaceholder(UALanguage.UALang.demo_share_email_subject_label, new String[]{sPref.getString("name", "")});
        String content = getUALanguage().getStringWithPlaceholder(UALanguage.UALang.demo_share_email_text_label, new String[]{sPref.getString("name", "")});

        // Appends the code title and the raw code after two HTML line breaks. With no stored code,
        // the text ends with the title and a trailing space.
        content = content + "<br/><br/>" + getUALanguage().getString(UALanguage.UALang.demo_save_code_title_label) + " " + sPref.getString("code", "");

        new EmailShare(getActivity()).shareFromUrl(logoUrl, "plain/html", subject, content, null);
    }

    private void shareFacebook() {

        JSONObject jsonShare = new JSONObject();

        String shareName = getUALanguage().getStringWithPlaceholder(UALanguage.UALang.demo_share_facebook_name, new String[]{sPref.getString("name", "")});
        String shareCaption = getUALanguage().getString(UALanguage.UALang.demo_share_facebook_caption);
        String shareImage = UAModel.getInstance(getActivity()).getResourcesModel().getLogoUrl();
        String shareDescription = getUALanguage().getStringWithPlaceholder(UALanguage.UALang.demo_share_facebook_description, new String[]{sPref.getString("name", "")});


        // As in shareTwitter, a put failure is only logged, and FacebookShare receives the partly
        // filled object.
        try {

            jsonShare.put("name", shareName);
            jsonShare.put("caption", shareCaption);
            jsonShare.put("picture", shareImage);
            // The link comes from a string resource, not from the language strings used for the
            // other fields.
            jsonShare.put("link", getResources().getString(R.string.obbetix_url));
            jsonShare.put("description", shareDescription);

        } catch (JSONException e) {

            UALogger.logException(TAG, e);
        }

        new FacebookShare(getActivity()).shareDemo(jsonShare);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass call and sets every bound view field back to null. Code that
        // touches those fields after the view is destroyed meets null.
        ButterKnife.reset(this);
    }
}
