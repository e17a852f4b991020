/*
 * Shows the detail screen for one employee entry from the face unit. onCreateView inflates the
 * layout, resolves the face model and reads the selected ModelFaceItem from the fragment
 * arguments, then initUnit fills each section of the layout from that item. Most text fields
 * follow one pattern: when the getter returns a String other than the literal "null", the label is
 * set from the language strings and the value is shown; otherwise the whole wrapper row is hidden.
 * When the item requires a map, a static map image is loaded, and tapping it opens a full-screen
 * map fragment with the same item.
 */
package com.obbetix.units.face;

import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.PicassoTransform;
import com.obbetix.helpers.ServerLog;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Fragment unit that keeps the model and the selected item in fields; initUnit reads myFace, so
 * the item must be taken from the arguments before initUnit runs.
 */
public class UAFragFaceUnitDetail extends Unit {

    /** Debug Tag */
    private static final String TAG = UAFragFaceUnitDetail.class.getName();

    /** Face Model */
    private UAModelFace fModel;

    /** Selected employee */
    private ModelFaceItem myFace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize the rootView, inflating the face unit detail layout.
        rootView = inflater.inflate(R.layout.face_unit_detail, container, false);

        // Set the face model.
        try {
            // The unit model is not always a UAModelFace; a failed cast is caught and the model is
            // looked up from the model manager by the "face" type instead.
            fModel = (UAModelFace) getUnitModel();
        }
        catch(ClassCastException ce){
            fModel = (UAModelFace)getUnitModelManager().getUnitModelByType("face");
        }

        // Set the navigation parameters.
        setNavigationParams();

        // Get the arguments
        Bundle args = getArguments();
        // Without arguments there is no item to show, so initUnit is skipped and this fragment is
        // removed from the back stack at once.
        if(args != null) {
            // Set the face item that is clicked.
            myFace = (ModelFaceItem) args.getParcelable("item");

            // initialize the unit itself
            initUnit();
        }
        else{
            getFragmentManager().popBackStackImmediate();
        }

