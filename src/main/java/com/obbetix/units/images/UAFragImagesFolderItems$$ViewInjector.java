/*
 * Binds the grid and the empty label of the folder-images fragment and routes grid taps to its
 * onItemClick method. Reset clears both view fields but leaves the listener on the grid.
 */
package com.obbetix.units.images;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

/**
 * UAFragImagesFolderItems$$ViewInjector
 */
public class UAFragImagesFolderItems$$ViewInjector<T extends UAFragImagesFolderItems> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description strings appear only in the exception raised when a view is missing or
        // has the wrong type.
        view = finder.findRequiredView(source, R.id.media_gridview, "field 'imagesFoldersList' and method 'onItemClick'");
        target.imagesFoldersList = (GridView) finder.castView(view, R.id.media_gridview, "field 'imagesFoldersList'");
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3
                    ) {
                        // Only the tapped position is passed on; the parent, the view and the row
                        // id are dropped.
                        target.onItemClick(p2);
                    }
                });
        view = finder.findRequiredView(source, R.id.media_no_items_label, "field 'noImagesText'");
        target.noImagesText = (UATextView) finder.castView(view, R.id.media_no_items_label, "field 'noImagesText'");
    }

    @Override
    public void reset(T target) {
        target.imagesFoldersList = null;
        target.noImagesText = null;
    }
}
