/*
 * Shows one onboarding slide whose background image is chosen by the position stored in its
 * arguments. The adapter builds instances through getInstance, and onCreateView reads that
 * position back to choose the drawable.
 */
package com.rensavia.pickmystyle.ui.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensavia.pickmystyle.R;

public class OnBoardingFragment extends Fragment {

    private static final String ARGS_POSITION = "args_position";

    /**
     * Filled only in onCreateView from the arguments, so it holds the position only after the view
     * has been created.
     */
    private int position;

    /**
     * The position travels in the fragment arguments, so an instance the framework recreates
     * through the default constructor keeps it.
     */
    public static OnBoardingFragment getInstance(int position) {
        OnBoardingFragment fragment = new OnBoardingFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        position = getArguments().getInt(ARGS_POSITION);
        ImageView ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
        // Positions 0 to 5 each map to their own slide drawable; any other value sets no image in
        // this method.
        switch (position) {
            case 0:
                ivBackground.setImageResource(R.drawable.pms_0_slide);
                break;
            case 1:
                ivBackground.setImageResource(R.drawable.pms_1_slide);
                break;
            case 2:
                ivBackground.setImageResource(R.drawable.pms_2_slide);
                break;
            case 3:
                ivBackground.setImageResource(R.drawable.pms_3_slide);
                break;
            case 4:
                ivBackground.setImageResource(R.drawable.pms_4_slide);
                break;
            case 5:
                ivBackground.setImageResource(R.drawable.pms_5_slide);
        }

        return view;
    }
}
