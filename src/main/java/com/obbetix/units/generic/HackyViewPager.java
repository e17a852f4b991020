/*
 * A ViewPager that passes each touch event, on both the normal and the intercept path, to an
 * optional Handler before the pager itself handles it. Any exception thrown during that handling
 * is logged, and the event is reported as not consumed. As a PageTransformer it also shifts the
 * image inside each nearby page against the scroll, which gives a parallax effect.
 */
package com.obbetix.units.generic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

public class HackyViewPager  extends ViewPager implements ViewPager.PageTransformer{
    private static final String TAG = HackyViewPager.class.getName();
    /**
     * Optional listener for touch events. When it is null, events go straight to the pager.
     */
    private Handler mHandler;

    public HackyViewPager(Context context) {
        this(context, null);
    }
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setHandler(Handler handler){
        this.mHandler = handler;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean success = false;
        try{
            if(mHandler != null) {
                Message m = new Message();
                m.obj = ev;
                // dispatchMessage runs the callback synchronously on this thread, so the listener
                // sees the event before the pager acts on it.
                mHandler.dispatchMessage(m);
            }
            success =  super.onTouchEvent(ev);
        }catch (Exception e) {
            // An exception from the listener or from the pager leaves success false, so the event
            // counts as not handled.
            UALogger.logException(TAG, e);
        }
        return success;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean success = false;
        try{
            if(mHandler != null) {
                Message m = new Message();
                m.obj = ev;
                mHandler.dispatchMessage(m);
            }
            success =  super.onInterceptTouchEvent(ev);
        }catch (Exception e) {
            UALogger.logException(TAG, e);
        }
        return success;
    }

    @Override
    public void transformPage(View page, float position)
    {
        int pageWidth = page.getWidth();

        // Every page given to the transformer is expected to contain this image. Only pages within
        // one page width of the centre use it.
        ImageView mImageView = (ImageView) page.findViewById(R.id.iud_image_item);

        if (position < -1) // [-Infinity, -1)
        { // This page is way off-screen to the left.
            // A page that is fully off-screen is kept at full opacity. Its image keeps whatever
            // translation it was last given.
            page.setAlpha(1);
        }
        else if (position <= 1) // [-1, 1]
        {
            // The image moves by -position times half the page width. On a 400px page at position
            // 0.5, the page has moved 200px while the image shifts back 100px, so it trails at
            // half speed. The division is an integer division, so a 401px page also uses 200.
            mImageView.setTranslationX(-position * (pageWidth / 2)); //Half the normal speed
        }
        else // (1,+Infinity]
        { // This page is way off-screen to the right.
            page.setAlpha(1);
        }
    }
}
