/*
 * List adapter for language items that shows each item's native name with a radio-style glyph.
 * When the current language is the one named "automatic", only the "automatic" row is filled.
 * Otherwise a row is filled when its locale shares the en, de or nl prefix with the current one,
 * or else when the locales match exactly. Rows reuse their LanguageHolder through the view tag.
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
 * this class is a ListView adapter for the language settings.
 */
public class UAAdapterAppsettingsLanguage extends BaseAdapter {
    private Context context;
    /**
     * Set once the current language is "automatic"; nothing in this class sets it back to false.
     */
    private boolean isAutomatic = false;
    private ArrayList<UAModelLanguageItem> languages;
    private UAModelLanguageItem currentLanguage;

    public UAAdapterAppsettingsLanguage(Context context, ArrayList<UAModelLanguageItem> languages, UAModelLanguageItem currentLanguage) {
        this.context = context;
        this.languages = languages;
        this.currentLanguage = currentLanguage;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked on each getView so the flag is in place before any row is marked.
        if(!isAutomatic && currentLanguage != null && currentLanguage.getName().equals("automatic")) {
            isAutomatic = true;
        }

        View row = convertView;
        final UAModelLanguageItem item = (UAModelLanguageItem) getItem(position);
        final LanguageHolder holder;
        if (row == null) {
            row = ((Activity) context).getLayoutInflater().inflate(R.layout.settings_listview_row, null);
            holder = new LanguageHolder(row);
            row.setTag(holder);
        } else {
            holder = (LanguageHolder) row.getTag();
        }
        // Every row starts empty so a recycled row does not keep a filled glyph from its previous
        // item.
        holder.setRadioFontastic(false);
        // getNativeName must not return null; a blank name leaves the row's previous text showing.
        if (item != null && !item.getNativeName().trim().equals("")) {
            holder.setLanguage(item.getNativeName());
            if (currentLanguage != null) {
                if (!item.getName().equals("automatic")) {
                    if(!isAutomatic) {
                        // substring(0, 2) needs a locale of at least two characters after
                        // trimming, or it throws. Example: item "en_GB" with current "en_US" gives
                        // "en" on both sides, so the row is filled.
                        if (item.getLocale().trim().substring(0, 2).contains("en") == true && currentLanguage.getLocale().trim().substring(0, 2).contains("en") == true) {
                            holder.setRadioFontastic(true);
                        } else if (item.getLocale().trim().substring(0, 2).contains("de") == true && currentLanguage.getLocale().trim().substring(0, 2).contains("de") == true) {
                            holder.setRadioFontastic(true);
                        } else if (item.getLocale().trim().substring(0, 2).contains("nl") == true && currentLanguage.getLocale().trim().substring(0, 2).contains("nl") == true) {
                            holder.setRadioFontastic(true);
                        } else {
                            // Exact-match fallback for other languages; only the item's locale is
                            // trimmed, so "fr_FR" matches "fr_FR" but not " fr_FR".
                            if (item.getLocale().trim().equals(currentLanguage.getLocale())) {
                                holder.setRadioFontastic(true);
                            } else holder.setRadioFontastic(false);
                        }
                    }
                } else {
                    // The "automatic" row is filled only when it is the current language.
                    if(currentLanguage.getName().equals("automatic")) {
                        holder.setRadioFontastic(true);
                    }
                }
            }
        }
        return row;
    }

    public class LanguageHolder {

        @InjectView(R.id.row_name)
        UATextView language;
        @InjectView(R.id.row_radio_button)
        Fontastic radioButton;
        private int fontColor;

        public LanguageHolder(View itemView) {
            // The glyph colour is read once per holder, when the row is first inflated.
            fontColor = UAModel.getInstance(itemView.getContext()).getColorSchemeModel().getButtDefaultBG();
            ButterKnife.inject(this, itemView);
        }

        /**
         * Sets the colour on every call and picks the filled or empty circle glyph from string
         * resources.
         */
        public void setRadioFontastic(boolean selected) {
            radioButton.setTextColor(fontColor);
            if(selected) {
                radioButton.setText(context.getResources().getString(R.string.ft_circle_filled));
            } else {
                radioButton.setText(context.getResources().getString(R.string.ft_circle_empty));
            }

        }

        public void setLanguage(String language) {
            this.language.setText(language);
        }

    }
}
