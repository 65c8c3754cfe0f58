package com.tm.face.ui.dialog;

import android.content.Context;

import com.tm.face.R;

/**
 * Where a new face photo comes from: "select" (gallery) or "camera".
 */
public class AddPhotoDialog extends ChoiceDialog {

    public AddPhotoDialog(Context context, CallBack callBack) {
        super(context, R.layout.dialog_add_photo, callBack, true);
    }
}
