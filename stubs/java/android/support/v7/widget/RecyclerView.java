// Stand-in for the support library's RecyclerView: a ScrollView around a vertical LinearLayout with one
// row per adapter item (no recycling). notifyItemChanged / notifyDataSetChanged bind the rows again;
// the scroll listener hears DRAGGING while a touch scrolls the list and IDLE when it lifts.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.bindRows();
            }
        }

        public final void notifyItemChanged(int position) {
            if (mRecyclerView != null && position < mRecyclerView.mHolders.size()) {
                onBindViewHolder((VH) mRecyclerView.mHolders.get(position), position);
            }
        }
    }

    public static abstract class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    private final LinearLayout mRows;
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private Adapter mAdapter;
    private OnScrollListener mScrollListener;
    private int mScrollState = SCROLL_STATE_IDLE;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mRows.removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
            bindRows();
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * Every item gets its own row at once, with no layout manager needed; surplus rows go from the
     * end, e.g. 5 rows and a count of 3 remove index 4, then 3.
     */
    private void bindRows() {
        int count = mAdapter.getItemCount();
        while (mHolders.size() > count) {
            mHolders.remove(mHolders.size() - 1);
            mRows.removeViewAt(mHolders.size());
        }
        for (int i = 0; i < count; i++) {
            if (i == mHolders.size()) {
                // The view type is always 0 here, whereas the real RecyclerView passes the
                // adapter's item view type.
                ViewHolder holder = mAdapter.onCreateViewHolder(this, 0);
                mHolders.add(holder);
                mRows.addView(holder.itemView);
            }
            mAdapter.onBindViewHolder(mHolders.get(i), i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int scrollY = getScrollY();
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Lifting the finger goes straight to IDLE even while a fling still scrolls, where the
        // real one reports SETTLING in between.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setScrollState(SCROLL_STATE_IDLE);
        } else if (getScrollY() != scrollY) {
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        return handled;
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(this, state);
            }
        }
    }
}
