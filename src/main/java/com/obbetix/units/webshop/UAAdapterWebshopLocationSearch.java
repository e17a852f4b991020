/*
 * Renders geocoder address results as list rows, each showing its formatted address. A row reuses
 * the recycled view and its cached holder when one is given. The first row hides its separator,
 * while later rows show it.
 */
package com.obbetix.units.webshop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbetix.geocoder.UAAddress;
import com.obbetix.motoport.R;

import java.util.List;

public class UAAdapterWebshopLocationSearch  extends ArrayAdapter<UAAddress> {
    private Context context;
    private int resource;
    private List<UAAddress> addresses;

    public UAAdapterWebshopLocationSearch(Context context, int resource, List<UAAddress> addresses) {
        super(context, resource, addresses);
        this.context = context;
        this.resource = resource;
        this.addresses = addresses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Casts the context, so the adapter must be built with an Activity; any other Context
        // throws ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        LocationItemHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new LocationItemHolder(convertView);

            // Storing the holder on the view lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (LocationItemHolder) convertView.getTag();
        }

        UAAddress currentAddress = addresses.get(position);

        holder.setAddressText(currentAddress.getFormattedAddress());

        // Visibility is set in both branches because a recycled row may have been shown at either
        // kind of position before.
        if (position == 0){
            holder.hideSeperator();
        } else {
            holder.showSeperator();
        }

        return convertView;
    }

    /**
     * Caches the row's address text view and separator view.
     */
    private class LocationItemHolder {
        private TextView addressTextview;
        private View separator;

        public LocationItemHolder(View view) {
            addressTextview = (TextView) view.findViewById(R.id.webshop_location_search_text);
            separator = view.findViewById(R.id.webshop_location_search_item_seperator);
        }

        public void setAddressText(String text){
            addressTextview.setText(text);
        }

        public void hideSeperator(){
            separator.setVisibility(View.GONE);
        }

        public void showSeperator(){
            separator.setVisibility(View.VISIBLE);
        }
    }
}
