// Stand-in for the support library's ViewPager: holds the adapter's current page, laid out full-size,
// and swaps it on setCurrentItem, on a horizontal swipe (or fake drag) of a third of the width and
// on the adapter's notifyDataSetChanged. The listener hears the selection, the transformer sees the
// current page at position 0.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change re-creates the current page, whereas the real ViewPager keeps pages
            // whose getItemPosition is POSITION_UNCHANGED.
            populate(mCurItem);
        }
    };
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private int mCurItem;
    private Object mCurObject;
    private OnPageChangeListener mListener;
    private PageTransformer mTransformer;
    private float mDownX;
    private float mDownY;
    private boolean mFakeDragging;
    private float mFakeDragX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            if (mCurObject != null) {
                mAdapter.destroyItem(this, mCurItem, mCurObject);
                mCurObject = null;
            }
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate(0);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored: the page swaps at once and the listener hears selected, scrolled
     * and idle together, never dragging or settling.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem) {
            return;
        }
        populate(item);
        if (mListener != null) {
            mListener.onPageSelected(item);
            mListener.onPageScrolled(item, 0f, 0);
            mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mTransformer = transformer;
        requestLayout();
    }

    /**
     * Only one page exists at a time, and unlike the real ViewPager no startUpdate or finishUpdate
     * call brackets destroyItem and instantiateItem.
     */
    private void populate(int item) {
        if (mCurObject != null) {
            mAdapter.destroyItem(this, mCurItem, mCurObject);
            mCurObject = null;
        }
        int count = mAdapter.getCount();
        mCurItem = Math.max(0, Math.min(item, count - 1));
        if (count > 0) {
            mCurObject = mAdapter.instantiateItem(this, mCurItem);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            if (mTransformer != null && mCurObject != null && mAdapter.isViewFromObject(child, mCurObject)) {
                mTransformer.transformPage(child, 0f);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            swipe(ev.getX() - mDownX);
        }
        return true;
    }

    /**
     * No drag follows the finger and velocity is ignored: with width 900, a release 400 px left of
     * the down point (dx -400, past 300) moves one page on, while 250 px does nothing.
     */
    private void swipe(float dx) {
        if (Math.abs(dx) > getWidth() / 3f) {
            setCurrentItem(mCurItem + (dx < 0 ? 1 : -1));
        }
    }

    public boolean beginFakeDrag() {
        mFakeDragging = true;
        mFakeDragX = 0;
        return true;
    }

    /**
     * The real fakeDragBy and endFakeDrag throw IllegalStateException without beginFakeDrag first;
     * here nothing is checked.
     */
    public void fakeDragBy(float xOffset) {
        mFakeDragX += xOffset;
    }

    public void endFakeDrag() {
        mFakeDragging = false;
        swipe(mFakeDragX);
    }

    public boolean isFakeDragging() {
        return mFakeDragging;
    }
}
