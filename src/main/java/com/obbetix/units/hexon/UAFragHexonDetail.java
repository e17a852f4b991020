/*
 * Shows one car from a list: its title, images and detail rows, with arrows that step through the
 * list in a loop and a menu action that opens an email screen for the shown car. The car list and
 * start index come from the fragment arguments. An arrow step stores the new index in mBundle and
 * reruns initUnit, which redraws the header, images and details for that index. The back handler
 * clears mBundle, so a later rebuild starts again from the argument index. Tapping a carousel
 * image opens the image viewer with the bundle the carousel sends.
 */
package com.obbetix.units.hexon;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.obbetix.carousel.UACarousel;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UAFont;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragImageViewer;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class UAFragHexonDetail extends Unit {
	@InjectView(R.id.hexon_car_details_container) LinearLayout detailsContainer;
	@InjectView(R.id.hexon_detail_description) UATextView descriptionText;
	@InjectView(R.id.hexon_detail_prev_arrow) Fontastic leftArrow;
	@InjectView(R.id.hexon_detail_next_arrow) Fontastic rightArrow;
	@InjectView(R.id.hexon_detail_scrollView) ScrollView hexonScrollView;
	@InjectView(R.id.hexon_detail_carousel) UACarousel carousel;
	@InjectView(R.id.hexon_detail_image) RoundedImageView image;
	@InjectView(R.id.hexon_details_header) UATextView detailHeader;

	private ArrayList<UAModelHexonCar> cars;
	private UAModelHexonCar selectedCar;
	private int index;

	private Bundle mBundle;
	private UAModelHexon hexonModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			
			// When the current unit's model is not a hexon model the cast fails, and the model is
			// fetched by the hexon unit type instead.
			hexonModel = (UAModelHexon)getUnitModel();
			
		}catch(ClassCastException e){
			
			hexonModel = (UAModelHexon) getUnitModelManager().getUnitModelByType(UAFragHexon.UNIT_TYPE);
		
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		rootView = inflater.inflate(R.layout.hexon_detail_view, container, false);
		ButterKnife.inject(this, rootView);
		
		changeEdgeEffectLollipop(getActivity(), hexonScrollView);
		
		setNavigationParams();
		
		// Without this the framework never calls onCreateOptionsMenu, and the email action is not
		// added.
		setHasOptionsMenu(true);

		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				mBundle = null;
				backPressed();
			}
		});
		
		rootView.setBackgroundColor(Color.WHITE);

		initUnit();
		
		return rootView;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 1 is the id that onOptionsItemSelected checks to open the email screen.
		MenuItem item = menu.add(0, 1, 0, getUALanguage().getString(
						UALanguage.UALang.catalog_hexon_toast_email));
		
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(getActionButtonDrawable(getString(R.string.ft_email)));
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		
		if(id == 1){
			
			// Navigate to email page.
			Bundle bundle = new Bundle();
			// The email screen receives the car shown at the moment of the tap, which changes as
			// the arrows are used.
			bundle.putParcelable("car", selectedCar);
			
			navigateTo(new UAFragHexonEmail(), bundle, true, true);
		
		}else {
			handled =  super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void initUnit() {
		Bundle bundle = getArguments();
		
		setUnitTitle(hexonModel.getName());
		
		// Only navigateToCar sets mBundle, so an arrow step takes precedence over the index in the
		// arguments. The cars always come from the arguments, which must hold "cars" and an
		// in-range "index".
		if (mBundle != null) {
			index = mBundle.getInt("index");
		} else {
			index = bundle.getInt("index");
		}
		
		cars = bundle.getParcelableArrayList("cars");
		selectedCar = cars.get(index);
		
		if (selectedCar.getTitle() != null) {
			setUnitTitle(selectedCar.getTitle());
		}

		makeNavigationHeader();
		initImageCarousel();
		makeDetailList();
	}

	/**
	 * Make navigation header.
	 */
	private void makeNavigationHeader() {
		if (selectedCar.getTitle() != null) {
			// When checkHeaderColorIsWhite holds, the header foreground colour is used, otherwise
			// the header background colour; the arrow listener picks its default colour by the
			// same rule.
			if (checkHeaderColorIsWhite(getColorSchemeModel())) {
				descriptionText.setTextColor(getColorSchemeModel().getHeaderFGColour());
			} else {
				descriptionText.setTextColor(getColorSchemeModel().getHeaderBGColour());
			}

			descriptionText.setText(selectedCar.getTitle());
		}

		// Listeners are set again on every initUnit call; each call replaces the previous
		// listener, so the arrows never gain duplicates.
		leftArrow.setOnTouchListener(new OnArrowButtonTouchListener(leftArrow));
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToCar(-1);
			}
		});

		rightArrow.setOnTouchListener(new OnArrowButtonTouchListener(rightArrow));
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToCar(1);
			}
		});

		// INVISIBLE hides the arrows when there is only one car but keeps their space in the
		// layout.
		if (cars.size() == 1) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		
		} else {
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Navigate to next car.
	 * 
	 * @param ind Either +1 or -1
	 */
	private void navigateToCar(int ind) {
		index += ind;

		// Wraps at both ends. With 3 cars, stepping back from index 0 gives -1, which becomes 2;
		// stepping forward from 2 gives 3, which becomes 0.
		if (index == -1) {
			index = cars.size() - 1;
		
		} else if (index >= cars.size()) {
			index = 0;
		}

		// Stored for initUnit, which reads it in place of the index from the arguments.
		mBundle = new Bundle();
		mBundle.putInt("index", index);

		initUnit();
	}

	/**
	 * Make detail elements to house detail of selected car.
	 */
	private void makeDetailList() {
		detailHeader.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
		detailHeader.setText(getLanguageString(UALanguage.UALang.catalog_hexon_details_title));
		
		// Cleared first so that switching cars replaces the rows instead of appending to them.
		detailsContainer.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		Map<String, String> carDetails = selectedCar.getDetailMap();
		Set<String> labels = carDetails.keySet();
		
		// Rows follow the iteration order of the map that getDetailMap returns.
		for (String label : labels) {
			View detailItemContainer = inflater.inflate(R.layout.hexon_detail_item, null);
			
			UATextView labelText = (UATextView)detailItemContainer.findViewById(R.id.hexon_detail_label);
			labelText.setText(label);
			labelText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);

			UATextView valueText = (UATextView)detailItemContainer.findViewById(R.id.hexon_detail_value);
			// Underscores in values become spaces, so "a_b" is shown as "a b".
			String value = carDetails.get(label).replace("_", " ");
			valueText.setText(value);

			detailsContainer.addView(detailItemContainer);
		}
	}

	/**
	 * Initialize image carousel of car.
	 */
	private void initImageCarousel() {
		ArrayList<UAImagePair> images = selectedCar.getImageList();

		// Set carousel handler.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The carousel sends a Bundle in msg.obj, and a null one is ignored.
				Bundle bundle = (Bundle)msg.obj;
				
				if (bundle != null) {
					navigateTo(new UAFragImageViewer(), bundle, true, true);
				}
				
				return false;
			}
		});
		
		carousel.setHandler(handler);

		// Add images to the carousel.
		int totalImages = images.size();
		
		// Several images go to the carousel with their titles, a single image goes to the single
		// image view resized to 400 by 400 pixels, and no images hides both views.
		if (totalImages > 1) {
			if (image != null) {
				image.setVisibility(View.GONE);
			}
			
			carousel.setVisibility(View.VISIBLE);
			carousel.addImages(selectedCar.getImageListWithTitle());
			
		} else if (totalImages == 1){
			if (carousel != null) {
				carousel.setVisibility(View.GONE);
			}
			
			image.setVisibility(View.VISIBLE);
			
			Picasso.with(getActivity()).load(images.get(0).getSource())
					.error(R.drawable.image_error).resize(400,  400)
					.placeholder(R.drawable.image_placeholder).into(image);
		} else {
			if (carousel != null) {
				carousel.setVisibility(View.GONE);
			}
			
			if (image != null) {
				image.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * <p>
	 * On Arrow Touch Listener.
	 * </p>
	 * After touch on arrows, make sure that they will be returned to the previous
	 * color even if touch is released.
	 */
	private class OnArrowButtonTouchListener implements View.OnTouchListener {
		private Fontastic text;
		
		private int fgDefaultColor;
		private int fgPressedColor;

		public OnArrowButtonTouchListener(Fontastic text) {
			super();
			this.text = text;

			if(Unit.checkHeaderColorIsWhite(getColorSchemeModel()))
				this.fgDefaultColor = getColorSchemeModel().getHeaderFGColour();
			else
				this.fgDefaultColor = getColorSchemeModel().getHeaderBGColour();
			
			this.fgPressedColor = getResources().getColor(R.color.dark_grey);

			text.setTextColor(fgDefaultColor);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down shows the pressed colour; up, cancel and any other action except move restore
			// the default colour.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				text.setTextColor(fgPressedColor);
			
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Empty: this stops the color state from affecting the arrows if finger
				// is moved over the button.
			
			} else {
				text.setTextColor(fgDefaultColor);
			}

			// Returning false leaves the event unconsumed, so the click listener on the same arrow
			// still fires.
			return false;
		}
	}
}
