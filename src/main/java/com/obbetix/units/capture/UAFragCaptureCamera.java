/*
 * Runs a full-screen photo screen. It opens a device camera into a SurfaceView, lays a watermark
 * image loaded with Picasso over the preview, and follows the device's physical orientation to
 * turn the icons and the watermark. When a picture is taken, the JPEG bytes go to a background
 * task. That task rotates the photo, draws the overlay onto it, writes a JPEG to external storage
 * and opens the preview fragment. Several fields are shared across these paths: camera, inPreview,
 * currentCameraId, mOrientation, pictureOrientation and takingPicture. onCreate reads the model,
 * onCreateView runs initUnit, onResume opens the camera and the orientation listener, and onPause
 * closes them.
 */
package com.obbetix.units.capture;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.HackyDrawerLayout;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.navigation.NavigationDrawerFragment;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.bozho.easycamera.DefaultEasyCamera;
import net.bozho.easycamera.EasyCamera;
import net.bozho.easycamera.EasyCamera.CameraActions;
import net.bozho.easycamera.EasyCamera.Callbacks;
import net.bozho.easycamera.EasyCamera.PictureCallback;

public class UAFragCaptureCamera extends Unit implements SurfaceHolder.Callback {
	private static final String TAG = UAFragCaptureCamera.class.getName();
	/**
	 * Replaced by a newly opened camera on each startCamera and closed by stopCamera, so any call
	 * through it assumes startCamera has already run.
	 */
	private EasyCamera camera = null;
	private CameraActions actions;
	private PictureCallback callback;
	/**
	 * Holds a CameraInfo facing constant. The same value is passed to DefaultEasyCamera.open as
	 * the camera index and decides which rotation the image task applies.
	 */
	private int currentCameraId;
	/**
	 * True only between a preview start that succeeded and stopCamera. The tap-to-focus handler,
	 * stopCamera and onResume test it.
	 */
	private boolean inPreview;
	private OrientationEventListener mOrientationEventListener;
	/**
	 * One of the ORIENTATION_* codes, or -1 before the first sensor reading.
	 */
	private int mOrientation = -1;
	/**
	 * Copy of mOrientation taken at the moment of capture, so the saved image is turned to match
	 * how the device was held, even if it moves while the task runs.
	 */
	private int pictureOrientation = -1;
	/**
	 * Angle in degrees that the icons were last animated to: 0, 90, 180 or -90. It is the start
	 * angle of the next icon rotation.
	 */
	private int newLastRotateOrientation = 0;
	/**
	 * Last overlay angle applied when only one of portrait or landscape is enabled. It stops the
	 * same rotation from reloading the watermark.
	 */
	private int overlayRotation = 0;
	private PackageManager pkgManager;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Set while a capture is in progress. rotateOverlay then leaves the overlay alone, so the
	 * image merged into the photo matches what was on screen.
	 */
	private boolean takingPicture = false;
	private boolean hasLandscape = false;
	private boolean hasPortrait = false;
	/**
	 * Marks that the drawer listener stopped the camera, so onDrawerClosed restarts it only in
	 * that case.
	 */
	private boolean drawerOpened = false;
	/**
	 * Display rotation as a Surface.ROTATION_* constant, read once in onCreate. It shifts sensor
	 * degrees into the natural frame of the device.
	 */
	private int defaultRotation = 0;

	/**
	 * Codes stored in mOrientation and pictureOrientation. They are only compared with each other
	 * and never used as degrees.
	 */
	private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	private static final int ORIENTATION_PORTRAIT_INVERTED = 3;
	private static final int ORIENTATION_LANDSCAPE_NORMAL = 2;
	private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

	private UAModelCapture captureModel;
	@InjectView(R.id.capture_camera_button) Fontastic cameraButton;
	@InjectView(R.id.capture_camera_button_wrapper) RelativeLayout cameraButtonWrapper;
	@InjectView(R.id.capture_flip_button) Fontastic cameraFlipButton;
	@InjectView(R.id.capture_flip_button_wrapper) RelativeLayout cameraFlipButtonWrapper;
	@InjectView(R.id.capture_surfaceview) SurfaceView surfaceView;
	@InjectView(R.id.capture_overlay) CaptureImageView overlay;
	@InjectView(R.id.processing_overlay) View processingOverlay;
	@InjectView(R.id.menu_icon) Fontastic menuIcon;
	@InjectView(R.id.menu_icon_wrapper) RelativeLayout menuIconWrapper;

