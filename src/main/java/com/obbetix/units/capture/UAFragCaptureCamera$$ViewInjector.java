/*
 * Binds the camera screen's views onto a UAFragCaptureCamera: a processing overlay, the flip,
 * camera and menu buttons with their wrappers, a capture overlay and the surface view. The camera
 * button, the menu icon and the surface view each get a debouncing click listener that calls the
 * target's single onClick, so that method must tell them apart by the view passed in. Every lookup
 * is required, so a layout that lacks any of these ids fails when inject runs. reset nulls all
 * nine fields.
 */
package com.obbetix.units.capture;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragCaptureCamera$$ViewInjector<T extends com.obbetix.units.capture.UAFragCaptureCamera> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.processing_overlay, "field 'processingOverlay'");
    // The processing overlay is stored as a plain View without a cast, so a view of any type with
    // that id fits.
    target.processingOverlay = view;
    view = finder.findRequiredView(source, R.id.capture_flip_button, "field 'cameraFlipButton'");
    target.cameraFlipButton = finder.castView(view, R.id.capture_flip_button, "field 'cameraFlipButton'");
    view = finder.findRequiredView(source, R.id.capture_flip_button_wrapper, "field 'cameraFlipButtonWrapper'");
    target.cameraFlipButtonWrapper = finder.castView(view, R.id.capture_flip_button_wrapper, "field 'cameraFlipButtonWrapper'");
    view = finder.findRequiredView(source, R.id.capture_camera_button, "field 'cameraButton' and method 'onClick'");
    target.cameraButton = finder.castView(view, R.id.capture_camera_button, "field 'cameraButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.capture_camera_button_wrapper, "field 'cameraButtonWrapper'");
    target.cameraButtonWrapper = finder.castView(view, R.id.capture_camera_button_wrapper, "field 'cameraButtonWrapper'");
    view = finder.findRequiredView(source, R.id.menu_icon, "field 'menuIcon' and method 'onClick'");
    target.menuIcon = finder.castView(view, R.id.menu_icon, "field 'menuIcon'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_icon_wrapper, "field 'menuIconWrapper'");
    target.menuIconWrapper = finder.castView(view, R.id.menu_icon_wrapper, "field 'menuIconWrapper'");
    view = finder.findRequiredView(source, R.id.capture_overlay, "field 'overlay'");
    target.overlay = finder.castView(view, R.id.capture_overlay, "field 'overlay'");
    view = finder.findRequiredView(source, R.id.capture_surfaceview, "field 'surfaceView' and method 'onClick'");
    target.surfaceView = finder.castView(view, R.id.capture_surfaceview, "field 'surfaceView'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears every reference that inject set, including those without listeners, so the target keeps
   * no views after teardown.
   */
  @Override public void reset(T target) {
    target.processingOverlay = null;
    target.cameraFlipButton = null;
    target.cameraFlipButtonWrapper = null;
    target.cameraButton = null;
    target.cameraButtonWrapper = null;
    target.menuIcon = null;
    target.menuIconWrapper = null;
    target.overlay = null;
    target.surfaceView = null;
  }
}
