package com.obbetix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class InstagramShare extends Share {

    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    public InstagramShare(Context context) {
        super(context);
    }

    /**
     * setPackage limits the intent to that one app. If the app is not installed, startActivity
     * throws ActivityNotFoundException.
     */
    public void shareImage(String message, Uri fileUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage(INSTAGRAM_PACKAGE);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(share);
    }
}
