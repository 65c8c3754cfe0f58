// Stand-in for SmartRefreshLayout 1.x (no registry here serves it): pull down to refresh (through
// androidx's SwipeRefreshLayout) and load more when the list is scrolled to its end. Its children
// are a ClassicsHeader, the RecyclerView and a ClassicsFooter.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on SwipeRefreshLayout, so the pull shows that class's spinner and the ClassicsHeader only
 * turns visible as text, whereas the real SmartRefreshLayout is its own ViewGroup that moves its
 * header, content and footer itself.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout {
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private RecyclerView content;
    private boolean loading, noMoreData;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnRefreshListener {
        void onRefresh(SmartRefreshLayout refreshLayout);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(SmartRefreshLayout refreshLayout);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stacks header, list and footer in one column, the target that SwipeRefreshLayout pulls. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) header = (ClassicsHeader) child;
            else if (child instanceof ClassicsFooter) footer = (ClassicsFooter) child;
            else if (child instanceof RecyclerView) content = (RecyclerView) child;
            else continue;
            children.add(child);
        }
        for (View child : children) {
            removeView(child);
            column.addView(child, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, child == content ? 0 : LayoutParams.WRAP_CONTENT, child == content ? 1 : 0));
        }
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnChildScrollUpCallback((parent, child) -> content.canScrollVertically(-1));
        content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load more starts only from a downward scroll that reaches the end of the list,
                // unlike the library, where pulling up past the end also starts it.
                if (dy > 0 && !content.canScrollVertically(1) && !loading && !noMoreData && onLoadMoreListener != null) {
                    loading = true;
                    footer.setVisibility(VISIBLE);
                    onLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                }
            }
        });
    }

    /** A pull far enough starts the refresh as the finger lifts, from the list or from this view. */
    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        refreshIfPulled(wasRefreshing);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(event);
        refreshIfPulled(wasRefreshing);
        return handled;
    }

    private void refreshIfPulled(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing()) {
            setNoMoreData(false);
            footer.setVisibility(GONE);
            header.setVisibility(VISIBLE);
            if (onRefreshListener != null) onRefreshListener.onRefresh(this);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void finishRefresh() {
        setRefreshing(false);
        header.setVisibility(GONE);
    }

    public void finishLoadMore() {
        loading = false;
        footer.setVisibility(noMoreData ? VISIBLE : GONE);
    }

    /** At the end of the data the footer says so and no more loads start. */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        footer.setText(noMoreData ? "没有更多数据了" : "正在加载...");
    }
}
