/*
 * Shows a swipeable full-screen gallery of the images passed in the fragment arguments, with a
 * caption bar for each image and a unit title giving the position out of the total. Tapping an
 * image toggles the action bar and caption bar. A Handler posts one Runnable that hides both bars,
 * either after 3000 ms or at once, and the shared flags isBarShown and isBarShownWithoutHiding
 * record which state the bars are in. The share menu item opens a dialog whose chosen label routes
 * to saving the current image or to the email, Facebook, Twitter or Instagram helpers. Saving and
 * Instagram load the bitmap through Picasso into a Target, write it to a file, run the media
 * scanner and act on the Uri it returns. Leaving through the menu or back restores portrait
 * orientation; these and onDestroy all cancel any pending hide, show the action bar and delete the
 * temporary Instagram file.
 */
package com.obbetix.units.generic;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage;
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
import java.io.FileOutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment unit whose views are injected in onCreateView, so every method that touches them
 * assumes that call has already run.
 */
public class UAFragImageViewer extends Unit {
    private static final String TAG = UAFragImageViewer.class.getName();

    /**
     * Argument keys read in initViewPager: the list must be stored as a parcelable ArrayList of
     * UAImagePair, and the start index as an int that defaults to 0.
     */
    public static final String IMAGE_VIEW_INDEX = "index";
    public static final String IMAGES_LIST_TAG = "image_item_list";

    @InjectView(R.id.iu_view_pager)
    HackyViewPager mViewPager;
    /**
     * Loaded from the arguments and passed as the same list object to the adapter; every share and
     * download path indexes it with the pager's current item.
     */
    private ArrayList<UAImagePair> imagePair;
    private Handler mHandler;
    /**
     * Clears isBarShown and hides both bars; posted by hideActionBarDelayed and
     * hideActionBarNonDelayed, and removed wherever the bars must stay visible.
     */
    private Runnable mRunnable;
    /**
     * handleLayoutChange reads this to decide whether a tap hides the bars or shows them.
     */
    private boolean isBarShown = true;
    /**
     * Set when an image fails to load, so the bars stay up with no hide pending; the next
     * successful load re-arms the timer once and clears it.
     */
    private boolean isBarShownWithoutHiding = false;
    private Bundle mBundle;
    /**
     * Picasso keeps only a weak reference to a Target, so this field keeps the anonymous Target
     * alive until its callback runs.
     */
    private Target downloadTarget;

    @InjectView(R.id.iu_image_title_wrapper)
    RelativeLayout iTitleWrapper;
    @InjectView(R.id.iu_image_title)
    TextSwitcher curImageTitle;

