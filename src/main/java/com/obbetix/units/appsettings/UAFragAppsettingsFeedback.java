/*
 * Settings screen where the user types free-text feedback and sends it to the server. onCreateView
 * inflates the layout, injects the two views, fills their texts from the language strings and
 * routes back presses to backPressed. A send tap with only whitespace shows an alert. Otherwise
 * sendFeedback posts the instance id, device id and message as JSON and waits for the result on a
 * Handler. On success it shows an alert, clears the field, and pops the back stack once the alert
 * is dismissed.
 */
package com.obbetix.units.appsettings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragAppsettingsFeedback  extends Unit{

    private static final String TAG = UAFragAppsettingsFeedback.class.getName();

    private final String
            INSTANCE_TAG = "instance_uid",
            DEVICE_TAG = "device_uid",
            FEEDBACK_TAG = "message",
            SUCCESS_TAG = "success";

    @InjectView(R.id.settings_feedback_edit)
    UAEditText feedbackEdit;
    @InjectView(R.id.settings_feedback_send)
    UAButton sendButton;

    public UAFragAppsettingsFeedback() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment machinery.
        rootView = inflater.inflate(R.layout.settings_feedback, container, false);

        // Must run before initUnit, which dereferences sendButton and feedbackEdit and would fail
        // on null fields.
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

    @OnClick(R.id.settings_feedback_send)
    public void OnClick(View v){
         // Trimming makes input such as "   " count as empty, so it gets the alert rather than a
         // request.
         if(!feedbackEdit.getText().toString().trim().equals("")) {
             sendFeedback();
         }else{
             // Passing null gives the alert no follow-up action when it is dismissed.
             UAMessage.showAlert(
                     getActivity(),
                     getLanguageString(UALang.settings_feedback_alert_empty_title),
                     getLanguageString(UALang.settings_feedback_alert_empty_text),
                     getLanguageString(UALang.settings_feedback_alert_empty_button_ok),
                     null
             );
         }
    }

    @Override
    protected void initUnit() {
        setUnitTitle(getUALanguage().getString(UALanguage.UALang.settings_main_general_label_feedback));
        sendButton.setText(getUALanguage().getString(UALanguage.UALang.settings_feedback_button_send));
        feedbackEdit.setHint(getUALanguage().getString(UALanguage.UALang.settings_feedback_textview_placeholder));
    }

    private void sendFeedback(){
        hideSoftKeyboard();

        // The callback receives the request outcome: arg1 equal to 1 means msg.obj holds the
        // parsed JSON reply, and any other value is handled as a server error.
        Handler feedbackHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.arg1 == 1){
                    JSONObject obj = (JSONObject)msg.obj;
                    try {
                        // getBoolean throws JSONException when the reply has no success key; that
                        // case is only logged below and shows no popup.
                        if(!obj.getBoolean(SUCCESS_TAG)){
                            ApiRequest.noSuccessRequestPopup(getActivity(), msg.obj);
                        }else{
                            UAMessage.showAlert(
                                    getActivity(),
                                    getLanguageString(UALang.settings_feedback_sent_successful_title),
                                    getLanguageString(UALang.settings_feedback_sent_successful_text),
                                    getLanguageString(UALang.settings_feedback_sent_successful_button_ok),
                                    new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            getActivity().getFragmentManager().popBackStack();
                                            return true;
                                        }
                                    })
                            );
                            // Clears the field right away, while the alert is still showing.
                            feedbackEdit.setText("");
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }
                }else{
                    ApiRequest.serverErrorPopup(getActivity());
                }

                return false;
            }
        });

        // The full endpoint is the base API URL string resource followed by the feedback path
        // resource.
        StringBuilder requestURL = new StringBuilder();
        requestURL.append(getResources().getString(R.string.base_api_url));
        requestURL.append(getResources().getString(R.string.send_feedback_url));

        try {
            JSONObject json = new JSONObject();
            String
                    instance = getUAModel().getInstanceUid(),
                    device = getUAModel().getDeviceUid();
            json.put(INSTANCE_TAG, instance);
            json.put(DEVICE_TAG, device);
            // Sends the text as typed, including any leading or trailing whitespace that the
            // emptiness check trimmed.
            json.put(FEEDBACK_TAG , feedbackEdit.getText().toString());

            // The reply arrives later on feedbackHandler, not as a return value.
            ApiRequest.makeRequestForResponse(
                    false,
                    requestURL.toString(),
                    getActivity(),
                    json,
                    "basic",
                    feedbackHandler
            );

        } catch (JSONException e) {
            // When building the JSON fails, no request is sent and the user sees no message.
            UALogger.logException(TAG, e);
        }
    }
}
