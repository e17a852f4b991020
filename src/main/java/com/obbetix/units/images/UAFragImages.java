/*
 * Shows an images unit as a pager with two pages: a grid of every image taken from the model's
 * folders, and a list of folders that opens a grid for one folder. onCreate loads the model and
 * both lists first. onCreateView then inflates the root and binds the views, and initUnit builds
 * both page layouts before setViewpager hands them to the adapter. Tapping an image opens a
 * full-screen viewer only while the network is available. The action bar elevation is saved when
 * the pager is set up and restored in onDestroy.
 */
package com.obbetix.units.images;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.obbetix.adapters.MediaViewpagerAdapter;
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

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * UAFragImages
 */
public class UAFragImages extends Unit {


    /**
     * UNIT_TYPE
     * specifies the unit type
     */
    public static final String UNIT_TYPE = "images";
    /**
     * TAG
     * used for logging
     */
    private static final String TAG = UAFragImages.class.getName();
    /**
     * pager
     * The viewpager that holds the images and folders layout
     */
    @InjectView(R.id.media_viewpager)
    ViewPager pager;
    /**
     * tabHost
     * Indicator for the viewpager
     */
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabHost;
    /**
     * imageModel
     * the model of the unit (images)
     */
    private UAModelImages imageModel;
    /**
     * imageItemsLayout
     */
    private RelativeLayout imageItemsLayout;
    /**
     * imageFoldersLayout
     */
    private RelativeLayout imageFoldersLayout;
    /**
     * imageItems
     * the list of images extracted from the folders
     */
    private LinkedList<UAImagesItem> imageItems;
    /**
     * folderItems
     * the list of image folders
     */
    private LinkedList<UAImagesFolderItem> folderItems;
    /**
     * mColumns
     * the number of columns in the grid to display
     */
    private int mColumns = 3;
    /**
     * unitTitle
     * The unit title
     */
    private String unitTitle;

