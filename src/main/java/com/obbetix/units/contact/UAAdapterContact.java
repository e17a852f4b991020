/*
 * Shows contact entries as list rows, one per UAContactItem, and hides every field that has no
 * value. getView inflates a row only when no recycled row is given, then builds a new
 * ContactHolder; its constructor injects the row's views and its setters fill them in. For entries
 * with a map, the row loads a static map image with Picasso, and a tap on it sends the entry to
 * the caller's Handler. The Context must be an Activity, because rows are inflated through its
 * layout inflater.
 */
package com.obbetix.units.contact;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.PicassoTransform;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.List;

public class UAAdapterContact extends BaseAdapter {

    private Context context;
    private List<UAContactItem> items;

    /**
     * May be null, in which case map taps are ignored.
     */
    private Handler mHandler;

    /*----------------------------------------------------
							           Constructor
	----------------------------------------------------*/
    public UAAdapterContact(Context c, List<UAContactItem> eventItemList,Handler mHandler) {
        this.context = c;
        this.items = eventItemList;

        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getView's items.get is never
        // reached.
        return items!=null ? items.size() : 0;
    }

    @Override
    public UAContactItem getItem(int position) {
        // Positions outside 0..size-1 throw from the list. The map click handler uses this method
        // to turn a stored row position back into its item.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old content, but every setter below sets visibility in both
        // branches, so nothing from the previous entry stays shown.
        if (convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.contact_item, parent, false);
        }

        UAContactItem item = items.get(position);
        ContactHolder holder = new ContactHolder(convertView, position);
        holder.setName(item.getName());
        holder.setAddress(item.getAddreesLine());
        holder.setPostcodeAndCity(item.getPostalcode(), item.getCity());
        holder.setCountry(item.getCountry());
        holder.setPhone(item.getPhone());
        holder.setMobile(item.getMobile());
        holder.setEmail(item.getEmail());
        holder.setComment(item.getComment());
        holder.setMap(item.getLatitude(), item.getLongitude(), item.hasMap());

