/*
 * Binds the email field and its label on the retrieve-client-code screen to the fragment's fields.
 * inject looks up each id in the source as a required view and casts it to the field's type. reset
 * sets both fields back to null.
 */
package com.obbetix.units.appsettings;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragAppsettingsRetrieveClientcode$$ViewInjector<T extends UAFragAppsettingsRetrieveClientcode> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingsActAcc_email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.settingsActAcc_email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.settingsActAcc_email_tag, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.settingsActAcc_email_tag, "field 'titleView'");
  }

  @Override public void reset(T target) {
    target.emailView = null;
    target.titleView = null;
  }
}
