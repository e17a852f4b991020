/*
 * Shows the notification history from a remote API and lets the user select entries with
 * checkboxes, delete them in one batch request, and mark seen unread entries as read on leaving.
 * onCreateView injects the views, resolves the settings model and calls initUnit, which runs
 * getNotifications, setHandler and requestNotifications in that order; the response handler fills
 * notificationList and then calls initListView. Selection mode is tracked by selectedAmount,
 * areCheckboxesVisible, editPressed and each item's selected flag, and nothingSelected resets all
 * of them together. The back and navigation-menu callbacks either leave selection mode or send the
 * read request and exit.
 */
package com.obbetix.units.appsettings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.obbetix.MaterialMenu.MaterialMenuDrawable;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAFragAppsettingsNotifications extends Unit {
	private static final String TAG = UAFragAppsettingsNotifications.class
			.getName();
	@InjectView(R.id.notifications_list_view)
	ListView notificationListView;
	@InjectView(R.id.no_notifications_text)
	UATextView noNotificationsText;
	private MenuItem deleteButton, editButton, selectAllButton;
	private ArrayList<UAModelNotificationItem> notificationList;
	private UAAdapterAppsettingsNotification adapter;
	/**
	 * JSON keys shared by the request bodies and by the parsing of the fetch response.
	 */
	private final String SUCCESS_TAG = "success", NOTIFICATIONS_TAG = "notifications", NOTIFICATIONS_UIDS_TAG = "notification_uids", ISREAD_TAG = "is_read", MESSAGE_TAG = "message", UID_TAG = "uid", TIMESTAMP_TAG = "distribution_finished", INSTANCE_TAG = "instance_uid", DEVICE_TAG = "device_uid";
	/**
	 * Static, so these values outlive a single fragment instance; the delete and read requests
	 * reload device only when it is null or empty.
	 */
	private static String instance, device;
	private static Handler requestHandler;
	/**
	 * Number of items currently flagged selected; onItemClick, the long-press listener and
	 * selectAllNotifications keep it in step with the item flags, and nothingSelected sets it back
	 * to zero.
	 */
	private int selectedAmount = 0;
	private UAModelAppsettings sModel;
	/**
	 * editPressed marks selection mode entered through the edit button, where deselecting the last
	 * item keeps the mode open; notificationsSetRead makes the read request go out at most once
	 * per instance.
	 */
	private boolean areCheckboxesVisible = false, editPressed = false,
			notificationsSetRead = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_notifications, container,
				false);
		ButterKnife.inject(this, rootView);
		try {
			sModel = (UAModelAppsettings) getUnitModel();
		} catch (ClassCastException e) {
			UALogger.logException(TAG, e);
			sModel = (UAModelAppsettings) getUnitModelManager()
					.getUnitModelByType("appsettings");
		}

		changeEdgeEffectLollipop(getActivity(), notificationListView);
		
		setNavigationParams();

		setHasOptionsMenu(true);
		// initUnit only fetches when notificationList is null, so the network request is made only
		// while no list exists.
		initUnit();

		Handler menuButtonHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// In selection mode the menu button clears every selection and leaves the mode;
				// otherwise it sends the read request for a non-empty list and unregisters this
				// handler.
				if (areCheckboxesVisible) {
					for (UAModelNotificationItem notification : notificationList) {
						notification.setSelected(false);
					}
					nothingSelected();
				} else {
					if (notificationList != null
							&& !notificationList.isEmpty()) {
						setNotificationsRead();
					}

					((Template) getActivity()).getUaNavigation()
							.de_registerMenuPressedListener();
				}
			}

		};
		((Template) getActivity()).getUaNavigation().registerMenuPressedListener(menuButtonHandler);
		
		((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			
			@Override
			public void doBack() {
				// Mirrors the menu handler, but outside selection mode it also navigates back
				// after unregistering the menu listener.
				if (areCheckboxesVisible) {
					for (UAModelNotificationItem notification : notificationList) {
						notification.setSelected(false);
					}
					nothingSelected();
				} else {
					if (notificationList != null
							&& !notificationList.isEmpty()) {
						setNotificationsRead();
					}
					
					((Template) getActivity()).getUaNavigation().de_registerMenuPressedListener();
					backPressed();
				}				
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The item ids 1, 2 and 3 are the ones onOptionsItemSelected switches on; the order values
		// 0 to 2 fix the left-to-right placement.
		deleteButton = menu.add(0, 1, 0, getUALanguage().getString(
				UALanguage.UALang.settings_notification_button_delete));

		deleteButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		selectAllButton = menu
				.add(0,
						2,
						1,
						getUALanguage()
								.getString(
										UALanguage.UALang.settings_notifications_button_selectall));

		selectAllButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		editButton = menu.add(0, 3, 2, getUALanguage().getString(
				UALanguage.UALang.settings_account_button_edit));

		editButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		deleteButton
				.setIcon(getActionButtonDrawable(
						getString(R.string.ft_trash_bin),
						(int) getResources()
								.getDimension(R.dimen.menu_button_size_big)));
		selectAllButton.setIcon(getActionButtonDrawable(getString(R.string.ft_checkbox_empty)));
		editButton
				.setIcon(getActionButtonDrawable(getString(R.string.ft_edit)));

		// Delete and select-all stay hidden until selection mode starts, so only edit is visible
		// at first.
		deleteButton.setVisible(false);
		selectAllButton.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case 1:
			deleteSelectedNotifications();
			break;

		case 2:
			selectAllNotifications();
			break;

		case 3:
			// Edit enters selection mode only when there is at least one notification; it starts
			// with zero items selected.
			if (notificationList != null && !notificationList.isEmpty()) {
				editPressed = true;
				showCheckBoxes();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@OnItemClick(R.id.notifications_list_view)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UALogger.log(TAG,
				"Options: delete button visible: " + deleteButton.isVisible());

		// Toggling applies only in selection mode. For example, with selectedAmount at 1 and
		// editPressed false, deselecting the item drops the count to 0, and nothingSelected then
		// exits the mode and returns early.
		if (areCheckboxesVisible) {
			UAModelNotificationItem clickedItem = notificationList
					.get(position);

			if (clickedItem.isSelected()) {
				clickedItem.setSelected(false);
				selectedAmount--;
				if (selectedAmount <= 0 && !editPressed) {
					nothingSelected();
					return;
				}
			} else {
				clickedItem.setSelected(true);
				selectedAmount++;
			}

			setSelectedTitle();
			adapter.resetViewCount();
			adapter.notifyDataSetChanged();

		}
		// The button updates below run even outside selection mode, where selectedAmount is 0, so
		// delete is hidden there.
		if (selectedAmount >= 1) {
			deleteButton.setVisible(true);
		} else if (selectedAmount == 0) {
			deleteButton.setVisible(false);
		}
		
		// For example, with 3 items and all 3 selected, select-all shows the checked icon; any
		// lower count shows the empty box.
		if(selectedAmount == notificationList.size()) {
			selectAllButton.setIcon(getActionButtonDrawable(getString(R.string.ft_checkbox_checked)));
		} else {
			selectAllButton.setIcon(getActionButtonDrawable(getString(R.string.ft_checkbox_empty)));
		}
	}

	@Override
	protected void initUnit() {

		setUnitTitle(getUALanguage().getString(
				UALanguage.UALang.settings_main_notifications_label_history));

		// The list stays hidden until a successful fetch reaches initListView.
		notificationListView.setVisibility(View.GONE);
		if (notificationList == null) {
			getNotifications();
		}
	}

	private void noNotifications() {
		setHasOptionsMenu(false);
		if (editButton != null) {
			editButton.setVisible(false);
		}
		notificationListView.setVisibility(View.GONE);
		noNotificationsText.setText(getUALanguage().getString(
				UALanguage.UALang.settings_notifications_label_empty));
		noNotificationsText.setVisibility(View.VISIBLE);
	}

	private void setUnreadNotifications() {
		// The unread count is appended to the title, so an unread count of 3 gives the history
		// label followed by " (3)".
		if (notificationList != null && !notificationList.isEmpty()
				&& sModel.getUnread() > 0) {
			noNotificationsText.setVisibility(View.GONE);
			setUnitTitle(getUALanguage().getString(
					UALanguage.UALang.settings_main_notifications_label_history)
					+ " (" + sModel.getUnread() + ")");
		} else {
			setUnitTitle(getUALanguage().getString(
					UALanguage.UALang.settings_main_notifications_label_history));
		}
		// A null or empty list switches the screen to the empty-state text.
		if (notificationList == null || notificationList.isEmpty()) {
			noNotifications();
		}
	}

	private void initListView() {
		notificationListView.setVisibility(View.VISIBLE);
		if (notificationList == null) {
			notificationList = new ArrayList<UAModelNotificationItem>();
		}

		// The adapter is built around notificationList only once; later calls reuse it and only
		// turn the checkboxes off again.
		if (adapter == null) {
			adapter = new UAAdapterAppsettingsNotification(getActivity(),
					notificationList);
		}
		adapter.setWithCheckboxes(false);
		notificationListView.setAdapter(adapter);

		notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The adapter receives the current visible-row count on every scroll callback.
				adapter.setTotalVisible(visibleItemCount);
			}
		});

		notificationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				UAModelNotificationItem clickedItem = notificationList
						.get(position);
				// A long press starts selection mode with the pressed item already selected, but
				// only when nothing is selected and edit mode is off. It returns true in every
				// case, so the long press is always consumed.
				if (selectedAmount == 0 && !editPressed) {
					changeMenuIcon(1);
					clickedItem.setSelected(true);
					selectedAmount = 1;
					showCheckBoxes();
				}
				return true;
			}

		});
	}

	private void changeMenuIcon(int state) {
		// State 0 shows the arrow and state 1 shows the X; any other value leaves the icon
		// unchanged.
		switch (state) {
		case 0:
			((Template) getActivity()).getUaNavigation().changeMenuState(
					MaterialMenuDrawable.IconState.ARROW, true);
			break;
		case 1:
			((Template) getActivity()).getUaNavigation().changeMenuState(
					MaterialMenuDrawable.IconState.X, true);
			break;
		default:
			break;
		}
	}

	private void showCheckBoxes() {
		adapter.setWithCheckboxes(true);
		adapter.resetViewCount();
		adapter.notifyDataSetChanged();
		// The long-press path arrives with one item selected and shows delete at once, while the
		// edit path arrives with zero and keeps it hidden.
		if (selectedAmount >= 1) {
			deleteButton.setVisible(true);
		}

		selectAllButton.setVisible(true);

		editButton.setVisible(false);
		setSelectedTitle();
		areCheckboxesVisible = true;
		changeMenuIcon(1);
	}

	private void setSelectedTitle() {
		// The count is passed as the single placeholder value of the localized "number selected"
		// label.
		final String selectedString = "" + selectedAmount;
		setUnitTitle(getUALanguage()
				.getStringWithPlaceholder(
						UALanguage.UALang.settings_notifications_label_numberofselected,
						new String[] { selectedString }));
	}

	/**
	 * Removes all selected notifications from the list and makes a batch
	 * request to delete their UIDs. Calls nothingSelected() method after that.
	 */
	private void deleteSelectedNotifications() {
		// Selected items are collected first and removed in a second pass, because removing from
		// notificationList while iterating over it would throw ConcurrentModificationException.
		ArrayList<UAModelNotificationItem> deleteMe = new ArrayList<UAModelNotificationItem>();

		Iterator<UAModelNotificationItem> iterator = notificationList
				.iterator();
		while (iterator.hasNext()) {
			UAModelNotificationItem notification = iterator.next();
			if (notification.isSelected()) {
				deleteMe.add(notification);
			}
		}

		iterator = deleteMe.iterator();
		while (iterator.hasNext()) {
			UAModelNotificationItem notification = iterator.next();
			notificationList.remove(notification);
			// The local unread count drops by one for each deleted item that was still unread.
			if (!notification.isRead()) {
				sModel.decrementUnread();
			}

		}

		// The items are already gone from the local list when the request is sent; a failed
		// response only shows a popup and does not restore them.
		deleteNotificationsRequest(deleteMe);
		nothingSelected();
		if (notificationList.isEmpty()) {
			notificationListView.setVisibility(View.GONE);
		}
	}

	private void deleteNotificationsRequest(
			ArrayList<UAModelNotificationItem> deleteMe) {
		if (device == null || device.isEmpty()) {
			device = getUAModel().getDeviceUid();
		}

		Handler deleteHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// An arg1 of 1 means a response body arrived; any other value shows the
				// server-error popup.
				if (msg.arg1 == 1) {
					final JSONObject obj = (JSONObject) msg.obj;
					try {

						if (!obj.getBoolean(SUCCESS_TAG)) {
							ApiRequest.noSuccessRequestPopup(getActivity(),
									msg.obj);
						}

					} catch (JSONException e) {
						UALogger.logException(TAG, e);
					}

				} else {
					ApiRequest.serverErrorPopup(getActivity());
				}
				return false;
			}
		});

		// The endpoint is the base API URL followed by the delete path from resources.
		final StringBuilder notificationUrl = new StringBuilder();
		notificationUrl.append(getResources().getString(R.string.base_api_url));
		notificationUrl.append(getResources().getString(
				R.string.delete_notifications_url));

		try {
			final JSONObject json = new JSONObject();
			final JSONArray UIDArray = new JSONArray();

			// Request body: the array of UIDs under notification_uids, plus the device UID under
			// device_uid.
			for (UAModelNotificationItem removeNotification : deleteMe) {
				UIDArray.put(removeNotification.getNotificationUID());
			}

			json.put(NOTIFICATIONS_UIDS_TAG, UIDArray);
			json.put(DEVICE_TAG, device);

			ApiRequest.makeRequestForResponse(false,
					notificationUrl.toString(), getActivity(), json, "basic",
					deleteHandler);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	private void selectAllNotifications() {
		// The first pass checks whether every item is already selected; if so, the action clears
		// all selections, otherwise it selects the rest.
		boolean everythingIsSelected = true;

		Iterator<UAModelNotificationItem> iterator = notificationList
				.iterator();
		while (iterator.hasNext()) {
			UAModelNotificationItem notification = iterator.next();
			if (!notification.isSelected()) {
				everythingIsSelected = false;
			}
		}

		if (everythingIsSelected) {

			iterator = notificationList.iterator();
			while (iterator.hasNext()) {
				UAModelNotificationItem notification = iterator.next();
				notification.setSelected(false);
			}
			adapter.resetViewCount();
			adapter.notifyDataSetChanged();
			selectedAmount = 0;
			deleteButton.setVisible(false);
			selectAllButton.setIcon(getActionButtonDrawable(getString(R.string.ft_checkbox_empty)));
			setSelectedTitle();
			// When the mode came from a long press, clearing everything also leaves selection
			// mode; when it came from edit, the mode stays open with zero selected.
			if (!editPressed) {
				nothingSelected();
			}

		} else {
			deleteButton.setVisible(true);

			iterator = notificationList.iterator();
			while (iterator.hasNext()) {
				UAModelNotificationItem notification = iterator.next();
				if (!notification.isSelected()) {
					notification.setSelected(true);
					// Only newly selected items are counted, so with 5 items and 2 already
					// selected the count becomes 2 + 3 = 5.
					selectedAmount++;
				}
			}
			selectAllButton.setIcon(getActionButtonDrawable(getString(R.string.ft_checkbox_checked)));
			adapter.resetViewCount();
			adapter.notifyDataSetChanged();
			setSelectedTitle();
		}
	}

	private void nothingSelected() {
		deleteButton.setVisible(false);
		selectAllButton.setVisible(false);
		editButton.setVisible(true);
		editPressed = false;
		adapter.setWithCheckboxes(false);
		adapter.resetViewCount();
		adapter.notifyDataSetChanged();
		selectedAmount = 0;
		areCheckboxesVisible = false;
		// The title goes back to the history label with its unread count and the empty state is
		// re-checked before the icon returns to the arrow.
		setUnreadNotifications();
		changeMenuIcon(0);
	}

	/**
	 * Sets instance uid and device uid, then requests the notifications
	 */
	private void getNotifications() {
		// These static fields are reused later by requestNotifications and the delete and read
		// requests.
		instance = getUAModel().getInstanceUid();
		device = getUAModel().getDeviceUid();
		// A fresh list is created before the request so that the handler can append parsed items
		// to it.
		notificationList = new ArrayList<UAModelNotificationItem>();
		setHandler();
		requestNotifications();
	}

	private void setHandler() {
		requestHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					final JSONObject obj = (JSONObject) msg.obj;

					try {
						// An explicit unsuccessful response shows the empty state and stops
						// handling.
						if (!obj.getBoolean(SUCCESS_TAG)) {
							noNotifications();
							return false;
						}

					} catch (JSONException e) {
						// A response without a success key shows the empty state, but parsing of
						// the notifications array is still attempted.
						noNotifications();
						UALogger.logException(TAG, e);
					}

					try {
						final JSONArray notificationArray = obj
								.getJSONArray(NOTIFICATIONS_TAG);
						// Each entry needs message, is_read, distribution_finished as a long, and
						// uid; a malformed entry triggers the empty state and logging, but the
						// loop moves on to the next entry.
						for (int i = 0; i < notificationArray.length(); i++) {

							try {
								final JSONObject notification = notificationArray
										.getJSONObject(i);
								notificationList
										.add(new UAModelNotificationItem(
												notification
														.getString(MESSAGE_TAG),
												notification
														.getBoolean(ISREAD_TAG),
												notification
														.getLong(TIMESTAMP_TAG),
												notification
														.getString(UID_TAG)));
							} catch (JSONException e) {
								noNotifications();
								UALogger.logException(TAG, e);
							}
						}

						if (notificationList != null
								&& !notificationList.isEmpty()) {
							// The list is shown only when at least one entry was parsed; otherwise
							// the empty state stays.
							editButton.setVisible(true);
							setUnreadNotifications();
							initListView();
						} else {
							noNotifications();
						}
					} catch (JSONException e) {
						noNotifications();
						UALogger.logException(TAG, e);
					}
				} else {
					// Any arg1 other than 1 is treated as a failed request: the empty state is
					// shown along with the server-error popup.
					noNotifications();
					ApiRequest.serverErrorPopup(getActivity());
				}
				return false;
			}
		});
	}

	private void requestNotifications() {
		final StringBuilder notificationUrl = new StringBuilder();
		notificationUrl.append(getResources().getString(R.string.base_api_url));
		notificationUrl.append(getResources().getString(
				R.string.get_notifications_url));
		try {
			final JSONObject json = new JSONObject();
			// Request body: the instance UID and the device UID.
			json.put(INSTANCE_TAG, instance);
			json.put(DEVICE_TAG, device);
			ApiRequest.makeRequestForResponse(true, notificationUrl.toString(),
					getActivity(), json, "basic", requestHandler);
		} catch (JSONException e) {
			noNotifications();
			UALogger.logException(TAG, e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Leaving the screen sends the read request unless it was already sent.
		if (notificationList != null && !notificationList.isEmpty()) {
			setNotificationsRead();
		}
		// getActivity can be null during destruction, so the NullPointerException is caught and
		// logged.
		try {
			((Template) getActivity()).getUaNavigation().de_registerMenuPressedListener();
		} catch (NullPointerException e) {
			UALogger.logException(TAG, e);
		}
	}

	private void setNotificationsRead() {
		// The flag is set before any work is done, so even a call that sends nothing blocks every
		// later call.
		if (!notificationsSetRead) {
			notificationsSetRead = true;

			if (device == null || device.isEmpty()) {
				device = getUAModel().getDeviceUid();
			}

			Handler readHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Only a received but unsuccessful response shows a popup; any other arg1 is
					// ignored without a message.
					if (msg.arg1 == 1) {
						final JSONObject obj = (JSONObject) msg.obj;
						try {

							if (!obj.getBoolean(SUCCESS_TAG)) {
								ApiRequest.noSuccessRequestPopup(getActivity(),
										msg.obj);
							}

						} catch (JSONException e) {
							UALogger.logException(TAG, e);
						}

					}
					return false;
				}
			});

			final StringBuilder notificationUrl = new StringBuilder();
			notificationUrl.append(getResources().getString(
					R.string.base_api_url));
			notificationUrl.append(getResources().getString(
					R.string.set_notification_read_url));

			try {
				final JSONObject json = new JSONObject();
				final JSONArray UIDArray = new JSONArray();
				boolean doRequest = false;
				for (UAModelNotificationItem notification : notificationList) {
					// Only items that are both unread and seen qualify, and each one lowers the
					// local unread count before the request goes out. For example, 2 unread items
					// of which 1 is seen send one UID and decrement the count once.
					if (!notification.isRead() && notification.isSeen()) {
						UIDArray.put(notification.getNotificationUID());
						sModel.decrementUnread();
						doRequest = true;
					}
				}

				// No request is made when no item qualifies.
				if (doRequest) {
					json.put(NOTIFICATIONS_UIDS_TAG, UIDArray);
					json.put(DEVICE_TAG, device);
					ApiRequest.makeRequestForResponse(false,
							notificationUrl.toString(), getActivity(), json,
							"basic", readHandler);
				}

			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}

		}
	}

}
