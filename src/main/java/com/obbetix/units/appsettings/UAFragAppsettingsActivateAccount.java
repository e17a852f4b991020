/*
 * A settings screen where a user enters a client code to move an existing account onto this
 * device. An options-menu action (item id 1) and the keyboard's Go key both call activateUser; the
 * action is enabled only while the field holds text. activateUser posts the code and device uid to
 * the migrate endpoint. On success it stores the returned user and shows an alert. Dismissing that
 * alert either triggers a vouchers-and-deals refresh when a clientcard unit exists, or goes
 * straight back. Views are injected in onCreateView before initUnit, which reads them.
 */
package com.obbetix.units.appsettings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nispok.snackbar.Snackbar;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UnitItem;
import com.obbetix.model.UserModel;
import com.obbetix.model.UserVouchersAndDeals;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragAppsettingsActivateAccount extends Unit {

	/**
	 * Log tag passed to UALogger when JSON building or parsing fails.
	 */
	private static final String TAG = UAFragAppsettingsActivateAccount.class.getName();
	@InjectView(R.id.settingsActAcc_clientcode) UAEditText clientcodeValue;
	@InjectView(R.id.settingsActAcc_clientcode_tag) UATextView clientcodeTitle;
	@InjectView(R.id.settingsActAcc_forgot) UATextView forgotClientcode;
	/**
	 * Holds the menu item created in onCreateOptionsMenu, and stays null until then; the text
	 * watcher checks for that.
	 */
	private MenuItem activateButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
		rootView = inflater.inflate(R.layout.settings_activate_account, container, false);
		setNavigationParams();
		// Injection must come before initUnit, since setClientcodeSection and setForgotClientcode
		// dereference the injected fields.
		ButterKnife.inject(this, rootView);
		initUnit();
		return rootView;
	}

	@Override
	protected void initUnit() {
		setHasOptionsMenu(true);
		setUnitTitle(getUALanguage().getString(UALang.settings_account_retrieveaccount));
		setClientcodeSection();
		setForgotClientcode();
		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				UAFragAppsettingsActivateAccount.this.backPressed();
			}
		});
	}

	private void setClientcodeSection() {
		clientcodeTitle.setText(getLanguageString(UALang.settings_account_label_entercode));
		clientcodeTitle.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
		clientcodeValue.setHint(getLanguageString(UALang.settings_account_label_clientcard_subtitle));
		clientcodeValue.setTextColor(getActivity().getResources().getColor(R.color.ua_secondary));
		clientcodeValue.setEnabled(true);
		clientcodeValue.requestFocus();
		// Gives the keyboard a Go key, which the editor-action listener below maps to
		// activateUser.
		clientcodeValue.setImeOptions(EditorInfo.IME_ACTION_GO);
		clientcodeValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				// Edits made before the options menu exists are ignored here; onCreateOptionsMenu
				// starts the item disabled anyway.
				if (activateButton == null) return;
				// Whatever this sets is overwritten by afterTextChanged, which runs once the edit
				// is applied and decides by the final text length.
				if (start>0) {
					activateButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct)));
					activateButton.setEnabled(true);
				}
				else {
					activateButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct),false));
					activateButton.setEnabled(false);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enabled state follows the final text: an empty field disables the item and greys
				// its icon, and any character enables it.
				if (activateButton == null) return;
				if (s.length()>0) {
					activateButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct)));
					activateButton.setEnabled(true);
				}
				else {
					activateButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct),false));
					activateButton.setEnabled(false);
				}
			}
		});
		clientcodeValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Other action ids return false, so the widget's default handling still applies to
				// them.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					activateUser();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void setForgotClientcode() {
		forgotClientcode.setText(getLanguageString(UALang.settings_account_label_resendcode));
		forgotClientcode.setTextColor(Color.BLUE);
	}

	@OnClick(R.id.settingsActAcc_forgot)
	public void onClick(View v) {
		navigateTo(new UAFragAppsettingsRetrieveClientcode(), null, true, true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 1 is what onOptionsItemSelected checks to start activation.
		activateButton = menu.add(0, 1, 0, getUALanguage().getString(UALang.list_button_map_title));
		activateButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		activateButton.setEnabled(false);
		activateButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct), false));

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		int id = item.getItemId();

		if(id == 1) {
			activateUser();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	private void activateUser() {
		// Surrounding whitespace is dropped, so input of only spaces counts as empty and shows the
		// missing-input alert instead of a request.
		final String clientcode = clientcodeValue.getText().toString().trim();
		if (!clientcode.isEmpty()) {
			// Stays empty when no clientcard unit model exists, which later selects the path that
			// skips the vouchers refresh.
			String clientcardUid = "";
			UnitItem clientcard = getUnitModelManager().getUnitModelByType("clientcard");
			if (clientcard != null) clientcardUid = clientcard.getUid();

			final String mClientcardUid = clientcardUid;
			final UserVouchersAndDeals userVnD = UserVouchersAndDeals.getInstance(getActivity());

			// dispatchMessage is overridden rather than handleMessage because successAlert calls
			// dispatchMessage directly. The back navigation therefore runs at once in the dismiss
			// callback, not from the message queue.
			final Handler userActivatedHandler = new Handler() {
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					backPressed();
				}
			};

			final Handler updateVouchersAndDealsHandler = new Handler() {
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);

					// Passing userActivatedHandler makes the screen close only when the
					// vouchers-and-deals request reports back.
					userVnD.requestServerUpdate(userActivatedHandler, UserModel.getInstance(getActivity()).getUserUid(), mClientcardUid);
				}
			};

			final Handler activateUserHandler = new Handler() {
				public void handleMessage(Message msg) {

					// arg1 selects the outcome: 1 carries a JSONObject response, 0 a
					// failed-request payload for the popup, and any other value a generic server
					// error. A response whose "success" is false shows nothing.
					if (msg.arg1 == 1) {
						JSONObject response = (JSONObject) msg.obj;

						try {
							if (response.getBoolean("success")) {
								JSONObject user = response.getJSONObject("user");
								// The alert appears only if storing the returned user succeeds;
								// otherwise an error snackbar is shown and the screen stays open.
								if (UAUserRequest.setUser(getActivity(), user)) {
									if (!mClientcardUid.isEmpty()) {
										successAlert(updateVouchersAndDealsHandler);
									} else {
										successAlert(userActivatedHandler);
									}
								}
								else {
									UAMessage.showErrorSnackbar(getActivity(), getLanguageString(UALang.clientcard_qr_alert_fail_title), Snackbar.SnackbarDuration.LENGTH_LONG.getDuration());
								}
							}
						} catch (JSONException e) {
							UALogger.logException(TAG, e);
						}
					} else if (msg.arg1 == 0) {
						ApiRequest.noSuccessRequestPopup(getActivity(), msg.obj);
					} else {
						ApiRequest.serverErrorPopup(getActivity());
					}
				}
			};
			// Request body, e.g. input "  AB12 " becomes {"clientcode":"AB12","device_uid":…}. If
			// put throws, the exception is logged and the request is still sent with whatever
			// fields were set.
			JSONObject migrate_user = new JSONObject();
			try {
				migrate_user.put("clientcode", clientcode);
				migrate_user.put("device_uid", getUAModel().getDeviceUid());
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
			String url = getResources().getString(R.string.base_api_url) + getResources().getString(R.string.migrate_user_url);
			ApiRequest.makeRequestForResponse(true, url, getActivity(),
					migrate_user, "basic", activateUserHandler);
		} else {
			UAMessage.showAlert(getActivity(), getLanguageString(UALang.clientcard_alert_clientcode_invalid_title), getLanguageString(UALang.clientcard_alert_inputmissing_clientcode_text),
					getLanguageString(UALang.clientcard_alert_inputmissing_button_ok), null);
		}
	}

	/**
	 * Shows the success alert. When it is dismissed, a Message with arg1 = 1 is dispatched to the
	 * given handler, which drives the rest of the post-activation chain.
	 */
	private void successAlert(final Handler handler) {
		UAMessage.showAlert(
				getActivity(),
				getLanguageString(UALang.settings_account_retrieve_successful_title),
				getLanguageString(UALang.settings_account_retrieve_successful_text),
				getLanguageString(UALang.settings_account_retrieve_successful_button_ok),
				null).setOnDismissListener(
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Message msg = new Message();
						msg.arg1 = 1;
						// The null check lets callers pass no follow-up action.
						if (handler != null) handler.dispatchMessage(msg);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the keyboard opened by the focused client-code field, then clears the injected
		// view fields.
		hideSoftKeyboard();
		ButterKnife.reset(this);
	}
}
