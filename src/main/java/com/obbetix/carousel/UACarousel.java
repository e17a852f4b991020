package com.obbetix.carousel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;
import com.obbetix.units.Unit;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A class capable of showing a carousel with circular indication, UA style.
 * 
 * Call addImages() with a list of ImagePairs to show, setHandler() if
 * you want a Handler to notify upon an image being clicked
 */
public class UACarousel extends RelativeLayout {
	private static final String TAG = UACarousel.class.getName();
	
	public static final int ANIM_DEFAULT 	= 0;
	public static final int ANIM_SLIDE 		= 1;
	public static final int ANIM_ZOOM 		= 2;
	
	private Context mContext;
	private View mView;
	private ViewPager mPager;
	private CirclePageIndicator cIndicator;
	
	
	private List<? extends UAImagePair> mImages;

	private Handler mHandler; 
	
	private ArrayList<UAImagePair> pairItems; //to be used when opening full screen images
	
	public UACarousel(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		mContext = context;
		
		// Because the layout is attached to this view, inflate returns this carousel itself, so
		// later lookups search its own children.
		mView = LayoutInflater.from(mContext).inflate(R.layout.ua_carousel, this, true);
	}
	
	public UACarousel(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	public UACarousel(Context context) {
		this(context, null);
	}



	/**
	 * Sets the handler to be notified when clicking an image to show.
	 * @param handler
	 * 		The handler to notify when clicking an image in the carousel
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * Stores the passed images and initializes the Carousel.
	 * Can be called before setHandler, but a handler must be set in order to be notified of image clicks
	 * @param imageList
	 * 		The images to be shown in the Carousel
	 */
	public void addImages(List<? extends UAImagePair> imageList) {
		mImages = imageList;
		initCarousel();
	}
	
	/**
	 * Sets one of the available animation transitions to the Carousel
	 * @param animationType
	 * 		The animation type to be used (use constants)
	 */
	public void setCarouselAnimation(int animationType) {
		// mPager is only assigned in initCarousel, so addImages must be called before choosing an
		// animation.
		if (mPager == null)
			throw new NullPointerException("The UACarousel must initialized before tyring to apply an animation");
		// ANIM_DEFAULT and any unknown value leave the current page transformer unchanged.
		switch (animationType) {
		case ANIM_SLIDE:
			mPager.setPageTransformer(true, new UASlideTransformer());
			break;
		case ANIM_ZOOM:
			mPager.setPageTransformer(true, new UAZoomOutTransformer());
			break;
		}
	}

	/**
	 * Iterates images and generate carousel accordingly
	 */
	private void initCarousel() {
		// Rebuilt on every addImages call. Click listeners read this field when clicked, so they
		// always send the list from the latest call.
		pairItems = new ArrayList<UAImagePair>();
		SparseArray<RelativeLayout> itemArray = new SparseArray<RelativeLayout>();

		// A null list makes size() throw. The exception is logged, NUM stays 0, and an empty pager
		// and indicator are still set up.
		int NUM = 0;
		try {
			NUM = mImages.size();
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}

		if (NUM > 0) {
			int index = 0;
			for (final UAImagePair item : mImages) {
				// Each page keeps its own position, which is sent as "index" with the shared list.
				final int currIndex = index;
				
				String title 	= "";
				try {
					title = ((UAImagePair)item).getTitle();
				} catch (ClassCastException e) {
					UALogger.logException(TAG, e, "Exception with expected behaviour.");
				}
				String thumb 	= ((UAImagePair)item).getThumb();
				String source 	= ((UAImagePair)item).getSource();
				((UAImagePair)item).getTitle();
				
				RelativeLayout itemLayout = (RelativeLayout)RelativeLayout.inflate(mContext, R.layout.carousel_item, null);
				
				// The thumbnail is dropped. The full-screen list keeps only title and source, in
				// the same order as the pages.
				pairItems.add(new UAImagePair(title, null, source));
				
				ImageView image = (ImageView)itemLayout.findViewById(R.id.carousel_image);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("image_item_list", pairItems);
						bundle.putInt("index", currIndex);
						if (mHandler != null) {
							Message message = new Message();
							message.obj = bundle;
							mHandler.dispatchMessage(message);
						}
					}
				});
				
				// Without a thumbnail the full source image is loaded and resized to 640x480
				// pixels. Thumbnails load at their own size.
				if (thumb == null || thumb.isEmpty()) {
					Picasso.with(mContext)
					.load(source)
					.placeholder(R.drawable.image_placeholder)
					.error(R.drawable.image_error)
					.resize(640, 480)
					.into(image);
				} else {
					Picasso.with(mContext)
					.load(thumb)
					.error(R.drawable.image_error)
					.placeholder(R.drawable.image_placeholder)
					.into(image);
				}
				
				// Keys run 0 to NUM-1 without gaps, because the adapter uses the page position as
				// the key.
				itemArray.put(index, itemLayout);
				
				index++;
			}
		}

		mPager = (ViewPager)mView.findViewById(R.id.ua_carousel);
		changeEdgeEffectLollipop(mPager);
		UACarouselAdapter adapter = new UACarouselAdapter(mContext, itemArray);
		mPager.setAdapter(adapter);

		initIndicator();
	}


	/**
	 * Checks sdk version and change edge colors for newer devices
	 * @param view
	 * 			The ViewPager to be changed
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void changeEdgeEffectLollipop(ViewPager view) {
		// EdgeEffect.setColor exists only from Lollipop on. Older devices keep the default glow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ColorSchemeModel csModel = UAModel.getInstance(view.getContext()).getColorSchemeModel();
			int EDGE_COLOR = 0;
			// A white header uses its foreground colour for the glow. Any other header uses its
			// background colour.
			if (Unit.checkHeaderColorIsWhite(csModel))
				EDGE_COLOR = csModel.getHeaderFGColour();
			else
				EDGE_COLOR = csModel.getHeaderBGColour();

			try {
				// the edge glow objects are private, so they are reached through reflection
				Class<?> clazz = ViewPager.class;
				// These are private ViewPager field names. If they are missing or changed, the
				// exception is logged and the glow keeps its default colour.
				for (String fieldName : new String[] { "mLeftEdge", "mRightEdge" }) {
					Field field = clazz.getDeclaredField(fieldName);

					field.setAccessible(true);
					Object edge = field.get(view);
					Field fEdgeEffect = edge.getClass().getDeclaredField("mEdgeEffect");
					fEdgeEffect.setAccessible(true);
					((EdgeEffect)fEdgeEffect.get(edge)).setColor(EDGE_COLOR);
				}
			} catch (Exception e) {
				UALogger.logException(TAG, e);
			}

		}
	}

	/**
	 * Initiates the indicator for the Carousel
	 */
	private void initIndicator() {
		cIndicator = (CirclePageIndicator)mView.findViewById(R.id.ua_caroursel_indicator);
		// Must run after the adapter is set, because the indicator reads the page count from the
		// pager. It starts on page 0.
		cIndicator.setViewPager(mPager, 0);
		cIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int state, float v, int i2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		cIndicator.setPageColor(mContext.getResources().getColor(R.color.indicator_secondary));
		cIndicator.setFillColor(mContext.getResources().getColor(R.color.indicator_primary));
		cIndicator.setSnap(true);
		cIndicator.setRadius(getResources().getDimension(R.dimen.default_circle_indicator_radius));
		cIndicator.setStrokeColor(Color.TRANSPARENT);
	}
}
