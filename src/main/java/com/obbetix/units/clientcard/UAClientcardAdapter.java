/*
 * Shows a mixed list of client-card items (home vouchers, loyalty vouchers and loyalty deals) in
 * an Android list, choosing a row layout from each element's runtime class. getView inflates or
 * reuses a row, stores the row's view lookups in a holder tagged on the row, and sets the shared
 * holder field before calling the matching bind method, which reads that field. Binding loads
 * images with Picasso, fills texts from the language model, and for deals wires a purchase button
 * that reports clicks through an optional Handler. Helpers pad credit counts to three digits and
 * format second-based timestamps as dates.
 */
package com.obbetix.units.clientcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obbetix.custom.Impact;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.PicassoTransform;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UAClientcardAdapter extends BaseAdapter {

    private static final String TAG = UAClientcardAdapter.class.getName();

    /**
     * Row-type codes returned by getItemViewType; they run 0 to 2 so they fit the count of 3 from
     * getViewTypeCount.
     */
    private static final int HOME_VOUCHER = 0;
    private static final int LOYALTY_VOUCHER = 1;
    private static final int LOYALTY_DEAL = 2;

    private Context context;
    private Object[] data;
    private UserModel userModel;
    /**
     * May be null, set only by the four-argument constructor; purchase clicks are then ignored.
     */
    private Handler handler;

    /**
     * Holder of the row currently being bound, overwritten on every getView call; the bind methods
     * read it instead of taking it as a parameter.
     */
    private ClientcardHolder holder;
    private UALanguage uaLang;

    public UAClientcardAdapter(Context context, Object[] data, UserModel userModel) {
        this(context, data, userModel, null);
    }

    public UAClientcardAdapter(Context context, Object[] data, UserModel userModel, Handler handler) {
        this.context = context;
        this.data = data;
        this.userModel = userModel;
        this.handler = handler;

        // The language model is read once here, and all labels are later taken from it.
        uaLang = UAModel.getInstance(context).getLanguage();
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of row-type codes, so the list recycles a row only into a
        // position of the same type.
        return 3;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow array order rather than item identity.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type picks both the layout to inflate and the tag key under which that layout's
        // holder is stored.
        int type = getItemViewType(position);

        View row = null;
        // Inflating with a null parent means the list sets the row's layout params itself.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            switch (type) {
                // Home voucher
                case HOME_VOUCHER:
                    /*
                     * First time the holder and view is NULL
                     */
                    row = mInflater.inflate(R.layout.cc_voucher_deal_list_item_alt, null);
                    // The holder constructor looks up the views once; it must be assigned before
                    // initHomeVoucher, which binds through the holder field.
                    holder = new ClientcardHolder(HOME_VOUCHER, row);
                    initHomeVoucher(position);
                    // The holder is tagged under the layout id, so the reuse branch can read it
                    // back with the same key.
                    row.setTag(R.layout.cc_voucher_deal_list_item_alt, holder);
                    break;
                // Loyalty voucher
                case LOYALTY_VOUCHER:
                    /*
                     * First time the holder and view is NULL
                     */
                    row = mInflater.inflate(R.layout.cc_voucher_loyalty_list_item, null);
                    holder = new ClientcardHolder(LOYALTY_VOUCHER, row);
                    initLoyaltyVoucher(position);
                    row.setTag(R.layout.cc_voucher_loyalty_list_item, holder);
                    break;
                // Loyalty deal
                case LOYALTY_DEAL:
                    /*
                     * First time the holder and view is NULL
                     */
                    row = mInflater.inflate(R.layout.deal_list_item, null);
                    holder = new ClientcardHolder(LOYALTY_DEAL, row);
                    initLoyaltyDeal(position);
                    row.setTag(R.layout.deal_list_item, holder);
                    break;
            }
        } else {
            row = convertView;
            switch (type) {
                // Home voucher
                case HOME_VOUCHER:
                    // A recycled row always came from the same type's layout, so the tag under
                    // this key holds a holder built for it.
                    holder = (ClientcardHolder) row.getTag(R.layout.cc_voucher_deal_list_item_alt);
                    initHomeVoucher(position);
                    break;
                // Loyalty voucher
                case LOYALTY_VOUCHER:
                    holder = (ClientcardHolder) row.getTag(R.layout.cc_voucher_loyalty_list_item);
                    initLoyaltyVoucher(position);
                    break;
                // Loyalty deal
                case LOYALTY_DEAL:
                    holder = (ClientcardHolder) row.getTag(R.layout.deal_list_item);
                    initLoyaltyDeal(position);
                    break;
            }
        }
        // Both branches return the same row object that the binding just filled.
        return row;
    }

    public void clear() {
        // Drops the array; getCount, getItem and every bind read it, so the list must not ask for
        // rows after this call.
        data = null;
    }

    /**
     * Caches one row's child views; only the fields found in that row type's layout are set, and
     * the others stay null, e.g. purchaseButton only for deals and image only for home vouchers.
     */
    private class ClientcardHolder {
        /*
         * Voucher & deal elements.
         */
        public RoundedImageView image;
        public UATextView title;
        public UATextView expirationDateTag;
        public UATextView expirationDate;

        /*
         * Voucher barcode elements.
         */
        public RelativeLayout barcodeWrapper;
        public ImageView barcode;

        /*
         * Credits badge elements.
         */
        public ImageView creditsImage;
        public Impact credits;
        public UATextView creditsTag;
        public View creditsLayout;

        /*
         * Deal elements.
         */
        public UAButton purchaseButton;

        /**
         * Exactly one of the lookups runs, chosen by the same type codes getView uses.
         */
        public ClientcardHolder(int type, View view) {
            if (type == HOME_VOUCHER) initHomeVoucher(view);
            if (type == LOYALTY_VOUCHER) initLoyaltyVoucher(view);
            if (type == LOYALTY_DEAL) initLoyaltyDeal(view);
        }

        private void initHomeVoucher(View view) {
            image = (RoundedImageView) view.findViewById(R.id.vli_home_image);
            barcodeWrapper = (RelativeLayout) view.findViewById(R.id.vli_home_barcodeWrapper);
            barcode = (ImageView) view.findViewById(R.id.vli_home_barcode);
            title = (UATextView) view.findViewById(R.id.vli_home_title);
            expirationDateTag = (UATextView) view.findViewById(R.id.vli_home_expTag);
            expirationDate = (UATextView) view.findViewById(R.id.vli_home_exp);
        }

        private void initLoyaltyVoucher(View view) {
            // The badge overlay is cast to LinearLayout but kept as a View, which is all the bind
            // code needs to set its background.
            creditsLayout = (LinearLayout) view.findViewById(R.id.vli_deal_creditsBadge_overlay);
            creditsImage = (ImageView) view.findViewById(R.id.vli_deal_creditsBadge_image);
            barcodeWrapper = (RelativeLayout) view.findViewById(R.id.vli_loyalty_barcodeWrapper);
            barcode = (ImageView) view.findViewById(R.id.vli_loyalty_barcode);
            creditsTag = (UATextView) view.findViewById(R.id.vli_loyalty_creditsTag);
            credits = (Impact) view.findViewById(R.id.vli_loyalty_credits);
            title = (UATextView) view.findViewById(R.id.vli_loyalty_title);
            expirationDateTag = (UATextView) view.findViewById(R.id.vli_loyalty_expTag);
            expirationDate = (UATextView) view.findViewById(R.id.vli_loyalty_exp);
        }

        private void initLoyaltyDeal(View view) {
            creditsLayout = (LinearLayout) view.findViewById(R.id.dli_deal_creditsBadge_overlay);
            creditsImage = (ImageView) view.findViewById(R.id.dli_deal_creditsBadge_image);
            purchaseButton = (UAButton) view.findViewById(R.id.dli_deal_purchaseButton);
            creditsTag = (UATextView) view.findViewById(R.id.dli_deal_creditsTag);
            credits = (Impact) view.findViewById(R.id.dli_deal_credits);
            title = (UATextView) view.findViewById(R.id.dli_deal_title);
            expirationDateTag = (UATextView) view.findViewById(R.id.dli_deal_expTag);
            expirationDate = (UATextView) view.findViewById(R.id.dli_deal_exp);
        }
    }

    /*
     * Binds the home voucher at the given position.
     */
    private void initHomeVoucher(int position) {
        // The cast holds because getItemViewType returned HOME_VOUCHER only for this class.
        UAModelDealVoucherItem item = (UAModelDealVoucherItem) data[position];

        /*
         * Voucher's thumbnail
         */
        Picasso
                .with(context)
                .load(item.getImageThumb())
                .transform(new PicassoTransform.RoundedCornersTransformation(context, 8.0F))
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_placeholder)
                .into(holder.image);
        /*
         * Voucher's name
         */
        holder.title.setText(item.getName());
        // Title colour is set on every bind so a recycled row does not keep a colour from an
        // earlier item.
        holder.title.setTextColor(context.getResources().getColor(R.color.text_primary));
        /*
         * Voucher's expiration
         */
        holder.expirationDate.setVisibility(View.INVISIBLE);
        holder.expirationDateTag.setVisibility(View.INVISIBLE);
        /*
         * Voucher's barcode
         */
        holder.barcodeWrapper.setVisibility(View.VISIBLE);
        // The barcode is loaded from the item's barcode source with no placeholder, so a recycled
        // row may show its old barcode until the new one arrives.
        Picasso
                .with(context)
                .load(item.getBarcode())
                .into(holder.barcode);
    }

    /*
     * Binds the loyalty voucher at the given position.
     */
    private void initLoyaltyVoucher(int position) {
        UAModelLoyaltyVoucherItem item = (UAModelLoyaltyVoucherItem) data[position];

        // The cast assumes the overlay drawable is defined as a shape, which GradientDrawable
        // represents.
        GradientDrawable badgeWrapperDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.cc_deal_credits_overlay);
        /*
         * Makes the default drawable's mutations not shared:
         */
        badgeWrapperDrawable.mutate();
        // A zero-width stroke removes any border, leaving only the translucent black fill behind
        // the credits badge.
        badgeWrapperDrawable.setStroke(0, 0);
        badgeWrapperDrawable.setColor(context.getResources().getColor(R.color.black70));
        holder.creditsLayout.setBackgroundDrawable(badgeWrapperDrawable);

        /*
         * Credits badge image
         */
        Picasso
                .with(context)
                .load(R.drawable.icon)
                .transform(new PicassoTransform.RoundedCornersTransformation(context, 8.0F))
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_placeholder)
                .into(holder.creditsImage);
        /*
         * Voucher's name
         */
        holder.title.setText(item.getName());
        holder.title.setTextColor(context.getResources().getColor(R.color.text_primary));
        /*
         * Voucher's expiration
         */
        if (item.getExpiration() != -1L) {
            holder.expirationDateTag.setText(uaLang.getString(UALanguage.UALang.clientcard_expire_label));
            holder.expirationDateTag.setTextColor(context.getResources().getColor(R.color.text_secondary));
            holder.expirationDateTag.setVisibility(View.VISIBLE);

            // For example an expiration of 86400 seconds becomes one day past the epoch and shows
            // as 02-01-1970 when the default zone is UTC.
            holder.expirationDate.setText(getDate(item.getExpiration()));
            holder.expirationDate.setTextColor(context.getResources().getColor(R.color.text_secondary));
            holder.expirationDate.setVisibility(View.VISIBLE);
        } else {
            holder.expirationDate.setVisibility(View.INVISIBLE);
            holder.expirationDateTag.setVisibility(View.INVISIBLE);
        }
        /*
         * Voucher's barcode
         */
        holder.barcodeWrapper.setVisibility(View.VISIBLE);
        Picasso
                .with(context)
                .load(item.getBarcode())
                .into(holder.barcode);
        /*
         * Voucher's credits
         */
        holder.creditsTag.setText(uaLang.getString(UALanguage.UALang.clientcard_label_credits));
        holder.creditsTag.setTextColor(context.getResources().getColor(R.color.white));

        // For example 5 credits are shown as 005.
        holder.credits.setText(formulateCredits(item.getCredits()));
        holder.credits.setTextColor(context.getResources().getColor(R.color.white));
    }

    /*
     * Binds the loyalty deal at the given position.
     */
    private void initLoyaltyDeal(final int position) {
        // The final position is captured by the click listener below and sent as the message
        // argument.
        UAModelLoyaltyDealItem item = (UAModelLoyaltyDealItem) data[position];

        GradientDrawable badgeWrapperDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.cc_deal_credits_overlay);
        /*
         * Makes the default drawable's mutations not shared:
         */
        badgeWrapperDrawable.mutate();
        badgeWrapperDrawable.setStroke(0, 0);
        badgeWrapperDrawable.setColor(context.getResources().getColor(R.color.black70));
        holder.creditsLayout.setBackgroundDrawable(badgeWrapperDrawable);

        /*
         * Credits badge image
         */
        Picasso
                .with(context)
                .load(R.drawable.icon)
                .transform(new PicassoTransform.RoundedCornersTransformation(context, 8.0F))
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_placeholder)
                .into(holder.creditsImage);
        /*
         * Deal's name
         */
        holder.title.setText(item.getName());
        holder.title.setTextColor(context.getResources().getColor(R.color.text_primary));
        /*
         * Deal's expiration
         */
        if (item.getEnd() != -1L) {
            holder.expirationDateTag.setText(uaLang.getString(UALanguage.UALang.clientcard_expire_label));
            holder.expirationDateTag.setTextColor(context.getResources().getColor(R.color.text_secondary));
            holder.expirationDateTag.setVisibility(View.VISIBLE);

            holder.expirationDate.setText(getDate(item.getEnd()));
            holder.expirationDate.setTextColor(context.getResources().getColor(R.color.text_secondary));
            holder.expirationDate.setVisibility(View.VISIBLE);
        } else {
            holder.expirationDate.setVisibility(View.INVISIBLE);
            holder.expirationDateTag.setVisibility(View.INVISIBLE);
        }
        /*
         * Deal's credits
         */
        holder.creditsTag.setText(uaLang.getString(UALanguage.UALang.clientcard_label_credits));
        holder.creditsTag.setTextColor(context.getResources().getColor(R.color.white));

        // Credits are padded to three digits, for example 42 as 042.
        holder.credits.setText(formulateCredits(item.getCredits()));
        holder.credits.setTextColor(context.getResources().getColor(R.color.white));
        /*
         * Purchase button.
         */
        holder.purchaseButton.setText(uaLang.getString(UALanguage.UALang.clientcard_voucher_button_purchase));
        /*
         * User does not have enough credits!
         */
        if (userModel.getCredits() < item.getCredits()) {
            // Alpha is set in both branches so a recycled row does not keep the dimming or full
            // opacity of its previous item.
            holder.purchaseButton.setAlpha(0.4f);

            holder.title.setAlpha(0.4f);
            holder.expirationDate.setAlpha(0.4f);
            holder.expirationDateTag.setAlpha(0.4f);

            // A listener is attached here too, so a click on a deal the user cannot afford is
            // still reported, with -1 in arg1.
            holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (handler != null) {
                        Message msg = new Message();
                        msg.arg1 = -1;

                        // dispatchMessage runs the handler's handling code at once on the calling
                        // UI thread instead of queuing the message.
                        handler.dispatchMessage(msg);
                    }
                }
            });
        }
        /*
         * User does have enough credits.
         */
        else if (userModel.getCredits() >= item.getCredits()) {
            holder.purchaseButton.setAlpha(1.0f);

            holder.title.setAlpha(1.0f);
            holder.expirationDate.setAlpha(1.0f);
            holder.expirationDateTag.setAlpha(1.0f);

            holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (handler != null) {
                        Message msg = new Message();
                        // arg1 carries the row position, so the receiver can look up the deal that
                        // was picked.
                        msg.arg1 = position;

                        handler.dispatchMessage(msg);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by instanceof checks in the order home voucher, loyalty voucher,
        // loyalty deal.
        return (data[position] instanceof UAModelDealVoucherItem) ?
                HOME_VOUCHER :
                (data[position] instanceof UAModelLoyaltyVoucherItem ? LOYALTY_VOUCHER :
                        (data[position] instanceof UAModelLoyaltyDealItem ? LOYALTY_DEAL : -1));
    }

    /**
     * Pads a credit count with leading zeros to at least three characters: 7 becomes 007, 42
     * becomes 042, and 350 or above is left as is.
     */
    private String formulateCredits(int credits) {
        String creditsResult;

        if (credits < 10) {
            creditsResult = "00" + credits;
        } else if (credits >= 10 && credits < 100) {
            creditsResult = "0" + credits;
        } else {
            creditsResult = "" + credits;
        }

        return creditsResult;
    }

    private String getDate(long timestamp) {
        // The timestamp is in seconds, and Date takes milliseconds, so it is multiplied by 1000
        // first.
        Date date = new Date(1000L * timestamp);

        // A new formatter is built on each call; the pattern gives day-month-year with two-digit
        // day and month.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The date is shown in the device's default time zone, so the same timestamp can give a
        // different day on devices in other zones.
        sdf.setTimeZone(TimeZone.getDefault());

        return sdf.format(date);
    }

}
