/*
 * Finds the required VideoView with id video_detail_view in the source and assigns it to the
 * fragment's videoView field; reset nulls that field again.
 */
package com.obbetix.units.videos;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragVideoDetail$$ViewInjector<T extends com.obbetix.units.videos.UAFragVideoDetail> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_detail_view, "field 'videoView'");
    target.videoView = (VideoView) finder.castView(view, R.id.video_detail_view, "field 'videoView'");
  }

  @Override public void reset(T target) {
    target.videoView = null;
  }
}
