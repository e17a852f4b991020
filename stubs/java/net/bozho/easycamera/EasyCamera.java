// Stand-in for EasyCamera's EasyCamera: the camera operations the capture screen uses.
package net.bozho.easycamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

public interface EasyCamera {

    CameraActions startPreview(SurfaceHolder holder) throws IOException;

    void stopPreview();

    void close();

    void alignCameraAndDisplayOrientation(WindowManager windowManager);

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters parameters);

    boolean enableShutterSound(boolean enabled);

    void autoFocus(Camera.AutoFocusCallback callback);

    interface CameraActions {
        void takePicture(Callbacks callbacks);
    }

    interface PictureCallback {
        void onPictureTaken(byte[] data, CameraActions actions);
    }

    class Callbacks {
        PictureCallback jpegCallback;

        public static Callbacks create() {
            return new Callbacks();
        }

        public Callbacks withJpegCallback(PictureCallback callback) {
            jpegCallback = callback;
            return this;
        }
    }
}
