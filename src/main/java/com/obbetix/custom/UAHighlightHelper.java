package com.obbetix.custom;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;

import java.util.HashMap;

/**
 * A helper class to manage UA standard highlights for UA UI elements
 */
public class UAHighlightHelper {
	public static final String FG_INACTIVE_COLOR_TAG = "fgInactiveColor";
	public static final String BG_INACTIVE_COLOR_TAG = "bgInactiveColor";
	public static final String FG_ACTIVE_COLOR_TAG = "fgActiveColor";
	public static final String BG_ACTIVE_COLOR_TAG = "bgActiveColor";


	/**
	 * Sets a standard UA highlight for a passed <code>View</code> and <code>RoundRectShape</code> or the rectangle can
	 * be set to null. Regardless, the background of the <code>View</code> will be changed to the default UI (back) color.
	 * 
	 * @param view
	 * 			The <code>View</code> to be set a standard UA highlight
	 * @param bgRectangle
	 * 			The rectangle to be used for a standard UA highlight. If null,
	 * 			the background will be only exchanged.
	 * @param text
	 * 			The <code>TextView</code>s to be passed in order to have its
	 * 			text color changed upon being activated
	 */
	public void setUAHighlight(View view, RoundRectShape bgRectangle, TextView... text) {
		// The touch listener returns false, so the view's own click and long-click handling still
		// runs after the highlight.
		view.setLongClickable(true);
		// Without a rectangle the text views are not passed on. Only the background gets the
		// scheme's default colour.
		if (bgRectangle!=null)
			view.setOnTouchListener(new OnElementTouchListener(view, bgRectangle, text));
		else
			view.setOnTouchListener(new OnElementTouchListener(view));
	}

	/**
	 * Sets a custom UA highlight for passed <code>View</code> and <code>RoundRectShape</code> or the rectangle can
	 * be set to null. Regardless, the background of the <code>View</code> will be changed to the default UI (back) color.
	 *
     * @param view
     * 			The <code>View</code> to be set a standard UA highlight
     * @param bgRectangle
     * 			The rectangle to be used for a standard UA highlight. If null,
     * 			the background will be only exchanged.
     * @param colors
     * 			The custom colors to be used in the highlighted <code>View</code>
     * @param text
     * 			The <code>TextView</code>s to be passed in order to have its
     * 			text color changed upon being activated

	 */
	public void setCustomUAHighlight(View view, RoundRectShape bgRectangle, HashMap<String, Integer> colors, TextView... text) {
		view.setLongClickable(true);
		// Without a rectangle the custom colours are ignored and the scheme colours are used.
		if (bgRectangle!=null)
			view.setOnTouchListener(new OnElementTouchListener(view, bgRectangle, colors, text));
		else
			view.setOnTouchListener(new OnElementTouchListener(view));
	}

	/**
	 * Listens for touch events from the user and updates the UI accordingly.
	 */
	class OnElementTouchListener implements View.OnTouchListener {
		private View view;
		private TextView[] text;
		private ShapeDrawable defaultDrawable;
		private ShapeDrawable pressedDrawable;
		/**
		 * Colours start at 0, which is fully transparent, until a constructor assigns them.
		 */
		private int bgDefaultColor;
		private int bgPressedColor;
		private int fgDefaultColor;
		private int fgPressedColor;


        /**
         * Constructor. Sets all use necessary data to apply UA standard highlighting for the passed
         * <code>TextView</code>.
         *
         * @param view
         * 		The <code>View</code> to be highlighted
         * @param text
         * 		The <code>TextView</code> that should be highlighted
         */
		public OnElementTouchListener(View view, TextView... text) {
			this.view = view;
			this.text = text;

			// Default and pressed colours come from the shared colour scheme model.
			UAModel model = UAModel.getInstance(view.getContext());
			ColorSchemeModel colorModel = model.getColorSchemeModel();

			bgDefaultColor = colorModel.getButtDefaultBG();
			bgPressedColor = colorModel.getButtPressedBG();

			fgDefaultColor = colorModel.getButtDefaultFG();
			fgPressedColor = colorModel.getButtPressedFG();

			view.setBackgroundColor(bgDefaultColor);
			// Varargs may be empty, in which case only the background changes.
			for (TextView t : text)
				t.setTextColor(fgDefaultColor);
		}

		public OnElementTouchListener(View view, RoundRectShape rectangle, HashMap<String, Integer>colors, TextView... text) {
			this.view = view;
			this.text = text;

			// A key missing from the map leaves that colour at 0, which is transparent. A null map
			// throws here.
			if (colors.containsKey(BG_INACTIVE_COLOR_TAG))
				bgDefaultColor = colors.get(BG_INACTIVE_COLOR_TAG);
			if (colors.containsKey(BG_ACTIVE_COLOR_TAG))
				bgPressedColor = colors.get(BG_ACTIVE_COLOR_TAG);
			if (colors.containsKey(FG_ACTIVE_COLOR_TAG))
				fgPressedColor = colors.get(FG_ACTIVE_COLOR_TAG);
			if (colors.containsKey(FG_INACTIVE_COLOR_TAG))
				fgDefaultColor = colors.get(FG_INACTIVE_COLOR_TAG);

			// Both drawables share one shape but have separate paints, so their colours stay
			// independent.
			defaultDrawable = new ShapeDrawable(rectangle);
			pressedDrawable = new ShapeDrawable(rectangle);

			defaultDrawable.getPaint().setColor(bgDefaultColor);
			pressedDrawable.getPaint().setColor(bgPressedColor);

			// Replaces any background the view had before.
			view.setBackgroundDrawable(defaultDrawable);
			for (TextView t : text)
				t.setTextColor(fgDefaultColor);
		}

		/**
		 * Standard constructor. Creates a new touch listener
		 * 
		 * @param view
		 * 			The UI <code>View</code> element that will be highlighted
		 * @param rectangle
		 * 			The rectangle to be used for the standard UA view
		 * @param text
		 * 			The <code>TextView</code>s to be passed in order to have its
		 * 			text color changed upon being activated
		 */
		public OnElementTouchListener(View view, RoundRectShape rectangle, TextView... text) {
            // The delegate sets the colours and text first. The flat background it applies is then
            // replaced by rounded drawables.
            this(view, text);

			defaultDrawable = new ShapeDrawable(rectangle);
			pressedDrawable = new ShapeDrawable(rectangle);

			defaultDrawable.getPaint().setColor(bgDefaultColor);
			pressedDrawable.getPaint().setColor(bgPressedColor);

			view.setBackgroundDrawable(defaultDrawable);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// check touch event for initial press on the button to change to pressed state.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// if a down-press event has occurred - change to pressed state
				view.setBackgroundDrawable(pressedDrawable);
				for (TextView t : text)
					t.setTextColor(fgPressedColor);
			} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
				// if touch event has occurred but not a "move touch-down" event - change button back to default drawable
				view.setBackgroundDrawable(defaultDrawable);
				for (TextView t : text)
					t.setTextColor(fgDefaultColor);
			}
			// Returning false leaves the event to the view, so clicks still fire.
			return false;
		}
	}
}
