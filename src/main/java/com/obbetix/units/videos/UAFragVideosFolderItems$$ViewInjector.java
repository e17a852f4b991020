/*
 * Binds UAFragVideosFolderItems's empty-state text and list. inject requires both views in the
 * source, casts them to the field types, and registers a list click listener that forwards only
 * the clicked position to target.onItemClick. reset nulls the two fields but leaves the listener
 * on the list view.
 */
package com.obbetix.units.videos;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragVideosFolderItems$$ViewInjector<T extends com.obbetix.units.videos.UAFragVideosFolderItems> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videos_no_items, "field 'noItemsText'");
    target.noItemsText = (UATextView) finder.castView(view, R.id.videos_no_items, "field 'noItemsText'");
    view = finder.findRequiredView(source, R.id.media_list, "field 'videoFoldersList' and method 'onItemClick'");
    target.videoFoldersList = (ListView) finder.castView(view, R.id.media_list, "field 'videoFoldersList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is used; the parent view, row view and row id are dropped.
          target.onItemClick(p2);
        }
      });
  }

  @Override public void reset(T target) {
    target.noItemsText = null;
    target.videoFoldersList = null;
  }
}
