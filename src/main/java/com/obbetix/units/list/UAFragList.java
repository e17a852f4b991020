/*
 * Shows a list unit as a partitioned, fast-scrolling list, with a search box that swaps in a
 * second list of query matches. onCreate loads the list model and builds one sub-adapter per
 * group. onCreateView binds the views and calls initUnit, which sets the title, search box and
 * adapters, or shows the no-results label when there are no items. Each edit in the search box
 * rebuilds the search adapter from the model's query results. A tap on either list sends the
 * chosen item, its index in the full item list and its title to a detail unit. When the content
 * uses a map, an options menu item opens a map unit instead.
 */
package com.obbetix.units.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.squareup.picasso.Picasso;
import com.obbetix.adapters.PartitionedListAdapter;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.woozzu.android.widget.IndexableListView;

import java.util.LinkedList;

public class UAFragList extends Unit implements AbsListView.OnScrollListener {
    public final static String UNIT_TYPE = "list";
    public static final String LIST_UNIT= "list-unit";
    public static final String LIST_UNIT_KEY = "list-key";
    public static final String LIST_UNIT_POS = "list-position";

    private LinkedList<UAListItem> items;
    private String[] headings;
    private PartitionedListAdapter adapter;
    private PartitionedListAdapter searchAdapter;
    private UAListContent listContent;
    private UAModelList lModel;
    /**
     * Number of groups from the model. onCreate adds one partition per group, taking its heading
     * from headings at the same index.
     */
    private int groupCount;

    @InjectView(R.id.list_unit_overlay) RelativeLayout overlay;
    @InjectView(R.id.list_unit_search) UAEditText search;
    @InjectView(R.id.noResults) UATextView noResults;
    @InjectView(R.id.list_unit_lv_separator) RelativeLayout lv_separator;
    @InjectView(R.id.list_unit_lv) IndexableListView unitListView;
    @InjectView(R.id.list_unit_search_lv) IndexableListView searchListView;


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the assigned unit model is not a list model, the cast fails and the manager's model
        // of type "list" is used instead.
        try {
            lModel = (UAModelList) getUnitModel();
        } catch (ClassCastException e) {
            lModel = (UAModelList) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }
        listContent = lModel.getListContent();
        items = lModel.getListItems();

        if (items != null && items.size() > 0) {

            // Headings are read by group index below, so the model must supply at least groupCount
            // partition headers.
            headings = lModel.getPartionHeaders().toArray(new String[lModel.getPartionHeaders().size()]);
            adapter = new PartitionedListAdapter(getActivity(), lModel);
            // The search adapter starts empty; the search box's text watcher fills it for each
            // query.
            searchAdapter = new PartitionedListAdapter(getActivity(), lModel);

            groupCount = lModel.getGroupHeaderCount();
            for (int i = 0; i < groupCount; i++) {

                adapter.addPartition( headings[i] ,
                        new UAAdapterListUnit(getActivity(), lModel.getGroupItemsFromPosition(i), listContent.isRounded()));
            }

        }

        // The options menu, and with it the map button, is only enabled for content that uses a
        // map.
        if (listContent.useMap()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_unit, container, false);
        ButterKnife.inject(this, rootView);

        //set edge effect if running on API 21 or later
        changeEdgeEffectLollipop(getActivity(), unitListView);
        changeEdgeEffectLollipop(getActivity(), searchListView);


        setNavigationParams();
        // initUnit uses the injected views, so it must run after ButterKnife.inject.
        initUnit();

        rootView.setBackgroundColor(Color.WHITE);

