/*
 * A dialog showing only a progress spinner; setCancelable(false) stops back presses and outside
 * taps from closing it.
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A spinner the user can't close.
 */
public class LoadingDialog extends AppCompatDialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
