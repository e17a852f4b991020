/*
 * Binds the PDF view from the inflated document layout into the viewer screen's pdfView field,
 * failing if the view is missing, and clears that field again on reset.
 */
package com.obbetix.units.documents;

import android.view.View;

import butterknife.ButterKnife;

import com.joanzapata.pdfview.PDFView;
import com.obbetix.motoport.R;

// Generated code from Butter Knife. Do not modify!
public class UAFragDocumentsViewer$$ViewInjector<T extends com.obbetix.units.documents.UAFragDocumentsViewer> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pdfview, "field 'pdfView'");
    target.pdfView = finder.castView(view, R.id.pdfview, "field 'pdfView'");
  }

  @Override public void reset(T target) {
    target.pdfView = null;
  }
}
