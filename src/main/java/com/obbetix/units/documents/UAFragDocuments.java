/*
 * Shows a documents unit as a pager with a grid of document files and, when folders exist, a
 * second page listing folders. onCreate pulls the folder list, the document list and the title
 * from the unit model. onCreateView then inflates the root, injects the views and runs initUnit,
 * which fills both grid pages before building the pager. Tapping a document downloads it in a
 * background task to one fixed file in app storage, then opens the viewer with that path; tapping
 * a folder opens the folder screen. The action bar elevation is saved when the pager is built and
 * restored in onDestroy.
 */
package com.obbetix.units.documents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.adapters.MediaViewpagerAdapter;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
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

public class UAFragDocuments extends Unit {
	
	/**
	 * Key used both to look up the model when the attached model has another type and to tell the
	 * pager adapter which unit it serves.
	 */
	public static final String UNIT_TYPE = "documents";
	private static final String TAG = UAFragDocuments.class.getName();
	
	/**
	 * Action bar elevation captured in setViewpager before it may be zeroed for the tab strip, so
	 * onDestroy can put it back.
	 */
	private float 							elevation;
	private RelativeLayout 					documentItemLayout;
	private RelativeLayout 					documentFolderLayout;
	private LinkedList<UADocumentsFolderItem> folders;
	/**
	 * Documents shown on the first page; its order matches the document grid, so a grid position
	 * indexes it directly.
	 */
	private LinkedList<UADocumentsItem> 	folderItems;
	private UAModelDocuments 				documentsModel;
	private String 							unitTitle;
	/**
	 * Shared between a document click and its download task: the click creates it holding the
	 * document, and onPostExecute adds the downloaded path before navigating; each click replaces
	 * it.
	 */
	private Bundle 							bundle;
	
	private ProgressWheel progressWheel;
	@InjectView(R.id.processing_overlay) View processingOverlay;
	@InjectView(R.id.tabs) PagerSlidingTabStrip tabHost;
	@InjectView(R.id.media_viewpager) ViewPager pager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get document model
		try {
			// If the attached model is not a documents model the cast fails, and the model is
			// fetched from the manager by UNIT_TYPE instead.
			this.documentsModel = (UAModelDocuments) this.getUnitModel();
		}
		catch (ClassCastException e) {
			this.documentsModel = (UAModelDocuments) this.getUnitModelManager().getUnitModelByType(UNIT_TYPE);
		}
		
