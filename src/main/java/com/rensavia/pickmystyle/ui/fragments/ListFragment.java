/*
 * Base for list screens. It inflates a layout with a swipe-to-refresh wrapper, a RecyclerView, a
 * progress bar and a placeholder image, and binds them into protected fields for subclasses. The
 * fields are set during onCreateView, so subclasses can rely on them only after it returns, and an
 * override that skips super leaves them null.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rensavia.pickmystyle.R;

public abstract class ListFragment extends BaseFragment {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected ProgressBar pbBar;
    protected ImageView ivPlaceholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        initViews(v);

        return v;
    }

    private void initViews(View v){
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srlFeed);
        recyclerView = (RecyclerView) v.findViewById(R.id.rvFeed);
        pbBar = (ProgressBar) v.findViewById(R.id.pbBar);
        ivPlaceholder = (ImageView) v.findViewById(R.id.ivPlaceholder);
    }
}
