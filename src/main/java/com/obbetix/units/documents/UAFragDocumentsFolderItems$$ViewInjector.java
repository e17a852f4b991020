/*
 * Binds the folder grid, the empty-list label and the processing overlay from the inflated layout
 * into the documents folder screen, and sends grid taps to its position-based click handler. reset
 * clears the same three fields.
 */
package com.obbetix.units.documents;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

// Generated code from Butter Knife. Do not modify!
public class UAFragDocumentsFolderItems$$ViewInjector<T extends com.obbetix.units.documents.UAFragDocumentsFolderItems> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The grid view is looked up once and used for both the field and the click listener, so a
    // missing grid stops binding here.
    view = finder.findRequiredView(source, R.id.media_gridview, "field 'folderGrid' and method 'onItemClick'");
    target.folderGrid = finder.castView(view, R.id.media_gridview, "field 'folderGrid'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          // Only the tapped position is passed on; the parent, row view and row id arguments are
          // dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.media_no_items_label, "field 'noItemsText'");
    target.noItemsText = finder.castView(view, R.id.media_no_items_label, "field 'noItemsText'");
    view = finder.findRequiredView(source, R.id.processing_overlay, "field 'processingOverlay'");
    target.processingOverlay = view;
  }

  @Override public void reset(T target) {
    target.folderGrid = null;
    target.noItemsText = null;
    target.processingOverlay = null;
  }
}
