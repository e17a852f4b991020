package com.obbetix.units.webshop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
 * The adapter used for a list of webshop categories. This includes the image and
 * the category name.
 */
public class UAAdapterWebshopCategories extends ArrayAdapter<UAModelCategory> {
    /**
     * The tag used for logging purposes.
     */
    private static final String TAG = UAAdapterWebshopCategories.class.getName();

    /**
     * The context from the ListView in which this will be used.
     */
    private Context context;

    /**
     * A reference to the layout for the view.
     */
    private int resource;

    /**
     * The list of categories to display a button for.
     */
    private List<UAModelCategory> categories;

    /**
     * Constructor.
     *
     * @param context The activity context.
     * @param resource The layout resource for each row.
     * @param categories The list of categories to display.
     */
    public UAAdapterWebshopCategories(final Context context, final int resource, final List<UAModelCategory> categories) {
        super(context, resource, categories);

        this.context = context;
        this.resource = resource;
        this.categories = categories;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        // Generate view.
        if (view == null) {
            // The context must be an Activity, otherwise this cast fails.
            final LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            view = inflater.inflate(this.resource, parent, false);
        }

        final UAModelCategory currentCategory = this.categories.get(position);

        // Stylize Image Wrapper.
        final RelativeLayout categoryWrapper = (RelativeLayout) view.findViewById(R.id.webshop_category_image_wrapper);
        final GradientDrawable categoryWrapperDrawable = (GradientDrawable)
                this.context.getResources().getDrawable(R.drawable.webshop_category_wrapper);

        // Drawables from one resource share state, so mutate stops this stroke change from
        // reaching other users of the same drawable.
        categoryWrapperDrawable.mutate();
        // The stroke is 2 pixels wide; the width is given in pixels, not density-independent
        // units.
        categoryWrapperDrawable.setStroke(2, this.context.getResources().getColor(R.color.seperator));
        categoryWrapper.setBackgroundDrawable(categoryWrapperDrawable);
        // Padding is reset on every bind, because setting the background can replace it with the
        // drawable's own padding.
        categoryWrapper.setPadding(1, 1, 1, 1);

        // Set appearance of the Category Text.
        final UATextView categoryButtonText = (UATextView) view.findViewById(R.id.webshop_category_button_text);

        categoryButtonText.setText(currentCategory.getName());
        categoryButtonText.setTextColor(Color.BLACK);

        // Show Image
        final ImageView categoryButtonImage = (ImageView) view.findViewById(R.id.webshop_category_button_image);

        // Calling into again on a recycled ImageView cancels its earlier request, so a reused row
        // does not show the previous category's image. fit waits until the view has been measured.
        Picasso.with(context).load(currentCategory.getThumb()).fit().centerCrop().error(R.drawable.image_error)

                .placeholder(R.drawable.image_placeholder).transform(
                        new PicassoTransform.RoundedCornersTransformation(
                                this.context,
                                2.0F)).into(categoryButtonImage);

        return view;
    }
}
