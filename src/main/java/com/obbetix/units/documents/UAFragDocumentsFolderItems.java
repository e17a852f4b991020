/*
 * Shows the documents of one folder, taken from the fragment arguments, as a grid, and opens a
 * tapped document by downloading it and handing it to the PDF viewer screen. onCreate reads the
 * folder and its title, and onCreateView inflates the layout, injects the views and calls
 * initUnit, which builds either the grid or the empty-state label. A tap stores the item in a
 * bundle and starts DownloadTask. The task writes the file to one fixed path in app storage and
 * drives a progress dialog. On success it adds the file path to that bundle and navigates to the
 * viewer.
 */
package com.obbetix.units.documents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class UAFragDocumentsFolderItems extends Unit {
    private static final String TAG = UAFragDocumentsFolderItems.class.getName();
    /**
     * Argument key for the folder here, and under the same string for the item passed to the
     * viewer, which reads it as its own data key.
     */
    public static final String DOCUMENTS_DATA = "document_data";

    private String unitTitle = "";
    /**
     * A new bundle is built on each tap and filled in two steps: the item in onItemClick, then the
     * downloaded file path in onPostExecute.
     */
    private Bundle bundle;
    private UADocumentsFolderItem folder;
    private ProgressWheel progressWheel;
    private LinkedList<UADocumentsItem> folderItems;


    @InjectView(R.id.media_gridview) GridView folderGrid;
    @InjectView(R.id.media_no_items_label) UATextView noItemsText;
    @InjectView(R.id.processing_overlay) View processingOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get the data info from bundle
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.containsKey(DOCUMENTS_DATA)) {
                folder = mBundle.getParcelable(DOCUMENTS_DATA);
                // The title is replaced only by a non-empty folder name; otherwise the empty
                // default stays.
                if (folder != null && folder.getName() != null && !folder.getName().isEmpty()){
                    unitTitle = folder.getName();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_grid_layout, container, false);
        setNavigationParams();
        setBackground();
        // Injection must come before changeEdgeEffectLollipop and initUnit, because both use the
        // injected views.
        ButterKnife.inject(this, rootView);
        changeEdgeEffectLollipop(getActivity(), folderGrid);
        initUnit();
        return rootView;
    }

    @Override
    protected void  initUnit()  {
        // The overlay starts hidden but clickable, so while it is shown it takes the touches meant
        // for the grid below.
        processingOverlay.setVisibility(View.GONE);
        processingOverlay.setClickable(true);
        progressWheel = (ProgressWheel)processingOverlay.findViewById(R.id.overlay_progresswheel);
        progressWheel.setVisibility(View.GONE);

        setUnitTitle(unitTitle);
        setItemsLayout();

        (((Template) getActivity())).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

    }

    private void setItemsLayout(){
        // Reads the folder set in onCreate. The grid gets an adapter only when the folder has at
        // least one document; otherwise the themed empty-state label is shown instead.
        folderItems = folder.getDocuments();

        if (folderItems.size() > 0) {
            noItemsText.setVisibility(View.GONE);
            UAAdapterDocumentsItem documentsItemAdapter = new UAAdapterDocumentsItem(getActivity(), R.layout.document_item, folderItems);
            folderGrid.setNumColumns(getResources().getInteger(R.integer.doc_grid_cols_num));
            folderGrid.setAdapter(documentsItemAdapter);
        }else {
            noItemsText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
            noItemsText.setText(getLanguageString(UALang.documents_empty_text_label));
            noItemsText.setTextColor(getColorSchemeModel().getContentFGColour());
            noItemsText.setVisibility(View.VISIBLE);
        }
    }

    @OnItemClick(R.id.media_gridview)
    public void onItemClick(int position){
        // The position comes from the grid, whose adapter is backed by this same list, so the
        // index matches the tapped row.
        final UADocumentsItem docItem = folderItems.get(position);

        bundle = new Bundle();
        bundle.putParcelable(DOCUMENTS_DATA, docItem);

        // The item's source is the URL the task fetches.
        new DownloadTask(getActivity()).execute(docItem.getSource());
    }

    /**
     * Downloads one URL to a fixed temporary file. doInBackground returns null on success and an
     * error text otherwise, and onPostExecute uses that to choose between opening the viewer and
     * showing a failure snackbar.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private File file;
        private ProgressDialog progBar;

        /**
         * The dialog is shown as soon as the task is built, before execute. Cancelling it cancels
         * the task and hides the overlay.
         */
        public DownloadTask(Context context) {
            progBar = new ProgressDialog(getActivity());
            progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progBar.setCancelable(true);
            progBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DownloadTask.this.cancel(true);
                    progBar.hide();
                    processingOverlay.setVisibility(View.GONE);
                }
            });
            progBar.show();

            // Every download uses the same file name in the app files directory, so each new
            // download replaces the previous file.
            file =  new File(context.getFilesDir(), "/pdf_temp.pdf");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            int progress = values[0];
            progBar.setProgress(progress);
            // Example: a 10000-byte file read in 4096-byte chunks publishes 4096, 8192 and then
            // 10000. The last value equals the max, so the dialog is swapped for the spinner wheel
            // while the viewer opens.
            if (progBar.getMax() == progress) {
                progBar.hide();
                progressWheel.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... sUrl) {

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Any status other than 200 ends the task with a message, so redirects and partial
                // content also count as failures.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    UALogger.log(TAG, "HTTP request was: " + connection.getResponseCode());
                    return "HTTP request was: " + connection.getResponseCode();
                }

                // getContentLength returns -1 when the server sends no length; in that case no
                // progress is published and the bar never moves.
                int lenghtOfFile = connection.getContentLength();

                progBar.setMax(lenghtOfFile);

                input = connection.getInputStream();
                output = new FileOutputStream(file.getAbsolutePath());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) // only if total length is known
                        publishProgress((int) total);
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // This block runs on every path, including the early returns: both streams are
                // closed and the connection is dropped.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    UALogger.logException(TAG,e);
                }

                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(progBar != null) {
                progBar.hide();
            }

            // Null means success. The bundle already holds the item from onItemClick and now also
            // gets the local path that the viewer loads.
            if (result == null) {
                progressWheel.setVisibility(View.VISIBLE);
                bundle.putString(UAFragDocumentsViewer.DOCUMENT_SRC_TAG, file.getAbsolutePath());
                navigateTo(new UAFragDocumentsViewer(), bundle, true, true);
            } else {
                UALogger.log(TAG, result, UALogger.ERROR);
                processingOverlay.setVisibility(View.GONE);
                SnackbarManager.show(Snackbar.with(getActivity())
                        .text(getUALanguage().getString(UALang.general_alert_download_failed))
                        .textColor(getColorSchemeModel().getHeaderFGColour())
                        .color(getColorSchemeModel().getHeaderBGColour())
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG), getActivity());
            }
        }
    }

}
