/*
 * Binds the views of a video folder row to the holder's fields and clears them again. inject finds
 * each required view by id in the source and casts it to its field's type: the thumbnail image,
 * the name and count text views and the progress wheel. The quoted field name labels the error
 * ButterKnife raises when a view is missing or of another type. reset sets all four fields back to
 * null.
 */
package com.obbetix.units.videos;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAAdapterVideosFolderItem$VideoFolderHolder$$ViewInjector<T extends UAAdapterVideosFolderItem.VideoFolderHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_folder_thumb, "field 'videoFolderThumb'");
    target.videoFolderThumb = (ImageView) finder.castView(view, R.id.video_folder_thumb, "field 'videoFolderThumb'");
    view = finder.findRequiredView(source, R.id.video_folder_name, "field 'videoFolderName'");
    target.videoFolderName = (UATextView) finder.castView(view, R.id.video_folder_name, "field 'videoFolderName'");
    view = finder.findRequiredView(source, R.id.video_folder_count, "field 'videoFolderCount'");
    target.videoFolderCount = (UATextView) finder.castView(view, R.id.video_folder_count, "field 'videoFolderCount'");
    view = finder.findRequiredView(source, R.id.video_folder_progress, "field 'folderProgrBar'");
    target.folderProgrBar = (ProgressWheel) finder.castView(view, R.id.video_folder_progress, "field 'folderProgrBar'");
  }

  @Override public void reset(final T target) {
    target.videoFolderThumb = null;
    target.videoFolderName = null;
    target.videoFolderCount = null;
    target.folderProgrBar = null;
  }
}
