/*
 * RecyclerView adapter that draws navigation drawer rows from a list of UnitItem. Each row shows
 * the item's name and icon, and the "appsettings" row can show a count badge. Binding reads its
 * colours from the UAModel passed to the three-argument constructor. Clicks report the row
 * position through NavigationDrawerCallbacks. selectPosition and touchPosition redraw rows through
 * notifyItemChanged.
 */
package com.obbetix.navigation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialripple.MaterialRippleLayout;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;
import com.obbetix.model.UnitItem;
import com.obbetix.motoport.R;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    private List<UnitItem> mData;

    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;
    /**
     * Defaults to 0, so the first row is drawn as active until selectPosition is called.
     */
    private int mSelectedPosition;
    /**
     * Row under a finger, or -1 when none is touched.
     */
    private int mTouchedPosition = -1;
    /**
     * Read only during binding; setBadgeNumber does not notify, so a new value appears once the
     * settings row is rebound.
     */
    private int badgeNumber = 0;

    private UAModel mModel;
    private Context context;

    public NavigationDrawerAdapter(Context context, List<UnitItem> data, UAModel uaModel) {
        this.context = context;
        mData = data;
        mModel = uaModel;
    }

    public NavigationDrawerAdapter(List<UnitItem> mData) {
        this.mData = mData;
    }

    public NavigationDrawerCallbacks getNavigationDrawerCallbacks() {
        return mNavigationDrawerCallbacks;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public UATextView textView;
        public Fontastic icon;
        public UATextView badge;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.drawer_ripple_layout);
            textView = (UATextView) itemView.findViewById(R.id.dli_tv_title);
            icon = (Fontastic) itemView.findViewById(R.id.dli_tv_icon);

            badge = (UATextView) itemView.findViewById(R.id.settings_badge);
            // The badge starts hidden; onBindViewHolder shows it only for the settings row with a
            // positive count.
            badge.setVisibility(View.GONE); // make sure it is not displayed by default
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.drawer_row, viewGroup, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ColorSchemeModel csModel = mModel.getColorSchemeModel();
        UnitItem navItem = mData.get(position);
        viewHolder.textView.setText(navItem.getName());
        viewHolder.icon.setText(navItem.getIcon());
        // Reset because a recycled holder may still show the badge from another row.
        viewHolder.badge.setVisibility(View.GONE);

        // badge on the settings item
        if (navItem.getType().equals("appsettings")) {
            int bgDefaultColor = csModel.getButtDefaultBG();
            int fgDefaultColor = csModel.getButtDefaultFG();
            viewHolder.badge.setTextColor(fgDefaultColor);
            // get the background drawable used for badge
            GradientDrawable bgShape = (GradientDrawable) viewHolder.badge.getBackground();
            bgShape.setColor(bgDefaultColor);

            // The count is always written but shown only when above zero.
            viewHolder.badge.setText(badgeNumber + "");

            if (badgeNumber > 0) {
                viewHolder.badge.setVisibility(View.VISIBLE);
            }
        }


        // wrap the row in a ripple layout only once
        if (!(viewHolder.layout.getParent() instanceof MaterialRippleLayout)) {
            MaterialRippleLayout.on(viewHolder.layout)
                    .rippleAlpha(0.3f)
                    .rippleColor(csModel.getNavActBGColour())
                    .rippleDelayClick(true)
                    .rippleDuration(250)
                    .create();
        }

        // Returning false lets the event carry on, so the click listener still fires.
        viewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The position is captured at bind time; both listeners are replaced on
                        // each bind.
                        touchPosition(position);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchPosition(-1);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchPosition(-1);
                        break;
                }

                return false;
            }
        });

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mNavigationDrawerCallbacks != null) {
                    mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });

        // Only the selected row gets the active colours; every other row is reset to inactive,
        // which matters for recycled holders.
        if (mSelectedPosition == position) {
            viewHolder.icon.setTextColor(csModel.getNavActFGColour());
            viewHolder.textView.setTextColor(csModel.getNavActFGColour());
            viewHolder.itemView.setBackgroundColor(csModel.getNavActBGColour());
        } else {
            viewHolder.icon.setTextColor(csModel.getNavInacFGColour());
            viewHolder.textView.setTextColor(csModel.getNavInacFGColour());
            viewHolder.itemView.setBackgroundColor(csModel.getNavInacBGColour());
        }
    }

    /**
     * Redraws the old and new touched rows; -1 on either side skips that notify.
     */
    private void touchPosition(int position) {
        int lastPosition = mTouchedPosition;
        mTouchedPosition = position;
        if (lastPosition >= 0)
            notifyItemChanged(lastPosition);
        if (position >= 0)
            notifyItemChanged(position);
    }

    /**
     * Redraws the old and new selected rows; if both are the same, that row is notified twice.
     */
    public void selectPosition(int position) {
        int lastPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(position);
    }

    public void setBadgeNumber(int newNumber) {
        badgeNumber = newNumber;
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (null != mData ? mData.size() : 0);
    }
}
