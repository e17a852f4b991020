/*
 * Binds the row_name view to the target's language field and the row_radio_button view to its
 * radioButton field. The finder reports an error naming the field when either view is missing.
 * reset nulls both fields again.
 */
package com.obbetix.units.appsettings;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAAdapterAppsettingsLanguage$LanguageHolder$$ViewInjector<T extends UAAdapterAppsettingsLanguage.LanguageHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_name, "field 'language'");
    target.language = finder.castView(view, R.id.row_name, "field 'language'");
    view = finder.findRequiredView(source, R.id.row_radio_button, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.row_radio_button, "field 'radioButton'");
  }

  @Override public void reset(T target) {
    target.language = null;
    target.radioButton = null;
  }
}
