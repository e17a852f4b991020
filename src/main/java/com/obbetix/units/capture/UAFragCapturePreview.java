/*
 * Shows a just-captured photo full screen, rotates its buttons and image to follow how the phone
 * is held, and lets the user discard it or share it. The photo is a JPEG at the external storage
 * root, named from the app name, and the previewImage field holds that File for every action.
 * Going back by the arrow, redo or the system back key deletes the file first. Sharing opens a
 * chooser that leads to saving a copy, email, a server upload then Facebook, Twitter or Instagram.
 * The orientation listener is built in initUnit, turned on in onResume and off in onPause.
 */
package com.obbetix.units.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.Target;
import com.obbetix.custom.Fontastic;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.share.EmailShare;
import com.obbetix.share.FacebookShare;
import com.obbetix.share.InstagramShare;
import com.obbetix.share.TwitterShare;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragCapturePreview extends Unit {

	private static final String TAG = UAFragCapturePreview.class.getName();
	/**
	 * Set by setPreviewImage during initUnit; every delete, reload and share reads it, and each
	 * checks it for null first.
	 */
	private File previewImage;	
	/***
	 * Orientation flags, these are not the actual degrees, but rather define the plane where the phone
	 * is being held
	 */
	private static final int ORIENTATION_PORTRAIT_NORMAL 		= 1; 	// Angle 0-39 // 340-359
	private static final int ORIENTATION_LANDSCAPE_NORMAL 		= 2; 	// Angle 230-299
	private static final int ORIENTATION_PORTRAIT_INVERTED 		= 3; 	// Angle 140-209
	private static final int ORIENTATION_LANDSCAPE_INVERTED 	= 4; 	// Angle 61-119
	/**
	 * Starts at -1, which matches none of the four flags, so the first sensor reading always
	 * counts as a change and triggers a rotation.
	 */
	private int mOrientation = -1;
	private OrientationEventListener mOrientationEventListener;
	
	/**
	 * Rotation in degrees (0, 90, 180 or -90) last applied to the buttons, used as the start angle
	 * of the next rotate animation.
	 */
	private int newLastRotateOrientation = 0;
	
	
	
	@InjectView(R.id.menu_icon) Fontastic menuIcon;
	@InjectView(R.id.capture_redo_button) Fontastic redoButton;
	@InjectView(R.id.capture_share_button) Fontastic shareButton;
	@InjectView(R.id.capture_preview) ImageView preview;
	
	@InjectView(R.id.capture_redo_button_wrapper) RelativeLayout redoButtonWrapper;
	@InjectView(R.id.capture_share_button_wrapper) RelativeLayout shareButtonWrapper;
	@InjectView(R.id.menu_icon_wrapper) RelativeLayout menuIconWrapper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflation, full-screen flags and view injection must all finish before initUnit, which
		// uses the injected views.
		rootView = inflater.inflate(R.layout.capture_preview, container, false);
		hideStatusBar();
		hideActionBar();
		ButterKnife.inject(this, rootView);
		initUnit();
		return rootView;
	}
	
	
	// Hide the android status bar
	private void hideStatusBar() {
		// Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN together makes sure the
		// second flag cannot override the first.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	
	@OnClick({
		R.id.menu_icon,
		R.id.capture_redo_button, R.id.capture_share_button,
	})
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.menu_icon:
			// The arrow and redo buttons do the same thing: delete the captured file so it is not
			// left on storage, then leave this screen.
			if (previewImage != null){
				previewImage.delete();
			}
			backPressed();
			
			break;
		case R.id.capture_redo_button:
			if (previewImage != null){
				previewImage.delete();
			}
			backPressed();
			break;
		case R.id.capture_share_button:
			// In demo mode sharing is replaced by a message, so none of the share paths run.
			if (!isDemo()){
				showShare();
			} else {
				showDemoUnsupportedMessage();
			}
			break;
		}
		
	}
	
	
	@Override
	protected void initUnit() {
		
		((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
				
			@Override
			public void doBack() {
				if (previewImage != null){
					previewImage.delete();
				}
				backPressed();
			}
		});
		
		// The preview must be loaded before setOrientationListener, because rotatePreviewImage
		// reuses the preview's current drawable as its placeholder.
		setPreviewImage();
		
		initMenu();
		setRedoButton();
		setShareButton();
		setOrientationListener();
	}
	
	private void setPreviewImage(){
		// Strips ?, # and % and turns / into _, so an app name like "My/App?" gives the file
		// "My_App.jpg" at the external storage root.
		String fileNameTmp = getUAModel().getAppName().replaceAll("[?#%]", "").replace("/", "_");
		previewImage = new File(Environment.getExternalStorageDirectory(), fileNameTmp + ".jpg");
		
		Picasso picasso = Picasso.with(getActivity());
        // Clears Picasso's memory cache because each capture reuses the same file name; without
        // this an older cached bitmap for that path could be shown.
        PicassoTools.clearCache(picasso);

        if (previewImage != null) {	        		
			picasso.load(previewImage).into(preview);			
		}	
	}
	

	private void initMenu(){
        menuIcon.setTextColor(getResources().getColor(R.color.white));
        menuIcon.setTextSize(30f);
        menuIcon.setText(getResources().getString(R.string.ft_arrow_outlined));
        
        menuIcon.setOnTouchListener(new OnActionButtonTouchListener(menuIcon));
	}
	
	
	private void setRedoButton(){
		redoButton.setText(getResources().getString(R.string.ft_retry));
		redoButton.setTextSize(40f);
		redoButton.setTextColor(getResources().getColor(R.color.white));
		redoButton.setOnTouchListener(new OnActionButtonTouchListener(redoButton));
	}
	
	
	private void setShareButton(){
		shareButton.setText(getResources().getString(R.string.ft_share));
		shareButton.setTextSize(40f);
		shareButton.setTextColor(getResources().getColor(R.color.white));
		shareButton.setOnTouchListener(new OnActionButtonTouchListener(shareButton));
	}
	
	/**
	 * Gives a Fontastic icon button pressed feedback by changing its text color, white at rest and
	 * dark grey while a finger is down.
	 */
	private class OnActionButtonTouchListener implements View.OnTouchListener{
		
		private Fontastic text;
		private int fgDefaultColor;
		private int fgPressedColor;
		
		public OnActionButtonTouchListener(Fontastic t){
			this.text = t;
			this.fgDefaultColor = getResources().getColor(R.color.white);
			this.fgPressedColor = getResources().getColor(R.color.dark_grey);
			// Sets the resting color at once, so the button starts white whatever color was set
			// before.
			t.setTextColor(this.fgDefaultColor);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Buttons that are not clickable get no color change.
			if (!text.isClickable()) {
                return false;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					text.setTextColor(fgPressedColor);
				} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
					text.setTextColor(fgDefaultColor);
				}
			}
			// Always returns false so the event still reaches the view and the OnClick handler
			// still fires.
			return false;
		}		
	}


	private void setOrientationListener(){
		mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
			
			@Override
			public void onOrientationChanged(int orientation) {
				// Both old values are saved before the update so a change can be detected and the
				// animation can start from the angle last applied.
				int lastOrientation = mOrientation;
				int lastRotateOrientation = newLastRotateOrientation;
				// Readings outside the four bands (40-60, 120-139, 210-229, 300-339) change
				// nothing, so the UI does not flicker when the phone is near a boundary. A reading
				// of -1, sent when the phone lies flat, is below 40 and so counts as portrait
				// normal.
				if (orientation >= 340 || orientation < 40){
					if (mOrientation != ORIENTATION_PORTRAIT_NORMAL){
						mOrientation = ORIENTATION_PORTRAIT_NORMAL;
						newLastRotateOrientation = 0;
					}
				} else if (orientation < 300 && orientation >= 230){
					if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL){
						mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
						newLastRotateOrientation = 90;
					}
				}  else if (orientation < 210 && orientation >= 140) {
					if (mOrientation != ORIENTATION_PORTRAIT_INVERTED){
						mOrientation = ORIENTATION_PORTRAIT_INVERTED;
						newLastRotateOrientation = 180;
					}
				}  else if (orientation < 120 && orientation > 60) {
					if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED){
						mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
						newLastRotateOrientation = -90;
					}
				} 
				
				// Animates only when the plane changed, not on every sensor reading inside the
				// same band.
				if (lastOrientation != mOrientation){
					changeRotation(mOrientation, lastRotateOrientation);
				}
				
			}
		};
		
	}
	
	
	/**
	 * Rotate the buttons and the preview image to the proper orientation
	 * @param setToOrientation orientation we want rotate to
	 * @param lastOrientation last rotation that we applied
	 */
	private void changeRotation(int setToOrientation, int lastOrientation) {
		switch(setToOrientation){
			case ORIENTATION_PORTRAIT_NORMAL:
				
				rotateIcon(lastOrientation, 0, shareButtonWrapper);
				rotateIcon(lastOrientation, 0, redoButtonWrapper);
				rotateIcon(lastOrientation, 0, menuIconWrapper);
				rotatePreviewImage(0);
				
				break;
				
			case ORIENTATION_LANDSCAPE_NORMAL:

				rotateIcon(lastOrientation, 90, shareButtonWrapper);
				rotateIcon(lastOrientation, 90, redoButtonWrapper);
				rotateIcon(lastOrientation, 90, menuIconWrapper);
				rotatePreviewImage(90);
				break;

			case ORIENTATION_PORTRAIT_INVERTED:
				
				rotateIcon(lastOrientation, 180, shareButtonWrapper);
				rotateIcon(lastOrientation, 180, redoButtonWrapper);
				rotateIcon(lastOrientation, 180, menuIconWrapper);
				rotatePreviewImage(180);
				
				break;

			case ORIENTATION_LANDSCAPE_INVERTED:
				
				rotateIcon(lastOrientation, -90, shareButtonWrapper);
				rotateIcon(lastOrientation, -90, redoButtonWrapper);
				rotateIcon(lastOrientation, -90, menuIconWrapper);
				rotatePreviewImage(-90);
				
				break;
		}
	}
	
	private void rotateIcon(int oldOrientation, int orientation, View view){

		// Turns the 180/-90 switch into a 90-degree turn instead of a 270-degree one. Example: 180
		// to -90 becomes -180 to -90, and -90 to 180 becomes -90 to -180.
		if (oldOrientation == 180 && orientation ==-90) {
			oldOrientation = -180;
		} else if (oldOrientation == -90 && orientation == 180) {
			orientation = -180;
		}

		// Pivots at the view's center, given as 0.5 of its own width and height.
		RotateAnimation rotate = new RotateAnimation(oldOrientation, orientation, 

				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 

				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after keeps the view at the end angle once the 400 ms animation ends; otherwise it
		// would snap back to 0.
		rotate.setFillAfter(true);
		rotate.setFillEnabled(true);
		rotate.setDuration(400);
		// Clears any running animation so a fast turn replaces the old rotation instead of
		// stacking on it.
		view.clearAnimation();
		view.setAnimation(rotate);
	}
	
	
	/**
	 * Reloads the file from storage with an absolute rotation in degrees rather than rotating the
	 * current bitmap, so turns do not add up.
	 */
	private void rotatePreviewImage(float degrees){
		if (previewImage != null) {	     
			// Uses the current drawable as placeholder and disables the fade so the old image
			// stays visible until the rotated one is ready.
			Picasso.with(getActivity()).load(previewImage)
				.placeholder(preview.getDrawable()).noFade().rotate(degrees).into(preview);
		}	
	}
	
	
	private void showShare() {

		// Labels are fetched in the current language so the chosen item can be matched by its
		// text.
		final String saveText = 	getUALanguage().getString(UALang.images_share_save);
		final String emailText = 	getUALanguage().getString(UALang.images_share_email);
		final String facebookText = getUALanguage().getString(UALang.images_share_facebook);
		final String twitterText =  getUALanguage().getString(UALang.images_share_twitter);
		final String instagramText = getUALanguage().getString(UALang.images_share_instagram);
		
		// Options are matched by label, so an option whose text equals none of the five labels
		// does nothing when chosen.
		String[] shareOptions = getImageSharingOptions();

		new MaterialDialog.Builder(getActivity())
			.items(shareOptions)
			.cancelable(true)
			.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallback() {
				
				@Override
				public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
					
					dialog.dismiss();
					
					if (text.equals(saveText)){
						downloadImage();
					} else if (text.equals(emailText)){
						 shareEmail();
					} else if (text.equals(facebookText)){
						shareFacebook();
					} else if (text.equals(twitterText)){
						shareTwitter();
					} else if (text.equals(instagramText)){
						// Instagram opens only after a check that it is installed; otherwise the
						// user only sees an explanatory alert.
						if (isInstagramInstalled()){
							instagramLeaveAppConfirmation();
						} else {
							noInstagram();
						}
					}
				}
			})
			.show(); 
	}
	
	
	// if instagram is installed alert user before launching the application
	private void instagramLeaveAppConfirmation(){
		UAMessage.showAlert(
		getActivity(),
		getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_title),
		getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_text),
		getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_button_ok),
		getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_button_cancel),
		
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The alert sends arg1 == 1 for the OK button; any other value, such as cancel,
				// leaves the app closed.
				if (msg.arg1 == 1){
					shareInstagram();
				}
				return true;
			}
		}));	
	}
	
	
	// if instagram is not yet installed tell the user before sharing
	private void noInstagram(){
		UAMessage.showAlert(
		getActivity(),
		getUALanguage().getString(UALang.images_share_alert_no_instagram_title),
		getUALanguage().getString(UALang.images_share_alert_no_instagram_text),
		getUALanguage().getString(UALang.images_share_alert_no_instagram_button_ok),
		null);	
	}
	
	
	
	/**
	 * Kept in a field so the Target stays strongly reachable during the load; Picasso holds
	 * targets only weakly, and a local would be garbage collected before the callback.
	 */
	private Target downloadTarget;
	
	// Load the preview image and save a copy of it under the app's slug directory
	private void downloadImage(){
		try {
			if (previewImage != null){
				
				downloadTarget = new Target() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
						
						// The copy goes into a folder named after the app slug, and its name gets
						// a millisecond-timestamp prefix so repeated saves do not overwrite each
						// other, as in "<millis>-My_App.jpg".
						String fileDir = UAFragCapturePreview.this.getUAModel().getSlug() + File.separator;
						String filename = previewImage.getName();
						filename = System.currentTimeMillis() + "-" + filename;
						String file_extension = getFileExtension(previewImage.getName());
	
						File file;
						// if external is available save to SDCARD
						if (isExternalStorageWritable() && isExternalStorageReadable()) {
							File fileDirFinal = getAlbumStorageDir(fileDir);
							fileDirFinal.mkdirs();
							file = new File(fileDirFinal, filename);
						} else {
							// if external not available save to private data dir
							File fileDirFinal = new File(getActivity().getFilesDir(), fileDir); 
							fileDirFinal.mkdirs();
							file = new File(fileDirFinal, filename);
						}
	
						try {
							FileOutputStream outStream = new FileOutputStream(file);
							// The extension picks the encoder at full quality; "My_App.jpg" gives
							// "jpg", so JPEG is used.
							if (file_extension.toLowerCase().equals("png")) {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							} else if (file_extension.toLowerCase().equals("jpg")) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
							} else {
								// Any extension other than png or jpg ends the save with a failure
								// message and no scan.
								UALogger.log(TAG, "Unsupported file extension", UALogger.ERROR);
								notifyResult(getUALanguage().getString(UALang.general_alert_download_failed));
								return;
							}
							outStream.flush();
							outStream.close();
	
							// Registers the new file with the media scanner so the gallery can
							// list it; the scan returns a content Uri used for the "open" action.
							MediaScannerConnection.scanFile(getActivity(), new String[] { file.getAbsolutePath() },
									null, new MediaScannerConnection.OnScanCompletedListener() {
										public void onScanCompleted(String path, Uri uri) {
											imageDownloadComplete(uri);
										}
									});
						} catch (Exception e) {
							UALogger.logException(TAG, e);
						}
					}
	
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						// Fires when Picasso cannot decode the preview file.
						notifyResult(getUALanguage().getString(UALang.images_alert_save_failed));
					}
	
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
				};
				
				Picasso.with(getActivity()).load(previewImage).into(downloadTarget);
			}
		} catch (Exception e){
			UALogger.logException(TAG, e);
		}
	}
	
	
	private void imageDownloadComplete(final Uri uri){
		// The scanner's completion callback can arrive off the main thread, so the Snackbar is
		// posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A usable Uri gets a success Snackbar with an open action that views the image;
				// without one the same success text shows with no action.
				if (uri != null && !uri.toString().isEmpty()){
					SnackbarManager.show(
						Snackbar.with(getActivity())
			            .text(getUALanguage().getString(UALang.images_alert_save_succeeded))
			            .textColor(getColorSchemeModel().getHeaderFGColour())
                        .color(getColorSchemeModel().getHeaderBGColour())
			            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
			            .actionLabel(getUALanguage().getString(UALang.images_open_title).toUpperCase())
			            .actionColor(getColorSchemeModel().getHeaderFGColour())
			            .actionListener(new ActionClickListener() {
							
							@Override
							public void onActionClicked(Snackbar snackbar) {
								snackbar.dismiss();
								
								startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}
						}), getActivity());
				} else {
					notifyResult(getUALanguage().getString(UALang.images_alert_save_succeeded));
				}
			}
		});
	}
	
	
	private void notifyResult(String msg){
		SnackbarManager.show(
			Snackbar.with(getActivity())
			.text(msg)
			.textColor(getColorSchemeModel().getHeaderFGColour())
            .color(getColorSchemeModel().getHeaderBGColour())
			.duration(Snackbar.SnackbarDuration.LENGTH_LONG),
		getActivity());
	}
	
	
	private String getFileExtension(String filename){
		try {
			// Splits on literal dots and takes the last piece, so "a.b.jpg" gives "jpg". A name
			// with no dot comes back whole, and "jpg" is returned only when an exception is
			// thrown.
			String[] filenameArray = filename.split("\\.");
		    return filenameArray[filenameArray.length - 1];
		} catch (Exception e) {
			UALogger.logException(TAG, e, "Exception trying to fetch extension from filename when downloading image.");
		}
		return "jpg";
	}

	
	/**
	 * Both creates and returns the folder under the external storage root.
	 */
	private File getAlbumStorageDir(String albumName) {
	    // Directory with the given name at the root of external storage
	    File file = new File(Environment.getExternalStorageDirectory(), albumName);
	    file.mkdirs();
	    return file;
	}	
	
	
	private static final String IMAGE = "image";
	private static final String URL = "url";
		
	
	/**
	 * Only MEDIA_MOUNTED counts as writable.
	 */
	private boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}


	/**
	 * Read-only mounted storage still counts as readable.
	 */
	private boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}

	
	private void shareEmail(){
		
		String subject = getUALanguage().getStringWithPlaceholder(UALang.capture_share_email_subject_notitle, new String[]{getUAModel().getAppName()}); 
		String description = getUALanguage().getStringWithPlaceholder(UALang.capture_share_email_text, new String[]{getUAModel().getAppName()});
		
		try {
			if  (previewImage != null) {
				// Passes the captured file with a text/plain type and an app-name subject and body
				// filled from language placeholders.
				new EmailShare(getActivity()).shareFromFile(previewImage, "text/plain", subject, description, null);
			}
		} catch (FileNotFoundException e) {
			UALogger.logException(TAG, e);
			UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_title), getLanguageString(UALang.general_alert_text),
					getLanguageString(UALang.general_alert_button_ok), 
					new Handler(
							new Handler.Callback() {
								
								@Override
								public boolean handleMessage(Message msg) {
									return false;
								}
							}));
		}
		
	}
	
	
	private void shareFacebook(){
			
		// The upload body is a JSON object with the device uid and the capture as a Base64 string,
		// which stays empty when there is no file.
		final JSONObject json = new JSONObject();
        String encodedImage = "";
        
		if (previewImage != null) {	          
			encodedImage = BitmapHelper.getBase64StringFromPath(previewImage.getAbsolutePath());
		}
		
		// Endpoint is base API URL + capture image path + this unit's uid, joined with no
		// separators.
		StringBuilder url = new StringBuilder();
		url.append(getResources().getString(R.string.base_api_url));
		url.append(getResources().getString(R.string.capture_image_api_url));
		url.append(getUnitModel().getUid());
		
       	try {
            json.put("device_uid", getUAModel().getDeviceUid());
            json.put("image", encodedImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
       
        // A no-argument Handler binds to the current thread's looper, so the response is handled
        // on the UI thread that called shareFacebook.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only arg1 == 1 responses are handled. A success with a "url" goes on to the
                // Facebook share, success false shows a server error, and a success without "url"
                // does nothing.
                if(msg.arg1 == 1) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        if(obj.getBoolean("success")) {	                        	
	                		if (obj.has("url")){
	                			shareImageFacebook(obj.getString("url"));
	                		}
	                		
                        } else {
                        	
                        	UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title), getLanguageString(UALang.general_alert_errorserver_text),
        							getLanguageString(UALang.general_alert_button_ok), null);
                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        
               
        // With no network the request is skipped and the user gets no feedback.
        if (UANetwork.isAvailable(getActivity())){
    		// perform the request
	        ApiRequest.makeRequestForResponse(true, url.toString(), getActivity(), json, "basic", handler);
        }
	}
        
        
	private void shareImageFacebook(String url){
		String shareText = getUALanguage().getStringWithPlaceholder(UALang.images_share_facebook_text , new String[] {getUAModel().getAppName()} );
		
		// share the image
		if (previewImage != null) {	     	            		
	        // Shares the uploaded image's server URL instead of the local file, with the app name
	        // as title and caption and the model's proxy URL.
	        new FacebookShare(getActivity()).shareWithImageFromUrl(getUAModel().getAppName(), shareText, getUAModel().getAppName(), url, UAModel.getInstance(getActivity()).getProxyUrl());    		
		}	
	}
	
	
	private void shareTwitter(){
		
		if (previewImage != null) {	     	            		
    		new TwitterShare(getActivity()).shareWithImageFromFile(
    			getUALanguage().getStringWithPlaceholder(UALang.capture_share_twitter_text, new String[] {getUAModel().getAppName()}),
    			previewImage);
    		
		}	
	}
	
	
	private void shareInstagram(){
		if (previewImage != null) {	     	            		
    		String mediaPath = previewImage.getAbsolutePath();
			String captionText = getUALanguage().getStringWithPlaceholder(UALang.images_share_instagram_text, new String[] {getResources().getString(com.DrameRo.R.string.app_name)});
			File media = new File(mediaPath);
			Uri uri = Uri.fromFile(media);
			new InstagramShare(getActivity()).shareImage(captionText, uri);
		}	
	}
	
	
//	==============
//    LIFECYCLE
//    ==============	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The listener from initUnit must exist by now; it is enabled only when the device has a
		// sensor that can detect orientation.
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Disabled on pause to stop sensor callbacks and rotations while the screen is hidden;
		// disable is called even when enable was skipped.
		mOrientationEventListener.disable();
	}
	
	
}
