/*
 * Adapts a linked list of list items to an Android list view. Each row is inflated once and given
 * a holder that keeps its image, title and subtitle views; when a row is reused, the holder is
 * read back from the row's tag. The holder loads the first image's thumbnail through Picasso,
 * falling back to an error drawable, and hides the title or subtitle when its text is absent. The
 * rounded flag given at construction decides whether loaded images get a large corner radius.
 */
package com.obbetix.units.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

import java.util.LinkedList;

public class UAAdapterListUnit extends BaseAdapter  {

    /**
     * Holder of the row most recently bound by getView. It is replaced on every call, so it only
     * refers to the current row while that call runs.
     */
    private ListUnitHolder holder;
    private Context context;
    private boolean rounded;
    public LinkedList<UAListItem> listUnitItems;

    public UAAdapterListUnit (Context c, LinkedList<UAListItem> models, boolean rounded) {
        this.context = c;
        this.listUnitItems = models;
        this.rounded = rounded;
    }

    public int getCount() {
        return listUnitItems.size();
    }

    public Object getItem(int position) {
        return listUnitItems.get(position);
    }

    /**
     * The id is just the position, so an item's id changes whenever items before it are added or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    // Inflate the row from the list_unit_list_item layout (or reuse it) and fill its holder
    public View getView(int position, View convertView, ViewGroup parent)    {

        View row = convertView;
        UAListItem iModel = (UAListItem)getItem(position);
        if (row == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity
            // context or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.list_unit_list_item, null);
            holder = new ListUnitHolder(row);

            // Storing the holder as the tag lets a recycled row skip the view lookup in the else
            // branch.
            row.setTag(holder);
        }
        else {
            holder = (ListUnitHolder)row.getTag();
        }

        if (iModel != null) {

            // set image view
            if (iModel.getImageList() != null && iModel.getImageList().size() > 0) {
                holder.setImage(iModel.getImageModelByPosition(0).getThumb(), rounded);
            } else {
                holder.setImage(null, rounded);
            }

            // set title view
            holder.setTitle(iModel.getTitle());

            // set sub menu title
            holder.setSubTitle(iModel.getSubtitle());

        }
        return row;
    }

    /* *
     * -------------------------  VIEW HOLDERS ------------------------
     * */

    public class ListUnitHolder {
        @InjectView(R.id.list_unit_item_image) RoundedImageView image;
        @InjectView(R.id.list_unit_item_title) UATextView title;
        @InjectView(R.id.list_unit_item_subtitle) UATextView subtitle;

        public ListUnitHolder(View view){
            //use the list selector as the row background
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listview_selector));
            ButterKnife.inject(this, view);
        }

        public void setImage(String imgUrl, boolean rounded) {

            // With no URL, the error drawable itself is shown at 200 by 200, and the corner radius
            // is left untouched.
            if(imgUrl == null){
                Picasso.with(context)
                        .load(R.drawable.image_error)
                        .resize(200, 200)
                        .into(image);

            } else {
                Picasso.with(context)
                        .load(imgUrl)
                        .error(R.drawable.image_error)
                        .resize(200,200)
                        .into(image);

                if (rounded) {
                    // The radius is far larger than the 200-pixel resize, so the corners are fully
                    // rounded.
                    image.setCornerRadius(1000f);
                }

            }
        }

        public void setTitle(String str) {
            // The literal text "null" is treated like a missing or empty title and hides the view.
            if (str == null || str.equals("null") || str.isEmpty()) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(str);
            }
        }

        public void setSubTitle(String str) {
            if (str == null || str.equals("null") || str.isEmpty()) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(str);
            }
        }
    }
}
