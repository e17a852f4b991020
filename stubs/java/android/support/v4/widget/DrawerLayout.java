// Stand-in for the support library's DrawerLayout: a FrameLayout whose child with a left/right
// (start/end) layout_gravity is the drawer. The drawer stays hidden until openDrawer; opening and
// closing are reported to the DrawerListener. No drag gestures.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int STATE_IDLE = 0;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static abstract class SimpleDrawerListener implements DrawerListener {
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerClosed(View drawerView) {
        }

        public void onDrawerStateChanged(int newState) {
        }
    }

    private DrawerListener mListener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (edgeOf(child) != 0) {
            // The drawer is hidden with GONE rather than slid off screen, so isDrawerOpen just
            // reads visibility.
            child.setVisibility(GONE);
        }
    }

    // Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for the content
    private int edgeOf(View child) {
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT ? gravity : 0;
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void setDrawerLockMode(int lockMode) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            for (int i = 0; i < getChildCount(); i++) {
                if (edgeOf(getChildAt(i)) != 0) {
                    closeDrawer(getChildAt(i));
                }
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (edgeOf(getChildAt(i)) == edge && getChildAt(i).getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any view is accepted here, where the real openDrawer throws IllegalArgumentException for a
     * view that is not a drawer; there is no animation either, so the listener hears slide, opened
     * and idle at once, with no settling state.
     */
    public void openDrawer(View drawerView) {
        if (drawerView.getVisibility() != VISIBLE) {
            drawerView.setVisibility(VISIBLE);
            if (mListener != null) {
                mListener.onDrawerSlide(drawerView, 1f);
                mListener.onDrawerOpened(drawerView);
                mListener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    public void closeDrawer(View drawerView) {
        if (drawerView.getVisibility() == VISIBLE) {
            drawerView.setVisibility(GONE);
            if (mListener != null) {
                mListener.onDrawerSlide(drawerView, 0f);
                mListener.onDrawerClosed(drawerView);
                mListener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }
}
