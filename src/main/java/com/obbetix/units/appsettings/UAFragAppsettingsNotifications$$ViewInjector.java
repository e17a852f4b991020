/*
 * Binds the notifications fragment's list view and empty-state text from a view source into its
 * fields, and forwards list item clicks to the fragment's onItemClick. reset nulls both fields, so
 * the fragment stops holding those views once its view is torn down.
 */
package com.obbetix.units.appsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragAppsettingsNotifications$$ViewInjector<T extends UAFragAppsettingsNotifications> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This single lookup supplies both the field and the click listener, so the listener is always
    // attached to the same list view that is stored in the field.
    view = finder.findRequiredView(source, R.id.notifications_list_view, "field 'notificationListView' and method 'onItemClick'");
    target.notificationListView = finder.castView(view, R.id.notifications_list_view, "field 'notificationListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.no_notifications_text, "field 'noNotificationsText'");
    target.noNotificationsText = finder.castView(view, R.id.no_notifications_text, "field 'noNotificationsText'");
  }

  @Override public void reset(T target) {
    target.notificationListView = null;
    target.noNotificationsText = null;
  }
}
