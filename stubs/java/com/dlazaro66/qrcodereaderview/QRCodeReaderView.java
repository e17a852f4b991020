// Stand-in for QRCodeReaderView: a SurfaceView showing the back camera's preview. There is no
// decoder here: whatever decodes the preview calls onQRCodeDecoded, which reaches the listener.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback {
    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void onQRCodeDecoded(String text, PointF[] points) {
        listener.onQRCodeRead(text, points);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (cameraManager.camera != null) {
            cameraManager.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.stopPreview();
    }

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
        void cameraNotFound();
        /**
         * Nothing here ever calls this, while the library calls it when a preview frame holds no
         * code.
         */
        void QRCodeNotFoundOnCamImage();
    }

    public class CameraManager {
        private Camera camera;

        public void startPreview() {
            try {
                if (camera == null) {
                    camera = Camera.open();
                }
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (Exception e) {
                // no back camera (open returns null) or it cannot be opened
                listener.cameraNotFound();
            }
        }

        public void stopPreview() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
