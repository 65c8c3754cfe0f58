/*
 * A text view acting as a toggle that shows its state as a colored label. A tap runs an optional
 * veto, flips the flag, redraws and then notifies the listener, in that order.
 */
package com.tm.face.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A switch: a tap asks setOnClick's callback and toggles only when it answers true, then hands
 * the new state to setCheckBoxCall's callback.
 */
public class OnOffView extends AppCompatTextView {
    private boolean on;
    private OnClick onClick;
    private CheckBoxCall checkBoxCall;

    public interface OnClick {
        boolean click();
    }

    public interface CheckBoxCall {
        void call(boolean isOn);
    }

    public OnOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        show();
        setOnClickListener(v -> {
            if (onClick != null && !onClick.click()) return;
            on = !on;
            show();
            if (checkBoxCall != null) checkBoxCall.call(on);
        });
    }

    /**
     * Sets the state without calling either callback, so it suits restoring a saved value;
     * setDefOff(true) means off.
     */
    public void setDefOff(boolean off) {
        on = !off;
        show();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setCheckBoxCall(CheckBoxCall checkBoxCall) {
        this.checkBoxCall = checkBoxCall;
    }

    private void show() {
        setText(on ? "开" : "关");
        // On shows green and off shows gray; both use the white text set in the constructor.
        setBackgroundColor(on ? Color.rgb(76, 175, 80) : Color.GRAY);
    }
}
