/*
 * Shows the videos section as up to two pager panels, one listing every video and one listing
 * video folders. onCreate takes the videos model and reads the cached folders along with their
 * flattened video list. onCreateView inflates the root layout and binds views, then initUnit
 * inflates both panels, fills each list or its empty-state text, and builds the pager. Tapping a
 * video opens UAFragVideoDetail with its source when the network is up, and tapping a folder opens
 * UAFragVideosFolderItems with that folder. The action bar elevation is set to zero while the
 * folder tab shows and restored in onDestroy.
 */
package com.obbetix.units.videos;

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
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.LinkedList;

/**
 * Description: Fragment for the whole videos section
 */
public class UAFragVideos extends Unit {

    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabHost;

    @InjectView(R.id.media_viewpager)
    ViewPager pager;
    /**
     * Action bar elevation captured in setViewpager before it may be zeroed, so onDestroy can put
     * it back.
     */
    private float elevation;

    private String unitTitle;
    private LinkedList<UAVideosFolderItem> folderItems;
    private UAModelVideos videoModel;
    /**
     * Videos of every cached folder in folder order, default folder first; positions in the videos
     * panel index into this list.
     */
    private LinkedList<UAVideosItem> videoItems;
    private RelativeLayout videoItemsLayout, videoFoldersLayout;
    public static final String UNIT_TYPE = "videos";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getUnitModel may hold a model of another type; the fallback looks the model up by
        // UNIT_TYPE instead.
        try {

            videoModel = (UAModelVideos) getUnitModel();

        } catch (ClassCastException e) {
            videoModel = (UAModelVideos) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }

        // getVideos reads the folder list from internal storage and also builds the model's
        // flattened video list, so the next line gets that same list; getVideos never returns
        // null.
        folderItems = videoModel.getVideos();
        videoItems = videoModel.getExtractedVideosFromFolders();
        unitTitle = videoModel.getName();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.media_root_layout, container, false);

        setNavigationParams();

        // Views must be bound before changeEdgeEffectLollipop and initUnit use pager and tabHost,
        // which are null until then.
        ButterKnife.inject(this, rootView);
        changeEdgeEffectLollipop(pager);

        setUnitTitle(unitTitle);

        initUnit();

        ((Template) getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @Override
    protected void initUnit() {
        // Order matters: both panels are inflated before they are filled, and setFoldersLayout
        // runs before setViewpager because it drops the default folder, and what is left decides
        // whether the folder tab exists.
        setVideosItemLayout();
        setVideosFolderLayout();
        setVideosLayout();
        setFoldersLayout();
        setViewpager();

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

    }

    private void setVideosItemLayout() {
        videoItemsLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.media_list_layout, null);
        setBackground(videoItemsLayout);
    }

    private void setVideosFolderLayout() {
        videoFoldersLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.media_list_layout, null);
        setBackground(videoFoldersLayout);
    }

    private void setViewpager() {

        tabHost.setIndicatorColor(getColorSchemeModel().getHeaderFGColour());
        tabHost.setBackgroundColor(getColorSchemeModel().getHeaderBGColour());

        // Panel 0 always holds the videos list, and panel 1 is added only when a real folder
        // remains. For example, cached folders [default, A] become [A] in setFoldersLayout, giving
        // two tabs, while [default] alone becomes empty, so the tab strip is hidden and only panel
        // 0 shows.
        SparseArray<RelativeLayout> panels = new SparseArray<>();
        panels.put(0, videoItemsLayout);

        elevation = ((Template) getActivity()).getSupportActionBar().getElevation();

        if (folderItems != null && folderItems.size() > 0) {
            panels.put(1, videoFoldersLayout);
            ((Template) getActivity()).getSupportActionBar().setElevation(0);
        } else {
            tabHost.setVisibility(View.GONE);
        }

        // Assigning ViewPager View and setting the adapter
        MediaViewpagerAdapter adapter = new MediaViewpagerAdapter(getActivity(), panels, UNIT_TYPE);
        pager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        tabHost.setViewPager(pager);

    }

    private void setVideosLayout() {

        UATextView noItemsText = (UATextView) videoItemsLayout.findViewById(R.id.videos_no_items);

        // hasVideos re-reads the cache and is true when any folder, the default one included,
        // holds at least one video.
        if (videoModel.hasVideos()) {

            ListView videosListView = (ListView) videoItemsLayout.findViewById(R.id.media_list);
            changeEdgeEffectLollipop(getActivity(), videosListView);

            noItemsText.setVisibility(View.GONE);

            videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    if (UANetwork.isAvailable(getActivity())) {

                        // position indexes videoItems, the same list the adapter below displays.
                        UAVideosItem item = videoItems.get(position);

                        // A video without a source is ignored without feedback.
                        if (item.getSource() != null && !item.getSource().isEmpty()) {

                            Bundle data = new Bundle();
                            // Passed to UAFragVideoDetail under the keys isLocal and url.
                            data.putBoolean("isLocal", item.isLocal());
                            data.putString("url", item.getSource());

                            navigateTo(new UAFragVideoDetail(), data, true, true);

                        }
                    } else {
                        UAMessage.showAlert(
                                getActivity(),
                                getLanguageString(UALanguage.UALang.general_alert_noconnection_title),
                                getLanguageString(UALanguage.UALang.general_alert_noconnection_text),
                                getLanguageString(UALanguage.UALang.general_alert_noconnection_button_ok),
                                null);
                    }
                }
            });

            UAAdapterVideosItem adapterVideos = new UAAdapterVideosItem(getActivity(), R.layout.video_items_item, videoItems);
            videosListView.setAdapter(adapterVideos);

        } else {
            noItemsText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
            noItemsText.setText(getLanguageString(UALanguage.UALang.videos_empty_text_label));
            noItemsText.setTextColor(getColorSchemeModel().getContentFGColour());
            noItemsText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((Template) getActivity()).getSupportActionBar().setElevation(elevation);
        // Clears tabHost and pager once the fragment is destroyed.
        ButterKnife.reset(this);

    }

    private void setFoldersLayout() {

        // items is the same list object as folderItems, so removing the default folder also
        // shortens folderItems, which setViewpager reads afterwards.
        final LinkedList<UAVideosFolderItem> items = folderItems;

        // The default folder only holds the loose videos, so it is not listed as a folder
        if (folderItems != null && !folderItems.isEmpty()) {
            // Only the first entry is checked because setVideos stores the default folder ahead of
            // all others; the literal matches UAModelVideos.FAKE_FOLDER_UID.
            if (folderItems.get(0).getUid().equals("fake_uid")) {
                items.remove(0);
            }
        }

        UATextView noFoldersText = (UATextView) videoFoldersLayout.findViewById(R.id.videos_no_items);

        // folderItems is not null here because getVideos returns an empty list rather than null.
        if (folderItems.size() > 0) {

            noFoldersText.setVisibility(View.GONE);
            ListView folderListView = (ListView) videoFoldersLayout.findViewById(R.id.media_list);
            changeEdgeEffectLollipop(getActivity(), folderListView);

            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    Bundle data = new Bundle();

                    // position indexes items, the list given to the adapter below.
                    UAVideosFolderItem folder = items.get(position);

                    // The key matches UAFragVideosFolderItems.FOLDER_DATA, which that fragment
                    // reads in onCreate.
                    data.putParcelable("folder_data", folder);

                    navigateTo(new UAFragVideosFolderItems(), data, true, true);
                }
            });

            UAAdapterVideosFolderItem adapterVideos = new UAAdapterVideosFolderItem(getActivity(), R.layout.video_folders_item, items);
            folderListView.setAdapter(adapterVideos);

        } else {
            noFoldersText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
            noFoldersText.setText(getLanguageString(UALanguage.UALang.videos_folder_empty_text_label));
            noFoldersText.setTextColor(getColorSchemeModel().getContentFGColour());
            noFoldersText.setVisibility(View.VISIBLE);
        }

    }


}