		// retrieve data from the folder list
		this.folders = documentsModel.getDocuments();
		this.folderItems = this.documentsModel.getExtractedDocumentsFromFolders();
		this.unitTitle = this.documentsModel.getName();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.media_root_layout, container, false);
		
		// set the properly navigation params for this unit
		this.setNavigationParams();
		
		// navigation is set; injection can begin
		ButterKnife.inject(this, this.rootView);
		
		// setup layout
		this.initUnit();
		
		// remove unit loading overlay
		((Template)this.getActivity()).getUaNavigation().hideUnitLoader();
		
		return rootView;
	}
	
	/**
	 * Both pages inflate the same grid layout; each copy is later searched separately for its grid
	 * and empty label.
	 */
	private void setDocumentsItemLayout() {
		this.documentItemLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.media_grid_layout, null);
		this.setBackground(this.documentItemLayout);
	}
	
	private void setDocumentsFolderLayout() {
		this.documentFolderLayout = (RelativeLayout) View.inflate(this.getActivity(), R.layout.media_grid_layout, null);
		this.setBackground(this.documentFolderLayout);
	}
	
	/**
	 * Order matters: both page layouts must exist before setItemsLayout and setFoldersLayout fill
	 * them, and setFoldersLayout must run before setViewpager because it may remove the
	 * placeholder folder, which changes whether the folder tab is shown.
	 */
	@Override
	protected void initUnit() {
		
		// initialize document layout
		this.setDocumentsItemLayout();
		this.setDocumentsFolderLayout();
		
		// overlay stuffs
		this.processingOverlay.setVisibility(View.GONE);
		// Clickable so touches on the overlay while it is visible are consumed instead of reaching
		// the grid beneath.
		this.processingOverlay.setClickable(true);
		// The wheel stays hidden until download progress reaches its max or the download succeeds.
		this.progressWheel = (ProgressWheel) this.processingOverlay.findViewById(R.id.overlay_progresswheel);
		this.progressWheel.setVisibility(View.GONE);
		
		this.setUnitTitle(this.unitTitle);
		this.setItemsLayout();
		this.setFoldersLayout();
		this.setViewpager();
		
		// set back pressed
		((Template)this.getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			
			@Override
			public void doBack() {
				backPressed();
			}
			
		});
		
	}
	
	/**
	 * Page 0 is always the documents grid; page 1 is added only when folders is non-empty, and
	 * then the action bar elevation is zeroed so it sits flush with the tab strip. With no folders
	 * the tab strip is hidden.
	 */
	private void setViewpager() {
		
		// set colorscheme
		this.tabHost.setIndicatorColor(getColorSchemeModel().getHeaderFGColour());
		this.tabHost.setBackgroundColor(getColorSchemeModel().getHeaderBGColour());
		
		// set layout items
		SparseArray<RelativeLayout> views = new SparseArray<RelativeLayout>();
		views.put(0, this.documentItemLayout);
		// Read before the possible setElevation(0f) so the value onDestroy restores is the
		// original one.
		this.elevation = ((Template)this.getActivity()).getSupportActionBar().getElevation();
		if (this.folders.size() > 0) {
			views.put(1, this.documentFolderLayout);
			((Template)this.getActivity()).getSupportActionBar().setElevation(0f);
		}
		else {
			this.tabHost.setVisibility(View.GONE); // if there's no tabs to show, do not show
		}
		
		MediaViewpagerAdapter viewpagerAdapter = new MediaViewpagerAdapter(this.getActivity(), views, UNIT_TYPE);
		this.pager.setAdapter(viewpagerAdapter);
		this.tabHost.setViewPager(this.pager);
		
	}
	
	private void setItemsLayout() {
		final UATextView noItemsText = (UATextView)this.documentItemLayout.findViewById(R.id.media_no_items_label);
		if (this.documentsModel.hasDocuments()) {
			noItemsText.setVisibility(View.GONE);
			
			final GridView itemGrid = (GridView) this.documentItemLayout.findViewById(R.id.media_gridview);
			itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Shown at once; it is hidden again only on cancel or failure, and stays up on
					// success while navigating.
					processingOverlay.setVisibility(View.VISIBLE);
					// position indexes folderItems, the same list handed to the adapter below, so
					// rows and items line up.
					UADocumentsItem docItem = folderItems.get(position);
					bundle = new Bundle();
					bundle.putParcelable("document_data", docItem);
					DownloadTask dt = new DownloadTask(getActivity());
					dt.execute(docItem.getSource());
					
				}
			});
			
			UAAdapterDocumentsItem documentsItemAdapter = new UAAdapterDocumentsItem(
					this.getActivity(),
					R.layout.document_item,
					this.folderItems);
			
			changeEdgeEffectLollipop(getActivity(), itemGrid);
			changeEdgeEffectLollipop(this.pager);
			
			itemGrid.setNumColumns(getResources().getInteger(R.integer.doc_grid_cols_num));
			itemGrid.setAdapter(documentsItemAdapter);
			
		}
		else {
			noItemsText.setCustomTypeface(UAFont.getFontName(this.getActivity()), Typeface.BOLD);
			noItemsText.setTextColor(getColorSchemeModel().getContentFGColour());
			noItemsText.setText(this.getLanguageString(UALanguage.UALang.documents_empty_text_label));
			noItemsText.setVisibility(View.VISIBLE);
		}
	}
	
	private void setFoldersLayout() {
		final UATextView noFoldersText = (UATextView)this.documentFolderLayout.findViewById(R.id.media_no_items_label);
		// Same list object as this.folders, not a copy, so the removal below also shrinks folders
		// and the size setViewpager checks.
		final LinkedList<UADocumentsFolderItem> noDefFolderList = this.folders;
		
		// check if the first element is just the def folder
		if (this.folders != null && !this.folders.isEmpty() && this.folders.get(0).getUid().equals("fake_uid")) {
			noDefFolderList.remove(0);
		}
		
		if (noDefFolderList.size() > 0) {
			noFoldersText.setVisibility(View.GONE);
			
			final GridView folderGrid = (GridView) this.documentFolderLayout.findViewById(R.id.media_gridview);
			folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// position indexes noDefFolderList, the list the adapter shows, so the removed
					// placeholder cannot shift the mapping.
					bundle.putParcelable("document_data", noDefFolderList.get(position));
					navigateTo(new UAFragDocumentsFolderItems(), bundle, true, true);
				}
			});
			
			UAAdapterDocumentsFolder documentsFolderAdapter = new UAAdapterDocumentsFolder(
					this.getActivity(),
					R.layout.documents_folders_item,
					noDefFolderList);
			
			folderGrid.setNumColumns(1);
			folderGrid.setAdapter(documentsFolderAdapter);
		}
		else {
			noFoldersText.setCustomTypeface(UAFont.getFontName(this.getActivity()), Typeface.BOLD);
			noFoldersText.setTextColor(getColorSchemeModel().getContentFGColour());
			noFoldersText.setText(this.getLanguageString(UALanguage.UALang.documents_folder_empty_text_label));
			noFoldersText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Downloads one URL to a fixed file, returning null on success or cancel and an error text
	 * otherwise; onPostExecute treats null as success and anything else as failure.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		
        /**
         * Built from the fragment's activity as a field initializer; the constructor's context is
         * used only for the file path.
         */
        private ProgressDialog progBar = new ProgressDialog(UAFragDocuments.this.getActivity());
        private File file;
        
        public DownloadTask(Context context) {
        	this.progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	this.progBar.setCancelable(true);
        	this.progBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) makes isCancelled true so the read loop stops at its next
					// chunk; AsyncTask then calls onCancelled rather than onPostExecute, so the
					// overlay must be hidden here.
					DownloadTask.this.cancel(true);
					DownloadTask.this.progBar.hide();
					processingOverlay.setVisibility(View.GONE);
				}
        	});
        	this.progBar.show();	
        	// Every download writes to the same pdf_temp.pdf in internal storage, overwriting the
        	// previous one.
        	this.file = new File(context.getFilesDir(), "/pdf_temp.pdf");
		}        

        @Override
        protected void onProgressUpdate(Integer... values) {
        	super.onProgressUpdate(values);
        	
        	// values[0] is bytes received so far, compared with the max set to the content length;
        	// e.g. a 10000-byte file gives progress 4096, 8192, 10000, and at 10000 the dialog
        	// hides and the wheel appears.
        	int progress = values[0];
        	this.progBar.setProgress(progress);
        	if (this.progBar.getMax() == progress) {
        		this.progBar.hide();
        		progressWheel.setVisibility(View.VISIBLE);
        	}
        }
        
        @Override
        protected String doInBackground(String... url) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL file_url = new URL(url[0]);

                connection = (HttpURLConnection) file_url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                	// The returned text is not null, so onPostExecute shows the failure snackbar
                	// instead of opening the viewer.
                	UALogger.log(TAG, "HTTP request was: " + connection.getResponseCode());
                    return "HTTP request was: " + connection.getResponseCode();
                }

                // this will be useful to display download percentage
                int fileLength = connection.getContentLength();
                // getContentLength returns -1 when the length is not sent; then no progress is
                // published below and the dialog never reaches its max.
                this.progBar.setMax(fileLength);

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(this.file.getAbsolutePath());

                // Read in 4096-byte chunks; total is a long of bytes so far, cast to int for the
                // progress value.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        // Null on cancel; the finally block still closes both streams and
                        // disconnects.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) total);
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, becomes an error text that
                // onPostExecute logs and reports.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                	// Close failures are only logged and do not change the returned result.
                	UALogger.logException(TAG, ignored);
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (this.progBar != null) 
            	this.progBar.hide();
            // Null means the whole body was written; the path is added to the bundle the click
            // created, which already holds the document.
            if (result == null) {
            	progressWheel.setVisibility(View.VISIBLE);
                bundle.putString("document_src", this.file.getAbsolutePath());
                navigateTo(new UAFragDocumentsViewer(), bundle, true, true);
            }
            else {
                UALogger.log(TAG, result, Log.VERBOSE);
                processingOverlay.setVisibility(View.GONE);
                SnackbarManager.show(Snackbar.with(getActivity())
						.text(getUALanguage().getString(UALanguage.UALang.general_alert_download_failed))
						.textColor(getColorSchemeModel().getHeaderFGColour())
						.color(getColorSchemeModel().getHeaderBGColour())
						.duration(Snackbar.SnackbarDuration.LENGTH_LONG), getActivity());
            }
        }
    }
	
	/**
	 * Restores the elevation saved in setViewpager, whether or not it was zeroed there.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((Template)this.getActivity()).getSupportActionBar().setElevation(this.elevation);
	}
	
}
