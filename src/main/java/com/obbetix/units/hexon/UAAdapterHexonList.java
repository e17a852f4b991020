/*
 * Supplies one list row per car: getView inflates a row or reuses one, then fills in the title,
 * price and rounded thumbnail of the car at that position. Colours are read once from the shared
 * colour scheme in the constructor and reused for every row. The context passed in must be an
 * Activity, because rows are inflated through its layout inflater.
 */
package com.obbetix.units.hexon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.PicassoTransform;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.ArrayList;

public class UAAdapterHexonList extends BaseAdapter {

	private Context context;
	private ArrayList<UAModelHexonCar> cars;

	int fgColor;
	int customColor;
	int customButtColor;
	
	public UAAdapterHexonList(Context context, ArrayList<UAModelHexonCar> cars) {
		this.context = context;
		this.cars = cars;
		
		// The scheme is read only here, so rows keep these colours even if the scheme changes
		// after the adapter is built.
		ColorSchemeModel color = UAModel.getInstance(context).getColorSchemeModel();
		this.fgColor = color.getElemenInactFGColour();
		this.customColor = color.getHeaderBGColour();
		this.customButtColor = color.getButtDefaultBG();
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A non-null view is a recycled row, so a new row is inflated only when Android has none
		// to reuse.
		if (view == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			view = inflater.inflate(R.layout.hexon_list_view_item, parent, false);
		}
	
		UAModelHexonCar car = cars.get(position);
		
		// Make list item name.
		if (car.getTitle() != null) {
			UATextView nameText = (UATextView)view.findViewById(R.id.hexon_car_name);
			nameText.setText(car.getTitle());
			nameText.setTextColor(fgColor);
		}
		
		if(car.getPrice() !=null){
			UATextView priceText = (UATextView)view.findViewById(R.id.hexon_car_price);
			priceText.setTextColor(context.getResources().getColor(R.color.text_secondary));
			priceText.setText(car.getPrice());
		}
		
		// Get the image view.
		ImageView thumb = (ImageView)view.findViewById(R.id.hexon_car_thumb);

		// Load the thumbnail with rounded corners.
		if (car.getThumb() != null) {
			// Picasso loads the image off the main thread and shows the placeholder meanwhile, or
			// the error drawable if loading fails.
			Picasso.with(context).load(cars.get(position).getThumb())
					.transform(new PicassoTransform.RoundedCornersTransformation(context, 2.0f))
					.error(R.drawable.image_error).placeholder(R.drawable.image_placeholder)
					.into(thumb);
		} else {
			// Cancelling and clearing here stops a recycled row from showing, or later receiving,
			// the previous car's thumbnail.
			Picasso.with(context).cancelRequest(thumb);
			thumb.setImageDrawable(null);
		}

		Fontastic nextArrow = (Fontastic)view.findViewById(R.id.hexon_list_next_arrow);
		nextArrow.setTextColor(context.getResources().getColor(R.color.text_secondary));

		return view;
	}
}
