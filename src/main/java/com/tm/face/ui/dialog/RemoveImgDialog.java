package com.tm.face.ui.dialog;

import android.content.Context;

import com.tm.face.R;

/**
 * Asks before a face photo is removed: "remove" or "cancel".
 */
public class RemoveImgDialog extends ChoiceDialog {

    public RemoveImgDialog(Context context, CallBack callBack) {
        super(context, R.layout.dialog_remove_img, callBack, true);
    }
}
