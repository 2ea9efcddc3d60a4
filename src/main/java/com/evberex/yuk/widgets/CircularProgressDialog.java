/*
 * A progress dialog using the transparent theme; neither back presses nor outside touches close
 * it, so the caller must dismiss it.
 */
package com.evberex.yuk.widgets;

import android.app.Activity;
import android.app.Dialog;

import com.evberex.yuk.R;

public class CircularProgressDialog extends Dialog {

    public CircularProgressDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
        setContentView(R.layout.dialog_circular_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
