/*
 * Fills one list row per webshop item. The row layout is inflated only when no recycled view is
 * offered. The item's name, tag and summary are then written into their text views, and Picasso
 * loads its thumbnail into a bordered frame with rounded corners. Both the row count and the row
 * contents read the list held in items.
 */
package com.obbetix.units.webshop;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.PicassoTransform;
import com.obbetix.motoport.R;

import java.util.List;

/**
 * Adapter for webshop items.
 */
public class UAAdapterWebshopItems extends ArrayAdapter<UAModelWebshopItem> {

    private List<UAModelWebshopItem> items;
    private Context context;

    public UAAdapterWebshopItems(List<UAModelWebshopItem> objects, Context context, int resource) {
        super(context, resource, objects);
        items = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UAModelWebshopItem getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with no parent, so layout parameters declared on the widget's root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.webshop_item_widget, null);
        }

        //Get the item to show
        UAModelWebshopItem item = items.get(index);

        // Each text field is written only when the item has a value; a null leaves that view's
        // text as it already was.
        if (item.getName() != null){
            UATextView itemNameText = (UATextView) view.findViewById(R.id.webshop_item_title);
            itemNameText.setText(item.getName());
            itemNameText.setTextColor(context.getResources().getColor(R.color.text_primary));
        }

        if (item.getTag() != null) {
            UATextView itemTag = (UATextView) view.findViewById(R.id.webshop_item_tag);
            itemTag.setText(item.getTag());
            itemTag.setTextColor(context.getResources().getColor(R.color.text_primary));
        }

        if (item.getSummary() != null){
            UATextView shortDescription = (UATextView) view.findViewById(R.id.webshop_item_summary);
            shortDescription.setText(item.getSummary());
            shortDescription.setTextColor(context.getResources().getColor(R.color.text_secondary));
        }

        //Thumbnail
        ImageView itemThumb = (ImageView)view.findViewById(R.id.webshop_item_thumb);

        //this gives the thumbnail a border. The drawable sits on the parent of the thumb, and we give the parent 1px padding.
        RelativeLayout itemThumbnailWrapper = (RelativeLayout)view.findViewById(R.id.webshop_item_thumb_wrapper);
        GradientDrawable itemWrapperDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.webshop_item_wrapper);
        // mutate gives this drawable its own state, so the stroke set next does not change other
        // drawables loaded from the same resource.
        itemWrapperDrawable.mutate();
        itemWrapperDrawable.setStroke(2, context.getResources().getColor(R.color.seperator));
        itemThumbnailWrapper.setBackgroundDrawable(itemWrapperDrawable);
        itemThumbnailWrapper.setPadding(1,1,1,1);

        // Shows the placeholder while loading and the error image if the load fails; fit scales
        // the image to the ImageView's measured size, centerCrop fills it, and the corners are
        // then rounded with a radius of 2.
        Picasso.with(context).load(item.getThumbSrc()).error(R.drawable.image_error).placeholder(R.drawable.image_placeholder).fit().centerCrop().transform(new PicassoTransform.RoundedCornersTransformation(context, 2f)).into(itemThumb);

        return view;
    }
}
