package com.obbetix.units.appsettings;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAAdapterAppsettingsNotification$NotificationHolder$$ViewInjector<T extends UAAdapterAppsettingsNotification.NotificationHolder> implements ButterKnife.Injector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_date, "field 'date'");
    target.date = (UATextView) finder.castView(view, R.id.notification_date, "field 'date'");
    view = finder.findRequiredView(source, R.id.notification_time, "field 'time'");
    target.time = (UATextView) finder.castView(view, R.id.notification_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.notification_description, "field 'description'");
    target.description = (UATextView) finder.castView(view, R.id.notification_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.notification_checkbox, "field 'checkbox'");
    target.checkbox = (Fontastic) finder.castView(view, R.id.notification_checkbox, "field 'checkbox'");
    view = finder.findRequiredView(source, R.id.notification_checkbox_padding, "field 'checkboxPadding'");
    target.checkboxPadding = view;
    view = finder.findRequiredView(source, R.id.notification_text_padding, "field 'textPadding'");
    target.textPadding = view;
  }

  public void reset(T target) {
    target.date = null;
    target.time = null;
    target.description = null;
    target.checkbox = null;
    target.checkboxPadding = null;
    target.textPadding = null;
  }
}
