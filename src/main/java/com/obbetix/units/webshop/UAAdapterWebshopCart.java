/*
 * Binds each cart item to a recycled webshop_cart_widget row. It first flags stock problems by
 * checking the selected variation's uid, and then each selected option's uid, against the
 * outOfStocks list. It then writes the selected option names and variation values as comma-joined
 * text and shows the formatted item price. The remove button opens a confirmation dialog whose
 * positive button passes the row index to the listener with
 * UAFragWebshopShoppingCart.ADAPTER_REMOVE_TAG, so removing the item from the list is left to that
 * listener. The language object is read once from UAModel in the constructor and reused for every
 * row.
 */
package com.obbetix.units.webshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbetix.adapters.AdapterMessageListener;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UACurrency;
import com.obbetix.helpers.UAFont;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.ArrayList;

/**
 * An Adapter class which is used to display the webshop carts contents.
 * 
 */
public class UAAdapterWebshopCart extends BaseAdapter {
	
	/** An ArrayList of the items */
	private ArrayList<UAModelWebshopItem>items;
	
	/** The context which initiated the adapter */
	private Context context;
	
	/** A listener which receives the remove messages of this adapter.*/
	private AdapterMessageListener listener;
	
	/** An array list of all items which are no longer in stock.*/
	private ArrayList<String> outOfStocks;

	/**
	 * An instance of {@link UAModel}'s language object.
	 */
	private UALanguage language;

	/**
	 * The outOfStocks list is expected to hold uids of both variations and options, since getView
	 * looks up both kinds of uid in the same list.
	 */
	public UAAdapterWebshopCart(ArrayList<UAModelWebshopItem> items, 
			Context context, 
			ArrayList<String> outOfStocks,
			AdapterMessageListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
		this.outOfStocks = outOfStocks;
		this.language = UAModel.getInstance(context).getLanguage();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0, so a row's item can only be
	 * reached through the index and the items list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
        // A recycled view still carries the state of an earlier row, which is why each optional
        // text below is reset to GONE before it is shown again.
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(R.layout.webshop_cart_widget, null);
        }

        UAModelWebshopItem item = items.get(index);

        UATextView outOfStockMess = (UATextView) view.findViewById(R.id.webshop_out_of_stock);
        // getSelectedVariation falls back to the first variation when none is set or marked
        // selected, so the row is checked against that variation's uid.
        String variationUID = item.getVariationManager().getSelectedVariation().getUid();

        outOfStockMess.setVisibility(View.GONE);
        // The variation check takes precedence: if the variation uid and an option uid are both
        // listed, only the variation message shows and that option's stock is left untouched.
        if (outOfStocks.contains(variationUID)) {
            outOfStockMess.setVisibility(View.VISIBLE);
            outOfStockMess.setText(language.getString(UALanguage.UALang.catalog_order_basket_variation_no_stock));
        } else {
            // Each listed option has its stock set to 0; when several options are listed, the same
            // option message is set again for each one.
            for(int i = 0; i < item.getOptionManager().getSelectedOptions().size(); i++) {
                ManagerItemOptions.Option option = item.getOptionManager().getSelectedOptions().get(i);
                String optionUid = option.getUid();

                if(outOfStocks.contains(optionUid)) {
                    outOfStockMess.setVisibility(View.VISIBLE);
                    outOfStockMess.setText(language.getString(UALanguage.UALang.catalog_order_basket_option_no_stock));

                    // Mark the option as out of stock.
                    option.setStock(0);
                }
            }
        }

        UATextView itemNameText = (UATextView) view.findViewById(R.id.webshop_cart_title);
        itemNameText.setText(item.getName());
        itemNameText.setCustomTypeface(UAFont.getFontName(context), Typeface.BOLD);

        UATextView itemOptions = (UATextView) view.findViewById(R.id.webshop_cart_options);
        String optionText = "";

        for (int i = 0; i < item.getOptionManager().getSelectedOptions().size(); i++) {
            ManagerItemOptions.Option option = item.getOptionManager().getSelectedOptions().get(i);
            optionText += option.getName();

            // The separator is skipped after the last entry, so the selected options A, B and C
            // give "A, B, C".
            if (i < item.getOptionManager().getSelectedOptions().size() - 1) {
                optionText += ", ";
            }
        }
        itemOptions.setVisibility(View.GONE);
        if (!optionText.equals("")) {
        	itemOptions.setVisibility(View.VISIBLE);
        	itemOptions.setText(optionText);
        	
        }

        UATextView itemVariations = (UATextView) view.findViewById(R.id.webshop_cart_variations);
        String variationText = "";

        for (int i = 0; i < item.getVariationManager().getSelectedVariations().size(); i++) {
            ManagerItemVariation.Variation variation = item.getVariationManager().getSelectedVariations().get(i);

            // Values follow the order of getLabels, so a variation with Colour Red and Size Large
            // yields "Red, Large".
            for (int j = 0; j < variation.getLabels().size(); j++) {
            	variationText += variation.getValueForLabel(variation.getLabels().get(j));
                
                if (j < variation.getLabels().size() - 1) {
                	variationText += ", ";
                }
            }
        }

        itemVariations.setVisibility(View.GONE);
        if (!variationText.isEmpty()) {
        	itemVariations.setVisibility(View.VISIBLE);
        	itemVariations.setText(variationText);
            itemVariations.setCustomTypeface(UAFont.getFontName(context), Typeface.ITALIC);
        }

        UATextView itemPriceText = (UATextView) view.findViewById(R.id.webshop_cart_price);
        itemPriceText.setText(UACurrency.getFormattedCurrency(context, item.getPrice()));
        itemPriceText.setCustomTypeface(UAFont.getFontName(context), Typeface.BOLD);
        
        final Fontastic removeButton = (Fontastic) view.findViewById(R.id.webshop_cart_widget_remove);
        removeButton.setTag(0);
        removeButton.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(final View v) {
                // Only the positive button acts; the negative button has a null listener and just
                // closes the dialog. The index passed on is the one captured when this row was
                // bound.
                new AlertDialog.Builder(context).setTitle(
						language.getString(UALanguage.UALang.catalog_order_remove_basket_alert_title)).setMessage(
								language.getString(UALanguage.UALang.catalog_order_remove_basket_alert_text)).setPositiveButton(
										language.getString(UALanguage.UALang.catalog_order_remove_basket_alert_remove),
										new DialogInterface.OnClickListener() {
											
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        listener.setMessage(v, index, UAFragWebshopShoppingCart.ADAPTER_REMOVE_TAG);
                    }
                }).setNegativeButton(
						language.getString(UALanguage.UALang.catalog_order_remove_basket_alert_cancel),
						null).show();
            }
        });

        // Removes any click handler from the whole row, leaving the remove button as the only
        // control here that reacts to taps.
        view.setOnClickListener(null);

        return view;
    }
}
