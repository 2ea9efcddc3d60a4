/*
 * Builds a message dialog whose parts are chosen before it is created. The constructor takes the
 * title and message, while setIcon, setPositiveButton, setNegativeButton and setTypeface only
 * record values and flags. onCreate reads those fields once, makes only the supplied parts visible
 * and routes both buttons to this dialog's onClick, which calls the matching listener. Setter
 * calls made after creation do not update views that are already built.
 */
package com.evberex.yuk.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;

import com.evberex.yuk.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    /**
     * String resource id of the icon glyph; it is used only when hasIcon is true.
     */
    private int icon;
    private boolean hasIcon;

    private boolean hasNegativeButton;
    private String negativeButtonText;
    private DialogClickListener negativeButtonClickListener;

    private boolean hasPositiveButton;
    private String positiveButtonText;
    private DialogClickListener positiveButtonClickListener;

    private String title;
    private String message;

    private Typeface typeface;

    public CustomDialog(Activity activity, String title, String message) {
        super(activity, R.style.LightDialogTheme);
        this.title = title;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // A click never dismisses the dialog by itself, so a listener must call dismiss. A null
        // listener makes the button do nothing.
        switch (view.getId()) {
            case R.id.dialog_btn_negative:
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(this);
                }
                break;
            case R.id.dialog_btn_positive:
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom);

        // A null or empty title leaves the title view untouched; the message works the same way.
        if (title != null && title.length() > 0) {
            IranSansTextView txtTitle = findViewById(R.id.dialog_txt_title);
            txtTitle.setText(title);

            // A null typeface keeps each view's own font, set by its widget class.
            if (typeface != null) {
                txtTitle.setTypeface(typeface);
            }

            txtTitle.setVisibility(View.VISIBLE);
        }

        if (message != null && message.length() > 0) {
            IranSansTextView txtMessage = findViewById(R.id.dialog_txt_message);
            txtMessage.setText(message);

            if (typeface != null) {
                txtMessage.setTypeface(typeface);
            }

            txtMessage.setVisibility(View.VISIBLE);
        }

        if (hasIcon) {
            MaterialIconTextView txtIcon = findViewById(R.id.dialog_txt_icon);
            // The icon is a string resource whose text the MaterialIconTextView draws as a glyph.
            txtIcon.setText(getContext().getString(icon));
            txtIcon.setVisibility(View.VISIBLE);
        }

        if (hasPositiveButton) {
            IranSansButton btnPositive = findViewById(R.id.dialog_btn_positive);
            btnPositive.setText(positiveButtonText);

            if (typeface != null) {
                btnPositive.setTypeface(typeface);
            }

            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(this);
        }

        if (hasNegativeButton) {
            IranSansButton btnNegative = findViewById(R.id.dialog_btn_negative);
            btnNegative.setText(negativeButtonText);

            if (typeface != null) {
                btnNegative.setTypeface(typeface);
            }

            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(this);

            // The divider shows only with the negative button, whether or not a positive button
            // exists.
            findViewById(R.id.dialog_fl_divider).setVisibility(View.VISIBLE);
        }
    }

    public void setIcon(@StringRes int icon) {
        hasIcon = true;
        this.icon = icon;
    }

    /**
     * The listener may be null; the button still appears, but clicking it does nothing.
     */
    public void setNegativeButton(String negativeButtonText, DialogClickListener dialogClickListener) {
        hasNegativeButton = true;
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonClickListener = dialogClickListener;
    }

    public void setPositiveButton(String positiveButtonText, DialogClickListener dialogClickListener) {
        hasPositiveButton = true;
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonClickListener = dialogClickListener;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public interface DialogClickListener {
        void onClick(CustomDialog dialog);
    }
}