    /**
     * Action bar elevation read in setViewpager before it may be set to zero, and written back in
     * onDestroy.
     */
    private float elevation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle b) {

        rootView = inflater.inflate(R.layout.media_root_layout, container,
                false);
        setNavigationParams();

        // Binding must come before initUnit, because setViewpager dereferences tabHost and pager.
        ButterKnife.inject(this, rootView);

        setUnitTitle(unitTitle);

        initUnit();

        ((Template) getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            // If the unit model is not a UAModelImages, the cast throws, and the model is looked
            // up by the "images" type instead.
            imageModel = (UAModelImages) getUnitModel();

        } catch (ClassCastException e) {
            imageModel = (UAModelImages) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }

        // getImages reads the folder list from storage and also fills the model's flat image list.
        // That is why getExtractedImagesFromFolders on the next line returns images from every
        // folder, including the default one.
        folderItems = imageModel.getImages();
        imageItems = imageModel.getExtractedImagesFromFolders();
        unitTitle = imageModel.getName();
    }

    private void setImagesItemLayout() {

        imageItemsLayout = (RelativeLayout) View.inflate(getActivity(),
                R.layout.media_image_grid_layout, null);
        setBackground(imageItemsLayout);
    }

    private void setImagesFolderLayout() {

        imageFoldersLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.media_list_layout,
                null);
        setBackground(imageFoldersLayout);
    }

    @Override
    protected void initUnit() {
        // Both layouts are inflated before they are filled, and all of this runs before
        // setViewpager builds the adapter from them.
        setImagesItemLayout();
        setImagesFolderLayout();
        setImagesLayout();
        setFoldersLayout();
        setViewpager();

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });
    }

    private void setViewpager() {

        tabHost.setIndicatorColor(getColorSchemeModel().getHeaderFGColour());
        tabHost.setBackgroundColor(getColorSchemeModel().getHeaderBGColour());

        // Key 0 is the image grid and key 1 the folder list; the folder page is added only when
        // folders remain.
        SparseArray<RelativeLayout> layouts = new SparseArray<>();

        layouts.put(0, imageItemsLayout);

        elevation = ((Template) getActivity()).getSupportActionBar().getElevation();

        // setFoldersLayout has already removed the default folder from this same list. So this
        // size counts real folders only, e.g. [default, A] becomes [A] and gives size 1.
        if (folderItems.size() > 0) {
            layouts.put(1, imageFoldersLayout);

            ((Template) getActivity()).getSupportActionBar().setElevation(0);

        } else {

            tabHost.setVisibility(View.GONE);
        }

        MediaViewpagerAdapter imagesAdapter = new MediaViewpagerAdapter(
                getActivity(), layouts, UNIT_TYPE);

        pager.setAdapter(imagesAdapter);

        tabHost.setViewPager(pager);

    }

    /**
     * Sets the images layout
     */
    private void setImagesLayout() {
        UATextView noImagesText = (UATextView) imageItemsLayout
                .findViewById(R.id.media_no_items_label);

        // hasImages counts images in any stored folder, the default one included. When folders
        // exist but hold no images, neither branch runs and the label keeps its inflated state.
        if (imageModel.hasImages()) {
            noImagesText.setVisibility(View.GONE);

            GridViewWithHeaderAndFooter imagesItemsGrid = (GridViewWithHeaderAndFooter) imageItemsLayout
                    .findViewById(R.id.media_gridview);

            changeEdgeEffectLollipop(getActivity(), imagesItemsGrid);
            changeEdgeEffectLollipop(pager);

            imagesItemsGrid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // The viewer list is rebuilt from all of imageItems on each tap. The
                            // grid adapter is backed by that same list, so the tapped position
                            // indexes it directly; tapping the third cell sends index 2.
                            if (UANetwork.isAvailable((getActivity()))) {

                                ArrayList<UAImagePair> imagePair = new ArrayList<>();

                                for (UAImagesItem xItem : imageItems) {
                                    imagePair.add(new UAImagePair(xItem
                                            .getName(), xItem.getThumb(), xItem
                                            .getSource()));
                                }


                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("image_item_list", imagePair);
                                bundle.putInt("index", position);

                                navigateTo(new UAFragImageViewer(), bundle, true, true);

                            } else {
                                UAMessage
                                        .showAlert(
                                                getActivity(),
                                                getLanguageString(UALang.general_alert_noconnection_title),
                                                getLanguageString(UALang.general_alert_noconnection_text),
                                                getLanguageString(UALang.general_alert_noconnection_button_ok),
                                                null);
                            }

                        }
                    });

            // Init the adapter for the grid view
            UAAdapterImagesItem imagesItemsAdapter = new UAAdapterImagesItem(
                    getActivity(), R.layout.images_items_item,
                    imageItems);

            imagesItemsGrid.setNumColumns(mColumns);
            imagesItemsGrid.setAdapter(imagesItemsAdapter);

        } else if (folderItems.size() == 0) {
            noImagesText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
            noImagesText.setVisibility(View.VISIBLE);

            noImagesText.setTextColor(getColorSchemeModel().getContentFGColour());
            noImagesText.setText(getLanguageString(UALang.images_empty_text_label));
        }

    }

    @Override
    public void onDestroy() {
        // Restores the elevation saved in setViewpager, then clears the bound views.
        super.onDestroy();
        ((Template) getActivity()).getSupportActionBar().setElevation(elevation);

        ButterKnife.reset(this);
    }

    /**
     * Sets the folders layout
     */
    private void setFoldersLayout() {


        // Alias of folderItems, not a copy, so removing the default folder here also changes the
        // list that setViewpager checks later.
        final LinkedList<UAImagesFolderItem> noDefFolderList = folderItems;

        // the default folder holds the loose images, which are shown in the grid instead
        if (folderItems != null && !folderItems.isEmpty() &&
                folderItems.get(0).getUid().equals(UAModelImages.FAKE_FOLDER_UID)) {

            noDefFolderList.remove(0);
        }

        UATextView noFoldersText = (UATextView) imageFoldersLayout
                .findViewById(R.id.videos_no_items);

        // After the removal, e.g. [default, A, B] becomes [A, B]. A tap at position 0 then passes
        // folder A as a parcelable to the folder screen.
        if (folderItems.size() > 0) {
            noFoldersText.setVisibility(View.GONE);
            ListView imagesFoldersList = (ListView) imageFoldersLayout
                    .findViewById(R.id.media_list);

            changeEdgeEffectLollipop(getActivity(), imagesFoldersList);

            imagesFoldersList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {


                            Bundle data = new Bundle();

                            data.putParcelable(UAFragImagesFolderItems.FOLDER_DATA, noDefFolderList.get(pos));


                            navigateTo(new UAFragImagesFolderItems(), data, true, true);

                        }

                    });

            // Init the adapter for the list view
            UAAdapterImagesFolderItem imagesFolderAdapter = new UAAdapterImagesFolderItem(
                    getActivity(), R.layout.images_folders_item,
                    noDefFolderList);

            imagesFoldersList.setAdapter(imagesFolderAdapter);

        } else {
            // No real folders remain, so the folder page shows the empty-album text. setViewpager
            // does not add this page in that case.
            noFoldersText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);

            noFoldersText.setTextColor(getColorSchemeModel().getContentFGColour());
            noFoldersText.setVisibility(View.VISIBLE);
            noFoldersText.setText(getLanguageString(UALang.images_album_empty_text_label));
        }
    }

}
