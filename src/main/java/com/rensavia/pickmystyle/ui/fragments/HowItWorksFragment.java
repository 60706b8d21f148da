/*
 * Shows a static how-it-works layout with a toolbar that holds a back arrow and the screen title;
 * it adds no tabs, and the base class installs the toolbar once the activity is created.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.utils.GAConstants;

import java.util.List;

public class HowItWorksFragment extends MainFragment {

    @Override
    protected String getScreenNameForGA() {
        return GAConstants.SCREEN_HOW;
    }

    public static HowItWorksFragment getInstance() {
        HowItWorksFragment instance = new HowItWorksFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_how_it_works, container, false);

        initViews(v);

        return v;
    }

    private void initViews(View view){

    }

    @Override
    View getViewToAttachToAppBar(ViewGroup container) {
        // Inflated with attachToRoot false so the host places it; the back arrow hands control to
        // the activity's back handling.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.top_only_toolbar, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tvTitle.setText(R.string.how_works);

        return view;
    }

    @Override
    List<TabLayout.Tab> tabsToAdd() {
        return null;
    }

    @Override
    TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return null;
    }


}
