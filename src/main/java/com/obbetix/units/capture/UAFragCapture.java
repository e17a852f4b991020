/*
 * Shows the capture unit's intro screen: a message and a camera icon button, both drawn in white.
 * onCreate resolves the unit's model first, and onCreateView then inflates the layout, binds the
 * views and runs initUnit, which needs both the model and the bound views. Tapping the button
 * opens UAFragCaptureCamera only when the device reports a camera and a network is available;
 * otherwise it shows an alert. A touch listener darkens the icon while it is pressed but does not
 * consume the touch, so the click still fires.
 */
package com.obbetix.units.capture;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

@SuppressWarnings("ALL")
public class UAFragCapture extends Unit {

    public static final String UNIT_TYPE = "capture";
    private static final String TAG = UAFragCapture.class.getName();
    @InjectView(R.id.capture_next_button)
    Fontastic nextButton;
    @InjectView(R.id.capture_text)
    UATextView captureText;
    private UAModelCapture captureModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the assigned model is not a UAModelCapture, the cast throws and the catch below
            // fetches the capture model by UNIT_TYPE instead.
            captureModel = (UAModelCapture) getUnitModel();
        } catch (ClassCastException e) {
            UALogger.logException(TAG, e);
            captureModel = (UAModelCapture) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.capture_unit, container, false);
        // This must come before initUnit, which writes to captureText and nextButton through these
        // bindings.
        ButterKnife.inject(this, rootView);

        // Indicate to main activity to show the navigation buttons
        setNavigationParams();

        // Unit specific view setup
        initUnit();

        //Hide the loading indicator for this unit (might have been displayed by the previous unit)
        ((Template) getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @OnClick(R.id.capture_next_button)
    public void onClick(View view) {
        // The camera check runs before the network check, so a device without a camera gets the
        // camera alert even when it is offline.
        if (hasCamera()) {
            if (UANetwork.isAvailable(getActivity())) {
                navigateTo(new UAFragCaptureCamera(), null, true, true);
            } else {
                UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.general_alert_noconnection_title), getLanguageString(UALanguage.UALang.general_alert_noconnection_text), getLanguageString(UALanguage.UALang.general_alert_noconnection_button_ok), null);
            }
        } else {
            this.noCamera();
        }
    }

    /**
     * Sends the activity's back press to this unit's backPressed, then fills in the text, the
     * button and the background; onCreateView calls it only after the views are bound.
     */
    protected void initUnit() {
        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

        setText();
        setNextButton();
        setBackground();
    }

    private void setText() {
        captureText.setText(captureModel.getMessage());
        captureText.setTextColor(getResources().getColor(R.color.white));
    }

    private void setNextButton() {
        nextButton.setText(getString(R.string.icon_camera));
        nextButton.setTextSize(80);
        nextButton.setTextColor(getResources().getColor(R.color.white));
        // This runs alongside the click listener set by the injector; because the touch listener
        // returns false, taps still reach onClick.
        nextButton.setOnTouchListener(new OnActionButtonTouchListener(nextButton));
    }

    private void noCamera() {
        UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.capture_camera_functionality_alert_title), getLanguageString(UALanguage.UALang.capture_camera_functionality_alert_text), getLanguageString(UALanguage.UALang.capture_camera_functionality_alert_button_ok), null);
    }

    private boolean hasCamera() {
        return getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    private class OnActionButtonTouchListener implements View.OnTouchListener {

        private Fontastic text;
        private int fgPressedColor;
        private int fgDefaultColor;

        public OnActionButtonTouchListener(Fontastic text) {
            this.text = text;
            this.fgDefaultColor = getResources().getColor(R.color.white);
            this.fgPressedColor = getResources().getColor(R.color.dark_grey);
            text.setTextColor(fgDefaultColor);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A button that is not clickable keeps its current color whatever the touch does.
            if (text.isClickable()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    text.setTextColor(this.fgPressedColor);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // keep the pressed color while the finger moves
                } else {
                    // Any action other than down or move, such as up or cancel, restores the
                    // default white.
                    text.setTextColor(fgDefaultColor);
                }
            }
            // Returning false leaves the event unconsumed, so the view's own press and click
            // handling still runs.
            return false;
        }
    }


}
