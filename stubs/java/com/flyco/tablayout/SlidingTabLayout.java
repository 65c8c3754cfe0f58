// Stand-in for FlycoTabLayout (no registry here serves it): a scrolling strip of tab titles bound
// to a ViewPager; a tap on a title shows its page and the current page's title is marked.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    /** One title per page of the pager, whose adapter the caller has set. */
    public void setViewPager(ViewPager viewPager, String[] titles, FragmentActivity activity, ArrayList<Fragment> fragments) {
        strip.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(16);
            title.setGravity(Gravity.CENTER);
            title.setPadding(30, 20, 30, 20);
            int page = i;
            title.setOnClickListener(v -> viewPager.setCurrentItem(page));
            strip.addView(title);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
        mark(viewPager.getCurrentItem());
    }

    public TextView getTitleView(int position) {
        return (TextView) strip.getChildAt(position);
    }

    private void mark(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            getTitleView(i).setSelected(i == position);
            getTitleView(i).setTextColor(i == position ? Color.rgb(233, 30, 99) : Color.DKGRAY);
        }
        if (position < strip.getChildCount()) smoothScrollTo(getTitleView(position).getLeft(), 0);
    }
}
