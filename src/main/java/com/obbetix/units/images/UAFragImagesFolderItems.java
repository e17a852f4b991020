/*
 * Shows the images of one folder in a grid and opens the full-screen viewer on a tapped image. The
 * folder arrives as a parcelable argument under FOLDER_DATA. onCreate reads it before onCreateView
 * binds the views and initUnit fills the grid. Taps reach onItemClick through the generated
 * injector.
 */
package com.obbetix.units.images;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragImageViewer;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * UAFragImagesFolderItems
 */
public class UAFragImagesFolderItems extends Unit {

	/**
	 * imagesItemsAdapter
	 * Adapter for the images list
	 */
	private UAAdapterImagesItem imagesItemsAdapter;
	/**
	 * folderImages
	 * The list of the images in the folder
	 */
	private LinkedList<UAImagesItem> folderImages;
	/**
	 * FOLDER_DATA
	 * identifies the folder data
	 */
	public static String FOLDER_DATA = "folder_data";
	/**
	 * folder
	 * image folder object data
	 */
	private UAImagesFolderItem folder;

	/**
	 * imagesFoldersList
	 */
	@InjectView(R.id.media_gridview)
    GridView imagesFoldersList;
    @InjectView(R.id.media_no_items_label)
    UATextView noImagesText;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Without the folder argument, the screen backs out at once. folder then stays null, and
		// setImagesLayout shows the empty label.
		if (getArguments() != null && getArguments().containsKey(FOLDER_DATA)) {


			folder = getArguments().getParcelable(FOLDER_DATA);
			setUnitTitle(folder.getName());
			folderImages = folder.getImages();
		}
		else {
			backPressed();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		rootView = inflater.inflate(R.layout.media_image_grid_layout,
				container, false);
        setNavigationParams();

        // Must run before initUnit, because setImagesLayout uses both bound views.
        ButterKnife.inject(this, rootView);

		setBackground();


		initUnit();

		return rootView;
	}

	@Override
	protected void initUnit() {
		setImagesLayout();

		((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});
	}


	/**
	 * Sets the images layout
	 */
	private void setImagesLayout() 
	{
		// An absent folder or an empty folder both lead to the empty label.
		if (folder != null && folder.getImages().size() > 0)
		{
			imagesItemsAdapter = new UAAdapterImagesItem(
					getActivity(),
					R.layout.images_items_item, folderImages);

            // The column count comes from a resource integer, unlike the fixed three columns of
            // the parent screen's grid.
            imagesFoldersList.setNumColumns(getResources().getInteger(R.integer.doc_grid_cols_num));
			imagesFoldersList.setAdapter(imagesItemsAdapter);

			changeEdgeEffectLollipop(getActivity(), imagesFoldersList);
		} 
		else 
		{

            noImagesText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
            noImagesText.setVisibility(View.VISIBLE);

            noImagesText.setTextColor(getColorSchemeModel().getContentFGColour());
            noImagesText.setText(getLanguageString(UALang.images_empty_text_label));
		}
	}

    /**
     * Called through the injector with only the grid position. The adapter is backed by
     * folderImages, so the position indexes the list built below; tapping the first cell opens the
     * viewer at index 0.
     */
    @OnItemClick(R.id.media_gridview)
    public void onItemClick(int position) {
        // find out if connection is there or not
        if (UANetwork.isAvailable((getActivity()))) {

            ArrayList<UAImagePair> imagePair = new ArrayList<UAImagePair>();

            for (UAImagesItem xItem : folderImages) {
                imagePair
                        .add(new UAImagePair(xItem.getName(), xItem
                                .getThumb(), xItem.getSource()));
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("image_item_list", imagePair);
            bundle.putInt("index", position);

            navigateTo(new UAFragImageViewer(), bundle, true, true);

        } else {
            // Show no connection message or alert dialog
            UAMessage.showAlert(
                    getActivity(),
                    getLanguageString(UALang.general_alert_noconnection_title),
                    getLanguageString(UALang.general_alert_noconnection_text),
                    getLanguageString(UALang.general_alert_noconnection_button_ok),
                    null);
        }
    }
}
