/*
 * Binds the capture preview screen's views to fields on the target and wires up their clicks.
 * inject looks up each view by resource id, casts it to the field's type and stores it, and reset
 * clears those same fields. The redo, share and menu icon views all send their clicks to the
 * target's single onClick, which must tell them apart by the view it receives. Call inject once
 * the layout exists, and call reset when the views go away so the target stops holding them.
 */
package com.obbetix.units.capture;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.Fontastic;
import com.obbetix.motoport.R;

public class UAFragCapturePreview$$ViewInjector<T extends UAFragCapturePreview> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent from the source,
        // so every bound id must exist in the inflated layout.
        view = (View) finder.findRequiredView(source, R.id.capture_redo_button, "field 'redoButton' and method 'onClick'");
        target.redoButton = (Fontastic) finder.castView(view, R.id.capture_redo_button, "field 'redoButton'");
        // The debouncing listener drops a click that arrives while an earlier click is still being
        // handled, so rapid taps run onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.capture_redo_button_wrapper, "field 'redoButtonWrapper'");
        target.redoButtonWrapper = (RelativeLayout) finder.castView(view, R.id.capture_redo_button_wrapper, "field 'redoButtonWrapper'");
        view = (View) finder.findRequiredView(source, R.id.capture_share_button, "field 'shareButton' and method 'onClick'");
        target.shareButton = (Fontastic) finder.castView(view, R.id.capture_share_button, "field 'shareButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.capture_share_button_wrapper, "field 'shareButtonWrapper'");
        target.shareButtonWrapper = (RelativeLayout) finder.castView(view, R.id.capture_share_button_wrapper, "field 'shareButtonWrapper'");
        view = (View) finder.findRequiredView(source, R.id.menu_icon, "field 'menuIcon' and method 'onClick'");
        target.menuIcon = (Fontastic) finder.castView(view, R.id.menu_icon, "field 'menuIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.menu_icon_wrapper, "field 'menuIconWrapper'");
        target.menuIconWrapper = (RelativeLayout) finder.castView(view, R.id.menu_icon_wrapper, "field 'menuIconWrapper'");
        view = (View) finder.findRequiredView(source, R.id.capture_preview, "field 'preview'");
        target.preview = (ImageView) finder.castView(view, R.id.capture_preview, "field 'preview'");
    }

    /**
     * Nulls each field that inject sets, one for one, so a field added to inject must also be
     * cleared here.
     */
    @Override public void reset(T target) {
        target.redoButton = null;
        target.redoButtonWrapper = null;
        target.shareButton = null;
        target.shareButtonWrapper = null;
        target.menuIcon = null;
        target.menuIconWrapper = null;
        target.preview = null;
    }
}
