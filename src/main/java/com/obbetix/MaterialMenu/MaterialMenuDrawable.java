/*
 * Draws a fixed menu icon as plain stroked lines, chosen by the current IconState: three bars, a
 * left-pointing arrow or a diagonal cross. The lines scale with getBounds(), while the
 * constructor's size only sets the stroke width and the intrinsic width and height. setIconState
 * stores the state and invalidates, so the next draw shows the new shape at once, with no
 * animation between states.
 */
package com.obbetix.MaterialMenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Menu icon of the action bar: a burger, a back arrow or a close cross.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(int color, int size) {
        this.size = size;
        paint.setColor(color);
        // The stroke is a twelfth of the size, e.g. 2 px for a 24 px icon, and round caps soften
        // the line ends.
        paint.setStrokeWidth(size / 12f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Lines span the middle half of the width (quarter margins), and the rows sit at one
        // third, one half and two thirds of the height; for 48x48 bounds at 0, x runs from 12 to
        // 36 and the rows are at 16, 24 and 32.
        Rect b = getBounds();
        float left = b.left + b.width() / 4f;
        float right = b.right - b.width() / 4f;
        float top = b.top + b.height() / 3f;
        float middle = b.exactCenterY();
        float bottom = b.bottom - b.height() / 3f;
        switch (iconState) {
            case BURGER:
                canvas.drawLine(left, top, right, top, paint);
                canvas.drawLine(left, middle, right, middle, paint);
                canvas.drawLine(left, bottom, right, bottom, paint);
                break;
            case ARROW:
                canvas.drawLine(left, middle, right, middle, paint);
                // The arrow head is two strokes from the left end of the shaft to the horizontal
                // centre, one up to the top row and one down to the bottom row.
                canvas.drawLine(left, middle, b.exactCenterX(), top, paint);
                canvas.drawLine(left, middle, b.exactCenterX(), bottom, paint);
                break;
            case X:
                canvas.drawLine(left, top, right, bottom, paint);
                canvas.drawLine(left, bottom, right, top, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because anti-aliased edges and setAlpha leave partly transparent
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
