/*
 * Shows one list item in full: its title, subtitle, images and a column of detail rows, with
 * arrows that step through the other items of the same list. onCreate takes the item list from the
 * list model. onCreateView binds the views and calls initUnit, which reads the current item and
 * index from the fragment arguments or, after an arrow press, from mBundle, then fills the header
 * and images. initDetailList rebuilds the detail rows on every onResume and after each arrow step.
 * Email, phone and address details open the dialer, a mail app or a map through intents, and the
 * menu entry opens the item on the list map.
 */
package com.obbetix.units.list;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obbetix.carousel.UACarousel;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragImageViewer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UAFragListDetail extends Unit {

    private static final String TAG = UAFragListDetail.class.getName();

    /**
     * An optional binding stays null when the layout lacks its id.
     */
    @InjectView(R.id.lud_title)
    @Optional
    UATextView title;

    @InjectView(R.id.lud_subtitle)
    @Optional
    UATextView subtitle;

    @InjectView(R.id.lud_prev_arrow)
    @Optional
    Fontastic leftArrow;

    @InjectView(R.id.lud_next_arrow)
    @Optional
    Fontastic rightArrow;

    @InjectView(R.id.lud_container)
    LinearLayout detailsContainer;

    // image from unit image
    @InjectView(R.id.lud_image)
    RoundedImageView image;

    // images from carrousel
    @InjectView(R.id.lud_carousel)
    UACarousel carousel;

    @InjectView(R.id.lud_sv)
    ScrollView scrollView;

    @InjectView(R.id.lud_action_wrapper)
    @Optional
    RelativeLayout actionWrapper;

    @InjectView(R.id.lud_action_button)
    @Optional
    UAButton actionButton;


    /**
     * Number of children the details container has straight from the layout, taken before any
     * detail row is added. initDetailList removes only the children beyond this count.
     */
    private int detailsChildCount;
    /**
     * Set only by goToElement. Once it is non-null, initUnit reads the item and position from it
     * instead of from the fragment arguments.
     */
    private Bundle mBundle;
    private UAListItem mItem;
    /**
     * Position of mItem within items. goToElement wraps it into the range 0 to itemCount - 1.
     */
    private int mIndex;
    private LinkedList<UAListItem> items;
    private int itemCount;
    /**
     * Static, so every instance of this fragment shares it. It holds the image count of the item
     * shown last, and it is lowered when the single image fails to load.
     */
    private static int totalImages;
    private UAModelList lModel;
    private UAListContent listContent;


    private static final String DETAIL_ROLE_EMAIL = "email";
    private static final String DETAIL_ROLE_PHONE = "phone";
    private static final String DETAIL_ROLE_ADDRESS = "address";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the unit model is not a list model, the cast throws and the model registered under
        // type "list" is used instead, so items and listContent come from that model.
        try {
            lModel = (UAModelList) getUnitModel();
        } catch (java.lang.ClassCastException e) {
            lModel = (UAModelList) getUnitModelManager().getUnitModelByType("list");
        }
        items = lModel.getListItems();
        listContent = lModel.getListContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_unit_detail, container, false);
        setNavigationParams();
        // Binding must come before the edge effect and the child count use scrollView and
        // detailsContainer, and before initUnit fills the views.
        ButterKnife.inject(this, rootView);
        changeEdgeEffectLollipop(getActivity(), scrollView);
        rootView.setBackgroundColor(Color.WHITE);
        // Captured before any detail row exists, so later rebuilds know which children belong to
        // the layout.
        detailsChildCount = detailsContainer.getChildCount();
        initUnit();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the id that onOptionsItemSelected tests to open the map.
        MenuItem mapItem = menu.add(Menu.NONE, 1, Menu.NONE, getUALanguage().getString(UALanguage.UALang.list_button_map_title));
        mapItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mapItem.setIcon(getActionButtonDrawable(getString(R.string.ft_folded_map)));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            case 1:
                navigateToMap();
                handled = true;
                break;
            default:
                handled= super.onOptionsItemSelected(item);
        }
        return handled;

    }

    /**
     * Reads the current item and sets the title. It shows the map menu only for items with
     * coordinates, then fills the header and images. goToElement calls it again for each step. The
     * host activity is cast to Template so the back key is routed to backPressed.
     */
    @Override
    protected void initUnit() {
        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });
        Bundle extras = getArguments();
        if (mBundle != null) {
            mIndex = mBundle.getInt("list-position");
            mItem = mBundle.getParcelable("list-unit");
        } else {
            mIndex = extras.getInt("list-position");
            mItem = extras.getParcelable("list-unit");
        }

        if (mItem == null) {
            backPressed();
        }

        if (items == null) {
            UALogger.log(TAG, "List items should already have been initialized!");
        }

        itemCount = items.size();

        this.setUnitTitle(mItem.getTitle());
        // Coordinates count as missing when either one is exactly 0.0. For example, latitude 52.1
        // with longitude 0.0 hides the map entry.
        if (mItem.getLongitude() == 0.0 || mItem.getLatitude() == 0.0) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
        initNavigationHeader();
        initImageCarrousel();
    }

    private void initNavigationHeader() {

        if (mItem.getTitle() != null) {
            // With a white header the title takes the header foreground colour, otherwise the
            // header background colour. The arrow listener makes the same choice for the arrows.
            if (checkHeaderColorIsWhite(getColorSchemeModel())) {
                title.setTextColor(getColorSchemeModel().getHeaderFGColour());
            } else {
                title.setTextColor(getColorSchemeModel().getHeaderBGColour());
            }
            title.setText(mItem.getTitle());
        }

        if (mItem.getSubtitle() != null) {
            subtitle.setTextColor(getResources().getColor(R.color.text_secondary));
            // A subtitle that is the literal text "null" is hidden rather than shown.
            if (mItem.getSubtitle() == null || mItem.getSubtitle().equals("null")) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setText(mItem.getSubtitle());
                subtitle.setVisibility(View.VISIBLE);
            }
        }

        leftArrow.setOnTouchListener(new OnArrowButtonTouchListener(leftArrow));
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToElement(-1);
            }
        });

        rightArrow.setOnTouchListener(new OnArrowButtonTouchListener(rightArrow));
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToElement(1);
            }
        });

        // With a single item the arrows are made invisible but keep their space. With more items
        // they wrap around through goToElement.
        if (itemCount == 1) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Tints an arrow icon while it is pressed. It turns dark grey on ACTION_DOWN and goes back to
     * the header-derived default on any later event except ACTION_MOVE, such as ACTION_UP or
     * ACTION_CANCEL.
     */
    private class OnArrowButtonTouchListener implements View.OnTouchListener {

        private Fontastic arrowIcon;
        private int fgDefaultColor;
        private int fgPressedColor;

        public OnArrowButtonTouchListener(Fontastic icon) {
            arrowIcon = icon;
            if (checkHeaderColorIsWhite(getColorSchemeModel())) {
                fgDefaultColor = getColorSchemeModel().getHeaderFGColour();
            } else {
                fgDefaultColor = getColorSchemeModel().getHeaderBGColour();
            }
            fgPressedColor = getResources().getColor(R.color.dark_grey);
            arrowIcon.setTextColor(fgDefaultColor);

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                this.arrowIcon.setTextColor(fgPressedColor);
            } else if (event.getAction() != android.view.MotionEvent.ACTION_MOVE) {
                this.arrowIcon.setTextColor(fgDefaultColor);
            }

            // Returning false leaves the event unconsumed, so the arrow's click listener still
            // receives the tap.
            return false;
        }

    }

    /**
     * Picks the image view by image count. More than one image goes to the carousel, exactly one
     * goes to the single image view, and none shows the error drawable in that view. For example,
     * an item with three images hides image and fills the carousel with the titled image list.
     */
    private void initImageCarrousel() {
        final ArrayList<UAImagePair> images = mItem.getImageList();
        final ArrayList<UAImagePair> pairItems = new ArrayList<UAImagePair>();

        if (images != null && images.size() > 0) {
            totalImages = images.size();

            // image items
            if (totalImages > 1) {
                // The carousel sends a message whose obj is a Bundle. A non-null bundle opens the
                // image viewer with it, and returning false lets the Handler's own handleMessage
                // run as well.
                Handler mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle != null) {
                            navigateTo(new UAFragImageViewer(), bundle, true, true);
                        }


                        return false;
                    }
                });

                carousel.setHandler(mHandler);

                if (image != null) {
                    image.setVisibility(View.GONE);
                }
                carousel.setVisibility(View.VISIBLE);
                carousel.addImages(mItem.getImageListWithTitle());


            } else if (totalImages == 1) {
                // The viewer gets one pair carrying the item's title and the full-size source,
                // while the view itself loads the thumbnail.
                pairItems.add(new UAImagePair(mItem.getTitle(), null, images.get(0).getSource()));

                if (carousel != null) {
                    carousel.setVisibility(View.GONE);
                }

                image.setVisibility(View.VISIBLE);
                // The thumbnail is resized to a square with the list_detail_image dimension as its
                // side, and a failed load shows image_error.
                Picasso
                        .with(getActivity())
                        .load(images.get(0).getThumb())
                        .error(R.drawable.image_error)
                        .resize((int) getResources().getDimension(R.dimen.list_detail_image),
                                (int) getResources().getDimension(R.dimen.list_detail_image))
                        .into(image, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The click listener is attached only after a successful load, so
                                // a failed image does not open the viewer.
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        final Bundle b = new Bundle();
                                        b.putParcelableArrayList("image_item_list", pairItems);
                                        b.putInt("index", 0);
                                        navigateTo(new UAFragImageViewer(), b, true, true);
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                totalImages--;
                            }
                        });
                // A very large corner radius rounds the image fully when the list content asks for
                // rounded images.
                if (listContent.isRounded()) {
                    image.setCornerRadius(1000.0F);
                }
            }
        } else {
            // no images: show the error placeholder
            image.setVisibility(View.VISIBLE);
            carousel.setVisibility(View.GONE);
            Picasso
                    .with(getActivity())
                    .load(R.drawable.image_error)
                    .resize((int) getResources().getDimension(R.dimen.list_detail_image),
                            (int) getResources().getDimension(R.dimen.list_detail_image))
                    .into(image);
        }

    }

    /**
     * Rebuilds the detail rows below the layout's own children for mItem. Each visible detail
     * becomes an inflated row, and a row with a null or empty value hides its label wrapper and
     * leaves its value text unset. Action details also drive the single action button, so when
     * several details are actions, the last one sets its text and its click target.
     */
    private void initDetailList() {
        // The action wrapper stays hidden unless some visible detail is an action.
        actionWrapper.setVisibility(View.GONE);
        ButterKnife.inject(rootView, detailsContainer);
        // removes all details in case of a re-init of the unit
        if (detailsContainer.getChildCount() > detailsChildCount) {
            detailsContainer.removeViews(detailsChildCount, detailsContainer.getChildCount() - detailsChildCount);
        }

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        ArrayList<UAListItemDetail> details = mItem.getDetailList();

        for (final UAListItemDetail currDetail : details) {


            if (currDetail.isVisible()) {

                if (currDetail.isAction()) {
                    actionWrapper.setVisibility(View.VISIBLE);
                    // The listener checks the three roles, and the text below is picked the same
                    // way. A role other than email, phone or address sets no text and does nothing
                    // on click.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (currDetail.getRole().equals(DETAIL_ROLE_EMAIL)) {
                                actionEmail(currDetail.getValue());
                            }
                            if (currDetail.getRole().equals(DETAIL_ROLE_PHONE)) {
                                actionCall(currDetail.getValue());
                            }
                            if (currDetail.getRole().equals(DETAIL_ROLE_ADDRESS)) {
                                actionMap(currDetail.getValue());
                            }
                        }
                    });

                    if (currDetail.getRole().equals(DETAIL_ROLE_EMAIL)) {
                        actionButton.setText(getLanguageString(UALanguage.UALang.list_actionbutton_email));
                    }
                    if (currDetail.getRole().equals(DETAIL_ROLE_PHONE)) {
                        actionButton.setText(getLanguageString(UALanguage.UALang.list_actionbutton_call));
                    }
                    if (currDetail.getRole().equals(DETAIL_ROLE_ADDRESS)) {
                        actionButton.setText(getLanguageString(UALanguage.UALang.list_actionbutton_address));
                    }
                }

                // Inflated without a parent, the row gets its layout parameters from
                // detailsContainer when it is added.
                View detailItemContainer = inflater.inflate(R.layout.list_unit_detail_item, null);
                UATextView labelText = (UATextView) detailItemContainer.findViewById(R.id.lud_item_label);
                labelText.setCustomTypeface(UAFont.getFontName(getActivity()),Typeface.BOLD);
                if (currDetail.getValue() != null && !currDetail.getValue().isEmpty()) {
                    labelText.setText(currDetail.getLabel());
                } else {
                    RelativeLayout wrapper = (RelativeLayout) detailItemContainer.findViewById(R.id.lud_item_wrapper);
                    wrapper.setVisibility(View.GONE);
                }
                UATextView valueText = (UATextView) detailItemContainer.findViewById(R.id.lud_item_value);
                if (currDetail.getValue() != null && !currDetail.getValue().isEmpty()) {
                    valueText.setText(currDetail.getValue());
                }
                // Email, phone and address values are shown underlined in the link colour, and the
                // row's ripple container runs the matching action when tapped.
                if (currDetail.getRole().equals(DETAIL_ROLE_EMAIL)) {
                    SpannableString text = new SpannableString(currDetail.getValue());
                    text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                    valueText.setText(text);
                    valueText.setTextColor(getResources().getColor(R.color.linkify_color));


                    // add ripple effect
                    RelativeLayout itemRipple = (RelativeLayout) detailItemContainer.findViewById(R.id.lud_item_ripple);
                    addRippleEffect(itemRipple).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionEmail(currDetail.getValue());
                        }
                    });
                }
                if (currDetail.getRole().equals(DETAIL_ROLE_PHONE)) {
                    SpannableString text = new SpannableString(currDetail.getValue());
                    text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                    valueText.setText(text);
                    valueText.setTextColor(getResources().getColor(R.color.linkify_color));

                    // add ripple effect
                    RelativeLayout itemRipple = (RelativeLayout) detailItemContainer.findViewById(R.id.lud_item_ripple);
                    addRippleEffect(itemRipple).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionCall(currDetail.getValue());
                        }
                    });
                }

                if (currDetail.getRole().equals(DETAIL_ROLE_ADDRESS)) {
                    SpannableString text = new SpannableString(currDetail.getValue());
                    text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                    valueText.setText(text);
                    valueText.setTextColor(getResources().getColor(R.color.linkify_color));

                    // add ripple effect
                    RelativeLayout itemRipple = (RelativeLayout) detailItemContainer.findViewById(R.id.lud_item_ripple);
                    addRippleEffect(itemRipple).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionMap(currDetail.getValue());
                        }
                    });
                }
                detailsContainer.addView(detailItemContainer);

            }
        }

    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. The
     * intent starts only when some activity resolves it, which avoids ActivityNotFoundException on
     * a device without a dialer.
     */
    private void actionCall(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        List<ResolveInfo> emailResolver = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (emailResolver != null && emailResolver.size() > 0) {
            startActivity(intent);
        }
    }

    /**
     * Opens a chooser titled "Email" over the apps that handle the mailto address, and only when
     * at least one such app exists.
     */
    private void actionEmail(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));

        List<ResolveInfo> emailResolver = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (emailResolver != null && emailResolver.size() > 0) {
            startActivity(Intent.createChooser(intent, "Email"));
        }
    }

    /**
     * Asks a map app to search for the address text through a geo query centred on 0,0, and only
     * when an app resolves the intent.
     */
    private void actionMap(String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+address));
        List<ResolveInfo> mapResolver = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (mapResolver != null && mapResolver.size() > 0) {
            startActivity(intent);
        }
    }

    /**
     * The detail rows are built here rather than in onCreateView, so each return to the fragment
     * rebuilds them for the current item.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDetailList();
    }

    /**
     * Moves by ind positions with wrap-around, stores the new item in mBundle, and reruns initUnit
     * and initDetailList to show it. With itemCount 4, index 0 with ind -1 gives -1, which wraps
     * to 3, and index 3 with ind 1 gives 4, which wraps to 0. The wrap handles steps of one, which
     * is what both arrows pass.
     */
    private void goToElement(int ind) {
        mIndex += ind;

        if (mIndex == -1) {
            mIndex = itemCount - 1;
        } else if (mIndex >= itemCount) {
            mIndex = 0;
        }

        mBundle = new Bundle();
        mBundle.putParcelable("list-unit", items.get(mIndex));
        mBundle.putString("list-key", items.get(mIndex).getTitle());
        mBundle.putInt("list-position", mIndex);
        initUnit();
        initDetailList();
    }

    /**
     * Opens the list map with only the current item and the list name, and sets the REQUEST_RETURN
     * flag.
     */
    private void navigateToMap() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("UAFragListMap:REQUEST_RETURN", true);
        bundle.putParcelable("listItems", mItem);
        bundle.putString("listTitle", lModel.getName());
        navigateTo(new UAFragListMap(), bundle, true, true);
    }
}
