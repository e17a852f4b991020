/*
 * Base fragment for the app's screens, gathering shared helpers for navigation, a loading dialog,
 * colour theming, sharing options and an update check. onCreate reads the default shared
 * preferences, tints the overscroll glow below Lollipop, takes the UnitItem passed under the
 * "unit_model" argument key to set the screen title, and prepares a hidden progress dialog. Models
 * such as colour scheme, resources and language are fetched lazily from the UAModel singleton and
 * cached in fields on first use. The navigation helpers put the current UnitItem back into the
 * next fragment's arguments, so the same key carries from screen to screen. Most view helpers work
 * on the static rootView, which this class never assigns, so it must be set before they run.
 */
package com.obbetix.units;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.FeaturesModel;
import com.obbetix.model.ResourcesModel;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.model.UnitItem;
import com.obbetix.model.UnitModelManager;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Concrete screens implement initUnit; everything else here is shared behaviour they call, and
 * several helpers cast the host activity to Template.
 */
public abstract class Unit extends Fragment {

	/**
	 * Static, so one view is shared by every Unit instance; setNavigationParams,
	 * setBackgroundColour and the no-argument setBackground all act on it, and that setBackground
	 * also casts it to ViewGroup.
	 */
	protected static View rootView;
	private UnitItem unitItem;
	private UserModel userModel;
	private UnitModelManager unitModelManager;
	private ResourcesModel rModel;
	private ColorSchemeModel csModel;
	/**
	 * Both the preferences and their editor are assigned in onCreate, so their getters return null
	 * before then; the one editor is reused for every caller.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private UALanguage language;
	private UAModel uaModel;
	
	/**
	 * Created by initProgressLoader; showLoader and hideLoader call it first, so the dialog exists
	 * whenever either of them touches it.
	 */
	private ProgressDialog dialog;
	
    private static final String TAG = Unit.class.getName();
	/**
	 * Held in fields so the targets stay reachable while an image loads, since Picasso keeps only
	 * a weak reference to a Target; each is created once and then reused by later calls.
	 */
	private Target backgroundTarget;
	private Target viewBackgroundTarget;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Must come before anything that reads getPreferences or getPreferenceEditor.
    	preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	editor = preferences.edit();
    	
