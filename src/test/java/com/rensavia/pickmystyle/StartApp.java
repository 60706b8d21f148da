/*
 * Starts the splash and waits until it launches its next screen. It then builds that screen from
 * the launched intent and prints the API server's URL and the visible texts and content
 * descriptions of the screen's view tree to standard output.
 */
package com.rensavia.pickmystyle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavia.pickmystyle.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the stub API server, creates the
 * application from the manifest, launches the launcher activity and prints what the first screen
 * shows.
 */
public class StartApp extends Harness {

    @Test
    public void start() throws ClassNotFoundException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("API server: " + server.url() + ", launched " + splash.getClass().getSimpleName());
        // The splash starts its next screen asynchronously, so the run waits until an intent is
        // queued.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The class is looked up by the intent's component name, which is why start declares
        // ClassNotFoundException. asSubclass fails if that class is not an Activity.
        Activity screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree. A TextView with
        // text prints its text, and any other view with a content description prints that. The
        // indent never grows, so every line is flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
