/*
 * Shows a contact form about one car and sends the entries to the server. initUnit reads the car
 * from the arguments, sets a hint on each field, and makes the send button call allFieldsValid and
 * then send. FIELD_IDS, FIELD_LABELS and FIELD_TAGS are indexed together, so index i in each
 * describes the same field. send builds a JSON body from the instance and device ids, the car
 * title and every field's trimmed text. It posts that body, and its handler either shows a success
 * snackbar and goes back, or shows an error snackbar.
 */
package com.obbetix.units.hexon;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nispok.snackbar.Snackbar;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail form about a car of the Hexon stock: the request is sent to the server.
 */
public class UAFragHexonEmail extends Unit {
	private static final String TAG = UAFragHexonEmail.class.getName();

	/**
	 * This array must stay the same length and order as FIELD_LABELS and FIELD_TAGS; adding a
	 * field means adding it at the same index in all three.
	 */
	private static final int[] FIELD_IDS = {R.id.hexon_email_title, R.id.hexon_email_name,
			R.id.hexon_email_preposition, R.id.hexon_email_surname, R.id.hexon_email_email,
			R.id.hexon_email_phone, R.id.hexon_email_comment};
	private static final UALang[] FIELD_LABELS = {UALang.catalog_hexon_contact_label_title,
			UALang.catalog_hexon_contact_label_name, UALang.catalog_hexon_contact_label_preposition,
			UALang.catalog_hexon_contact_label_surname, UALang.catalog_hexon_contact_label_email,
			UALang.catalog_hexon_contact_label_phone, UALang.catalog_hexon_contact_label_comment};
	/**
	 * These are the JSON keys sent with each field's text, in FIELD_IDS order.
	 */
	private static final String[] FIELD_TAGS = {"title", "name", "preposition", "surname", "email", "phone",
			"comment"};

	private UAModelHexonCar car;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		rootView = inflater.inflate(R.layout.hexon_email_view, container, false);

		setNavigationParams();

		rootView.setBackgroundColor(Color.WHITE);

		initUnit();

		return rootView;
	}

	@Override
	protected void initUnit() {
		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});

		// CAR_TAG is the key under which the caller passes the car; send also uses it as the JSON
		// key for the car title.
		car = getArguments().getParcelable(UAModelHexonCar.CAR_TAG);
		setUnitTitle(car.getTitle());

		for (int i = 0; i < FIELD_IDS.length; i++) {
			field(i).setHint(getLanguageString(FIELD_LABELS[i]));
		}

		UAButton sendButt = (UAButton)rootView.findViewById(R.id.hexon_email_send);
		sendButt.setText(getLanguageString(UALang.catalog_hexon_contact_send));
		sendButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allFieldsValid()) {
					send();
				}
			}
		});
	}

	private UAEditText field(int i) {
		return (UAEditText)rootView.findViewById(FIELD_IDS[i]);
	}

	/**
	 * The text is trimmed, so input made only of spaces counts as empty.
	 */
	private String text(int id) {
		return ((UAEditText)rootView.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Check the required fields; alert the first one that is missing or invalid.
	 */
	private boolean allFieldsValid() {
		UALang text = null, button = null;
		Pattern validEmailReg = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

		// Checks run in a fixed order: name, surname, email present, email valid, phone. The first
		// failure chooses the alert. Title, preposition and comment are optional.
		if (text(R.id.hexon_email_name).length() == 0) {
			text = UALang.catalog_hexon_contact_alert_name_missing_text;
			button = UALang.catalog_hexon_contact_alert_name_missing_button_ok;
		} else if (text(R.id.hexon_email_surname).length() == 0) {
			text = UALang.catalog_hexon_contact_alert_surname_missing_text;
			button = UALang.catalog_hexon_contact_alert_surname_missing_button_ok;
		} else if (text(R.id.hexon_email_email).length() == 0) {
			text = UALang.catalog_hexon_contact_alert_email_missing_text;
			button = UALang.catalog_hexon_contact_alert_email_missing_button_ok;
		} else if (!validEmailReg.matcher(text(R.id.hexon_email_email)).find()) {
			text = UALang.catalog_hexon_contact_alert_email_invalid_text;
			button = UALang.catalog_hexon_contact_alert_email_invalid_button_ok;
		} else if (text(R.id.hexon_email_phone).length() == 0) {
			text = UALang.catalog_hexon_contact_alert_phone_missing_text;
			button = UALang.catalog_hexon_contact_alert_phone_missing_button_ok;
		}

		// At most one alert is shown, for the first failing field.
		if (text != null) {
			UAMessage.showAlert(getActivity(), null, getLanguageString(text), getLanguageString(button), null);
		}
		return text == null;
	}

	/**
	 * Send the e-mail request about the car to the server.
	 */
	private void send() {
		hideSoftKeyboard();

		Handler sendHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				long duration = Snackbar.SnackbarDuration.LENGTH_LONG.getDuration();
				// Only arg1 1 counts as sent. Any other value shows the error snackbar and leaves
				// the form open with its input.
				if (msg.arg1 == 1) {
					UAMessage.showSnackbar(getActivity(), getLanguageString(UALang.catalog_hexon_contact_send_succeeded), duration);
					backPressed();
				} else {
					UAMessage.showErrorSnackbar(getActivity(), getLanguageString(UALang.catalog_hexon_contact_send_failed), duration);
				}
				return false;
			}
		});

		try {
			JSONObject json = new JSONObject();
			// Every FIELD_TAGS entry is sent, empty optional fields included.
			json.put("instance_uid", getUAModel().getInstanceUid());
			json.put("device_uid", getUAModel().getDeviceUid());
			json.put(UAModelHexonCar.CAR_TAG, car.getTitle());
			for (int i = 0; i < FIELD_IDS.length; i++) {
				json.put(FIELD_TAGS[i], text(FIELD_IDS[i]));
			}

			// The URL is the base API URL followed by the Hexon email path, both from resources.
			ApiRequest.makeRequestForResponse(true,
					getResources().getString(R.string.base_api_url) + getResources().getString(R.string.hexon_email_url),
					getActivity(), json, "basic", sendHandler);

		} catch (JSONException e) {
			// On a JSON error nothing is sent and the user gets no message.
			UALogger.logException(TAG, e);
		}
	}
}
