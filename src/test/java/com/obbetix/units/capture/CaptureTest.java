/*
 * Tests the capture unit's screens: the intro, the camera, the preview and the share options. Each
 * test starts the app with one instance and opens the "capture" unit from the drawer. Two shadows
 * stand in for the device. The camera shadow delivers a synthetic JPEG shot and remembers which
 * camera is focusing. The media-scanner shadow reports completion at once. setUp registers the
 * camera feature plus a back and a front camera. Tests then change the package manager, sensors,
 * network or server data before the start. Results are read from the container's fragment, dialog
 * texts, started intents, the saved photo file and the server's captures record.
 */
package com.obbetix.units.capture;

import static com.obbetix.motoport.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.navigation.NavigationDrawerFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureTest.PhotoCamera.class, CaptureTest.MediaScanner.class})
public class CaptureTest {

    /** The device's camera: a shot is a dark grey 480x320 JPEG; remembers the camera asked to focus */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Set on each autoFocus call, so a test can later complete the focus through
         * invokeAutoFocusCallback on this shadow.
         */
        static PhotoCamera focusing;
        /**
         * The shadowed Camera itself, handed to callbacks as the camera that focused or took the
         * picture.
         */
        @RealObject Camera real;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // The superclass stores the callback; without this call invokeAutoFocusCallback would
            // have nothing to invoke.
            super.autoFocus(callback);
            focusing = this;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are ignored and only the JPEG callback gets data: a
            // 480x320 bitmap filled with opaque dark grey and compressed at quality 90.
            Bitmap shot = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            shot.eraseColor(0xFF404040);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** The device's media scanner: reports the scanned file */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener listener) {
            // Only the first path is reported, synchronously and as a file URI, so the app's
            // scan-completed listener runs inside the save call.
            listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private BackendServer server;
    private Template template;
    private ShadowPackageManager packages;
    // Tests read this file, expect redo to delete it, and compare it with the stream each share
    // intent carries.
    private final File photo = new File(Environment.getExternalStorageDirectory(), "Motoport Amsterdam.jpg");

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Keeps one instance so start reaches Template directly, as StartTest's oneInstance does.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera 0 keeps the default facing, which is the back camera; camera 1 is the front one.
        // Two cameras are what cameraOfADeviceWithOneCameraHasNoFlipButton undoes.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    // the native-graphics test runs in its own sandbox
    @After
    public void tearDown() {
        // The next test's server binds the same port 8765, so this one must be released.
        server.stop();
    }

    private JSONObject app() throws Exception {
        // Edits here take effect only if made before start, since the app loads this data when it
        // starts.
        return server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam");
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) throws Exception {
        // The 300 ms idle lets the work the click posts to the main looper run before the test
        // checks the result.
        screen().getView().findViewById(id).performClick();
        idle(300);
    }

    /** Without the unit's message the drawer's capture entry opens the camera */
    private Fragment camera() throws Exception {
        // Must be set before start; an empty message skips the intro, so openUnit lands on the
        // camera fragment.
        app().getJSONObject("units").getJSONObject("ams-capture").getJSONObject("content").put("message", "");
        template = start(Template.class);
        return openUnit(template, "capture");
    }

    private void shoot() throws Exception {
        camera();
        click(R.id.capture_camera_button);
        // The shot is processed after the click, so the test idles up to 20 s until the preview
        // fragment replaces the camera.
        assertTrue(idleUntil(() -> screen() instanceof UAFragCapturePreview));
    }

