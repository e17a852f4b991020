// Stand-in for material-dialogs' MaterialDialog: a single-choice list dialog over android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

public class MaterialDialog {
    private final AlertDialog dialog;

    private MaterialDialog(final Builder b) {
        dialog = new AlertDialog.Builder(b.context)
                .setTitle(b.title)
                .setCancelable(b.cancelable)
                .setSingleChoiceItems(b.items, b.selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ListView list = ((AlertDialog) d).getListView();
                        b.callback.onSelection(MaterialDialog.this,
                                list.getChildAt(which - list.getFirstVisiblePosition()), which, b.items[which]);
                    }
                })
                .create();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private boolean cancelable = true;
        private int selectedIndex;
        private ListCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallback callback) {
            this.selectedIndex = selectedIndex;
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog d = new MaterialDialog(this);
            d.dialog.show();
            return d;
        }
    }
}
