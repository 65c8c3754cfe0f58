// Stand-in for SmartRefreshLayout 1.x (no registry here serves it): the text shown while loading
// more, or at the end of the list.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsFooter extends InternalClassics {

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs, "正在加载...");
    }
}
