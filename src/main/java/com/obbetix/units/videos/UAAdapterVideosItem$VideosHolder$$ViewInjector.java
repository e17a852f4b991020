/*
 * Connects a video row's layout to its holder fields. inject looks up the thumbnail, name,
 * description and progress wheel views by id in the source, casts each one to its field type and
 * stores it. The quoted field name labels ButterKnife's error if a view is absent or of the wrong
 * type. reset nulls the four fields, so the holder stops referring to those views.
 */
package com.obbetix.units.videos;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAAdapterVideosItem$VideosHolder$$ViewInjector<T extends UAAdapterVideosItem.VideosHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_thumb, "field 'videoThumb'");
    target.videoThumb = (ImageView) finder.castView(view, R.id.video_thumb, "field 'videoThumb'");
    view = finder.findRequiredView(source, R.id.video_name, "field 'videoName'");
    target.videoName = (UATextView) finder.castView(view, R.id.video_name, "field 'videoName'");
    view = finder.findRequiredView(source, R.id.video_description, "field 'videoDescription'");
    target.videoDescription = (UATextView) finder.castView(view, R.id.video_description, "field 'videoDescription'");
    view = finder.findRequiredView(source, R.id.video_progress, "field 'progressDialog'");
    target.progressDialog = (ProgressWheel) finder.castView(view, R.id.video_progress, "field 'progressDialog'");
  }

  @Override public void reset(final T target) {
    target.videoThumb = null;
    target.videoName = null;
    target.videoDescription = null;
    target.progressDialog = null;
  }
}
