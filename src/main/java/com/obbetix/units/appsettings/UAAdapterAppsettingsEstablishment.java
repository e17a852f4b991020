/*
 * List adapter that shows one row per location string with a radio-style glyph. The glyph is
 * filled only for the entry that equals currentApp after trimming both sides. Inflated rows keep
 * their EstablishmentHolder in the view tag, so recycled rows are rebound instead of being looked
 * up again.
 */
package com.obbetix.units.appsettings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.ArrayList;

/**
 * this class is a ListView adapter for the establishment settings.
 */
public class UAAdapterAppsettingsEstablishment extends BaseAdapter {
    private Context context;
    /**
     * Shared across calls and reassigned on every getView, so it only refers to the row most
     * recently bound.
     */
    private EstablishmentHolder holder;
    private ArrayList<String> locations;
    /**
     * Must be non-null, because getView trims it for every non-blank item.
     */
    private String currentApp;

    public UAAdapterAppsettingsEstablishment(Context context, ArrayList<String> locations, String currentApp) {
        this.context = context;
        this.locations = locations;
        this.currentApp = currentApp;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final String item = (String) getItem(position);
        if (row == null) {
            // Requires the context to be an Activity; any other Context fails with a
            // ClassCastException.
            row = ((Activity) context).getLayoutInflater().inflate(R.layout.settings_listview_row, null);
            holder = new EstablishmentHolder(row);
            row.setTag(holder);
        } else {
            holder = (EstablishmentHolder) row.getTag();
        }
        // A null or blank item leaves the row's name and glyph as they were.
        if (item != null && !item.trim().equals("")) {
            holder.setName(item);
            // Both sides are trimmed, so " Main " matches "Main".
            if (item.trim().equals(currentApp.trim())) {
                holder.setRadioFontastic(true);
            } else {
                holder.setRadioFontastic(false);
            }
        }
        return row;
    }

    public class EstablishmentHolder {
        @InjectView(R.id.row_name)
        UATextView name;
        @InjectView(R.id.row_radio_button)
        Fontastic radioButton;
        private int fontColor;

        public EstablishmentHolder(View itemView) {
            // The glyph colour is read from the colour scheme once, when the holder is created.
            fontColor = UAModel.getInstance(itemView.getContext()).getColorSchemeModel().getButtDefaultBG();
            ButterKnife.inject(this, itemView);
        }

        /**
         * Sets the colour on every call and picks the filled or empty circle glyph from string
         * resources.
         */
        public void setRadioFontastic(boolean selected) {
            radioButton.setTextColor(fontColor);
            if (selected) {
                radioButton.setText(context.getResources().getString(R.string.ft_circle_filled));
            } else {
                radioButton.setText(context.getResources().getString(R.string.ft_circle_empty));
            }

        }

        public void setName(String name) {
            this.name.setText(name);
        }
    }
}
