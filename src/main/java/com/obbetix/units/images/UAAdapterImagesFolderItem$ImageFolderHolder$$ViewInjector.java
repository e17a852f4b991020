/*
 * Binds the four views of an image-folder row onto an ImageFolderHolder's fields by resource id,
 * and clears them again. inject finds each view with findRequiredView, which fails and names the
 * quoted field if the id is absent from the layout, then casts it to the field's type. reset sets
 * each field back to null so the holder no longer refers to the views.
 */
package com.obbetix.units.images;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAAdapterImagesFolderItem$ImageFolderHolder$$ViewInjector<T extends UAAdapterImagesFolderItem.ImageFolderHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.images_folder_thumb, "field 'imagesFolderThumb'");
    target.imagesFolderThumb = (ImageView) finder.castView(view, R.id.images_folder_thumb, "field 'imagesFolderThumb'");
    view = (View) finder.findRequiredView(source, R.id.images_folder_name, "field 'imagesFolderName'");
    target.imagesFolderName = (UATextView) finder.castView(view, R.id.images_folder_name, "field 'imagesFolderName'");
    view = (View) finder.findRequiredView(source, R.id.images_folder_count, "field 'imagesFolderCount'");
    target.imagesFolderCount = (UATextView) finder.castView(view, R.id.images_folder_count, "field 'imagesFolderCount'");
    view = (View) finder.findRequiredView(source, R.id.folderProgressBar, "field 'folderProgrBar'");
    target.folderProgrBar = (ProgressWheel) finder.castView(view, R.id.folderProgressBar, "field 'folderProgrBar'");
  }

  @Override public void reset(final T target) {
    target.imagesFolderThumb = null;
    target.imagesFolderName = null;
    target.imagesFolderCount = null;
    target.folderProgrBar = null;
  }
}
