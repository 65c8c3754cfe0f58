package com.tm.face.ui.dialog;

import android.content.Context;

import com.tm.face.R;

/**
 * The privacy consent: "submit" when the user agrees, "cancel" when not. It stays up until the
 * caller dismisses it.
 */
public class PermissionDialog extends ChoiceDialog {

    public PermissionDialog(Context context, CallBack callBack) {
        super(context, R.layout.dialog_permission, callBack, false);
        setCancelable(false);
    }
}
