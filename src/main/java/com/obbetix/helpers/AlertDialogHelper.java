/*
 * Builds an alert dialog whose message and up to three buttons come from static fields. Because
 * the fields are static, every instance shares the values set through setDialogButtons. They must
 * be set before the fragment is shown, since onCreateDialog reads them only when the dialog is
 * built. The values stay in place until clean or another setDialogButtons call replaces them.
 */
package com.obbetix.helpers;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogHelper extends DialogFragment {

    /**
     * Static, so these outlive a recreated fragment and are seen by any other instance; a null
     * text means that button is left out of the dialog.
     */
    private static String button1 = null;
    private static String button2 = null;
    private static String button3 = null;
    private static DialogInterface.OnClickListener onClick1 = null;
    private static DialogInterface.OnClickListener onClick2 = null;
    private static DialogInterface.OnClickListener onClick3 = null;
    private static String msg = null;

    public AlertDialogHelper() {
    }

    public void clean(){
        button1 = null;
        button2 = null;
        button3 = null;
        onClick1 = null;
        onClick2 = null;
        onClick3 = null;
        msg = null;
    }

    public void setDialogButtons(String message, String buttonText1,
                                 DialogInterface.OnClickListener onclick1, String buttonText2,
                                 DialogInterface.OnClickListener onclick2, String buttonText3,
                                 DialogInterface.OnClickListener onclick3) {
        button1 = buttonText1;
        button2 = buttonText2;
        button3 = buttonText3;
        onClick1 = onclick1;
        onClick2 = onclick2;
        onClick3 = onclick3;
        msg = message;
    }

    /**
     * Two-button variant; it clears the third slot so a positive button from an earlier
     * three-button call does not reappear.
     */
    public void setDialogButtons(String message, String buttonText1,
                                 DialogInterface.OnClickListener onclick1, String buttonText2,
                                 DialogInterface.OnClickListener onclick2) {
        button1 = buttonText1;
        button2 = buttonText2;
        button3 = null;
        onClick1 = onclick1;
        onClick2 = onclick2;
        onClick3 = null;
        msg = message;
    }

    // Use the Builder class for convenient dialog construction
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (msg != null) {
            builder.setMessage(msg);
        }
        // The first slot becomes the negative button, the second the neutral and the third the
        // positive, so the buttons appear in the platform's order for those roles rather than in
        // argument order.
        if (button1 != null) {
            // Add action button
            builder.setNegativeButton(button1, onClick1);
        }
        if (button2 != null) {
            builder.setNeutralButton(button2, onClick2);
        }
        if (button3 != null) {
            builder.setPositiveButton(button3, onClick3);
        }


        // Create the AlertDialog object and return it
        return builder.create();
    }


}