    /**
     * Created on the first Instagram share and reused afterwards; the file it writes is deleted on
     * the next share, on menu, on back and in onDestroy.
     */
    private Target instagramDownloadTarget;
    private File instagramFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for initViewPager, which pops the back stack when it is null.
        mBundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.images_detail, container, false);
        showActionBar();
        // Lets the viewer rotate freely; resetOrientation puts the activity back to portrait on
        // leaving.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Injection must come before changeEdgeEffectLollipop and initUnit, because both use the
        // injected views.
        ButterKnife.inject(this, rootView);
        changeEdgeEffectLollipop(mViewPager);
        initUnit();
        ((Template)getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the value onOptionsItemSelected tests for, so the two must stay in step.
        MenuItem item_save = menu.add(0, 1, 0, getUALanguage().getString(UALanguage.UALang.images_toast_save));
        item_save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item_save.setIcon(getActionButtonDrawable(getString(R.string.ft_share)));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 is consumed here, with demo mode showing a message instead of the dialog; any other
        // id goes to the superclass.
        boolean result = true;
        int id = item.getItemId();
        if (id == 1) {
            if (!isDemo()) {
                showShare();
            } else {
                showDemoUnsupportedMessage();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }



    @Override
    protected void initUnit() {
        // The title switcher must get its child views before initViewPager calls setImageTitle,
        // and setHandler creates mHandler before onResume schedules the first hide.
        initImageTitleLayout();
        initViewPager();
        setHasOptionsMenu(true);
        setHandler();
        setBackgroundColour(getResources().getColor(R.color.black));
        // Runs when the navigation menu is pressed: restores portrait, cancels a pending hide and
        // shows the bar, deletes the temporary file, then hands control to the navigation.
        Handler menuClickHandler = new Handler() {
            public void handleMessage(Message msg) {
                resetOrientation();
                showActionbarWithoutCallbacks();
                if(instagramFile != null) {
                    instagramFile.delete();
                }
                ((Template)getActivity()).getUaNavigation().handleMenuState();
            }
        };
        ((Template)getActivity()).getUaNavigation().registerMenuPressedListener(menuClickHandler);
        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                // Same cleanup as the menu handler, plus de-registering that handler before
                // backPressed so it does not outlive the viewer.
                resetOrientation();
                showActionbarWithoutCallbacks();
                if(instagramFile != null) {
                    instagramFile.delete();
                }
                ((Template)getActivity()).getUaNavigation().de_registerMenuPressedListener();
                backPressed();
            }
        });
    }

    /**
     * A TextSwitcher alternates between exactly two children and rejects a third, so two
     * identically styled text views are added, and each new text fades in.
     */
    private void initImageTitleLayout(){
        iTitleWrapper.setBackgroundColor(getColorSchemeModel().getHeaderBGColour());
        curImageTitle.setInAnimation(getActivity(), android.R.anim.fade_in);
        UATextView textView = new UATextView(getActivity());
        textView.setTextColor(getColorSchemeModel().getHeaderFGColour());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        UATextView textView2 = new UATextView(getActivity());
        textView2.setTextColor(getColorSchemeModel().getHeaderFGColour());
        textView2.setGravity(Gravity.CENTER_HORIZONTAL);

        curImageTitle.addView(textView);
        curImageTitle.addView(textView2);
    }

    /**
     * Unit title shows a position only when there are two or more images; for example start index
     * 2 of 5 calls setTitle(2, 5). The start index must be valid for the list.
     */
    private void initViewPager() {
        if(mBundle!=null){
            imagePair =  mBundle.getParcelableArrayList(IMAGES_LIST_TAG);
            final int startPosition = mBundle.getInt(IMAGE_VIEW_INDEX, 0);
            if(imagePair.size()>1){
                setTitle(startPosition, imagePair.size());
            }
            setImageTitle(imagePair.get(startPosition).getTitle());
            ImagePagerAdapter ipAdapter = new ImagePagerAdapter(imagePair);
            mViewPager.setAdapter(ipAdapter);
            mViewPager.setCurrentItem(startPosition);

            // Bounds-checked against the list; a null or empty caption hides the title bar at
            // once, with no animation.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if(position < imagePair.size()) {
                        setTitle(position, imagePair.size());
                        String title = imagePair.get(position).getTitle();
                        if (title != null && !title.isEmpty()) {
                            setImageTitle(title);
                        }
                        else{
                            hideTitleBar(null);
                        }
                    }
                }
            });
        }
        else{
            // No arguments to show, leave the viewer
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Position is shown one-based: position 0 of 4 fills the placeholders with "1" and "4"; a
     * total of zero or less shows "-" instead of the count.
     */
    private void setTitle(int currPosition, int total){
        String indexString = getUALanguage().getStringWithPlaceholder(UALang.images_amount, new String[]{
                Integer.toString(currPosition + 1), (total > 0 ? Integer.toString(total) : "-")
        });
        setUnitTitle(indexString);
    }

    /**
     * Caption views are visible only for a non-empty title. An INVISIBLE wrapper marks "no
     * caption", while GONE marks "hidden with the bars", which is the state showActionBarAction
     * restores.
     */
    private void setImageTitle(String title){
        if(curImageTitle==null){
            initImageTitleLayout();
            if(curImageTitle==null){
                iTitleWrapper.setVisibility(View.INVISIBLE);
                return;
            }
        }
        if(title != null && !title.equals("")) {
            curImageTitle.setText(title);
            curImageTitle.setVisibility(View.VISIBLE);
            if(iTitleWrapper.getVisibility() == View.INVISIBLE) {
                // Becomes GONE rather than VISIBLE when the bars are hidden, so the next tap that
                // shows the bars brings the caption back too.
                iTitleWrapper.setVisibility(isBarShown ? View.VISIBLE : View.GONE);
            }
        }
        else{
            curImageTitle.setVisibility(View.INVISIBLE);
            iTitleWrapper.setVisibility(View.INVISIBLE);
        }
    }

    private void setHandler(){
        // Loaded once and reused by every run of the Runnable, at 100 ms.
        final Animation hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        hideAnim.setDuration(100);

        mRunnable = new Runnable() {
            @Override
            public void run() {
                isBarShown = false;
                hideActionBar();
                hideTitleBar(hideAnim);
            }
        };

        mHandler = new Handler();
    }

    /**
     * Acts only on a VISIBLE wrapper and leaves it GONE; a null animation hides it instantly.
     */
    private void hideTitleBar(Animation hideAnim){
        if (iTitleWrapper.getVisibility() == View.VISIBLE) {
            if(hideAnim!=null){
                iTitleWrapper.startAnimation(hideAnim);
            }
            iTitleWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Removing first keeps at most one hide pending, so repeated calls restart the 3000 ms
     * countdown instead of stacking.
     */
    private void hideActionBarDelayed() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Ends in portrait, the orientation the rest of the app gets back when the viewer closes.
     */
    private void resetOrientation(){
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The chosen row is matched by its label text against these language strings, so
     * getImageSharingOptions must use the same strings; a label that matches none of them does
     * nothing.
     */
    private void showShare() {
        final String saveText = getUALanguage().getString(UALang.images_share_save);
        final String emailText = getUALanguage().getString(UALang.images_share_email);
        final String facebookText = getUALanguage().getString(UALang.images_share_facebook);
        final String twitterText = getUALanguage().getString(UALang.images_share_twitter);
        final String instagramText = getUALanguage().getString(UALang.images_share_instagram);

        String[] shareOptions = getImageSharingOptions();

        new MaterialDialog.Builder(getActivity())
                .items(shareOptions)
                .cancelable(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        dialog.dismiss();
                        if (text.equals(saveText)) {
                            downloadImage();
                        } else if (text.equals(emailText)) {
                            shareEmail();
                        } else if (text.equals(facebookText)) {
                            shareFacebook();
                        } else if (text.equals(twitterText)) {
                            shareTwitter();
                        } else if (text.equals(instagramText)) {
                            // Instagram is offered only after an installed check, and then only
                            // after the user confirms leaving the app.
                            if(isInstagramInstalled()) {
                                instagramLeaveAppConfirmation();
                            }
                            else{
                                noInstagram();
                            }
                        }
                    }
                })
                .show();
    }


    /**
     * The alert reports the choice in arg1, and only the value 1 starts shareInstagram; any other
     * value is just consumed.
     */
    private void instagramLeaveAppConfirmation() {
        UAMessage.showAlert(getActivity(),
                getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_title),
                getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_text),
                getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_button_ok),
                getUALanguage().getString(UALang.images_share_instagram_alert_exitapp_button_cancel),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if(msg.arg1 == 1) {
                            shareInstagram();
                        }
                        return true;
                    }
                })
        );
    }

    private void noInstagram() {
        UAMessage.showAlert(getActivity(),
                getUALanguage().getString(UALang.images_share_alert_no_instagram_title),
                getUALanguage().getString(UALang.images_share_alert_no_instagram_text),
                getUALanguage().getString(UALang.images_share_alert_no_instagram_button_ok),
                null
        );
    }


    /**
     * Loads the current image through Picasso into downloadTarget, which saves the bitmap and
     * reports the result in a snackbar.
     */
    private void downloadImage() {
        try {
            this.downloadTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    String url = imagePair.get(mViewPager.getCurrentItem()).getSource();
                    String fileDir = getUAModel().getSlug() + File.separator;
                    // The name is the last URL path segment. For "pic.jpg?w=800" the URL ends with
                    // neither suffix, so the name is cut after ".jpg" to "pic.jpg".
                    String filename = url.substring(url.lastIndexOf('/') + 1);
                    // Computed before trimming, so "pic.jpg?w=800" yields "jpg?w=800", which is
                    // neither png nor jpg and falls through to JPEG.
                    String extension = getFileExtension(filename);
                    if(!(url.endsWith(".jpg") || url.endsWith(".png"))) {
                        if(url.contains("png")) {
                            if(filename.lastIndexOf(".png") >= 0) {
                                filename = filename.substring(0, filename.lastIndexOf(".png") + 4);
                            }
                        }
                        else if(filename.lastIndexOf(".jpg") >= 0) {
                            filename = filename.substring(0, filename.lastIndexOf(".jpg") + 4);
                        }
                    }
                    File sdCardDirectory;
                    // External storage is used only when it is mounted read-write; otherwise the
                    // app's private files dir is used, under a folder named by the model slug.
                    if (isExternalStorageWritable() && isExternalStorageReadable()) {
                        sdCardDirectory = getAlbumStorageDir(fileDir);
                        sdCardDirectory.mkdirs();
                    } else {
                        sdCardDirectory = new File(getActivity().getFilesDir(), fileDir);
                        sdCardDirectory.mkdirs();
                    }
                    final File image = new File(sdCardDirectory, filename);

                    FileOutputStream outStream;
                    try {
                        outStream = new FileOutputStream(image);
                        // png gives PNG and every other extension gives JPEG, both at quality 100,
                        // which PNG ignores.
                        if (extension.toLowerCase().equals("png")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        }
                        else if(extension.toLowerCase().equals("jpg")){
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        }
                        else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        }
                        outStream.flush();
                        outStream.close();
                        // The scan makes the file visible to other apps and yields the content Uri
                        // that the snackbar's open action uses.
                        MediaScannerConnection.scanFile(getActivity(),
                            new String[] { image.getAbsolutePath() }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                             public void onScanCompleted(String path, Uri uri) {
                                    downloadImageComplete(uri);
                             }
                         });
                    } catch (Exception e) {
                        UALogger.logException(TAG, e);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed load shows the save-failed snackbar.
                    notifyResult(getUALanguage().getString(UALang.images_alert_save_failed));
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };
            Picasso.with(getActivity())
                .load(imagePair.get(mViewPager.getCurrentItem()).getSource())
                .into(downloadTarget);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }
    }

    private void downloadImageComplete(final Uri uri) {
        // The scanner callback is not guaranteed to run on the UI thread, so the snackbar is
        // posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a Uri, the snackbar's action opens it in a viewer via ACTION_VIEW; a null
                // or empty Uri still reports success, but with no action.
                if(uri != null && !uri.toString().isEmpty()){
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
                                    })
                                    , getActivity());
                } else {
                    notifyResult(getUALanguage().getString(UALang.images_alert_save_succeeded));
                }
            }
        });
    }

    /**
     * Returns the text after the last dot: "a.b.png" gives "png". A name without a dot returns the
     * whole name, "name." gives "name" because split drops trailing empties, and "" gives "". Only
     * an exception falls back to "jpg".
     */
    private String getFileExtension(String filename) {
        String extension;
        try{
            String[] filenameArray = filename.split("\\.");
            extension = filenameArray[filenameArray.length - 1];
        }
        catch (Exception e){
            UALogger.logException(TAG, e, "Exception trying to fetch extension from filename when downloading image.");
            extension = "jpg";
        }
        return extension;
    }

    /**
     * Plain snackbar in the header colours, used for the failure messages.
     */
    private void notifyResult(String msg) {
        SnackbarManager.show(Snackbar.with(getActivity())
                .text(msg)
                .textColor(getColorSchemeModel().getHeaderFGColour())
                .color(getColorSchemeModel().getHeaderBGColour())
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                , getActivity());
    }

    /**
     * Creates the image folder on external storage
     * @param albumName - name of directory to create images to
     * @return - created directory
     */
    private File getAlbumStorageDir(String albumName) {
        // Rooted at the top of external storage; the mkdirs result is ignored, and callers call
        // mkdirs again.
        File dir = new File(Environment.getExternalStorageDirectory(), albumName);
        dir.mkdirs();
        return dir;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private void shareEmail() {
        // The app name fills the placeholders in both the subject and the body.
        String appName = getActivity().getResources().getString(com.DrameRo.R.string.app_name);
        String subject;
        // Only a null title picks the no-title subject; an empty title still uses the titled form.
        if (imagePair.get(mViewPager.getCurrentItem()).getTitle() != null) {
            subject = getUALanguage().getStringWithPlaceholder(UALang.images_share_email_subject, new String[]{appName, imagePair.get(mViewPager.getCurrentItem()).getTitle()});
        } else {
            subject = getUALanguage().getStringWithPlaceholder(UALang.images_share_email_subject_notitle, new String[]{appName});
        }
        String text = getUALanguage().getStringWithPlaceholder(UALang.images_share_email_text, new String[]{appName});
        new EmailShare(getActivity()).shareFromUrl(imagePair.get(mViewPager.getCurrentItem()).getSource(), "application/image", subject, text, null);
    }

    private void shareFacebook() {
        // Passes the title, the filled text, the app name, the image source and the model's proxy
        // URL.
        String share = getUALanguage().getStringWithPlaceholder(UALang.images_share_facebook_text, new String[]{getResources().getString(com.DrameRo.R.string.app_name)});
        new FacebookShare(getActivity()).shareWithImageFromUrl(
                imagePair.get(mViewPager.getCurrentItem()).getTitle(),
                share,
                getResources().getString(com.DrameRo.R.string.app_name),
                imagePair.get(mViewPager.getCurrentItem()).getSource(),
                UAModel.getInstance(getActivity()).getProxyUrl()
        );
    }

    private void shareTwitter() {
        // The proxy URL is appended after a space to the filled tweet text.
        String share = getUALanguage().getStringWithPlaceholder(UALang.images_share_twitter_text, new String[]{getResources().getString(com.DrameRo.R.string.app_name)}) + " " + getUAModel().getProxyUrl();
        new TwitterShare(getActivity()).shareWithImageFromUrl(share, imagePair.get(mViewPager.getCurrentItem()).getSource());
    }

    /**
     * Deletes the previous temporary file first, so at most one is kept, and shows a loader that
     * every exit path hides.
     */
    private void shareInstagram() {
        if(instagramFile != null) {
            instagramFile.delete();
        }
        showLoader();
        try {
            if(instagramDownloadTarget==null) {
                this.instagramDownloadTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        String url = imagePair.get(mViewPager.getCurrentItem()).getSource();
                        String fileDir = getUAModel().getSlug() + File.separator;
                        // Temporary name built from the app name with ?, # and % removed and /
                        // replaced by _: "A/B?" with a png source gives "A_B_tmp.png".
                        String fileName = getUAModel().getAppName().replaceAll("[?#%]", "").replace("/", "_");
                        fileName += "_tmp";
                        String filename = url.substring(url.lastIndexOf('/') + 1);
                        String extension = getFileExtension(filename);
                        File sdCardDirectory;
                        if (isExternalStorageWritable() && isExternalStorageReadable()) {
                            sdCardDirectory = getAlbumStorageDir(fileDir);
                            sdCardDirectory.mkdirs();
                            instagramFile = new File(sdCardDirectory, fileName + "." + extension);
                        } else {
                            sdCardDirectory = new File(getActivity().getFilesDir(), fileDir);
                            sdCardDirectory.mkdirs();
                            instagramFile = new File(sdCardDirectory, fileName + "." + extension);
                        }
                        FileOutputStream outStream;
                        try {
                            outStream = new FileOutputStream(instagramFile);
                            if (extension.toLowerCase().equals("png")) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            } else if (extension.toLowerCase().equals("jpg")) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            } else {
                                // Unlike the save path, an unknown extension is written as PNG
                                // here.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            }
                            outStream.flush();
                            outStream.close();
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[]{instagramFile.getAbsolutePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            // Once the scan finishes, the loader is hidden and the
                                            // scanned Uri goes to InstagramShare with the filled
                                            // caption.
                                            String caption = getUALanguage().getStringWithPlaceholder(UALang.images_share_instagram_text, new String[]{getResources().getString(com.DrameRo.R.string.app_name)});
                                            hideLoader();
                                            new InstagramShare(getActivity()).shareImage(caption, uri);
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            // Hiding the loader on every failure keeps the spinner from staying
                            // up.
                            hideLoader();
                            UALogger.logException(TAG, e);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        notifyResult(getUALanguage().getString(UALang.images_alert_save_failed));
                        hideLoader();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
            }
            Picasso.with(getActivity())
                    .load(imagePair.get(mViewPager.getCurrentItem()).getSource())
                    .into(instagramDownloadTarget);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
            hideLoader();
        }
    }


    /********** LIFECYCLE METHODS *************/
    @Override
    public void onResume() {
        super.onResume();

        // Guards the handler's existence; each resume shows both bars and restarts the 3000 ms
        // hide countdown.
        if(mHandler==null){
            mHandler = new Handler();
        }

        showActionBarAction(true);
        hideActionBarDelayed();
    }

    @Override
    public void onDestroy() {
        // Cleanup here leaves the next screen with a visible action bar and no pending hide that
        // could fire later.
        super.onDestroy();
        ((Template)getActivity()).getUaNavigation().de_registerMenuPressedListener();

        if(instagramFile != null) {
            instagramFile.delete();
        }
        showActionbarWithoutCallbacks();
    }

    private void showActionbarWithoutCallbacks() {
        if (mHandler != null){
            // Cancelling first stops an already queued hide from hiding the bar just shown; the
            // title bar is left as it is.
            mHandler.removeCallbacks(mRunnable);
        }
        showActionBarAction(false);
    }
    /*********************************************/

    private void handleLayoutChange(){
        // Toggles the bars: hides them straight away, or shows them and schedules a hide after
        // 3000 ms.
        if (isBarShown) {
            hideActionBarNonDelayed();
        } else {
            showActionBarAction(true);
            hideActionBarDelayed();
        }
    }

    private void hideActionBarNonDelayed() {
        // Goes through the handler queue so the Runnable runs after the current touch event, and
        // only once.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    private void showActionBarAction(boolean withTitleBar){
        // Set before anything else, so a tap arriving during the show animation already hides.
        isBarShown = true;
        final Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        showAnim.setDuration(100);
        showActionBar();
        // Only a GONE wrapper, hidden by the Runnable, is brought back; an INVISIBLE one, meaning
        // no caption, stays hidden.
        if (withTitleBar && iTitleWrapper.getVisibility() == View.GONE && !curImageTitle.toString().equals("")) {
            iTitleWrapper.startAnimation(showAnim);
            iTitleWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds pages on demand; mItems and imagePair refer to the same list.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<UAImagePair> mItems;

        public ImagePagerAdapter(ArrayList<UAImagePair> items) {
            this.mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.images_detail_item, null);
            // Both the page view and the attacher's view-tap listener route taps to
            // handleLayoutChange.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLayoutChange();
                }
            });
            final ImageView imageView = (ImageView)view.findViewById(R.id.iud_image_item);
            final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
            final ProgressWheel progress = (ProgressWheel)view.findViewById(R.id.images_progress_loader);
            // Spinner tinted with the scheme's default button colour.
            progress.setBarColor(getColorSchemeModel().getButtDefaultBG());
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    handleLayoutChange();
                }
            });
            // A source that matches a web URL is loaded by URL; any other source is treated as a
            // local file path. Decoded bitmaps skip Picasso's memory cache.
            if (Patterns.WEB_URL.matcher(imagePair.get(position).getSource()).matches()) {
                Picasso.with(getActivity()).load(imagePair.get(position).getSource()).skipMemoryCache().into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // A success after an earlier error re-arms the hide timer once; update()
                        // lets the attacher work with the newly loaded drawable.
                        if(isBarShownWithoutHiding) {
                            hideActionBarDelayed();
                            isBarShownWithoutHiding = false;
                        }
                        mAttacher.update();
                    }

                    @Override
                    public void onError() {
                        // On failure the pending hide is cancelled and the bars stay shown until a
                        // later image loads.
                        mHandler.removeCallbacks(mRunnable);
                        showActionBar();
                        isBarShown = true;
                        isBarShownWithoutHiding = true;
                    }
                });
            } else {
                Picasso.with(getActivity()).load(Uri.fromFile(new File(imagePair.get(position).getSource()))).skipMemoryCache().into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if(isBarShownWithoutHiding) {
                            hideActionBarDelayed();
                            isBarShownWithoutHiding = false;
                        }
                        mAttacher.update();
                    }

                    @Override
                    public void onError() {
                        showActionBar();
                        mHandler.removeCallbacks(mRunnable);
                        isBarShown = true;
                        isBarShownWithoutHiding = true;
                    }
                });
            }
            // The view itself is the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
