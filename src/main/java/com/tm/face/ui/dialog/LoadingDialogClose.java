package com.tm.face.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A spinner the user can cancel with back. Unless set forever, it closes by itself after 30 s.
 */
public class LoadingDialogClose extends LoadingDialog {
    private boolean forever;

    public LoadingDialogClose(Context context) {
        super(context);
        setCancelable(true);
    }

    public void setForever(boolean forever) {
        this.forever = forever;
    }

    @Override
    public void show() {
        super.show();
        if (!forever) new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 30000);
    }
}