    	// Below Lollipop the glow is tinted through the shared platform drawables; from Lollipop
    	// on, the changeEdgeEffectLollipop overloads tint each scrolling view instead. Any
    	// exception is logged so that a missing system drawable cannot stop the fragment from
    	// being created.
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
	    	try {
	    		brandGlowEffect();
	    	} catch (Exception e) {
	    		UALogger.logException(TAG, e);
	    	}
    	}
    	
    	// Arguments are optional; without the "unit_model" key unitItem stays null and
    	// getUnitModel returns null.
    	Bundle b = getArguments();
    	if (b != null && b.containsKey("unit_model")) {
    		this.unitItem = (UnitItem) b.getParcelable("unit_model");
    		// The title is set only when both the item and its name are present, otherwise the
    		// activity keeps its current title.
    		if(unitItem != null && unitItem.getName() !=null) setUnitTitle(unitItem.getName());
    	}
    	// Creating and then hiding leaves a dialog that exists but is not showing, whatever state
    	// it was in.
    	initProgressLoader();
    	hideLoader();
    }
		
	/**
	 * Picks the brand colour the same way as addRippleEffect: the header foreground when the
	 * header background is near white (see checkHeaderColorIsWhite), otherwise the header
	 * background, then tints the two system overscroll drawables with SRC_IN so only their shape
	 * keeps the new colour.
	 */
	private void brandGlowEffect() {
		
		int brandColor;
		if (checkHeaderColorIsWhite(getColorSchemeModel())) {
			brandColor = getColorSchemeModel().getHeaderFGColour();
		} else {
			brandColor = getColorSchemeModel().getHeaderBGColour();
		}
		
		// getIdentifier returns 0 when the name is not found, and getDrawable(0) then throws; that
		// exception reaches the catch in onCreate.
		int glowDrawableId = getActivity().getResources().getIdentifier("overscroll_glow", "drawable", "android");
		
		Drawable androidGlow = getActivity().getResources().getDrawable(glowDrawableId);
		if (androidGlow != null) {
			androidGlow.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
		}

		int edgeDrawableId = getActivity().getResources().getIdentifier("overscroll_edge", "drawable", "android");
		Drawable androidEdge = getActivity().getResources().getDrawable(edgeDrawableId);
		if (androidEdge != null) {
			androidEdge.setColorFilter(brandColor, PorterDuff.Mode.SRC_IN);
		}
		
	}
    
	/**
	 * Keeps the left, right and bottom margins and sets only the top margin to the action bar
	 * height, so the content starts below the bar; rootView's layout params must be
	 * MarginLayoutParams or the cast throws.
	 */
	protected void setNavigationParams()
	{
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
		margins.setMargins(margins.leftMargin, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material), margins.rightMargin, margins.bottomMargin);
		rootView.setLayoutParams(margins);
	}
		
	/**
	 * Implemented by each concrete screen.
	 */
	protected abstract void initUnit();
    
    /**
     * Null when no "unit_model" argument was supplied.
     */
    protected UnitItem getUnitModel() { return unitItem; }
    /**
     * Each lazy getter fetches its model on the first call and returns the cached field
     * afterwards; the models other than the user model all come from the UAModel instance.
     */
    protected UAModel getUAModel() { if (uaModel == null) uaModel = UAModel.getInstance(getActivity()); return uaModel; }
	protected UnitModelManager getUnitModelManager() { if (unitModelManager == null) unitModelManager = getUAModel().getUnitModelManager(); return unitModelManager; }
    protected ResourcesModel getResourcesModel() { if (rModel == null) rModel = getUAModel().getResourcesModel(); return rModel; }
    protected ColorSchemeModel getColorSchemeModel() { if(csModel == null) csModel = getUAModel().getColorSchemeModel(); return csModel; }
    protected UALanguage getUALanguage() { if (language == null) language = getUAModel().getLanguage(); return language; }
    protected UserModel getUserModel() { if (userModel == null) userModel = UserModel.getInstance(getActivity()); return userModel; }
    
    /**
     * Builds the dialog only once; a cancelable spinner can be dismissed with the back key without
     * hideLoader being called.
     */
    private void initProgressLoader()
    {
    	if (dialog==null) 
    	{
			dialog= new ProgressDialog(getActivity());
			// The localised loading text has "..." appended, for example "Loading" becomes
			// "Loading...".
			dialog.setMessage(getResources().getString(R.string.general_loading) + "...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
		}
    }
    
    /**
     * Shows a single-button alert built from the demo language labels; the null last argument is
     * passed straight to UAMessage.showAlert.
     */
    protected void showDemoUnsupportedMessage() 
    {
    	UAMessage.showAlert(
    			getActivity(), 
    			getLanguageString(UALanguage.UALang.demo_alert_functionality_error_title_label),
    			getLanguageString(UALanguage.UALang.demo_alert_functionality_error_text_label),
    			getLanguageString(UALanguage.UALang.demo_alert_functionality_error_button_label),
    			null);
    }
       
    /**
     * Calling this while the dialog is already showing has no effect, and so does calling
     * hideLoader while it is hidden.
     */
    public void showLoader() 
    {
    	initProgressLoader();
    	if (!dialog.isShowing()) dialog.show();
    }
    
    public void hideLoader() 
    {
    	initProgressLoader();
    	if (dialog.isShowing()) dialog.dismiss();
    }
    
    /**
     * Requires the host activity to be a Template; any other host makes the cast throw
     * ClassCastException.
     */
    protected void setUnitTitle(String title) 
    {
    	((Template)getActivity()).setUnitTitle(title);
    }
    
    protected SharedPreferences getPreferences() { return preferences; }
    protected SharedPreferences.Editor getPreferenceEditor() { return editor; }
    
    /**
     * Both overloads go to the UAModel instance on every call instead of using the cached language
     * field.
     */
    protected String getLanguageString(UALanguage.UALang label) {
    	return UAModel.getInstance(getActivity()).getLanguage().getString(label);
    }
    
    protected String getLanguageString(String label) {
    	return UAModel.getInstance(getActivity()).getLanguage().getString(label);
    }
    
    /**
     * Nothing is done when no view in the activity has focus, because there is then no window
     * token to pass.
     */
    protected void hideSoftKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager) 
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
    	View v = getActivity().getCurrentFocus();
    	if (v != null) {
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
    
    /**
     * A null bundle is replaced by a new one, and any bundle passed in is changed in place:
     * "unit_model" is always overwritten with this screen's UnitItem, even if the caller had set
     * it.
     */
    public void navigateTo(Fragment fragment, Bundle b, boolean addToBackStack, boolean animate) {
    	if (b==null) {
    		b = new Bundle();
    	}
    	b.putParcelable("unit_model", getUnitModel());
    	fragment.setArguments(b);
    	FragmentTransaction ft = getFragmentManager().beginTransaction();

        // The four animators are the enter, exit, pop-enter and pop-exit animations, so the back
        // navigation also slides when animate is true.
        if(animate) ft.setCustomAnimations(R.animator.slide_new_enter, R.animator.slide_current_exit, 
        		R.animator.slide_prev_enter, R.animator.slide_current_exit_old);
        
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	// Replaces whatever fragment is in R.id.container; without addToBackStack the back key
    	// cannot return to this screen.
    	ft.replace(R.id.container, fragment);
    	
    	if (addToBackStack) {
    		ft.addToBackStack(null);
    	}

        // The keyboard is hidden before the commit, while this fragment's focused view is still
        // attached.
        hideSoftKeyboard();
    	ft.commit();
    }
   
    /**
     * Clears the whole back stack and then shows the fragment with no back-stack entry, so it
     * becomes the new first screen.
     */
    protected void navigateWithNewPrimary(Fragment fragment, Bundle b, boolean animate) {
    	FragmentManager manager = getFragmentManager();
    	// Passing null with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued, not run
    	// at once, and runs ahead of the transactions committed after it.
    	manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    	manager.beginTransaction().commitAllowingStateLoss();
    	navigateTo(fragment, b, false, animate);
    }
    /**
     * Same argument handling as navigateTo, but always with the card-flip animators and no
     * transition style.
     */
    public void flipToFragment(Fragment fragment, Bundle b, boolean addToBackStack) 
    {
    	
    	if (b==null) 
    	{
    		b = new Bundle();
    	}
    	b.putParcelable("unit_model", getUnitModel());
    	fragment.setArguments(b);
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	
    	ft.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
    	ft.setTransition(FragmentTransaction.TRANSIT_NONE);
    	ft.replace(R.id.container, fragment);
    	
    	if (addToBackStack) 	{ ft.addToBackStack(null); }

        hideSoftKeyboard();
    	ft.commit();
    }
    
    /**
     * Unlike navigateWithNewPrimary, the caller decides whether the new first screen is itself put
     * on the back stack.
     */
    protected void flipWithNewPrimary(Fragment fragment, Bundle b, boolean addToBackStack) {
    	FragmentManager manager = getFragmentManager();
    	manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    	manager.beginTransaction().commitAllowingStateLoss();
    	
    	flipToFragment(fragment, b, addToBackStack);
    }
    
    protected void setBackgroundColour(int color) {
    	rootView.setBackgroundColor(color);
    }
    
    /**
     * Builds the share menu labels: "save" is always first, and each enabled service adds one
     * slot.
     */
    protected String[] getImageSharingOptions () {
    	
    	String saveOption = getUALanguage().getString(UALanguage.UALang.images_share_save);
    	String emailOption = getUALanguage().getString(UALanguage.UALang.images_share_email);
    	String facebookOption = getUALanguage().getString(UALanguage.UALang.images_share_facebook);
    	String twitterOption = getUALanguage().getString(UALanguage.UALang.images_share_twitter);
    	String instagramOption = getUALanguage().getString(UALanguage.UALang.images_share_instagram);
    	
    	int key = 1;
    	// Size is 1 plus one per enabled service; for example with only email and Twitter enabled
    	// the array has 3 slots, Twitter fills index 2 and email index 1, giving save, email,
    	// Twitter. With all four enabled the order is save, email, Facebook, Twitter, Instagram.
    	String[] shareOptions = new String[key+(canShareByInstagram()?1:0)+(canShareByFacebook()?1:0)+(canShareByTwitter()?1:0)+(canShareByEmail()?1:0)];
    	shareOptions[key-1] = saveOption;
    	// Remaining options are filled from the end of the array backwards
    	key = shareOptions.length;
    	if (canShareByInstagram()) {
    		shareOptions[key-1] = instagramOption;
    		key--;
    	}
    	if (canShareByTwitter()) {
    		shareOptions[key-1] = twitterOption;
    		key--;
    	}
    	if (canShareByFacebook()) {
    		shareOptions[key-1] = facebookOption;
    		key--;
    	}
    	// Email is the last one written, so key is not decremented after it.
    	if (canShareByEmail()) {
    		shareOptions[key-1] = emailOption;
    	}
    	return shareOptions;
    }
    
    /**
     * Each canShareBy method returns false when either the features model or its share options are
     * missing, and otherwise returns that service's flag.
     */
    public boolean canShareByEmail() {
    	boolean share = false;
    	
    	UAModel uaModel = UAModel.getInstance(getActivity());
		FeaturesModel featuresModel = uaModel.getFeaturesModel();
    	
		if (featuresModel != null) {
			FeaturesModel.ShareOptions shareOptions = featuresModel.getShareOptions();
			if (shareOptions != null) {
				share = shareOptions.canShareEmail();
		    }
		}
		
		return share;
    }
    
public boolean canShareByTwitter() {
    	boolean share = false;
    	
    	UAModel uaModel = UAModel.getInstance(getActivity());
		FeaturesModel featuresModel = uaModel.getFeaturesModel();
    	
		if (featuresModel != null) {
			FeaturesModel.ShareOptions shareOptions = featuresModel.getShareOptions();
			if (shareOptions != null) {
				share = shareOptions.canShareTwitter();
		    }
		}
		
		return share;
    }
    
    /**
     * Not used by getImageSharingOptions, so SMS never appears in that list.
     */
    public boolean canShareBySms() {
    	boolean share = false;
    	
    	UAModel uaModel = UAModel.getInstance(getActivity());
		FeaturesModel featuresModel = uaModel.getFeaturesModel();
    	
		if (featuresModel != null) {
			FeaturesModel.ShareOptions shareOptions = featuresModel.getShareOptions();
			if (shareOptions != null) {
				share = shareOptions.canShareSms();
		    }
		}
		
		return share;
    }
    public boolean canShareByFacebook() {
    	boolean share = false;
    	
    	UAModel uaModel = UAModel.getInstance(getActivity());
		FeaturesModel featuresModel = uaModel.getFeaturesModel();
    	
		if (featuresModel != null) {
			FeaturesModel.ShareOptions shareOptions = featuresModel.getShareOptions();
			if (shareOptions != null) {
				share = shareOptions.canShareFacebook();
		    }
		}
		
		return share;
    }
    
    public boolean canShareByInstagram() {
    	boolean share = false;
    	
    	UAModel uaModel = UAModel.getInstance(getActivity());
		FeaturesModel featuresModel = uaModel.getFeaturesModel();
    	
		if (featuresModel != null) {
			FeaturesModel.ShareOptions shareOptions = featuresModel.getShareOptions();
			if (shareOptions != null) {
				share = shareOptions.canShareInstagram();
		    }
		}
		
		return share;
    }
    
    
    
    /**
     * Reports whether the named package is installed; getPackageInfo throws NameNotFoundException
     * when it is not, which is turned into false.
     */
    protected boolean isInstagramInstalled() {
    	PackageManager pm = getActivity().getPackageManager();
    	boolean installed = false;
    	try {
    	     pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
    	     installed = true;
    	} catch (PackageManager.NameNotFoundException e) {
    	     installed = false;
    	}
		return installed;
    }
    
    /**
     * Recursive: text views and edit texts get the content foreground colour, a ViewGroup has each
     * child visited in turn, and any other view is left unchanged.
     */
    protected void setElementFG(View elem) {
    	if (elem instanceof UATextView) {
    		((UATextView)elem).setTextColor(getColorSchemeModel().getContentFGColour());
    	} else if (elem instanceof UAEditText) {
    		((UAEditText)elem).setTextColor(getColorSchemeModel().getContentFGColour());
    	} else if (elem instanceof ViewGroup) {    		
    		// Walks the whole subtree, so a single call on a root layout recolours every nested
    		// text field.
    		setFGHelper(((ViewGroup)elem));
    	}
    }
    
    private void setFGHelper(ViewGroup vg) {
    	for (int i = 0; i < vg.getChildCount(); i++) {
    		setElementFG(vg.getChildAt(i));
    	}
    }
    
    /**
     * The NullPointerException is expected when the fragment is no longer attached and getActivity
     * returns null; it is logged instead of thrown.
     */
    protected void hideActionBar() 
    {
    	try 
    	{
    		((Template) getActivity()).hideMenuBar();
    	} 
    	catch (NullPointerException e) 
    	{ UALogger.logException(TAG, e); }
    }
    
  
    protected void showActionBar() 
    {
    	try 
    	{
    		((Template) getActivity()).showMenuBar();
    	} 
    	catch (NullPointerException e) 
    	{
    		UALogger.logException(TAG, e);
	    }
    }
    
   /**
    * Demo mode is decided only by whether the app_uid string resource is empty.
    */
   public boolean isDemo() 
   { 
   		return getResources().getString(R.string.app_uid).isEmpty(); 
   }
   
    /**
     * Compares the installed versionName with the version reported by UAModel segment by segment,
     * returning true only when the first differing segment is higher in the reported version.
     */
    public boolean isUpdateAvailable()
	{
    	
    	// If we are in demo mode, don't check for update
    	if (isDemo()) { return false; }
    	
    	try {
			
			UAModel uaModel = UAModel.getInstance(getActivity());
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String thisVersion = info.versionName;
			String apiVersion = uaModel.getVersion();
			
			// A missing version, including the literal text "null", means no update.
			if (apiVersion == null || apiVersion.equals("null") || apiVersion.isEmpty() ) { return false; }
			
			// Equal strings skip the loop. Example: reported "1.4.0" against installed "1.3.9" is
			// equal at segment 0 and 4 > 3 at segment 1, so true; "1.2" against "1.10" gives 2 <
			// 10, so false.
			if (!apiVersion.equals(thisVersion)) {
				String[] thisVersionSplit = thisVersion.split(Pattern.quote("."));
				String[] apiVersionSplit = apiVersion.split(Pattern.quote("."));
				
				// The loop runs over the reported segments only, so a reported version that
				// matches every segment it has, for example "1.2" against "1.2.1", ends with
				// false.
				for (int i = 0; i < apiVersionSplit.length; i++) {
					if (Integer.parseInt(apiVersionSplit[i]) > Integer.parseInt(thisVersionSplit[i])) {
						return true;
					} else if (Integer.parseInt(apiVersionSplit[i]) < Integer.parseInt(thisVersionSplit[i])) {
						// The app version is newer than the API returned version
						UALogger.log(TAG, "App version is greater than version supplied by the API.", UALogger.INFO);
						return false;
					}
				}
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			UALogger.logException(TAG, e);
			return false;
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			UALogger.logException(TAG, e);
			return false;
		}
	}
    
    /**
     * Hands the back press to the Template activity's navigation object; requires a Template host.
     */
    public void backPressed()
    {
    	((Template) getActivity()).getUaNavigation().fragmentBackPressed();
    }
    
    /**
     * With a background URL, lays a full-size view of the content background colour behind
     * rootView's children and loads the image as rootView's own background, so the image shows
     * beneath that colour layer; without a URL it uses the no-alpha variant of the colour instead.
     */
    protected void setBackground() {
    	final String bgUrl = getResourcesModel().getBGUrl();
    	
    	if(bgUrl != null && !bgUrl.isEmpty()) {
    		// Added at child index 0, this view is drawn after rootView's background but before
    		// every other child.
    		final View opacityView = new View(getActivity());
    		opacityView.setBackgroundColor(getColorSchemeModel().getContentBGColour());
    		if (backgroundTarget == null) {
    			backgroundTarget = new Target() {
    		    		@SuppressWarnings("deprecation")
    					@Override
    		    		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    		    			rootView.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
    		    		}
    		    		
    		    		@Override
    		    		public void onBitmapFailed(Drawable errorDrawable) {
    		    		}
    		
    		    		@Override
    		    		public void onPrepareLoad(Drawable placeHolderDrawable) {
    		    			
    		    		}
    		    	};
    		}
    		
    		// Big picture image loading through prefetch
    		Picasso.with(getActivity())
    				.load(bgUrl)
    				.fetch(new Callback() {

    					@Override
    					public void onSuccess() {
    						// The prefetch can finish after the fragment has been detached;
    						// getActivity is then null and the load is skipped.
    						if (getActivity() == null) return;
    						Picasso.with(getActivity())
			    					.load(bgUrl)
			    					.into(backgroundTarget);
    					}

    					@Override
    					public void onError() {
    						UALogger.log(TAG, "Error when fetching background image", UALogger.ERROR);
    					}
    					
    				});

    		
    		((ViewGroup) rootView).addView(opacityView,0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	} else {
    		// No overlay view is added on this path.
    		rootView.setBackgroundColor(getColorSchemeModel().getContentBGColourNoAlpha());
    	}
    }
    
    /**
     * Same as setBackground, but the image and the colour layer are applied to the given ViewGroup
     * instead of rootView.
     */
    protected void setBackground(final ViewGroup view) {
    	final String bgUrl = getResourcesModel().getBGUrl();
    	
    	if(bgUrl != null && !bgUrl.isEmpty()) {
    		final View opacityView = new View(getActivity());
    		opacityView.setBackgroundColor(getColorSchemeModel().getContentBGColour());
    		if (viewBackgroundTarget == null) {
    			viewBackgroundTarget = new Target() {
    		    		@SuppressWarnings("deprecation")
    					@Override
    		    		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    		    			// A failed load leaves the view's earlier background in place, since
    		    			// onBitmapFailed does nothing, while the colour layer is still added.
    		    			view.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
    		    		}
    		    		
    		    		@Override
    		    		public void onBitmapFailed(Drawable errorDrawable) {
    		    		}
    		
    		    		@Override
    		    		public void onPrepareLoad(Drawable placeHolderDrawable) {
    		    			
    		    		}
    		    	};
    		}
    		
    		// Prefetch the image and then load it. If it fails, log error
    		Picasso.with(getActivity())
    				.load(bgUrl)
    				.fetch(new Callback() {
    					
    					@Override
    					public void onSuccess() {
    						if (getActivity() == null) return;
    						Picasso.with(getActivity())
			    					.load(bgUrl)
			    					.into(viewBackgroundTarget);
    					}

    					@Override
    					public void onError() {
    						UALogger.log(TAG, "Error when fetching background image", UALogger.ERROR);
    					}
    				});
    		view.addView(opacityView,0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	} else {
    		view.setBackgroundColor(getColorSchemeModel().getContentBGColourNoAlpha());
    	}
    }
    
    /**
     * Draws one glyph from the icon font asset as a transparent-backed drawable in the active
     * header button colour; the typeface is loaded from assets on every call.
     */
    protected TextDrawable getActionButtonDrawable(String character) {
    	Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
    	TextDrawable drawable = TextDrawable.builder()
    			.beginConfig()
    			.useFont(mTypeface)
    			.fontSize((int) getResources().getDimension(R.dimen.menu_button_size))
    			.textColor(getColorSchemeModel().getHeaderButtonActiveBGColour())
    			.endConfig()
    			.buildRect(character, getResources().getColor(R.color.transparent));
    	return drawable;
    	
    }
    
    /**
     * activeness picks between the active and the inactive header button colour; size and font
     * match the one-argument version.
     */
    protected TextDrawable getActionButtonDrawable(String character, boolean activeness) {
    	int color = activeness ? getColorSchemeModel().getHeaderButtonActiveBGColour() : getColorSchemeModel().getHeaderButtonInactiveBGColour();
    	Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
    	TextDrawable drawable = TextDrawable.builder()
    			.beginConfig()
    			.useFont(mTypeface)
    			.fontSize((int) getResources().getDimension(R.dimen.menu_button_size))
    			.textColor(color)
    			.endConfig()
    			.buildRect(character, getResources().getColor(R.color.transparent));
    	return drawable;
    	
    }
    
    /**
     * size is passed to fontSize directly, unlike the other overloads which read the
     * menu_button_size dimension.
     */
    protected TextDrawable getActionButtonDrawable(String character, int size) {
    	Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
    	TextDrawable drawable = TextDrawable.builder()
    			.beginConfig()
    			.useFont(mTypeface)
    			.fontSize(size)
    			.textColor(getColorSchemeModel().getHeaderButtonActiveBGColour())
    			.endConfig()
    			.buildRect(character, getResources().getColor(R.color.transparent));
    	return drawable;
    	
    }

	
	/**
	 * Stacks three layers: the cart glyph, a round badge sized badge_size by badge_size, and the
	 * count in bold white on a transparent background.
	 */
	public LayerDrawable getWebshopIcon(int number) {
		ShapeDrawable shoppingCartIcon = getActionButtonDrawable(getResources().getString(R.string.icon_cart));
		
		GradientDrawable counterBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shopping_cart_counter_background);
		if (counterBackground != null) {
			counterBackground.setSize((int) getResources().getDimension(R.dimen.webshop_cart_badge_size), (int) getResources().getDimension(R.dimen.webshop_cart_badge_size));
		}
		// The badge is painted opaque black only when the header background passes
		// checkHeaderColorIsRed.
		if (checkHeaderColorIsRed() && counterBackground != null) {
			counterBackground.setColor(0xFF000000);
		}
		// number is printed as-is through Integer.toString, so 0 shows "0" and a negative number
		// keeps its minus sign.
		TextDrawable numberOfProductsDrawable = TextDrawable.builder()
				.beginConfig()
				.fontSize( (int) getResources().getDimension(R.dimen.webshop_cart_count_size))
				.textColor(0xFFFFFFFF)
				.bold()
				.endConfig()
				.buildRect(Integer.toString(number), 0x00000000);
		
		// Layer order is draw order, so the count is drawn over the badge and the badge over the
		// cart.
		Drawable[] drawables = {shoppingCartIcon, counterBackground, numberOfProductsDrawable};
		LayerDrawable completeDrawable = new LayerDrawable(drawables);
		
		// Shopping cart spacing
		completeDrawable.setLayerInset(0, 0, (int) getResources().getDimension(R.dimen.webshop_cart_icon_inset_top), (int) getResources().getDimension(R.dimen.webshop_cart_icon_inset_right), 0);
		// Circle spacing
		completeDrawable.setLayerInset(1, (int) getResources().getDimension(R.dimen.webshop_cart_badge_inset_left), 0, 0, (int) getResources().getDimension(R.dimen.webshop_cart_badge_inset_bottom));
		// Number spacing
		completeDrawable.setLayerInset(2, (int) getResources().getDimension(R.dimen.webshop_cart_count_inset_left), 0, 0, (int) getResources().getDimension(R.dimen.webshop_cart_count_inset_bottom));
		
		return completeDrawable;
	}
	
	/**
	 * A view whose parent is already a MaterialRippleLayout gets that parent back, so calling this
	 * twice never wraps a view twice.
	 */
	protected MaterialRippleLayout addRippleEffect(View view) {
		int color = getColorSchemeModel().getHeaderBGColour();
		if (checkHeaderColorIsWhite(getColorSchemeModel())) {
			color = getColorSchemeModel().getHeaderFGColour();
		}
		MaterialRippleLayout layout = null;
		// The ripple colour follows the brand-colour rule: header background, or header foreground
		// when the background is near white.
		if (view.getParent() instanceof MaterialRippleLayout) {
			layout = (MaterialRippleLayout) view.getParent();
		} else {
		layout = MaterialRippleLayout.on(view)
				.rippleDelayClick(true)
				.rippleAlpha(0.1f)
				.rippleDuration(250)
				.rippleColor(color)
				.create();
		}
		
		return layout;
	}
	
	/**
	 * Red means red above 190 and both green and blue below 51; for example (211, 47, 47) passes
	 * and (180, 20, 20) does not.
	 */
	private boolean checkHeaderColorIsRed() {
		boolean isRed = false;
		HashMap<String, Integer> colorRGB = getColorSchemeModel().getRgb(getColorSchemeModel().getHeaderBGColour());
		int r = colorRGB.get("red");
		int g = colorRGB.get("green");
		int b = colorRGB.get("blue");
		
		if(r > 190 && g < 51 && b < 51) isRed = true;
		
		return isRed;
	}
	
	/**
	 * White means all three channels above 235; for example (240, 240, 240) passes and (240, 240,
	 * 230) does not. Static so it can be used with any colour scheme model.
	 */
	public static boolean checkHeaderColorIsWhite(ColorSchemeModel csModel) {
		boolean isWhite = false;
		HashMap<String, Integer> colorRGB = csModel.getRgb(csModel.getHeaderBGColour());
		int r = colorRGB.get("red");
		int g = colorRGB.get("green");
		int b = colorRGB.get("blue");
		
		// A missing "red", "green" or "blue" key would fail earlier, when the null Integer is
		// unboxed into an int.
		if(r > 235 && g > 235 && b > 235) isWhite = true;
		
		return isWhite;
	}
	
	/**
	 * Replaces the list's private top and bottom glow objects with new EdgeEffects in the brand
	 * colour; EdgeEffect.setColor exists only from Lollipop, hence the version check.
	 */
	protected void changeEdgeEffectLollipop(Context cxt, View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			int brandColor;
			if (checkHeaderColorIsWhite(getColorSchemeModel())) {
				brandColor = getColorSchemeModel().getHeaderFGColour();
			} else {
				brandColor = getColorSchemeModel().getHeaderBGColour();
			}
			
			EdgeEffect edgeEffectTop = new EdgeEffect(cxt);
			edgeEffectTop.setColor(brandColor);
		    EdgeEffect edgeEffectBottom = new EdgeEffect(cxt);
		    edgeEffectBottom.setColor(brandColor);
		    // The view must be an AbsListView, otherwise Field.set throws; any reflection failure
		    // is logged and the default glow stays.
		    try {
		    	Field f1 = AbsListView.class.getDeclaredField("mEdgeGlowTop");
		    	f1.setAccessible(true);
		    	f1.set(view, edgeEffectTop);

		    	Field f2 = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
		    	f2.setAccessible(true);
		    	f2.set(view, edgeEffectBottom);
		    } catch (Exception e) {
		    	UALogger.logException(TAG, e);
		    } 
		}
	}
	
	/**
	 * Same as the View overload, but for ScrollView's own private glow fields.
	 */
	protected void changeEdgeEffectLollipop(Context cxt, ScrollView view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			int brandColor;
			if (checkHeaderColorIsWhite(getColorSchemeModel())) {
				brandColor = getColorSchemeModel().getHeaderFGColour();
			} else {
				brandColor = getColorSchemeModel().getHeaderBGColour();
			}
			
			EdgeEffect edgeEffectTop = new EdgeEffect(cxt);
			edgeEffectTop.setColor(brandColor);
		    EdgeEffect edgeEffectBottom = new EdgeEffect(cxt);
		    edgeEffectBottom.setColor(brandColor);
		    try {
		    	Field f1 = ScrollView.class.getDeclaredField("mEdgeGlowTop");
		    	f1.setAccessible(true);
		    	f1.set(view, edgeEffectTop);

		    	Field f2 = ScrollView.class.getDeclaredField("mEdgeGlowBottom");
		    	f2.setAccessible(true);
		    	f2.set(view, edgeEffectBottom);
		    } catch (Exception e) {
		    	UALogger.logException(TAG, e);
		    } 
		}
	}

	/**
	 * Unlike the other overloads, this one recolours the pager's existing EdgeEffects instead of
	 * creating new ones.
	 */
	protected void changeEdgeEffectLollipop(ViewPager view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			int brandColor;
			if (checkHeaderColorIsWhite(getColorSchemeModel())) {
				brandColor = getColorSchemeModel().getHeaderFGColour();
			} else {
				brandColor = getColorSchemeModel().getHeaderBGColour();
			}
			
			
			try {
				Class<?> viewpager = ViewPager.class;
				// Each edge field holds an object whose mEdgeEffect field is the platform
				// EdgeEffect; that inner effect is the one tinted.
				for (String fieldName : new String[]{"mLeftEdge", "mRightEdge"}) {
				    Field edgeField = viewpager.getDeclaredField(fieldName);
				    edgeField.setAccessible(true);
		
				    // A null edge object makes the next call throw, which the catch logs, leaving
				    // the remaining edges unchanged.
				    Object edge = edgeField.get(view);
		
				    //Get the EdgeEffect.
				    Field fEdgeEffect = edge.getClass().getDeclaredField("mEdgeEffect");
				    fEdgeEffect.setAccessible(true);
		
				    EdgeEffect effect = (EdgeEffect)fEdgeEffect.get(edge);
		
				    effect.setColor(brandColor);
				}
			    } catch (Exception e) {
			    	UALogger.logException(TAG, e);
			    } 
		}
	}
	
	/**
	 * Size of the default display in pixels as reported by Display.getSize, returned in a new
	 * Point (x is width, y is height).
	 */
	protected Point getScreenDimensions() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		display.getSize(size);
		
		return size;
	}	
}
