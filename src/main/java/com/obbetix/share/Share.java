/*
 * Base for the share classes. The constructor loads the shared app models, reads social network
 * consumer keys and secrets from the oauth_consumer.properties asset, and cleans up files left by
 * earlier shares. Downloaded share images are recorded in a static SharedPreferences bin, one
 * entry per call under a random UUID key, and cleanupHistory deletes them after a media scan of
 * external storage. Subclasses use the alert helpers for success, failure and missing network.
 */
package com.obbetix.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.KeysModel;
import com.obbetix.model.ShareModel;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public abstract class Share {

	public static final int FACEBOOK = 0, TWITTER = 1;
	protected Context context;
	protected UAModel uaModel;
	protected ShareModel sModel;
	protected KeysModel kModel;
	protected UALanguage language;
	protected Properties properties;
	protected ColorSchemeModel csModel;

	private static final String SHARE_BIN = "share_bin";
	/**
	 * Static, so every Share instance in the process uses the same bin preferences and editor, set
	 * up once by initBin with the first context that reaches it.
	 */
	private static SharedPreferences sPrefShareBinCollector;
	private static SharedPreferences.Editor binEditor;

	private static final String TAG = Share.class.getName();

	public Share(Context context) {
		this.context = context;
		initShare();
	}

	private void initShare() {
		uaModel = UAModel.getInstance(context);
		sModel = uaModel.getShareModel();
		kModel = uaModel.getKeysModel();
		language = uaModel.getLanguage();
		csModel = uaModel.getColorSchemeModel();
		AssetManager assets = context.getResources().getAssets();
		InputStream stream;
		// If the asset cannot be opened, properties stays null and propertiesReady will rerun this
		// whole initialisation, cleanup included.
		try {
			stream = assets.open("oauth_consumer.properties");
			properties = new Properties();
			properties.load(stream);
		} catch (IOException e) {
			UALogger.logException(TAG, e);
		}
		cleanupHistory();
	}

	public void addImageForDisposal(String path) {
		initBin();
		if (path != null && !path.isEmpty()) {
			// The random key means the same path added twice gets two entries, and each is removed
			// separately during cleanup.
			binEditor.putString(UUID.randomUUID().toString(), path);
			binEditor.commit();
		}
	}

	private void initBin() {
		if (sPrefShareBinCollector == null) {
			sPrefShareBinCollector = context.getSharedPreferences(
					SHARE_BIN, Context.MODE_PRIVATE);
			binEditor = sPrefShareBinCollector.edit();
		}
	}

	private void cleanupHistory() {
		UALogger.log(Share.class.getName(), "Share history cleanup");
		initBin();
		// getAll is taken before the scan, so paths added while the scan runs are left for a later
		// cleanup.
		final Map<String, ?> files = sPrefShareBinCollector.getAll();
		if (files != null && files.size() > 0) {
			UALogger.log(Share.class.getName(), "files found: " + files.size());
			MediaScannerConnection.scanFile(context, new String[]{Environment
					.getExternalStorageDirectory().toString()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							for (Map.Entry<String, ?> entry : files.entrySet()) {
								String key = entry.getKey();
								String filePath = (String) entry.getValue();
								File file = new File(filePath);
								// An entry whose delete fails stays in the bin and is tried again
								// on the next cleanup. Removals are only staged on the editor and
								// are written by its next commit, which addImageForDisposal
								// performs.
								boolean deleted = file.delete();
								if (deleted) {
									UALogger.log(Share.class.getName(),
											"deleted: " + filePath);
									binEditor.remove(key);
								} else {
									UALogger.log(Share.class.getName(),
											"could not delete: " + filePath);
								}
							}
							// After deleting, external storage is scanned again with a listener
							// that does nothing.
							MediaScannerConnection
									.scanFile(
											context,
											new String[]{Environment
													.getExternalStorageDirectory()
													.toString()},
											null,
											new MediaScannerConnection.OnScanCompletedListener() {
												@Override
												public void onScanCompleted(
														String path, Uri uri) {
												}
											});
						}
					});
		}
	}

	/**
	 * Returns an empty string for an unknown network or when the properties cannot be loaded. When
	 * the entry is absent, it returns whatever getProperty gives, possibly null.
	 */
	protected String getKey(int socialNetwork) {
		String key = "";
		if (propertiesReady()) {
			switch (socialNetwork) {
				case FACEBOOK:
					key = properties.getProperty("graph.facebook.com.consumer_key");
					break;
				case TWITTER:
					key = properties.getProperty("twitter.com.consumer_key");
					break;
			}
		}
		return key;
	}

	protected String getSecret(int socialNetwork) {
		String key = "";
		if (propertiesReady()) {
			switch (socialNetwork) {
				case FACEBOOK:
					key = properties.getProperty("graph.facebook.com.consumer_secret");
					break;
				case TWITTER:
					key = properties.getProperty("twitter.com.consumer_secret");
					break;
			}
		}
		return key;
	}

	/**
	 * Reruns the full initialisation when properties are missing, which also reloads the models
	 * and runs cleanupHistory.
	 */
	private boolean propertiesReady() {
		if (properties == null) {
			initShare();
		}
		return properties != null;
	}

	protected void postSuccess() {
		UAMessage
				.showAlert(
						context,
						language.getString(UALanguage.UALang.general_alert_share_success_title_label),
						language.getString(UALanguage.UALang.general_alert_share_success_text_label),
						language.getString(UALanguage.UALang.general_alert_share_success_ok_label),
								null);
	}

	protected void postFailure() {
		UAMessage
				.showAlert(
						context,
						language.getString(UALanguage.UALang.general_alert_share_failure_title_label),
						language.getString(UALanguage.UALang.general_alert_share_failure_text_label),
						language.getString(UALanguage.UALang.general_alert_share_failure_ok_label),
								null);
	}

	protected void noNetwork() {
		UAMessage
				.showAlert(
						context,
						language.getString(UALanguage.UALang.general_alert_noconnection_title),
						language.getString(UALanguage.UALang.general_alert_noconnection_text),
						language.getString(UALanguage.UALang.general_alert_noconnection_button_ok),
								null);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		cleanupHistory();
	}
}
