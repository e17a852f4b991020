/*
 * Lists the videos of one folder handed in through the fragment arguments. onCreate reads the
 * folder from FOLDER_DATA and uses its name as the unit title. onCreateView inflates the list
 * layout, binds views and calls initUnit, which fills the list or shows the empty text and
 * registers the back handler. A tapped row opens UAFragVideoDetail with that video's source when
 * the network is available, and otherwise shows a no-connection alert.
 */
package com.obbetix.units.videos;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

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
 * Description: Fragment for each videos folder
 */
public class UAFragVideosFolderItems extends Unit {

    @InjectView(R.id.media_list)
    ListView videoFoldersList;
    @InjectView(R.id.videos_no_items)
    UATextView noItemsText;
    public static final String FOLDER_DATA = "folder_data";

    private UAVideosFolderItem folder;
    private LinkedList<UAVideosItem> folderItems;
    /**
     * Static, so one adapter reference is shared by every instance and replaced each time a folder
     * with videos is shown.
     */
    private static UAAdapterVideosItem videoItemAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();

        // Without this argument folder stays null and the title is left unchanged.
        if (b != null && b.containsKey(FOLDER_DATA)) {
            folder = b.getParcelable(FOLDER_DATA);
            if (folder != null) {
                setUnitTitle(folder.getName());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.media_list_layout, container, false);

        setNavigationParams();
        setBackground();

        // Binding comes first because changeEdgeEffectLollipop and initUnit use videoFoldersList
        // and noItemsText.
        ButterKnife.inject(this, rootView);
        changeEdgeEffectLollipop(getActivity(), videoFoldersList);

        initUnit();

        return rootView;
    }

    @Override
    protected void initUnit() {

        setVideoItemsLayout();

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Views are cleared when the view is torn down; onCreateView binds them again for the next
        // view.
        ButterKnife.reset(this);
    }

    private void setVideoItemsLayout() {

        // folder is dereferenced here without a check, so the fragment must be created with a
        // FOLDER_DATA argument holding a folder.
        folderItems = folder.getVideos();

        if (folderItems.size() > 0) {

            noItemsText.setVisibility(View.GONE);

            videoItemAdapter = new UAAdapterVideosItem(getActivity(), R.layout.video_items_item, folderItems);
            videoFoldersList.setAdapter(videoItemAdapter);

            // Inform the adapter to recycle the existing bitmaps.
            videoItemAdapter.recycleBitmap();

        } else {
            noItemsText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
            noItemsText.setText(getLanguageString(UALanguage.UALang.videos_empty_text_label));
            noItemsText.setTextColor(getColorSchemeModel().getContentFGColour());
            noItemsText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reached through the list listener set by the view injector; position indexes folderItems,
     * the list backing the adapter.
     */
    @OnItemClick(R.id.media_list)
    public void onItemClick(int position) {

        if (UANetwork.isAvailable(getActivity())) {

            UAVideosItem item = folderItems.get(position);

            // A video without a source is ignored without feedback.
            if (item.getSource() != null && !item.getSource().isEmpty()) {

                Bundle data = new Bundle();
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


}
