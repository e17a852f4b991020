/*
 * Opens the device's SMS app with a prefilled body: either a given message, or the configured
 * app-share message followed by a space and its link.
 */
package com.obbetix.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ShareModel;
import com.obbetix.model.UALanguage;

import java.util.List;

public class SmsShare extends Share {

    private static final String TAG = SmsShare.class.getName();
    private ShareModel.SmsAppShare smsModel;

    public SmsShare(final Context context) {
        super(context);
        smsModel = sModel.getSMSAppShare();
    }

    public void share(final String MESSAGE) {
        final Intent SMS_INTENT = new Intent(Intent.ACTION_VIEW);
        SMS_INTENT.setData(Uri.parse("sms:"));
        SMS_INTENT.putExtra("sms_body", MESSAGE);
        // Only default-category activities count; when none can handle the sms: view intent, an
        // alert is shown and logged instead of starting it.
        List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(SMS_INTENT, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            context.startActivity(SMS_INTENT);
        } else {
            UAMessage.showAlert(context,
                    language.getString(UALanguage.UALang.general_alert_sms_not_supported_title),
                    language.getString(UALanguage.UALang.general_alert_sms_not_supported_text),
                    language.getString(UALanguage.UALang.general_alert_sms_not_supported_ok), null);
            UALogger.log(TAG, "No applications to handle intent");
        }
    }

    public void shareApp() {
        // For example, message "Try it" and link L give the body "Try it L".
        share(smsModel.getMessage() + " " + smsModel.getLink());
    }
}
