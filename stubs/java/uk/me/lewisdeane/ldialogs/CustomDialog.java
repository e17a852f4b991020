// Stand-in for L Dialogs' CustomDialog: an AlertDialog with a styled title, message and
// positive/negative buttons that report to a ClickListener.
package uk.me.lewisdeane.ldialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class CustomDialog extends BaseDialog {
    private final Builder b;
    private ClickListener clickListener;

    private CustomDialog(Builder b) {
        super(b.context, b.darkTheme ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        this.b = b;
        int pad = (int) (24 * b.context.getResources().getDisplayMetrics().density);
        TextView title = new TextView(getContext());
        title.setPadding(pad, pad, pad, 0);
        title.setTextSize(20);
        title.setText(b.title);
        title.setTextColor(b.titleColor);
        title.setTypeface(b.typeface);
        title.setGravity(b.titleAlignment.gravity);
        setCustomTitle(title);
        setMessage(b.content);
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == BUTTON_POSITIVE) {
                    clickListener.onConfirmClick();
                } else {
                    clickListener.onCancelClick();
                }
            }
        };
        setButton(BUTTON_POSITIVE, b.positiveText, buttons);
        if (b.negativeText != null) {
            setButton(BUTTON_NEGATIVE, b.negativeText, buttons);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().getDecorView().setLayoutDirection(b.rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        TextView message = (TextView) findViewById(android.R.id.message);
        message.setTextColor(b.contentColor);
        message.setTypeface(b.typeface);
        getButton(BUTTON_POSITIVE).setTextColor(b.positiveColor);
        getButton(BUTTON_NEGATIVE).setTextColor(b.negativeColor);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onConfirmClick();
        void onCancelClick();
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String positiveText;
        private String content;
        private String negativeText;
        private boolean darkTheme;
        private boolean rightToLeft;
        private Typeface typeface;
        private Alignment titleAlignment = Alignment.LEFT;
        private int titleColor = Color.BLACK;
        private int contentColor = Color.GRAY;
        private int positiveColor = Color.BLACK;
        private int negativeColor = Color.BLACK;

        public Builder(Context context, String title, String positiveText) {
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder darkTheme(boolean darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        public Builder rightToLeft(boolean rightToLeft) {
            this.rightToLeft = rightToLeft;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder titleAlignment(Alignment alignment) {
            this.titleAlignment = alignment;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