	private SurfaceHolder surfaceHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the screen goes full screen. Every later orientation reading is offset by
		// this value.
		defaultRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
		hideStatusBar(true);
		// Get a handle to the Model
		try {
			// If the unit model is not a capture model, the cast fails, the exception is logged,
			// and the model registered under the type "capture" is used instead.
			captureModel = (UAModelCapture) getUnitModel();
		} catch (ClassCastException e) {
			UALogger.logException(TAG, e);
			captureModel = (UAModelCapture) getUnitModelManager().getUnitModelByType("capture");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.capture_camera, container, false);
		// Views must be injected before initUnit, because initUnit and its helpers touch the
		// injected views right away.
		ButterKnife.inject(this, rootView);
		initUnit();
		((Template) getActivity()).getUaNavigation().hideUnitLoader();
		return rootView;
	}

	/**
	 * Toggles FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN as a pair, so one never stays set
	 * against the other.
	 */
	private void hideStatusBar(boolean hide) {
		if (hide) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	@OnClick({R.id.capture_surfaceview, R.id.capture_camera_button, R.id.menu_icon})
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
			case R.id.capture_camera_button:
				takePicture();
				break;
			case R.id.capture_surfaceview:
				// Tap to focus works only while the preview runs and the device reports autofocus.
				// Both the surface and the shutter button are disabled until focusing ends, so a
				// capture cannot start mid-focus.
				if(inPreview && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
					surfaceView.setClickable(false);
					cameraButton.setClickable(false);
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							surfaceView.setClickable(true);
							cameraButton.setClickable(true);
							// Clears the focus lock after each tap, so a continuous focus mode set
							// in startCamera can take over again.
							camera.cancelAutoFocus();
						}
					});
                }
				break;
			case R.id.menu_icon:
				// With an empty back stack the icon toggles the navigation drawer. Otherwise it
				// acts as back and pops the top fragment.
				if (getActivity().getFragmentManager().getBackStackEntryCount() == 0) {
					if(NavigationDrawerFragment.isDrawerOpen()) {
						mNavigationDrawerFragment.closeDrawer();
					} else {
						// The surface is hidden before the drawer opens. onDrawerClosed makes it
						// visible again.
						surfaceView.setVisibility(View.INVISIBLE);
						mNavigationDrawerFragment.openDrawer();
					}
				} else {
					getActivity().getFragmentManager().popBackStack();
				}
			break;
		}
	}

	@Override
	protected void initUnit() {
		// Order matters here. The model flags must be read before setIcons uses hasPortrait and
		// hasLandscape, and the picture callback must exist before any capture.
		takingPicture = false;
		((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});
		checkPortraitAndLandscape();
		setProcessingOverlay();
		createCallback();
		pkgManager = getActivity().getPackageManager();
		// Without a camera feature, only the alert is shown. The listener, the surface holder and
		// the icons are never set up, which is why onResume and onPause return early in this case.
		if (!hasCamera()) noCamera();
		else {
			setIcons();
			setOrientationListener();
			inPreview = false;
			// Capture always starts on the back camera. flipCamera toggles between back and front.
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			surfaceHolder = surfaceView.getHolder();
			// Registering the callback makes surfaceChanged start the preview on this holder and
			// attach the flip button's click handler.
			surfaceHolder.addCallback(this);
		}
	}

	private void checkPortraitAndLandscape() {
		hasPortrait = captureModel.hasPortrait();
		hasLandscape = captureModel.hasLandscape();
	}

	/**
	 * Sets the processing overlay
	 */
	private void setProcessingOverlay() {
		// Hidden until takePicture shows it. Because it is clickable, it absorbs touches on the
		// controls beneath it while a photo is processed.
		processingOverlay.setVisibility(View.GONE);
		processingOverlay.setClickable(true);
		processingOverlay.setBackgroundColor(getResources().getColor(R.color.
			transparent));
		ProgressWheel progressWheel = (ProgressWheel) processingOverlay.findViewById(R.id.overlay_progresswheel);
		progressWheel.setVisibility(View.GONE);
	}

	/**
	 * Creates the picture callback
	 */
	private void createCallback() {
		callback = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, CameraActions actions) {
				// The JPEG bytes are decoded, rotated, merged and saved on a background thread, so
				// the UI thread does not do this work.
				new processImageTask().execute(data);
			}
		};
	}

	/**
	 * Returns if a camera is present on the device
	 * @return if a camera is present
	 */
	private boolean hasCamera() {
		return pkgManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * No camera functionality message
	 */
	private void noCamera() {
		// Alert that the device does not have camera functionality
		UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.capture_camera_functionality_alert_title), getLanguageString(UALanguage.UALang.capture_camera_functionality_alert_text), getLanguageString(UALanguage.UALang.capture_camera_functionality_alert_button_ok), new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				getFragmentManager().popBackStack();
				return false;
			}
		}));
	}

    /**
     * Set all the font icons
     */
    private void setIcons() {
	    initMenu();
	    setCameraOverlay();
        setLoadingIcon();
	    setFlipCameraButton();
        // With fewer than two cameras there is nothing to flip to, so the flip button is removed
        // from the layout.
        if (Camera.getNumberOfCameras() < 2) {
            cameraFlipButton.setVisibility(View.GONE);
        }
    }
	/**
	 * Initialize the menu
	 */
	private void initMenu() {
		mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity().getFragmentManager().findFragmentById(R.id.fragment_drawer);
		menuIcon.setTextSize(30f);
		menuIcon.setTextColor(getResources().getColor(R.color.white));
		// When the model has a message, the icon shows an arrow instead of the burger. onResume
		// and onPause then skip the drawer listener.
		if(!captureModel.hasMessage()) {
			menuIcon.setText(getResources().getString(R.string.ft_burger_menu_outlined));
		} else {
			menuIcon.setText(getResources().getString(R.string.ft_arrow_outlined));
		}
		menuIcon.setOnTouchListener(new OnActionButtonTouchListener(menuIcon));
	}

	/**
	 * Sets the drawer options
	 * @param set boolean if set
	 */
	private void setDrawerOptions(boolean set) {
		// Passing true installs a listener that ties the camera's life to the drawer. Passing
		// false, from onPause, calls the drawer fragment's static setDrawerListener instead.
		if(set) {
			final HackyDrawerLayout mDrawerLayout = mNavigationDrawerFragment.getDrawerLayout();
			mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					// The drawer is unlocked while open, so it can be swiped shut. The camera is
					// released while the drawer covers the screen.
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					stopCamera();
					drawerOpened = true;
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					// The camera restarts only if onDrawerOpened stopped it. A close event without
					// an earlier open does not reopen it.
					if(drawerOpened) {
						startCamera();
						drawerOpened = false;
					}
					surfaceView.setVisibility(View.VISIBLE);
					// Locking closed means the drawer cannot be swiped open over the camera. Only
					// the menu icon opens it.
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}

				@Override
				public void onDrawerStateChanged(int newState) {
				}
			});
		} else {
			NavigationDrawerFragment.setDrawerListener();
		}
	}

	/**
	 * Method to set the capture overlay
	 */
	private void setCameraOverlay() {
		// Portrait takes priority: when both modes are enabled, only the portrait watermark is
		// loaded at start. Picasso's success callback turns the loading icon back into the shutter
		// icon.
		if(hasPortrait) {
			if(captureModel.getWatermark() != null && !captureModel.getWatermark().equals("")) {
				PicassoTools.clearCache(Picasso.with(getActivity()));
				Picasso.with(getActivity())
					.load(captureModel.getWatermark())
					.into(overlay, new Callback() {
						@Override
						public void onSuccess() {
							setCameraButton();
						}

						@Override
						public void onError() {
						}
					});
			} else {
				setCameraButton();
			}
		} else if(hasLandscape) {
			if(captureModel.getLandscapeWatermark() != null && !captureModel.getLandscapeWatermark().equals("")) {
				PicassoTools.clearCache(Picasso.with(getActivity()));
				// The landscape watermark is loaded turned by 90 degrees, so it lines up with the
				// screen while the layout itself stays portrait.
				Picasso.with(getActivity())
					.load(captureModel.getLandscapeWatermark())
					.rotate(90f)
					.into(overlay, new Callback() {
						@Override
						public void onSuccess() {
							setCameraButton();
						}

						@Override
						public void onError() {
						}
					});
			} else {
				setCameraButton();
			}
		}
    }

    /**
     * Set the loading icon in the middle of the screen
     */
    private void setLoadingIcon() {
        // The button cannot be clicked while it shows the spinner. setCameraButton reverses this.
        cameraButton.setClickable(false);
	    cameraButton.setText(getResources().getString(R.string.ft_loading));
	    cameraButton.setTextSize(50f);
        cameraButton.setTextColor(getResources().getColor(R.color.white));
	    // Spins the loading glyph from 0 to 350 degrees around its own centre every 700 ms, at an
	    // even speed and without end, until setCameraButton clears the animation.
	    RotateAnimation anim = new RotateAnimation(0f, 350f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.
		    RELATIVE_TO_SELF, 0.5f);
	    anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
	    anim.setDuration(700);
        cameraButton.startAnimation(anim);
    }
    /**
     * Sets the icon for the middle options of the bottom of the screen
     */
    private void setCameraButton() {
		cameraButton.setClickable(true);
		cameraButton.clearAnimation();
	    cameraButton.setText(getResources().getString(R.string.icon_camera));
	    cameraButton.setTextSize(50f);
		cameraButton.setTextColor(getResources().getColor(R.color.white));
	    // Attaches a new touch listener each time this runs, which also resets the text colour to
	    // white.
	    cameraButton.setOnTouchListener(new OnActionButtonTouchListener(cameraButton));
    }

    /**
     * Sets the flip camera button icon
     */
    private void setFlipCameraButton() {
	    cameraFlipButton.setText(getResources().getString(R.string.icon_flip_camera));
	    cameraFlipButton.setTextSize(35f);
	    cameraFlipButton.setOnTouchListener(new OnActionButtonTouchListener(cameraFlipButton));
    }


	/**
     * Flips the camera from front to back or other way round
     */
	private void flipCamera() {
		// Both buttons are disabled while one camera is closed and the other opened, so neither a
		// second flip nor a capture can land on a closed camera.
		cameraFlipButton.setClickable(false);
		cameraButton.setClickable(false);
		stopCamera();
        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
		startCamera();
		cameraFlipButton.setClickable(true);
		cameraButton.setClickable(true);
	}

	/**
	 * Stops the camera
	 */
	private void stopCamera() {
		// Does nothing unless the preview is running, so calling it twice, for example from the
		// drawer and then from onPause, closes the camera only once.
		if (inPreview) {
			camera.stopPreview();
			camera.close();
			inPreview = false;
		}
	}

	/**
	 * Starts the camera
	 */
	private void startCamera() {
		// Opens the camera picked by currentCameraId. It picks a picture size to match the
		// display, then a preview size to match that picture, and focus and flash modes for the
		// back camera, before the preview starts.
		camera = DefaultEasyCamera.open(currentCameraId);
		camera.alignCameraAndDisplayOrientation(getActivity().getWindowManager());
		Camera.Parameters params = camera.getParameters();
			DisplayMetrics display = getResources().getDisplayMetrics();
		List<Size> sizes = params.getSupportedPictureSizes();
			Size optimalPictureSize = getOptimalPictureSize(sizes, display.widthPixels, display.heightPixels);
		List<Size> previewSizes = params.getSupportedPreviewSizes();
		// The preview size follows the picture's aspect ratio, so the framing on screen matches
		// what is captured.
		Size optimalPreviewSize = getOptimalPreviewSize(previewSizes, optimalPictureSize);
			params.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
		params.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
		// Focus and flash are set only for the back camera. The front camera keeps its default
		// parameters.
		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			// Focus
			if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
				List<String> focesModes = params.getSupportedFocusModes();
				boolean hasContinuousPicture = false;
				boolean hasAutoFocus = false;
				// Continuous-picture focus wins and ends the loop. Plain auto focus is used only
				// when the list does not contain continuous-picture focus.
				for (String s : focesModes) {
					if (s.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						hasContinuousPicture = true;
						break;
					}
					if (s.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
						hasAutoFocus = true;
					}
				}
				if(hasContinuousPicture) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if(hasAutoFocus) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
			}

			// Flash
			if (getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				// Is flash supported
				List<String> flashModes = params.getSupportedFlashModes();
				// If the list contains auto flash, it is selected. Otherwise the flash mode is
				// left unchanged.
				for (String s : flashModes) {
					if (s.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					}
				}
			}
		}
		camera.setParameters(params);
		camera.enableShutterSound(true);
		try {
			// inPreview becomes true only if startPreview does not throw. After an IOException it
			// stays false, so the next onResume tries again.
			actions = camera.startPreview(surfaceHolder);
			inPreview = true;
		} catch (IOException e) {
			UALogger.logException(TAG, e);
		}
	}

	/**
	 * Gets the optimal picture size
	 * @param sizes list of sizes
	 * @param w phone width
	 * @param h phone height
	 * @return Size the optimal picture size
	 */
	private Size getOptimalPictureSize(List<Size> sizes, int w, int h) {
		// Keeps sizes whose width/height ratio is within 0.05 of the display's, then takes the one
		// whose height is nearest h. Example: display 1920x1080 gives ratio 1.777; of 1920x1080,
		// 1280x720 and 640x480, the first has height difference 0 and wins.
		double ASPECT_TOLERANCE = 0.05;
		double targetRatio = w / (double) h;
		if (sizes == null) return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// If no size has the right ratio, the ratio is ignored and the height nearest h wins.
		// Example: display 1080x1920 gives ratio 0.5625, so none of the sizes above match; height
		// 1080 is closest to 1920 and 1920x1080 is chosen.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Gets the optimal preview size
	 * @param sizes list of sizes
	 * @return Size the optimal preview size
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, Size pictureSize) {
		double ASPECT_TOLERANCE = 0.05;
		if (sizes == null) return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = 0;

		Point displaySize = new Point();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getSize(displaySize);

		double targetRatio = (double) pictureSize.width / pictureSize.height;

		// The target height is the shorter side of the display, whichever way it is held. Example:
		// 1080x1920 gives 1080, so a 1920x1080 picture leads to a 1920x1080 preview when the
		// camera offers one.
		targetHeight = (Math.min(displaySize.y, displaySize.x) > 0) ? Math.min(displaySize.y, displaySize.x) : displaySize.y;

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		if (optimalSize == null) {
			// When no preview size is within 0.05 of the picture ratio, the one with the nearest
			// ratio is used, whatever its height.
			optimalSize = getClosestSize(sizes, targetRatio);
		}

		return optimalSize;
	}

	/**
	 * Returns the first size with the smallest ratio difference; a later size with an equal
	 * difference does not replace it. An empty list returns null.
	 */
	private Size getClosestSize(List<Size> sizes, double targetRatio) {
		Size closestSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) < minDiff) {
				closestSize = size;
				minDiff = Math.abs(ratio - targetRatio);
			}
		}
		return closestSize;
	}

	/**
	 * Sets the orientation listener
	 */
	private void setOrientationListener() {
		mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Converts the sensor angle into the device's natural frame. Example: with a
				// display rotation of 90, a reading of 200 becomes 290.
				switch(defaultRotation) {
					case Surface.ROTATION_90:
						orientation += 90;
						break;
					case Surface.ROTATION_180:
						orientation += 180;
						break;
					case Surface.ROTATION_270:
						orientation -= 90;
						break;
				}

				// Only negative sums are wrapped. Example: a rotation of 270 turns a reading of 30
				// into -60, which then becomes 300.
				if (orientation < 0) {
					orientation += 360;
				}
				try{
					// hideActionBar runs on every reading. A NullPointerException from it is
					// logged so the orientation logic below still runs.
					hideActionBar();
				} catch(NullPointerException e) {
					UALogger.logException(TAG, e);
				}
				// Saves the old code and icon angle before the checks below change them. The
				// comparison at the end uses these saved values.
				int oldOrientation = mOrientation;
                int oldLastRotateOrientation = newLastRotateOrientation;

				/*
				 Orientation ranges in degrees:

	            Portrait			340 --- 40
	            Landscape Normal	230 --- 300
	            Reverse Portrait	140 --- 210
	            Landscape Inverted	 60 --- 120
				 */
                if (orientation < 340 && orientation >= 40) {
                    // Angles between the bands, such as 130 or 320, match no branch. mOrientation
                    // then keeps its last value, which stops the icons from flipping back and
                    // forth near a boundary.
                    if (orientation < 300 && orientation >= 230) {
                        if(mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                            mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                            newLastRotateOrientation = 90;
                        }
                    } else if (orientation < 210 && orientation >= 140) {
                        if(mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                            mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                            newLastRotateOrientation = 180;
                        }
                    } else if(orientation < 120 && orientation > 60) {
                        if(mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                            mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                            newLastRotateOrientation = -90;
                        }
                    }
                } else if(mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                    mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                    newLastRotateOrientation = 0;
                }

				// The icons and overlay are animated only when the orientation code really
				// changes, not on every sensor event.
				if(oldOrientation != mOrientation) {
				changeRotation(mOrientation, oldLastRotateOrientation);
			}
			}
		};
	}

	/**
	 * Changes the rotation of the buttons
	 * @param orientation int which orientation
	 * @param oldOrientation the previous icon rotation in degrees
	 */
	private void changeRotation(int orientation, int oldOrientation) {
			// Each orientation code maps to one icon angle, and all three button wrappers animate
			// from the previous angle to it. The overlay turns only when the matching mode is
			// enabled.
			switch(orientation) {
			case ORIENTATION_PORTRAIT_NORMAL:
			if(hasPortrait) rotateOverlay(true, 0);
			rotateIcon(oldOrientation, 0, cameraButtonWrapper);
			rotateIcon(oldOrientation, 0, cameraFlipButtonWrapper);
			rotateIcon(oldOrientation, 0, menuIconWrapper);
			break;
			case ORIENTATION_LANDSCAPE_NORMAL:
			if(hasLandscape) rotateOverlay(false, 0);
			rotateIcon(oldOrientation, 90, cameraButtonWrapper);
			rotateIcon(oldOrientation, 90, cameraFlipButtonWrapper);
			rotateIcon(oldOrientation, 90, menuIconWrapper);
			break;
			case ORIENTATION_PORTRAIT_INVERTED:
			if(hasPortrait) rotateOverlay(true, 180);
			rotateIcon(oldOrientation, 180, cameraButtonWrapper);
			rotateIcon(oldOrientation, 180, cameraFlipButtonWrapper);
			rotateIcon(oldOrientation, 180, menuIconWrapper);
			break;
			case ORIENTATION_LANDSCAPE_INVERTED:
			if(hasLandscape) rotateOverlay(false, 180);

			rotateIcon(oldOrientation, -90, cameraButtonWrapper);
			rotateIcon(oldOrientation, -90, cameraFlipButtonWrapper);
			rotateIcon(oldOrientation, -90, menuIconWrapper);
			break;
			default: 			break;
			}
	}

	/**
	 * Rotate the overlay image when device orientation changes
	 * @param isPortrait if the device is in a portrait orientation
	 * @param orientation degrees
	 */
	private void rotateOverlay(boolean isPortrait, int orientation) {
		// Keep the overlay as it is while a picture is being taken
		if(!takingPicture) {
			// When both modes are enabled, the watermark for the new mode is reloaded on every
			// change. Landscape gets 90 added, so normal landscape uses 90 and inverted landscape
			// uses 270.
			if(hasPortrait && hasLandscape) {
				if(isPortrait) setNewOverlay(captureModel.getWatermark(), orientation);
				else setNewOverlay(captureModel.getLandscapeWatermark(), orientation + 90);
			} else {
				// With one mode enabled, the watermark reloads only when its angle differs from
				// overlayRotation. Example: portrait only, going from normal to inverted changes 0
				// to 180 and reloads.
				if(isPortrait && orientation != overlayRotation) {
					overlayRotation = orientation;
					if(hasPortrait) setNewOverlay(captureModel.getWatermark(),orientation);
				} else if(!isPortrait && orientation != overlayRotation) {
					overlayRotation = orientation;
					if(hasLandscape) setNewOverlay(captureModel.getLandscapeWatermark(),orientation+90);
				}
			}
		} else{
			// During a capture the overlay stays as it is and the stored angle resets to 0. The
			// next portrait-normal change is therefore treated as already applied.
			overlayRotation =0;
		}
	}

	/**
	 * Sets the new overlay
	 * @param overlayUrl, watermark
	 * @param orientation, the rotation of the overlay
	 */
	private void setNewOverlay(String overlayUrl, int orientation) {
		// The cache is cleared so the image is fetched again with the new rotation. The current
		// drawable is the placeholder, so the old overlay stays visible without a fade until the
		// load succeeds.
		PicassoTools.clearCache(Picasso.with(getActivity()));
		setLoadingIcon();
		Picasso.with(getActivity())
			.load(overlayUrl)
			.placeholder(overlay.getDrawable())
			.noFade()
			.rotate(orientation)
			.into(overlay, new Callback() {
				@Override
				public void onSuccess() {
					setCameraButton();
				}

				@Override
				public void onError() {
				}
			});
	}

	/**
	 * Rotate icons if phone position changes
	 * @param oldOrientation int which orientation
	 * @param orientation degrees
	 */
	private void rotateIcon(int oldOrientation, int orientation, View view) {
		// Makes the animation take the 90-degree path instead of going 270 degrees the other way.
		// Example: from 180 to -90 becomes -180 to -90, and from -90 to 180 becomes -90 to -180.
		if(oldOrientation == 180 && orientation == -90) {
			oldOrientation = -180;
		} else if(oldOrientation == -90 && orientation == 180) {
			orientation = -180;
		}

			RotateAnimation rotate = new RotateAnimation(oldOrientation, orientation,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Fill-after keeps each wrapper at the end angle once the 400 ms animation finishes,
			// so the next animation starts from where the icon actually is.
			rotate.setFillAfter(true);
			rotate.setFillEnabled(true);
			rotate.setDuration(400);
			view.clearAnimation();
			view.setAnimation(rotate);
	}

	/**
	 * Combine the picture with the rotated overlay
	 * @return Bitmap the combined image
	 */
	public Bitmap combineImages(Bitmap picture) {
		DisplayMetrics display = getResources().getDisplayMetrics();
		int width = display.widthPixels;
		int height = display.heightPixels;
		// The photo is stretched, without filtering, to the display size in pixels, so the overlay
		// coordinates taken from the screen line up with it.
		Bitmap finalCanvas = Bitmap.createScaledBitmap(picture, width, height, false);
		Canvas c = new Canvas(finalCanvas);

		// Get the overlay resource
		Drawable image = overlay.getDrawable();
		// Only a BitmapDrawable can be merged. A null drawable skips the overlay and returns the
		// scaled photo alone.
		BitmapDrawable imageBitmap = (BitmapDrawable) image;
		int centreX, centreY;
		if (imageBitmap != null) {

			Bitmap unScaledBitmap = imageBitmap.getBitmap();
			// Scales the overlay to the size of the view on screen, keeping its aspect ratio, so
			// it covers the same area of the photo as it did in the preview.
			Bitmap overlayImage = getScaledBitmap(unScaledBitmap, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());

			// Centres the overlay. Example: a 960x1920 overlay on a 1080x1920 canvas is drawn at
			// (60, 0).
			centreX = (c.getWidth() - overlayImage.getWidth()) / 2;
			centreY = (c.getHeight() - overlayImage.getHeight()) / 2;

			c.drawBitmap(overlayImage, centreX, centreY, null);
		}
		return finalCanvas;
	}

	/**
	 * Gets the scaled bitmap
	 * @param bm, the bitmap
	 * @param width, new width
	 * @param height, new height
	 * @return Bitmap, scaled bitmap
	 */
	private Bitmap getScaledBitmap(Bitmap bm, int width, int height) {
		Matrix m = new Matrix();
		// CENTER scales by the smaller of the two ratios and keeps the aspect ratio. Example:
		// 500x1000 fitted to 1080x1920 uses min(2.16, 1.92) = 1.92 and gives 960x1920.
		m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			// Restarts the preview on this holder whenever the surface changes, and only then
			// attaches the flip button's click handler.
			actions = camera.startPreview(surfaceHolder);
			inPreview = true;
			cameraFlipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipCamera();
				}
			});
		} catch (IOException e) {
			UALogger.logException(TAG, e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/*
	 * Take the picture
	 */
	private void takePicture() {
			// Records the orientation at the moment of capture and blocks the controls.
			// takingPicture stays true until the background task ends.
			takingPicture = true;
        pictureOrientation = mOrientation;
        processingOverlay.setVisibility(View.VISIBLE);
        setLoadingIcon();
        if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
                    // With autofocus, the shot is taken only after focusing ends, whether or not
                    // focus succeeded. Otherwise it is taken at once.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            actions.takePicture(Callbacks.create().withJpegCallback(callback));
                        }
                    });

                }else {
                     actions.takePicture(Callbacks.create().withJpegCallback(callback));
                }
    }

    @Override
	public void onResume() {
		super.onResume();
		// Without a camera, initUnit created neither the orientation listener nor the holder, so
		// nothing below can run.
		if (!hasCamera()) {
			return;
		}
		if(!captureModel.hasMessage()) {
			setDrawerOptions(true);
		}
		hideActionBar();
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
		// After a flip, the drawer or a pause, the camera is reopened only when no preview is
		// running.
		if (!inPreview) {
			startCamera();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume. Pausing releases the camera so other apps can use it, and stops the
		// sensor updates.
		if (!hasCamera()) {
			return;
		}
		if(!captureModel.hasMessage()) {
			setDrawerOptions(false);
		}
		stopCamera();
		mOrientationEventListener.disable();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the full-screen state and the hidden action bar set up when the fragment was
		// created and resumed.
		showActionBar();
		hideStatusBar(false);
	}

	/*
	 * Handle touches on a button, changing its fg color while pressed
	 */
	private class OnActionButtonTouchListener implements View.OnTouchListener {
		private int fgDefaultColor;
		private int fgPressedColor;
		private Fontastic text;

		public OnActionButtonTouchListener(Fontastic text) {
			this.text = text;

			// The white colour is applied as soon as the listener is created, so a button that was
			// grey goes back to white.
			fgDefaultColor = getResources().getColor(R.color.white);
				fgPressedColor = getResources().getColor(R.color.dark_grey);
			text.setTextColor(fgDefaultColor);
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Buttons that cannot be clicked, such as the shutter while it spins, do not change
			// colour. Any event other than down or move, such as up or cancel, restores white.
			if(text.isClickable()) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						text.setTextColor(fgPressedColor);
				} else if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
						text.setTextColor(fgDefaultColor);
					}
				}
			// Returns false so the touch is not consumed and the button's normal click handling
			// still runs.
			return false;
		}
	}
	/**
	 * Takes one JPEG byte array in params[0]. It turns the camera image upright, merges the
	 * overlay, applies the capture-time orientation, saves the result and opens the preview. Any
	 * exception is logged, and takingPicture is always cleared at the end.
	 */
	private class processImageTask extends AsyncTask<byte[], Void, Void> {

		@Override
		protected Void doInBackground(byte[]... params) {

				try {
					byte[] data = params[0];
					Bitmap bitmap ;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory used by
					// the decoded photo.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;

					Runtime rt = Runtime.getRuntime();
					// Below 60,000,000 bytes of heap, a sample size of 2 halves each side.
					// Example: a 4000x3000 photo decodes as 2000x1500, a quarter of the pixels.
					if (rt.maxMemory() < (60 * 1000000)) {
						options.inSampleSize = 2; // Only on low memory devices
					}
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					Bitmap rotatedBitmap = null;
					// The back camera image is turned 90 degrees to stand upright. The front
					// camera image is turned 270 degrees and then flipped left to right.
					if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					} else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// rotate and mirror the front camera image
						Matrix matrixMirrorY = new Matrix();
						// The mirror is a separate matrix applied after the rotation, in a second
						// createBitmap call.
						matrixMirrorY.preScale(-1, 1);
						Matrix mat = new Matrix();
						mat.postRotate(270);
						rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
						rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrixMirrorY, true);
					}
					// If neither facing constant matched, the decoded bitmap is used as it is.
					// Otherwise the original is recycled, since only the rotated copy is used from
					// here on.
					if (rotatedBitmap == null) {
						rotatedBitmap = bitmap;
					} else {
						bitmap.recycle();
					}

					// Remove characters that are not allowed in a file name
					String fileNameTmp = getUAModel().getAppName().replaceAll("[?#%]", "");
					// Slashes would create folders in the path, so they become underscores.
					// Example: an app name of "My/App?" gives "My_App".
					fileNameTmp = fileNameTmp.replace("/", "_");

					// The photo is saved in the root of external storage with the same name each
					// time, so a new picture overwrites the previous file.
					File photo = new File(Environment.getExternalStorageDirectory(), fileNameTmp + ".jpg");
					try {
						FileOutputStream outStream = new FileOutputStream(photo);
						Bitmap preRotateBitmap = combineImages(rotatedBitmap);
						rotatedBitmap.recycle();
						Matrix matrix = new Matrix();

						// Turns the merged image back to match how the device was held, but only
						// when the matching mode is enabled. Example: normal landscape turns it by
						// -90 degrees.
						switch (pictureOrientation) {
							case ORIENTATION_PORTRAIT_NORMAL:
								if(hasPortrait) matrix.postRotate(0);
								break;
							case ORIENTATION_PORTRAIT_INVERTED:
								if(hasPortrait) matrix.postRotate(180);
								break;
							case ORIENTATION_LANDSCAPE_NORMAL:
								if(hasLandscape) matrix.postRotate(-90);
								break;
							case ORIENTATION_LANDSCAPE_INVERTED:
								if(hasLandscape) matrix.postRotate(90);
								break;
						}
						Bitmap finalBitmap = Bitmap.createBitmap(preRotateBitmap, 0, 0, preRotateBitmap.getWidth(),
							preRotateBitmap.getHeight(), matrix, true);

						// Written at JPEG quality 90. If the file cannot be opened, the
						// FileNotFoundException below skips writing, but the preview still opens.
						finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
						preRotateBitmap.recycle();
						try {
							outStream.flush();
							outStream.close();
						} catch (IOException e) {
							UALogger.logException(TAG, e);
						}
						finalBitmap.recycle();
					} catch (FileNotFoundException e) {
						UALogger.logException(TAG, e);
					}
					// Open the preview
					UAFragCapturePreview fragment = new UAFragCapturePreview();
					// Opens the preview fragment from this background method, after the save
					// attempt, whether it worked or not.
					navigateTo(fragment, null, true, true);

				} catch (Exception e) {
					UALogger.logException(TAG, e);
				}

			// Runs even after a caught exception, so overlay rotation resumes after every capture
			// attempt.
			takingPicture = false;
			return null;
			}


	}
}
