// Stand-in for SmartRefreshLayout 1.x (no registry here serves it): the text shown by the
// classic header and footer.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class InternalClassics extends AppCompatTextView {

    public InternalClassics(Context context, AttributeSet attrs, String text) {
        super(context, attrs);
        setText(text);
        setGravity(Gravity.CENTER);
        setPadding(0, 20, 0, 20);
        setVisibility(GONE);
    }

    public void setTextSizeTitle(float size) {
        setTextSize(size);
    }

    /** The classic arrow is not drawn here: the size is taken and has nothing to apply to. */
    public void setDrawableSize(float size) {
    }
}
