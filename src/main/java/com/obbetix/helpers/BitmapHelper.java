/*
 * Loads image files and resources into bitmaps scaled for display or upload, and rotates file
 * images upright using their EXIF orientation. Three of the four path-based methods decode with a
 * fixed sample size and derive a 400-pixel-wide target whose height keeps the aspect ratio. They
 * then crop to that target and apply the rotation from getExifOrientation; the Context variant
 * fits the screen instead. getBase64StringFromPath also compresses the result and returns it
 * Base64- and URL-encoded. calculateInSampleSize derives a decode sample size from the target, and
 * getResizedBitmap and getMapIcon work on bitmaps and resources rather than files.
 */
package com.obbetix.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.Display;

import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BitmapHelper {

    private static final String TAG = BitmapHelper.class.getName();
    /**
     * Target width in pixels for the thumbnail and upload paths; heights are derived from it.
     */
    private static final int WIDTH = 400;

    /**
     * Maps the EXIF orientation tag to a rotation in degrees for Matrix.postRotate. If the file
     * cannot be read, orientation stays 1 (normal) and 0 is returned; any value not listed also
     * gives 0.
     */
    public static int getExifOrientation(String image) {
        ExifInterface exif;
        int orientation = 1;
        int rotationInDegrees = 0;
        try {
            exif = new ExifInterface(image);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            UALogger.logException(TAG, e);
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationInDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotationInDegrees = 0;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotationInDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationInDegrees = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationInDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotationInDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotationInDegrees = 270;
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
                rotationInDegrees = 0;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                rotationInDegrees = 0;
                break;
        }

        return rotationInDegrees;
    }

    public static Bitmap getDecodedBitmap(String imageUri){
        Matrix m = new Matrix();
        m.postRotate(getExifOrientation(imageUri));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height to save memory; the decoded size is then
        // used for its aspect ratio.
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(imageUri, options);
        int width;
        int height;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Divides height by the factor that brings width to 400: a 1000x750 decode gives 1000 /
        // 400 = 2.5, so height becomes round(750 / 2.5) = 300.
        height = (int) Math.round(height / (width / (double) WIDTH));
        width = WIDTH;

        options.inSampleSize = calculateInSampleSize(options, width, height);

        options.inJustDecodeBounds = false;

        try{
            // extractThumbnail scales and center-crops to exactly width x height, and createBitmap
            // then applies the rotation, so at 90 or 270 degrees the result is height x width. If
            // either step throws, the quarter-size decode is returned unrotated.
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            Bitmap transBitmap = Bitmap.createBitmap(thumbImage, 0, 0, width, height, m, true);
            bitmap = transBitmap;
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }

        return bitmap;
    }

    /**
     * context must be an Activity, since it is cast to read the display size. The image is decoded
     * at full resolution and scaled to the screen: a landscape image (aspect above 1) takes the
     * screen width, and any other image, square included, takes the screen height.
     */
    public static Bitmap getDecodedBitmap(Context context, String imageUri){
        Matrix m = new Matrix();
        m.postRotate(getExifOrientation(imageUri));

        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = BitmapFactory.decodeFile(imageUri, options);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width;
        int height;

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        float aspectRatio = width / (float) height;
        if (aspectRatio > 1) {
            //orizzontale
            width = size.x;
            // Example: a 4000x2000 image has aspect 2.0, so on a screen 1080 wide the height
            // becomes 1080 / 2.0 = 540.
            height = (int) (width / aspectRatio);
        } else {
            //verticale
            height = size.y;
            width = (int) (height * aspectRatio);
        }

        options.inJustDecodeBounds = false;

        try{
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // Rotation is applied after scaling; on failure the full-resolution decode is returned
            // unscaled and unrotated.
            Bitmap transBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, width, height, m, true);
            bitmap = transBitmap;
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }

        return bitmap;
    }

    /**
     * Returns the image as Base64 text, URL-encoded so it can travel as a form value. The first
     * decode at sample size 4 supplies the aspect ratio for the 400-wide target. The file is then
     * decoded a second time with the sample size from calculateInSampleSize.
     */
    public static String getBase64StringFromPath(String imageUri) {

        Matrix m = new Matrix();
        m.postRotate(getExifOrientation(imageUri));



        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(imageUri, options);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        height = (int) Math.round(height / (width / (double) WIDTH));
        width = WIDTH;

        // options.outWidth and outHeight still hold the size left by the previous decode, and
        // calculateInSampleSize compares that size with the target.
        options.inSampleSize = calculateInSampleSize(options, width, height);

        options.inJustDecodeBounds = false;

        Bitmap srcBitmap = BitmapFactory.decodeFile(imageUri, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(srcBitmap, width, height);
            Bitmap transBitmap = Bitmap.createBitmap(thumbImage, 0, 0, width, height, m, true);
            // The output format follows the file extension, in any case. Only "jpg" and "png" are
            // written, and any other extension leaves the stream empty. Quality 70 affects JPEG
            // only, since PNG is lossless.
            if (imageUri.substring(imageUri.lastIndexOf(".") + 1).toLowerCase().equals("jpg")) {
                transBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            } else if (imageUri.substring(imageUri.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                transBitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
            }
        } catch (IllegalArgumentException e){
            // If cropping or rotation rejects the sizes, the first quarter-size decode is written
            // instead, at quality 100 and unrotated.
            UALogger.logException(TAG, e);
            if (imageUri.substring(imageUri.lastIndexOf(".") + 1).toLowerCase().equals("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } else if (imageUri.substring(imageUri.lastIndexOf(".") + 1).toLowerCase().equals("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            }
        }

        byte[] imageBytes = baos.toByteArray();
        // DEFAULT inserts line breaks into the Base64 text; URL encoding then escapes them along
        // with '+', '/' and '='.
        String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        String url_enc = null;

        try {
            url_enc = URLEncoder.encode(base64Image, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UALogger.logException(TAG,e);
            // Java guarantees UTF-8 support, so this fallback to the platform default encoding is
            // not expected to run.
            url_enc = URLEncoder.encode(base64Image);
        }

        return url_enc;

    }

    /**
     * Works like getDecodedBitmap(String), but starts at sample size 3 and decodes a second time
     * with the computed sample size. It has no catch, so a decode failure or an invalid size
     * reaches the caller as an exception.
     */
    public static Bitmap getImageAsThumb(String imageUri) {

        Matrix m = new Matrix();
        m.postRotate(getExifOrientation(imageUri));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(imageUri, options);
        int width;
        int height;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        height = (int) Math.round(height / (width / (double) WIDTH));
        width = WIDTH;

        options.inSampleSize = calculateInSampleSize(options, width, height);

        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(imageUri, options);

        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        Bitmap transBitmap = Bitmap.createBitmap(thumbImage, 0, 0, width, height, m, true);

        return transBitmap;
    }


    /**
     * Decodes a drawable resource and stretches it to a square of the map_icon_size dimension,
     * truncated to whole pixels. Filtering is off, so scaling samples the nearest pixel.
     */
    public static Bitmap getMapIcon(Context context, int iconId)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) context.getResources().getDimension(R.dimen.map_icon_size), (int) context.getResources().getDimension(R.dimen.map_icon_size), false);
        return bitmap;
    }

    /**
     * Scales so the longer side equals side and keeps the aspect ratio: 800x600 with side 200
     * gives 200x150. A null bitmap throws at getWidth; the catch leaves w and h at 0, so the
     * method returns null.
     */
    @Nullable
    public static Bitmap getResizedBitmap(Bitmap bitmap, int side) {
        Bitmap scaledBitmap;
        int w=0,h=0;
        try{
            w=bitmap.getWidth();
            h=bitmap.getHeight();
        } catch (NullPointerException e)
        {
            UALogger.logException(TAG,e);
        }

        int width;
        int height;

        if (w != 0 && h != 0) {
            // calculate aspect ratio
            float aspectRatio = w / (float) h;
            if (aspectRatio > 1) {
                //orizzontale
                width = side;
                height = (int) (width / aspectRatio);
            } else {
                //verticale
                height = side;
                width = (int) (height * aspectRatio);
            }
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            UALogger.log(TAG, "The bitmap cannot have a width/height equal to 0", UALogger.INFO);
            scaledBitmap = null;
        }
        return scaledBitmap;
    }

    /**
     * Returns the rounded ratio of the decoded size to the requested size, using the smaller of
     * the height and width ratios. It stays 1 when both sides already fit. Example: 1000x750
     * against 400x300 gives round(2.5) = 3 for both ratios, so the result is 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;

            } else {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }
}