        return rootView;
    }

    @Override
    protected void initUnit () {

        //by default we dont want to catch any overlay clicks
        overlay.setClickable(false);

        //set the back pressed listener
        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
               backPressed();
            }
        });

        //set the action bar title
        setUnitTitle(lModel.getName());

        //the no results found box
        noResults.setText(getLanguageString(UALang.catalog_order_search_alert_noresults));

        //if we have list items
        if (items != null && items.size() > 0) {

            //init the search box
            setSearchBox();

            //now the search and listview adapters
            initListViews();

        } else {

            //operate as no search results found
            noListItems();
        }

        //hide the loader
        ((Template)getActivity()).getUaNavigation().hideUnitLoader();
    }


    private void initListViews() {

        unitListView.setAdapter(adapter);
        unitListView.setFastScrollEnabled(true);

        // The search list starts hidden and without fast scroll; the text watcher shows it once a
        // query is typed.
        searchListView.setFastScrollEnabled(false);
        searchListView.setVisibility(View.GONE);

    }

    @OnItemClick({R.id.list_unit_lv, R.id.list_unit_search_lv})
    public void onItemClick (int position) {
        //make sure we catch all touches
        overlay.setClickable(true);
        navigateToDetail(position);
    }

    public void navigateToDetail (int pos) {

        hideSoftKeyboard();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

        Bundle bundle = new Bundle();
        // The position refers to whichever list is on screen: the search adapter while search
        // results are visible, otherwise the main partitioned adapter.
        UAListItem item = (UAListItem) (searchListView.getVisibility() == View.VISIBLE ? searchAdapter : adapter).getItem(pos);

        bundle.putParcelable(LIST_UNIT, item);

        //search for the position of the item in the master list items list
        int itemPosition = 0;
        // Items are matched by title across the full list. When titles repeat, the last match
        // wins, and when none match, the index stays 0.
        for (int i = 0; i < items.size(); i++) {
            UAListItem currItem = items.get(i);
            if (currItem.getTitle().equals(item.getTitle())) {
                itemPosition = i;
            }
        }

        //put the position of the item from the full items list
        bundle.putInt(LIST_UNIT_POS, itemPosition);

        //use the title as a key to identify the item in the detail fragment
        bundle.putString(LIST_UNIT_KEY, item.getTitle());

        navigateTo(new UAFragListDetail(), bundle, true, true);

    }



    private void setSearchBox() {

        search.setHint(getLanguageString(UALang.list_searchbar_search));

        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        //keep the keyboard hidden until the user taps the search box
        hideSoftKeyboard();

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Before the text changes, drop the previous search results
                searchListView.setAdapter(null);
                searchAdapter.clear();
                searchAdapter.notifyDataSetInvalidated();

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // An empty query hides the search list and the no-results label and brings back
                // the full list.
                if (cs.length() == 0) {

                    noResults.setVisibility(View.GONE);
                    searchListView.setVisibility(View.GONE);
                    unitListView.setVisibility(View.VISIBLE);
                } else {
                    searchListView.setVisibility(View.VISIBLE);
                    unitListView.setVisibility(View.GONE);

                    // For example, typing "ab" first clears the search adapter in
                    // beforeTextChanged. This branch then adds one partition titled with the
                    // search string and "ab", holding the matches, and afterTextChanged reattaches
                    // the adapter.
                    LinkedList<UAListItem> qItems = lModel.getItemsFromQuery(cs.toString());

                    if (qItems != null && qItems.size() != 0) {

                        noResults.setVisibility(View.GONE);
                        lv_separator.setVisibility(View.VISIBLE);

                        updateAdapter(getLanguageString(UALang.list_searchbar_search) + ": " + "\"" + cs.toString() + "\"",
                                new UAAdapterListUnit(getActivity(), lModel.getItemsFromQuery(cs.toString()), listContent.isRounded()));

                    } else {

                        // With no matches, the search adapter stays empty, so only the no-results
                        // label shows and the separator is hidden.
                        noResults.setVisibility(View.VISIBLE);
                        lv_separator.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // After user changed the Text

                searchListView.setAdapter(searchAdapter);

                searchAdapter.notifyDataSetChanged();

            }

        });

    }

    /**
     * Each call appends one partition. The text watcher clears the adapter first, so only the
     * current query's section remains.
     */
    public void updateAdapter (String title, UAAdapterListUnit sub_adapter) {
        this.searchAdapter.addPartition(title, sub_adapter);
    }

    /**
     * Used when the model has no items: the no-results label stands in for the list and the
     * separator is hidden.
     */
    private void noListItems() {
        noResults.setVisibility(View.VISIBLE);
        lv_separator.setVisibility(View.GONE);
    }



     /*----------------------- OPTIONS MENU -------------------------- */


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Id 1 is the value onOptionsItemSelected checks to open the map unit.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, getUALanguage().getString(UALang.list_button_map_title));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(getActionButtonDrawable(getString(R.string.ft_folded_map)));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isSuccess = true;
        int id = item.getItemId();

        if (id == 1) {
            // Opens the map unit as the new primary unit, with no arguments.
            navigateWithNewPrimary(new UAFragListMap(), null, true);
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }

        return isSuccess;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        final Picasso picasso = Picasso.with(getActivity());

        // Picasso requests tagged with the activity resume while the list is idle or being
        // dragged, and pause during a fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            picasso.resumeTag(getActivity());
        } else {
            picasso.pauseTag(getActivity());
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }


}
