// Stand-in for image-chooser's ImageChooserManager: type 291 starts a gallery pick, 294 a camera
// capture into <external files or cache dir>/<folder>/; the type is also the request code.
// submit() hands the resulting local file to the listener (a picked image is copied there first).
package com.kbeanie.imagechooser.api;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts a gallery or camera activity and reports the resulting local file to the listener
 * synchronously on the caller's thread, unlike the library, which processes the result on a
 * background thread.
 */
public class ImageChooserManager {
    private static final int CHOOSE_IMAGE = 291;
    private static final int CAPTURE_PICTURE = 294;

    private final Fragment fragment;
    private final int type;
    private final String folderName;
    private ImageChooserListener listener;
    private String filePath;

    /**
     * shouldCreateThumbnails is ignored in this stub, so no thumbnail files are made, unlike the
     * library.
     */
    public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
        this.folderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public String choose() {
        Intent intent;
        if (type == CAPTURE_PICTURE) {
            filePath = newFile().getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        fragment.startActivityForResult(intent, type);
        return filePath;
    }

    public void reinitialize(String path) {
        filePath = path;
    }

    public void submit(int requestCode, Intent data) {
        if (requestCode == CHOOSE_IMAGE) {
            File file = newFile();
            try {
                InputStream in = fragment.getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                listener.onError(String.valueOf(e.getMessage()));
                return;
            }
            filePath = file.getAbsolutePath();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        if (!new File(filePath).isFile() || bounds.outWidth <= 0) {
            listener.onError("Corrupt or deleted file???");
            return;
        }
        listener.onImageChosen(new ChosenImage(filePath));
    }

    private File newFile() {
        Context context = fragment.getActivity();
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getCacheDir(), folderName);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
