/*
 * Keeps a row of child tabs, a ViewPager and a set of activity tabs in step. Activity tabs are
 * left out of the page numbering, and pageOfTab and tabOfPage translate between tab and page
 * indexes. A click either starts the activity paired with the tab or moves the pager. A page
 * change from any source goes through select, which marks one child selected and tells the
 * listener. bindViewPager must run after the children exist, since initTabs wires only the
 * children present at that time.
 */
package com.pelveZa.printer.views.CustomView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs; each child view is one tab. Bound to a ViewPager, the tabs show its pages in
 * order, except the tabs listed in the index array, which start the paired activity instead.
 */
public class TabMenuLayout extends LinearLayout {

    public interface TabMenuChangedListener {
        /**
         * The flags tell whether tab 0, 1 or 2 is the one selected.
         */
        void onTabMenuChanged(boolean first, boolean second, boolean third, int position);
    }

    public interface TabMenuClickListener {
        void onTabMenuClick(int position);
    }

    private TabMenuChangedListener changedListener;
    private TabMenuClickListener clickListener;
    private ViewPager viewPager;
    /**
     * Tab indexes that start activities, where entry i pairs with activityClasses[i]. Empty means
     * every tab shows a page.
     */
    private int[] activityTabs = new int[0];
    private Class[] activityClasses;
    /**
     * -1 before the first select, so the first call always marks a tab and notifies.
     */
    private int selected = -1;

    public TabMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabMenuChangedListener(TabMenuChangedListener listener) {
        changedListener = listener;
    }

    public void setOnClickTabMenu(TabMenuClickListener listener) {
        clickListener = listener;
    }

    /**
     * Binds the tabs to the pager. tabIndexes may be null, and then the classes take the tabs
     * that follow the pager's pages.
     */
    public void bindViewPager(ViewPager pager, int[] tabIndexes, Class[] classes) {
        viewPager = pager;
        activityClasses = classes;
        // With 3 pages and 2 classes, the activity tabs become 3 and 4, right after the page tabs.
        // This needs the pager's adapter to be set already.
        if (classes != null && tabIndexes == null) {
            tabIndexes = new int[classes.length];
            for (int i = 0; i < classes.length; i++) {
                tabIndexes[i] = pager.getAdapter().getCount() + i;
            }
        }
        activityTabs = tabIndexes == null ? new int[0] : tabIndexes;
        initTabs();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(tabOfPage(position));
            }
        });
        // Matches the highlighted tab to the page the pager already shows, since onPageSelected
        // only reports later changes.
        select(tabOfPage(pager.getCurrentItem()));
    }

    /**
     * Makes every child a clickable tab.
     */
    public void initTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            final int tab = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(tab);
                }
            });
        }
    }

    public void setDefaultPosition(int position) {
        // An activity tab has no page (-1), so the pager stays put while the tab is still marked
        // selected.
        if (viewPager != null && pageOfTab(position) >= 0) {
            viewPager.setCurrentItem(pageOfTab(position), false);
        }
        select(position);
    }

    /**
     * Shows or hides the tabs while the row itself keeps its place.
     */
    public void setViewVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private void onTabClick(int tab) {
        if (clickListener != null) {
            clickListener.onTabMenuClick(tab);
        }
        // Without a bound pager, a click only reaches the click listener.
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < activityTabs.length; i++) {
            if (activityTabs[i] == tab) {
                getContext().startActivity(new Intent(getContext(), activityClasses[i]));
                // An activity tab opens its screen and leaves the selection and the page
                // unchanged.
                return;
            }
        }
        viewPager.setCurrentItem(pageOfTab(tab));
        // setCurrentItem also reaches select through onPageSelected. The tab == selected check
        // makes the second call do nothing.
        select(tab);
    }

    private void select(int tab) {
        if (tab == selected) {
            return;
        }
        selected = tab;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == tab);
        }
        if (changedListener != null) {
            // Tabs past 2 arrive with all three flags false and only the position set.
            changedListener.onTabMenuChanged(tab == 0, tab == 1, tab == 2, tab);
        }
    }

    /**
     * The page a tab shows (tabs that start activities are skipped), or -1 for such a tab.
     */
    private int pageOfTab(int tab) {
        // Each activity tab before this one removes a page. With activityTabs {1}, tab 3 gives
        // page 2, tab 0 gives page 0 and tab 1 gives -1.
        int page = tab;
        for (int index : activityTabs) {
            if (index == tab) {
                return -1;
            }
            if (index < tab) {
                page--;
            }
        }
        return page;
    }

    private int tabOfPage(int page) {
        // This search has no bound, but it always ends for a page of 0 or more, because past the
        // last activity index each tab adds one page.
        for (int tab = 0; ; tab++) {
            if (pageOfTab(tab) == page) {
                return tab;
            }
        }
    }
}
