// Stand-in for the SlidingMenu library's SlidingMenu: not the real library. Takes over an
// activity's content and shows an inflated menu over its left (or right) edge on demand; nothing
// slides and there is no swipe gesture.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A menu over the content; while closed its views stay attached but GONE (found by id). */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /** Called after the menu has been hidden. */
    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mContent;
    private final FrameLayout mBehind;
    private int mMode = LEFT;
    private int mBehindWidth = LayoutParams.WRAP_CONTENT;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(GONE);
        mBehind.setClickable(true);
        addView(mBehind);
        updateBehind();
    }

    public void setMode(int mode) {
        mMode = mode;
        updateBehind();
    }

    /** Nothing to set: the menu opens through toggle or showMenu, never by swiping. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** Nothing to set: the content is not faded. */
    public void setFadeDegree(float degree) {
    }

    public void setBehindWidthRes(int resId) {
        mBehindWidth = getResources().getDimensionPixelSize(resId);
        updateBehind();
    }

    /** Moves the views of the activity's content (or decor view) under this view, kept as they are. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) (slideStyle == SLIDING_WINDOW
                ? activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content));
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            root.removeViewAt(0);
            mContent.addView(child, params);
        }
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout, replacing any earlier menu. */
    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mBehind.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        mBehind.setVisibility(VISIBLE);
    }

    /** Hides the menu; the closed listener runs only if it was showing. */
    public void showContent() {
        if (isMenuShowing()) {
            mBehind.setVisibility(GONE);
            if (mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void updateBehind() {
        int gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        mBehind.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, gravity));
    }
}
