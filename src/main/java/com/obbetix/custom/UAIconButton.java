package com.obbetix.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.motoport.R;

import java.util.HashMap;

/**
 * A class used to contain an icon to support the button design.
 * 
 * 
 */
public class UAIconButton extends LinearLayout {
	/**
	 * Same strings as the UAHighlightHelper keys, so one colour map works with either.
	 */
	public static final String FG_INACTIVE_COLOR_TAG = "fgInactiveColor";
	public static final String BG_INACTIVE_COLOR_TAG = "bgInactiveColor";
	public static final String FG_ACTIVE_COLOR_TAG = "fgActiveColor";
	public static final String BG_ACTIVE_COLOR_TAG = "bgActiveColor";
	
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	
	private LinearLayout linear;
	private Fontastic leftIcon;
	private Fontastic rightIcon; 
	private UATextView text;
	
	private RoundRectShape rect;
	
	public UAIconButton(Context context, AttributeSet attr) {
		super(context, attr);
		setView();
	}
	
	/**
	 * Sets the view style for this element
	 */
	@SuppressLint("InflateParams")
	private void setView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent. It is not added to this view.
		linear = (LinearLayout)inflater.inflate(R.layout.cool_icon_button_elements, null);

		// A second copy supplies the child views. They are detached from it below, because a view
		// with a parent cannot be added elsewhere without addView throwing IllegalStateException.
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.cool_icon_button_elements, null);
		leftIcon = (Fontastic)ll.findViewById(R.id.cool_icon_button_left_icon);
		rightIcon = (Fontastic)ll.findViewById(R.id.cool_icon_button_right_icon);
		text = (UATextView)ll.findViewById(R.id.cool_icon_button_text);
		
		// Important - remove all views from layout.
		ll.removeAllViews();
		
		// add all views from inflated layout to current layout
		addView(leftIcon);
		// All three parts stay hidden until a setter or getter is called for them.
		leftIcon.setVisibility(GONE);
		addView(text);
		text.setVisibility(GONE);
		addView(rightIcon);
		rightIcon.setVisibility(GONE);
		
		//make rectangle - dp to pixels
		float density = getContext().getResources().getDisplayMetrics().density;
		float roundRadius = (5 * density) + 0.5f;
		// The field keeps a shape for later setButtonColor calls. The local copy below is what the
		// initial highlight uses.
		rect = new RoundRectShape(new float[] {roundRadius, roundRadius, roundRadius, roundRadius,
				roundRadius, roundRadius, roundRadius, roundRadius}, null, null);
		final RoundRectShape rect = new RoundRectShape(new float[] {roundRadius, roundRadius, roundRadius, roundRadius,
				roundRadius, roundRadius, roundRadius, roundRadius}, null, null);
		// Both icons and the label change text colour on press.
		new UAHighlightHelper().setUAHighlight(this, rect, leftIcon, rightIcon, text);
	}
	
	/**
	 * Gets the left icon of this element
	 */
	public TextView getLeftIcon() {
		// Fetching an icon makes it visible, even if the caller only wants to read it.
		leftIcon.setVisibility(VISIBLE);
		
		return leftIcon;
	}
	
	/**
	 * Gets the right icon of this element
	 */
	public TextView getRightIcon() {
		rightIcon.setVisibility(VISIBLE);
			
		return rightIcon;
	}
	
	/**
	 * Gets the text <code>TextView</code> of this element
	 */
	public TextView getTextView() {
		text.setVisibility(VISIBLE);
		
		return text;
	}
	
	/**
	 * Sets the text of this <code>UAIconButton</code> to the passed String
	 * 
	 * @param text
	 * 			The text to be added to this button
	 */
	public void setText(String text) {
		this.text.setText(text);
		this.text.setVisibility(VISIBLE);
	}
	
	/**
	 * Sets the icon of the left <code>Fontastic</code> element to the passed String
	 * 
	 * @param icon
	 * 			The icon to be added to the button (Fontastic text)
	 * 
	 * @see #LEFT
	 */
	public void setLeftIcon(String icon) {
		leftIcon.setText(icon);
		leftIcon.setVisibility(VISIBLE);
	}
	
	/**
	 * Sets the icon of the right <code>Fontastic</code> element to the passed String
	 * 
	 * @param icon
	 * 			The icon to be added to the button (Fontastic text)
	 * 
	 * @see #RIGHT
	 */
	public void setRightIcon(String icon) {
		rightIcon.setText(icon);
		rightIcon.setVisibility(VISIBLE);
	}
	
	/**
	 * Sets the icon in a specific <code>Fontastic</code> and the text of this button
	 * 
	 * @param icon
	 * 			The icon text to be set in the <code>Fontastic</code>
	 * @param iconText
	 * 			The text of the button
	 * @param position
	 * 			The <code>Fontastic</code> to be updated (UAIconButton.LEFT or UAIconButton.RIGHT)
	 */
	public void setButton(String icon, String iconText, String position) {
		// Only LEFT or RIGHT set an icon. Any other value updates only the text, and null throws.
		if (position.equals(LEFT)) {
			leftIcon.setVisibility(VISIBLE);
			leftIcon.setText(icon);
		}
		
		if (position.equals(RIGHT)) {
			rightIcon.setVisibility(VISIBLE);
			rightIcon.setText(icon);
		}
		
		this.text.setVisibility(VISIBLE);
		this.text.setText(iconText);
	}

	/**
	 * Sets custom colors to this icon-button
	 * 
	 * @param colors
	 */
	public void setButtonColor(HashMap<String, Integer> colors) {
		// Replaces the touch listener and background. Keys missing from the map leave that colour
		// at 0, which is transparent.
		new UAHighlightHelper().setCustomUAHighlight(this, rect, colors, leftIcon, rightIcon, text);
	}
}
