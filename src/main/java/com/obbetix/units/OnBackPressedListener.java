package com.obbetix.units;

/**
 * This is the interface of an observer pattern which notifies the children fragments
 * that a back button is pressed.
 */
public interface OnBackPressedListener {

    /**
     * When this message is received the child fragment can implement the back logic on their side.
     */
    public void doBack();

}
