/*
 * Base for top-level screens hosted by MainActivity. Once the activity exists, it asks the
 * subclass for an app bar view, a tab list and a tab listener, passes them to the activity, and
 * expands the app bar with animation. Under any other host, none of the three hooks is called.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.ui.activity.MainActivity;

import java.util.List;

public abstract class MainFragment extends BaseFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).updateAppBar(getViewToAttachToAppBar(((MainActivity) getActivity()).getAppBarLayout()));
            ((MainActivity)getActivity()).updateTabs(tabsToAdd(), getTabSelectedListener());
            ((MainActivity) getActivity()).getAppBarLayout().setExpanded(true,true);
        }
    }

    abstract View getViewToAttachToAppBar(ViewGroup container);

    abstract List<TabLayout.Tab> tabsToAdd();

    abstract TabLayout.OnTabSelectedListener getTabSelectedListener();
}
