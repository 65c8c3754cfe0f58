/*
 * Builds a dialog from a layout and wires each tagged view, at any depth, to pass its tag to one
 * callback. Subclasses choose the layout and whether a choice dismisses the dialog.
 */
package com.tm.face.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog whose buttons each report the word in their tag to the callback.
 */
public class ChoiceDialog extends AppCompatDialog {

    public interface CallBack {
        void call(String s);
    }

    protected ChoiceDialog(Context context, int layout, CallBack callBack, boolean dismissOnChoice) {
        super(context);
        setContentView(layout);
        bind((ViewGroup) findViewById(android.R.id.content), callBack, dismissOnChoice);
    }

    private void bind(ViewGroup group, CallBack callBack, boolean dismissOnChoice) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A tagged view is wired and not searched further; only untagged groups are descended
            // into.
            if (child.getTag() != null) {
                child.setOnClickListener(v -> {
                    if (dismissOnChoice) dismiss();
                    // The tag is cast to String, so every tagged view must carry a String tag.
                    callBack.call((String) v.getTag());
                });
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child, callBack, dismissOnChoice);
            }
        }
    }
}