    private void share(String option) throws Exception {
        click(R.id.capture_share_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item whose text equals the option. If none matches, nothing is clicked and
        // the test's later assertions fail.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (dialog.getListView().getItemAtPosition(i).equals(option)) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        idle(300);
    }

    private int overlayWidth() {
        // The overlay bitmap's width tells which watermark shows: 40 for portrait, 30 for the
        // landscape one turned upright.
        return ((BitmapDrawable) ((ImageView) template.findViewById(R.id.capture_overlay)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void introShowsTheMessageAndItsButtonOpensTheCamera() throws Exception {
        template = start(Template.class);
        assertTrue(openUnit(template, "capture") instanceof UAFragCapture);
        assertTrue(texts(screen().getView()).contains("Maak een foto met het watermerk van Motoport Amsterdam"));

        // Each precondition is broken in turn, then restored: first the camera feature, then the
        // network, by keeping the original network info to put back.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        click(R.id.capture_next_button);
        assertTrue(dialogText().contains("This device has no camera."));
        ShadowDialog.getLatestDialog().dismiss();
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ConnectivityManager net = (ConnectivityManager) template.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        click(R.id.capture_next_button);
        assertTrue(dialogText().contains("There is no internet connection."));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(net).setActiveNetworkInfo(online);
        click(R.id.capture_next_button);
        assertTrue(screen() instanceof UAFragCaptureCamera);
    }

    @Test
    public void cameraShowsTheWatermarkForTheOrientationFlipsFocusesAndOpensTheDrawer() throws Exception {
        // With autofocus advertised, tapping the surface starts a focus.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The camera screen can react to orientation only if an accelerometer is registered before
        // it opens.
        shadowOf(sensors).addSensor(accelerometer);
        assertTrue(camera() instanceof UAFragCaptureCamera);
        assertEquals(40, overlayWidth());
        // held in landscape: the landscape watermark (80x30), turned upright
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        idle(300);
        assertEquals(30, overlayWidth());

        SurfaceView surface = (SurfaceView) template.findViewById(R.id.capture_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // Every callback registered on the holder is told the surface measures 320x470, as a
            // real surface would report once laid out.
            callback.surfaceChanged(surface.getHolder(), 0, 320, 470);
        }
        click(R.id.capture_flip_button);
        // The flip opens camera 1, the front camera added in setUp; its id and CAMERA_FACING_FRONT
        // are both 1.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        click(R.id.capture_surfaceview);
        // Taps are blocked while focusing; completing the focus successfully makes the surface
        // clickable again.
        assertFalse(surface.isClickable());
        PhotoCamera.focusing.invokeAutoFocusCallback(true, PhotoCamera.focusing.real);
        assertTrue(surface.isClickable());

        click(R.id.menu_icon);
        assertTrue(NavigationDrawerFragment.isDrawerOpen());
    }

    @Test
    public void cameraOfADeviceWithOneCameraHasNoFlipButton() throws Exception {
        // One back camera is left, so no flip button is shown.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        camera();
        assertFalse(template.findViewById(R.id.capture_flip_button).isShown());
    }

    @Test
    public void cameraOfADeviceWithoutCameraAlerts() throws Exception {
        // The camera screen still opens without the feature, but it shows the no-camera alert.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertTrue(camera() instanceof UAFragCaptureCamera);
        assertTrue(dialogText().contains("This device has no camera."));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shotIsCombinedWithTheWatermarkIntoThePictureFile() throws Exception {
        shoot();
        // ImageIO decodes the real JPEG because native graphics draws and compresses actual
        // pixels. The saved picture is 320x470, not the 480x320 of the shot.
        BufferedImage saved = ImageIO.read(photo);
        assertEquals(320, saved.getWidth());
        assertEquals(470, saved.getHeight());
        // the half-white watermark lies over the centre of the dark shot
        assertTrue((saved.getRGB(160, 235) & 0xFF) > (saved.getRGB(5, 5) & 0xFF) + 0x30);
    }

    @Test
    public void previewShowsThePhotoAndRedoDeletesItAndReturnsToTheCamera() throws Exception {
        shoot();
        // The preview image is loaded after the screen opens, so the test idles until the
        // ImageView has a drawable.
        assertTrue(idleUntil(() -> ((ImageView) template.findViewById(R.id.capture_preview)).getDrawable() != null));
        click(R.id.capture_redo_button);
        assertFalse(photo.exists());
        assertTrue(screen() instanceof UAFragCaptureCamera);
    }

    @Test
    public void saveKeepsACopyAndItsSnackbarOpensIt() throws Exception {
        shoot();
        // Saving shows a snackbar whose action opens the copy with ACTION_VIEW. The copy is
        // non-empty, named with the "-Motoport Amsterdam.jpg" suffix and kept in a folder named
        // after the app.
        share("Save");
        idle(300);
        assertTrue(texts(template.getWindow().getDecorView()).contains("The photo has been saved."));
        template.findViewById(R.id.sb__action).performClick();
        Intent open = shadowOf(template).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        File copy = new File(open.getData().getPath());
        assertTrue(copy.getName().endsWith("-Motoport Amsterdam.jpg") && copy.length() > 0);
        assertEquals("motoport-amsterdam", copy.getParentFile().getName());
    }

    @Test
    public void emailTwitterAndInstagramShareThePhotoFile() throws Exception {
        // Enables the Instagram share option in the app data before start.
        app().getJSONObject("features").getJSONObject("share").put("instagram", 1);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), new ResolveInfo());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*")
                .setPackage("com.twitter.android"), new ResolveInfo());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        packages.installPackage(instagram);
        shoot();
        for (String option : Arrays.asList("E-mail", "Twitter", "Instagram")) {
            share(option);
            if (option.equals("Instagram")) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(300);
            }
            Intent sent = shadowOf(template).getNextStartedActivity();
            assertEquals(option, Intent.ACTION_SEND, sent.getAction());
            // Every option must send ACTION_SEND with EXTRA_STREAM pointing at the saved photo.
            assertEquals(option, photo.getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        }
    }

    @Test
    public void facebookUploadsThePhotoAndPostsItsUrl() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shoot();
        share("Facebook");
        // The upload is asynchronous; the dialog shows the "picture=" link only after the server
        // has stored the capture.
        assertTrue(idleUntil(() -> dialogText().contains("picture=")));
        JSONObject captures = server.data().getJSONObject("captures");
        // Each test starts with fresh data, so the first key in captures is this upload's id.
        String id = captures.keys().next();
        assertEquals("ams-capture", captures.getJSONObject(id).getString("unit_uid"));
        String url = "http://localhost:8765/capture/image/" + id;
        assertTrue(dialogText(), dialogText().contains("picture=" + Uri.encode(url)));
        byte[] served = new URL(url).openStream().readAllBytes();
        // The served bytes begin with the JPEG start-of-image marker 0xFFD8.
        assertEquals(0xFFD8, (served[0] & 0xFF) << 8 | served[1] & 0xFF);
    }
}
