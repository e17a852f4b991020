/*
 * Binds the markup fragment's three view fields to views from its inflated layout, and clears them
 * again when the fragment releases its views.
 */
package com.obbetix.units.markup;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.motoport.R;

/**
 * Class for holding references to UI elements
 */
public class UAFragMarkup$$ViewInjector<T extends UAFragMarkup>
        implements ButterKnife.Injector<T> {

    /**
     * Each lookup names its field so that a missing view fails with a message naming that field,
     * and castView checks the view's type before assignment.
     */
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.wView = (WebView) finder.castView(finder.findRequiredView(source,
                R.id.mu_root, "field 'wView'"), R.id.mu_root, "field 'wView'");

        target.markupLoader = (View) finder.findRequiredView(source,
                R.id.processing_overlay, "field 'markupLoader'");

        target.progressWheel = (ProgressWheel) finder.castView((View) finder.findRequiredView(source,
                R.id.overlay_progresswheel, "field 'progressWheel'"), R.id.overlay_progresswheel, "field 'progressWheel'");
    }

    /**
     * Called through ButterKnife.reset in onDestroyView, so the fragment keeps no view references
     * once its view hierarchy is gone.
     */
    public void reset(T target) {
        target.wView = null;
        target.markupLoader = null;
        target.progressWheel = null;
    }
}
