/*
 * Hosts three label pages in a ViewPager under a first-level tab bar and keeps them in one shared
 * editing mode. The top bar's right button swaps the host activity's action tabs for a secondary
 * tab row and switches every child page into or out of selection mode. Taps on the secondary row
 * delete or share on whichever page the pager shows. The top bar's left button opens search on the
 * list and local pages. Pages are reached by scanning the child fragment manager's fragments by
 * type, so each call goes to whatever instances it currently holds.
 */
package app.label.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TabMenuLayout;
import com.pelveZa.printer.views.CustomView.TopBar;

import java.util.List;

import config.AppConfig;
import app.imagecache.TabPagerAdapter;

public class TabHostFragment extends Fragment{

    private ViewPager pager;
    private TabMenuLayout primaryTabs;
    private TabMenuLayout secondaryTabs;
    private TabMenuLayout actionTabs;
    private TabPagerAdapter pagerAdapter;
    private TopBar topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.label_tab_host, container, false);
        // The order here, with templates at 0, the list at 1 and local templates at 2, is the
        // order the switch statements on pager.getCurrentItem() rely on. The child fragment
        // manager makes these pages children of this fragment, which is where getFragments() finds
        // them later.
        Fragment[] fragments = {new LabelTemplateFragment(), new LabelListFragment(), new LocalTemplateFragment()};
        // Built before the view exists and attached to the pager in onViewCreated.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);

        return root;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pager = view.findViewById(R.id.viewPager);
        pager.setAdapter(pagerAdapter);
        // A limit of 3 reaches past both other pages, so all three are kept once created. The
        // mode-switching loops can then reach every page, not only the visible one.
        pager.setOffscreenPageLimit(3);
        primaryTabs = view.findViewById(R.id.tab_level_one);
        primaryTabs.bindViewPager(pager, null, null);
        // The first-level tabs start at position 1 for logged-in users and at position 2
        // otherwise.
        primaryTabs.setDefaultPosition(AppConfig.username != null ? 1 : 2);
        topBar = view.findViewById(R.id.topBar);
        secondaryTabs = view.findViewById(R.id.tab_level_two);
        // Hidden until the right top-bar button enters selection mode.
        secondaryTabs.setVisibility(View.GONE);
        secondaryTabs.initTabs();
        // Looked up in the host activity's layout, not this fragment's view. If the activity has
        // no R.id.tabMenuLayout this is null and onRightClick throws.
        actionTabs = getActivity().findViewById(R.id.tabMenuLayout);
        bindListeners();
    }

    private void bindListeners() {
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {
                // The visibility of actionTabs serves as the mode flag. Visible means normal mode,
                // so this branch enters selection mode and the else branch leaves it.
                if (actionTabs.getVisibility() == View.VISIBLE) {
                    actionTabs.setVisibility(View.GONE);
                    secondaryTabs.setVisibility(View.VISIBLE);
                    // Every child page is switched, not just the current one, so moving to another
                    // page keeps the same mode.
                    List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof LabelTemplateFragment) {
                            ((LabelTemplateFragment) fragment).setSelectionMode(true);
                        }
                        if (fragment instanceof LabelListFragment) {
                            ((LabelListFragment) fragment).setSelectMode(true);
                        }
                        if (fragment instanceof LocalTemplateFragment) {
                            ((LocalTemplateFragment) fragment).setEditMode(true);
                        }
                    }
                } else {
                    actionTabs.setVisibility(View.VISIBLE);
                    secondaryTabs.setVisibility(View.GONE);
                    List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof LabelTemplateFragment) {
                            ((LabelTemplateFragment) fragment).setSelectionMode(false);
                        }
                        if (fragment instanceof LabelListFragment) {
                            ((LabelListFragment) fragment).setSelectMode(false);
                        }
                        if (fragment instanceof LocalTemplateFragment) {
                            ((LocalTemplateFragment) fragment).setEditMode(false);
                        }
                    }
                }

            }

            @Override
            public void onLeftClick() {
                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    // Position 0 has no case, so the left button does nothing on the template
                    // page.
                    switch (pager.getCurrentItem()) {
                        case 1: {
                            if (fragment instanceof  LabelListFragment) {
                                ((LabelListFragment) fragment).showSearchBar();
                            }
                            break;
                        }
                        case 2: {
                            if (fragment instanceof LocalTemplateFragment) {
                                ((LocalTemplateFragment) fragment).showSearchBar();
                            }
                            break;
                        }
                    }
                }
            }
        });
        primaryTabs.setOnTabMenuChangedListener(new TabMenuLayout.TabMenuChangedListener() {
            @Override
            public void onTabMenuChanged(boolean isEditorShow, boolean isSearchOpen, boolean isSettingShow, int position) {
                // On position 0 the secondary row is enabled only for logged-in users whose
                // userType is 0. Positions 1 and 2 always enable it, and any other position leaves
                // it unchanged.
                switch (position) {
                    case 0: {
                        if (AppConfig.username != null && AppConfig.userType == 0) {
                            secondaryTabs.setViewVisible(true);
                        } else {
                            secondaryTabs.setViewVisible(false);

                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        secondaryTabs.setViewVisible(true);
                        break;
                    }
                }
            }
        });
        secondaryTabs.setOnClickTabMenu(new TabMenuLayout.TabMenuClickListener() {
            @Override
            public void onTabMenuClick(int position) {
                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                Log.e("onTabMenuChange: ", position + "" );
                // Position 0 deletes and position 1 shares, each on the page the pager currently
                // shows. Other positions fall through and do nothing.
                switch (position) {
                    case 0 : {
                        for (Fragment templateFragment : fragmentList) {
                            // The pager index is checked for each fragment, so only the page type
                            // matching the visible page acts.
                            switch (pager.getCurrentItem()) {
                                case 0: {
                                    if (templateFragment instanceof LabelTemplateFragment) {
                                        ((LabelTemplateFragment) templateFragment).deleteSelectedLabels();
                                    }
                                    break;
                                }
                                case 1: {
                                    if (templateFragment instanceof  LabelListFragment) {
                                        ((LabelListFragment) templateFragment).deleteSelected();
                                    }
                                    break;
                                }
                                case 2: {
                                    if (templateFragment instanceof LocalTemplateFragment) {
                                        ((LocalTemplateFragment) templateFragment).deleteSelected();
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        for (Fragment fragment : fragmentList) {
                            switch (pager.getCurrentItem()) {
                                case 0: {
                                    if (fragment instanceof LabelTemplateFragment) {
                                        ((LabelTemplateFragment) fragment).shareFirstCheckedLabel();
                                    }
                                    break;
                                }
                                case 1: {
                                    if (fragment instanceof  LabelListFragment) {
                                        ((LabelListFragment) fragment).shareSelected();
                                    }
                                    break;
                                }
                                case 2: {
                                    if (fragment instanceof LocalTemplateFragment) {
                                        ((LocalTemplateFragment) fragment).shareSelected();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
