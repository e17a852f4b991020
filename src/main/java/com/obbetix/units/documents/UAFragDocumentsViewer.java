/*
 * Displays a downloaded PDF from a local path given in the fragment arguments and offers, through
 * one action-bar item, saving a copy or sending it by email. onCreate reads the path and the
 * document item, and onCreateView injects the PDF view and calls initUnit, which loads the file
 * and sets the title. The menu item opens a choice dialog. One choice calls downloadPdf, which
 * copies the file into a folder named after the model slug and scans it so it can be opened. The
 * other calls emailPdf, which copies the file to external storage and hands it to EmailShare.
 * onDestroy deletes the downloaded file and any email copy.
 */
package com.obbetix.units.documents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.pdfview.PDFView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.share.EmailShare;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class UAFragDocumentsViewer extends Unit {
    private static final String TAG = UAFragDocumentsViewer.class.getName();

    public static final String DOCUMENT_SRC_TAG = "document_src";
    /**
     * Same string as the folder screen's item key, so the item that screen puts in its bundle is
     * read here.
     */
    public static final String DOCUMENT_DATA = "document_data";

    /**
     * Absolute path of the local file to show; it must be set before initUnit runs.
     */
    private String documentPath;
    private File downloadedfile;
    private String pdfName;
    /**
     * Set only by moveFile; deleteFile removes that copy when the screen is destroyed.
     */
    private String tempPath;
    private UADocumentsItem documentItem;

    @InjectView(R.id.pdfview) PDFView pdfView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.documentview, container, false);
        setNavigationParams();
        ButterKnife.inject(this, rootView);

        initUnit();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get the document path from bundle
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // Without a non-empty path the screen leaves at once through backPressed.
            if (mBundle.containsKey(DOCUMENT_SRC_TAG) && !mBundle.getString(DOCUMENT_SRC_TAG).isEmpty()) {
                documentPath = mBundle.getString(DOCUMENT_SRC_TAG);
            } else {
                backPressed();
            }
            if (mBundle.containsKey(DOCUMENT_DATA) && mBundle.getParcelable(DOCUMENT_DATA) != null) {
                documentItem = mBundle.getParcelable(DOCUMENT_DATA);
                // pdfName is set only when an item is passed; the title and both file-copy paths
                // read it.
                pdfName = documentItem.getName();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Id 1 is the only custom item, and onOptionsItemSelected matches it by this id.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, getUALanguage().getString(UALang.documents_toast_save));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(getActionButtonDrawable(getString(R.string.ft_share)));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        final int itemId = menuItem.getItemId();
        if (itemId == 1) {
            // In demo mode a message replaces sharing, but the click still counts as handled.
            if (! isDemo()) {
                showShare();
            }else {
                showDemoUnsupportedMessage();
            }
            result = true;
        } else
            result = super.onOptionsItemSelected(menuItem);

        return result;
    }

    @Override
    protected void initUnit() {

        // Needed so that onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);

        downloadedfile = new File(documentPath);
        // Opens on page 1, with swiping between pages.
        pdfView.fromFile(downloadedfile)
                .defaultPage(1)
                .enableSwipe(true)
                .load();

        setUnitTitle(pdfName);

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });
    }


    private void showShare(){
        final String downloadText = getUALanguage().getString(UALang.documents_alert_share_save);
        final String emailText = getUALanguage().getString(UALang.images_share_email);


        int optionsNo;

        // Saving is always offered. Email is added as a second entry only when canShareByEmail
        // allows it, so the array has one or two slots.
        optionsNo = canShareByEmail() ? 2 : 1;
        String shareOptions[] = new String[optionsNo];

        shareOptions[0] = downloadText;
        if(canShareByEmail())
            shareOptions[optionsNo - 1] = emailText;


        new MaterialDialog.Builder(getActivity())
                .items(shareOptions)
                .cancelable(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                        dialog.dismiss();
                        // The choice is matched by its label text, not by index, so the check
                        // works whether the list has one entry or two.
                        if(charSequence.equals(downloadText)){
                            try {
                                downloadPdf();
                            } catch (IOException e) {
                                UALogger.logException(TAG, e);
                            }
                        }
                        else if(charSequence.equals(emailText)){
                            try {
                                emailPdf();
                            } catch (IOException e) {
                                UALogger.logException(TAG, e);
                            }
                        }
                    }
                })
                .show();
    }

    private void downloadPdf() throws IOException {
        String fileDir, fName, fileName, finalPath;
        fileDir = getUAModel().getSlug() + File.separator;

        // Every character other than a letter, digit, dot or hyphen becomes an underscore before
        // the item's extension is added; for example, 'Q3 Report/v2' becomes 'Q3_Report_v2'.
        fName = pdfName.replaceAll("[^a-zA-Z0-9.-]", "_");
        fileName = fName + "." + documentItem.getExtension();

        // External storage is used only when it is mounted for writing. Otherwise the copy goes
        // under the app's own files directory, in the same slug folder.
        if (isExternalStorageWritable() && isExternalStorageReadable()) {
            File fileDirFinal = getAlbumStorageDir(fileDir);
            fileDirFinal.mkdirs();

            finalPath = fileDirFinal.getPath() + "/" + fileName;
        }else {
            File fileDirFinal = new File(getActivity().getFilesDir(), fileDir);
            fileDirFinal.mkdirs();

            finalPath = fileDirFinal.getPath() + "/" + fileName;
        }

        FileChannel inChannel = new FileInputStream(downloadedfile).getChannel();
        FileChannel outChannel = new FileOutputStream(finalPath).getChannel();

        try {
            // Asks for the whole file, from offset 0 to its size, in one channel transfer.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackbarManager.show(Snackbar.with(getActivity())
                            .text(getUALanguage().getString(UALang.general_alert_download_failed))
                            .textColor(getColorSchemeModel().getHeaderFGColour())
                            .color(getColorSchemeModel().getHeaderBGColour())
                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG), getActivity());
                }
            });
            // The finally block still runs after this return, so the media scan and the channel
            // closing also happen when the copy fails.
            return;
        }finally {
            // Scanning registers the saved file and returns a content URI. The snackbar with the
            // open action is shown only when that URI is present.
            MediaScannerConnection.scanFile(getActivity(), new String[]{finalPath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, final Uri uri) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // uri is null when the scan failed
                                if(uri != null && !uri.toString().isEmpty()){
                                    SnackbarManager.show(Snackbar.with(getActivity())
                                            .text(getUALanguage().getString(UALang.general_alert_download_complete))
                                            .textColor(getColorSchemeModel().getHeaderFGColour())
                                            .color(getColorSchemeModel().getHeaderBGColour())
                                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                            .actionLabel(getUALanguage().getString(UALang.images_open_title).toUpperCase())
                                            .actionColor(getColorSchemeModel().getHeaderFGColour())
                                            .actionListener(new ActionClickListener() {
                                                @Override
                                                public void onActionClicked(Snackbar snackbar) {
                                                    snackbar.dismiss();
                                                    // Opens the scanned file in another app as a PDF,
                                                    // and NO_HISTORY keeps that app out of the back
                                                    // stack. On a device with no PDF app the error is
                                                    // only logged.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "application/pdf");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                    try {
                                                            startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        UALogger.logException(TAG, e);
                                                    }
                                                }
                                            }), getActivity());
                                }
                            }
                        });
                    }
            });
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Creates the named folder directly under the external storage root and returns it whether or
     * not mkdirs succeeded.
     */
    private File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStorageDirectory(), albumName);
        file.mkdirs();
        return file;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private void moveFile() throws IOException {
        String fileNameTmp, fileName;

        // Removes ?, # and % and turns slashes into underscores; other characters, such as spaces,
        // are kept. For example, 'Plan #2/final?' becomes 'Plan 2_final' before the extension is
        // added.
        fileNameTmp = pdfName.replaceAll("[?#%]","");
        fileNameTmp = fileNameTmp.replace("/", "_");
        fileName = fileNameTmp + "." +  documentItem.getExtension();
        // The copy goes to the external storage root, and tempPath remembers it for emailPdf and
        // for deleteFile.
        tempPath = Environment.getExternalStorageDirectory() + "/" + fileName;

        FileChannel inChannel = new FileInputStream(downloadedfile).getChannel();
        FileChannel outChannel = new FileOutputStream(tempPath).getChannel();

        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            // A failed transfer is only logged, so emailPdf still shares whatever file exists at
            // tempPath.
            UALogger.logException(TAG, e);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    private void emailPdf() throws IOException {
        String appName, subject, text;

        appName = getActivity().getResources().getString(com.DrameRo.R.string.app_name);

        // The subject template gets the document name as a second value only when there is one.
        if(documentItem.getName() != null){
            subject = getUALanguage().getStringWithPlaceholder(UALang.documents_share_email_subject, new String[]{appName, documentItem.getName()});
        }else {
            subject = getUALanguage().getStringWithPlaceholder(UALang.documents_share_email_subject, new String[]{appName});
        }
        text = getUALanguage().getStringWithPlaceholder(UALang.documents_share_email_text, new String[]{appName});

        EmailShare sharer = new EmailShare(getActivity());

        // moveFile must run first, because it sets the tempPath that the shared file is built
        // from.
        moveFile();
        File tempFile = new File(tempPath);
        sharer.shareFromFile(tempFile, "application/pdf", subject, text, null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the downloaded temp file and the email copy when the screen is destroyed; files
        // saved by downloadPdf are kept.
        deleteFile();

        pdfView = null;
    }

    private void deleteFile() {
        if(downloadedfile != null)
            downloadedfile.delete();

        if(tempPath != null) {
            File deleteMe = new File(tempPath);
            deleteMe.delete();
        }
    }
}
