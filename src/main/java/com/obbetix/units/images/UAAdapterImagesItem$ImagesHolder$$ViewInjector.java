/*
 * Binds the thumbnail, its container and the progress wheel of an image cell onto an
 * ImagesHolder's fields by resource id. findRequiredView fails and names the quoted field if an id
 * is absent, castView converts the view to the field's type, and reset sets all three fields back
 * to null.
 */
package com.obbetix.units.images;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.motoport.R;

public class UAAdapterImagesItem$ImagesHolder$$ViewInjector<T extends UAAdapterImagesItem.ImagesHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.imagesThumb, "field 'imagesThumb'");
    target.imagesThumb = (ImageView) finder.castView(view, R.id.imagesThumb, "field 'imagesThumb'");
    view = (View) finder.findRequiredView(source, R.id.imagesThumbContainer, "field 'imagesThumbContainer'");
    target.imagesThumbContainer = (RelativeLayout) finder.castView(view, R.id.imagesThumbContainer, "field 'imagesThumbContainer'");
    view = (View) finder.findRequiredView(source, R.id.imagesProgressBar, "field 'progressDialog'");
    target.progressDialog = (ProgressWheel) finder.castView(view, R.id.imagesProgressBar, "field 'progressDialog'");
  }

  @Override public void reset(final T target) {
    target.imagesThumb = null;
    target.imagesThumbContainer = null;
    target.progressDialog = null;
  }
}