        return convertView;
    }

    /**
     * Holds the injected views of one row. ButterKnife fills the annotated fields from outside the
     * class, so they must not be private.
     */
    public class ContactHolder{

        @InjectView(R.id.contactLVName)
        UATextView name;
        @InjectView(R.id.contactLVStreet)
        UATextView address;
        @InjectView(R.id.contactLVPcCity)
        UATextView postcodeAndCity;
        @InjectView(R.id.contactLVCountry)
        UATextView country;
        @InjectView(R.id.contactLVTelephone)
        UATextView phone;
        @InjectView(R.id.contactLVMobile)
        UATextView mobile;
        @InjectView(R.id.contactLVEmail)
        UATextView email;
        @InjectView(R.id.contactLVComment)
        UATextView comment;
        @InjectView(R.id.contactLVMap) ImageView map;

        private View mView;
        private int mPosition;

        public ContactHolder(View v, int position){

            this.mView = v;
            this.mPosition = position;

            ButterKnife.inject(this,mView);
        }

        public void setName(String name){

            // Every text setter follows the same rule: null or empty hides the view with GONE so
            // it takes no space, and any other value sets the text and shows the view.
            if(name==null || name.isEmpty()){
                this.name.setVisibility(View.GONE);
            } else {
                this.name.setVisibility(View.VISIBLE);
                this.name.setText(name);
            }

        }
        public void setAddress(String address){
            if(address==null || address.isEmpty()){
                this.address.setVisibility(View.GONE);
            } else {
                this.address.setText(address);
                this.address.setVisibility(View.VISIBLE);
            }
        }
        public void setPostcodeAndCity(String postcode,String city){
            // Both parts are needed. For example, postcode "1000" and city "Brussels" give "1000
            // Brussels", but if either one is missing the whole line is hidden.
            if(postcode==null || postcode.isEmpty() || city==null || city.isEmpty()){
                postcodeAndCity.setVisibility(View.GONE);
            } else {
                postcodeAndCity.setText(postcode + " " + city);
                postcodeAndCity.setVisibility(View.VISIBLE);
            }
        }
        public void setCountry(String country){
            if(country==null || country.isEmpty()){
                this.country.setVisibility(View.GONE);
            } else {
                this.country.setText(country);
                this.country.setVisibility(View.VISIBLE);
            }
        }
        public void setPhone(String phone){
            if(phone==null || phone.isEmpty()){
                this.phone.setVisibility(View.GONE);
            } else {
                this.phone.setText(phone);
                // Linkify works on the text that is currently set, so it must run after setText to
                // make the number a tappable phone link.
                Linkify.addLinks(this.phone,Linkify.PHONE_NUMBERS);
                this.phone.setVisibility(View.VISIBLE);
            }
        }
        public void setMobile(String mobile){
            if(mobile==null || mobile.isEmpty()){
                this.mobile.setVisibility(View.GONE);
            } else {
                this.mobile.setText(mobile);
                Linkify.addLinks(this.mobile,Linkify.PHONE_NUMBERS);
                this.mobile.setVisibility(View.VISIBLE);
            }
        }
        public void setEmail(String email){
            if(email==null || email.isEmpty()){
                this.email.setVisibility(View.GONE);
            } else {
                this.email.setText(email);
                Linkify.addLinks(this.email,Linkify.EMAIL_ADDRESSES);
                this.email.setVisibility(View.VISIBLE);
            }
        }
        public void setComment(String comment){
            if(comment==null || comment.isEmpty()){
                this.comment.setVisibility(View.GONE);
            } else {
                this.comment.setText(comment);
                this.comment.setVisibility(View.VISIBLE);
            }
        }
        /**
         * The coordinates are used only when showMap is true. Otherwise the image is hidden and no
         * image request is made.
         */
        public void setMap(double latitide,double longitude,boolean showMap){

            if(showMap){

                WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();

                int width = display.getWidth();
                map.getLayoutParams().width = width;
                // The view spans the screen width at a 4:1 ratio; for example, a width of 1080
                // pixels gives a height of 270.
                map.getLayoutParams().height = width/4;
                map.setTag(Integer.valueOf(mPosition));

                // The placeholders are replaced in turn. The latitude and longitude tokens each
                // occur twice, once for the centre and once for the red marker, and replace swaps
                // every occurrence. The requested size of 800x200 keeps the same 4:1 ratio as the
                // view.
                String mapService="https://maps.googleapis.com/maps/api/staticmap?sensor=false&zoom=18&format=png&center=__LAT__,__LNG__&size=__DX__x__DY__&markers=color:red%7C__LAT__,__LNG__";
                mapService = mapService.replace("__LAT__",""+latitide);
                mapService = mapService.replace("__LNG__",""+longitude);
                mapService = mapService.replace("__DX__","800");
                mapService = mapService.replace("__DY__","200");

                // Picasso loads the image in the background and applies rounded corners before
                // placing it in the map view.
                Picasso.with(context).load(mapService).transform(new PicassoTransform.RoundedCornersTransformation(context,2f)).into(map);

                // Recycled rows already have the ripple wrapper around the map
                if(!(this.map.getParent() instanceof MaterialRippleLayout)){
                    MaterialRippleLayout.RippleBuilder builder = MaterialRippleLayout.on(this.map);
                    builder.rippleAlpha(0.3f);
                    builder.rippleColor(UAModel.getInstance(context).getColorSchemeModel().getHeaderBGColour());
                    builder.rippleDelayClick(true);
                    builder.rippleDuration(250);
                    builder.rippleOverlay(true);
                    builder.create();
                }

                // The listener is set on every bind, so a recycled row's old listener is replaced
                // rather than kept.
                this.map.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(mHandler!=null){
                            Message msg = new Message();
                            // The tag holds the position set above, so the message carries this
                            // row's UAContactItem.
                            msg.obj = getItem(((Integer)v.getTag()));
                            // dispatchMessage handles the message at once on the calling thread,
                            // here the UI thread, instead of putting it on the queue.
                            mHandler.dispatchMessage(msg);
                        }
                    }
                });

                this.map.setVisibility(View.VISIBLE);
            } else {
                // Hiding is needed here because a recycled row may still show the previous entry's
                // map.
                this.map.setVisibility(View.GONE);
            }
        }
    }
}