        // The inflated view is returned on both paths, including when the fragment has just been
        // popped.
        return rootView;
    }

    /**
     * Initialize unit
     * Init all the data of the given faceItem
     */
    @Override
    protected void initUnit() {
        // Set on back pressed listener
        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            // Registered on the hosting Template activity, so the activity's back handling goes to
            // this unit while the detail is shown.
            @Override
            public void doBack() {
                // Delegates to the unit's own back handling rather than the activity default.
                backPressed();
            }
        });

        // Reference the face detail layout
        LinearLayout faceRoot = (LinearLayout)rootView.findViewById(R.id.faceDetailRoot);

        // Set the background color to white, to make sure that at every device the background is white.
        faceRoot.setBackgroundColor(Color.WHITE);

        // If selected employee is not null
        if(myFace != null){
            // Set the name of the employee
            UATextView faceName = (UATextView)faceRoot.findViewById(R.id.faceName);

            // Check if the first name is set. If not, the name of this employee will not show.
            if(!(myFace.getFirstname() instanceof String) || myFace.getFirstname().equals("null"))
                // So remove the name from the view
                faceName.setVisibility(View.GONE);
            else{
                // Reset the name
                faceName.setText("");

                // Only add a string to the name if the returned data is a string.
                // Add first name to the name of the employee
                if(myFace.getFirstname() instanceof String && !myFace.getFirstname().equals("null"))
                    faceName.setText(faceName.getText() + myFace.getFirstname() + " ");

                // Add prefix to the name of the employee
                if(myFace.getPreposition() instanceof String && !myFace.getPreposition().equals("null"))
                    faceName.setText(faceName.getText() + myFace.getPreposition() + " ");

                // Add last name to the name of the employee
                if(myFace.getLastname() instanceof String && !myFace.getLastname().equals("null"))
                    faceName.setText(faceName.getText() + myFace.getLastname() + " ");
            }

            // Set image
            ImageView faceImage = (ImageView)faceRoot.findViewById(R.id.faceImage);

            // Load in the employee image.
            if(myFace.getImage() instanceof String && !myFace.getImage().equals("null")) {
                // The image is loaded asynchronously and passed through a round-bitmap
                // transformation before display; with no image the ImageView keeps whatever its
                // layout defines.
                Picasso.with(getActivity()).load(myFace.getImage()).transform(new PicassoTransform.RoundBitmapTransformation()).into(faceImage);
            }

            // Set gender
            if(myFace.getGender() instanceof String && !myFace.getGender().equals("null")) {
                UATextView genderLabel = (UATextView)faceRoot.findViewById(R.id.faceGender);
                // Labels come from the language strings so they follow the app language, while the
                // value is shown exactly as received.
                genderLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_gender));

                UATextView faceGender = (UATextView)faceRoot.findViewById(R.id.faceGenderRes);
                faceGender.setText(myFace.getGender());
            }
            else{
                LinearLayout faceGenderWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceGenderWrapper);
                // Hiding the wrapper removes both the label and the value, so no empty row stays
                // on screen.
                faceGenderWrapper.setVisibility(View.GONE);
            }

            // Set building
            if(myFace.getBuilding() instanceof String && !myFace.getBuilding().equals("null")) {
                UATextView buildLabel = (UATextView)faceRoot.findViewById(R.id.faceBuilding);
                // Same pattern as gender: label from the language strings, value from the item.
                buildLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_building));

                UATextView faceBuilding = (UATextView)faceRoot.findViewById(R.id.faceBuildingRes);
                faceBuilding.setText(myFace.getBuilding());
            }
            else{
                LinearLayout faceDepartmentWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceBuildingWrapper);
                // The building row is hidden as one unit when no building is set.
                faceDepartmentWrapper.setVisibility(View.GONE);
            }

            // Set department
            if(myFace.getDepartment() instanceof String && !myFace.getDepartment().equals("null")) {
                UATextView deptLabel = (UATextView)faceRoot.findViewById(R.id.faceDepartment);
                deptLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_department));

                UATextView faceDepartment = (UATextView)faceRoot.findViewById(R.id.faceDepartmentRes);
                faceDepartment.setText(myFace.getDepartment());
            }
            else{
                LinearLayout faceDepartmentWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceDepartmentWrapper);
                // The department row is hidden when the value is missing or the literal "null".
                faceDepartmentWrapper.setVisibility(View.GONE);
            }

            // Set function
            if(myFace.getFunction() instanceof String && !myFace.getFunction().equals("null")) {
                UATextView functionLabel = (UATextView)faceRoot.findViewById(R.id.faceFunction);
                functionLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_function));

                UATextView faceFunction = (UATextView)faceRoot.findViewById(R.id.faceFunctionRes);
                faceFunction.setText(myFace.getFunction());
            }
            else{
                LinearLayout faceFunctionWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceFunctionWrapper);
                // The function row is hidden when the value is missing or the literal "null".
                faceFunctionWrapper.setVisibility(View.GONE);
            }

            // Set birthdate
            if(myFace.getBirthdate() != -1) {
                UATextView birthdateLabel = (UATextView)faceRoot.findViewById(R.id.faceBirthdate);
                // The birthdate row is shown for any value other than -1, which marks a missing
                // birthdate.
                birthdateLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_birthday));

                UATextView faceBirthdate = (UATextView)faceRoot.findViewById(R.id.faceBirthdateRes);
                // The birthdate is in seconds since the epoch; the cast to long happens before
                // multiplying by 1000, so the millisecond value is computed in long arithmetic.
                // Example: 86400 becomes 86400000 ms, one day after the epoch.
                Date date = new Date(new Timestamp((long) myFace.getBirthdate() * 1000).getTime());

                // getDate is the day of the month, getMonth is zero-based (hence +1) and getYear
                // counts from 1900 (hence +1900); all three read the date in the device's default
                // time zone.
                String day = date.getDate()+"";
                String month = (date.getMonth()+1)+"";
                String year = (date.getYear()+1900)+"";

                // Day and month are zero-padded to two digits, so 5 March 2001 is shown as
                // "05-03-2001".
                if(date.getDate() < 10)
                    day = "0" + date.getDate() + "";

                if((date.getMonth()+1) < 10)
                    month = "0" + (date.getMonth()+1) + "";

                faceBirthdate.setText(day + "-" + month + "-" + year);
            }
            else{
                LinearLayout faceBirthdateWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceBirthdateWrapper);
                faceBirthdateWrapper.setVisibility(View.GONE);
            }

            // Set email
            if(myFace.getEmail() instanceof String && !myFace.getEmail().equals("null")) {
                UATextView emailLabel = (UATextView)faceRoot.findViewById(R.id.faceEmail);
                emailLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_email));

                UATextView faceEmail = (UATextView)faceRoot.findViewById(R.id.faceEmailRes);
                faceEmail.setText(myFace.getEmail());

                // Linkify turns the email text into a link that opens a mail app when tapped.
                Linkify.addLinks(faceEmail, Linkify.EMAIL_ADDRESSES);
            }
            else{
                LinearLayout faceEmailWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceEmailWrapper);
                faceEmailWrapper.setVisibility(View.GONE);
            }

            // Set telephone number
            if(myFace.getPhone() instanceof String && !myFace.getPhone().equals("null")) {
                UATextView phoneLabel = (UATextView)faceRoot.findViewById(R.id.faceTelephone);
                phoneLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_phonenumber));

                UATextView faceTelephone = (UATextView)faceRoot.findViewById(R.id.faceTelephoneRes);
                String phone = myFace.getPhone();

                // The extension has its own label and is shown in parentheses, so an extension
                // "12" appears as " (12)"; with no extension its wrapper is hidden.
                if((myFace.getExtension() instanceof String && !myFace.getExtension().equals("null"))){
                    UATextView extLabel = (UATextView)faceRoot.findViewById(R.id.faceExtensionLabel);
                    extLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_extension));

                    UATextView extension = (UATextView)faceRoot.findViewById(R.id.faceExtensionText);
                    extension.setText(" ("+myFace.getExtension()+")");
                }
                else{
                    View extWrapper = rootView.findViewById(R.id.faceExtensionWrapper);
                    extWrapper.setVisibility(View.GONE);
                }

                // The phone number is set after the extension handling, and the extension never
                // changes this text.
                faceTelephone.setText(phone);

                // Linkify turns the number into a tappable phone link.
                Linkify.addLinks(faceTelephone, Linkify.PHONE_NUMBERS);
            }
            else{
                LinearLayout faceTelephoneWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceTelephoneWrapper);
                faceTelephoneWrapper.setVisibility(View.GONE);
            }

            // Set mobile phone number
            if(myFace.getMobile() instanceof String && !myFace.getMobile().equals("null")) {
                UATextView mobileLabel = (UATextView)faceRoot.findViewById(R.id.faceMobile);
                mobileLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_mobilephonenumber));

                UATextView faceMobile = (UATextView)faceRoot.findViewById(R.id.faceMobileRes);
                faceMobile.setText(myFace.getMobile());

                // The mobile number gets the same phone-link treatment as the telephone number.
                Linkify.addLinks(faceMobile, Linkify.PHONE_NUMBERS);
            }
            else{
                LinearLayout faceMobileWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceMobileWrapper);
                faceMobileWrapper.setVisibility(View.GONE);
            }

            // Set address
            if(myFace.getAddress() instanceof String && !myFace.getAddress().equals("null")) {
                UATextView addLabel = (UATextView)faceRoot.findViewById(R.id.faceAddress);
                addLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_address));

                UATextView faceAddress = (UATextView)faceRoot.findViewById(R.id.faceAddressRes);
                // The address is built line by line: the postal code goes on a new line, the city
                // joins the postal code line when one exists and otherwise gets its own line, and
                // the country goes last. Example: street "Main 1", postal code "1000", city
                // "Town", country "Land" gives "Main 1\n1000 Town\nLand".
                String address = myFace.getAddress();
                if(myFace.getPostalcode() instanceof String && !myFace.getPostalcode().equals("null"))
                    address += "\n"+ myFace.getPostalcode();
                if(myFace.getCity() instanceof String && !myFace.getCity().equals("null")){
                    // Put the city on the postal code line when a postal code is present
                    if(myFace.getPostalcode() instanceof String && !myFace.getPostalcode().equals("null"))
                        address += " " + myFace.getCity();
                    else
                        address += "\n" + myFace.getCity();
                }
                // The country is appended only when present, so the address may end after any
                // earlier part.
                if(myFace.getCountry() instanceof String && !myFace.getCountry().equals("null"))
                    address += "\n"+ myFace.getCountry();

                faceAddress.setText(address);
            }
            else{
                LinearLayout faceAddressWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceAddressWrapper);
                // Without a street address the whole row is hidden, even when the postal code,
                // city or country is set.
                faceAddressWrapper.setVisibility(View.GONE);
            }

            // Set the biography
            if(myFace.getBiography() instanceof String && !myFace.getBiography().equals("null")) {
                UATextView bioLabel = (UATextView)faceRoot.findViewById(R.id.faceBiography);
                bioLabel.setText(getLanguageString(UALanguage.UALang.catalog_face_label_bio));

                UATextView faceBiography = (UATextView)faceRoot.findViewById(R.id.faceBiographyRes);
                faceBiography.setText(myFace.getBiography());
            }
            else{
                LinearLayout faceBiographyWrapper = (LinearLayout)faceRoot.findViewById(R.id.faceBiographyWrapper);
                // The biography row is hidden when the value is missing or the literal "null".
                faceBiographyWrapper.setVisibility(View.GONE);
            }

            // Whether a map is shown is decided by the item; when it is not required, the map view
            // is left as the layout defines it.
            if(myFace.requireMap()){
                String url = "https://maps.googleapis.com/maps/api/staticmap?sensor=false&zoom=18&format=png&center=__LAT__,__LNG__&size=__DX__x__DY__&markers=color:red%7C__LAT__,__LNG__";
                // String.replace replaces every occurrence, so the latitude fills both the map
                // center and the marker position; the longitude is filled in the same way.
                url = url.replace("__LAT__", myFace.getLatitude() + "");
                url = url.replace("__LNG__", myFace.getLongitude() + "");
                // The requested static map image is 800 by 400 pixels.
                url = url.replace("__DX__", "800");
                url = url.replace("__DY__", "400");

                // Get the mapView, and load the static image
                ImageView faceMap = (ImageView)faceRoot.findViewById(R.id.faceMap);
                // The map image is fetched asynchronously from the built URL into the map view.
                Picasso.with(getActivity()).load(url).into(faceMap);

                // Set on click listener, to open a full screen map
                faceMap.setOnClickListener(new View.OnClickListener() {
                    // The item is passed under the "faceItems" key, the key under which the
                    // full-screen map fragment receives it, and the null check keeps a click from
                    // navigating without an item.
                    @Override
                    public void onClick(final View v) {
                        // Create a bundle to pass the face item
                        Bundle bundle = new Bundle();

                        // If the clicked item not null
                        if(myFace != null) {
                            // Add the face item
                            bundle.putParcelable("faceItems", myFace);
                            // Open the full screen map fragment
                            navigateTo(new UAFragFaceMap(), bundle, true, true);
                        }
                    }
                });
            }
        }
        else{
            // Send error log to the server
            ServerLog.send(getActivity(), TAG, "iniDetailFace()", "FaceItem is null when landing on face unit detail page. Possible cause: inconsistent position of List items containing FaceItems.", "error");
        }
    }
}
