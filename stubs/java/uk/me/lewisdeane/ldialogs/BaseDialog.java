// Stand-in for L Dialogs' BaseDialog: an AlertDialog base with the title alignment type.
package uk.me.lewisdeane.ldialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

public class BaseDialog extends AlertDialog {

    public enum Alignment {
        LEFT(Gravity.LEFT);

        final int gravity;

        Alignment(int gravity) {
            this.gravity = gravity;
        }
    }

    protected BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
