/*
 * Finds every AbsListView in the layout and gives each one a scroll listener. When the user
 * scrolls a list until its last row shows, loadMore calls the OnLoadListener once. The loading
 * flag then blocks further loads until the owner calls setLoading(false). canChildScrollUp uses
 * the same lists to decide when a downward pull may start a refresh, and no load starts while a
 * refresh runs.
 */
package com.pelveZa.printer.views.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh around a list: pulling down at the top refreshes, and scrolling to the list's
 * last row asks the OnLoadListener for more until setLoading(false).
 */
public class SwipeRefListView extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener loadListener;
    private final List<AbsListView> lists = new ArrayList<>();
    /**
     * Set just before onLoad and cleared only by setLoading(false), so a scroll that keeps hitting
     * the end triggers a single load.
     */
    private boolean loading;
    private boolean scrolling;

    public SwipeRefListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs on each layout only until some lists are found. The scroll listeners
        // replace any listener the lists already had, and a list added later is not picked up.
        if (lists.isEmpty()) {
            findLists(this);
            for (AbsListView list : lists) {
                list.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        scrolling = scrollState != SCROLL_STATE_IDLE;
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        // Last row reached: with first 20, visible 10 and total 30, 20 + 10 >= 30
                        // loads. An empty list (total 0) never loads.
                        if (scrolling && total > 0 && first + visible >= total) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    /**
     * A pull refreshes only while every list is at its top.
     */
    @Override
    public boolean canChildScrollUp() {
        for (AbsListView list : lists) {
            if (list.canScrollVertically(-1)) {
                return true;
            }
        }
        // No list can scroll up. With lists found this returns false, so the pull may start a
        // refresh. With none found, the default check of SwipeRefreshLayout decides.
        return lists.isEmpty() && super.canChildScrollUp();
    }

    private void loadMore() {
        if (loadListener != null && !loading && !isRefreshing()) {
            loading = true;
            loadListener.onLoad();
        }
    }

    /**
     * Depth first. The search stops at a list and does not look inside it.
     */
    private void findLists(View view) {
        if (view instanceof AbsListView) {
            lists.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
