package com.obbetix.units.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The watermark overlay of the capture camera (capture_camera): shows the watermark over the camera preview;
 * UAFragCaptureCamera loads it with Picasso and draws its drawable onto the taken picture.
 */
public class CaptureImageView extends ImageView {

    /**
     * Both constructors only pass through; the inflater uses the AttributeSet one when
     * capture_camera is laid out.
     */
    public CaptureImageView(Context context) {
        super(context);
    }

    public CaptureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
