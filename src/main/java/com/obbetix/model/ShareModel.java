/*
 * Turns the share section of the application JSON into one small holder object per sharing
 * channel. Each getter on the outer class looks up the channel's child object by its key and hands
 * it to the matching nested class, whose constructor copies the string fields once, using an empty
 * string for any key that is absent or JSON null. A getter builds a new holder on every call and
 * returns null, after logging, when the child object is missing. The nested classes are inner
 * classes, so each instance needs an enclosing ShareModel to be created.
 */
package com.obbetix.model;

import android.content.Context;

import com.obbetix.logging.UALogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObbeTix share model
 * class handles share model data for each specific applications
 *
 * @see com.obbetix.model.UAModel#storeData
 * @see com.obbetix.model.UAModel#getShareModel
 */
public class ShareModel {
    /**
     * Key of this section inside the root JSON; UAModel.getShareModel uses it to pick the object
     * passed to the constructor.
     */
    public static final String SHARE_TAG = "share";
    private static final String TAG = ShareModel.class.getName();
    private Context context;
    private JSONObject json;

    public ShareModel(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    /**
     * Returns null when the share object has no child under the channel key or that value is not
     * an object, so callers must check for null before reading fields.
     */
    public TwitterAppShare getTwitterAppShare() {
        TwitterAppShare obj = null;
        try {
            obj = new TwitterAppShare(json.getJSONObject(TwitterAppShare.TWITTER_TAG));
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return obj;
    }

    public FacebookAppShare getFacebookAppShare() {
        FacebookAppShare obj = null;
        try {
            obj = new FacebookAppShare(json.getJSONObject(FacebookAppShare.FACEBOOK_TAG));
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return obj;
    }

    /**
     * Example: with a share object of {"email":{"subject":"Hi"}} this returns a holder whose
     * subject is "Hi" and whose message is "", while the SMS getter on the same data logs the
     * exception and returns null.
     */
    public EmailAppShare getEmailAppShare() {
        EmailAppShare obj = null;
        try {
            obj = new EmailAppShare(json.getJSONObject(EmailAppShare.EMAIL_TAG));
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return obj;
    }

    public SmsAppShare getSMSAppShare() {
        SmsAppShare obj = null;
        try {
            obj = new SmsAppShare(json.getJSONObject(SmsAppShare.SMS_TAG));
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return obj;
    }

    /**
     * Holds title, message and link for one channel; after the JSON constructor each field is
     * either the stored string or an empty string, unless a read throws.
     */
    public class TwitterAppShare {
        protected static final String TWITTER_TAG = "twitter";
        private static final String TITLE_TAG = "title";
        private static final String MESSAGE_TAG = "message";
        private static final String LINK_TAG = "link";
        private JSONObject json;
        private String title;
        private String message;
        private String link;

        protected TwitterAppShare(JSONObject json) {
            this.json = json;
            try {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case yields "" instead of throwing; if a read still throws, this and the later
                // fields keep null.
                this.title = !json.isNull(TITLE_TAG) ? json.getString(TITLE_TAG) : "";
                this.message = !json.isNull(MESSAGE_TAG) ? json.getString(MESSAGE_TAG) : "";
                this.link = !json.isNull(LINK_TAG) ? json.getString(LINK_TAG) : "";
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Holds title, caption, icon, link and description, and offers a public constructor for values
     * built in code as well as the JSON one.
     */
    public class FacebookAppShare {
        protected static final String FACEBOOK_TAG = "facebook";
        private static final String ICON_TAG = "icon";
        private static final String TITLE_TAG = "title";
        private static final String CAPTION_TAG = "caption";
        private static final String LINK_TAG = "link";
        private static final String DESCRIPTION_TAG = "description";
        private JSONObject json;
        private String icon;
        private String title;
        private String caption;
        private String link;
        private String description;

        public FacebookAppShare(JSONObject json) {
            this.json = json;
            try {
                this.title = !json.isNull(TITLE_TAG) ? json.getString(TITLE_TAG) : "";
                this.caption = !json.isNull(CAPTION_TAG) ? json.getString(CAPTION_TAG) : "";
                this.icon = !json.isNull(ICON_TAG) ? json.getString(ICON_TAG) : "";
                this.link = !json.isNull(LINK_TAG) ? json.getString(LINK_TAG) : "";
                this.description = !json.isNull(DESCRIPTION_TAG) ? json.getString(DESCRIPTION_TAG) : "";
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        /**
         * Takes the values as given with no empty-string substitution, so a null argument comes
         * back as null from its getter; the json field stays null here.
         */
        public FacebookAppShare(String title, String caption, String icon, String link, String description) {
            this.title = title;
            this.caption = caption;
            this.icon = icon;
            this.link = link;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getCaption() {
            return caption;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Holds subject and message only; both keys are read with the same empty-string defaults as
     * the other channels.
     */
    public class EmailAppShare {
        protected static final String EMAIL_TAG = "email";
        private static final String MESSAGE_TAG = "message";
        private static final String SUBJECT_TAG = "subject";
        private JSONObject json;
        private String subject;
        private String message;

        protected EmailAppShare(JSONObject json) {
            this.json = json;
            try {
                this.subject = !json.isNull(SUBJECT_TAG) ? json.getString(SUBJECT_TAG) : "";
                this.message = !json.isNull(MESSAGE_TAG) ? json.getString(MESSAGE_TAG) : "";
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        public String getSubject() {
            return subject;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Same three fields and empty-string defaults as the first channel class, read from the object
     * under its own key.
     */
    public class SmsAppShare {
        protected static final String SMS_TAG = "sms";
        private static final String TITLE_TAG = "title";
        private static final String MESSAGE_TAG = "message";
        private static final String LINK_TAG = "link";
        private JSONObject json;
        private String title;
        private String message;
        private String link;

        protected SmsAppShare(JSONObject json) {
            this.json = json;
            try {
                this.title = !json.isNull(TITLE_TAG) ? json.getString(TITLE_TAG) : "";
                this.message = !json.isNull(MESSAGE_TAG) ? json.getString(MESSAGE_TAG) : "";
                this.link = !json.isNull(LINK_TAG) ? json.getString(LINK_TAG) : "";
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getLink() {
            return link;
        }
    }
}
