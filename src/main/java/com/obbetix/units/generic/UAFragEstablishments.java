/*
 * A fragment that lists app instances by corporation name under a logo banner. When the user picks
 * one, it stores the choice, starts Demo and finishes the current activity. Instances are first
 * read from preferences; if none are stored, they are fetched through AppInstanceHelper, and the
 * Handler reply fills apps and builds the screen. initUnit relies on root and on the header and
 * footer views that onCreateView creates first. Inside a Template activity it hides the unit
 * loader when the model has data and sends back presses to the navigation.
 */
package com.obbetix.units.generic;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.model.AppInstanceHelper;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.ResourcesModel;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.Demo;
import com.obbetix.motoport.R;
import com.obbetix.motoport.SplashScreen;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;

import java.util.ArrayList;

public class UAFragEstablishments extends Fragment {
    private View root;
    private ListView listView;
    /**
     * Null until it is loaded from preferences or from the fetch reply. initUnit iterates over it,
     * so it must be set before that call.
     */
    private ArrayList<AppInstanceHelper.AppInstanceModel> apps;
    /**
     * Inflated on each view creation and added as the list header and footer. Adding them shifts
     * every item position by one.
     */
    private RelativeLayout cardHeaderView, cardFooterView;
    /**
     * Receives the fetched instance list. An arg1 of 1 means success; any other value leaves the
     * screen unbuilt.
     */
    class AppCallBack implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg){
            if(msg.arg1 == 1){
                apps = (ArrayList<AppInstanceHelper.AppInstanceModel>) msg.obj;
                initUnit();
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.establishment_picker, container, false);
        apps = AppInstanceHelper.getAppsFromPreferences(getActivity());
        cardHeaderView = (RelativeLayout) View.inflate(getActivity(),
                R.layout.card_layout_header, null);
        cardFooterView = (RelativeLayout) View.inflate(getActivity(),
                R.layout.card_layout_footer, null);
        if(apps != null){
            initUnit();
        }else{
            // The Handler is bound to the calling thread's looper, so the callback runs where it
            // may touch the views.
            AppInstanceHelper.getAppInstances(getActivity(), new Handler(new AppCallBack()));
        }
        // The loader is hidden only when the model already holds data.
        if(UAModel.getInstance(getActivity()).hasData()){
            if(getActivity() instanceof Template) {
                ((Template) getActivity()).getUaNavigation().hideUnitLoader();
            }
        }
        // The back listener casts the activity again when it fires, so it relies on still being
        // attached to a Template.
        if(getActivity() instanceof Template) {
            ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
                @Override
                public void doBack() {
                    ((Template)getActivity()).getUaNavigation().fragmentBackPressed();
                }
            });
        }
        return root;
    }
    private void initUnit(){
        View bannerContainer = root.findViewById(R.id.locations_logo_container);
        bannerContainer.setVisibility(View.VISIBLE);
        final ImageView logoView = (ImageView) root.findViewById(R.id.locations_logo_view);
        ResourcesModel res = UAModel.getInstance(getActivity()).getResourcesModel();
        final Animation logoAnimation = new AlphaAnimation(0.0f, 1.0f);
        logoAnimation.setDuration(getResources().getInteger(R.integer.splash_fade_speed));
        // The logo source is picked in this order: the bundled drawable when no logo URL is
        // configured, then the drawable already shown by SplashScreen.splashLogo, then
        // SplashScreen.logo, and last a network load from the URL. The network image fades in only
        // once it has loaded.
        if(res == null || res.getLogoUrl() == null || res.getLogoUrl().isEmpty()){
            Picasso.with(getActivity()).load(R.drawable.logo).into(logoView);
            logoView.startAnimation(logoAnimation);
        }else if(SplashScreen.splashLogo != null && SplashScreen.splashLogo.getDrawable() != null){
            logoView.setImageDrawable(SplashScreen.splashLogo.getDrawable());
            logoView.startAnimation(logoAnimation);
        }else if(SplashScreen.logo != null && SplashScreen.logo.getDrawable() != null) {
            logoView.setImageDrawable(SplashScreen.logo.getDrawable());
            logoView.startAnimation(logoAnimation);
        }else{
            Picasso.with(getActivity())
                    .load(res.getLogoUrl())
                    .resize(500,500)
                    .centerInside()
                    .into(logoView, new Callback() {
                @Override
                public void onSuccess() {
                    logoView.startAnimation(logoAnimation);
                }

                // If loading fails, the logo view stays empty and is never animated.
                @Override
                public void onError() {
                }
            });
        }
        ColorSchemeModel color = UAModel.getInstance(getActivity()).getColorSchemeModel();
        // A value of -1 is treated as no configured colour, and the banner falls back to white.
        if(color == null || color.getLogoBGColour() == -1){
            bannerContainer.setBackgroundColor(getResources().getColor(R.color.white));
        }else {
            bannerContainer.setBackgroundColor(color.getLogoBGColour());
        }
        UATextView etdl = (UATextView) root.findViewById(R.id.establishment_description_line);
        String line = getResources().getString(R.string.settings_settling_label_select);
        etdl.setText(line);
        // Adapter positions match indexes in apps, because names are added in list order.
        ArrayAdapter<String> locations = new ArrayAdapter<>(getActivity(),
                R.layout.standard_spinner_item, R.id.standard_spinner_text);
        for(AppInstanceHelper.AppInstanceModel app : apps){
            locations.add(app.getCorporationName());
        }
        listView = (ListView) root.findViewById(R.id.locations_list_view);
        listView.addHeaderView(cardHeaderView);
        listView.addFooterView(cardFooterView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Position is offset by one because of the header view
                if (arg2 < 1 || arg2 > apps.size()) {
                    return;
                }
                // Example with three apps: the header is position 0, the apps are positions 1 to 3
                // and the footer is position 4. Tapping position 2 selects index 1, and the check
                // above ignores positions 0 and 4.
                AppInstanceHelper.setSelectedApp(getActivity(), arg2 - 1);
                Intent intent = new Intent(getActivity(), Demo.class);
                startActivity(intent);
                // Finishing the activity means pressing back in Demo does not return to this
                // picker.
                getActivity().finish();
            }
        });
        // The header and footer are added before setAdapter, which older Android versions require.
        listView.setAdapter(locations);
    }
}
