// Stand-in for SmartRefreshLayout 1.x (no registry here serves it): the text shown while refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsHeader extends InternalClassics {

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, "正在刷新...");
    }

    /** No last-update time is shown here, so its size and switch are taken and not used. */
    public void setTextSizeTime(float size) {
    }

    public void setEnableLastTime(boolean enable) {
    }
}
