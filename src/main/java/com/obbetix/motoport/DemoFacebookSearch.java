/*
 * Runs a search as the user types. Each non-empty edit builds a request URL from a string
 * resource, with the result limit substituted and the encoded query appended, then starts a
 * FacebookRequest whose Handler parses the reply's data array into fbModelList. That list backs
 * the adapter, so clearing or filling it changes what the list shows. The list is framed by a
 * header and a footer row. Picking a result, or pressing back, opens Demo and finishes this
 * screen. url must be set before facebookSearch reads it, and fbRequest holds the latest request
 * so that a newer search cancels it.
 */
package com.obbetix.motoport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;
import butterknife.OnTouch;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.FacebookRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UAModelFacebookDemo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoFacebookSearch extends Activity {

    private static final String TAG = DemoFacebookSearch.class.getName();
    /**
     * Replaces every __LIMIT__ in the URL resource, so each search asks for at most 10 entries.
     */
    private static final int FACEBOOK_RESULT_LIMIT = 10;
    private static final String FACEBOOK_LIMIT_PLACEHOLDER = "__LIMIT__";
    private static final String fbData_TAG = "data";
    private static final String fbId_TAG = "id";
    private static final String fbName_TAG = "name";
    private static final String fbCategory_TAG = "category";
    private static final String fbPicture_TAG = "picture";
    private static final String fbUrl_TAG = "url";

    @InjectView(R.id.demo_facebook_search_progress)
    ProgressWheel facebookProgressWheel;

    private RelativeLayout cardHeaderView;
    private RelativeLayout cardFooterView;

    /**
     * The adapter is built over this same list object, so adapter.clear() empties it and the
     * handler's adds become visible after notifyDataSetChanged.
     */
    private List<UAModelFacebookDemo> fbModelList = new ArrayList<UAModelFacebookDemo>();
    private ArrayAdapter<UAModelFacebookDemo> adapter;
    private StringBuilder url;
    /**
     * Stays null until the first search, so the first call has nothing to cancel.
     */
    private FacebookRequest fbRequest = null;
    @InjectView(R.id.demo_facebook_search)
    UAEditText fbSearchInput;
    @InjectView(R.id.demo_facebook_box_clear)
    Fontastic clearIcon;
    @InjectView(R.id.demo_facebook_search_no_result)
    UATextView fbSearchNoResult;
    @InjectView(R.id.demo_facebook_search_list)
    ListView fbSearchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before inject, because the finder looks the ids up in this
        // activity's views.
        setContentView(R.layout.demo_fb_search);

        // Inject ButterKnife
        ButterKnife.inject(this);

        // Inflated with no parent before iniView runs, because iniView adds them to the list.
        cardHeaderView = (RelativeLayout)View.inflate(getApplicationContext(), R.layout.card_layout_header, null);
        cardFooterView = (RelativeLayout)View.inflate(getApplicationContext(), R.layout.card_layout_footer, null);

        // Initialise the View
        iniView();

        fbSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit, so each keystroke starts a new search. Clearing the field,
            // including through the clear icon, takes the empty branch.
            @Override
            public void afterTextChanged(Editable s) {

                // The seach string is empty
                if (fbSearchInput.getText().toString().isEmpty()) {
                    // Also empties fbModelList, since the adapter shares it. Hiding the list and
                    // the no-result text leaves only the empty input.
                    adapter.clear();
                    fbSearchList.setVisibility(View.GONE);
                    fbSearchNoResult.setVisibility(View.GONE);
                } else {
                    // Perform a new search
                    // The search string have at least 1 character => search
                    try {

                        // Example: typing "a b" appends "a+b", because URLEncoder turns a space
                        // into a plus. The catch only logs, and facebookSearch still runs with
                        // whatever url holds.
                        String facebookURL = getString(R.string.request_facebook_companies_url)
                                .replace(FACEBOOK_LIMIT_PLACEHOLDER, Integer.toString(FACEBOOK_RESULT_LIMIT));
                        url = new StringBuilder();
                        url.append(facebookURL);
                        url.append(URLEncoder.encode(fbSearchInput.getText().toString(), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        UALogger.logException(TAG, e);
                    }

                    facebookSearch();
                }
            }
        });
    }

    /**
     * Pressing shrinks the icon to 20 and empties the field; releasing restores the resting size
     * of 25. Down and up return true so the gesture stays with the icon; other actions return
     * false.
     */
    @OnTouch(R.id.demo_facebook_box_clear)
    public boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clearIcon.setTextSize(20);
            fbSearchInput.setText("");
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            clearIcon.setTextSize(25);
            return true;
        }
        return false;
    }

    // Item has been selected on facebook search suggestion list.
    @OnItemClick(R.id.demo_facebook_search_list)
    public void onItemClick(int position) {

        // Ignore clicks on the header and footer spacing views
        if (position < 1 || position > fbModelList.size()) {
            return;
        }

        // Get the clicked object
        UAModelFacebookDemo selectedFacebookItem = fbModelList.get(position-1);

        // Pass back to parent
        Intent intent = new Intent(this, Demo.class);
        // The header takes position 0, so position p maps to index p-1. With 3 results, positions
        // 1-3 select indices 0-2, while 0 (header) and 4 (footer) returned early above.
        Bundle bundle = new Bundle();
        bundle.putString("facebookId", selectedFacebookItem.getId());
        intent.putExtras(bundle);
        // Only the selected id travels to Demo. finish() keeps this search screen off the back
        // stack.
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_top, R.anim.push_out_to_top);
        finish();
    }

    // Initialise the view
    private void iniView() {
        fbSearchInput.setHint(getResources().getString(R.string.demo_facebook_field_label));
        fbSearchNoResult.setText(getResources().getString(R.string.demo_compose_missing_facebook_text_label));
        fbSearchNoResult.setVisibility(View.GONE);

        // Stays hidden until facebookSearch starts a request.
        facebookProgressWheel.setVisibility(View.GONE);

        // Display additional header / footer spacing
        fbSearchList.addHeaderView(cardHeaderView);
        fbSearchList.addFooterView(cardFooterView);

        // Facebook model adapter
        adapter = new FacebookModelAdapter();

        // Set after the header and footer are added, which Android versions before 4.4 require.
        // ListView wraps this adapter, so click positions include the header.
        fbSearchList.setAdapter(adapter);

        clearIcon.setTextColor(getResources().getColor(R.color.dark_grey));
        // Resting size that onTouch restores when the icon is released.
        clearIcon.setTextSize(25);
    }

    private void facebookSearch() {

        // Created on the main thread from the text watcher, so the callback runs there and may
        // touch views directly.
        Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                facebookProgressWheel.setVisibility(View.GONE);

                // arg1 1 carries a JSONObject in obj, and arg1 0 means no connection. Any other
                // value only hides the wheel.
                if (msg.arg1 == 1) {

                    JSONObject obj = (JSONObject) msg.obj;

                    try {

                        JSONArray facebookPages =  obj.getJSONArray(fbData_TAG);

                        String icon;

                        // Cleared only once the data array was found. A missing key anywhere
                        // throws JSONException, which is logged and ends parsing without showing
                        // either view.
                        fbModelList.clear();

                        for (int i = 0; i < facebookPages.length(); i++) {

                            JSONObject j = facebookPages.getJSONObject(i);

                            // Every entry needs id, name, category and a nested picture.data.url,
                            // or parsing stops.
                            JSONObject picture = j.getJSONObject(fbPicture_TAG);
                            JSONObject pictureData = picture.getJSONObject("data");
                            icon = pictureData.getString(fbUrl_TAG);

                            UAModelFacebookDemo m = new UAModelFacebookDemo(j.getString(fbId_TAG),
                                    j.getString(fbName_TAG),j.getString(fbCategory_TAG), icon);

                            fbModelList.add(m);
                        }

                        // No search result
                        if (fbModelList.isEmpty()) {
                            fbSearchNoResult.setVisibility(View.VISIBLE);
                        } else { // Search result found
                            // When the list is empty this branch is skipped, and the list stays
                            // hidden from facebookSearch, so old rows are not shown.
                            adapter.notifyDataSetChanged();
                            fbSearchList.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }

                } else if (msg.arg1 == 0) {
                    // Notify that there is no internet connection.
                    displayAlert(getResources().getString(R.string.general_alert_noconnection_title),
                            getResources().getString(R.string.general_alert_noconnection_text));
                }

                // Returning false lets the Handler's own handleMessage also run.
                return false;
            }
        });

        // The earlier request, if any, is cancelled before its reference is replaced, so fbRequest
        // always names the newest one.
        if (fbRequest != null) {
            fbRequest.cancel(true);
        }

        // While waiting, only the progress wheel is visible.
        fbSearchList.setVisibility(View.GONE);

        // Show facebook progress wheel
        facebookProgressWheel.setVisibility(View.VISIBLE);

        // Hide no search result text
        fbSearchNoResult.setVisibility(View.GONE);

        // Reads url as built by the text watcher, the only caller.
        fbRequest = new FacebookRequest(url.toString(), mHandler);
        fbRequest.execute();
    }

    /**
     * Back always opens Demo with the same animation as a selection, then finishes, rather than
     * simply returning.
     */
    @Override
    public void onBackPressed() {
        // Pass back to parent
        Intent intent = new Intent(this, Demo.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_top, R.anim.push_out_to_top);
        finish();
    }

    // Display alert message
    private void displayAlert(String title, String message) {
        // A single button only dismisses the dialog; nothing else follows from it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(
                getResources().getString(R.string.demo_alert_compose_loading_error_button_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Touches that no child view consumes hide the keyboard. getCurrentFocus() is null when
     * nothing has focus, and the resulting exception is logged. Always reports the touch as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex) {
            UALogger.logException(TAG, ex);
        }
        return true;
    }

    /**
     * Inflates a new row on every getView call and binds it through a holder. Positions here
     * exclude the header, so 0 is the first result.
     */
    private class FacebookModelAdapter extends ArrayAdapter<UAModelFacebookDemo> {
        public FacebookModelAdapter() {
            super(DemoFacebookSearch.this, R.layout.demo_fb_search_item, fbModelList);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View fbModelView = inflater.inflate(R.layout.demo_fb_search_item, parent, false);

            // Search for current model
            UAModelFacebookDemo currentFacebookModel = fbModelList.get(position);

            // Check if it's the first item
            UAModelFacebookDemo firstFacebookModel = fbModelList.get(0);

            SuggestionItemHolder fbModelHolder = new SuggestionItemHolder(fbModelView);

            // Set the image, title and remove the seperator on the first item.
            if (firstFacebookModel == getItem(position)) {
                // The separator is dropped only for the row whose item is the same object as the
                // list's first entry. Reading get(0) is reached only while the list has items.
                fbModelHolder.hideSeparator();
            }

            fbModelHolder.setImage(currentFacebookModel.getPicture());
            fbModelHolder.setTitle(currentFacebookModel.getName());

            return fbModelView;
        }
    }

    /**
     * A non-static inner class, so setImage can pass the activity to Picasso.
     */
    public class SuggestionItemHolder {
        @InjectView(R.id.demo_fb_search_item_title)
        UATextView facebookPage;
        @InjectView(R.id.demo_facebook_search_item_seperator)
        View separator;
        @InjectView(R.id.demo_fb_search_item_image)
        ImageView facebookIcon;

        public SuggestionItemHolder(View view) {
            ButterKnife.inject(this, view);
        }

        public void setTitle(String text){
            facebookPage.setText(text);
        }

        public void setImage(String image) {
            // Picasso loads the URL asynchronously and fills the icon when the image arrives.
            Picasso.with(DemoFacebookSearch.this).load(image).into(facebookIcon);
        }

        public void hideSeparator() {
            separator.setVisibility(View.GONE);
        }
    }
}
